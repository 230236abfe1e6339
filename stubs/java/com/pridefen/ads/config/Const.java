// Stand-in for the Cloudmobi SDK's constants. The ad server's reply key isn't known here: the
// stand-in cipher takes replies as they come.
package com.pridefen.ads.config;

public class Const {
    public static String RESPONSE_KEY = "";
}
