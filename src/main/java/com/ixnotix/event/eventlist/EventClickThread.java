/*
 * Runs one click request off the main thread. startClick stores the activity id and starts the
 * thread, and run sends the id through EventClickRequest and reports through onClickSucceed or
 * onClickFailed. A null response, a status other than SUCCESS, or any exception during the request
 * or JSON parsing all end in onClickFailed. Both callbacks only log here and can be overridden. A
 * Thread can be started only once, so each click needs a new instance.
 */
package com.ixnotix.event.eventlist;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class EventClickThread extends Thread {

    private final String tag = "GetEventClickThread";

    private Context context;
    private EventClickRequest clickRequest;

    private int activityId;

    public EventClickThread(Context context) {
        this.context = context;
        this.clickRequest = new EventClickRequest(this.context);

        setName(tag);
    }

    @Override
    public void run() {
        try {
            String result = clickRequest.requestClick(activityId);
            if (result == null) {
                onClickFailed();
            } else {
                Log.v(tag, "" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.getString("status").equals("SUCCESS")) {
                    onClickFailed();
                } else {
                    // On success, data holds the click count as an integer; for example
                    // {"status":"SUCCESS","data":12} reports 12.
                    int clickNum = jsonObject.getInt("data");
                    onClickSucceed(clickNum);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onClickFailed();
        }
    }

    public void onClickSucceed(int clickNum) {
        Log.v(tag, "eventClickSucceed");
        Log.v(tag, "clickNum:" + clickNum);
    }

    public void onClickFailed() {
        Log.v(tag, "eventClickFailed");
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    public void startClick(int activityId) {
        // The id must be stored before start, because run reads this field on the new thread.
        this.activityId = activityId;
        start();
    }
}
