/*
 * Gives each subclass one server for all its tests. It is started before the class and its url is
 * put in the selfie.server property; after the class it is stopped and the property is cleared.
 */
package com.cydelor.ad;

import com.ixnotix.standin.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Tests whose app start talks to the stand-in server: it runs for the whole class, and the app's
 * server urls point at it.
 */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // Set before any test starts the app, so the SDK's requests go to this server.
        System.setProperty("selfie.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("selfie.server");
    }
}
