/*
 * Runs the breath-hold timing page. Tapping the start text launches a background TimeTask thread
 * that posts one message per second to mHandler. On the main thread, mHandler first counts down a
 * four-step lead-in and then counts seconds upward. Tapping again stops the task, and the END
 * message stores the timed value. The second button passes that value to the hosting
 * PhysicalTestActivity in a Bundle and then notifies the registered CallBackToMain1 listener.
 */
package com.talriren.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.PhysicalTestActivity;
import com.talriren.aircoach_user.R;

public class tab_FragmentTest2 extends Fragment implements View.OnClickListener {
	View rootView ;
	private static int STATE_START = 0;
	private static int STATE_STOP=1;
	private TimeTask task;
	private CallBackToMain1 callBack1; // 回调接口对象
	public CallBackToMain1 getCallBack1() {
		return callBack1;
	}

	public void setCallBack1(CallBackToMain1 callBack1) {
		this.callBack1 = callBack1;
	}

	private TextView start_txt,num_num;
	private LinearLayout qw;
	private ImageButton btn;
	/**
	 * value1 stays -1 until a run ends with at least one counted second, and btn1 treats -1 as no
	 * result.
	 */
	private int value0,value1 = -1;
	private int timeValue = 0;
	private int state = STATE_STOP;
	/**
	 * Lead-in steps still to show before counting starts; set to 4 on each start and lowered only
	 * by the handler.
	 */
	private int reclen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zice_fragment2, container,
				false);
		init();
		return  rootView;
	}
	private void init() {

		 ImageView imageView = (ImageView) rootView
			.findViewById(R.id.bg_2);
		ImageLoader.getInstance().displayImage(
				"drawable://" + R.drawable.bg_test_breath, imageView);
		 ImageView imageView3 = (ImageView) rootView
			.findViewById(R.id.bottom);
		ImageLoader.getInstance().displayImage(
				"drawable://" + R.drawable.test_bottom, imageView3);
		qw = (LinearLayout) rootView.findViewById(R.id.qw);
		start_txt = (TextView) rootView.findViewById(R.id.btn_start);
		start_txt.setOnClickListener(this);
		btn = (ImageButton)rootView.findViewById(R.id.btn1);
		btn.setOnClickListener(this);
		num_num = (TextView)rootView.findViewById(R.id.num_num);
	}

	/**
	 * All UI changes happen here on the main thread, and the worker thread only posts message
	 * codes. READ messages are ignored once state is STOP, so stopping during the lead-in leaves
	 * the countdown text where it was.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_TIME_START) {
				timeValue= 0;
			}else if(msg.what == MSG_TIME_END){ //更新值
				// A timeValue of 0 means the run stopped before the first counting tick, so
				// nothing is stored. A run stopped by onDestroy ends with no activity to toast on.
				if(timeValue > 0){
					updateTestValue(timeValue);
					num_num.setText("开始");
				}else if(getActivity() != null){
					Toast.makeText(getActivity(), "测试时间太短，请重新开始",
							Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == MSG_TIME_RUNNING) {
				num_num.setVisibility(View.VISIBLE); //显示数字
				if(state == STATE_START){
					qw.setBackgroundResource(R.drawable.s_top);
				}
				start_txt.setClickable(true);
				// Each RUNNING message is one elapsed second, so after ten ticks the text reads
				// 10.
				timeValue++;
				num_num.setText(""+timeValue);

			}else if(msg.what == MSG_TIME_READ && state == STATE_START){
				start_txt.setClickable(false);
				reclen--;
				num_num.setText(""+reclen);
				// With reclen set to 4 the text shows 3, 2, 1. At 0 the number is hidden and the
				// hold background appears until RUNNING ticks begin.
				if(reclen == 0){
					num_num.setVisibility(View.GONE);
					qw.setBackgroundResource(R.drawable.s_top);
				}
			}
		};
	};

	public static final int MSG_TIME_START = 1;
	public static final int MSG_TIME_RUNNING = 2;
	public static final int MSG_TIME_END = 3;
	public static final int MSG_TIME_READ = 4;
	/**
	 * Worker loop shared by the start and stop clicks. Each pass sleeps one second, then posts
	 * READ while reclen is positive and RUNNING otherwise. stopTask only sets a flag, so the loop
	 * ends after its current sleep and then posts END.
	 */
	public class TimeTask implements Runnable {

		private Thread task = new Thread(this);
		private boolean isStop = false;

		@Override
		public void run() {
			mHandler.sendEmptyMessage(MSG_TIME_START);
			while (!isStop) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(reclen>0){
					mHandler.sendEmptyMessage(MSG_TIME_READ);
				}else{
					//记录时间值
					mHandler.sendEmptyMessage(MSG_TIME_RUNNING);
				}
			}

			mHandler.sendEmptyMessage(MSG_TIME_END);

		}

		public void start() {
			task.start();
		}
		public void stopTask() {
			isStop = true;
		}
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_start:
					// The same text toggles the run: from STOP it starts a fresh TimeTask, and
					// from START it stops the current one.
					if(state == STATE_STOP){
						btn.setVisibility(View.GONE);
						reclen = 4;
						qw.setBackgroundResource(R.drawable.beg_in);
						state = STATE_START;
						task = new TimeTask();
						task.start();
					}else if(state == STATE_START){
						btn.setVisibility(View.VISIBLE);
						qw.setBackgroundResource(R.drawable.again);
						state = STATE_STOP;
						task.stopTask();
					}
				break;
			case R.id.btn1:
				// Any exception in this branch, including from the cast of the host activity, is
				// swallowed and nothing is shown.
				try {
					// Requires a finished run. The value sent is recomputed from timeValue here,
					// so a run of 10 counted seconds is passed on as 9.
					if(callBack1!= null && value1 != -1){
					Bundle args = new Bundle();
					args.putInt("value1", updateTestValue(timeValue));
					((PhysicalTestActivity) getActivity())
							.setFragmentArguments(args);
					callBack1.callBackMain1(true);
				}else {
					Toast.makeText(getActivity(), "请完成测试项目",
							Toast.LENGTH_SHORT).show();
				}
				} catch (Exception r) {
				}
				break;

			default:
				break;
			}
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A run still counting when the page goes would otherwise loop for good.
		if (task != null) {
			task.stopTask();
		}
	}

	/**
	 * Stores one less than the counted seconds and returns it, e.g. 10 becomes 9.
	 */
	private int updateTestValue(int value){
		value1 =  value-1;
		return value1;
	}
	public interface CallBackToMain1 {
		void callBackMain1(boolean result);
	}
}
