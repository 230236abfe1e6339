// Stand-in for the app's own backends (the house ad server, and the other servers of the app as
// their screens land): an HTTP server on 127.0.0.1 that answers each request from the data file of
// its path under stubs/server/data and keeps every request it gets. Tests start it in-process on a
// free port and point the system property selfie.server at it.
package com.ixnotix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    /** One request as it came: method, path, raw query (null without one) and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final File data = new File("stubs/server/data");
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /**
     * A path whose last part has no extension is answered from PATH.json (GET /adSlot/listSlotChannel
     * from data/adSlot/listSlotChannel.json), any other from the file itself; where the answer
     * depends on a query parameter, from PATH/NAME=VALUE.json (GET /shop/list?ct=4 from
     * data/shop/list/ct=4.json). A path without a file gets 404, or a plain success for a POST.
     */
    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String method = exchange.getRequestMethod();
                requests.add(new Request(method, uri.getPath(), uri.getRawQuery(), read(exchange.getRequestBody())));
                File file = answerFile(uri);
                byte[] answer = new byte[0];
                int status = 200;
                if (file.isFile()) {
                    answer = Files.readAllBytes(file.toPath());
                } else if ("POST".equals(method)) {
                    answer = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
                } else {
                    status = 404;
                }
                if (file.getName().endsWith(".json") || "POST".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                exchange.sendResponseHeaders(status, answer.length > 0 ? answer.length : -1);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    private File answerFile(URI uri) {
        if (uri.getRawQuery() != null) {
            for (String param : uri.getRawQuery().split("&")) {
                File byParam = new File(data, uri.getPath() + "/" + param + ".json");
                if (byParam.isFile()) {
                    return byParam;
                }
            }
        }
        String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
        return new File(data, name.contains(".") ? uri.getPath() : uri.getPath() + ".json");
    }

    /** Starts a server on a free port. */
    public static StandInServer start() throws IOException {
        return new StandInServer();
    }

    /** The address to put into selfie.server. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Every request so far, in the order they came. */
    public List<Request> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
