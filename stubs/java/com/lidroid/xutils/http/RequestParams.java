// Stand-in for the xUtils 2 HTTP library: the form fields of a request, sent URL-encoded in UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {
	private final StringBuilder form = new StringBuilder();

	public void addBodyParameter(String name, String value) {
		try {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return form.toString();
	}
}
