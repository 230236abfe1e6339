/*
 * Gson fills the private list by reflection; getData is null when the answer has no data key.
 */
package com.cydelor.service.country;

import java.util.List;

/**
 * The blocked countries answer: {"data":["CC",...]}.
 */
public class BlackCountryReponse {
	private List<String> data;

	public List<String> getData() {
		return data;
	}
}
