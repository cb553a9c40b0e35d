/*
 * Shows one coach's profile and lets the user bind to that coach or chat with them. onCreate
 * builds the request URL from the coach id in the Intent and a token hashed from a stored int,
 * then wires the views. Each onResume calls loadCoach, which parses the JSON reply into details
 * and hands off to updateCoachView. That method fills the views and asks the server whether the
 * coach is already bound, which decides whether the bind button or the talk button is visible.
 * Binding goes through a confirmation dialog and then a POST, and on success the buttons swap the
 * same way.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.listview.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.adapter.CoachImgsAdapter;
import com.talriren.entity.Coach_details;
import com.talriren.entity.IsMy_plan;
import com.talriren.entity.MD5Util;
import com.talriren.imageforBigger.image.ImagePagerActivity;
import com.talriren.model.ImageShower;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * userTime is read from preferences and only ever used hashed through MD5Util.md5 as the
	 * request token; userId is read from the "user-id" preference key.
	 */
	private int userTime,userId;
	private ImageView photo;
	/**
	 * Image URLs of the coach, rebuilt from details on every render.
	 */
	List<String> tupian = new ArrayList<String>();
	private CoachImgsAdapter imgsAdapter;
	/**
	 * Array copy of tupian handed to the image pager, so a clicked list position indexes straight
	 * into it.
	 */
	String[] imageUrls = {};
	private TextView txtName, txtGoodAt,jibie, txtIntro,txtzizhi;
    private ImageView imgPhoto,img;
    private TextView txtGender;
	private Button btn_bind;
    private HorizontalListView listView;
	/**
	 * Null until the first successful load; the handlers that read it depend on that load.
	 */
	private Coach_details details;
	private Button btn_talk;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_coach_info);
		userTime = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		String CoachId = getIntent().getStringExtra("Coachid");
		// CoachUrl must be set here because onResume, which always follows onCreate, starts the
		// request that reads it.
		CoachUrl = Constant.COACH_INFO + MD5Util.md5(userTime) + "&id="+ CoachId;
		initView();
	}

	String CoachUrl;
	private void init(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadCoach();
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the profile and bound state, for example after
		// returning from the chat screen.
		init();
	}

	public void loadCoach(){
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, CoachUrl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String str = responseInfo.result;
				Gson gs = new Gson();
				JsonObject jo = gs.fromJson(str, JsonObject.class);
				JsonElement je = jo.get("status");
				String status = je.getAsString();
				// Any status other than "ok" leaves details and the views as they were.
				if("ok".equals(status)){
					JsonObject object = jo.getAsJsonObject("data");
					details = gs.fromJson(object,
							Coach_details.class);
					updateCoachView();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				System.out.println(e.getMessage());
			}
		});
	}

	private void initView() {
		imageView=(ImageView)findViewById(R.id.plan_bg);
		userId=SharedPreferencesUtil.getInt(this, "user-id");
		ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_coach_info, imageView);
		findViewById(R.id.back).setOnClickListener(this);
		btn_bind = (Button) findViewById(R.id.btn_bind);
		btn_bind.setOnClickListener(this);
		btn_talk=(Button)findViewById(R.id.btn_talk);
		btn_talk.setOnClickListener(this);
        img=(ImageView)findViewById(R.id.img);
        imgPhoto = (ImageView) findViewById(R.id.photo);
		txtName = (TextView) findViewById(R.id.name);
		txtGender=(TextView)findViewById(R.id.gener) ;
		txtzizhi=(TextView)findViewById(R.id.zizhi);
		txtGoodAt = (TextView) findViewById(R.id.shanchang);
		txtIntro = (TextView) findViewById(R.id.intro);
		jibie=(TextView)findViewById(R.id.jibie);
		listView=(HorizontalListView)findViewById(R.id.list);
		TextView good=(TextView)findViewById(R.id.text_good);
		good.getPaint().setFakeBoldText(true);
		TextView intro=(TextView)findViewById(R.id.text_intro);
		intro.getPaint().setFakeBoldText(true);
		TextView zz=(TextView)findViewById(R.id.text_zhizi);
		zz.getPaint().setFakeBoldText(true);
		TextView myself=(TextView)findViewById(R.id.myself_img);
		myself.getPaint().setFakeBoldText(true);
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This uses details, so it does nothing until a load has succeeded.
				if (details == null) {
					return;
				}
				Intent intent = new Intent(CoachInfoActivity.this, ImageShower.class);
				intent.putExtra("path",details.getFigure());
				startActivity(intent);
			}
		});
	}

	private void updateCoachView() {
		// Clearing first keeps image URLs from piling up when onResume reloads the same coach.
		tupian.clear();

		// Ask whether this coach is already bound to the user; the random "ver" value avoids cached replies
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET,
				Constant.ISMY_COACH
						+ "?token=" + MD5Util.md5(userTime)
						+ "&coachId="
						+ details.getId()
						+ "&userId="
						+ userId
                        + "&ver"+ new Random().nextInt(9999)
				,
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
							JsonObject object = jo.getAsJsonObject("data");
							IsMy_plan plan = gs
									.fromJson(object, IsMy_plan.class);
							// "yes" means already bound, so the user may chat but not bind again;
							// any other answer shows the bind button instead.
							if (plan.getRes().equals("yes")) {
								btn_bind.setVisibility(View.GONE);
                                btn_talk.setVisibility(View.VISIBLE);
							} else {
								btn_bind.setVisibility(View.VISIBLE);
                                btn_talk.setVisibility(View.GONE);
							}

						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CoachInfoActivity.this, "有问题",
								Toast.LENGTH_SHORT).show();
					}
				});
		// The figure is fetched only when a non-empty URL exists; while loading or on error the
		// coach_no drawable is shown.
		if(details.getFigure()!=null&&details.getFigure().length()!=0)
		MyApplication.getInstance()
				.getImageLoader()
				.get(details
						.getFigure(),
						com.android.volley.toolbox.ImageLoader
								.getImageListener(imgPhoto,
										R.drawable.coach_no,
										R.drawable.coach_no), 200, 200);
		// A null gender leaves the layout defaults; any value other than "male" shows the female
		// text and icon.
		if(details.getGender()!=null){
			if(details.getGender().equals("male")){
				txtGender.setText("男");
				img.setImageResource(R.drawable.man);
			}else{
				img.setImageResource(R.drawable.woman);
				txtGender.setText("女");
			}
		}
		for(int i=0;i<details.getImage().size();i++){
			tupian.add(details.getImage().get(i).getUrl());
		}
		// With at least one URL the list gets an adapter and a click handler that opens the pager
		// at the tapped index; with none the list is hidden.
		if(tupian.size()!=0&&tupian!=null){
			imageUrls = tupian.toArray(new String[tupian.size()]);
			imgsAdapter=new CoachImgsAdapter(CoachInfoActivity.this,tupian);
			listView.setAdapter(imgsAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(CoachInfoActivity.this, ImagePagerActivity.class);
					intent.putExtra("images", imageUrls);
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			});
		}else {
			listView.setVisibility(View.GONE);
		}

		// Appending "" turns each field into a String for setText, so a null field shows the text
		// "null". The title fills both txtzizhi and jibie.
		txtGoodAt.setText(details.getSpecialty()+"");
		txtzizhi.setText(details.getTitle()+"");
		txtName.setText(details.getName()+"");
		jibie.setText(details.getTitle()+"");
		txtIntro.setText(details.getDiscription() + "");

	}

	/**
	 * Sends token, userId and coachId as a form POST; it reads details, so it is only reachable
	 * once details is set.
	 */
	private void bindCoach() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", MD5Util.md5(userTime) + "");
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("coachId", details.getId() + "");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constant.BIND_COACH, params,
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
							JSONObject jo = new JSONObject(str);
							String status = jo.getString("status");
							// On "ok" the buttons switch exactly as the bound check would show
							// them, without reloading.
							if (status.equals("ok")) {
								Toast.makeText(CoachInfoActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
								btn_bind.setVisibility(View.GONE);
                                btn_talk.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(CoachInfoActivity.this, "绑定失败",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(CoachInfoActivity.this, "绑定失败", Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Back starts MainActivity explicitly and finishes this screen rather than just popping
		// the stack.
		if (v.getId() == R.id.back) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		} else if (v.getId() == R.id.btn_bind) {
			dialog();
		} else if(v.getId() == R.id.btn_talk){

            // The talk button becomes visible through the bound check or a successful bind, both
            // of which run after details is set. A missing or empty IM account id makes the tap do
            // nothing.
            if(details.getIm_account().getAcc_id()!=null&&details.getIm_account().getAcc_id().length()!=0){
                String account = details.getIm_account().getAcc_id();
                startP2PSession(this,  account);
            }

        }
	}
	 /**
	  * Opens a peer-to-peer chat screen with the given IM account id through NimUIKit.
	  */
	 private void startP2PSession(Context context,String account) {
	        NimUIKit.startChatting(this, account, SessionTypeEnum.P2P, null);
	    }


    private void dialog() {
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.dialog_alert3, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the back key and outside taps leave it open and only the two buttons
		// close it.
		dialog.setCancelable(false);
		dialog.show();
		// The custom layout is set after show() so the dialog's own layout, which is installed
		// when it is shown, does not overwrite it.
		dialog.getWindow().setContentView(layout);
		Button btnOK = (Button)layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bind request is only sent once OK is pressed; Cancel just dismisses.
				bindCoach();
				dialog.dismiss();
			}
		});
		Button btnCancel = (Button)layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
