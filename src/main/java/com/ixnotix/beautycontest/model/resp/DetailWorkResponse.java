/*
 * Response carrying one DetailWorkInfo payload, returned unchanged by getDetailWorkInfo.
 */
package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.DetailWorkInfo;

public class DetailWorkResponse extends BaseResponse{

	DetailWorkInfo data;

	public DetailWorkInfo getDetailWorkInfo(){
		return data;
	}
}
