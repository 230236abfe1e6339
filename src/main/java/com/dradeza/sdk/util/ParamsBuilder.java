/*
 * Parses and builds URL-encoded query strings as an ordered list of name/value pairs. Pairs are
 * added with p() or read with parse()/from(), and format() turns the list back into
 * "name=value&..." text. Both directions share the same Param list and keep its order and any
 * duplicate names.
 */
package com.dradeza.sdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 参数拼接类
 * 
 */
public class ParamsBuilder {
    /**
     * Matches a percent sign not followed by two hex digits, in either case. parse rewrites each
     * one to "%25" so URLDecoder reads it as a literal percent instead of throwing on a broken
     * escape, e.g. "a=50%" becomes "a=50%25" and decodes to "50%".
     */
    private final static Pattern PATTERN = Pattern.compile("(?i)%(?![\\da-f]{2})");

    /**
     * A null value is stored as "", so value is never null and a parsed piece without '=' formats
     * back as "name=".
     */
    public static class Param {
        public String name;
        public String value;

        public Param(String name, Object value) {
            super();
            this.name = name;
            this.value = value == null ? "" : value.toString();
        }

    }

    /**
     * Ordered and may hold duplicate names; with the list constructor it is the caller's own list,
     * so p() appends to that list.
     */
    private List<Param> params;

    public ParamsBuilder() {
        params = new ArrayList<Param>();
    }

    public ParamsBuilder(int count) {
        params = new ArrayList<Param>(count);
    }

    public ParamsBuilder(List<Param> params) {
        this.params = params;
    }

    /**
     * Returns this so calls chain, e.g. new ParamsBuilder().p("a", 1).p("b", null).format() gives
     * "a=1&b=".
     */
    public ParamsBuilder p(String name, Object value) {
        params.add(new Param(name, value));
        return this;
    }

    public String format(String encoding) {
        return format(params, encoding);
    }

    /**
     * Encodes each name and value with URLEncoder in the given charset and joins them in list
     * order; an empty list gives "". An unknown charset surfaces as an unchecked RuntimeException.
     */
    public static String format(final List<Param> params, final String encoding) {
        try {
            final StringBuilder result = new StringBuilder();
            for (final Param param : params) {
                String encodedName = URLEncoder.encode(param.name, encoding);
                String encodedValue = URLEncoder.encode(param.value, encoding);
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(encodedName);
                if (encodedValue != null) {
                    result.append('=').append(encodedValue);
                }
            }
            return result.toString();
        } catch (UnsupportedEncodingException e) {

            throw new RuntimeException(e);
        }
    }

    public String format() {
        return format("UTF-8");
    }

    public static ParamsBuilder from(String paramsString) {
        List<Param> params = parse(paramsString);
        return new ParamsBuilder(params);
    }

    /**
     * The limit of -1 keeps empty trailing pieces, so "a=1&" yields a second pair with an empty
     * name. Each piece splits at its first '=', so "k=v=w" gives name "k" and value "v=w".
     * Decoding always uses UTF-8, whatever charset format was given.
     */
    public static List<Param> parse(final String s) {
        String[] arrays = PATTERN.matcher(s).replaceAll("%25").split("&", -1);
        List<Param> result = new ArrayList<Param>(arrays.length);
        for (String nameValueString : arrays) {
            final int sep = nameValueString.indexOf('=');
            final String name;
            final String value;
            if (sep == -1) {
                name = nameValueString;
                value = null;
            } else {
                name = nameValueString.substring(0, sep);
                value = nameValueString.substring(sep + 1);
            }
            try {
                result.add(new Param(URLDecoder.decode(name, "UTF-8"),
                        value == null ? null : URLDecoder.decode(value, "UTF-8")));
            } catch (UnsupportedEncodingException e) {

                throw new RuntimeException(e);
            }
        }
        return result;
    }

    /**
     * Returns the live list, so changes to it show up in later format() calls.
     */
    public List<Param> params() {
        return params;
    }
}
