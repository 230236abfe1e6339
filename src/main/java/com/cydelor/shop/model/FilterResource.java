/*
 * Resource item of type 4 that carries one FilterItem, set and read through plain accessors.
 */
package com.cydelor.shop.model;

import com.melnetor.filter.FilterItem;

public class FilterResource extends ResourceItem{
    public FilterResource() {
        type = 4;
    }


    private FilterItem filter;

    public void setFilter(FilterItem filter) {
        this.filter = filter;
    }

    public FilterItem getFilter() {
        return this.filter;
    }

}
