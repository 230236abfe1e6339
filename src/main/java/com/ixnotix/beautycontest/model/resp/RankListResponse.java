/*
 * Response carrying a list of DetailWorkInfo entries, returned as-is by getRankListInfos.
 */
package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.DetailWorkInfo;

import java.util.List;

public class RankListResponse extends BaseResponse{

	List<DetailWorkInfo> data;

	public List<DetailWorkInfo> getRankListInfos(){
		return data;
	}
}
