// Stand-in for the Alibaba OSS client: an error answered by the service (never raised by the local stand-in).
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

	public String getErrorCode() {
		return null;
	}

	public String getRequestId() {
		return null;
	}

	public String getHostId() {
		return null;
	}

	public String getRawMessage() {
		return null;
	}
}
