/*
 * Adapts a list of image URLs to fixed-size square ImageViews whose pictures Universal Image
 * Loader fetches. The URL list must not be null, and each item id is its position.
 */
package com.talriren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bigtotoro.UILImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Square images from a list of URLs, for a HorizontalListView.
 */
public class CoachImgsAdapter extends BaseAdapter {

	private Context context;

	private List<String> urls;

	public CoachImgsAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		// Init runs only on the first call, so building many adapters still sets the loader up
		// once.
		UILImageLoader.initImageLoader(context.getApplicationContext());
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			// This is 80 dp in pixels: at density 2.0 it is 160, with 10-pixel side padding, and
			// at 1.5 it is 120 with 7, since the division truncates.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			img = new ImageView(context);
			img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			img.setPadding(size / 16, 0, size / 16, 0);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(urls.get(position), img);
		return img;
	}
}
