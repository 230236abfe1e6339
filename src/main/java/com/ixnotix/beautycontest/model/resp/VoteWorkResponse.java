/*
 * Response carrying a list of VoteWorkInfo entries, returned as-is by getVoteWorkList.
 */
package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.VoteWorkInfo;

import java.util.List;

public class VoteWorkResponse extends BaseResponse{

	List<VoteWorkInfo> data;

	public List<VoteWorkInfo> getVoteWorkList(){
		return data;
	}
}
