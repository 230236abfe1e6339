// Stand-in for the Facebook share SDK's like button: an empty view, as there is no Facebook account
// here to like with.
package com.facebook.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LikeView extends FrameLayout {
    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
