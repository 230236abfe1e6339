/*
 * Shows a footer view and notifies a ScrollBottomListener when scrolling stops at the end of a
 * list of more than six rows. setBottomView adds the footer hidden. Reaching the bottom shows it
 * and fires the listener. No further notification fires while the footer stays visible, so
 * hideBottomView is what re-arms the trigger.
 */
package com.bralavo.ad.appwall.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 刷新的listview
 *
 */
public class BottomRefreshListView extends ListView {
    
    View bottomView;
    
    ScrollBottomListener scrollBottomListener;
    
    public BottomRefreshListView(Context context) {
        super(context);
        initScrollListener();
    }
    
    public BottomRefreshListView(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        initScrollListener();
    }
    
    public BottomRefreshListView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }
    
    /**
     * bottomView is null until setBottomView, so that call must come first.
     */
    public void hideBottomView() {
        bottomView.setVisibility(View.GONE);
    }
    
    public View getBottomView() {
        return bottomView;
    }

    
    /**
     * The footer starts hidden, so it appears only after the bottom is reached.
     */
    public void setBottomView(View notice) {
        this.bottomView = notice;
        this.addFooterView(notice);
        notice.setVisibility(View.GONE);
    }
    
    
    private void initScrollListener() {

        // Every constructor installs this listener. A later setOnScrollListener call on this view
        // replaces it and turns off the bottom trigger.
        setOnScrollListener(new OnScrollListener() {
            
            private int lastVisibleIndex;
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        
                        int firstVisibleIndex = view.getFirstVisiblePosition();
                        
                        // The row count here includes the footer row. Lists of six rows or fewer,
                        // footer included, never trigger.
                        if (
                               ( view.getLastVisiblePosition() == view.getCount()- 1) 
                                && view.getCount()>6
                                && bottomView != null && bottomView.getVisibility() != View.VISIBLE) {
                            if(bottomView!=null) {
                                bottomView.setVisibility(View.VISIBLE);
                            }
                            if(scrollBottomListener!=null) {
                                scrollBottomListener.onReachBottom();
                            }
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - 1;
            }

        });
        
    }
    
    
    public ScrollBottomListener getOnScroolBottomListener() {
        return scrollBottomListener;
    }

    
    public void setOnScroolBottomListener(ScrollBottomListener onScoolBottomListener) {
        this.scrollBottomListener = onScoolBottomListener;
    }

}
