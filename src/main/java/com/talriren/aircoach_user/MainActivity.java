/*
 * Runs the app's main screen, which shows one of three tab fragments in R.id.id_content. On
 * creation it starts a version check. If the server's version id is higher than the installed
 * version code, it shows an update dialog that downloads the APK to external storage and opens it
 * with the package installer. When started with a "first" extra, it also loads the user's plan
 * details into the guide overlay and logs the user into the NIM SDK with the IM account the server
 * returns. The version fields, pBar and apkName are written by HTTP callbacks and the download
 * thread and read back on the main thread through handler1.
 */
package com.talriren.aircoach_user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.entity.Detail;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Version_Update;
import com.talriren.fragment.MyFragment;
import com.talriren.fragment.NextFindFragment;
import com.talriren.fragment.TrainingFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * Single holder handed to fragments through getFragment; num stays null until setFragment
     * receives a non-zero value.
     */
    private FragmentArguments arguments = new FragmentArguments();
    /**
     * Mutable argument holder whose num field is null when nothing has been set.
     */
    public class FragmentArguments {
        public Integer num;

    }

    private TextView m1;
    private TextView m2;
    private TextView m3;
    private RelativeLayout mHome;
    private ImageView mplay;
    private ImageView mcircle;
    private ImageView mmy;
    private RelativeLayout mTabCircle;
    private RelativeLayout mTabMy;
    /**
     * The three tab fragments are created lazily on first selection or picked up in
     * onAttachFragment; null means the tab has not been added to the fragment manager yet.
     */
    private TrainingFragment mTab01;
    private NextFindFragment mTab02;
    private MyFragment mTab03;

    /**
     * Filled by the version() response and read later by showUpdateDialog and the download thread.
     */
    private String versionUrl;
    private String versionName;
    private String versionDescription;
    private int versionCode;
    private Boolean versionForce;
    Version_Update versionUpdate;
    /**
     * Created anew for each download and updated from the background download thread.
     */
    private ProgressDialog pBar;
    /**
     * Set by the download thread from the last path segment of the URL; update() uses it to find
     * the saved file.
     */
    private String apkName;


    public static void start(Context context) {
        start(context, null);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and finishes
     * the activities above it, instead of stacking a new copy.
     */
    public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so both a missing "num" and an explicit 0 keep
     * the previous value; a stored 2 followed by an empty bundle stays 2.
     */
    public void setFragment(Bundle arguments) {

        if(arguments.getInt("num")!=0) {
            this.arguments.num = arguments.getInt("num");
        }

    }
    public FragmentArguments getFragment() {
        return arguments;
    }

    /**
     * 登录云信
     */
    private AbortableFuture<LoginInfo> loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.style_mainactivity);
        // Runs before initView; it looks up its own views and also registers the overlay's finish
        // button with this activity as listener.
        initGuideAndPlan();
        // The version check runs on its own thread, which gets a Looper prepared first; the
        // outcome reaches the UI through handler1, which belongs to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    version();
                } catch (Exception e) {
                    e.printStackTrace();
                    Looper.loop();
                }
            }
        }).start();

        initView();
        initEvent();
        // Shows the training tab at startup; icons start from the layout's defaults because
        // resetImgs is not called here.
        setSelect(0);

    }

    /**
     * Sends a GET to Constant.BASE + "ver/latest/user" with a token made by MD5Util.md5 from the
     * stored USERTIME int. A reply shaped as {"status":"ok","data":{...}} is mapped to
     * Version_Update. Any other status, a parse error or a network failure is ignored, and no
     * dialog appears.
     */
    private void version() {

        int exact = SharedPreferencesUtil.getInt(this,Constant.USERTIME);

        String url_down = Constant.BASE + "ver/latest/user?token=" + MD5Util.md5(exact);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url_down, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String str = responseInfo.result;
                    Gson gs = new Gson();
                    JsonObject jo = gs.fromJson(str, JsonObject.class);
                    JsonElement je = jo.get("status");
                    String status = je.getAsString();
                    if ("ok".equals(status)) {
                        JsonObject object = jo.getAsJsonObject("data");
                        versionUpdate = gs.fromJson(object, Version_Update.class);
                        versionCode = versionUpdate.getId();
                        versionForce = versionUpdate.getForce();
                        versionUrl = versionUpdate.getUrl();
                        versionDescription = versionUpdate.getRemark();
                        versionName = versionUpdate.getVer();
                        // The server's version id travels as the message's what value, and
                        // handler1 compares it with the installed code.
                        handler1.sendEmptyMessage(versionCode);
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
            }
        });

    }


    int verCode;
    /**
     * Runs on the main thread; compares the server id in msg.what with Common.getVerCode, so
     * server 12 against installed 11 shows the dialog, while 11 or lower shows nothing.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            verCode = Common.getVerCode(MainActivity.this.getApplicationContext());

            if (msg.what > verCode) {
                showUpdateDialog();
            }
        }

    };

    private RelativeLayout mfirst;

    /**
     * Only a non-null "first" extra triggers the plan load and IM login, and the guide overlay
     * becomes visible only when that extra equals "first". Exceptions here are swallowed, so the
     * screen still opens.
     */
    private void initGuideAndPlan() {
        try {
            mfirst = (RelativeLayout) findViewById(R.id.first_model);
            findViewById(R.id.finish).setOnClickListener(this);

            String first = getIntent().getStringExtra("first");
            if (first != null) {
                if (first.equals("first")) {
                    mfirst.setVisibility(View.VISIBLE);
                }
                loadPlanAndLoginYX();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Chooses the user identifier from the stored login type: openID for "weixin", userXXID for
     * "phone", and an empty string for any other type.
     */
    private void loadPlanAndLoginYX() {
        String type = SharedPreferencesUtil.get(this, "type");
        String uuid = "";
        int exact=SharedPreferencesUtil.getInt(this,Constant.USERTIME);
        if (type.equals("weixin"))
            uuid = SharedPreferencesUtil.get(this, "openID");
        else if (type.equals("phone")) {
            uuid = SharedPreferencesUtil.get(this, "userXXID");
        }

        final TextView dongzuo = (TextView) findViewById(R.id.dongzuo);
        final ImageView imageView3 = (ImageView) findViewById(R.id.plan_bg);
        final TextView bmi = (TextView) findViewById(R.id.bmi);
         // Appends "&ver" followed by a random number from 0 to 9998, so two calls seldom produce
         // the same URL.
         String user_main = Constant.XXID_LOGIN + "?token=" + MD5Util.md5(exact) + "&xxid=" + uuid + "&type=" + type
                + "&ver" + new Random().nextInt(9999);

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
                  try {
                      JsonObject object = jo.getAsJsonObject("data");
                      Detail data1 = gs.fromJson(object, Detail.class);
                      // BMI comes from local preferences, not from the response.
                      bmi.setText(SharedPreferencesUtil.get(MainActivity.this, "BMI"));
                      dongzuo.setText(data1.getPlan().getName());
                      String account = data1.getIm_account().getAcc_id();
                      String token = data1.getIm_account().getToken();
                      // Logs into IM with the account from the response before the plan image is
                      // handled, so the login has already started even if a later step throws.
                      loginYX(account, token);
                      // A plan_id of 0 leaves the image view unchanged; any exception in this
                      // block, such as a null plan or im_account, shows the bundled header
                      // drawable instead.
                      if (data1.getPlan_id() != 0) {
                          ImageLoader.getInstance().displayImage(data1.getPlan().getFigure_preview(), imageView3);
                      }
                  }catch (Exception e){
                      ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_my_header, imageView3);

                  }

                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
            }
        });

    }


    /**
     * 登录云信
     */
    private void loginYX(final String account, final String token) {
        // Stores the future in loginRequest; only success is logged, while failure codes and
        // exceptions are dropped without a retry.
        LoginInfo loginInfo = new LoginInfo(account, token);
        loginRequest = NIMClient.getService(AuthService.class).login(loginInfo);
        loginRequest.setCallback(new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                LogUtil.i(TAG, "login success");

            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }

        });
    }



    /**
     * 更新提示对话框
     */
    private void showUpdateDialog() {
        // Title and message come from the version fields set by version(); setCancelable(false)
        // stops back or outside taps from closing the dialog, so a button must be chosen.
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本" + versionName);
        builder.setMessage("" + versionDescription);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Downloads only when external storage is mounted; otherwise a toast asks for an
                // SD card and nothing is fetched.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile(versionUrl);

                }
                else{
                    Toast.makeText(MainActivity.this, "SD卡不可用，请插入SD卡",
                            Toast.LENGTH_SHORT).show();
                }

            }

            // The url argument only supplies the file name, while the request itself uses the
            // versionUrl field; the two match because the caller passes versionUrl.
            private void downFile(final String url) {
                pBar = new ProgressDialog(MainActivity.this);
                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pBar.setTitle("正在下载");
                pBar.setMessage("请稍候...");
                pBar.setProgress(0);
                pBar.show();

                new Thread() {
                    public void run() {
                        HttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(versionUrl);
                        HttpResponse response;
                        try {
                            response = client.execute(get);
                            HttpEntity entity = response.getEntity();
                            // The content length becomes the progress maximum; an unknown length
                            // comes back as -1.
                            int length = (int) entity.getContentLength();

                            pBar.setMax(length); //设置进度条最大值
                            InputStream is = entity.getContent();
                            FileOutputStream fileOutputStream = null;
                            // Takes everything after the last '/', so a URL ending in
                            // /files/app.apk saves as app.apk in the external storage root.
                            apkName = url.substring(url.lastIndexOf("/") + 1, url.length());

                            if (is != null) {

                                File file = new File(
                                        Environment.getExternalStorageDirectory(),
                                        apkName);  //保存到SD卡根目录下，跟上面url最后文件名对应

                                fileOutputStream = new FileOutputStream(file);
                                // Reads 1 KB at a time and adds each read count to the progress,
                                // so reads of 1024, 1024 and 500 bytes end at 2548.
                                byte[] buf = new byte[1024];

                                int ch = -1;
                                int process = 0; //初始化下载进度

                                while ((ch = is.read(buf)) != -1) {
                                    fileOutputStream.write(buf, 0, ch);
                                    process += ch;
                                    pBar.setProgress(process);  //每次循环对进度条进行更新
                                }
                            }
                            fileOutputStream.flush();
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            // Called only after the file is written and closed, so the installer
                            // sees the complete APK.
                            down();
                        } catch (Exception e) {
                            e.printStackTrace();
                            pBar.dismiss();
                        }
                    }
                }.start();
            }
        });
        // Only a non-forced update gets a cancel button; when versionForce is true, accepting is
        // the only way out.
        if (!versionForce) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        }
        builder.create().show();
    }


    /**
     * Posts to handler1 so that closing the dialog and launching the installer happen on the main
     * thread rather than the download thread.
     */
    private void down() {
        handler1.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });
    }


    /**
     * Opens the downloaded file with ACTION_VIEW and the APK MIME type, which hands it to the
     * system package installer; it depends on apkName having been set by the download.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkName)), "application/vnd.android.package-archive");
        startActivity(intent);
    }



    /**
     * Must run after initView, since it uses the layouts that initView looks up.
     */
    private void initEvent() {
        mHome.setOnClickListener(this);
        mTabCircle.setOnClickListener(this);
        mTabMy.setOnClickListener(this);
    }

    private void initView() {
        m1 = (TextView) findViewById(R.id.mainben);
        m2 = (TextView) findViewById(R.id.mainfa);
        m3 = (TextView) findViewById(R.id.mainwo);
        mplay = (ImageView) findViewById(R.id.play);
        mcircle = (ImageView) findViewById(R.id.cirlce);
        mmy = (ImageView) findViewById(R.id.my);
        mHome = (RelativeLayout) findViewById(R.id.id_training);
        mTabCircle = (RelativeLayout) findViewById(R.id.id_circle);
        mTabMy = (RelativeLayout) findViewById(R.id.id_my);

    }

    /**
     * Uses one transaction to hide every tab added so far, then adds the chosen tab on first use
     * or shows it afterwards, and highlights its icon and label in orange (255,82,0). Other tabs
     * are greyed by resetImgs in onClick, not here.
     */
    @SuppressWarnings("all")
    private void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragment(transaction);

        switch (i) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new TrainingFragment();
                    transaction.add(R.id.id_content, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                mplay.setBackgroundResource(R.drawable.myplan_on);
                m1.setTextColor((Color.rgb(255,82,0)));
                // Registered again each time tab 0 is chosen; when the fragment reports true, the
                // screen switches to tab 1 and the training icon and label are greyed by hand,
                // because resetImgs is not called on this path.
                mTab01.setSkipCall(new TrainingFragment.SkipCall() {
                    @Override
                    public void skipTo(boolean isTrue) {
                        if(isTrue) {
                            setSelect(1);
                            mplay.setBackgroundResource(R.drawable.myplan_no);
                            m1.setTextColor((Color.rgb(118,118,118)));
                        }
                    }
                });
                break;

            case 1:
                if (mTab02 == null) {
                    mTab02 = new NextFindFragment();
                    transaction.add(R.id.id_content, mTab02);
                } else {
                    transaction.show(mTab02);

                }
                mcircle.setBackgroundResource(R.drawable.faxian_on);
                m2.setTextColor((Color.rgb(255,82,0)));
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new MyFragment();
                    transaction.add(R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);

                }
                mmy.setBackgroundResource(R.drawable.me_on);
                m3.setTextColor((Color.rgb(255,82,0)));
                break;
        }
        transaction.commit();
    }

    /**
     * Hides only the tabs already created; null tabs are skipped because they are not in the
     * manager.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
    }

    @Override
    public void onClick(View v) {
        resetImgs();
        switch (v.getId()) {
            case R.id.finish:
                mfirst.setVisibility(View.GONE);
                setSelect(0);
                break;
            case R.id.id_training:
                setSelect(0);
                break;
            case R.id.id_circle:
                setSelect(1);
                break;
            case R.id.id_my:
                setSelect(2);
                break;
            default:
                break;
        }
    }

    private void resetImgs() {
        mplay.setBackgroundResource(R.drawable.myplan_no);
        m1.setTextColor((Color.rgb(118,118,118)));
        mcircle.setBackgroundResource(R.drawable.faxian_no);
        m2.setTextColor((Color.rgb(118,118,118)));
        mmy.setBackgroundResource(R.drawable.me_no);
        m3.setTextColor((Color.rgb(118,118,118)));
    }

    /**
     * When the activity is recreated, the fragment manager reattaches the saved fragments while
     * these fields are still null. Filling them here lets setSelect show those fragments instead
     * of adding duplicates, and fields that are already set are left alone.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "onAttachFragment");
        if (mTab01 == null && fragment instanceof TrainingFragment) {
            mTab01 = (TrainingFragment) fragment;
        } else if (mTab02 == null && fragment instanceof NextFindFragment) {
            mTab02 = (NextFindFragment) fragment;
        } else if (mTab03 == null && fragment instanceof MyFragment) {
            mTab03 = (MyFragment) fragment;
        }
    }


}
