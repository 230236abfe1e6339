/*
 * Response carrying a list of integers as its payload, returned as-is.
 */
package com.ixnotix.beautycontest.model.resp;

import java.util.List;

public class IntegerListResponse extends BaseResponse{

	List<Integer> data;

	public List<Integer> getData(){
		return data;
	}
}
