/*
 * Lets an ad loader attach its native ad to a view the caller provides.
 */
package com.pridefen.ads.loader;

import android.view.View;

//用来给外部接口绑定组件
public interface NativeViewBinder {
    void bindView(View view);
}
