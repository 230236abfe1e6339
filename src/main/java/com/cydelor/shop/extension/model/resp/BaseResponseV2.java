/*
 * Holds the server's status string. Only an exact, case-sensitive SUCCESS counts as success, and a
 * null status does not.
 */
package com.cydelor.shop.extension.model.resp;

import java.io.Serializable;

/**
 * Answer of the activity server: status "SUCCESS" means success.
 */
public class BaseResponseV2 implements Serializable {
    String status;

    @Override
    public String toString() {
        return "status = " + status;
    }

    public boolean isConnectSuccessful() {
        return "SUCCESS".equals(status);
    }
}
