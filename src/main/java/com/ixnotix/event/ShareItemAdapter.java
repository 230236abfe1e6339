/*
 * Supplies the icons for a share menu by inflating one icon view per position. The icons come from
 * a fixed list of five selector drawables.
 */
package com.ixnotix.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnotix.selfie.R;

public class ShareItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * The order is Facebook, Instagram, WhatsApp, Messenger, more, and getView indexes into it
     * with an offset.
     */
    private int[] iconIds = {R.drawable.share_web_fb_selector, R.drawable.share_web_ins_selector, R.drawable.share_web_whatsapp_selector, R.drawable.share_web_messenger_selector, R.drawable.share_web_more_selector};
    private int extraCount = 0;

    public ShareItemAdapter(Context context, int num){
        this.context = context;
        this.extraCount = num;
    }

    @Override
    public int getCount() {
        // Four base items plus extraCount, so extraCount 1 gives five.
        return 4 + extraCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(this.context);
        // A new view is inflated on every call, and convertView is not reused.
        View itemView = mInflater.inflate(R.layout.share_web_item_view, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.share_item_image);

        int positionIndex = position;
        // Unless extraCount is 1, each position after 0 shifts by one, skipping the Instagram
        // icon. With extraCount 0, positions 0 to 3 show Facebook, WhatsApp, Messenger and more;
        // with 1, positions map directly to all five icons.
        if(extraCount != 1) {
            if (positionIndex != 0) positionIndex += 1;
        }
        imageView.setImageResource(iconIds[positionIndex]);
        return itemView;
    }
}
