// Stand-in for the Facebook share SDK's share button: the Facebook app isn't installed here, so a
// click shares nothing and opens no dialog.
package com.facebook.share.widget;

import android.content.Context;
import android.widget.Button;

import com.facebook.share.model.ShareContent;

public class ShareButton extends Button {
    private ShareContent content;

    public ShareButton(Context context) {
        super(context);
    }

    public void setShareContent(ShareContent content) {
        this.content = content;
    }
}
