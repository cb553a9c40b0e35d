// Stand-in for the xUtils 2 HTTP library: one request over HttpURLConnection, run off the main thread,
// started when made, answering its callback on the main thread; with a target file it downloads into it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final File target;
	private final RequestCallBack<T> callBack;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.callBack = callBack;
		// This runs at once on the constructing thread, whereas xUtils calls onStart from its task
		// on the main thread.
		callBack.onStart();
		new Thread(this).start();
	}

	@SuppressWarnings("unchecked")
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream body = conn.getOutputStream();
				body.write(params.toString().getBytes("UTF-8"));
				body.close();
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			}
			if (target != null) {
				target.getParentFile().mkdirs();
			}
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = target == null ? new ByteArrayOutputStream() : new FileOutputStream(target);
			byte[] buf = new byte[8192];
			long current = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				final long done = current;
				main.post(new Runnable() {
					public void run() {
						callBack.onLoading(total, done, false);
					}
				});
			}
			in.close();
			out.close();
			conn.disconnect();
			final ResponseInfo<T> info = new ResponseInfo<T>((T) (target != null ? target : ((ByteArrayOutputStream) out).toString("UTF-8")));
			main.post(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (IOException e) {
			final String msg = e.getMessage();
			main.post(new Runnable() {
				public void run() {
					// This HttpException holds only the message, whereas xUtils also gives the
					// HTTP status through getExceptionCode.
					callBack.onFailure(new HttpException(msg), msg);
				}
			});
		}
	}
}
