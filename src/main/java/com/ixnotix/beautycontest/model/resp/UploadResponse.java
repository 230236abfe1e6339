/*
 * Boolean response whose isLimitCountAttached is true exactly when the inherited code equals 405.
 */
package com.ixnotix.beautycontest.model.resp;

public class UploadResponse extends BooleanResponse {

	public boolean isLimitCountAttached(){
		return code == 405;
	}
}
