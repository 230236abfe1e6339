/*
 * Base for full-screen preview pages: subclasses build rootView, and the host calls the empty
 * onShow, onHide and onRelease hooks.
 */
package com.cydelor.shop.ui.home;

import android.app.Activity;
import android.view.View;

public abstract class BasePreviewView {
    protected Activity activity;
    protected View rootView ;

    public BasePreviewView(Activity _activity){
        activity = _activity ;
    }

    public View getRootView(){
        return rootView ;
    }

    public void onShow(){

    }

    public void onHide(){

    }

    public void onRelease(){

    }
}
