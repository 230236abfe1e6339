/*
 * Shows two fixed invite rows, one for Facebook and one for Instagram, in a RecyclerView. Each row
 * is built and wired completely in onCreateViewHolder. That method picks the row kind from a
 * cycling index rather than from the position, so onBindViewHolder has nothing to do. A tap on a
 * row's overlay logs an analytics event, opens the matching page through SocialShareUtil and plays
 * a short press animation. It logs a second event when setSourcePage was given 3.
 */
package com.cydelor.share.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.analytics.StatManager;
import com.melnetor.util.SocialShareUtil;
import com.facebook.share.widget.LikeView;
import com.cydelor.share.R;

import java.util.HashMap;

public class InviteAdapter extends RecyclerView.Adapter {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Static, so every adapter instance shares the same order. Its length is also the item count.
     */
    private static int[] layoutPattern = new int[]{1, 2};             // 布局模式：1 Facebook 邀请， 2 Instagram 邀请
    /**
     * Advanced on each holder creation and wrapped to 0 after the last entry, so creations
     * alternate 1, 2, 1, 2 no matter which position is being filled.
     */
    private int patternIndex = 0;  // 循环取布局模式的下标
    /**
     * Stays -1 until setSourcePage is called. Only the value 3 triggers the extra invite event in
     * the click handlers.
     */
    private int sourcePage = -1;

    public InviteAdapter(Context context, RecyclerView recyclerView)
    {
        this.context = context;
        this.recyclerView = recyclerView;

    }

    public void setSourcePage(int page){
        sourcePage = page;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InviteViewHolder holder = null;

        Log.v("ADSInviteAdapter", patternIndex + "#" + layoutPattern[patternIndex]);

        // With the index at 0, the first holder created becomes the Facebook row and the next one
        // the Instagram row. If the RecyclerView creates a third holder, the cycle starts again at
        // Facebook.
        switch (layoutPattern[patternIndex]) {

            case 1:
                holder = createFacebookHolder(parent);
                break;
            case 2:
                holder = createInstagramHolder(parent);
                break;
        }

        if (patternIndex < layoutPattern.length - 1) patternIndex++;
        else patternIndex = 0;

        return holder;
    }

    /**
     * Empty because each holder's text, icon and click handler are set once at creation and do not
     * change per position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // Equals the pattern length, which is 2 here: one Facebook row and one Instagram row.
        return layoutPattern.length;
    }

    /**
     * Inflates the shared invite layout and fills it with the Instagram title, icon, description
     * and action label. The Facebook builder below differs only in its texts, icon, event values
     * and the page it opens.
     */
    private InviteViewHolder createInstagramHolder(ViewGroup parent)
    {
        // 创建给布局的布局视图，添加到RecyclerView的ViewHolder中
        View inviteLayout = LayoutInflater.from(context).inflate(R.layout.invite, null);
        InviteViewHolder holder = new InviteViewHolder(inviteLayout);

        final TextView tview = (TextView) inviteLayout.findViewById(R.id.invite_title);
        ImageView iview = (ImageView) inviteLayout.findViewById(R.id.invite_icon);
        TextView desView = (TextView) inviteLayout.findViewById(R.id.invite_description);
        final TextView invite_action = (TextView) inviteLayout.findViewById(R.id.invite_action);
        invite_action.setVisibility(View.VISIBLE);

        final ImageView invite_action_go = (ImageView) inviteLayout.findViewById(R.id.invite_action_go);
        invite_action_go.setVisibility(View.VISIBLE);

        tview.setText(context.getResources().getString(R.string.follow_us_on_instagram));
        iview.setImageResource(R.drawable.instagram_63);
        desView.setText(context.getResources().getString(R.string.support_us_on_instagram));
        invite_action.setText(context.getResources().getString(R.string.invite_on_instagram));
        // This is the normal action colour that playPressAnimation restores after a press.
        invite_action.setTextColor(Color.parseColor("#ef758c"));
        //触摸层
        final LinearLayout overlay = (LinearLayout) inviteLayout.findViewById(R.id.overlay_invite);
        ((LinearLayout.LayoutParams) overlay.getLayoutParams()).width = parent.getWidth();
        // The overlay was stretched above to the parent's width at creation time, and it receives
        // the row's taps. The handler logs the INSTAGRAM share event, then opens Instagram, then
        // animates.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map = new HashMap<>();
                map.put("ADSInvite_event","INSTAGRAM");
                StatManager.logEventWithParams(context, "share_activity", map);

                SocialShareUtil.openInstagram(context,"https://www.instagram.com/_u/examplecam_official/");
                // The label and arrow are looked up again under the overlay, so they must sit
                // inside the overlay in the layout or these lookups return null.
                playPressAnimation((TextView) overlay.findViewById(R.id.invite_action), (ImageView) overlay.findViewById(R.id.invite_action_go));
                // The second event records which invite item was chosen, and it is sent only for
                // source page 3.
                if(sourcePage == 3){
                    HashMap<String, String> liked = new HashMap<String, String>();
                    liked.put("Inviteitem", "Instagram");
                    StatManager.logEventWithParams(context, "collage_sharepage_invite", liked);
                }
            }
        });

        //隐藏 likeview
        LikeView likeView = (LikeView) overlay.findViewById(R.id.facebook_likeview);
        // INVISIBLE hides the LikeView but still keeps its space in the layout.
        likeView.setVisibility(View.INVISIBLE);

        return holder;
    }

    /**
     * Built the same way as the Instagram row, but with Facebook texts and icon, the FACEBOOK
     * event value and the Facebook page.
     */
    private InviteViewHolder createFacebookHolder(ViewGroup parent)
    {
        // 创建给布局的布局视图，添加到RecyclerView的ViewHolder中
        View inviteLayout = LayoutInflater.from(context).inflate(R.layout.invite, null);
        InviteViewHolder holder = new InviteViewHolder(inviteLayout);

        final TextView tview = (TextView) inviteLayout.findViewById(R.id.invite_title);
        ImageView iview = (ImageView) inviteLayout.findViewById(R.id.invite_icon);
        TextView desView = (TextView) inviteLayout.findViewById(R.id.invite_description);
        final TextView invite_action = (TextView) inviteLayout.findViewById(R.id.invite_action);
        invite_action.setVisibility(View.VISIBLE);

        final ImageView invite_action_go = (ImageView) inviteLayout.findViewById(R.id.invite_action_go);
        invite_action_go.setVisibility(View.VISIBLE);

        tview.setText(context.getResources().getString(R.string.like_us_on_facebook));
        iview.setImageResource(R.drawable.facebook_63);
        desView.setText(context.getResources().getString(R.string.support_us_on_facebook));
        invite_action.setText(context.getResources().getString(R.string.invite_on_facebook));
        invite_action.setTextColor(Color.parseColor("#ef758c"));
        //触摸层
        final LinearLayout overlay = (LinearLayout) inviteLayout.findViewById(R.id.overlay_invite);
        ((LinearLayout.LayoutParams) overlay.getLayoutParams()).width = parent.getWidth();

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> map = new HashMap<>();
                map.put("ADSInvite_event","FACEBOOK");
                StatManager.logEventWithParams(context, "share_activity", map);
                SocialShareUtil.openFacebook(context,"https://www.facebook.com/i.love.examplecam/");
                playPressAnimation((TextView) overlay.findViewById(R.id.invite_action), (ImageView) overlay.findViewById(R.id.invite_action_go));
                if(sourcePage == 3){
                    HashMap<String, String> liked = new HashMap<String, String>();
                    liked.put("Inviteitem", "Facebook");
                    StatManager.logEventWithParams(context, "collage_sharepage_invite", liked);
                }

            }

        });

        //隐藏 likeview
        LikeView likeView = (LikeView) overlay.findViewById(R.id.facebook_likeview);
        likeView.setVisibility(View.INVISIBLE);
        return holder;
    }

    /**
     * Holds only the item view; no child views are cached because nothing is rebound.
     */
    public static class InviteViewHolder extends RecyclerView.ViewHolder {

        public InviteViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Switches the label to the pressed colour and the arrow to the pressed drawable. It then
     * posts a runnable that restores the normal colour and drawable 50 ms later.
     */
    private void playPressAnimation(final TextView textView, final ImageView icon){
        textView.setTextColor(Color.parseColor("#ee3356"));
        icon.setBackgroundResource(R.drawable.share_go_pressed);

        // A Handler built without a Looper uses the calling thread's Looper, which here is the UI
        // thread of the click, so the restore also runs on it.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            public void run() {
                textView.setTextColor(Color.parseColor("#ef758c"));
                icon.setBackgroundResource(R.drawable.share_go_normal);
            }
        };
        handler.postDelayed(runnable, 50);
    }
}
