// Stand-in for the app-wall and banner ad SDK's core: an ad as the SDK hands it to its views.
package com.bralavo.api;

public interface Ad {
    String getTitle();

    String getBody();

    String getCta();

    String getIconUrl();

    float getRating();
}
