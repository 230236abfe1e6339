/*
 * Gson sets the private field; getData is null when the answer has no data key.
 */
package com.cydelor.service.country;

/**
 * The country code answer: {"data":"CC"}.
 */
public class CountryResponse {
	private String data;

	public String getData() {
		return data;
	}
}
