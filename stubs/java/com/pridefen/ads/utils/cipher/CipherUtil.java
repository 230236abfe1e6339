// Stand-in for the Cloudmobi SDK's reply cipher: the ad server isn't called and its cipher isn't
// rebuilt, so a reply is taken as the plain text that it is.
package com.pridefen.ads.utils.cipher;

public class CipherUtil {
    public static String decrypt(String cipherText, String key) {
        return cipherText;
    }
}
