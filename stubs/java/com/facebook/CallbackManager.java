// Stand-in for the Facebook SDK's result router: no Facebook screen is ever opened here, so no
// activity result is Facebook's and every one is left to the caller.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The Facebook SDK's own manager returns true when a callback registered for
                    // this request code takes the result.
                    return false;
                }
            };
        }
    }
}
