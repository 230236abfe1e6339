// Stand-in for Facebook Audience Network: the ad type that its callbacks hand back.
package com.facebook.ads;

public interface Ad {
}
