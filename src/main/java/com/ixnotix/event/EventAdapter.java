/*
 * Binds EventItem rows and tracks, through EventListPrefs keyed by event id, which rows have been
 * shown. A tap starts an EventClickThread for the id and opens the target screen at once, without
 * waiting for the count. When the count comes back, the item is updated and the list is redrawn
 * through the main-thread handler, whose pending posts release drops.
 */
package com.ixnotix.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotix.event.channeltwo.ChannelListActivity;
import com.ixnotix.event.eventlist.EventClickThread;
import com.ixnotix.event.eventlist.EventItem;
import com.ixnotix.event.eventlist.EventListPrefs;
import com.ixnotix.selfie.R;
import com.melnetor.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The event list: one row per event with its icon, title, click count and a badge that reads
 * "NEW!" until the event's row has been shown once. A tap counts the click on the server and opens
 * the event's page, or the article list of a channel (an actType other than 0), for result 1.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.Holder> {
    private Activity activity;
    private EventListPrefs prefs;
    /**
     * Empty until setEventList, so the count is 0 before data arrives. The list passed in is kept
     * as is, not copied.
     */
    private List<EventItem> events = new ArrayList<EventItem>();
    private Handler handler = new Handler(Looper.getMainLooper());

    public EventAdapter(Activity activity) {
        this.activity = activity;
        prefs = new EventListPrefs(activity.getApplicationContext());
    }

    public void setEventList(List<EventItem> events) {
        this.events = events;
        // Redraws every row, since the change isn't described.
        notifyDataSetChanged();
    }

    /** Drops the click counts that are still on their way. */
    public void release() {
        // The click threads keep running; only refreshes already posted are dropped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.event_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final EventItem item = events.get(position);
        holder.title.setText(item.getActTitle());
        holder.clicks.setText(String.valueOf(item.getClicks()));
        // A new ImageLoader is made for each bind.
        new ImageLoader().loadImage(activity, item.getActIconOriginalUri(), holder.icon);
        String key = String.valueOf(item.getActId());
        // The status is read first and cleared on the next line, so only the first bind after an
        // event turns new shows its badge text.
        holder.badge.setText(prefs.getStatus(key));
        prefs.putString2(key, "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EventClickThread(activity.getApplicationContext()) {
                    @Override
                    public void onClickSucceed(int clickNum) {
                        item.setClicks(clickNum);
                        // The count can arrive on the click thread, and RecyclerView has to be
                        // told on the main thread, so the refresh is posted.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }.startClick(item.getActId());
                // An actType of 0 opens the url in EventWebViewActivity, and any other value opens
                // ChannelListActivity. Both screens get the event's title.
                Intent intent = item.getActType() == 0
                        ? new Intent(activity, EventWebViewActivity.class).putExtra("EXTRA_KEY_WEB_URL", item.getActUrl())
                                .putExtra("EXTRA_KEY_EVENT_NAME", item.getActTitle())
                        : new Intent(activity, ChannelListActivity.class).putExtra("channel_list_url", item.getActUrl())
                                .putExtra("channel_list_title", item.getActTitle());
                // Request code 1 comes back to the hosting activity's onActivityResult.
                activity.startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Holds a row's four views, looked up once per inflate.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView clicks;
        TextView badge;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.event_icon);
            title = (TextView) view.findViewById(R.id.event_title);
            clicks = (TextView) view.findViewById(R.id.event_clicks);
            badge = (TextView) view.findViewById(R.id.event_new);
        }
    }
}
