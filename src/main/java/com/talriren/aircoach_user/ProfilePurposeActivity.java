/*
 * Shows and changes the user's fitness goal, chosen from four tabs. onCreate reads the token time
 * and user id, then loadUserDetail fetches the details and marks the tab matching the stored
 * purpose. Tapping a tab selects only that tab and copies its label into updatePurpose. The right
 * button sends that label, but only once the details have loaded and the choice differs from the
 * current purpose.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talriren.entity.MD5Util;
import com.talriren.entity.User_detail;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilePurposeActivity extends Activity implements View.OnClickListener {
	User_detail userDetail;
	int userTime;
	int userId;
	private int tab;
	private TextView text0;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	/**
	 * Stays empty until a tab is tapped. It then holds that tab's displayed text, which is sent
	 * and compared with the server purpose as is.
	 */
	private String updatePurpose = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_purpose);

		userTime = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		userId = SharedPreferencesUtil.getInt(this, "user-id");
		initView();
		loadUserDetail();
	}

	/**
	 * Unlike the profile screen, this URL carries no random suffix. Storing userDetail here is
	 * what lets updatePurpose pass its login check.
	 */
	public void loadUserDetail() {
		String user_main = Constant.USER_DETAIL + MD5Util.md5(userTime) + "&id=" + userId;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, user_main, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				Gson gs = new Gson();
				JsonObject jo = gs.fromJson(str, JsonObject.class);
				JsonElement je = jo.get("status");
				String status = je.getAsString();
				if ("ok".equals(status)) {
					JsonObject object = jo.getAsJsonObject("data");
					userDetail = gs.fromJson(object, User_detail.class);
					updateView(userDetail);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error.getMessage());
			}
		});
	}

	/**
	 * Clears all four tabs, then selects the one whose goal string equals the purpose. A null or
	 * unknown purpose leaves none selected.
	 */
	private void updateView(User_detail data) {
		text0.setSelected(false);
		text1.setSelected(false);
		text2.setSelected(false);
		text3.setSelected(false);
		if (data.getPurpose()!=null) {
			if (data.getPurpose().equals("减脂")) {
				text0.setSelected(true);
			}else if (data.getPurpose().equals("塑形")) {
				text1.setSelected(true);
			}else if (data.getPurpose().equals("增加耐力")) {
				text2.setSelected(true);
			}else if (data.getPurpose().equals("增强力量")) {
				text3.setSelected(true);
			}
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		text0 = (TextView) findViewById(R.id.tab0);
		text1 = (TextView) findViewById(R.id.tab1);
		text2 = (TextView) findViewById(R.id.tab2);
		text3 = (TextView) findViewById(R.id.tab3);
		text0.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.tab0) {
			tab = 0;
			selectTab(true);
		} else if (v.getId() == R.id.tab1) {
			tab = 1;
			selectTab(true);
		} else if (v.getId() == R.id.tab2) {
			tab = 2;
			selectTab(true);
		} else if (v.getId() == R.id.tab3) {
			tab = 3;
			selectTab(true);
		} else if (v.getId() == R.id.btn_right) {
			updatePurpose();
		}
	}

	/**
	 * Refuses to send before the details have loaded, when no tab was chosen, or when the choice
	 * equals the current purpose. A null current purpose never equals the choice, so the choice is
	 * sent.
	 */
	private void updatePurpose() {
		if (userDetail == null) {
			Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
			return;
		}
		if (updatePurpose.equals("")||updatePurpose.equals(userDetail.getPurpose())) {
			Toast.makeText(this, "请选择新的目标", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("token", MD5Util.md5(userTime)+"");
		params.put("userId", userId+"");
		params.put("purpose", updatePurpose+"");
		// The parameters go as a query on a GET, with _type asking for a JSON reply.
		params.put("_type", "json");

		AppProgressBar.checkAndCreateProgressBar(ProfilePurposeActivity.this);
		
		MyApplication.getInstance().getHttpClient().get(Constant.USER_PURPOSE, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
				try {
					JSONObject jo = new JSONObject(new String(responseBytes));
					if (jo.getString("status").equals("ok")) {
						Toast.makeText(ProfilePurposeActivity.this, "更新健身目标成功", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The progress bar is closed on every success path, including when the reply fails
				// to parse.
				AppProgressBar.closeProgressBar();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
				error.printStackTrace();
				Toast.makeText(ProfilePurposeActivity.this, "更新健身目标失败", Toast.LENGTH_SHORT).show();
				AppProgressBar.closeProgressBar();
			}
		});
	}

	/**
	 * Every caller passes true. All four tabs are cleared first so only the one at index tab stays
	 * selected, and its label becomes the pending purpose.
	 */
	private void selectTab(boolean toggle) {
		text0.setSelected(false);
		text1.setSelected(false);
		text2.setSelected(false);
		text3.setSelected(false);
		if (tab == 0) {
			text0.setSelected(toggle);
			updatePurpose = text0.getText().toString();
		} else if (tab == 1) {
			text1.setSelected(toggle);
			updatePurpose = text1.getText().toString();
		} else if (tab == 2) {
			text2.setSelected(toggle);
			updatePurpose = text2.getText().toString();
		} else if (tab == 3) {
			text3.setSelected(toggle);
			updatePurpose = text3.getText().toString();
		}
	}
}
