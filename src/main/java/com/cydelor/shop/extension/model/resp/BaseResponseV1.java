/*
 * Common status part of shop responses: a result code and a message.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

public class BaseResponseV1 implements Serializable {
    /**
     * Defaults to -1, so a response without rc is not successful; isConnectSuccessful accepts 0
     * only.
     */
    int rc = -1;
    String message;

    @Override
    public String toString() {
        String result = "rc = " + rc + ", message = " + message;
        return result;
    }

    public int getRc() {
        return this.rc;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isConnectSuccessful() {
        return rc == 0;
    }
}
