// Stand-in for the Alibaba OSS client: its network settings, which the local stand-in does not need.
package com.alibaba.sdk.android.oss;

public class ClientConfiguration {

	public void setConnectionTimeout(int connectionTimeout) {
	}

	public void setSocketTimeout(int socketTimeout) {
	}

	public void setMaxConcurrentRequest(int maxConcurrentRequest) {
	}

	public void setMaxErrorRetry(int maxErrorRetry) {
	}
}
