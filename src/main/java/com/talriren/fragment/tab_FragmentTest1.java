/*
 * Runs a timed test screen. Tapping the start text launches a TimeTask thread that sends mHandler
 * one message a second, first counting reclen down from 4 as a preparation phase and then counting
 * timeValue down from Constant.HEART_RATE_TEST_SECONDS. When timeValue reaches 1 the task is told
 * to stop, and the END message then shows a NumberPicker dialog whose value is stored tripled in
 * value0 and makes the next button visible. The next button passes value0 to the host
 * PhysicalTestActivity in a Bundle and reports through CallBackToMain. reclen, timeValue and task
 * are shared by the click handler, the timer thread and mHandler.
 */
package com.talriren.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talriren.aircoach_user.Constant;
import com.talriren.aircoach_user.PhysicalTestActivity;
import com.talriren.aircoach_user.R;

/**
 * Zice碎片(1)
 *
 */
public class tab_FragmentTest1 extends Fragment implements View.OnClickListener{


    /**
     * 定义回调主界面的接口
     * **/
    public interface  CallBackToMain
    {
        /**
         * In the shown code it is called only with true, from the next button, after value0 has
         * been handed to the host.
         */
        public void callBackMain(boolean isOk);
    }
    /**
     * 回调类对象
     * **/
    private  CallBackToMain callBack;

    public CallBackToMain getCallBack()
    {
        return callBack;
    }

    /**
     * While no callback is set, the next button only shows the toast, so the host has to set one
     * before the user can move on.
     */
    public void setCallBack(CallBackToMain callBack)
    {
        this.callBack=callBack;
    }

    private static int STATE_START=0;//开始
    private static int STATE_STOP=1;//停止
    //
    public static final int MSG_TIME_START= 1;
    /**
     * Message codes sent by TimeTask to mHandler: START once, READ while reclen is above 0,
     * RUNNING after that, and END once the loop stops.
     */
    public static final int MSG_TIME_RUNNING =  MSG_TIME_START+1;//倒计时
    public static final int MSG_TIME_END = MSG_TIME_START + 2;    //结束
    public static final int MSG_TIME_READ = MSG_TIME_START +3;

    private  TextView start_txt;//开始测试&结束
    private ImageButton btn;//下一步
    View rootView;
    private TextView num_num;//读秒数字
    private TimeTask task ;//任务
    private LinearLayout qw;
    private int number ;
    /**
     * Preparation seconds left; set to 4 on each start and lowered by mHandler, while the timer
     * thread reads it to choose between READ and RUNNING.
     */
    private int reclen;
    /**
     * -1 means no value has been picked yet; the picker listener is the only thing that changes
     * it.
     */
    private int value0=-1;
    public tab_FragmentTest1() {
    }

    private int state=STATE_STOP;//状态
    private int timeValue=0;

    private Handler  mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 倒计时初始化：
            if (msg.what == MSG_TIME_START){
                // The countdown starts from Constant.HEART_RATE_TEST_SECONDS.
                timeValue= Constant.HEART_RATE_TEST_SECONDS;
            }
            // 结束
            else if(msg.what==MSG_TIME_END){
                try{
                    // Any exception from showing the dialog or the button is swallowed, leaving
                    // the screen as it was.
                    dialog();
                    btn.setVisibility(View.VISIBLE);
                }catch (Exception e){

                }
            }
            // 倒计时
            else  if(msg.what==MSG_TIME_RUNNING)
            {
                num_num.setVisibility(View.VISIBLE);
                qw.setBackgroundResource(R.drawable.s_top);
                // Each running tick lowers timeValue by one and shows it; at 1 the task is asked
                // to stop, and the thread leaves its loop at its next check and then sends END.
                timeValue--;
                num_num.setText(""+timeValue);
                if(timeValue==1){
                    task.stopTask();
                }
            }
            // 准备读秒
            else if(msg.what==MSG_TIME_READ){
                // The start text stays unclickable through the preparation phase; only dialog
                // makes it clickable again.
                start_txt.setClickable(false);
                reclen--;
                num_num.setText(""+reclen);
                // At 0 the number is hidden; the next tick is RUNNING, which shows it again with
                // the first test value.
                if(reclen==0){
                    num_num.setVisibility(View.GONE);
                    qw.setBackgroundResource(R.drawable.s_top);
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zice_fragment1, container, false);
        init();
        return rootView;
    }

    /**
     * Runs on MSG_TIME_END: it re-enables the start text, switches the background to the retry
     * image and asks for a result from 0 to 60 with 20 preset. The listener is attached after
     * setValue, so the preset 20 is never stored; only a change made by the user reaches num_num
     * and updateTestValue, and the ok button only closes the dialog.
     */
    private void dialog() {
        start_txt.setClickable(true);
        qw.setBackgroundResource(R.drawable.again); // 重新测试
        NumberPicker mPicker = new NumberPicker(getActivity());
        mPicker.setMinValue(0);
        mPicker.setMaxValue(60);
        mPicker.setValue(20);
        mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                num_num.setText(String.valueOf(newVal));
                number=newVal;//在此方法中设置number的值
                updateTestValue(number);
            }
        });

        AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("体能测试")
                .setView(mPicker)
                .setPositiveButton("ok", null).
                        create();
        mAlertDialog.show();
    }

    private void init(){

        //获取视图
        ImageView imageView = (ImageView) rootView.findViewById(R.id.bg_1);
        String imageUri = "drawable://" + R.drawable.bg_test_heart;
        ImageLoader.getInstance().displayImage(imageUri, imageView);
        ImageView imageView1 = (ImageView) rootView.findViewById(R.id.bottom);
        String imageUri1 = "drawable://" + R.drawable.test_bottom;
        ImageLoader.getInstance().displayImage(imageUri1, imageView1);
        qw = (LinearLayout) rootView.findViewById(R.id.qw);
        start_txt = (TextView) rootView.findViewById(R.id.btn_start);
        start_txt.setOnClickListener(this);
        btn = (ImageButton) rootView.findViewById(R.id.btn1);
        btn.setOnClickListener(this);
        num_num = (TextView) rootView.findViewById(R.id.num_num);
    }

    private void updateTestValue(int value){
        // A picked value of 25, for example, is stored as 75.
        value0=value*3;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_start: // 开始测试
                // The start text is disabled so a tap cannot start a second TimeTask while one
                // runs, and reclen is set to 4 before the thread starts so the first ticks go to
                // the preparation phase.
                start_txt.setClickable(false);
                try {
                    reclen=4;
                    qw.setBackgroundResource(R.drawable.beg_in);
                    task = new TimeTask(); // 倒数
                    task.start();
                }catch (Exception e){
                }
                break;
            case R.id.btn1: // 下一步
                try{
                    // Shows the toast when callBack is unset or no value was picked. The cast
                    // requires the host to be PhysicalTestActivity, and any exception in this
                    // branch is swallowed.
                    if(callBack==null||value0==-1)
                    {
                        Toast.makeText(getActivity(),"请完成测试项目",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Bundle args = new Bundle();
                        args.putInt("value0", value0);
                        ((PhysicalTestActivity) getActivity()).setFragmentArguments(args);
                        callBack.callBackMain(true);
                    }
                }catch (Exception e){

                }
                break;
        }
    }

    /**
     * 倒计时任务
     *
     * **/

    public class TimeTask implements Runnable{

        /**
         * Set by stopTask on the main thread and read by the loop in run, which checks it before
         * each one-second sleep.
         */
        private boolean isStop=false;
        /**
         * Each TimeTask owns one thread built on itself, which start runs once.
         */
        private  Thread task=new Thread(this);//任务线程

        @Override
        public void run() {
            // Sent before the first tick, so mHandler sets timeValue before any RUNNING message is
            // handled.
            mHandler.sendEmptyMessage(MSG_TIME_START);

            while(!isStop)
            {
                try{
                    // An interrupt only prints the stack trace; the loop still sends its message
                    // for this tick.
                    Thread.sleep(1000);
                }catch(InterruptedException e)
                {
                    e.printStackTrace();
                }

                // While reclen is above 0 each tick goes to the preparation countdown; once
                // mHandler has brought it to 0, ticks drive the test countdown.
                if(reclen>0){
                    mHandler.sendEmptyMessage(MSG_TIME_READ);
                }else {
                    mHandler.sendEmptyMessage(MSG_TIME_RUNNING);
                }
            }
            // Sent once after the loop exits, which makes mHandler show the result dialog and the
            // next button.
            mHandler.sendEmptyMessage(MSG_TIME_END);
        }

        public void start(){
            this.task.start();
        }

        public void stopTask(){
            this.isStop=true;
        }
    }
}
