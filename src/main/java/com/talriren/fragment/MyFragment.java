/*
 * Profile tab that shows the user's profile in a list header above a paged history list. Each
 * onResume refetches the profile from Constant.USER_DETAIL and restarts history paging at page 1
 * from Constant.USER_HISTORY; later pages are fetched when LoadListView calls onLoad. The page
 * counter i, the replace flag style and the more-pages flag ok are shared by onResume, the
 * loadHistoryPage callbacks and onLoad. History responses go through the handler, which rebinds
 * the list via showListView and calls loadComplete on the list.
 */
package com.talriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.adapter.UserHistoryAdapter;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.MyApplication;
import com.talriren.aircoach_user.PhysicalTestActivity;
import com.talriren.aircoach_user.R;
import com.talriren.aircoach_user.SettingActivity;
import com.talriren.entity.MD5Util;
import com.talriren.entity.UserHistory;
import com.talriren.entity.User_detail;
import com.talriren.model.ImageShower;
import com.talriren.model.LoadListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class MyFragment extends Fragment implements View.OnClickListener, LoadListView.ILoadListener {

    /**
     * One list instance is handed to the adapter; pages are appended to it in place and it is
     * cleared on a refresh.
     */
    private ArrayList<UserHistory> history = new ArrayList<UserHistory>();
    private LoadListView listView;
    private UserHistoryAdapter adapter;
    private View header;
    private View view;
    private ImageView user_img;
    private TextView user_name;
    private TextView user_xingbie;
    /**
     * Stays null until a profile response parses; the click handlers depend on it.
     */
    private User_detail data1;
    private ImageView sex_img;
    /**
     * Number of the last history page requested: raised before each request, lowered when a
     * request fails or the last page arrives.
     */
    private int i = 0;
    private String url;
    private int exact;
    private ImageView first_login_img;
    /**
     * 1 makes the next successful history response clear history before appending; the response
     * then resets it to 0.
     */
    private int style = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_test, container, false);
        exact = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
        // Base history URL with token and user-id; page and ver are appended per request. This
        // token is computed once per view, while loadProfileMain reads USERTIME again on each
        // call.
        url = Constant.USER_HISTORY + MD5Util.md5(exact) + "&userId=" + SharedPreferencesUtil.getInt(getActivity(), "user-id");
        initView();
        return view;

    }

    private void initView() {
        first_login_img = (ImageView) view.findViewById(R.id.img_bg);
        view.findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProfileMain();
        ok = true;
        style = 1;
        // From page 1 again: style 1 makes it replace the list, and scrolling loads the later pages.
        i = 0;
        loadHistoryPage();
        showListView(history);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startActivity(new Intent(getActivity(), PhysicalTestActivity.class));
                break;
            case R.id.shezhi_wo:
                try {
                    // Before the profile arrives data1 is null, so the NullPointerException lands
                    // in the catch and shows the data-error toast instead of opening settings.
                    if (data1.getFigure() != null) {
                        Intent it = new Intent(getActivity(), SettingActivity.class);
                        it.putExtra("path", data1.getFigure());
                        startActivity(it);

                    } else {
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.user_ph:
                // Without a loaded profile, tapping the photo does nothing.
                if (data1 == null)
                    break;
                Intent intent = new Intent(getActivity(), ImageShower.class);
                intent.putExtra("path", data1.getFigure());
                startActivity(intent);
                break;
        }
    }

    private void loadProfileMain() {
        int exact = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
        // "&ver" plus a random number from 0 to 9998 is appended without "=", so each request URL
        // differs.
        String user_main = Constant.USER_DETAIL + MD5Util.md5(exact) + "&id=" + SharedPreferencesUtil.getInt(getActivity(), "user-id") + "&ver" + new Random().nextInt(9999);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, user_main, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {


                String str = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jsonObject = gs.fromJson(str, JsonObject.class);
                JsonElement je = jsonObject.get("status");

                // status is read outside the try, so a body without status or not JSON throws out
                // of onSuccess.
                String status = je.getAsString();
                //判断状态，如果为ok，说明请求已经得到，用Gson解析返回的整个json格式
                //要得到data里面的所有信息，需要getAsJsonObject("data")
                if ("ok".equals(status)) {

                    JsonObject object = jsonObject.getAsJsonObject("data");
                    try {
                        // Fills header views that showListView assigns; any gender other than
                        // "male" shows the woman icon, and a null gender throws into the catch.
                        data1 = gs.fromJson(object, User_detail.class);
                        user_name.setText("" + data1.getName());
                        if (data1.getGender().equals("male")) {
                            sex_img.setImageResource(R.drawable.man);
                            user_xingbie.setText("男");

                        } else {
                            sex_img.setImageResource(R.drawable.woman);
                            user_xingbie.setText("女");
                        }
                        if (data1 != null) {
                            String imgUrl = data1.getFigure();
                            if (imgUrl != null) {
                                ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
                                        user_img, R.drawable.noclass_nocoach, R.drawable.noclass_nocoach);
                                // Fetches through the application's Volley ImageLoader at most
                                // 300×300, with the same drawable as placeholder and error image.
                                MyApplication.getInstance().getImageLoader().get(imgUrl, imageListener, 300, 300);
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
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
     * Requests the next history page; the response is appended to history and shown through the
     * handler.
     */
    public void loadHistoryPage() {
        i = i + 1;
        // Captured so the callback tests the page this response belongs to, since onResume can
        // reset i before it arrives.
        final int page = i;
        HttpUtils httpUtils = new HttpUtils();
        String url1 = url + "&page=" + i + "&ver" + new Random().nextInt(9999);
        httpUtils.send(HttpRequest.HttpMethod.GET, url1,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {

                            String str = responseInfo.result;
                            Gson gs = new Gson();
                            JsonObject object = gs.fromJson(str, JsonObject.class);
                            JsonArray jsonArr1 = object.getAsJsonArray("data");
                            // A null next_page_url marks the last page: i steps back and ok is
                            // cleared, so onLoad stops requesting until onResume resets it.
                            // Example: page 3 is last → its items are still appended and i returns
                            // to 2.
                            if (object.get("next_page_url").isJsonNull()) {
                                i = i - 1;
                                ok = false;
                            }

                            Type listType = new TypeToken<ArrayList<UserHistory>>() {
                            }.getType();
                            ArrayList<UserHistory> historyList = gs.fromJson(jsonArr1, listType);
                            // The first-login image appears only when page 1 comes back empty.
                            first_login_img.setVisibility(View.GONE);
                            if (historyList.size() == 0 && page == 1) {
                                first_login_img.setVisibility(View.VISIBLE);
                            }
                            if (style == 1) {
                                history.clear();
                                style = 0;
                            }
                            history.addAll(historyList);
                            // List rebinding and loadComplete run through the handler.
                            handler.sendEmptyMessage(0);
                            AppProgressBar.closeProgressBar();
                        } catch (Exception e) {
                            // A parse failure still rebinds the list and calls loadComplete,
                            // though the progress bar is not closed on this path.
                            handler.sendEmptyMessage(0);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        System.out.println(e.getMessage());
                        // The failed page is asked for again on the next load; the footer closes.
                        i = i - 1;
                        handler.sendEmptyMessage(0);
                    }
                });


    }

    /**
     * The first call finds the list, builds the header, wires its click listeners and creates the
     * adapter; later calls pass the list to adapter.onDataChange.
     */
    private void showListView(ArrayList<UserHistory> data1) {
        if (adapter == null) {
            listView = (LoadListView) view.findViewById(R.id.list);
            header = LayoutInflater.from(getActivity()).inflate(R.layout.head_my_fragment, null);
            ImageView imageView = (ImageView) header.findViewById(R.id.img_view);
            user_img = (ImageView) header.findViewById(R.id.user_ph);
            user_name = (TextView) header.findViewById(R.id.user_name);
            user_xingbie = (TextView) header.findViewById(R.id.user_sex);
            sex_img = (ImageView) header.findViewById(R.id.sex);
            user_img.setOnClickListener(this);
            header.findViewById(R.id.shezhi_wo).setOnClickListener(this);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage("drawable://" + R.drawable.bg_my_header, imageView);
            // The header is added before setAdapter, which older ListView versions require.
            listView.addHeaderView(header);
            listView.setInterface(this);
            adapter = new UserHistoryAdapter(getActivity(), data1);
            listView.setAdapter(adapter);

        } else {
            adapter.onDataChange(data1);

        }

    }

    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            showListView(history);
            listView.loadComplete();
        }
    };
    /**
     * True while more history pages may exist; cleared on the last page and set again in onResume.
     */
    private Boolean ok = true;

    @Override
    public void onLoad() {
        // With no more pages, the footer is closed at once and a no-more-items toast is shown.
        if (ok) {
            loadHistoryPage();
        } else {
            listView.loadComplete();
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }

    }

}
