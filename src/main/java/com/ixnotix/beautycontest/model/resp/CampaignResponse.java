/*
 * Response carrying one CampaignInfo payload, returned as-is by getCampaignInfos.
 */
package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.CampaignInfo;

public class CampaignResponse extends BaseResponse{

	CampaignInfo data;

	public CampaignInfo getCampaignInfos(){
		return data;
	}
}
