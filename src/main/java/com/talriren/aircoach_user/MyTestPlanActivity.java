/*
 * Shows a fitness test result passed in through Intent extras and records it on the server as soon
 * as the screen opens. Sharing posts the results, plus per-item scores, to a share endpoint and
 * opens the share UI with the URL that comes back. Both requests send the stored user-id and an
 * MD5Util.md5 token made from the USERTIME int, which is read once in onCreate. The "again" and
 * "finish" buttons both go back to MainActivity and close this screen.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.talriren.entity.Point;
import com.talriren.entity.ShareWithTest;
import com.talriren.entity.Sharedata;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTestPlanActivity extends Activity implements View.OnClickListener{

	private TextView t0;
	private TextView t1;
	private TextView t2;
	private TextView t3;

	/**
	 * test0 to test3 hold the "Heart", "Breath", "Strenth" and "Percent" extras, and test4 to
	 * test6 the "He", "Br" and "St" per-item scores.
	 */
	private String test0;
	private String test1;
	private String test2;
	private String test3;
	private String test4;
	private String test5;
	private String test6;

	private TextView zong;
	private String name;
	private String gender;
	private int userId;
	private String all;
	private TextView other;
	/**
	 * Read before initView and post_json because both requests build their token from it.
	 */
	private int exact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_plan);
		exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		// Must precede post_json, which trims the extras read here; every one of those extras has
		// to be present.
		initView();
		post_json();
	}

	private void initView() {

		t0 = (TextView) findViewById(R.id.test0);
		t1 = (TextView) findViewById(R.id.test1);
		t2 = (TextView) findViewById(R.id.test2);
		t3 = (TextView) findViewById(R.id.next);
		zong = (TextView) findViewById(R.id.defen);
		other=(TextView) findViewById(R.id.other);

		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.again).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);

		name=getIntent().getStringExtra("name");

		test0=getIntent().getStringExtra("Heart");
		test1=getIntent().getStringExtra("Breath");
		test2=getIntent().getStringExtra("Strenth");
		test3=getIntent().getStringExtra("Percent");
		all=getIntent().getStringExtra("Score");

		test4=getIntent().getStringExtra("He");
		test5=getIntent().getStringExtra("Br");
		test6=getIntent().getStringExtra("St");


		userId=SharedPreferencesUtil.getInt(this,"user-id");

		ImageView imageView=(ImageView) findViewById(R.id.bg_iv);

		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_test_result, imageView);

		gender = SharedPreferencesUtil.get(this, "GENDER");
		// Only "male" shows the push-up label; any other stored gender shows sit-ups.
		if(gender.equals("male")){
			other.setText("俯卧撑");
		}else{
			other.setText("仰卧起坐");
		}

	}

	/**
	 * "again" and "finish" behave the same, opening MainActivity and finishing this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share:
				shareWith();
				break;
			case R.id.again:
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
				break;
			case R.id.finish:
				startActivity(new Intent(this, MainActivity.class));
				this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The title joins the user's name, the overall score and the percent extra; SSO is disabled
	 * for authorization.
	 */
	private void showShare(final String url) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		oks.setTitle(name + "的体测结果为" + all+"分,完胜" + test3 + "用户");
		oks.setUrl(url);
		// text是分享文本
		oks.setText("光合教练—真人教练在线定制健身服务");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://image-test.trainer.example/media/340ef818fafa831ee270dadac0f0e39a.png");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Serializes the raw values and the per-item scores as JSON, shows a progress bar and posts
	 * with type "test". On "ok" it opens the share UI with the returned URL. The progress bar is
	 * closed on success, on a non-ok status and on failure.
	 */
	private void shareWith() {

		ShareWithTest content1=new ShareWithTest();
		content1.setScore(all);
		content1.setBreath(test1);
		content1.setHeart(test0);
		content1.setStrenth(test2);

		content1.setBreath_score(test5);
		content1.setHeart_score(test4);
		content1.setStrenth_score(test6);

		Gson gson=new Gson();
		String json = gson.toJson(content1);


		RequestParams params=new RequestParams();
		AppProgressBar.checkAndCreateProgressBar(MyTestPlanActivity.this);
		params.addBodyParameter("userId",""+userId);
		params.addBodyParameter("token",""+ MD5Util.md5(exact));
		params.addBodyParameter("type","test");
		params.addBodyParameter("content",json);

		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.USER_SHARE, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str = responseInfo.result;

						Gson gs = new Gson();
						JsonObject jo = gs.fromJson(str, JsonObject.class);
						JsonElement je = jo.get("status");
						String status = je.getAsString();
						if ("ok".equals(status)) {
							JsonObject object = jo.getAsJsonObject("data");
							Sharedata list1 = gs.fromJson(object, Sharedata.class);
							showShare(list1.getUrl());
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
	 * Fills the text views first, then posts a Point with score, breath, heart, strength and
	 * percent (no per-item scores) to TICE_HISTORY. The integer in "data" is read and discarded,
	 * JSON errors are only printed, and failures are ignored.
	 */
	private void post_json() {

		RequestParams params=new RequestParams();
		t0.setText(test0.trim());
		t1.setText(test1.trim());
		t2.setText(test2.trim());
		t3.setText(test3.trim());
		zong.setText(all.trim());

		Point content=new Point();
		content.setScore(all);
		content.setBreath(test1);
		content.setHeart(test0);
		content.setStrenth(test2);
		content.setPercent(test3);
		Gson gson=new Gson();
		String json = gson.toJson(content);
		params.addBodyParameter("userId",""+userId);
		params.addBodyParameter("token",""+MD5Util.md5(exact));
		params.addBodyParameter("content",json);
		params.addBodyParameter("type","test");

		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.TICE_HISTORY, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String str=responseInfo.result;
						try {
							JSONObject json=new JSONObject(str);
							if(json.getString("status").equals("ok"))
							{
								json.getInt("data");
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
