/*
 * Shows one request's worth of coaches in a plain ListView and opens a coach's detail screen on
 * tap. onCreateView inflates the layout and calls initview, which binds the adapter to the lists
 * field, installs the click listener and then starts loadSystemCoaches. That request uses the
 * shared async client from MyApplication against the coach-list URL built from the stored USERTIME
 * value passed through MD5Util. It shows a progress bar first, refills lists in place on success
 * and notifies the adapter, and the callbacks close the progress bar at their end.
 */
package com.talriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talriren.adapter.CoachAdapter1;
import com.talriren.aircoach_user.CoachInfoActivity;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.MyApplication;
import com.talriren.aircoach_user.R;
import com.talriren.entity.Coach_list;
import com.talriren.entity.Coach_listResponse;
import com.talriren.entity.MD5Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class faxian_fragment1 extends Fragment {
    private View view;
    private List<Coach_list> lists = new ArrayList<Coach_list>();
    private ListView systemCoachList;
    private CoachAdapter1 coachAdapter1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.faxian_fragment1, container, false);
        this.initview();
        return view;
    }

    private void initview() {

        systemCoachList = (ListView) view.findViewById(R.id.list_0);


        // The adapter is built over the lists field, which onSuccess later refills with clear and
        // addAll before notifyDataSetChanged; no other list object is ever assigned to lists.
        coachAdapter1 = new CoachAdapter1(getActivity(),lists);
        systemCoachList.setAdapter(coachAdapter1);

        systemCoachList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(faxian_fragment1.this.getActivity(), CoachInfoActivity.class);
                // No header view is added to this ListView, so position indexes lists directly;
                // the coach id is sent as a string extra under Coachid.
                intent.putExtra("Coachid", "" + lists.get(position).getId());
                startActivity(intent);
            }
        });
        // Called last, after the adapter and listener are in place, so the response only has to
        // refill lists and notify.
        loadSystemCoaches();
    }

    private void loadSystemCoaches() {
        // USERTIME is read on each load and hashed into the URL; params stays empty, so the
        // request carries only the query already in that URL.
        int time = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);

        RequestParams params = new RequestParams();
        AppProgressBar.checkAndCreateProgressBar(getActivity());
        MyApplication.getInstance().getHttpClient().get(Constant.COACH_LIST + MD5Util.md5(time),
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        try {
                            Gson gson = new Gson();
                            Coach_listResponse response = gson.fromJson(new String(bytes), Coach_listResponse.class);
                            // An empty data array leaves the current rows unchanged instead of
                            // clearing them; a null data field throws into the catch below.
                            if (response != null && response.getData().size() != 0) {
                                lists.clear();
                                lists.addAll(response.getData());
                                coachAdapter1.notifyDataSetChanged();
                            }
                            AppProgressBar.closeProgressBar();
                        } catch (Exception e) {
                            // Any exception while parsing or updating lands here, which shows a
                            // toast and leaves lists as it was.
                            Toast.makeText(faxian_fragment1.this.getActivity(), "网络不稳定", Toast.LENGTH_SHORT).show();
                            AppProgressBar.closeProgressBar();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A network failure only prints the stack trace; no toast is shown and the
                        // list keeps its rows.
                        throwable.printStackTrace();
                        AppProgressBar.closeProgressBar();
                    }
                });
    }
}
