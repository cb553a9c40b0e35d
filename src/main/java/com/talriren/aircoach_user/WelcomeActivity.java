/*
 * Splash screen that initializes JPush, waits two seconds on a background thread, then chooses the
 * next screen on the main thread. When no userName is stored, it picks a saved id by login type
 * (userXXID for "phone", openID for "weixin") and tries an automatic server login. The server
 * reply carries an IM account, which is used to log in to NetEase NIM; success opens MainActivity.
 * A stored userName, a missing id, and most failures go through next() to LoginActivity. The
 * USERTIME offset is reset to 0 on each start and corrected from server time when the token is
 * rejected.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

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
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.talriren.entity.Detail;
import com.talriren.entity.MD5Util;

import java.util.Date;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity {
	private static final String TAG = "WelcomeActivity";
	private static final int MSG_WELCOME = 0x01;
	private AbortableFuture<LoginInfo> loginRequest;
	String uuid,type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// The sleep runs off the UI thread; the message is then handled on the main thread,
		// because mHandler was created there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(MSG_WELCOME);
			}
		}).start();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WELCOME:
				String userName = SharedPreferencesUtil.get(WelcomeActivity.this, "userName");
				// Each launch starts from a zero offset, so the first token hashes 0 until a
				// rejected token supplies the server time.
				SharedPreferencesUtil.setInt(WelcomeActivity.this, Constant.USERTIME, 0);
				type = SharedPreferencesUtil.get(WelcomeActivity.this, "type");
				if (userName.equals("")) {
					if(type.equals("phone")){
						uuid = SharedPreferencesUtil.get(WelcomeActivity.this, "userXXID");
					}
					else if(type.equals("weixin")){
						uuid = SharedPreferencesUtil.get(WelcomeActivity.this, "openID");
					}
					// A login type other than "phone" or "weixin" leaves uuid null, which goes to
					// the login screen.
					if(uuid==null||uuid.length()==0){
						next() ;
					}else{
						login(uuid) ;
					}
				} else {
					next();
				}
				break;

			default:
				break;
			}
		}
	};

	private void login(String xxid) {
		String type = SharedPreferencesUtil.get(this, "type");
		int userTime = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		HttpUtils http = new HttpUtils();
		// The token is the MD5Util hash of the stored offset; the server checks it together with
		// xxid and type.
		http.send(HttpRequest.HttpMethod.GET, Constant.XXID_LOGIN + "?token=" + MD5Util.md5(userTime) + "&xxid=" + xxid + "&type=" + type,
				
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						Gson gs = new Gson();
						JsonObject jo = gs.fromJson(json, JsonObject.class);
						JsonElement je = jo.get("status");
						String status = je.getAsString();
						if ("ok".equals(status)) {
							try {
								JsonObject object = jo.getAsJsonObject("data");
								Detail data1 = gs.fromJson(object, Detail.class);
								String account = data1.getIm_account().getAcc_id();
								String token = data1.getIm_account().getToken();
								loginYX(account,token);
							} catch (Exception e) {
								// An empty array means no profile yet; a user without an IM account signs in again.
								JsonElement data = jo.get("data");
								// An empty "data" array counts as no profile, so the user goes to
								// registration. Any other parse failure, such as a missing IM
								// account, goes to LoginActivity.
								if (data != null && data.isJsonArray() && data.getAsJsonArray().size() == 0) {
									startActivity(new Intent(WelcomeActivity.this, RegisterDetailActivity.class));
									finish();
								} else {
									next();
								}
							}

						} else {
							try {
								JsonElement je1 = jo.get("data");
								String data = je1.getAsString();
								// On "err token." the server sends its time in seconds. For
								// example, a server time of 1000 and a local time of 990 store an
								// offset of 10, and the login is retried with it.
								if ("err token.".equals(data)) {
									JsonElement je2 = jo.get("time");
									String time = je2.getAsString();
									long serverTime = Long.parseLong(time);
									// Local milliseconds are rounded to whole seconds to match the
									// server's unit.
									long localTime = Math.round(new Date().getTime() / 1000.0);
									long diff = serverTime - localTime;
									SharedPreferencesUtil.setInt(WelcomeActivity.this, Constant.USERTIME,
											(int) diff);
									login(xxid);
								} else {
									next();
								}
							} catch (Exception e) {
								next();
							}

						}
						AppProgressBar.closeProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AppProgressBar.closeProgressBar();
						next();
					}
				});

	}

	private void loginYX(String account, String token) {
		// The future is kept in loginRequest; its callback opens MainActivity on success and
		// LoginActivity on failure or exception.
		loginRequest = NIMClient.getService(AuthService.class)
				.login(new LoginInfo(account,token));
		loginRequest.setCallback(new RequestCallback<LoginInfo>() {

			@Override
			public void onSuccess(LoginInfo param) {
				LogUtil.i(TAG, "login success");
				Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailed(int code) {
				next();
			}

			@Override
			public void onException(Throwable exception) {
				next();
			}
		});
	}
	
	/**
	 * The common fallback: opens LoginActivity and finishes the splash screen, so Back does not
	 * return to it.
	 */
	private void next(){
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
