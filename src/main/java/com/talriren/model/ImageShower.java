/*
 * Opens the image at the "path" string extra full screen on black through Universal Image Loader,
 * and closes when the image is tapped.
 */
package com.talriren.model;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏显示extra "path"的图片, 点击关闭
 */
public class ImageShower extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		setContentView(image);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("path"), image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ends this screen only, returning to the one that opened it.
				finish();
			}
		});
	}
}
