/*
 * Collects name, gender, height, weight and birthday after registration and posts them with the
 * stored xxid and type. On success it saves a BMI string and opens MainActivity with the extra
 * first. On an "err token." reply it stores the server's clock offset and resubmits, so the next
 * token is built from the corrected offset.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.entity.MD5Util;

import java.util.Date;

/**
 * 注册后填写基础信息
 */
public class RegisterDetailActivity extends Activity {
	private EditText name, height, weight, birthday;
	private RadioButton male;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_detail);
		name = (EditText) findViewById(R.id.name);
		height = (EditText) findViewById(R.id.height);
		weight = (EditText) findViewById(R.id.weight);
		birthday = (EditText) findViewById(R.id.birthday);
		male = (RadioButton) findViewById(R.id.male);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * EditText.length() counts the untrimmed text, so a field holding only spaces passes this
	 * check and is sent trimmed to empty.
	 */
	private void submit() {
		if (name.length() == 0 || height.length() == 0 || weight.length() == 0 || birthday.length() == 0) {
			Toast.makeText(this, "请填写完整信息", Toast.LENGTH_SHORT).show();
			return;
		}
		// The offset stays 0 until a token error stores one.
		int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		AppProgressBar.checkAndCreateProgressBar(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", "" + MD5Util.md5(exact));
		// userXXID and type come from preferences written elsewhere, and unset keys send empty
		// strings.
		params.addBodyParameter("xxid", SharedPreferencesUtil.get(this, "userXXID"));
		params.addBodyParameter("type", SharedPreferencesUtil.get(this, "type"));
		params.addBodyParameter("name", name.getText().toString().trim());
		params.addBodyParameter("gender", male.isChecked() ? "male" : "female");
		params.addBodyParameter("height", height.getText().toString().trim());
		params.addBodyParameter("weight", weight.getText().toString().trim());
		params.addBodyParameter("birthday", birthday.getText().toString().trim());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.REGISTER_DETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						AppProgressBar.closeProgressBar();
						JsonObject jo = new Gson().fromJson(responseInfo.result, JsonObject.class);
						if ("ok".equals(jo.get("status").getAsString())) {
							// 首页引导层显示的BMI
							double h = Double.parseDouble(height.getText().toString().trim()) / 100;
							SharedPreferencesUtil.set(RegisterDetailActivity.this, "BMI", String.format("%.1f", Double.parseDouble(weight.getText().toString().trim()) / (h * h)));
							Intent intent = new Intent(RegisterDetailActivity.this, MainActivity.class);
							intent.putExtra("first", "first");
							startActivity(intent);
							finish();
						} else if ("err token.".equals(jo.get("data").getAsString())) {
							// This is server time in seconds minus local time rounded to seconds.
							// A reply time of 5000030 when the local time is 5000000 stores 30,
							// which MD5Util then adds to the local clock.
							long diff = jo.get("time").getAsLong() - Math.round(new Date().getTime() / 1000.0);
							// 写入时间戳
							SharedPreferencesUtil.setInt(RegisterDetailActivity.this, Constant.USERTIME, (int) diff);
							// Resubmits with the fresh offset, and submit reopens the progress
							// dialog that was closed above.
							submit();
						} else {
							Toast.makeText(RegisterDetailActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppProgressBar.closeProgressBar();
						Toast.makeText(RegisterDetailActivity.this, "提交失败,网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
