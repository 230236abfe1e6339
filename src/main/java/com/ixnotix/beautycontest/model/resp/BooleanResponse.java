/*
 * Response whose boolean payload is exposed as isSuccess and appended to the base toString output.
 */
package com.ixnotix.beautycontest.model.resp;

public class BooleanResponse extends BaseResponse {

	boolean data;

	@Override
	public String toString(){
		return super.toString()+ ", data="+data;
	}

	public boolean isSuccess(){
		return data;
	}
}
