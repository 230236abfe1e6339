/*
 * Requests the first page of activities of type 0, with 20 rows, tagged with the device language,
 * the app version code and the region country, and returns the raw response string from the events
 * host. The request is made in the currentTimestamp override, which is the method EventListThread
 * calls.
 */
package com.ixnotix.event.eventlist;

import android.content.Context;

import com.melnetor.util.AppInfoUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.RegionInfo;
import com.cydelor.service.QueryParam;
import com.cydelor.service.config.BaseConfigServer;

import java.util.LinkedList;
import java.util.Locale;

public class EventListRequest extends BaseConfigServer {

    private String host = "api.events.example";

    public EventListRequest(Context context) {
        super(context);
    }

    @Override
    public String getDeviceId() {
        // Supplies no device id for this request.
        return null;
    }

    @Override
    public String currentTimestamp() {
        LogUtil.log(tag, "GetConfigServer requestJson <-----");
        LinkedList<QueryParam> queryParams = new LinkedList<>();
        // Only page 1 with 20 rows is requested; this class never fetches another page.
        queryParams.add(new QueryParam("page", 1));
        queryParams.add(new QueryParam("rows", 20));
        queryParams.add(new QueryParam("language", Locale.getDefault().getLanguage()));
        queryParams.add(new QueryParam("version", AppInfoUtil.getVersionCode(context)));
        queryParams.add(new QueryParam("actType", 0));
        queryParams.add(new QueryParam("country", RegionInfo.getInstance(context).getCountry()));

        String result = requestGet(host, "/activityApi/listActivityV2", queryParams);

        LogUtil.log(tag, "GetConfigServer requestJson ----->");

        return result;
    }
}
