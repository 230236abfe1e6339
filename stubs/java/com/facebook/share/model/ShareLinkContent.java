// Stand-in for the Facebook share SDK's link content: holds the link, its image, title and hashtag.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent extends ShareContent {
    /**
     * Holds the builder itself, so later setters change this content; the Facebook SDK copies the
     * values when it builds.
     */
    private final Builder values;

    private ShareLinkContent(Builder values) {
        this.values = values;
    }

    public static class Builder {
        private Uri contentUrl;
        private Uri imageUrl;
        private ShareHashtag hashtag;
        private String title;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
