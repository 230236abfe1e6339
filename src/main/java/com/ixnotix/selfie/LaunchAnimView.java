/*
 * Adds nothing to View beyond a constructor that takes only a context.
 */
package com.ixnotix.selfie;

import android.content.Context;
import android.view.View;

/**
 * The launch screen's animation; LaunchAd keeps a place for one, and no launch sets it.
 */
public class LaunchAnimView extends View {

    public LaunchAnimView(Context context) {
        super(context);
    }
}
