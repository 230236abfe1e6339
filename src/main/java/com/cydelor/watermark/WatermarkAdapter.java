/*
 * Feeds a horizontal list of watermark thumbnails and tracks which one is chosen. Binding shows
 * the selection mark only on the row at selectedIndex. A tap logs analytics, moves selectedIndex,
 * tells the listener, and rebinds every row so the old mark disappears. A visible "new" badge on a
 * tapped row is hidden, and the preference key stored in its tag is set to false.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindHolder, while
 * setSelectedIndex lets the host set the choice from outside.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.analytics.StatManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WatermarkAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    private List<WatermarkItem> items = new ArrayList<>();

    private OnWatermarkSelectedListener listener;

    /**
     * Row position of the chosen item; it starts at the first row and is not checked against the
     * list size, so a value outside 0 to size-1 leaves no row marked.
     */
    private int selectedIndex = 0;

    /**
     * Opened on the first savePreference call and reused afterwards.
     */
    private SharedPreferences prefs = null;

    private Context context;

    /**
     * The given list is kept by reference and drives both positions and item count;
     * WatermarkListView passes the list cached by WatermarkCatalog.
     */
    public WatermarkAdapter(Context context, List<WatermarkItem>list){
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = list;
    }

    /**
     * Inflated with attachToRoot false because RecyclerView attaches the row itself.
     */
    public WatermarkViewHolder createHolder(ViewGroup parent, int viewType){
        return new WatermarkViewHolder(inflater.inflate(R.layout.item_watermark, parent, false));
    }

    public void bindHolder(final WatermarkViewHolder holder, final int position){
        // Every bind sets the mark explicitly, since recycled holders keep the visibility from
        // their previous row.
        if(position == selectedIndex){
            holder.selectedView.setVisibility(View.VISIBLE);
        }else{
            holder.selectedView.setVisibility(View.GONE);
        }

        holder.thumbView.setImageResource(items.get(position).thumbId);

        // The handler captures the position of this bind; a selection calls notifyDataSetChanged,
        // so rows are rebound and their captured positions refreshed.
        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> params = new HashMap<>();
                // Positions 0 to 11 send their own number as watermark_name, and any other
                // position sends the event with an empty map. For example, a tap on row 3 logs
                // "preedit_watermark_click" with watermark_name "3".
                switch (position){
                    case 0:
                        params.put("watermark_name", Integer.toString(0));
                        break;
                    case 1:
                        params.put("watermark_name", Integer.toString(1));
                        break;
                    case 2:
                        params.put("watermark_name", Integer.toString(2));
                        break;
                    case 3:
                        params.put("watermark_name", Integer.toString(3));
                        break;
                    case 4:
                        params.put("watermark_name", Integer.toString(4));
                        break;
                    case 5:
                        params.put("watermark_name", Integer.toString(5));
                        break;
                    case 6:
                        params.put("watermark_name", Integer.toString(6));
                        break;
                    case 7:
                        params.put("watermark_name", Integer.toString(7));
                        break;
                    case 8:
                        params.put("watermark_name", Integer.toString(8));
                        break;
                    case 9:
                        params.put("watermark_name", Integer.toString(9));
                        break;
                    case 10:
                        params.put("watermark_name", Integer.toString(10));
                        break;
                    case 11:
                        params.put("watermark_name", Integer.toString(11));
                        break;
                    default:
                       break;
                }
                // This click event is logged even when no listener is set; the selection steps
                // below run only with a listener.
                StatManager.logEventWithParams(context, "preedit_watermark_click", params);


                if(listener != null){
                    // Set before the rebind below so the mark moves to the tapped row.
                    selectedIndex = position;
                    listener.onWatermarkSelected(items.get(position), position);
                    notifyDataSetChanged();
                    // The badge is hidden directly on this holder; its tag is read as a String
                    // key, and a null or empty tag skips the preference write.
                    if(holder.newIconView.getVisibility()==View.VISIBLE){
                        holder.newIconView.setVisibility(View.GONE);
                        String key = (String)holder.newIconView.getTag();
                        if(key!=null && !key.isEmpty()){
                            savePreference(key, false);
                        }
                    }
                    // A second event records the selected index and is logged only when a listener
                    // handled the tap.
                    HashMap<String, String> values = new HashMap<>();
                    values.put("index", "" + position);
                    StatManager.logEventWithParams(context, "watermark_select_one", values);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WatermarkViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setOnWatermarkSelectedListener(OnWatermarkSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Any value is accepted; the full rebind moves the mark but does not scroll the list.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * the tap handler does not block on storage.
     */
    public void savePreference(String key, boolean value){
        if(prefs == null){
            prefs = context.getSharedPreferences(WatermarkUtils.prefName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public interface OnWatermarkSelectedListener{
        void onWatermarkSelected(WatermarkItem item, int index);
    }

    /**
     * Looks up its three views once so later binds do not search the row layout again.
     */
    public static class WatermarkViewHolder extends RecyclerView.ViewHolder{

        ImageView thumbView;
        View selectedView;
        ImageView  newIconView;

        WatermarkViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.iv_watermark_selected);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_watermark_thumb);
            newIconView = (ImageView) itemView.findViewById(R.id.watermark_new_icon);
        }
    }

}
