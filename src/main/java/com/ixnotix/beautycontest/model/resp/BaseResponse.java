/*
 * Keeps the answer code, and toString shows it as code=N.
 */
package com.ixnotix.beautycontest.model.resp;

/**
 * The contest server's answer: a code, with the payload in each subclass's data field.
 */
public class BaseResponse {

	int code;

	@Override
	public String toString(){
		return "code="+code;
	}
}
