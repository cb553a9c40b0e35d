/*
 * Shows how the signed-in account is bound, and offers phone binding, password change and
 * sign-out. Each time the screen resumes, loadAccount fetches the account from the server using
 * the login type and id kept in SharedPreferences. It stores the returned id under "user-id", and
 * setData switches the rows to the bound-phone state when a phone credential is present. The
 * sign-out dialog overwrites the stored login type and returns to LoginActivity.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.entity.Detail;
import com.talriren.entity.MD5Util;

import java.util.Random;

/**
 * 账号绑定方式界面：绑定手机号、修改密码、退出登录。
 */

public class PhoneStyleActivity extends Activity implements OnClickListener {

	private TextView style0, style1, number;
	private Detail data1;
	private RelativeLayout item1, item2;
	private LinearLayout layout0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_phone_style);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the rows whenever the user comes back to
		// this screen, for example after BindPhoneActivity.
		loadAccount();

	}

	private void initView() {
		style0 = (TextView) findViewById(R.id.style0);
		style1 = (TextView) findViewById(R.id.style1);
		number = (TextView) findViewById(R.id.number);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.set_item1).setOnClickListener(this);
		findViewById(R.id.set_item2).setOnClickListener(this);
		findViewById(R.id.set_item3).setOnClickListener(this);
		item1 = (RelativeLayout) findViewById(R.id.set_item1);
		item2 = (RelativeLayout) findViewById(R.id.set_item2);
		layout0 = (LinearLayout) findViewById(R.id.layout0);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.set_item1:
			intent = new Intent(PhoneStyleActivity.this, BindPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.set_item2:
			intent = new Intent(PhoneStyleActivity.this, ForgetPassWorld.class);
			startActivity(intent);
			break;
		case R.id.set_item3:
			dialog();
			break;
		}
	}

	/**
	 * 网络基础数据请求，获取用户的账号信息
	 */
	public void loadAccount() {
		String type = SharedPreferencesUtil.get(this, "type");
		String uuid = "";
		// Only "weixin" and "phone" select a stored id key; any other type sends an empty xxid.
		if (type.equals("weixin")) {
			uuid = SharedPreferencesUtil.get(this, "openID");
		} else if (type.equals("phone")) {
			uuid = SharedPreferencesUtil.get(this, "userXXID");
		}
		int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		// The token is the MD5Util digest of the int stored under Constant.USERTIME, and the
		// random trailing number makes each request URL different.
		String user_main = Constant.XXID_LOGIN + "?token=" + MD5Util.md5(exact)
				+ "&xxid=" + uuid + "&type=" + type + "&ver"
				+ new Random().nextInt(9999);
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
						// Any status other than "ok" leaves the rows and the stored id unchanged.
						if ("ok".equals(status)) {
							JsonObject object = jo.getAsJsonObject("data");
							data1 = gs.fromJson(object, Detail.class);
							// "user-id" is the key PlayendActivity reads as its userId, so this
							// request must have succeeded once for that screen to post with a real
							// id.
							SharedPreferencesUtil.setInt(
									PhoneStyleActivity.this, "user-id",
									data1.getId());
							setData(data1);
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						System.out.println(e.getMessage());
					}
				});

	}

	/**
	 * Loop counter for setData, kept as a field.
	 */
	int i = 0;

	private void setData(final Detail data) {

		// For each pass entry of type "phone", the bind row and its label are hidden and the
		// change-password row and account number are shown. With several phone entries the last
		// account is displayed; with none, the layout's initial visibility stays.
		for (i = 0; i < data.getPass().size(); i++) {
			if ("phone".equals(data.getPass().get(i).getType())) {
				style0.setVisibility(View.GONE);
				layout0.setVisibility(View.VISIBLE);
				item1.setVisibility(View.GONE);
				item2.setVisibility(View.VISIBLE);
				number.setText(data.getPass().get(i).getAccount());
			}
		}
	}

	private void dialog() {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
				PhoneStyleActivity.this).inflate(R.layout.dialog_alert_exit,
				null);
		final Dialog dialog = new AlertDialog.Builder(PhoneStyleActivity.this)
				.create();
		// Not cancelable, so only the two buttons close the dialog.
		dialog.setCancelable(false);
		dialog.show();
		// The custom view is set after show(), once the dialog window exists, and replaces the
		// alert's standard content.
		dialog.getWindow().setContentView(layout);
		Button btnOK = (Button) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The value "type" matches neither branch in loadAccount.
				SharedPreferencesUtil.set(PhoneStyleActivity.this, "type",
						"type");
				Intent intent = new Intent();
				intent.setClass(PhoneStyleActivity.this, LoginActivity.class);
				// CLEAR_TOP closes any activities above an existing LoginActivity in the task
				// instead of stacking a new one on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		Button btnCancel = (Button) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

}
