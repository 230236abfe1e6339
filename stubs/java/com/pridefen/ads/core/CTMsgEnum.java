// Stand-in for the Cloudmobi SDK: the messages that an ad request sends to its offer.
package com.pridefen.ads.core;

public enum CTMsgEnum {
    MSG_ID_AD_DATA_SUCCESSFUL, MSG_ID_AD_DATA_INVALID, MSG_ID_AD_DATA_FAIL, MSG_ID_AD_CLICK_CLOSED,
    MSG_ID_INTERSTITIAL_AD_ON_OPEN, MSG_ID_LANDING_PAGE_SHOW, MSG_ID_LANDING_PAGE_CLOSED
}
