// Stand-in for the Cloudmobi SDK: the ad server's config of a slot: the impression log urls of the
// other networks and the H5 templates by slot id.
package com.pridefen.ads.core;

import java.util.HashMap;
import java.util.Map;

public class AdTemplateConfig {
    /** Where an ad comes from: the Cloudmobi server, Facebook, AdMob content or app-install ads. */
    public enum AdTemplateType {
        ct, fb, ad_c, ad_d
    }

    public static class Template {
        public String html;
    }

    public String adMobExternalLogUrl;
    public String fbExternalLogUrl;
    public Map<String, Template> templates = new HashMap<>();
}
