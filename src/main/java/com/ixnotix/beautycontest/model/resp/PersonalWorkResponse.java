/*
 * Response carrying one DetailWorkInfo as the personal work, returned as-is by
 * getPersonalWorkInfo.
 */
package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.DetailWorkInfo;

public class PersonalWorkResponse extends BaseResponse{

	DetailWorkInfo data;

	public DetailWorkInfo getPersonalWorkInfo(){
		return data;
	}
}
