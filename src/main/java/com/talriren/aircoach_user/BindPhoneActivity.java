/*
 * Screen where the user enters a phone number, an SMS verification code and a password. The code
 * button posts the number to SEND_CODE. On status "ok" it starts a background thread that sends
 * handler one message a second, and handler counts the button label down. The next button calls
 * register() when the stored "userName" preference is empty and bind() otherwise. Both check the
 * same fields, double-MD5 the password and send a token hashed from the stored USERTIME value.
 * Responses are JSON with "status" and "data"; a successful bind() stores the returned id and
 * opens MainActivity.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.DeviceUtil;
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
import com.talriren.entity.MD5Util;
import com.talriren.model.Utils;

public class BindPhoneActivity extends Activity implements View.OnClickListener {
	private ImageView style;
	private Button btn_next;
	private EditText use_password, validate;
	private EditText bind_phone;
	private TextView validate_btn;
	/**
	 * True while the password is shown in plain text; the style icon flips it after each switch.
	 */
	private Boolean passwordShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		initview();
	}

	private void initview() {
		bind_phone = (EditText) findViewById(R.id.bind_phone);
		use_password = (EditText) findViewById(R.id.use_password);
		validate = (EditText) findViewById(R.id.validate);
		style = (ImageView) findViewById(R.id.style);
		validate_btn = (TextView) findViewById(R.id.validate_btn);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		style.setOnClickListener(this);
		validate_btn.setOnClickListener(this);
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
			// Showing uses the visible-password input type with HideReturnsTransformationMethod;
			// hiding goes back to the password type with PasswordTransformationMethod.
			if (passwordShown == false) {
				style.setBackgroundResource(R.drawable.icon_on);
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				use_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			} else if (passwordShown == true) {
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				style.setBackgroundResource(R.drawable.icon_off);
				use_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			}
			passwordShown = !passwordShown;
			use_password.postInvalidate();
			// Puts the cursor after the last character once the input type and transformation have
			// been changed.
			Editable etable = use_password.getText();
			if (etable instanceof Spannable) {
				Spannable spanText = (Spannable) etable;
				Selection.setSelection(spanText, etable.length());
			}
			break;
		case R.id.btn_next:
			// An empty "userName" preference leads to register(), which sends the stored user-id;
			// otherwise bind() runs, which sends a device uuid instead.
			if (SharedPreferencesUtil.get(this, "userName").equals("")) {
				register();
			} else {
				bind();
			}
			break;
		}
	}

	
	private void send() {
		// This checks the raw field length, so text made only of spaces passes here and is then
		// trimmed before checkPhone sees it.
		if (bind_phone.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String ph = bind_phone.getText().toString().trim();
			Boolean msn = Utils.checkPhone(ph);
			if (msn.equals(false)) {
				Toast.makeText(this, "手机号有误", Toast.LENGTH_SHORT).show();
			} else {
				// The token is the MD5 of the integer stored under USERTIME. register() and bind()
				// build it the same way.
				int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
				RequestParams params = new RequestParams();
				AppProgressBar.checkAndCreateProgressBar(this);
				params.addBodyParameter("token", "" + MD5Util.md5(exact));
				params.addBodyParameter("mobile", "" + ph);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Constant.SEND_CODE, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								try {
									String str = responseInfo.result;
									Gson gs = new Gson();
									JsonObject jo = gs.fromJson(str, JsonObject.class);
									JsonElement je = jo.get("status");
									String status = je.getAsString();
									if ("ok".equals(status)) {
										// The button stays disabled during the countdown; the
										// countdown thread turns it back on after its last
										// message.
										validate_btn.setClickable(false);
										Toast.makeText(BindPhoneActivity.this, "已发送", Toast.LENGTH_SHORT).show();
										// 60-second countdown, one tick per second to the handler
										new Thread() {
											public void run() {
												// Worked example: the first message, with what=60,
												// goes out after one second. The last, with what=1,
												// goes out after sixty seconds, and then temp
												// reaches 0 and the loop ends.
												int temp = 60;
												do {
													SystemClock.sleep(1000);
													android.os.Message msg = android.os.Message
															.obtain();
													msg.what = temp;
													temp--;
													handler.sendMessage(msg);
												} while (temp != 0);
												validate_btn.setClickable(true);
											};
										}.start();
									} else {
										Toast.makeText(BindPhoneActivity.this, "发送失败，请重试",Toast.LENGTH_SHORT).show();
									}
									// The progress bar is closed on every path: after the status
									// branch, in the catch block and in onFailure.
									AppProgressBar.closeProgressBar();
								} catch (Exception e) {
									e.printStackTrace();
									AppProgressBar.closeProgressBar();
								}

							}

							@Override
							public void onFailure(HttpException error, String msg) {
								AppProgressBar.closeProgressBar();
								Toast.makeText(BindPhoneActivity.this, "发送失败,网络异常", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	/**
	 * Built with the looper of the constructing thread, which is the main thread for an activity
	 * field, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The label shows one less than what. For example, what=60 shows "59", and what=1
			// gives 0, which restores the original text and background.
			int mTime = msg.what - 1;
			if (mTime == 0) {
				validate_btn.setText("获取验证码");
				validate_btn.setBackgroundResource(R.drawable.shape);
			} else {
				validate_btn.setBackgroundResource(R.drawable.shape1);
				validate_btn.setText(mTime + "");
			}
		};
	};

	/**
	 * Checks run in order: phone not empty, code not empty, password at least six characters
	 * counted before trimming, then isLetterDigit on the trimmed password.
	 */
	private void register() {
		if (bind_phone.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (validate.length() == 0) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else if (use_password.length() < 6) {
			Toast.makeText(this, "密码不能为空且为六位及以上", Toast.LENGTH_SHORT).show();

		} else {
			String tel = bind_phone.getText().toString().trim();
			String code = validate.getText().toString().trim();
			String mima = use_password.getText().toString().trim();
			Boolean msn = Utils.isLetterDigit(mima);
			if (msn.equals(false)) {
				Toast.makeText(this, "密码必须包括英文和数字", Toast.LENGTH_SHORT).show();
			} else {
				int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
				// The stored "user-id" preference is sent as user_id alongside the new mobile
				// number.
				int userid=SharedPreferencesUtil.getInt(this, "user-id");
				RequestParams params = new RequestParams();
				AppProgressBar.checkAndCreateProgressBar(this);
				params.addBodyParameter("token", ""+MD5Util.md5(exact));
				params.addBodyParameter("user_id", ""+userid);
				params.addBodyParameter("mobile", tel);
				// Only the double-MD5 of the trimmed password is sent.
				params.addBodyParameter("password",""+ Utils.doubleMd5(mima));
				params.addBodyParameter("verify", code);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Constant.BIND_PHONE_PASS, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									String str = responseInfo.result;
									Gson gs = new Gson();
									JsonObject jo = gs.fromJson(str,JsonObject.class);
									JsonElement je = jo.get("status");
									 // data is read before status is checked. If "data" is absent,
									 // Gson returns null, the next call throws, and the catch
									 // closes the progress bar.
									 JsonElement je1=jo.get("data");
									 String data= je1.getAsString();
									String status = je.getAsString();
									if ("ok".equals(status)) {
										// A successful register only closes this screen and stores
										// nothing.
										finish();
									} else {
										// Server reasons are compared exactly with "mobile exists"
										// and "verify faild"; any other reason gets the generic
										// failure toast.
										if (data.equals("mobile exists")) {
											Toast.makeText(BindPhoneActivity.this, "用户已存在", Toast.LENGTH_SHORT).show();
										} else if (data.equals("verify faild")) {
											Toast.makeText(BindPhoneActivity.this, "验证码失败", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(BindPhoneActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
										}
										
									}
									AppProgressBar.closeProgressBar();
								} catch (Exception e) {
									e.printStackTrace();
									AppProgressBar.closeProgressBar();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// A network failure here only closes the progress bar and shows no
								// message.
								AppProgressBar.closeProgressBar();
							}
						});

			}
		}
	}
	/**
	 * Runs the same field checks as register(), but sends a device uuid and no user_id, and on
	 * success stores the account and opens the main screen.
	 */
	private void bind() {
		if (bind_phone.length() == 0) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (validate.length() == 0) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else if (use_password.length() < 6) {
			Toast.makeText(this, "密码不能为空且为六位及以上", Toast.LENGTH_SHORT).show();

		} else {
			String tel = bind_phone.getText().toString().trim();
			String code = validate.getText().toString().trim();
			String mima = use_password.getText().toString().trim();
			Boolean msn = Utils.isLetterDigit(mima);
			if (msn.equals(false)) {
				Toast.makeText(this, "密码必须包括英文和数字", Toast.LENGTH_SHORT).show();
			} else {
				int exact = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
				RequestParams params = new RequestParams();
				AppProgressBar.checkAndCreateProgressBar(this);
				params.addBodyParameter("token", ""+MD5Util.md5(exact));
				params.addBodyParameter("mobile", tel);
				params.addBodyParameter("password","" +Utils.doubleMd5(mima));
				params.addBodyParameter("verify", code);
				// The uuid is DeviceUtil's value with "5" appended.
				params.addBodyParameter("uuid", DeviceUtil.getUUID(this)+"5");
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST, Constant.USER_PASS_BIND_PHONE, params,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									String str = responseInfo.result;
									Gson gs = new Gson();
									JsonObject jo = gs.fromJson(str,JsonObject.class);
									JsonElement je = jo.get("status");
									 JsonElement je1=jo.get("data");
									 String data= je1.getAsString();
									String status = je.getAsString();
									if ("ok".equals(status)) {
										// On success, data holds the id stored under "userXXID".
										// type becomes "phone" and userName is cleared, so a later
										// btn_next press routes to register().
										SharedPreferencesUtil.set(BindPhoneActivity.this, "userXXID", data);
										SharedPreferencesUtil.set(BindPhoneActivity.this, "type", "phone");
										SharedPreferencesUtil.set(BindPhoneActivity.this,"userName","");	
										Intent intent1=new Intent(BindPhoneActivity.this,MainActivity.class);
										// Passes first=second to MainActivity and then closes this
										// screen.
										intent1.putExtra("first","second");
										startActivity(intent1);
										finish();
									} else {
										if (data.equals("mobile exists")) {
											Toast.makeText(BindPhoneActivity.this,"用户已存在", Toast.LENGTH_SHORT).show();
										} else if (data.equals("verify faild")) {
											Toast.makeText(BindPhoneActivity.this, "验证码失败", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(BindPhoneActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
										}
										
									}
									AppProgressBar.closeProgressBar();
								} catch (Exception e) {
									e.printStackTrace();
									// Unlike register(), a parse failure here also shows a toast.
									Toast.makeText(BindPhoneActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
									AppProgressBar.closeProgressBar();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								AppProgressBar.closeProgressBar();
							}
						});

			}
		}
	}

}
