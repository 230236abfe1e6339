/*
 * Holds an ad error as a numeric code and a message, with shared static instances for common
 * failures. toString formats them as "Ad Error: <code>: <message>" using the US locale, so the
 * number format does not depend on the device.
 */
package com.cydelor.ad;

import java.util.Locale;

public class AdError {
            public static AdError NO_FILL = new AdError(1, "No fill.");
            public static AdError CONFIG_ERROR = new AdError(2, "Ad Config error.");
            public static AdError UNKNOWN_CHANNEL = new AdError(3, "Unknown AD channelId or ad off.");
            public static AdError WRONG_KEY = new AdError(3,"AdvertiseKey is wrong.");
            private int code = -1;
            private String message = "Unknown";

            public AdError(int code, String message) {
                this.code = code;
                this.message = message;
            }

            @Override
            public String toString() {
                return String.format(Locale.US, "Ad Error: %d: %s", code, message);
            }
        }
