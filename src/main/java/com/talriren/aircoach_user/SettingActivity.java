/*
 * Settings screen that sends each row click to another activity, clears the VideoAirCache folder
 * on external storage, and shows the user's avatar. The avatar URL comes from the "path" intent
 * extra at start. It comes again from ModelSingle's shared model when the profile info screen
 * returns under REQUEST_IMGSELECT_CODE. Both URLs load through the application's Volley
 * ImageLoader at 100x100, with the coach_no drawable as placeholder. initphoto assigns user_po,
 * which onActivityResult relies on later.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bigtotoro.widgets.AppProgressBar;
import com.talriren.model.ModelSingle;

import java.io.File;

/**
 * 个人设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageView user_po;
	private String path;
	/**
	 * Links the launch of ProfileInfoActivity from set_item0 to the avatar refresh in
	 * onActivityResult.
	 */
	public static final int REQUEST_IMGSELECT_CODE = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initphoto();// 显示头像
	}

	private void initphoto() {

		try {
			user_po = (ImageView) findViewById(R.id.user_po);
			path = getIntent().getStringExtra("path");

			// A null or empty path leaves the image the layout already shows.
			if (!(path == null || path.length() == 0)) {
				// The same drawable serves as both the loading image and the error image.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_po, R.drawable.coach_no, R.drawable.coach_no);
				MyApplication.getInstance().getImageLoader().get(path, listener, 100, 100);
			}
		} catch (Exception e) {
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.set_item0).setOnClickListener(this);
		findViewById(R.id.set_item1).setOnClickListener(this);
		findViewById(R.id.set_item2).setOnClickListener(this);
		findViewById(R.id.set_item3).setOnClickListener(this);
		findViewById(R.id.set_item4).setOnClickListener(this);
		findViewById(R.id.set_item5).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set_item1:// 训练目的
			startActivity(new Intent(this, ProfilePurposeActivity.class));
			break;
		case R.id.set_item2:// 清理缓存
			// This is the same folder VideoViewActivity plays "<id>.mp4" files from, so clearing
			// it removes the cached training videos.
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "VideoAirCache/";
					File f = new File(sdPath);
					// The delete runs synchronously on the UI thread, so the progress bar is
					// closed right after it, before the toast appears.
					AppProgressBar.checkAndCreateProgressBar(this);
					deleteAllFiles(f);
					AppProgressBar.closeProgressBar();
					Toast.makeText(this, "清理完成", Toast.LENGTH_SHORT).show();
			break;
		case R.id.set_item3:// 关于约操练
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.set_item0:// 基础信息
			startActivityForResult(new Intent(this, ProfileInfoActivity.class),REQUEST_IMGSELECT_CODE);
			break;
		case R.id.set_item5:// 手机型号显示
			startActivity(new Intent(this, PhoneStyleActivity.class));
			break;
		case R.id.set_item4:// 更换账号
			Toast.makeText(this, "暂未处理", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 清理自己视频
	 */
	private void deleteAllFiles(File root) {
		// listFiles returns null for a missing path or a plain file, so the recursive call on a
		// file does nothing. A directory is emptied before its own delete, because File.delete
		// fails on a non-empty directory. The root folder itself is kept.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode==REQUEST_IMGSELECT_CODE) {
			// The shared model is read for this request code whatever resultCode is, so a
			// cancelled profile screen still reloads the last stored path.
			path=(String)ModelSingle.getInstance().getModel();
			if (!(path == null || path.length() == 0)) {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_po, R.drawable.coach_no, R.drawable.coach_no);
				MyApplication.getInstance().getImageLoader().get(path, listener, 100, 100);
			}
			
			return;
		}
	}
}
