/*
 * Lets the signed-in user view and edit a profile. onCreate reads a stored time value and draws a
 * random number, then loadUserDetail fetches the record over HTTP and fills the name, height,
 * weight, birthday, gender and avatar views. Tapping a row opens a number picker or date picker
 * that writes straight into the text views and dateStr. Tapping the avatar opens a single-image
 * selector; its result is downscaled and saved as a JPEG, which sets file_name and imgPath. Submit
 * starts an object-storage upload of that file and posts the form, and after a successful post,
 * back hands the new avatar URL to ModelSingle.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.toolbox.ImageLoader;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Tools;
import com.talriren.entity.User_detail;
import com.talriren.model.ModelSingle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfoActivity extends Activity implements View.OnClickListener {
	private CircleImageView imagePhoto;
	private TextView name;
	private TextView height;
	private TextView weight;
	private TextView birthday;
	private TextView gender;
	private TextView submit;
	private DatePickerDialog datePickerDialog;
	private User_detail userDetail;
	int userId;
	/**
	 * Name of the saved avatar JPEG; it stays empty until saveBitmap runs, and every "was a new
	 * avatar picked" check tests its length.
	 */
	String file_name = "";
	private OSS oss;
	private String imgPath = "";
	/**
	 * Base address taken from the system property when it is set; file_name is appended to it to
	 * form the avatar URL that is posted and stored in preferences.
	 */
	private String imgURL = System.getProperty("aircoach.images", "http://image-test.photos.example/image/");
	private int userTime;
	/**
	 * Birthday posted on submit, in yyyy-MM-dd form; it is replaced by the server value on load
	 * and by the date picker.
	 */
	private String dateStr = "1987-01-01";
	/**
	 * Drawn once per activity in the range 0 to 9998; it is appended both to the detail URL and to
	 * the saved image file name.
	 */
	private int random;
	/**
	 * Becomes true only after the server accepts an update; back reads it to decide whether to
	 * report the new avatar.
	 */
	private boolean state = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_info);
		Random rn = new Random();
		random = rn.nextInt(9999);
		// Hashed by MD5Util.md5 to form the token that both requests carry.
		userTime = SharedPreferencesUtil.getInt(this, Constant.USERTIME);
		initView();
		loadUserDetail();
	}

	/**
	 * Builds the GET URL from Constant.USER_DETAIL, the token, the user id and random. On an "ok"
	 * status it maps "data" into userDetail and fills the views. It runs from onCreate and again
	 * after a successful update.
	 */
	public void loadUserDetail() {
		userId = SharedPreferencesUtil.getInt(this, "user-id");
		String user_main = Constant.USER_DETAIL + MD5Util.md5(userTime) + "&id=" + userId + "&ver"
				+ random;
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
					try {
						// Any exception while mapping or filling the views is swallowed, such as a
						// null gender at the equals call, so views not yet reached keep their old
						// text.
						userDetail = gs.fromJson(object, User_detail.class);
						// Appending "" turns a null field into the text "null", which later passes
						// updateUserInfo's non-empty checks.
						name.setText(userDetail.getName()+"");
						height.setText(userDetail.getHeight()+"");
						weight.setText(userDetail.getWeight()+"");
						birthday.setText(userDetail.getBirthday()+"");
						// Keeps the server birthday in dateStr, so a submit that never opens the
						// date picker resends it.
						dateStr = userDetail.getBirthday();
						if (userDetail.getFigure() != null && userDetail.getFigure().length() != 0) {
							// Loads a 300x300 image through the application's Volley loader,
							// showing coach_no while loading and on error.
							MyApplication.getInstance().getImageLoader().get(userDetail.getFigure(),ImageLoader.getImageListener(imagePhoto, R.drawable.coach_no, R.drawable.coach_no), 300, 300);
						}
						// Every gender other than exactly "male" shows the second label.
						if (userDetail.getGender().equals("male")) {
							gender.setText("男");
						} else {
							gender.setText("女");
						}
					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error.getMessage());
			}
		});
	}

	/**
	 * Creates the OSS client used by asyncPutObjectFromLocalFile, with 15-second timeouts, 5
	 * concurrent requests and 2 retries. It then wires the click listeners; the avatar gets its
	 * own listener, which opens the image picker.
	 */
	private void initView() {
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15000); // 连接超时
		conf.setSocketTimeout(15000); // socket超时
		conf.setMaxConcurrentRequest(5); // 最大并发请求数
		conf.setMaxErrorRetry(2); // 失败后最大重试次数
		oss = new OSSClient(this, "http://oss-cn-beijing.aliyuncs.com", Tools.credentialProvider, conf);

		findViewById(R.id.back).setOnClickListener(this);
		submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		findViewById(R.id.layout_height).setOnClickListener(this);
		findViewById(R.id.layout_weight).setOnClickListener(this);
		findViewById(R.id.layout_birth).setOnClickListener(this);
		height = (TextView) findViewById(R.id.height);
		weight = (TextView) findViewById(R.id.weight);
		birthday = (TextView) findViewById(R.id.birthday);
		gender = (TextView) findViewById(R.id.gender);
		imagePhoto = (CircleImageView) findViewById(R.id.avatar);
		imagePhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showSystemPickerDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The URL is handed over through ModelSingle only when an avatar was saved and an
			// update succeeded, so a caller that gets RESULT_OK can read it there.
			if ((file_name.length() != 0)&&state) {
				String path = imgURL + file_name;
				ModelSingle.getInstance().setModel(path);
				setResult(Activity.RESULT_OK);
			}
			state = false;
			finish();
			break;
		case R.id.submit:
			// 完成
			AppProgressBar.checkAndCreateProgressBar(ProfileInfoActivity.this);
			if (file_name.length() != 0) {
				Toast.makeText(this, "头像上传中", Toast.LENGTH_SHORT).show();
				// The upload runs on a new thread, and updateUserInfo below is called at once
				// without waiting for it; the posted figure URL depends only on file_name.
				new Thread(new Runnable() {
					public void run() {
						asyncPutObjectFromLocalFile();
					}
				}).start();
			}
			AppProgressBar.closeProgressBar();
			updateUserInfo();
			break;
		case R.id.layout_height:
			// Height range is 145 to 190, starting at 165. Only a change event writes the text, so
			// pressing ok without scrolling leaves the height as it was.
			NumberPicker mPicker = new NumberPicker(this);
			mPicker.setMinValue(145);
			mPicker.setMaxValue(190);
			mPicker.setValue(165);
			mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					height.setText(String.valueOf(newVal));
				}
			});
			AlertDialog mAlertDialog = new AlertDialog.Builder(this).setTitle("身高(Cm)").setView(mPicker)
					.setPositiveButton("ok", null).create();
			mAlertDialog.show();

			break;
		case R.id.layout_weight:
			// Weight range is 45 to 110, starting at 50, with the same change-only update.
			NumberPicker mPicker1 = new NumberPicker(this);
			mPicker1.setMinValue(45);
			mPicker1.setMaxValue(110);
			mPicker1.setValue(50);
			mPicker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					weight.setText(String.valueOf(newVal));
				}
			});
			AlertDialog mAlertDialog1 = new AlertDialog.Builder(this).setTitle("体重(Kg)").setView(mPicker1)
					.setPositiveButton("ok", null).create();
			mAlertDialog1.show();

			break;
		case R.id.layout_birth:
			// The dialog is built once and reused, so it reopens at the last chosen date. Building
			// it starts at month 0, which is January, and resets dateStr to the default even if a
			// birthday was loaded.
			if (datePickerDialog == null) {
				datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						dateStr = formatDate(year, monthOfYear, dayOfMonth);
						birthday.setText(dateStr);
					}
				}, 1987, 00, 01);
				dateStr = "1987-01-01";
			}
			datePickerDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast for the first empty value among height, weight and dateStr. Otherwise it POSTs
	 * id, token, birthday, weight and height, plus figure when an avatar was saved.
	 */
	private void updateUserInfo() {
		String hei = height.getText().toString().trim();
		String wei = weight.getText().toString().trim();

		if (hei.length() == 0) {
			Toast.makeText(this, "身高不能为空且为数字", Toast.LENGTH_SHORT).show();
		} else if (wei.length() == 0) {
			Toast.makeText(this, "体重不能为空且为数字", Toast.LENGTH_SHORT).show();
		} else if (dateStr == null || dateStr.length() == 0) {
			Toast.makeText(this, "请选择生日", Toast.LENGTH_SHORT).show();
		} else {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", userId + "");
			if (file_name.length() != 0) {
				params.addBodyParameter("figure", imgURL + file_name);
			}
			params.addBodyParameter("token", MD5Util.md5(userTime) + "");
			params.addBodyParameter("birthday", dateStr);
			params.addBodyParameter("weight", wei);
			params.addBodyParameter("height", hei);

			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, Constant.UPDATE_USER_INFO, params,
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
							try {
								JSONObject jo = new JSONObject(str);
								// On success it reloads the details to refresh the views and sets
								// state, which lets back report the avatar.
								if (jo.getString("status").equals("ok")) {
									loadUserDetail();
									Toast.makeText(ProfileInfoActivity.this, "正在修改", Toast.LENGTH_SHORT).show();
									state = true;
								} else {
									Toast.makeText(ProfileInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * Clearing the calendar to zero first means the time fields come from the epoch rather than
	 * the current moment. month is 0-based, so (1987, 0, 1) gives "1987-01-01".
	 */
	private static String formatDate(int year, int month, int day) {
		// 月份以0-11表示，日期以1开始
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(0);
		cal.set(year, month, day);
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	public void asyncPutObjectFromLocalFile() {
		// Puts the file at imgPath into the "aircoach-test" bucket under the key "image/" +
		// file_name.
		PutObjectRequest put = new PutObjectRequest("aircoach-test", "image/" + file_name, imgPath);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});
		// 异步上传时可以设置回调接口
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");
				// The client answers on its own thread, so the toast goes to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ProfileInfoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
					}
				});
				// The avatar URL is stored in preferences only when the upload succeeds.
				SharedPreferencesUtil.set(ProfileInfoActivity.this, "userImgurl", imgURL + file_name);
			}

			// Failures are only logged; nothing resets file_name or tells the user.
			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException,
					ServiceException serviceException) {
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	/**
	 * Asks for exactly one image with the camera allowed, using request code 1. onActivityResult
	 * does not check that code.
	 */
	private void showSystemPickerDialog() {
		Intent intent = new Intent(ProfileInfoActivity.this, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 获取选择的图片路径
			List<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
			if (path != null && path.size() > 0) {
				DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.coach_no)
						.showImageForEmptyUri(R.drawable.coach_no).cacheInMemory().cacheOnDisc()
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
				com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader
						.getInstance();
				// Shows the picked original right away; the resized copy below only feeds the
				// upload.
				imageLoader.displayImage("file://" + path.get(0), imagePhoto, options);
				try {
					String about_path = path.get(0);
					Bitmap bitmap = revitionImageSize(about_path);
					String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImgAirCoach";
					// The name is "uu_user_img_" + device UUID + "5" + random + ".jpg". Picking
					// again in the same activity reuses this name, and saveBitmap deletes the
					// older file first.
					String filePath = dirPath + "/uu_user_img_" + DeviceUtil.getUUID(this) + "5" + random + ".jpg";
					File f = new File(dirPath);
					if (!f.exists()) {
						try {
							f.mkdirs();
						} catch (Exception e) {
						}
					}
					// saveBitmap sets file_name and imgPath, which arms the upload and the figure
					// parameter on submit.
					saveBitmap(this, bitmap, filePath);
				} catch (Exception e) {
					Toast.makeText(this, "系统相机异常", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * The first pass decodes only the bounds, and then the loop finds the smallest i at which both
	 * sides shifted right by i are at most 1000. For a 3000x2000 image, i=2 gives 750x500, so
	 * inSampleSize is 4. The stream is reopened because the bounds pass used it up, and an
	 * IOException returns null.
	 */
	public static Bitmap revitionImageSize(String path) {
		Bitmap bitmap = null;
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int i = 0;
			while (true) {
				if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
					break;
				}
				i++;
			}
			in = new BufferedInputStream(new FileInputStream(new File(path)));
			options.inSampleSize = (int) Math.pow(2.0D, i);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * file_name and imgPath are set before writing, so they hold even if the write fails. The JPEG
	 * is saved at quality 100, and a null bitmap leaves an empty file.
	 */
	public void saveBitmap(Context context, Bitmap bm, String path) {
		Log.e("", "保存图片");
		try {
			File f = new File(path);
			file_name = f.getName();
			imgPath = f.getPath();
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			if (bm != null) {
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.flush();
			out.close();
			Log.e("", "已经保存");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}
}
