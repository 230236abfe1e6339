// Stand-in for the app-wall and banner ad SDK's core: one campaign (an app offered by the ad
// network), as the SDK reads it from its server.
package com.bralavo.core.entity;

import com.bralavo.api.Ad;

public class Campaign implements Ad {
    private final String id;
    private final String packageName;
    private final String title;
    private final String body;
    private final String cta;
    private final String iconUrl;
    private final String imageUrl;
    private final float rating;

    public Campaign(String id, String packageName, String title, String body, String cta, String iconUrl,
            String imageUrl, float rating) {
        this.id = id;
        this.packageName = packageName;
        this.title = title;
        this.body = body;
        this.cta = cta;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
        this.rating = rating;
    }

    public String getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getCta() {
        return cta;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public float getRating() {
        return rating;
    }
}
