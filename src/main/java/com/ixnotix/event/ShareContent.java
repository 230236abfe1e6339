/*
 * Mutable holder for the thumbnail URL, link, title and saved image URI passed to sharing.
 */
package com.ixnotix.event;

import android.net.Uri;

public class ShareContent {
    public String thumbUrl;
    public String link;
    public String title;
    public Uri imageUri;
}
