/*
 * Abstract holder for a raw JSON reply; subclasses fill returnCode and message lazily in parse(),
 * and isSuccess() parses first and treats code 0 as success.
 */
package com.cydelor.shop.data.parse;

public abstract class BaseResponse {
    protected String json = null;
    protected int returnCode = -1;
    protected String message = "";

    protected boolean parsed = false;

    protected BaseResponse(String json) {
        this.json = json;
    }

    public boolean isSuccess() {
        parse();
        return returnCode == 0;
    }

    public String getJson() {
        return json;
    }

    protected abstract void parse();
}
