// Stand-in for the Cloudmobi SDK: one offer for one native ad of a reply with several, on the
// request, config and listener of the offer that asked; null for an ad that isn't native.
package com.pridefen.ads.core;

import com.pridefen.ads.vo.AdsNativeVO;
import com.pridefen.ads.vo.AdsVO;

public class NativeAdFactory {
    public static AdOffer create(AdsVO vo, AdOffer parent) {
        if (!(vo instanceof AdsNativeVO) || ((AdsNativeVO) vo).nativeData == null) return null;
        AdsNativeVO.NativeData data = ((AdsNativeVO) vo).nativeData;
        CTAdvanceNative ad = new CTAdvanceNative(parent.getAd().getContext());
        ad.setIconUrl(data.icon);
        ad.setTitle(data.title);
        ad.setImageUrl(data.image);
        ad.setDesc(data.desc);
        ad.setButtonStr(data.button);
        ad.setRate(data.star);
        ad.setChoicesLinkUrl(data.choicesLinkUrl);
        AdOffer offer = new AdOffer(parent.getRequest(), parent.getConfig(), ad, parent.getListener(),
                AdTemplateConfig.AdTemplateType.ct, null);
        offer.setAdsVO(vo);
        return offer;
    }
}
