/*
 * Groups three listener interfaces whose parameter types mirror the response payloads.
 * InfoCallback takes campaign, personal work, rank list and integer list data. UploadCallback
 * takes a BooleanResponse, which an UploadResponse also satisfies, or an empty result.
 * VoteCallback takes the vote list and a vote's success flag.
 */
package com.ixnotix.beautycontest.ui.callback;

import com.ixnotix.beautycontest.model.infos.CampaignInfo;
import com.ixnotix.beautycontest.model.infos.DetailWorkInfo;
import com.ixnotix.beautycontest.model.infos.VoteWorkInfo;
import com.ixnotix.beautycontest.model.resp.BooleanResponse;

import java.util.List;

public class Callbacks {

	public interface InfoCallback {
		void onCampaignLoaded(CampaignInfo campaignInfo);
		void onPersonalWorkLoaded(DetailWorkInfo personalWorkInfo);
		void onRankListLoaded(List<DetailWorkInfo> rankList);
		void onIntegerListLoaded(List<Integer> integerList);
	}

	public interface UploadCallback {
		void onResponse(BooleanResponse response);
		void onEmpty();
	}

	public interface VoteCallback{
		void onVoteWorkList(List<VoteWorkInfo> voteWorkInfos);
		void onVoteResult(boolean isSuccess);
	}
}
