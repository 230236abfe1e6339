package com.cydelor.service.feedback;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FeedbackFormBuilder {

	private static FeedbackFormBuilder instance;
	private static MultipartBody.Builder builder;

	private FeedbackFormBuilder() {
		super();
	}

	/**
	 * Get instance and start a new form
	 */
	public static FeedbackFormBuilder getInstance() {
		if (instance == null) {
			instance = new FeedbackFormBuilder();
		}

		// Every call discards any form in progress; the builder is static, so two forms cannot be
		// built at the same time.
		builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		return instance;
	}

	/**
	 * Add form field, skipped when the value is null or empty
	 */
	public FeedbackFormBuilder addFormField(String key, String value) {
		// Empty values are left out entirely rather than sent as blank fields.
		if (value == null || value.equals("")) {
			return this;
		}
		builder.addFormDataPart(key, value);
		return this;
	}

	/**
	 * Add file parts
	 * 
	 * @param paths
	 *            all type file path list
	 */
	public FeedbackFormBuilder addFileParts(String key, List<String> paths) {
		for (int i = 0; i < paths.size(); i++) {
			File file = new File(paths.get(i));
			// Every file gets the generic multipart/form-data type, whatever its real content type
			// is.
			RequestBody media = RequestBody.create(MediaType.parse("multipart/form-data"), file);
			builder.addFormDataPart(key, file.getName(), media);
		}
		return this;
	}

	/**
	 * Build the parts
	 */
	public List<MultipartBody.Part> build() {
		return builder.build().parts();
	}
}
