/*
 * Sends a GET to the events host to record one click on an activity, through BaseConfigServer's
 * request method, and returns the raw response string.
 */
package com.ixnotix.event.eventlist;

import android.content.Context;

import com.melnetor.util.LogUtil;
import com.ixnotix.event.prefs.SharedPrefsStore;
import com.cydelor.service.QueryParam;
import com.cydelor.service.config.BaseConfigServer;

import java.util.LinkedList;

public class EventClickRequest extends BaseConfigServer {

    private String host = "api.events.example";
    private SharedPrefsStore eventPrefs;

    public EventClickRequest(Context context) {
        super(context);
        eventPrefs = new SharedPrefsStore(context);
    }

    @Override
    public String getDeviceId() {
        // Overrides the base class so that no device id is supplied.
        return null;
    }

    public String requestClick(int activityId) {
        LogUtil.log(tag, "GetConfigServer requestJson <-----");
        LinkedList<QueryParam> queryParams = new LinkedList<>();
        queryParams.add(new QueryParam("activityId", activityId));

        // The response is returned unparsed; EventClickThread treats null as failure and reads
        // status and data from the JSON.
        String result = requestGet(host, "/activityApi/addClick", queryParams);

        LogUtil.log(tag, "GetConfigServer requestJson ----->");

        return result;
    }

}
