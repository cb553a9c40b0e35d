/*
 * Builds the user's training home screen and keeps it in step with the server and the chat
 * service. On each resume it registers three NIM message observers and fetches the user's detail
 * over HTTP. A successful response is parsed into the `data1` field, and `setData` then fills the
 * plan, coach and diet views from it. `onClick` reads that same cached field, so most buttons only
 * work after a fetch has succeeded. The observers are removed again in `onPause`; they toggle the
 * new-message indicator and show the latest conversation's text and time. The host receives
 * `skipTo(true)` through `SkipCall` when the standard-plan coach card or the customise button is
 * tapped.
 */
package com.talriren.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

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
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.CoachInfoActivity;
import com.talriren.aircoach_user.CoachPlanActivity;
import com.talriren.aircoach_user.Common;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.MyApplication;
import com.talriren.aircoach_user.R;
import com.talriren.aircoach_user.RouleiActivity;
import com.talriren.aircoach_user.YouzhiAcvitity;
import com.talriren.aircoach_user.ZhushiActivity;
import com.talriren.common.TimeUtils;
import com.talriren.entity.Detail;
import com.talriren.entity.MD5Util;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TrainingFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in `onCreateView`. `initView` and `setData` look up their children
     * through it, so both depend on `onCreateView` having run first.
     */
    private View view;
    private LinearLayout hx_layout;
    private ImageView imageView3;
    private RelativeLayout layout_infor_hx;
    private TextView infor_num;
    private RelativeLayout have_all;
    private LinearLayout some_this;
    private static final String TAG = "TrainingFragment";
    private String user_main;
    // 咨询相关
    private TextView hx_time_last, hx_content_last;
    private TextView danwei_zhushi, danwei_youzhi, danwei_roulei;
    /**
     * Last user detail parsed from an "ok" response. It stays null until the first such response
     * arrives, and a failed request leaves the previous value in place.
     */
    private Detail data1;

    /**
     * Callback into the host screen. Within this class it is only ever called with `true`.
     */
    public interface SkipCall {
        public void skipTo(boolean b);
    }

    /**
     * May never be set. Each call to it sits in a try/catch that discards any exception, so with
     * no listener set the click simply does nothing.
     */
    private SkipCall skipCall;

    public SkipCall getSkipCall() {
        return skipCall;
    }

    public void setSkipCall(SkipCall skipCall) {
        this.skipCall = skipCall;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `attachToRoot` is `false` because the fragment manager attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.aaaamain, container, false);
        initView();
        return view;
    }

    private void initView() {
        ImageView imageView = (ImageView) view.findViewById(R.id.img_zs);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.food_staple,
                imageView);
        ImageView imageView1 = (ImageView) view.findViewById(R.id.img_rl);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.food_meat,
                imageView1);
        ImageView imageView2 = (ImageView) view.findViewById(R.id.img_yz);
        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.food_oil,
                imageView2);
        TextView tarin_plan = (TextView) view.findViewById(R.id.tarin_plan); //训练计划
        // `setFakeBoldText` makes the paint draw the text bold without needing a bold typeface.
        tarin_plan.getPaint().setFakeBoldText(true);
        TextView advice = (TextView) view.findViewById(R.id.advice);//教练建议
        advice.getPaint().setFakeBoldText(true);
        TextView eat_plan = (TextView) view.findViewById(R.id.eat_plan);//饮食计划
        eat_plan.getPaint().setFakeBoldText(true);
        TextView text_zs = (TextView) view.findViewById(R.id.text_zs);//主食
        text_zs.getPaint().setFakeBoldText(true);
        TextView text_rl = (TextView) view.findViewById(R.id.text_rl);//肉类
        text_rl.getPaint().setFakeBoldText(true);
        TextView text_yz = (TextView) view.findViewById(R.id.text_yz);//油脂
        text_yz.getPaint().setFakeBoldText(true);
        TextView sss = (TextView) view.findViewById(R.id.sss);
        sss.getPaint().setFakeBoldText(true);
        // Kept as a field because `setData` later swaps this image for the plan preview, or for
        // the no-plan background.
        imageView3 = (ImageView) view.findViewById(R.id.mainbg);
        view.findViewById(R.id.roulei_yinshi).setOnClickListener(this);
        view.findViewById(R.id.zhushi_yinshi).setOnClickListener(this);
        view.findViewById(R.id.youzhi_yinshi).setOnClickListener(this);
        view.findViewById(R.id.menu).setOnClickListener(this);
        view.findViewById(R.id.coach_xiangqing).setOnClickListener(this);
        // These three labels receive the staple, oil and meat gram amounts from diet entries 0, 2
        // and 1 in `setData`.
        danwei_zhushi = (TextView) view.findViewById(R.id.zhushi_mn);
        danwei_zhushi.getPaint().setFakeBoldText(true);
        danwei_youzhi = (TextView) view.findViewById(R.id.youzhi_mn);
        danwei_youzhi.getPaint().setFakeBoldText(true);
        danwei_roulei = (TextView) view.findViewById(R.id.roulei_mn);
        danwei_roulei.getPaint().setFakeBoldText(true);
        some_this = (LinearLayout) view.findViewById(R.id.some_this);
        hx_layout = (LinearLayout) view.findViewById(R.id.hx_layout);
        layout_infor_hx = (RelativeLayout) view.findViewById(R.id.layout_infor_hx);
        have_all = (RelativeLayout) view.findViewById(R.id.have_all);
        // Tapping this area opens the full plan screen, but only when a plan exists.
        have_all.setOnClickListener(this);
        hx_time_last = (TextView) view.findViewById(R.id.hx_time_last);
        hx_content_last = (TextView) view.findViewById(R.id.hx_content_last);
        view.findViewById(R.id.custom_now).setOnClickListener(this);
        view.findViewById(R.id.resush).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers are registered before the load so chat events are caught while the screen is
        // visible. The detail is reloaded on every resume, so returning from another screen shows
        // fresh data.
        registerObservers(true);
        loadUserDetail();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing `false` removes the same observer instances added in `onResume`, so chat events
        // stop updating this view while it is paused.
        registerObservers(false);
    }

    @Override
    public void onClick(View v) {
        // 用户数据返回前只响应不读 data1 的刷新和定制
        if (data1 == null && v.getId() != R.id.resush && v.getId() != R.id.custom_now) {
            return;
        }
        // Every case below except the refresh and customise buttons dereferences `data1`, which
        // the guard above guarantees is non-null at this point.
        switch (v.getId()) {
            case R.id.resush:
                loadUserDetail();
                break;
            case R.id.coach_xiangqing:
                // A `plan_id` of 0 means no plan is assigned. A "standard" plan has no coach, so
                // the host is asked to switch instead. A custom plan, or no plan at all, opens the
                // coach's info page with the coach id passed as a string.
                if (data1.getPlan_id() != 0) {
                    if (data1.getPlan().getType().equals("standard")) {
                        try {
                            skipCall.skipTo(true);
                        } catch (Exception e) {
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), CoachInfoActivity.class);
                        intent.putExtra("Coachid", "" + data1.getCoach_id());
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), CoachInfoActivity.class);
                    intent.putExtra("Coachid", "" + data1.getCoach_id());
                    startActivity(intent);
                }
                break;
            case R.id.menu:
                // A chat is only opened when the coach has a non-empty IM account id. The
                // indicator is then hidden on the assumption that the new messages are being read.
                if (data1.getCoach().getIm_account().getAcc_id() != null && data1.getCoach().getIm_account().getAcc_id().length() != 0) {
                    String account = data1.getCoach().getIm_account().getAcc_id();
                    startP2PSession(getActivity(), account);
                    layout_infor_hx.setVisibility(View.GONE);
                }
                break;
            case R.id.have_all:
                // The plan screen receives the plan id as `"CoachDown"` and the coach id as
                // `"teacherId"`, both converted to strings.
                if (data1.getPlan_id() != 0) {
                    Intent intent = new Intent(getActivity(), CoachPlanActivity.class);
                    intent.putExtra("CoachDown", "" + data1.getPlan().getId());
                    intent.putExtra("teacherId", "" + data1.getCoach_id());
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "请等待教练给您定制计划", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.custom_now:
                try {
                    skipCall.skipTo(true);
                } catch (Exception e) {
                }
                break;
            case R.id.zhushi_yinshi:
                final Intent intent4 = new Intent(getActivity(), ZhushiActivity.class);
                // Diet entries are read by position: 0 is staple food, 1 is meat and 2 is oil.
                // This matches the labels set in `setData`, and the list needs at least three
                // entries.
                intent4.putExtra("weight", "" + data1.getDiet().get(0).getWeight());
                startActivity(intent4);
                break;
            case R.id.roulei_yinshi:
                final Intent intent2 = new Intent(getActivity(), RouleiActivity.class);
                intent2.putExtra("weight", "" + data1.getDiet().get(1).getWeight());
                startActivity(intent2);
                break;
            case R.id.youzhi_yinshi:
                final Intent intent3 = new Intent(getActivity(), YouzhiAcvitity.class);
                intent3.putExtra("weight", "" + data1.getDiet().get(2).getWeight());
                startActivity(intent3);
                break;
        }
    }

    /**
     * Opens the NIM UI kit's one-to-one chat screen for the given account.
     */
    private void startP2PSession(Context context, String account) {
        NimUIKit.startChatting(getActivity(), account, SessionTypeEnum.P2P, null);
    }

    public void loadUserDetail() {
        // The login `type` stored in preferences picks the id that is sent: "weixin" sends the
        // stored openID, "phone" sends the stored userXXID, and any other value sends an empty
        // `xxid`.
        String userXXID = "";
        final String type = SharedPreferencesUtil.get(getActivity(), "type");
        if (type.equals("weixin")) {
            userXXID = SharedPreferencesUtil.get(getActivity(), "openID");
        } else if (type.equals("phone")) {
            userXXID = SharedPreferencesUtil.get(getActivity(), "userXXID");
        }
        // The token is the MD5 of the user time value stored in preferences. A random number from
        // 0 to 9998 is appended so that successive request URLs differ.
        int time = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
        user_main = Constant.XXID_LOGIN + "?token=" + MD5Util.md5(time) + "&xxid=" + userXXID + "&type=" + type + "&ver" +
                new Random().nextInt(9999);
        // The progress bar is shown before sending, and it is closed on every callback path below.
        AppProgressBar.checkAndCreateProgressBar(getActivity());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, user_main,
                new RequestCallBack<String>() {
                    // 成功时调用
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response can arrive after the fragment has left its activity. In
                        // that case only the progress bar is closed and nothing touches the views
                        // or preferences.
                        if (getActivity() == null) { // 页面已离开
                            AppProgressBar.closeProgressBar();
                            return;
                        }
                        String str = responseInfo.result;
                        Gson gs = new Gson();
                        // The body must be a JSON object with a string `"status"`. Only `"ok"`
                        // leads to parsing the `"data"` object into `Detail`; any other status
                        // shows a toast and keeps the old `data1`.
                        JsonObject jo = gs.fromJson(str, JsonObject.class);
                        JsonElement je = jo.get("status");
                        String status = je.getAsString();
                        if ("ok".equals(status)) {
                            JsonObject object = jo.getAsJsonObject("data");
                            data1 = gs.fromJson(object, Detail.class);
                            // The user id is saved under `"user-id"` before the views are filled,
                            // so preferences are updated even if filling the views throws.
                            SharedPreferencesUtil.setInt(getActivity(), "user-id", data1.getId());
                            setData(data1);
                        } else {
                            Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                        }
                        AppProgressBar.closeProgressBar();
                    }

                    // 失败时调用
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failure only prints the message and closes the bar. `data1` and the
                        // views keep whatever the last successful load gave them.
                        System.out.println(error.getMessage());
                        AppProgressBar.closeProgressBar();
                    }
                });
    }

    /**
     * Registers the user id as the JPush alias and sets four tags: the app version name, the
     * user's gender, "user" and "Android". Both callbacks only log the result code. The rest of
     * the method fills the views from the detail.
     */
    private void setData(Detail data1) {
        JPushInterface.setAlias(getActivity(), data1.getId() + "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.d(TAG, "Set alias result is " + i);
            }
        });
        Set<String> set = new HashSet<>();
        set.add("" + Common.getVerName(getActivity()));
        set.add("" + data1.getGender());
        set.add("user");
        set.add("Android");
        JPushInterface.setTags(getActivity(), set, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
                Log.d(TAG, "Set tags result is " + i);
            }
        });

        // Gram amounts are shown with a "g" suffix. For example, a weight of 150 is displayed as
        // "150g".
        danwei_zhushi.setText(data1.getDiet().get(0).getWeight() + "g");
        danwei_roulei.setText(data1.getDiet().get(1).getWeight() + "g");
        danwei_youzhi.setText(data1.getDiet().get(2).getWeight() + "g");
        SharedPreferencesUtil.set(getActivity(), "GENDER", data1.getGender());
        // These views are looked up on every call instead of being cached in `initView`.
        RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.title_layout);
        RelativeLayout layout_all = (RelativeLayout) view.findViewById(R.id.title_all);
        ImageView user_image = (ImageView) view.findViewById(R.id.user_image);
        TextView name = (TextView) view.findViewById(R.id.coache_name);
        TextView gender = (TextView) view.findViewById(R.id.gender);
        TextView qual = (TextView) view.findViewById(R.id.qual);
        TextView action_name = (TextView) view.findViewById(R.id.coach_plan_name);
        action_name.getPaint().setFakeBoldText(true);
        TextView tianshu1 = (TextView) view.findViewById(R.id.tianshu1);
        TextView sumTian = (TextView) view.findViewById(R.id.zongshu);
        sumTian.getPaint().setFakeBoldText(true);
        TextView okTian = (TextView) view.findViewById(R.id.cishu);
        okTian.getPaint().setFakeBoldText(true);
        ImageView photo = (ImageView) view.findViewById(R.id.coach_photo);
        if (data1.getCoach() != null) {
            // Maps the coach gender "male" to 男 and "female" to 女. Any other value, or a missing
            // coach, leaves the gender text unchanged.
            if (data1.getCoach().getGender().equals("male")) {
                gender.setText("男");
            } else if (data1.getCoach().getGender().equals("female")) {
                gender.setText("女");
            }
        }
        // There are three layouts. A custom plan shows the coach header with both photos. A
        // standard plan hides the coach header and chat area and shows placeholder coach text. No
        // plan hides the plan header but shows the coach card over the no-plan background. A plan
        // type other than these two only fills the shared plan fields.
        if (data1.getPlan_id() != 0) {
            layout_all.setVisibility(View.VISIBLE);
            hx_layout.setVisibility(View.VISIBLE);
            have_all.setVisibility(View.VISIBLE);
            if (data1.getPlan().getType().equals("custom")) {
                titleLayout.setVisibility(View.VISIBLE);
                // Volley loads the user's figure into a 50x50 slot, with `mian_nocoach` shown
                // while loading and on error. The figure URL is also saved to preferences under
                // `"userImgurl"`.
                MyApplication.getInstance().getImageLoader().get(data1.getFigure(), com.android.volley.toolbox.ImageLoader.getImageListener(user_image,
                        R.drawable.mian_nocoach, R.drawable.mian_nocoach), 50, 50);
                SharedPreferencesUtil.set(getActivity(), "userImgurl", data1.getFigure());
                MyApplication.getInstance().getImageLoader().get(data1.getCoach().getFigure(), com.android.volley.toolbox.ImageLoader.getImageListener(photo,
                        R.drawable.have_coach_no, R.drawable.have_coach_no), 150, 150);
                some_this.setVisibility(View.GONE);
                name.setText(data1.getCoach().getName());
                qual.setText(data1.getCoach().getTitle());
            } else if (data1.getPlan().getType().equals("standard")) {
                titleLayout.setVisibility(View.GONE);
                hx_layout.setVisibility(View.GONE);
                name.setText("暂无教练");
                qual.setText("暂无");
                gender.setVisibility(View.GONE);
                some_this.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.coach_standard, photo);
            }
            // The schedule, completed count and plan count are shown as plain numbers. The plan's
            // preview image replaces the main background.
            tianshu1.setText("" + data1.getSchedule());
            action_name.setText(data1.getPlan().getName());
            okTian.setText("" + data1.getComplete());
            sumTian.setText("" + data1.getPlan_count());
            ImageLoader.getInstance().displayImage(data1.getPlan().getFigure_preview(), imageView3);
        } else {
            layout_all.setVisibility(View.GONE);
            // With no plan, the coach's photo, title and name are still shown, so this branch
            // expects a coach object to be present.
            MyApplication.getInstance().getImageLoader().get(data1.getCoach().getFigure(), com.android.volley.toolbox.ImageLoader.getImageListener(photo,
                    R.drawable.have_coach_no, R.drawable.have_coach_no), 150, 150);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.bg_main_noplan, imageView3);
            hx_layout.setVisibility(View.VISIBLE);
            some_this.setVisibility(View.GONE);
            have_all.setVisibility(View.GONE);
            qual.setText(data1.getCoach().getTitle());
            name.setText(data1.getCoach().getName());
            gender.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the new-message indicator when a non-empty batch of messages arrives, and hides it for
     * a null or empty batch.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages != null && !messages.isEmpty()) {
                        layout_infor_hx.setVisibility(View.VISIBLE);
                    } else {
                        layout_infor_hx.setVisibility(View.GONE);
                    }
                }
            };
    /**
     * Registered and unregistered together with the other two observers, but it does not react to
     * receipts.
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {
                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {

                }
            };
    /**
     * Treats the first recent contact in the list as the latest conversation and shows its content
     * and formatted time. An empty list leaves the previous text in place.
     */
    private Observer<List<RecentContact>> messageObserver =
            new Observer<List<RecentContact>>() {
                @Override
                public void onEvent(List<RecentContact> messages) {
                    // 显示最近一条会话的内容和时间
                    if (messages.size() > 0) {
                        long time = messages.get(0).getTime();
                        String content = messages.get(0).getContent();
                        hx_content_last.setText(content);
                        hx_time_last.setText(TimeUtils.getTime(time));
                    }
                }
            };

    /**
     * 注册新消息、消息回执和最近会话的监听
     **/
    private void registerObservers(boolean register) {
        // Applies the same `register` flag to all three observers, so one call adds them all and
        // the next call with `false` removes them all.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, register);
    }
}
