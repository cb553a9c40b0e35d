/*
 * Keeps the process-wide Application as a static instance and sets up Universal Image Loader and
 * JPush when the process starts. A Volley image loader and an async HTTP client are each made on
 * first request and then reused.
 */
package com.talriren.aircoach_user;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bigtotoro.UILImageLoader;
import com.loopj.android.http.AsyncHttpClient;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before that.
	 */
	private static MyApplication instance;
	private ImageLoader imageLoader;
	private AsyncHttpClient httpClient;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UILImageLoader.initImageLoader(this);
		JPushInterface.init(this);
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// android.util.LruCache counts entries by default, so this holds up to 20 bitmaps.
			final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
			imageLoader = new ImageLoader(Volley.newRequestQueue(this), new ImageLoader.ImageCache() {
				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public AsyncHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
		}
		return httpClient;
	}
}
