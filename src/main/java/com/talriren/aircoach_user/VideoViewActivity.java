/*
 * Plays a training session given as a serializable list of Play_list entries under the extra
 * "kangning", full screen in landscape. Index i walks the list. "video" entries play "<id>.mp4"
 * from VideoAirCache, repeated getCount() times through the completion listener and count. "rest"
 * entries show a countdown of getCount() seconds, driven by message 1 on handler. "pos_start"
 * entries mark action boundaries, which last() and nextAction() use to jump between actions.
 * Running past the end of the list opens PlayendActivity and finishes.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.entity.Play_list;

import java.util.ArrayList;
import java.util.List;

/**
 * 训练集合界面
 */
public class VideoViewActivity extends Activity {
	private LinearLayout linear ; // 控制播放界面下控件
	private LinearLayout jishi; // 控制动作时间
	private TextView timer_text; // 动作时间
	private RelativeLayout video; // 放播放控件
	private TextView jump; // 跳过动作
	private final String TAG = "main";
	private VideoView vv_video; // 视频对象
	private ImageButton btn_play;
	private ImageButton btn_next;
	private ImageButton btn_last;
	private ImageButton btn_stop;
	private ImageButton btn_again;
	private boolean isPlaying;
	List<Integer> list = new ArrayList<Integer>();
	/**
	 * count is the number of repeats already played of the current video, i is the current entry
	 * index, and startsBack is the number of pos_start markers to cross when stepping back (the
	 * current action's own marker, then the previous one's).
	 */
	int count = 0, i = 0, startsBack = 2;
	private ArrayList<Play_list> mDatas = new ArrayList<Play_list>();
	/**
	 * Seconds left in the current rest countdown.
	 */
	private int recLen = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_videoview);
		linear = (LinearLayout) findViewById(R.id.linear);
		jishi = (LinearLayout) findViewById(R.id.jishi);
		video =(RelativeLayout) findViewById(R.id.video);
		timer_text = (TextView) findViewById(R.id.timer);
		jump = (TextView) findViewById(R.id.jump);
		vv_video = (VideoView) findViewById(R.id.vv_videoview);
		btn_play = (ImageButton) findViewById(R.id.btn_play);
		btn_next = (ImageButton) findViewById(R.id.btn_next);
		btn_last = (ImageButton) findViewById(R.id.btn_last);
		btn_stop = (ImageButton) findViewById(R.id.btn_stop);
		btn_again = (ImageButton) findViewById(R.id.btn_again);
		btn_play.setOnClickListener(click); 
		btn_next.setOnClickListener(click);
		btn_last.setOnClickListener(click);
		btn_stop.setOnClickListener(click);
		btn_again.setOnClickListener(click);
		video.setOnClickListener(click); 
		jump.setOnClickListener(click);
		init();
	}

	@Override
	protected void onResume() {
		// 强制横屏显示
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A rest countdown still pending would call next() after the training has ended.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		ImageView imageView = (ImageView) findViewById((R.id.bg_rest));
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.rest, imageView);
		mDatas = (ArrayList<Play_list>) getIntent().getSerializableExtra("kangning");
	}

	private View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_play:// 开始
				play(0);
				btn_play.setVisibility(View.GONE);
				btn_again.setVisibility(View.VISIBLE);
				linear.setVisibility(View.GONE);
				break;
			case R.id.btn_again:// 重新播放
				vv_video.start();
				linear.setVisibility(View.GONE);
				break;
			case R.id.btn_last:// 上一个
				last();
				linear.setVisibility(View.GONE);
				break;
			case R.id.btn_next:// 下一个
				nextAction();
				linear.setVisibility(View.GONE);
				break;
			case R.id.video:// 暂停显示按键
				vv_video.pause();
				linear.setVisibility(View.VISIBLE);
				break;
			case R.id.jump:// 跳过休息
				// The skip takes effect when the already queued tick arrives, up to a second
				// later: recLen goes from 0 to -1, fails the > 0 test, and next() runs.
				handler.sendEmptyMessage(0);
				break;
			case R.id.btn_stop:// 停止
				showStopDialog();
				break;

			}
		}
	};

	private void showStopDialog() {
		// 创建使用Builder方式，创建AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 2、设置图标
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// 3、设置标题
		builder.setTitle("训练尚未结束，你确定结束今天的训练吗？");
		// 4、设置点击对话框外部不关闭对话框
		builder.setCancelable(false);
		// 5.1、设置肯定按钮
		builder.setPositiveButton("再练一会", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				vv_video.start();
				linear.setVisibility(View.GONE);
			}
		});
		// 5.2、设置否定按钮
		builder.setNegativeButton("结束训练", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		// 创建创建该Dialog对象
		AlertDialog alertDialog2 = builder.create();
		// 让Diaolog显示
		alertDialog2.show();
	}

	protected void play(final int msec) {
		try {
			// If the first entry is not a video, next() moves on from it. An empty or missing list
			// throws here, and the exception is swallowed.
			if (mDatas.get(i).getType().equals("video")) {
				vv_video.setVideoPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/" + mDatas.get(i).getId() + ".mp4");
			} else {
				next();
			}
		} catch (Exception e) {

		}
		Log.i(TAG, "开始播放");
		vv_video.start();

		btn_play.setEnabled(false);
		// Both listeners are set again on each call to play. Completion drives the repeat loop
		// through cycle().
		vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 监听播放完毕
					@Override
					public void onCompletion(MediaPlayer mp) {
						cycle();
					}
				});
		vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() { // 监听播放错误
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Playing the same file again would fail again, so the controls are shown instead.
						Toast.makeText(VideoViewActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
						linear.setVisibility(View.VISIBLE);
						isPlaying = false;
						return true;
					}
				});
	}

	protected void cycle() {
		// Example: getCount() of 3 plays once, restarts with count 1, restarts with count 2, then
		// 2 < 2 fails and the entry advances, for three plays in all.
		if (count < mDatas.get(i).getCount() - 1) {
			vv_video.start();
			count++;
		} else {
			next();
			stop();
		}

	}

	/**
	 * 下一动作
	 */
	protected void next() {
		try {
			// When i is the last index, i++ makes it equal to size and get throws; the catch then
			// opens the end screen.
			if (i < mDatas.size()) {

				i++;
				if (mDatas.get(i).getType().equals("video")) {
					replayer();

				} else if (mDatas.get(i).getType().equals("rest")) {
					rest();
				} else {
					// Entries that are neither video nor rest, such as pos_start, are skipped by
					// calling next again.
					next();
				}
			} else {
				startActivity(new Intent(this, PlayendActivity.class));
				finish();
			}
		} catch (Exception e) {
			startActivity(new Intent(this, PlayendActivity.class));
			finish();
		}

	}

	/**
	 * 重新播放
	 */
	private void replayer() {
		vv_video.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/" + mDatas.get(i).getId() + ".mp4"));
		vv_video.start();
		// count restarts at 0 so the new entry gets its full number of repeats.
		count = 0;
	}

	/**
	 * 开始记时
	 */
	private void rest() {
		vv_video.pause();
		// For a rest entry, getCount() is read as seconds. For example, 30 shows "30", then one
		// tick per 1000 ms until 0 hides the panel and calls next().
		recLen = mDatas.get(i).getCount();
		timer_text.setText(recLen + "");
		jishi.setVisibility(View.VISIBLE);
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, 1000); // send message
	}

	/**
	 * 上一个
	 */
	protected void last() {
		try {
			// At or before the first entry, i = -1 lets next() increment to 0 and start again from
			// the first playable entry.
			if (i >= mDatas.size() || i <= 0) {
				Toast.makeText(this, "当前是第一个动作", Toast.LENGTH_LONG).show();
				startsBack = 2;
				i = -1;
				next();
			} else {
				i--;
				// Example: with [pos_start A, video a, pos_start B, video b] and i = 3, B lowers
				// startsBack to 1, then A lowers it to 0, so i goes back to 1 and video a replays.
				if (mDatas.get(i).getType().equals("pos_start")) {
					startsBack--;
					if (startsBack > 0) {
						last();
					} else {
						i++;
						replayer();
						startsBack = 2;
					}
				} else if (!mDatas.get(i).getType().equals("pos_start")) {
					last();
				}
			}

		} catch (Exception e) {
			Toast.makeText(this, "当前是第一个动作 ", Toast.LENGTH_LONG).show();
			startsBack = 2;
			vv_video.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/" + mDatas.get(1).getId() + ".mp4"));
			vv_video.start();
			count = 0;
			next();
		}

	}

	/**
	 * Moves forward to the next pos_start marker and plays the video right after it, which also
	 * skips rest entries. Passing the end throws, and the catch's next() opens the end screen.
	 */
	protected void nextAction() {
		try {
			if (i < mDatas.size()) {
				i++;
				if (mDatas.get(i).getType().equals("pos_start")) {
					i++;
					if (mDatas.get(i).getType().equals("video")) {
						replayer();
					} else {
						nextAction();
					}

				} else if (!mDatas.get(i).getType().equals("pos_start")) {
					nextAction();
				}
			} else {
				try {
					next();

				} catch (Exception e) {
					Toast.makeText(this, "有问题Video", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			try {
				next();
			} catch (Exception e1) {
				Toast.makeText(this, "有问题Video", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 停止
	 */
	protected void stop() {
		// This acts only while a video is actually playing; otherwise the play button stays as it
		// is.
		if (vv_video != null && vv_video.isPlaying()) {
			// 停止播放
			vv_video.stopPlayback();
			btn_play.setEnabled(true);
			isPlaying = false;
		}
	}

	/**
	 * Created on the UI thread, so ticks run there and may touch views. Message 1 is a one-second
	 * countdown tick, and message 0 closes the rest panel.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: {
				recLen--;
				timer_text.setText(recLen + "");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000); // send message
				} else {
					jishi.setVisibility(View.GONE);
					next();
				}
				break;
			}
			case 0: {
				jishi.setVisibility(View.GONE);
				recLen=0;
				break;
			}

			}
			super.handleMessage(msg);
		}
	};

}
