/*
 * Logs a user in by phone and password, or starts WeChat authorization, then chains into a profile
 * lookup and an IM login. login_user validates the form and POSTs the double-hashed password,
 * which yields an XXID. login(xxid) then fetches the profile: an empty data array leads to
 * RegisterDetailActivity, while a data object supplies the IM account and token for loginYX, which
 * opens MainActivity. Both requests sign themselves with the MD5 of a time offset kept in
 * SharedPreferences under Constant.USERTIME. On an "err token." reply they store a new
 * server-minus-local offset and call themselves again.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.talriren.entity.Detail;
import com.talriren.entity.MD5Util;
import com.talriren.model.Utils;

import java.util.Date;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Holds the pending IM login future created in loginYX; its callback decides whether
	 * MainActivity opens.
	 */
	private AbortableFuture<LoginInfo> loginRequest;
	private static final String TAG = "LoginActivity";
	private EditText bind_phone, use_password;
	private TextView forget, register;
	private ImageView style, weichat;
	private Button btn_login;
	/**
	 * Tracks whether the password field shows plain text; each click on the style icon flips it.
	 */
	private Boolean passwordShown = false;
	private IWXAPI api;
	/**
	 * Trimmed form values kept from the latest login_user call; pwd stays unhashed.
	 */
	private String name, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initView();
	}

	private void initView() {
		bind_phone = (EditText) findViewById(R.id.bind_phone);
		use_password = (EditText) findViewById(R.id.use_password);
		forget = (TextView) findViewById(R.id.forget);
		register = (TextView) findViewById(R.id.register);
		style = (ImageView) findViewById(R.id.style);
		weichat = (ImageView) findViewById(R.id.weichat);
		btn_login = (Button) findViewById(R.id.btn_login);

		forget.setOnClickListener(this);
		register.setOnClickListener(this);
		style.setOnClickListener(this);
		weichat.setOnClickListener(this);
		bind_phone.setOnClickListener(this);
		use_password.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.style:
			if (!passwordShown) {
				style.setBackgroundResource(R.drawable.icon_on);
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordShown = true;
			} else {
				style.setBackgroundResource(R.drawable.icon_off);
				use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordShown = false;
			}

			break;
		case R.id.btn_login:
			login_user();
			break;
		case R.id.register:
			// An empty stored userName sends the user to RegisterActivity; any other value sends
			// them to BindPhoneActivity.
			if (SharedPreferencesUtil.get(this, "userName").equals("")) {
				Intent intent1 = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent1);
			} else {
				Intent intent1 = new Intent(LoginActivity.this,
						BindPhoneActivity.class);
				startActivity(intent1);
			}
			break;
		case R.id.forget:
			Intent intent = new Intent(LoginActivity.this,
					ForgetPassWorld.class);
			startActivity(intent);
			break;
		case R.id.weichat:
			weichatLogin();
			break;

		default:
			break;
		}

	}

	/**
	 * Records "weixin" as the login type before asking WeChat for authorization; login later sends
	 * this type.
	 */
	private void weichatLogin() {
		// 微信
		SharedPreferencesUtil.set(this, "type", "weixin");
		// The API object is built and registered once per activity instance and reused on later
		// clicks.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		// Without the WeChat app no request is sent; the user only gets a toast.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(LoginActivity.this, "没有安装微信,请先安装微信!",
					Toast.LENGTH_SHORT).show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			api.sendReq(req);
		}
	}

	// 登陆
	private void login_user() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		name = bind_phone.getText().toString().trim();
		pwd = use_password.getText().toString().trim();
		// Only the double MD5 of the password goes over the network; the raw pwd is used just for
		// the empty check.
		String pwd1 = Utils.doubleMd5(pwd);
		Boolean msn = Utils.checkPhone(name);
		// Checks run in order: empty phone, then phone format, then empty password, with one toast
		// for the first failure. Only input that passes all three starts a request.
		if (name.length() == 0) {
			Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT)
					.show();
		} else if (msn.equals(false)) {
			Toast.makeText(LoginActivity.this, "手机号有误", Toast.LENGTH_SHORT).show();
		} else if (pwd.length() == 0) {
			Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Reads the stored offset; the token sent is the MD5 of this number, so a fresh offset
			// changes the token.
			int exact = SharedPreferencesUtil.getInt(LoginActivity.this,
					Constant.USERTIME);
			AppProgressBar.checkAndCreateProgressBar(LoginActivity.this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("mobile", name + "");
			params.addBodyParameter("password", pwd1);
			params.addBodyParameter("token", MD5Util.md5(exact) + "");

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.USER_LOGIN, params,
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
							// The reply is parsed as a generic JsonObject; "status" decides the
							// branch, and "data" holds either the XXID or an error text.
							JsonObject jo = gs.fromJson(str, JsonObject.class);
							JsonElement je = jo.get("status");
							String status = je.getAsString();
							if ("ok".equals(status)) {
								JsonElement je1 = jo.get("data");
								String XXID = je1.getAsString();
								SharedPreferencesUtil.set(LoginActivity.this,
										"userXXID", XXID);
								// 写入缓存
								SharedPreferencesUtil.set(LoginActivity.this,
										"type", "phone");
								// The type "phone" is written first because login reads "type"
								// from preferences to build its query.
								login(XXID);
							} else {
								try {
									JsonElement je1 = jo.get("data");
									String data = je1.getAsString();
									// Each known error string in data maps to its own reaction;
									// any other text shows a generic failure toast.
									if (data.equals("password wrong")) {
										Toast.makeText(LoginActivity.this,
												"密码错误", Toast.LENGTH_SHORT)
												.show();
									} else if ("err token.".equals(data)) {
										JsonElement je2 = jo.get("time");
										String time = je2.getAsString();
										long serverTime = Long.parseLong(time);
										// Local time is rounded to whole seconds to match the
										// server's value, e.g. 1499 ms gives 1 and 1500 ms gives
										// 2.
										long localTime = Math.round(new Date()
												.getTime() / 1000.0);
										// Example: server time 1000 and local time 990 give a diff
										// of 10. The diff is stored as an int and becomes the
										// token input on the retry.
										long diff = serverTime - localTime;
										// 写入时间戳
										SharedPreferencesUtil.setInt(
												LoginActivity.this,
												Constant.USERTIME, (int) diff);
										// Retries with the same form values, which are read again
										// from the fields.
										login_user();
									} else if (data
											.equals("mobile dose not exist")) {
										Toast.makeText(LoginActivity.this,
												"请注册", Toast.LENGTH_SHORT)
												.show();
										Intent intent = new Intent(
												LoginActivity.this,
												RegisterActivity.class);
										startActivity(intent);
									} else if ("No query results for model [App\\model\\AirUserPass]."
											.equals(data)) {
										// This model-not-found reply is handled like "mobile dose
										// not exist": toast, then registration.
										Toast.makeText(LoginActivity.this,
												"请注册", Toast.LENGTH_SHORT)
												.show();
										Intent intent = new Intent(
												LoginActivity.this,
												RegisterActivity.class);
										startActivity(intent);
									} else {
										Toast.makeText(LoginActivity.this,
												"登录失败", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									// Catches a missing or non-string data field, or an
									// unparseable time, and falls back to the generic failure
									// toast.
									Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
								}
							}
							AppProgressBar.closeProgressBar();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							AppProgressBar.closeProgressBar();
							Toast.makeText(LoginActivity.this, "登录ERROR",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// 登录
	private void login(String xxid) {
		// Holds "phone" or "weixin", whichever path last set it.
		String type = SharedPreferencesUtil.get(this, "type");
		int exact = SharedPreferencesUtil
				.getInt(LoginActivity.this, Constant.USERTIME);
		HttpUtils http = new HttpUtils();
		// The token, XXID and type go in the query string of a GET request, with no body
		// parameters.
		http.send(HttpRequest.HttpMethod.GET, Constant.XXID_LOGIN + "?token="
				+ MD5Util.md5(exact) + "&xxid=" + xxid + "&type=" + type,
				new RequestCallBack<String>() {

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
						if ("ok".equals(status)) {
							try {
								// Gson's getAsJsonArray throws ClassCastException when data is an
								// object. That exception routes the object case into the catch
								// block below.
								JsonArray jsonArr1 = jo
										.getAsJsonArray("data");
								int a = jsonArr1.size();
								// An empty array means no profile yet, so the user is sent to fill
								// in details and this screen finishes.
								if (a == 0) {
									Intent intent = new Intent(
											LoginActivity.this,
											RegisterDetailActivity.class);
									startActivity(intent);
									finish();
								}
							} catch (Exception e) {
								// A data object is mapped to Detail, and its im_account supplies
								// the account id and token for the IM login.
								JsonObject object = jo
										.getAsJsonObject("data");
								Detail data1 = gs.fromJson(object,
										Detail.class);
								String account = data1.getIm_account()
										.getAcc_id();
								String token = data1.getIm_account()
										.getToken();
								loginYX(account, token);
							}
						} else {
							try {
								JsonElement je1 = jo.get("data");
								String data = je1.getAsString();
								// Only an "err token." reply triggers a retry; any other error
								// text, or a malformed reply, is silently dropped.
								if ("err token.".equals(data)) {
									JsonElement je2 = jo
											.get("time");
									String time = je2.getAsString();
									long serverTime = Long
											.parseLong(time);
									long localTime = Math.round(new Date()
											.getTime() / 1000.0);
									long diff = serverTime - localTime;
									// 写入时间戳
									SharedPreferencesUtil
											.setInt(LoginActivity.this,
													Constant.USERTIME,
													(int) diff);
									// Retries with the same XXID using the offset just stored.
									login(xxid);
								}
							} catch (Exception e) {

							}
						}
						AppProgressBar.closeProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppProgressBar.closeProgressBar();
						Toast.makeText(LoginActivity.this, "登录失败",
								Toast.LENGTH_SHORT).show();
						// A network failure reopens a fresh LoginActivity and finishes this one,
						// so the form starts over.
						Intent intent = new Intent(LoginActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	// 云信登录
	private void loginYX(String account, String token) {
		// 云信登录
		loginRequest = NIMClient.getService(AuthService.class).login(
				new LoginInfo(account, token));
		loginRequest.setCallback(new RequestCallback<LoginInfo>() {
			@Override
			public void onSuccess(LoginInfo param) {

				LogUtil.i(TAG, "login success");

				// Finishing after MainActivity starts keeps the login screen out of the back
				// stack.
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailed(int code) {
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onException(Throwable exception) {
				// Shows the exception's string form to the user.
				Toast.makeText(LoginActivity.this, exception + "",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
