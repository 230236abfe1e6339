/*
 * Holds one event entry that Gson fills from the list JSON by field name, so the field names must
 * match the JSON keys. Only clicks has a setter, and toString leaves out actType.
 */
package com.ixnotix.event.eventlist;

public class EventItem {
    private String actIcon;
    private int actId;
    private String actTitle;
    private String actUrl;
    private int clicks;

    public int getActType() {
        return actType;
    }

    private int actType;

    /**
     * Returns actIcon exactly as stored, with no conversion.
     */
    public String getActIconOriginalUri() {
        return actIcon;
    }

    public int getActId() {
        return actId;
    }

    public String getActTitle() {
        return actTitle;
    }

    public String getActUrl() {
        return actUrl;
    }

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    @Override
    public String toString() {
        return "actIcon:" + actIcon + " actId:" + actId + " actTitle:" + actTitle + " actUrl:" + actUrl + " clicks:" + clicks;
    }
}
