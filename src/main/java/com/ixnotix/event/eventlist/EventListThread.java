/*
 * Fetches the event list at most once per calendar day and caches it. start skips the network and
 * calls onEventListReady right away when the stored date is today; otherwise the thread runs. run
 * asks EventListRequest for the list. On a SUCCESS status it compares the new data with the cached
 * copy, sets the new marker if the titles differ, and stores the data and today's date before
 * calling onEventListReady. Subclasses supply both callbacks. The cached path calls
 * onEventListReady on the caller's thread, and the fetched path calls it on this worker thread.
 */
package com.ixnotix.event.eventlist;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventListThread extends Thread{

    private final String tag = "GetEventListThread";

    private Context context;
    private EventListRequest listRequest;
    private EventListPrefs prefs;

    public EventListThread(Context context) {
        this.context = context;
        this.listRequest = new EventListRequest(this.context);
        this.prefs = new EventListPrefs(this.context);

        setName(tag);
    }

    @Override
    public void run() {
        String result;
        try {
            result = listRequest.currentTimestamp();
            if (result == null) {
                onEventListFailed();
            } else {
                Log.v(tag, "" + result);
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.getString("status").equals("SUCCESS")) {
                    onEventListFailed();
                } else {
                    // hasChanged must run before the store below, because it reads the old list
                    // from the same key.
                    if (hasChanged(jsonObject.getString("data")))
                        markNewStatus();
                    prefs.putString2(prefs.gsonKey, jsonObject.getString("data"));
                    prefs.saveDate();
                    onEventListReady();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            onEventListFailed();
        }
    }

    public abstract void onEventListReady();

    public abstract void onEventListFailed();

    // 逐项比较新旧活动列表的标题，判断列表是否有改变
    private boolean hasChanged(String newString) {
        String oldString = prefs.getString(prefs.gsonKey);
        // With no cached list, any new data counts as changed.
        if (oldString.equals(""))
            return true;
        try {
            JSONArray newArray = new JSONArray(newString);
            JSONArray oldArray = new JSONArray(oldString);
            // A new list shorter than the cached one is treated as unchanged, and no titles are
            // compared.
            if (newArray.length() < oldArray.length()) {
                return false;
            }
            Gson gson = new Gson();
            List<EventItem> newList = gson.fromJson(newArray.toString(), new TypeToken<List<EventItem>>(){}.getType() );
            List<EventItem> oldList = gson.fromJson(oldArray.toString(), new TypeToken<List<EventItem>>(){}.getType() );
            // Titles are compared position by position up to the shorter length. For example, old
            // [A,B] and new [A,C,D] differ at index 1, while old [A,B] and new [A,B,C] report no
            // change.
            for (int i = 0; i < newList.size() && i < oldList.size(); i++){
                if (!newList.get(i).getActTitle().equals(oldList.get(i).getActTitle())) {
                    return true;
                }
            }
        } catch (JSONException e) {
            // A JSON parse failure is logged and then reported as no change.
            e.printStackTrace();
        }
        return false;
    }

    public void markNewStatus() {
        Log.v(tag, "updateNewStatus");
        prefs.putString2(prefs.eventKey, prefs.newValue);
    }

    @Override
    public synchronized void start() {
        // isToday checks only the stored date, not whether any list data is stored, unlike
        // hasEventCache.
        if (prefs.isToday()) {
            Log.v(tag, "EventList isReady");
            onEventListReady();
        } else
            super.start();
    }
}
