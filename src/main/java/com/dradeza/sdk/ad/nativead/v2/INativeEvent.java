/*
 * Contract for the v2 native ad implementation: load at a size, bind views for clicks, report
 * readiness, supply the mark view, release.
 */
package com.dradeza.sdk.ad.nativead.v2;

import android.content.Context;
import android.view.View;

import java.util.List;

public interface INativeEvent {
    void load(Context context, int width, int height);

    void registerViewForInteraction(View view);

    void registerViewForInteraction(View view, List<View> clickViews);

    boolean isReady();

    AdMarkView getAdMarkView(Context context);

    void destroy();
}
