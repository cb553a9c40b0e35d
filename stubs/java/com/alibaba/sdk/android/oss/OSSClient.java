// Stand-in for the Alibaba OSS client: the cloud can't be had, so an upload copies the file to
// <files dir>/oss/<bucket>/<key> on a worker thread; the outcome is posted to the main thread.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSClient implements OSS {
	private final Context context;

	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
		this.context = context.getApplicationContext();
	}

	public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					File source = new File(request.getUploadFilePath());
					File target = new File(context.getFilesDir(), "oss/" + request.getBucketName() + "/" + request.getObjectKey());
					target.getParentFile().mkdirs();
					InputStream in = new FileInputStream(source);
					OutputStream out = new FileOutputStream(target);
					byte[] buf = new byte[8192];
					long current = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
						if (request.getProgressCallback() != null) {
							request.getProgressCallback().onProgress(request, current, source.length());
						}
					}
					in.close();
					out.close();
					main.post(new Runnable() {
						public void run() {
							completedCallback.onSuccess(request, new PutObjectResult());
						}
					});
				} catch (final IOException e) {
					main.post(new Runnable() {
						public void run() {
							completedCallback.onFailure(request, new ClientException(e.toString()), null);
						}
					});
				}
			}
		}).start();
	}
}
