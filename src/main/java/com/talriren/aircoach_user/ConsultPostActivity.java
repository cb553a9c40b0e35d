/*
 * Lets the user type a question, pick one of two recipient options and send it to their coach over
 * chat. Tapping send with non-empty text makes loadUserDetail fetch the user's detail record over
 * HTTP. When the reply's status is "ok", the parsed record is stored in the user field and passed
 * to chat. chat registers the coach's nick and avatar, then opens ChatActivity with the coach's
 * chat id and the typed text. If the chat service is not yet logged in, chat logs in as the user
 * first and opens the chat only when that login succeeds.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.utils.UserUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.entity.MD5Util;
import com.talriren.entity.User_detail;

public class ConsultPostActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Selected recipient option, 0 for item0 or 1 for item1; it starts at 0 and changes only on
	 * those two clicks.
	 */
	private int recipientType = 0;
	private ImageView stateImg0,stateImg1;
	private EditText editContent;
	private User_detail user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_post);
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.item0).setOnClickListener(this);
		findViewById(R.id.item1).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		stateImg0 = (ImageView) findViewById(R.id.item0_state);
		stateImg1 = (ImageView) findViewById(R.id.item1_state);
		editContent = (EditText) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.item0:
			// Each option click shows its own check image and hides the other, so after any click
			// just one option appears marked.
			recipientType = 0;
			stateImg0.setVisibility(View.VISIBLE);
			stateImg1.setVisibility(View.INVISIBLE);
			break;
		case R.id.item1:
			recipientType = 1;
			stateImg0.setVisibility(View.INVISIBLE);
			stateImg1.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_right:
			String content = editContent.getText().toString();
			// Only an empty field is rejected; text made only of spaces passes this check and goes
			// on to the request.
			if (content.length() == 0) {
				Toast.makeText(ConsultPostActivity.this, "提问内容不能为空",
						Toast.LENGTH_SHORT).show();
			}else{
				loadUserDetail();
			}
			break;
		default:
			break;
		}
	}
	
	// Opens a chat with the user's coach, logging in to the chat service first if needed.
	private void chat(User_detail user){
		if(user != null){
			final String content = editContent.getText().toString();
			// Chat ids put a role prefix before the numeric ids; for example, coach id 7 and user
			// id 12 give "coach_7" and "user_12".
			final String coach = "coach_"+user.getCoach().getId(),user2 = "user_"+user.getId();
			// The coach's name and figure are registered under the coach's chat id before the chat
			// opens.
			UserUtils.getUserInfo(coach).setNick(user.getCoach().getName());
			UserUtils.getUserInfo(coach).setAvatar(user.getCoach().getFigure());
			// Both branches start ChatActivity with the same extras and then finish this form, so
			// going back skips it.
			if(DemoHXSDKHelper.getInstance().isLogined()){
				Intent intent = new Intent(ConsultPostActivity.this, ChatActivity.class);
				intent.putExtra("userId", coach);
				intent.putExtra("text", content);
				startActivity(intent);
				finish();
			}else{
				EMChatManager.getInstance().login(user2, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
					
					@Override
					public void onSuccess() {
						Intent intent = new Intent(ConsultPostActivity.this, ChatActivity.class);
						intent.putExtra("userId", coach);
						intent.putExtra("text", content);
						startActivity(intent);
						finish();
					}
					
					@Override
					public void onProgress(int progress, String status) {
					}
					
					@Override
					public void onError(int code, String error) {
						// Chat answers on its own thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ConsultPostActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}
		}
	}
	
	public void loadUserDetail(){
		// The URL appends the MD5 of the stored time value and then "&id=" plus the stored user
		// id, so user id 12 ends the URL with "&id=12".
		int userTime = SharedPreferencesUtil.getInt(ConsultPostActivity.this, Constant.USERTIME);
		int userid = SharedPreferencesUtil.getInt(ConsultPostActivity.this, "user-id");
		String userUrl=Constant.USER_DETAIL + MD5Util.md5(userTime)+"&id="+userid;
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, userUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				Gson gs=new Gson();
				JsonObject jo=gs.fromJson(result, JsonObject.class);
				JsonElement je=jo.get("status");
				String status=je.getAsString();
				// Any status other than "ok" ends the callback silently, with no message to the
				// user.
				if ("ok".equals(status)) {
					JsonObject user= jo.getAsJsonObject("data");
					try {
						// The record is kept in the field before chat runs; any exception from
						// parsing or from chat is caught and nothing is shown.
						ConsultPostActivity.this.user=gs.fromJson(user, User_detail.class);
						chat(ConsultPostActivity.this.user);
					} catch (Exception e) {
						
					}
				}
			
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				// A network failure is only printed, and the form stays open so the user can tap
				// send again.
				System.out.println(e.getMessage());
			}
		});
	}
}
