// Stand-in for the Alibaba OSS client: upload progress.
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
	void onProgress(T request, long currentSize, long totalSize);
}
