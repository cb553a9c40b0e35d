/*
 * Runs the strength test page and submits the whole fitness test. Creating the view picks a
 * push-up or sit-up background from the stored gender and fetches the user's details, caching
 * gender and birthday in shared preferences. Tapping start launches a TimeTask thread that posts
 * one message per second to mHandler. The run is a four-step lead-in, then a countdown from
 * Constant.STRENGTH_TEST_SECONDS, after which a number picker records the result. The upload
 * button combines the heart and breath values held by PhysicalTestActivity with this result. On an
 * ok reply it opens MyTestPlanActivity with the server's scores.
 */
package com.talriren.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.MyTestPlanActivity;
import com.talriren.aircoach_user.PhysicalTestActivity;
import com.talriren.aircoach_user.R;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Point;
import com.talriren.entity.User_detail;

/**
 * Strength test page: a 4-step countdown, then a count down from Constant.STRENGTH_TEST_SECONDS,
 * then a picker for the result. btn1 uploads all three test results together.
 */
public class tab_FragmentTest3 extends Fragment implements View.OnClickListener {
	/**
	 * Latest value chosen in the picker dialog.
	 */
	private int number;
	private TimeTask task;
	View rootView;
	private TextView start_txt,num_num;
	private LinearLayout qw;
	private ImageButton btn;
    /**
     * User details from the last successful detail request; only the name is read when building
     * the result screen.
     */
    private User_detail data1;
    private String user_main;
	private User_detail detail;
	/**
	 * Strength result. It stays -1 until the picker value is changed, and uploadTest sends nothing
	 * while it is -1.
	 */
	private int value2 = -1;
	/**
	 * Heart and breath results copied from the host activity in uploadTest, or -1 when the
	 * activity holds none.
	 */
	private int value0 = -1,value1 = -1;
	/**
	 * Seconds left in the current run, reset by each MSG_TIME_START.
	 */
	private int timeValue = 0;
	private int reclen;
	String user_gender,user_birth;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zice_fragment3, container,
				false);
		
		init();
		loadUserDetail();
		return  rootView;
	}

	//弹出对话框选择测试值
	private void dialog() {
		// Runs when a timed run ends. Re-enabling the start text allows another run. The picker
		// offers 0 to 60 and starts at 20.
		start_txt.setClickable(true);
		qw.setBackgroundResource(R.drawable.again);
		NumberPicker mPicker = new NumberPicker(getActivity());
		mPicker.setMinValue(0);
		mPicker.setMaxValue(60);
		mPicker.setValue(20);
		// Only a change of the picker value stores a result. Confirming the initial 20 without
		// moving the picker leaves value2 as it was.
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal,
			                          int newVal) {
				num_num.setText(String.valueOf(newVal));
				number = newVal;
				updateTestValue(number);

			}
		});
		// The positive button has no listener, because the result is already stored while the
		// picker moves; pressing it only dismisses the dialog.
		AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).setTitle("体能测试")
				.setView(mPicker).setPositiveButton("ok", null).create();
		mAlertDialog.show();
	}

	private void init() {
		// Gender comes from preferences written by an earlier loadUserDetail reply. A stored
		// "male" shows the push-up image, any other stored value shows the sit-up image, and with
		// nothing stored bg_3 is left as the layout sets it.
		user_gender = SharedPreferencesUtil.get(getActivity(), "GENDER");
		if (user_gender != null) {
			if (user_gender.equals("male")) {
				 ImageView imageView1 = (ImageView) rootView
					.findViewById(R.id.bg_3);
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.bg_test_pushup, imageView1);
			} else {
				 ImageView imageView1 = (ImageView) rootView
					.findViewById(R.id.bg_3);
					ImageLoader.getInstance().displayImage(
							"drawable://" + R.drawable.bg_test_situp, imageView1);
			}
		}
		 ImageView imageView3 = (ImageView) rootView
			.findViewById(R.id.bottom);
		ImageLoader.getInstance().displayImage(
				"drawable://" + R.drawable.test_bottom, imageView3);
		qw = (LinearLayout) rootView.findViewById(R.id.qw);
		btn = (ImageButton) rootView.findViewById(R.id.btn1);
		btn.setOnClickListener(this);
		start_txt = (TextView) rootView.findViewById(R.id.btn_start);
		start_txt.setOnClickListener(this);
		num_num = (TextView)rootView.findViewById(R.id.num_num);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_TIME_START) {
				// Every run restarts the count from Constant.STRENGTH_TEST_SECONDS.
				timeValue = Constant.STRENGTH_TEST_SECONDS;
			}else if(msg.what == MSG_TIME_END){ //更新值
				// END shows the picker and reveals the upload button; any exception thrown while
				// doing so is dropped.
				try {
					dialog();
					btn.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			
			}else if (msg.what == MSG_TIME_RUNNING) {
				num_num.setVisibility(View.VISIBLE); //显示数字
				qw.setBackgroundResource(R.drawable.s_top);
				timeValue --;
				num_num.setText(""+timeValue);
				//检测
				if(timeValue == 1){
					task.stopTask();
				}
			}else if(msg.what == MSG_TIME_READ){
				start_txt.setClickable(false);
				reclen--;
				num_num.setText(""+reclen);
				// With reclen set to 4 the lead-in shows 3, 2, 1. At 0 the number is hidden until
				// the countdown ticks start.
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
	 * Same one-second worker loop as the breath test: READ while reclen is positive, RUNNING after
	 * that, and END once stopTask has set the flag.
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
				// Start stays disabled for the whole run and is re-enabled only in dialog(), so a
				// second tap does not start another thread while one is running.
				start_txt.setClickable(false);
				try {
						reclen = 4;
						qw.setBackgroundResource(R.drawable.beg_in);
						task = new TimeTask();
						task.start();
				} catch (Exception e) {
				}
				
				break;
			case R.id.btn1:
				try {
					// Any exception thrown during the upload is swallowed without a message.
					uploadTest();
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}
	private void loadUserDetail(){
        // Builds the detail URL from Constant.USER_DETAIL, an MD5 token of the stored USERTIME
        // value and the stored user id. It then fetches the URL asynchronously behind a progress
        // bar.
        int exact = SharedPreferencesUtil.getInt(getActivity(),
                Constant.USERTIME);
        int userId = SharedPreferencesUtil.getInt(getActivity(), "user-id");
    	user_main = Constant.USER_DETAIL+MD5Util.md5(exact)+"&id="+userId;
		HttpUtils httpUtils = new HttpUtils();
	   AppProgressBar.checkAndCreateProgressBar(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.GET, user_main,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Gson gs = new Gson();
						String str = responseInfo.result;
						JsonObject jo = gs
								.fromJson(str, JsonObject.class);
						JsonElement je = jo.get("status");
						String status = je.getAsString();
						// Only an ok status is parsed. Gender and birthday are cached for init and
						// uploadTest, and data1 keeps the whole record for the result screen.
						if ("ok".equals(status)) {
							JsonObject object = jo
									.getAsJsonObject("data");
							try {
								data1=gs.fromJson(object,
										User_detail.class);
								String gender = data1.getGender();
								String birth = data1.getBirthday();
								SharedPreferencesUtil.set(getActivity(), "GENDER",
										gender);
								SharedPreferencesUtil.set(getActivity(), "BIRThDAY",birth);

								AppProgressBar.closeProgressBar();


							} catch (Exception e) {
								// A failure while parsing or caching still closes the progress
								// bar.
								AppProgressBar.closeProgressBar();
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						AppProgressBar.closeProgressBar();
						System.out.println(e.getMessage());
					}
				});

	
	}
	private void  updateTestValue(int value){
		value2 = value;
	}
	private void uploadTest(){
		// This starts a fresh detail request, which completes later. The upload below uses
		// whatever gender and birthday are already cached and whatever data1 already holds.
		loadUserDetail();
		// The heart and breath results arrive as nullable fields of the host's FragmentArguments,
		// and null maps to -1, the no-result marker.
		PhysicalTestActivity.FragmentArguments args = ((PhysicalTestActivity)getActivity()).getFragmentArguments();
		if(args.value0 != null){
			value0 = args.value0;
		}else {
			value0 = -1;
		}
		if(args.value1 != null){
			value1 = args.value1;
		}else {
			value1= -1;
		}

		// Missing results are reported in test order, heart rate first, and only the first missing
		// one is shown.
		if(value0 == -1){
			Toast.makeText(getActivity(), "平静心率未测试",
					Toast.LENGTH_SHORT).show();
		}else if(value1== -1){
            Toast.makeText(getActivity(), "屏息时间未测试",
                    Toast.LENGTH_SHORT).show();
        }else if(value2 == -1){
            Toast.makeText(getActivity(), "力量专项未测试",
                    Toast.LENGTH_SHORT).show();
        }else {
            user_gender = SharedPreferencesUtil.get(getActivity(), "GENDER");
            user_birth = SharedPreferencesUtil.get(getActivity(), "BIRThDAY");
            // The request goes out when at least one of gender or birthday is cached. A missing
            // one is concatenated into the URL as the text null.
            if(user_gender != null || user_birth != null){
            int exact = SharedPreferencesUtil.getInt(getActivity(),
                    Constant.USERTIME);
            HttpUtils http = new HttpUtils();
            AppProgressBar.checkAndCreateProgressBar(getActivity());
            // All three results and the profile fields travel as query parameters of a GET to
            // Constant.USER_TICE, using the same MD5 token scheme as loadUserDetail.
            http.send(
                    HttpRequest.HttpMethod.GET,
                    Constant.USER_TICE
                            + "?token=" + MD5Util.md5(exact)
                            + "&gender=" + user_gender
                            + "&heart=" + value0 + "&breath="
                            + value1 + "&strenth=" + value2
                            + "&birth=" + user_birth,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onLoading(long total,
                                              long current, boolean isUploading) {

                        }

                        @Override
                        public void onSuccess(
                                ResponseInfo<String> responseInfo) {
                            if (getActivity() == null) { // 已离开体测页面
                                AppProgressBar.closeProgressBar();
                                return;
                            }
                            Gson gs = new Gson();
                            String str = responseInfo.result;
                            JsonObject jo = gs
                                    .fromJson(str, JsonObject.class);
                            JsonElement je = jo.get("status");
                            String status = je.getAsString();
                            // On an ok status, the raw results and the server's Point scores are
                            // passed to MyTestPlanActivity as string extras. Percent and Score go
                            // as Point returns them. This activity is then finished.
                            if ("ok".equals(status)) {
                                try {
                                    JsonObject object = jo
                                            .getAsJsonObject("data");
                                    Point list1 = gs.fromJson(
                                            object, Point.class);
                                    Intent intent = new Intent(
                                            getActivity(),
                                            MyTestPlanActivity.class);
                                    intent.putExtra("name", data1.getName());
                                    intent.putExtra("Heart", ""
                                            + value0);
                                    intent.putExtra("Breath", ""
                                            + value1);
                                    intent.putExtra(
                                            "Strenth", "" + value2);
                                    intent.putExtra("He", ""
                                            + list1.getHeart());
                                    intent.putExtra("Br", ""
                                            + list1.getBreath());
                                    intent.putExtra("St", ""
                                            + list1.getStrenth());
                                    intent.putExtra(
                                            "Percent",
                                            list1.getPercent());
                                    intent.putExtra("Score",
                                            list1.getScore());


                                    startActivity(intent);
                                    AppProgressBar
                                            .closeProgressBar();
                                    getActivity().finish();
                                } catch (Exception r) {
                                    // Any exception while parsing the scores or building the
                                    // result screen lands here and is shown as a network problem.
                                    System.out.print("mcmcmcmcmcmcm"+r);
                                    Toast.makeText(
                                            getActivity(),
                                            "您的网络不给力啊",
                                            Toast.LENGTH_SHORT)
                                            .show();
                                    AppProgressBar
                                            .closeProgressBar();
                                }
                            }

                            // Runs after every parsed reply whatever its status, so a non-ok
                            // status also closes the progress bar.
                            AppProgressBar.closeProgressBar();
                        }

                        @Override
                        public void onFailure(
                                HttpException error, String msg) {
                            AppProgressBar.closeProgressBar();
                            // The bar is closed before the activity check, so it is closed even
                            // when the page has already gone.
                            if (getActivity() == null) {
                                return;
                            }
                            Toast.makeText(getActivity(),
                                    "您的网络不给力啊11111",
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
            }
        }

	}
}
