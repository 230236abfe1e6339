/*
 * Response whose boolean payload reports whether the Instagram id update succeeded.
 */
package com.ixnotix.beautycontest.model.resp;

public class UpdateInstagramIdRsp extends BaseResponse{

	boolean data;

	public boolean isUpdateInstagramIdSuccess(){
		return data;
	}
}
