// Stand-in for the Cloudmobi SDK's ad manager: of a reply with several lists of ads, the offer
// takes the first valid ad.
package com.pridefen.ads.manager;

import com.pridefen.ads.core.AdOffer;
import com.pridefen.ads.core.AdTemplateConfig;
import com.pridefen.ads.core.CTMsgEnum;
import com.pridefen.ads.vo.AdsVO;

import java.util.List;

public class AdManager {
    public static void handleAdLists(List<List<AdsVO>> lists, AdOffer offer) {
        for (List<AdsVO> list : lists) {
            for (AdsVO ad : list) {
                if (ad != null && ad.isDataValid()) {
                    offer.setAdsVO(ad);
                    offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_SUCCESSFUL, AdTemplateConfig.AdTemplateType.ct);
                    return;
                }
            }
        }
        offer.notifyMessage(CTMsgEnum.MSG_ID_AD_DATA_INVALID, "empty data or invalid data");
    }
}
