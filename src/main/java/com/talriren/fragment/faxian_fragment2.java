/*
 * Pages through a list of coach courses in a LoadListView and opens the course plan screen for a
 * tapped row. Each onResume resets the paging state and requests page 1, and each onLoad from the
 * list footer asks for the next page while ok is true. loadCoursePage raises the page counter i
 * before sending; its callbacks adjust i and ok, clear or append to projects, and post to handler,
 * which refreshes the adapter, completes the footer and sets the row click listener. showListView
 * creates the adapter on first use and afterwards hands the data to onDataChange.
 */
package com.talriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.bigtotoro.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.adapter.CourseAdapter1;
import com.talriren.aircoach_user.CoachPlanActivity;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.R;
import com.talriren.entity.Coach_project;
import com.talriren.entity.MD5Util;
import com.talriren.model.LoadListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Random;

public class faxian_fragment2 extends Fragment implements LoadListView.ILoadListener {
    private View view;
    private LoadListView loadListView;
    private CourseAdapter1 courseAdapter;
    private ArrayList<Coach_project> projects = new ArrayList<Coach_project>();
    /**
     * Last page number requested; loadCoursePage raises it before sending, and the last-page and
     * failure paths lower it again.
     */
    int i = 0;
    /**
     * Becomes false when a response has a null next_page_url; onLoad then stops requesting and
     * shows a toast, until onResume sets it true again.
     */
    private Boolean ok = true;
    /**
     * A value of 1 makes the next parsed response replace projects instead of appending to it; it
     * goes back to 0 as soon as that happens.
     */
    private int style = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.faxian_fragment2, container, false);
        // The back view finishes the host activity rather than popping this fragment.
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.ok = true;
        this.style = 1;
        // Sets i back to 0 so that the increment in loadCoursePage requests page 1 again; style 1
        // makes it replace the list, and scrolling loads the later pages again.
        i = 0;
        loadCoursePage();

        // Runs before any response, so the adapter exists and wraps projects itself. The handler
        // later only calls onDataChange.
        showListView(projects);
        if (courseAdapter != null)
            courseAdapter.notifyDataSetChanged();
    }

    public void loadCoursePage() {

        // USERTIME is read on every call, so the MD5Util part of the URL follows any change to the
        // stored value.
        int time = SharedPreferencesUtil.getInt(getActivity(), Constant.USERTIME);
        i++;
        HttpUtils httpUtils = new HttpUtils();
        // After onResume sets i to 0, the increment makes the first request carry page=1, and the
        // next scroll load carries page=2; the random number of 0 to 9998 after ver makes each
        // request URL differ.
        httpUtils.send(HttpRequest.HttpMethod.GET, Constant.COACH_PROJECT + MD5Util.md5(time) + "&page=" + i + "&ver" + new Random().nextInt(9999), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String str = responseInfo.result;
                    Gson gs = new Gson();
                    JsonObject jo = gs.fromJson(str, JsonObject.class);
                    // A null next_page_url marks the last page: i drops back so later counting
                    // resumes from that page, and ok stops onLoad, while this page's data is still
                    // added below. A missing key makes get return null, which throws into the
                    // catch.
                    if (jo.get("next_page_url").isJsonNull()) {
                        i = i - 1;
                        ok = false;
                    }
                    JsonArray jsonArr1 = jo.getAsJsonArray("data");
                    Type listType = new TypeToken<ArrayList<Coach_project>>() {
                    }.getType();
                    ArrayList<Coach_project> project = gs.fromJson(jsonArr1, listType);
                    // onResume sets style to 1, so the first response after resuming clears the
                    // old rows before this page is added.
                    if (style == 1) {
                        projects.clear();
                        style = 0;
                    }
                    projects.addAll(project);
                    handler.sendEmptyMessage(0);
                    // The progress bar is closed after the update message is posted, and only on
                    // this parsed path.
                    AppProgressBar.closeProgressBar();
                } catch (Exception e) {
                    // Any parse exception finishes the host activity, if the fragment still has one.
                    if (getActivity() != null)
                        getActivity().finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Failure logs, undoes the increment so that the same page is asked for again, and
                // completes the loading footer. The list and ok are left as they were.
                System.out.println(e.getMessage());
                i = i - 1;
                handler.sendEmptyMessage(0);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // onResume has already created the adapter, so this call reaches onDataChange with
            // projects.
            showListView(projects);
            loadListView.loadComplete();
            // The listener is replaced on every message. No header is added to this list, so
            // position indexes projects directly, and the course id and its coach id go out as
            // string extras.
            loadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored while projects is empty, which is the case after a failed
                    // first load.
                    if (projects != null && projects.size() != 0) {
                        Intent intent = new Intent(getActivity(),
                                CoachPlanActivity.class);
                        intent.putExtra("CoachDown", "" + projects.get(position).getId());
                        intent.putExtra("teacherId", "" + projects.get(position).getCoach_id());
                        startActivity(intent);
                    }
                }
            });
        }
    };

    private void showListView(ArrayList<Coach_project> data1) {
        if (courseAdapter == null) {
            // The list view is looked up only here, on first use; setInterface makes this fragment
            // receive onLoad from the list footer.
            loadListView = (LoadListView) view.findViewById(R.id.list);
            loadListView.setInterface(this);
            // The adapter is built over data1, which onResume passes as the projects field itself.
            courseAdapter = new CourseAdapter1(getActivity(), data1);
            loadListView.setAdapter(courseAdapter);
        } else
            courseAdapter.onDataChange(data1);
    }

    @Override
    public void onLoad() {
        // Each footer load fetches the next page while ok holds; after the last page it only
        // completes the footer and shows a toast.
        if (ok) {
            loadCoursePage();
        } else {
            loadListView.loadComplete();
            Toast.makeText(getActivity(), "没有更多了", Toast.LENGTH_SHORT).show();
        }
    }
}
