/*
 * Phone-registration screen that validates a phone number, requests an SMS verification code from
 * Constant.SEND_CODE, and submits phone, code and hashed password to Constant.PHONE_PASS_REGISTER.
 * Clicks on the layout's buttons go through onClick to send, register or the password-visibility
 * toggle. Both requests carry a token that is the MD5 of the int stored under Constant.USERTIME,
 * and both show AppProgressBar until their callback closes it. After a code is sent, a worker
 * thread feeds the handler once a second, so the code button counts down and stays unclickable
 * until the countdown ends.
 */
package com.talriren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.LoginActivity;
import com.talriren.aircoach_user.R;
import com.talriren.aircoach_user.RegisterActivity;
import com.talriren.aircoach_user.RegisterDetailActivity;
import com.talriren.entity.MD5Util;
import com.talriren.model.Utils;

public class FragRegister0 extends Fragment implements View.OnClickListener {
    /**
     * Runtime class name, used only as the log tag for the lifecycle messages.
     */
    private String tag = this.getClass().getName();
    private View rootView;
    private RegisterActivity activity;
    private EditText bind_phone;
    private EditText use_password;
    private ImageView style;
    /**
     * True while the password field shows plain text; each tap on the style icon flips it.
     */
    private Boolean passwordShown = false;
    private Button btn_next;
    private TextView validate_btn;
    private EditText validate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a RegisterActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (RegisterActivity) getActivity();
        Log.d(tag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");
        // rootView outlives view recreation, so inflation and the listener wiring in initView
        // happen once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.register_phone, null);
            initView();
        }
        // A cached rootView can still be attached to the container of an earlier view; detaching
        // it first avoids the "child already has a parent" IllegalStateException when the fragment
        // manager adds it again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initView() {
        bind_phone = (EditText) rootView.findViewById(R.id.bind_phone);
        use_password = (EditText) rootView.findViewById(R.id.use_password);
        validate = (EditText) rootView.findViewById(R.id.validate);
        style = (ImageView) rootView.findViewById(R.id.style);
        validate_btn = (TextView) rootView.findViewById(R.id.validate_btn);
        // The next and back buttons are only wired here; their views are not kept in fields.
        rootView.findViewById(R.id.btn_next).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        style.setOnClickListener(this);
        validate_btn.setOnClickListener(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(tag, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(tag, "onDetach");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            case R.id.validate_btn:
                send();
                break;
            case R.id.style:
                // Hidden → visible-password input type, HideReturnsTransformationMethod and the on
                // icon; shown → password input type, PasswordTransformationMethod and the off
                // icon.
                if (passwordShown == false) {
                    style.setBackgroundResource(R.drawable.icon_on);
                    use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    use_password.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else if (passwordShown == true) {
                    use_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    style.setBackgroundResource(R.drawable.icon_off);
                    use_password.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                passwordShown = !passwordShown;
                use_password.postInvalidate();
                // Places the cursor after the last character, so after the toggle typing continues
                // at the end of the text.
                CharSequence text = use_password.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
                break;
            case R.id.btn_next:
                register();
                break;
        }
    }

    private void send() {
        // length() counts raw characters, so a field of only spaces passes here and reaches
        // Utils.checkPhone as an empty trimmed string.
        if (bind_phone.length() == 0) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            String ph = bind_phone.getText().toString().trim();
            Boolean msn = Utils.checkPhone(ph);
            if (msn.equals(false)) {
                Toast.makeText(getActivity(), "手机号有误", Toast.LENGTH_SHORT).show();
            } else {
                // The token is the MD5 of the int saved under Constant.USERTIME; the same
                // derivation is used in register.
                int exact = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
                RequestParams params = new RequestParams();
                // The progress bar opens before the request, and every callback path below closes
                // it, including the catch.
                AppProgressBar.checkAndCreateProgressBar(getActivity());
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
                                    JsonObject jsonObject = gs.fromJson(str, JsonObject.class);
                                    JsonElement je = jsonObject.get("status");
                                    String status = je.getAsString();
                                    // Only status "ok" starts the countdown; any other status
                                    // shows the retry toast, and a body without status or not JSON
                                    // throws into the catch, which only closes the progress bar.
                                    if ("ok".equals(status)) {
                                        // Blocks repeat code requests until the worker thread
                                        // re-enables the button.
                                        validate_btn.setClickable(false);
                                        Toast.makeText(getActivity(), "已发送", Toast.LENGTH_SHORT).show();
                                        // 60-second countdown before the code can be requested again;
                                        // it ends early once the fragment has left its activity
                                        new Thread() {
                                            // Seconds left; the countdown starts from 60.
                                            int time = 60;
                                            @Override
                                            public void run() {
                                                // Each message carries time before it is
                                                // decremented: messages go out with 60, 59, …, 1,
                                                // and the loop stops after 1 or earlier once
                                                // getActivity() returns null.
                                                do {
                                                    SystemClock.sleep(1000);
                                                    Message msg = Message.obtain();
                                                    msg.what = time;
                                                    time--;
                                                    handler.sendMessage(msg);
                                                }
                                                while (time != 0 && getActivity() != null);
                                                // Posted through the handler so the button is
                                                // re-enabled on the handler's thread rather than on
                                                // this worker thread.
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        validate_btn.setClickable(true);
                                                    }
                                                });
                                            }
                                        }.start();

                                    } else {
                                        Toast.makeText(getActivity(), "发送失败，请重试", Toast.LENGTH_SHORT).show();
                                    }
                                    AppProgressBar.closeProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppProgressBar.closeProgressBar();
                                }
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                AppProgressBar.closeProgressBar();
                                // The toast is skipped once the fragment is no longer attached to
                                // an activity.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "发送失败,网络异常", Toast.LENGTH_SHORT).show();
                            }
                        });
            }

        }
    }

    private void register() {
        // Checks stop at the first failure in this order: empty phone, empty code, password under
        // six characters (counted before trimming), then Utils.isLetterDigit on the trimmed
        // password.
        if (bind_phone.length() == 0) {
            Toast.makeText(getActivity(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (validate.length() == 0) {
            Toast.makeText(getActivity(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (use_password.length() < 6) {
            Toast.makeText(getActivity(), "密码不能为空且为六位及以上", Toast.LENGTH_SHORT).show();
        } else {
            String tel = bind_phone.getText().toString().trim();
            String code = validate.getText().toString().trim();
            String mima = use_password.getText().toString().trim();

            Boolean msn = Utils.isLetterDigit(mima);
            if (msn.equals(false)) {
                Toast.makeText(getActivity(), "密码必须包括英文和数字", Toast.LENGTH_SHORT).show();
            } else {
                int exact = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
                RequestParams params = new RequestParams();
                AppProgressBar.checkAndCreateProgressBar(getActivity());
                // Phone and code go out as trimmed text; the password goes out only as
                // Utils.doubleMd5 of the trimmed text.
                params.addBodyParameter("token", "" + MD5Util.md5(exact));
                params.addBodyParameter("mobile", tel);
                params.addBodyParameter("password", "" + Utils.doubleMd5(mima));
                params.addBodyParameter("verify", code);
                HttpUtils http = new HttpUtils();
                http.send(HttpRequest.HttpMethod.POST, Constant.PHONE_PASS_REGISTER, params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(long total, long current, boolean isUploading) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    String str = responseInfo.result;
                                    Gson gs = new Gson();
                                    JsonObject jsonObject = gs.fromJson(str, JsonObject.class);
                                    JsonElement je = jsonObject.get("status");
                                    // data is read as a string before status is examined: on
                                    // success it holds the value saved as userXXID, otherwise the
                                    // reason matched below; a missing or non-primitive data throws
                                    // into the catch, which reports failure.
                                    JsonElement je1 = jsonObject.get("data");
                                    String add = je1.getAsString();
                                    String status = je.getAsString();
                                    if ("ok".equals(status)) {
                                        // Saves the returned id, login type "phone" and an empty
                                        // user name, then opens RegisterDetailActivity without
                                        // finishing this activity.
                                        SharedPreferencesUtil.set(getActivity(), "userXXID", add);
                                        SharedPreferencesUtil.set(getActivity(), "type", "phone");
                                        SharedPreferencesUtil.set(getActivity(), "userName", "");
                                        Intent intent = new Intent(getActivity(), RegisterDetailActivity.class);
                                        startActivity(intent);
                                    } else if (add.equals("mobile exists")) {
                                        Toast.makeText(getActivity(), "用户已存在", Toast.LENGTH_SHORT).show();
                                        SharedPreferencesUtil.set(getActivity(), "type", "phone");
                                        startActivity(new Intent(getActivity(), LoginActivity.class));
                                        getActivity().finish();
                                    } else if (add.equals("verify faild")) {
                                        Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                                    }
                                    AppProgressBar.closeProgressBar();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppProgressBar.closeProgressBar();
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), "注册失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A network failure only closes the progress bar; no message is
                                // shown.
                                AppProgressBar.closeProgressBar();

                            }
                        });

            }

        }

    }

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper; it receives
     * the countdown ticks from the worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // what is the pre-decrement value, so 60 shows 59 and 2 shows 1; 1 gives 0, which
            // restores the label and the shape background.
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

}
