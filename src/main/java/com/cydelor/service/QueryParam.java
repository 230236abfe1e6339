/*
 * Holds a name and a value as text, for BaseServer subclasses to join into a query.
 */
package com.cydelor.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter of a server request; toString gives "name=value", URL-encoded.
 */
public class QueryParam {
	public String name;
	public String value;

	public QueryParam(String name, Object value) {
		this.name = name;
		// String.valueOf turns a null value into the text "null" and a number into its decimal
		// form.
		this.value = String.valueOf(value);
	}

	@Override
	public String toString() {
		try {
			// URLEncoder writes a space as "+": name "q" with value "a b" gives "q=a+b".
			return URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset that every Java platform must support, so this branch does not
			// occur.
			throw new AssertionError(e);
		}
	}
}
