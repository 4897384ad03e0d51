package com.garlerel.employee.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.sortnetwork.android4task.HttpTask;

import java.util.Timer;
import java.util.TimerTask;

public class Act_Main extends TabActivity {

    private TabHost tabHost;
    private TabHost.TabSpec spec;

    private Intent intentHome;
    private Intent intentMessage;
    private Intent intentPersonCenter;
    private ImageView imgHasMsg;
    Boolean isExit = false;
    Timer myTimer = new Timer(true);
    TimerTask task;
    private ReceiveBroadCast receiveBroadCast;
    private HttpTask httpTask;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        tabHost = this.getTabHost();
        initTab();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg");
        registerReceiver(receiveBroadCast, intentFilter);
    }

    private void initTab() {
        intentHome = new Intent(this, Act_Home.class);
        intentMessage = new Intent(this, Act_Message.class);
        intentPersonCenter = new Intent(this, Act_PersonCenter.class);

        View Home = LayoutInflater.from(this).inflate(R.layout.tab_home, null);
        spec = tabHost.newTabSpec("1").setIndicator(Home).setContent(intentHome);
        tabHost.addTab(spec);
        View Message = LayoutInflater.from(this).inflate(R.layout.tab_msg, null);
        imgHasMsg = (ImageView) Message.findViewById(R.id.img_hasMsg);
        spec = tabHost.newTabSpec("2").setIndicator(Message).setContent(intentMessage);
        tabHost.addTab(spec);
        View User = LayoutInflater.from(this).inflate(R.layout.tab_user, null);
        spec = tabHost.newTabSpec("4").setIndicator(User).setContent(intentPersonCenter);
        tabHost.addTab(spec);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isExit == false) {
                isExit = true;
                ProjectUtil.showTextToast(getApplicationContext(), "再按一次退出程序");
                task = new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                        task.cancel();
                    }
                };
                myTimer.schedule(task, 2000);
            } else {
                ProjectApplaction.getInstance().exit();
                finish();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("MainScreen"); //统计页面("MainScreen"为页面名称，可自定义)
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("MainScreen");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiveBroadCast);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (httpTask != null) {
            httpTask.cancelTask(true);
        }
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean msgIsRead = intent.getBooleanExtra("isRead", false);
            if (msgIsRead) {
                imgHasMsg.setVisibility(View.GONE);
            } else {
                imgHasMsg.setVisibility(View.VISIBLE);
            }
        }
    }
}
