// Stand-in for the Cloudmobi SDK: the data of one ad of the ad server's reply.
package com.pridefen.ads.vo;

import com.pridefen.ads.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AdsVO {
    public static class ClickTrack {
        public String url;
        public int type;
    }

    /** How the click url opens. */
    public enum LandingType {
        browser, market;

        public static LandingType fromValue(String value) {
            for (LandingType type : values()) if (type.name().equals(value)) return type;
            return null;
        }
    }

    /** What a creative holds: an image, html or a video. */
    public enum CreativeType {
        img, html, video;

        public static CreativeType fromValue(String value) {
            for (CreativeType type : values()) if (type.name().equals(value)) return type;
            return null;
        }
    }

    public List<ClickTrack> quickClickHelpers = new ArrayList<>();
    public String final_url, adid, impid, clickUrl;
    public LandingType landingType;
    public long expireTime;
    public boolean preClick;
    public String[] dlSuccTrackUrl, dlFailTrackUrl;
    public CreativeType pre_type, bak_type;
    public String pre_img_url, pre_html, bak_img_url, bak_html, bak_video_url;
    public String[] pre_clk_tk_url, pre_imp_tk_url, bak_clk_tk_url, bak_imp_tk_url;

    /** An ad without a click url can't be used. */
    public boolean isDataValid() {
        return Utils.isNotEmpty(clickUrl);
    }
}
