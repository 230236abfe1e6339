/*
 * Response whose String payload is returned by getDeviceId.
 */
package com.ixnotix.beautycontest.model.resp;

public class StringResponse extends BaseResponse{

	String data;

	public String getDeviceId(){
		return data;
	}
}
