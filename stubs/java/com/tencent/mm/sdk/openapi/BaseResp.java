// Stand-in for the WeChat SDK's response: WeChat's answer to one of the app's requests, with its
// result code.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /**
     * The WeChat SDK's ErrCode defines more codes than these three.
     */
    public static class ErrCode {
        public static final int ERR_OK = 0;
        public static final int ERR_USER_CANCEL = -2;
        public static final int ERR_AUTH_DENIED = -4;
    }
}
