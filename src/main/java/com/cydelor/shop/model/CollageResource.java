/*
 * Resource item of type 5 that carries one CollageTemplate, set and read through plain accessors.
 */
package com.cydelor.shop.model;

import com.melnetor.collage.CollageTemplate;

public class CollageResource extends ResourceItem {

    public CollageResource() {
        type = 5;
    }

    private CollageTemplate collage;

    public void setCollage(CollageTemplate collage) {
        this.collage = collage;
    }

    public CollageTemplate getCollage() {
        return this.collage;
    }
}
