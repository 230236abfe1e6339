/*
 * Resource item of type 7 carrying one StampPack; the field is package-private, so same-package
 * code can also reach it directly.
 */
package com.cydelor.shop.model;

import com.cydelor.stamp.StampPack;

public class StampResource extends ResourceItem {

    public StampResource() {
        this.type = 7;
    }

    StampPack stamp;
    public StampPack getStamp() {
        return this.stamp;
    }

    public void setStamp(StampPack stamp) {
        this.stamp = stamp;
    }
}
