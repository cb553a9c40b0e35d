/*
 * Resets a password by phone: send asks the server for an SMS code, then reset posts the phone,
 * the code and the hashed password. Both requests carry a token that MD5Util derives from the
 * stored clock offset, show the shared progress dialog until a callback fires, and read the
 * reply's status field. After a code is sent, a background thread posts one message per second to
 * handler, which counts the button label down and then restores it.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.talriren.model.Utils;

/**
 * 忘记密码/修改密码
 */
public class ForgetPassWorld extends Activity implements View.OnClickListener {
	/**
	 * These are the phone, SMS code and new password inputs, and both requests read the phone
	 * field.
	 */
	private EditText bind_phone, validate, use_password;
	private TextView validate_btn;
	private ImageView style;
	/**
	 * Starts false, so the first tap on style reveals the password.
	 */
	private Boolean passwordShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		bind_phone = (EditText) findViewById(R.id.bind_phone);
		validate = (EditText) findViewById(R.id.validate);
		use_password = (EditText) findViewById(R.id.use_password);
		validate_btn = (TextView) findViewById(R.id.validate_btn);
		style = (ImageView) findViewById(R.id.style);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		validate_btn.setOnClickListener(this);
		style.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.validate_btn:
			send();
			break;
		case R.id.style:
			// Both the input type and the transformation method are switched, and the
			// transformation method is what masks or reveals the characters.
			if (!passwordShown) {
				style.setBackgroundResource(R.drawable.icon_on);
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				use_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				style.setBackgroundResource(R.drawable.icon_off);
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				use_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			passwordShown = !passwordShown;
			break;
		case R.id.btn_next:
			reset();
			break;
		}
	}

	/**
	 * Checks the phone before any request, first for empty and then with Utils.checkPhone, each
	 * with its own toast.
	 */
	private void send() {
		String ph = bind_phone.getText().toString().trim();
		if (ph.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!Utils.checkPhone(ph)) {
			Toast.makeText(this, "手机号有误", Toast.LENGTH_SHORT).show();
		} else {
			// This is the offset in seconds between the server clock and the local clock, and it
			// reads 0 if never stored.
			int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
			AppProgressBar.checkAndCreateProgressBar(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", "" + MD5Util.md5(exact));
			params.addBodyParameter("mobile", ph);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.SEND_CODE, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							AppProgressBar.closeProgressBar();
							JsonObject jo = new Gson().fromJson(responseInfo.result, JsonObject.class);
							// Only status "ok" starts the countdown. Any other status just shows a
							// failure toast and leaves the button clickable.
							if ("ok".equals(jo.get("status").getAsString())) {
								// The button stays unclickable until the thread finishes its 60
								// ticks.
								validate_btn.setClickable(false);
								Toast.makeText(ForgetPassWorld.this, "已发送", Toast.LENGTH_SHORT).show();
								// 60秒倒计时后才能再次获取验证码
								new Thread() {
									int time = 60;

									@Override
									public void run() {
										// Sends msg.what = 60, 59, down to 1, one per second, and
										// stops when time reaches 0. The handler shows what minus
										// one.
										do {
											SystemClock.sleep(1000);
											Message msg = Message.obtain();
											msg.what = time;
											time--;
											handler.sendMessage(msg);
										} while (time != 0);
										validate_btn.setClickable(true);
									}
								}.start();
							} else {
								Toast.makeText(ForgetPassWorld.this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							AppProgressBar.closeProgressBar();
							Toast.makeText(ForgetPassWorld.this, "发送失败,网络异常", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * The handler is bound to the main thread's looper because the activity is created there, so
	 * label updates run on that thread. With what = 60 it shows 59, and what = 1 gives 0, which
	 * restores the original text and background.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int time = msg.what - 1;
			if (time == 0) {
				validate_btn.setText("获取验证码");
				validate_btn.setBackgroundResource(R.drawable.shape);
			} else {
				validate_btn.setBackgroundResource(R.drawable.shape1);
				validate_btn.setText("" + time);
			}
		}
	};

	/**
	 * Validates in order: phone, code, a password of at least six characters, then
	 * Utils.isLetterDigit. The first failure shows a toast and nothing is sent.
	 */
	private void reset() {
		String tel = bind_phone.getText().toString().trim();
		String code = validate.getText().toString().trim();
		String mima = use_password.getText().toString().trim();
		if (tel.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (code.length() == 0) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (mima.length() < 6) {
			Toast.makeText(this, "密码不能为空且为六位及以上", Toast.LENGTH_SHORT).show();
		} else if (!Utils.isLetterDigit(mima)) {
			Toast.makeText(this, "密码必须包括英文和数字", Toast.LENGTH_SHORT).show();
		} else {
			int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
			AppProgressBar.checkAndCreateProgressBar(this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", "" + MD5Util.md5(exact));
			params.addBodyParameter("mobile", tel);
			// The password is sent only as Utils.doubleMd5 of the trimmed input, not as typed.
			params.addBodyParameter("password", "" + Utils.doubleMd5(mima));
			params.addBodyParameter("verify", code);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.FORGET_PASS, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							AppProgressBar.closeProgressBar();
							JsonObject jo = new Gson().fromJson(responseInfo.result, JsonObject.class);
							// data is read before status is checked, so every reply is expected to
							// carry a string data field.
							String data = jo.get("data").getAsString();
							// Success closes the screen. Otherwise the known server messages in
							// data pick the toast, and any other message gets a generic failure.
							if ("ok".equals(jo.get("status").getAsString())) {
								Toast.makeText(ForgetPassWorld.this, "密码已修改", Toast.LENGTH_SHORT).show();
								finish();
							} else if (data.equals("mobile dose not exist")) {
								Toast.makeText(ForgetPassWorld.this, "手机号未注册", Toast.LENGTH_SHORT).show();
							} else if (data.equals("verify faild")) {
								Toast.makeText(ForgetPassWorld.this, "验证码错误", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ForgetPassWorld.this, "修改失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							AppProgressBar.closeProgressBar();
							Toast.makeText(ForgetPassWorld.this, "修改失败,网络异常", Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
