// Stand-in for the Alibaba OSS client: the cloud can't be had, so an upload sends the file's bytes by HTTP PUT to
// <aircoach.oss>/<key> (the stub server keeps and serves them) on a worker thread, which also answers the callbacks, as the real client does.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OSSClient implements OSS {
	private final String store = System.getProperty("aircoach.oss", "http://127.0.0.1:8090/");

	public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
	}

	public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					File source = new File(request.getUploadFilePath());
					HttpURLConnection http = (HttpURLConnection) new URL(store + request.getObjectKey()).openConnection();
					http.setRequestMethod("PUT");
					http.setDoOutput(true);
					http.setFixedLengthStreamingMode(source.length());
					InputStream in = new FileInputStream(source);
					OutputStream out = http.getOutputStream();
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
					if (http.getResponseCode() != 200) {
						throw new IOException("HTTP " + http.getResponseCode());
					}
					completedCallback.onSuccess(request, new PutObjectResult());
				} catch (final IOException e) {
					completedCallback.onFailure(request, new ClientException(e.toString()), null);
				}
			}
		}).start();
	}
}
