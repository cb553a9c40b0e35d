// Stand-in for nereo's multi image selector: lists the jpg/jpeg/png files on external storage;
// the one tapped comes back in EXTRA_RESULT. Camera, count and mode extras are accepted and ignored.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final int MODE_SINGLE = 0;
	public static final String EXTRA_RESULT = "select_result";
	private final ArrayList<String> images = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		find(Environment.getExternalStorageDirectory(), 0);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, images));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> result = new ArrayList<String>();
				result.add(images.get(position));
				setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
				finish();
			}
		});
		setContentView(list);
	}

	/**
	 * Walks external storage and at most five folder levels below it, keeping the first 500 images
	 * found, whereas the library reads its images from MediaStore.
	 */
	private void find(File dir, int depth) {
		File[] files = dir.listFiles();
		if (files == null || depth > 5) {
			return;
		}
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				find(f, depth + 1);
			} else if (images.size() < 500 && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				images.add(f.getAbsolutePath());
			}
		}
	}
}
