/*
 * Shows the post-workout page, where the user rates the session's difficulty and can share the
 * training plan. On creation it reads the token seed and the "user-id" saved by
 * PhoneStyleActivity, then loads the user detail to fill in the coach, the plan and the lesson
 * counts. Sharing posts the plan progress and opens a share sheet with the returned link. Both
 * sharing and leaving send the chosen difficulty through post_json, which marks feedback as sent
 * only after the server answers "ok".
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Plan_post;
import com.talriren.entity.ShareWithPlan;
import com.talriren.entity.Sharedata;
import com.talriren.entity.User_detail;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成训练课程之后评价页面
 * 分享
 */

public class PlayendActivity extends Activity implements OnClickListener {

	private Button btnShare, btnBack;
	private TextView name, jihua, num, sum;
	int userId;
	private ImageView left, mid, right;
	/**
	 * Null until the detail request succeeds; onClick checks it before sharing or sending
	 * feedback.
	 */
	User_detail data;
	/**
	 * "easy", "kind" or "trouble" after a difficulty tap; null until one is tapped.
	 */
	String level;
	/**
	 * Holds the same lesson number as num and serves as a fallback in post_json.
	 */
	String now;
	int exact;
	int planid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_play_end);
		// exact and userId must be set before loadUserDetail builds its URL, which is why initView
		// runs before the request.
		exact = SharedPreferencesUtil.getInt(PlayendActivity.this,
				Constant.USERTIME);
		initView();
		loadUserDetail();
	}

	/**
	 * 
	 * 网络请求
	 */
	private void loadUserDetail() {

		// The URL carries the token digest and the stored user id; the random trailing number
		// makes each URL different.
		final String user_main = Constant.USER_DETAIL + MD5Util.md5(exact)
				+ "&id=" + userId + "&ver" + new Random().nextInt(9999);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, user_main,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						Gson gs = new Gson();
						JsonObject jo = gs.fromJson(str, JsonObject.class);
						JsonElement je = jo.get("status");
						String status = je.getAsString();
						// A non-"ok" response leaves data null, so sharing and feedback stay off.
						if ("ok".equals(status)) {
							JsonObject object = jo.getAsJsonObject("data");
							try {
								data = gs.fromJson(object, User_detail.class);
								// 刷新数据...

								name.setText("" + data.getCoach().getName());
								jihua.setText("" + data.getPlan().getName());
								//获取的是已经完成的数量
								 now = "" + (data.getComplete() + 1);
								num.setText("" + (data.getComplete() + 1));
								sum.setText(data.getPlan_count().toString());

								// planid is the plan id that shareWith sends.
								planid = data.getPlan().getId();

							} catch (Exception e) {
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println(e.getMessage());
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 背景图片
		ImageView bg = (ImageView) findViewById(R.id.bg_iv);
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_play_end,
				bg);

		btnShare = (Button) findViewById(R.id.share);
		btnShare.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.fanhui);
		btnBack.setOnClickListener(this);
		jihua = (TextView) findViewById(R.id.jihua);
		num = (TextView) findViewById(R.id.num);
		sum = (TextView) findViewById(R.id.sum);
		name = (TextView) findViewById(R.id.coach_nz);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		mid = (ImageView) findViewById(R.id.mid);
		mid.setOnClickListener(this);
		right = (ImageView) findViewById(R.id.right);
		right.setOnClickListener(this);
		userId = SharedPreferencesUtil.getInt(this, "user-id");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Tapping a level disables the other two choices, so the first pick sticks; the tapped
			// image stays clickable.
			mid.setClickable(false);
			right.setClickable(false);
			left.setBackgroundResource(R.drawable.easy_no);
			mid.setBackgroundResource(R.drawable.mid);
			right.setBackgroundResource(R.drawable.nan);
			level = "easy";
			break;
		case R.id.mid:
			left.setClickable(false);
			right.setClickable(false);
			left.setBackgroundResource(R.drawable.easy);
			mid.setBackgroundResource(R.drawable.mid_on);
			right.setBackgroundResource(R.drawable.nan);
			level = "kind";
			break;
		case R.id.right:
			mid.setClickable(false);
			left.setClickable(false);
			left.setBackgroundResource(R.drawable.easy);
			mid.setBackgroundResource(R.drawable.mid);
			right.setBackgroundResource(R.drawable.nan_on);
			level = "trouble";
			break;
		case R.id.share:
			// Sharing and feedback need the plan that the detail request loads.
			if (data != null) {
				shareWith();
			}
			break;
		case R.id.fanhui:
			// feedbackSent stays 0 until the server confirms, so leaving after a confirmed share
			// does not post the difficulty again. Navigation to MainActivity happens either way.
			if (feedbackSent==0 && data != null) {
				sendFeedback();
			}
			startActivity(new Intent(PlayendActivity.this, MainActivity.class));
			finish();
			break;
		}
	}
	private void sendFeedback(){
		try {
			// If no level was picked, level is null and this call throws, so the catch posts
			// "kind". "kind" is also sent for any other value.
			if (level.equals("easy")) {
				post_json("easy");
			} else if (level.equals("trouble")) {
				post_json("trouble");
			} else {
				post_json("kind");
			}
		} catch (Exception e) {

			post_json("kind");
		}

	}

	/**
	 * 分享训练计划
	 */
	private void shareWith() {
		
		// 向后台发送完成了多少课程，并请求分享的路径
		final String complete = num.getText().toString().trim();
		// Both counts come from the displayed text, so they match what loadUserDetail put on
		// screen.
		String planCount = sum.getText().toString().trim();

		ShareWithPlan data = new ShareWithPlan();
		data.setPlan_id(planid + "");
		data.setComplete(complete);
		data.setPlan_count(planCount);

		Gson gson = new Gson();
		String content = gson.toJson(data);
		RequestParams rp = new RequestParams();
		// The progress bar opened here is closed on both success and failure responses.
		AppProgressBar.checkAndCreateProgressBar(this);

		rp.addBodyParameter("userId", userId + "");
		rp.addBodyParameter("token", MD5Util.md5(exact) + "");
		rp.addBodyParameter("type", "plan");
		rp.addBodyParameter("content", content);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.USER_SHARE, rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						Gson gs = new Gson();
						JsonObject jo = gs.fromJson(str, JsonObject.class);
						JsonElement je = jo.get("status");
						String status = je.getAsString();
						// Only an "ok" status opens the share sheet and, if it has not been sent
						// yet, posts the difficulty feedback.
						if ("ok".equals(status)) {
							JsonObject object = jo.getAsJsonObject("data");
							Sharedata list1 = gs.fromJson(object,
									Sharedata.class);
							share(list1.getUrl());
							if (feedbackSent==0) {
								
								sendFeedback();
							}
							
							
							AppProgressBar.closeProgressBar();
						}
						AppProgressBar.closeProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppProgressBar.closeProgressBar();
					}
				});

	}

	/**
	 * 打开分享页面
	 * 
	 * @param url
	 *            服务器返回的链接
	 */
	private void share(String url) {
		// ShareSDK is initialised before the OnekeyShare is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle(data.getCoach().getName() + "教练" + " 为我量身定制了计划："
				+ data.getPlan().getName() + "，练完巨酸爽！");
		oks.setUrl(url);
		// text是分享文本
		oks.setText("晨星健身—真人导师在线定制健身服务");
		oks.setImageUrl("http://images.example/media/340ef818fafa831ee270dadac0f0e39a.png");
		// 启动分享GUI
		oks.show(this);
		
	}

	/**
	 * Set to 1 only in post_json's success handler, after an "ok" status with integer data.
	 */
	private int feedbackSent = 0;

	/**
	 * 提交选择的难度信息
	 * 
	 */
	private void post_json(String feedback) {
		// 去后台提交运动难度请求

		RequestParams rp = new RequestParams();
		Plan_post data = new Plan_post();
		
		// Uses this.data because the local Plan_post named data hides the field.
		data.setId(""+this.data.getPlan().getId());
		String count;
		try {
			 count = (num.getText().toString().trim());
		} catch (Exception e) {
			// If reading the displayed number throws, the value saved from the detail response is
			// used.
			count= now;
		}
		String all = sum.getText().toString().trim();
		// With num showing "5" and sum "12", the count sent is "5/12".
		data.setCount(count+"/"+all);
		data.setFeedback("" + feedback);

		Gson gson = new Gson();
		String content = gson.toJson(data);
		rp.addBodyParameter("userId", userId + "");
		rp.addBodyParameter("token", MD5Util.md5(exact) + "");
		rp.addBodyParameter("content", content);
		rp.addBodyParameter("type", "plan");
		HttpUtils http = new HttpUtils();
		// Posts to Constant.TICE_HISTORY with the same userId, token and type fields as the share
		// request.
		http.send(HttpRequest.HttpMethod.POST, Constant.TICE_HISTORY, rp,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;
						try {
							JSONObject json = new JSONObject(str);
							if (json.getString("status").equals("ok")) {
								// getInt throws JSONException when data is missing or not a
								// number. In that case the flag stays 0, and a later share or exit
								// posts again.
								json.getInt("data");
								feedbackSent=1;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}

				});
	}
}
