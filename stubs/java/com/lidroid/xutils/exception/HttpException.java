// Stand-in for the xUtils 2 HTTP library: a failed request (network error or HTTP status >= 400).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message) {
		super(message);
	}
}
