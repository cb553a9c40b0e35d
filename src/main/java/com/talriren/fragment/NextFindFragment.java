package com.talriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.bigtotoro.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.adapter.FindAdapter;
import com.talriren.aircoach_user.CoachInfoActivity;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.NewFindActivity;
import com.talriren.aircoach_user.R;
import com.talriren.entity.Find_Coach;
import com.talriren.entity.MD5Util;
import com.talriren.model.StyleListview;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

/**
 * Paged coach list. i is the last page loaded, ok turns false once the server reports no next
 * page, and style 1 makes the next successful response replace the list instead of appending to
 * it.
 */
public class NextFindFragment extends Fragment implements View.OnClickListener, StyleListview.ILoadListener {
    PullRefreshLayout pullRefreshLayout;
    private View view;
    private StyleListview listView;
    private FindAdapter findAdapter;
    private String url;
    private ArrayList<Find_Coach> find = new ArrayList<Find_Coach>();
    private View header;
    private ImageView imgview;
    private int i = 0;
    private int style = 0;
    private Boolean ok = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find_layout, container, false);
        int time = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
        // The base URL is built once per view from the stored USERTIME value passed through
        // MD5Util. The page and ver parameters are added on each request in loadCoachPage.
        url = Constant.COACH_LIST + MD5Util.md5(time);
        return view;
    }

    private void initView() {
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        pullRefreshLayout.setRefreshStyle(0);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Resets paging so that the next response starts from page 1 and replaces the rows already
     * shown.
     */
    private void refresh() {
        this.style = 1;
        this.ok = true;
        this.i = 0;
        loadCoachPage();
        showListView(find);
        if (findAdapter != null)
            findAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.ok = true;
        this.style = 1;
        // Sets i back to 0 so that loadCoachPage's increment asks for page 1 again. It is requested
        // with style 1, so it replaces the list, and scrolling loads the later pages again.
        this.i = 0;
        loadCoachPage();
        // pullRefreshLayout is only assigned here, and both loadCoachPage callbacks call
        // setRefreshing on it.
        initView();
        if (findAdapter != null)
            findAdapter.notifyDataSetChanged();
    }

    public void loadCoachPage() {
        // Incremented before the request, so the first request asks for page 1.
        i++;
        HttpUtils httpUtils = new HttpUtils();
        // A random number from 0 to 9998 follows "&ver", so the URL differs from one call to the
        // next.
        httpUtils.send(HttpRequest.HttpMethod.GET, url + "&page=" + i + "&ver" + new Random().nextInt(9999), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String str = responseInfo.result;
                    Gson gs = new Gson();
                    JsonObject jo = gs.fromJson(str, JsonObject.class);
                    // A null next_page_url marks the last page. It undoes the increment and stops
                    // onLoad from fetching further. A missing key or a malformed body throws into
                    // the catch, which leaves find unchanged and completes the loading footer.
                    if (jo.get("next_page_url").isJsonNull()) {
                        i = i - 1;
                        ok = false;
                    }
                    JsonArray jsonArr1 = jo.getAsJsonArray("data");
                    Type listType = new TypeToken<ArrayList<Find_Coach>>() {
                    }.getType();
                    ArrayList<Find_Coach> coaches = gs.fromJson(jsonArr1, listType);
                    // The clear waits until the response arrives, so the old rows stay visible
                    // during a refresh.
                    if (style == 1) {
                        find.clear();
                        style = 0;
                    }
                    find.addAll(coaches);
                    handler.sendEmptyMessage(0);
                } catch (Exception ignored) {
                    handler.sendEmptyMessage(0);
                }
                // Reached after both a parse and a caught exception, so the refresh spinner stops
                // either way.
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
                // Undoes the increment, so that the failed page is asked for again, and completes
                // the loading footer.
                i = i - 1;
                handler.sendEmptyMessage(0);
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview:
                startActivity(new Intent(getActivity(), NewFindActivity.class));
                break;
        }
    }

    /**
     * Each message rebinds the list and reattaches the item click listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showListView(find);
            listView.loadComplete();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), CoachInfoActivity.class);
                    // Position 0 is the header view added in showListView, so list rows are
                    // shifted by one.
                    intent.putExtra("Coachid", "" + find.get(position - 1).getId());
                    startActivity(intent);
                }
            });
        }
    };

    /**
     * The first call creates the list, its header and an adapter over find itself. Later calls
     * pass the data to onDataChange.
     */
    private void showListView(ArrayList<Find_Coach> data1) {

        if (findAdapter == null) {
            listView = (StyleListview) view.findViewById(R.id.list);
            header = LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_headlist, null);
            imgview = (ImageView) header.findViewById(R.id.imgview);
            imgview.setOnClickListener(this);
            imgview.setBackgroundResource(R.mipmap.tip_find);
            listView.addHeaderView(header);
            listView.setInterface(this);
            findAdapter = new FindAdapter(getActivity(), find);
            listView.setAdapter(findAdapter);
        } else
            findAdapter.onDataChange(data1);
    }

    @Override
    public void onLoad() {

        // With no further page, this only closes the loading footer and shows a toast.
        if (ok) {
            loadCoachPage();
        } else {
            listView.loadComplete();
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }
}
