// Stand-in for the Easemob chat SDK: the outcome of a call.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String error);

	void onProgress(int progress, String status);
}
