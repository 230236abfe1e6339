/*
 * Callback for a view event, given as an id and an optional object.
 */
package com.melnetor.listener;

import android.view.View;

public interface ViewEventListener {
    void onViewEvent(View view, int eventId, Object object);
}
