/*
 * Subclasses fill the public fields from obj; the JSONObject constructor stores obj and then calls
 * parseExtra.
 */
package com.cydelor.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button or banner that the config server describes: its image, link, text and state. Subclasses
 * read their own keys from obj in parseExtra.
 */
public abstract class BaseButtonInfo {
	public String thumbUrl;
	public String destUrl;
	public String text;
	public String homeStatus;
	public String type;
	public int status;

	protected JSONObject obj;

	public BaseButtonInfo() {
	}

	/**
	 * parseExtra runs inside this constructor, before any subclass field initializers, and those
	 * would then overwrite what it set.
	 */
	public BaseButtonInfo(JSONObject obj) throws JSONException {
		this.obj = obj;
		parseExtra();
	}

	protected abstract void parseExtra() throws JSONException;
}
