/*
 * Base for resource items; each subclass sets the public type code in its constructor.
 */
package com.cydelor.shop.model;

public abstract class ResourceItem {
    public int type;
}
