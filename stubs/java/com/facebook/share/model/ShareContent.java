// Stand-in for the Facebook share SDK's content type: what a share button is given to share.
package com.facebook.share.model;

public abstract class ShareContent {
}
