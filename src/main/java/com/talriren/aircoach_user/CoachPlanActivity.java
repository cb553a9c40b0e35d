/*
 * Shows one training plan and its coach, lets the user bind the plan, and downloads the plan's
 * videos before opening the player. Each onResume fires three independent requests: loadPlan fills
 * data1 and the three section lists, loadCoach fills the coach header, and checkMyPlan decides
 * whether the bind button or the video button is shown. Pressing the video button runs download,
 * which needs data1 from a successful loadPlan, saves every distinct media file under
 * VideoAirCache on external storage and shows progress on the button. When all files are present,
 * the listener set in onClick calls savePlayList, which caches the play list, and read then hands
 * it to VideoViewActivity.
 */
package com.talriren.aircoach_user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigtotoro.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.adapter.ActionSelectAdapter1;
import com.talriren.entity.Coach_details;
import com.talriren.entity.IsMy_plan;
import com.talriren.entity.MD5Util;
import com.talriren.entity.Play_list;
import com.talriren.entity.Project_down;
import com.talriren.model.ACache;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//计划
public class CoachPlanActivity extends Activity implements OnClickListener {
    private HttpHandler handler;
    private ProgressBar download_pb;
    /**加载数据*/
    int listIndex = 0;
    /**
     * Coach info block, hidden for "standard" plans and shown for "custom" ones by loadPlan.
     */
    private LinearLayout coach_style_infor;

    /**下载*/
    int fileIndex = 0;
    /**内部cache*/
    private ACache mCache;
    /**
     * Holds the element read is currently parsing; it is only used inside that loop.
     */
    private JSONObject jo1;
    /**
     * Play list entries built by read; replaced by a new list after each hand-off to
     * VideoViewActivity.
     */
    private ArrayList<Play_list> mdatas = new ArrayList<Play_list>();
    /**
     * Built once in onCreate, so its random suffix stays the same for the life of this activity
     * instance.
     */
    private String url_list;
    /**
     * Plan id from the "CoachDown" extra; bindplan and checkMyPlan read that extra again instead
     * of using this field.
     */
    String Id;
    /**
     * Coach id from the "teacherId" extra, used for the coach request and passed on when the coach
     * photo is tapped.
     */
    String Coach_Id;
    private TextView cishu;
    ImageView imageView;
    private TextView zongshu;
    private LinearLayout linear;
    private TextView plan_name;
    private TextView coach_name;
    private String url_down;
    private String coach_url;
    private TextView lian;
    private TextView num_btn;
    private TextView itemest;
    private ListView warm_list;
    private ListView main_list;
    private ListView stretch_list;
    private ImageView coach_img;
    /**最新下载列表*/
    private Project_down data1;
    private TextView nce;
    private TextView title;
    private ActionSelectAdapter1 actionSelectAdapter1;
    /**
     * Read once in onCreate and used for the plan, list and coach URLs and for bindplan;
     * checkMyPlan reads its own copy.
     */
    private int exact;
    private Button video_bind;
    private Button video_btn;
    /**
     * Downloads that succeeded in the current download run; reset to zero at the start of each
     * run.
     */
    int finishedCount = 0;
    /**动作列表*/
    private List<Project_down.Medias> mlist = new ArrayList<Project_down.Medias>();
    /**
     * Filled by lists after loadPlan succeeds and cleared in onResume before the next load.
     */
    private List<Project_down.Project_list> warmActions = new ArrayList<Project_down.Project_list>();
    private List<Project_down.Project_list> mainActions= new ArrayList<Project_down.Project_list>();
    private List<Project_down.Project_list> stretchActions= new ArrayList<Project_down.Project_list>();
    private int all;
    /**
     * Media files found already on disk in the current download run.
     */
    int downNums = 0;

    public OnDownFinishListener getOnDownFinishListener() {
        return onDownFinishListener;
    }

    public void setOnDownFinishListener(OnDownFinishListener onDownFinishListener) {
        this.onDownFinishListener = onDownFinishListener;
    }

    /**
     * Set on each video button press in onClick; download checks it for null before calling it.
     */
    private OnDownFinishListener onDownFinishListener;



    /**
     * Reads the ids and token source, builds the request URLs and binds the views; the data itself
     * is loaded in onResume, so it is fetched again on every return to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_plan);
        exact= SharedPreferencesUtil.getInt(this, Constant.USERTIME);
        Id = getIntent().getStringExtra("CoachDown");
        Coach_Id = getIntent().getStringExtra("teacherId");
        // The token is the MD5 of the stored USERTIME value. The same token form is sent by
        // bindplan and checkMyPlan.
        url_down = Constant.Down_list+ MD5Util.md5(exact)+"&id="+Id;
        // The random number makes this URL differ between activity instances.
        url_list = Constant.PLAYER_LIST+ MD5Util.md5(exact)+"&id="+Id+"&ver"+new Random().nextInt(9999);//计划动作列表
        coach_url = Constant.COACH_INFO+MD5Util.md5(exact)+"&id="+Coach_Id;
        initView();
        mCache = ACache.get(this);
    }

    /**
     * Copies each section of data1 into its action list and gives each ListView its own adapter.
     * The field listIndex is shared with download as the loop counter. An exception, such as data1
     * being null, ends the method without a message and may leave some lists unfilled.
     */
    private void lists(){
        try {
            for (listIndex = 0; listIndex < data1.getWarm().size(); listIndex++) {
                this.warmActions.add(data1.getWarm().get(listIndex));
            }
            for (listIndex = 0; listIndex < data1.getMain().size(); listIndex++) {
                this.mainActions.add(data1.getMain().get(listIndex));
            }
            for (listIndex = 0; listIndex < data1.getStretch().size(); listIndex++) {
                this.stretchActions.add(data1.getStretch().get(listIndex));
            }
            // Each ListView gets a new adapter over its own list; the adapter field ends up
            // pointing at the stretch one.
            if (warmActions != null) {
                this.actionSelectAdapter1 = new ActionSelectAdapter1(this,warmActions);
                warm_list.setAdapter(actionSelectAdapter1);
            }
            if (mainActions != null) {
                this.actionSelectAdapter1 = new ActionSelectAdapter1(this,mainActions);
                main_list.setAdapter(actionSelectAdapter1);
            }
            if (stretchActions != null) {
                this.actionSelectAdapter1 = new ActionSelectAdapter1(this,stretchActions);
                stretch_list.setAdapter(actionSelectAdapter1);
            }
        }catch (Exception e){}
    }

    /**
     * Looks up the views and registers this activity as click handler for the coach photo, back,
     * plan_yingyong, bind and video views.
     */
    private void initView(){
        zongshu = (TextView)findViewById(R.id.zongshu);
        lian = (TextView)findViewById(R.id.lian);
        num_btn = (TextView)findViewById(R.id.num_btn);
        cishu = (TextView)findViewById(R.id.cishu);
        linear = (LinearLayout)findViewById(R.id.linear);
        coach_style_infor = (LinearLayout)findViewById(R.id.coach_style_infor);
        imageView = (ImageView)findViewById(R.id.imagview);
        video_bind = (Button)findViewById(R.id.video_bind);
        video_bind.setOnClickListener(this);
        download_pb = (ProgressBar)findViewById(R.id.download_pb);
        video_btn = (Button)findViewById(R.id.video_btn);
        video_btn.setOnClickListener(this);
        findViewById(R.id.plan_yingyong).setOnClickListener(this);
        plan_name= (TextView)findViewById(R.id.plan_name);
        findViewById(R.id.back).setOnClickListener(this);
        itemest = (TextView)findViewById(R.id.itemest);
        title = (TextView)findViewById(R.id.title);
        nce = (TextView)findViewById(R.id.nce);
        warm_list = (ListView)findViewById(R.id.list_plan_warm);
        main_list = (ListView)findViewById(R.id.list_plan_main);
        stretch_list = (ListView)findViewById(R.id.list_plan_stretch);
        coach_img = (ImageView)findViewById(R.id.coach_photo);
        coach_name = (TextView)findViewById(R.id.cocah_user);
        coach_img.setOnClickListener(this);
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The three requests below run concurrently, and their callbacks may arrive in any order.
        // Clearing first keeps lists from appending a second copy of each section when loadPlan
        // answers again after a resume.
        warmActions.clear();
        mainActions.clear();
        stretchActions.clear();
        loadPlan();
        loadCoach();
        checkMyPlan();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coach_photo:
                Intent itten = new Intent(CoachPlanActivity.this,CoachInfoActivity.class);
                itten.putExtra("Coachid",Coach_Id);
                startActivity(itten);
                break;
            case R.id.back:
                // Back starts MainActivity and then closes this screen.
                Intent in = new Intent(CoachPlanActivity.this,MainActivity.class);
                startActivity(in);
                finish();
                break;
            case R.id.plan_yingyong:
                // Opens the player without the play list extra that read supplies.
                Intent i = new Intent(CoachPlanActivity.this,VideoViewActivity.class);
                startActivity(i);
                break;
            case R.id.video_bind:
                dialog();
                break;
            case R.id.video_btn:
                // Blocks repeat presses while downloading; the listener, a download failure or an
                // exception in download re-enables the button.
                video_btn.setClickable(false);
                // The listener is replaced on each press, so only the latest one fires; once the
                // last file is on disk it re-enables the button and fetches the play list.
                setOnDownFinishListener(new OnDownFinishListener() {
                    @Override
                    public void downFinish() {
                        video_btn.setClickable(true);
                        savePlayList();
                    }
                });
                download();
                break;
        }
    }

    /**
     * Asks for confirmation before binding, using the dialog_alert2 layout inside an AlertDialog.
     */
    private void dialog(){
        //自定义一个布局文件
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_alert2,null);
        final Dialog	dialog		= new AlertDialog.Builder(this).create();
        // Back and outside taps cannot close it; only the two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.show();
        // Setting the window content after show replaces the AlertDialog's standard layout with
        // the custom one.
        dialog.getWindow().setContentView(layout);
        Button btnOK = (Button)layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind request is asynchronous, so the dialog closes before its answer
                // arrives.
                bindplan();
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button)layout.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**绑定*/
    private void bindplan(){
        // Binds the plan to the stored user with a POST of token, userId and planId. On status
        // "ok" it swaps the bind button for the video button, matching the "yes" branch of
        // checkMyPlan; any other status or an HTTP failure shows a toast, while unparsable JSON
        // only prints a stack trace.
        int userId = SharedPreferencesUtil.getInt(CoachPlanActivity.this, "user-id");
        RequestParams params = new RequestParams();
        params.addBodyParameter("token",""+MD5Util.md5(exact));
        params.addBodyParameter("userId",""+userId);
        // Taken again from the intent extra, the same value that Id holds.
        params.addBodyParameter("planId",""+getIntent().getStringExtra("CoachDown"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.BIND_PLAN, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(json);
                    String status = jobj.getString("status");
                    if(status.equals("ok")){
                        Toast.makeText(CoachPlanActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                        video_bind.setVisibility(View.GONE);
                        video_btn.setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(CoachPlanActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(CoachPlanActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the play list after all videos are on disk, stores the raw body in the cache under
     * "kangning" and then calls read to start playback. On failure nothing is shown; the listener
     * has already re-enabled the button.
     */
    private void savePlayList(){
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url_list, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String body = responseInfo.result;
                // read takes the list from the cache, not from this response, so the put must come
                // first.
                mCache.put("kangning", body);
                read();
            }

            @Override
            public void onStart() {
            }


            @Override
            public void onFailure(HttpException error, String msg) {
            }


        });
    }

    /**
     * Turns the cached body into Play_list objects from its "data" array, reading count, id, type
     * and seq of each, and opens VideoViewActivity with them under the "kangning" extra. A missing
     * cache entry only shows a toast.
     */
    private void read() {
        String cached = mCache.getAsString("kangning");
        if (cached != null) {
            try {
                JSONObject jo = new JSONObject(cached);
                JSONArray jsonArr1 = jo.getJSONArray("data");
                for (int j = 0; j < jsonArr1.length(); j++) {
                    jo1 = jsonArr1.getJSONObject(j);
                    System.out.println("jo1");
                    Play_list tity = new Play_list();
                    tity.setCount(jo1.getInt("count"));
                    tity.setId(jo1.getInt("id"));
                    tity.setType(jo1.getString("type"));
                    tity.setSeq(jo1.getInt("seq"));
                    mdatas.add(tity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The player starts even when parsing failed partway, with whatever entries were added
            // before the exception.
            Intent intent = new Intent();
            intent.setClass(CoachPlanActivity.this, VideoViewActivity.class);
            intent.putExtra("kangning", mdatas);
            startActivity(intent);
            // A new list replaces the old one rather than clearing it, so the list placed in the
            // intent is left as it is and the next read starts empty.
            mdatas = new ArrayList<Play_list>();
        }else{
            Toast.makeText(this,"正在缓存数据",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collects the media of every action in all three sections of data1, drops repeats by id, then
     * checks each file under VideoAirCache and downloads the missing ones, showing progress on
     * video_btn. When on-disk and downloaded files together reach the media count, the listener
     * set in onClick runs. If data1 is not loaded yet, the exception is caught and the button is
     * re-enabled.
     */
    private void download(){
        // Each run counts the files on disk and those it fetches from zero.
        finishedCount = 0;
        downNums = 0;
        try {
            // mlist is not cleared between runs, so a second press adds the same media again; the
            // duplicate pass below removes them.
            if(data1.getWarm().size()!=0) {
                for (listIndex = 0; listIndex < data1.getWarm().size(); listIndex++) {
                    this.mlist.addAll(data1.getWarm().get(listIndex).getMedias());
                }
            }
            if(data1.getMain().size()!=0) {
                for (listIndex = 0; listIndex < data1.getMain().size(); listIndex++) {
                    this.mlist.addAll(data1.getMain().get(listIndex).getMedias());
                }
            }
            if(data1.getStretch().size()!=0) {
                for (listIndex = 0; listIndex < data1.getStretch().size(); listIndex++) {
                    this.mlist.addAll(data1.getStretch().get(listIndex).getMedias());
                }
            }
            //去掉重复的视频
            for (int i = 0; i < mlist.size() - 1; i++) {
                // For each i, the inner loop walks backward from the end, so removing at j leaves
                // positions i to j-1 in place, and the first occurrence of each id is kept.
                // Example: ids A,B,A,C,B become A,B,C,B after i=0 and A,B,C after i=1.
                for (int j = mlist.size() - 1; j > i; j--) {
                    if (mlist.get(j).getId().equals(mlist.get(i).getId())) {
                        mlist.remove(j);
                    }
                }
            }
            for (fileIndex = 0; fileIndex < mlist.size(); fileIndex++) {
                // Each file is named by its media id, which is why repeats by id are removed
                // first.
                File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/" + mlist.get(fileIndex).getId() + ".mp4");
                if (f.exists()) {
                    downNums++;
                    // downNums reaches the media count only if every file was already on disk, so
                    // this branch handles a run in which no download starts.
                    if(downNums == mlist.size()){
                        if (onDownFinishListener != null){
                            onDownFinishListener.downFinish();
                            video_btn.setText("播放视频");
                        }
                    }
                    /**判断是否存在 已经下载的文件*/
                } else {
                    /**下载列表*/
                    HttpUtils http = new HttpUtils();
                    // Each missing file gets its own concurrent request; the callback uses only
                    // the counts and the captured file f, never fileIndex, which has moved on by
                    // the time the callback runs.
                    handler = http.download(mlist.get(fileIndex).getUrl(), Environment.getExternalStorageDirectory().getAbsolutePath() + "/VideoAirCache/" + mlist.get(fileIndex).getId() + ".mp4", true,
                            false,
                            new RequestCallBack<File>(){
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    try {
                                        // Example: with 4 files and 1 already on disk, downNums is
                                        // 1; the first success makes 2 of 4, progress 0.5 and the
                                        // text 50.00%, and the third success reaches 4 of 4 and
                                        // fires the listener.
                                        finishedCount++;
                                        if(finishedCount <= mlist.size()){
                                            download_pb.setMax(mlist.size());
                                            download_pb.setProgress(finishedCount + downNums);
                                            double progress = (double) (finishedCount + downNums) / mlist.size();
                                            // "#.00" always gives two decimals and no leading zero
                                            // below 1, so 0.5 becomes ".50". Completion is
                                            // detected by the counts, not by this text.
                                            DecimalFormat    df=new java.text.DecimalFormat("#.00");
                                            String percent=df.format(progress * 100);
                                            video_btn.setText(percent +"%");
                                            if(finishedCount + downNums == mlist.size()){
                                                video_btn.setText("播放视频");
                                                if(onDownFinishListener != null ){
                                                    onDownFinishListener.downFinish();
                                                    video_btn.setText("播放视频");
                                                }
                                            }
                                        }
                                    }catch(Exception e){
                                        System.out.print("weewewew"+e);
                                    }
                                }
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // A failure re-enables the button but leaves the other
                                    // downloads running; this run can no longer reach the full
                                    // count, so the listener does not fire and another press is
                                    // needed.
                                    System.out.println("msg111111" + msg);
                                    // A partly written file would count as downloaded next time.
                                    f.delete();
                                    Toast.makeText(CoachPlanActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                                    video_btn.setClickable(true);
                                }
                            });
                }

            }
        }catch (Exception e){
            // Reached, for example, when data1 is still null because loadPlan has not succeeded.
            e.printStackTrace();
            video_btn.setClickable(true);
        }
    }

    /**请求训练计划*/
    public void loadPlan() {
        // Loads the plan and fills the header, texts, action count and lists. Only status "ok"
        // changes anything, and on failure the error message is printed. The data1 set here is
        // what download later depends on.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, url_down, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jo = gs.fromJson(json, JsonObject.class);
                JsonElement je = jo.get("status");
                String status = je.getAsString();
                if ("ok".equals(status)) {
                    JsonObject object = jo.getAsJsonObject("data");
                    data1 = gs.fromJson(object, Project_down.class);
                    ImageLoader.getInstance().displayImage(data1.getFigure_preview(), imageView);
                    RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_layout);
                    ImageView user_image = (ImageView)findViewById(R.id.user_image);
                    // Standard plans hide the title bar and coach info; custom plans show both and
                    // load the stored user image at 50 by 50 with a placeholder. Any other type
                    // leaves visibility as it was.
                    if(data1.getType().equals("standard")){
                        titleLayout.setVisibility(View.GONE);
                        coach_style_infor.setVisibility(View.GONE);
                    }else if(data1.getType().equals("custom")){
                        titleLayout.setVisibility(View.VISIBLE);
                        try {
                            String imgurl = SharedPreferencesUtil.get(CoachPlanActivity.this, "userImgurl");
                            if(imgurl.length()!=0&&!imgurl.equals("")){
                                MyApplication
                                        .getInstance().getImageLoader()
                                        .get(imgurl,
                                                com.android.volley.toolbox.ImageLoader.getImageListener(user_image,
                                                        R.drawable.mian_nocoach,
                                                        R.drawable.mian_nocoach),50,50);
                            }
                        }catch (Exception e){

                        }
                        coach_style_infor.setVisibility(View.VISIBLE);
                    }
                    plan_name.setText(""+data1.getName());
                    itemest.setText(""+data1.getDiscription());
                    lian.setText(""+data1.getSchedule());//训练周期
                    // The action count is the sum of the three section sizes; for example, 2 warm,
                    // 5 main and 3 stretch give 10.
                    int warm_num = data1.getWarm().size();
                    int main_num = data1.getMain().size();
                    int stretch_num = data1.getStretch().size();
                    num_btn.setText(""+(warm_num+main_num+stretch_num));
                    lists();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
            }
        });
    }
    /**教练请求*/
    public void loadCoach() {
        // Fills the coach name, specialty and title from the coach endpoint when status is "ok";
        // the photo is requested at 150 by 150 only for a non-empty figure URL, otherwise the
        // layout's image stays.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, coach_url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jo = gs.fromJson(json, JsonObject.class);
                JsonElement je = jo.get("status");
                String status = je.getAsString();
                if ("ok".equals(status)) {
                    JsonObject object = jo.getAsJsonObject("data");
                    Coach_details data2 = gs.fromJson(object, Coach_details.class);
                    coach_name.setText(""+data2.getName());
                    nce.setText(""+data2.getSpecialty());
                    title.setText(""+data2.getTitle());
                    if(data2.getFigure()!=null&&data2.getFigure().length()!=0){
                       MyApplication
                                .getInstance().getImageLoader()
                                .get(data2.getFigure(),
                                        com.android.volley.toolbox.ImageLoader.getImageListener(coach_img,
                                                R.drawable.noclass_nocoach,
                                                R.drawable.noclass_nocoach),150,150);
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                System.out.println(e.getMessage());
            }
        });
    }
    /**判断是否为自己的计划*/
    public void checkMyPlan(){
        // Reads the token source again into a local that shadows the field.
        int exact= SharedPreferencesUtil.getInt(CoachPlanActivity.this, Constant.USERTIME);
        int userId = SharedPreferencesUtil.getInt(CoachPlanActivity.this, "user-id");
        HttpUtils http = new HttpUtils();
        // The token, planId and userId go in the query string, and a random number is appended on
        // each call, so each request URL differs.
        http.send(HttpRequest.HttpMethod.GET, Constant.ISMY_PLAN +"?token="+ MD5Util.md5(exact)+"&planId="+getIntent().getStringExtra("CoachDown")+"&userId="+userId+"&ver"+new Random().nextInt(9999), new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Gson gs = new Gson();
                JsonObject jo = gs.fromJson(json, JsonObject.class);
                JsonElement je = jo.get("status");
                String status = je.getAsString();
                if ("ok".equals(status)) {
                    JsonObject object = jo.getAsJsonObject("data");
                    IsMy_plan plan = gs.fromJson(object, IsMy_plan.class);
                    // A "yes" means the plan is already the user's: the completion count and plan
                    // count are shown and the video button replaces the bind button. Any other
                    // answer shows the bind button, and a status other than "ok" leaves the views
                    // unchanged.
                    if(plan.getRes().equals("yes")){
                        linear.setVisibility(View.VISIBLE);
                        cishu.setText(""+plan.getComplete());
                        zongshu.setText(""+plan.getPlanCount());
                        video_bind.setVisibility(View.GONE);
                        video_btn.setVisibility(View.VISIBLE);
                    }else {
                        linear.setVisibility(View.GONE);
                        video_bind.setVisibility(View.VISIBLE);
                        video_btn.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A request failure only shows a toast and leaves both buttons as they were.
                Toast.makeText(CoachPlanActivity.this,"有问题",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Single callback used by download once every media file of the run is on disk.
     */
    public interface OnDownFinishListener {
        public void downFinish();
    }

}
