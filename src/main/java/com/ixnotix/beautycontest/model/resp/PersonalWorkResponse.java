package com.ixnotix.beautycontest.model.resp;

import com.ixnotix.beautycontest.model.infos.PersonalWorkInfo;

/**
 * Response whose data field holds the personal work info.
 */
public class PersonalWorkResponse extends BaseResponse{

	PersonalWorkInfo data;

	public PersonalWorkInfo getPersonalWorkInfo(){
		return data;
	}
}
