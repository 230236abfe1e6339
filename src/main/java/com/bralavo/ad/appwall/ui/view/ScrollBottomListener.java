/*
 * Callback that BottomRefreshListView invokes when scrolling stops at the list end.
 */
package com.bralavo.ad.appwall.ui.view;

/**
 * 列表滑到底部的回调接口
 *
 */
public interface ScrollBottomListener {
   
  public void onReachBottom();
  
}
