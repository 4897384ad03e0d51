/*
 * Runs the first registration screen: the user enters a phone number and an image captcha, and the
 * app requests an SMS code. getCaptcha runs on every onResume and on each refresh click;
 * captchaHandler decodes the downloaded file into the bitmap field and shows it. The next button
 * calls getRegisteSmssend, which sends the phone, the person type read from the "spfconfig"
 * preferences (default "servant") and the captcha. On success registeSmssendHandler opens
 * Act_RegisterConfirmcode with the server's returned value and the phone number. When focus moves
 * from the phone field to the captcha field, validateMobile and a local format check both run. The
 * activity also registers itself with ProjectApplaction in onCreate.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 注册页面 --输入手机号
 * 1、获取图片验证码，2、获取短信
 */
@SuppressLint("SimpleDateFormat")
public class Act_RegisterPhone extends BaseActivity implements View.OnClickListener {

    /**
     * Disabled while a captcha download is in progress and re-enabled by every later outcome.
     */
    private View refresh;
    private View next;
    private ProgressBar progressbar;
    private ImageView imgYzm;
    private EditText etPhone;
    private EditText etYzm;
    /**
     * Holds the most recently decoded captcha image; it is recycled in onDestroy.
     */
    private Bitmap bitmap = null;
    //获取短信时带到下一个页面
    private String phoneNum,yzmStr;
    private Intent intent;
    /**
     * Read once in onCreate from the "loginpersontype" preference, defaulting to "servant", and
     * sent as the "type" parameter.
     */
    private String loginPersonType;
    private LoadDataDialog submitDialog;
    private SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_phone);
        submitDialog = new LoadDataDialog(this, "数据提交中......");
        // Adds this activity to the application's activity list through addActivity.
        ProjectApplaction.getInstance().addActivity(this);
        spf = getSharedPreferences("spfconfig", MODE_PRIVATE);
        loginPersonType = spf.getString("loginpersontype", "servant");
        initView();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // A fresh captcha is requested every time the screen comes back to the foreground,
        // including on return from the confirm-code screen, and any captcha text already typed is
        // cleared.
        getCaptcha();
    }

    /**
     * 输入手机号页面
     */
    public void initView() {
        initTitle("输入手机号");
        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        imgYzm = (ImageView) findViewById(R.id.img_yzm);
        refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        progressbar = (ProgressBar) findViewById(R.id.progressBar);
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Fires only when the phone field loses focus to the captcha field, not to any
                // other view.
                if(!hasFocus && etYzm.hasFocus()){
                    // The server check and the local isPhoneNum check run independently, so a bad
                    // number can produce two toasts.
                    validateMobile(etPhone.getText().toString());
                    if(!ProjectUtil.isPhoneNum(etPhone.getText().toString())){
                        ProjectUtil.showTextToast(Act_RegisterPhone.this,getString(R.string.phone_error));
                        // Moves the cursor to the end of the phone text, but focus itself stays on
                        // the captcha field.
                        etPhone.setSelection(etPhone.getText().length());
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                getCaptcha();
                break;
            case R.id.next:
                getRegisteSmssend();
                break;
            case R.id.img_back:
            case R.id.img_again:
                ProjectUtil.hideSoftInput(this);
                finish();
                break;
        }
    }


    /**
     * 获取验证码图片
     */
    private void getCaptcha() {
        try {
            HttpTask captchaTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
                    .produceNetTask(2, captchaHandler);
            captchaTask.setSingleTaskFlag(true);
            captchaTask.setDownLoadFileName("yzm.jpg");
            SortNetWork.addNetTask(captchaTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The typed captcha is cleared as soon as the download is queued, whether or not the new
        // image ever arrives.
        etYzm.setText("");//清空之前输入的验证码
    }
    /**
     * 下载验证码异步消息
     */
    UiHandler captchaHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            if (Act_RegisterPhone.this == null || isFinishing()) {
                return;
            }
            switch (msg.arg1) {
                case 100:// 正在加载
                    // Disabling refresh here prevents overlapping downloads while the progress bar
                    // is visible.
                    progressbar.setVisibility(View.VISIBLE);
                    refresh.setEnabled(false);
                    break;
                case 500:// 成功
                    progressbar.setVisibility(View.GONE);
                    refresh.setEnabled(true);
                    if (msg.arg2 == 1) {
                        // With arg2 equal to 1, msg.obj carries the downloaded File.
                        File file = (File) msg.obj;
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            // If the file cannot be opened, bitmap keeps its previous value and
                            // the old image is set again. If decoding fails, bitmap becomes null
                            // and the ImageView keeps showing the old image.
                            bitmap = BitmapFactory.decodeStream(fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed in finally, so it is released whether or not
                            // decoding throws.
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if(bitmap != null){
                            imgYzm.setImageBitmap(bitmap);
                        }
                    } else {
                        // A completed download with any other arg2 shows the captcha error toast.
                        ProjectUtil.showTextToast(Act_RegisterPhone.this, getString(R.string.yzm_get_error));
                    }
                    break;
                case 600:// 失败
                    progressbar.setVisibility(View.GONE);
                    refresh.setEnabled(true);
                    break;
                case 700:
                    progressbar.setVisibility(View.GONE);
                    refresh.setEnabled(true);
                    ProjectUtil.showTextToast(Act_RegisterPhone.this, getString(R.string.taskerror));
                    break;
            }
        }
    };

    /**
     * 获取短信
     */
    private void getRegisteSmssend() {
        // Only non-emptiness is checked here; the phone number's format is checked only by the
        // focus listener.
        phoneNum = etPhone.getText().toString().trim();
        yzmStr = etYzm.getText().toString().trim();
        if (phoneNum != null && phoneNum.length() > 0) {
            if(yzmStr != null && yzmStr.length() > 0){
                try {
                    ProjectUtil.hideSoftInput(this);
                    HttpTask registeSmssendTask = (HttpTask) TaskFactory.getInstance(
                            getApplicationContext()).produceNetTask(3, registeSmssendHandler);
                    registeSmssendTask.addParam("mobile", phoneNum);
                    registeSmssendTask.addParam("type", loginPersonType);
                    registeSmssendTask.addParam("captcha",yzmStr);
                    registeSmssendTask.setSingleTaskFlag(false);
                    SortNetWork.addNetTask(registeSmssendTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ProjectUtil.showTextToast(this, getString(R.string.yzm_null_error));
            }

        } else {
            ProjectUtil.showTextToast(this, getString(R.string.phone_null_error));
        }

    }
    /**
     * 获取短信异步消息
     */
    UiHandler registeSmssendHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            if (Act_RegisterPhone.this == null || isFinishing()) {
                return;
            }
            Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
            switch (msg.arg1) {
                case 100:
                    if (submitDialog != null && !submitDialog.isShowing()) {
                        submitDialog.show();
                    }
                    // Blocks repeated taps on next until a later status re-enables it.
                    next.setClickable(false);
                    break;
                case 500:
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    next.setClickable(true);
                    if (msg.arg2 == 1) {
                        intent = new Intent(Act_RegisterPhone.this,Act_RegisterConfirmcode.class);
                        // msg.obj is passed unchanged as the "yzm" extra to the next screen.
                        intent.putExtra("yzm",msg.obj.toString());//服务器返回的验证码，带到下一个页面
                        intent.putExtra("phoneNum", phoneNum);
                        startActivity(intent);
                        // Requests a new captcha right after navigation; onResume also requests
                        // one when the user returns.
                        getCaptcha();//跳转后刷新验证码图片
                    } else {
                        //验证码错误，手机号错误，清空验证码
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_RegisterPhone.this, msg.obj.toString());

                            // The branch is chosen by keyword: text mentioning the phone (手机)
                            // clears the captcha input and puts the cursor at the end of the phone
                            // field, while text mentioning the verification code (验证码) clears and
                            // focuses the captcha field. A message with both keywords does both.
                            if(msg.obj.toString().contains("手机")){
                                etYzm.setText("");
                                etPhone.setSelection(etPhone.getText().length());
                            }
                            if(msg.obj.toString().contains("验证码")){
                                etYzm.setText("");
                                etYzm.requestFocus();
                            }
                            // Any readable server error fetches a new captcha image, because the
                            // old one has to be entered again.
                            getCaptcha();
                        } else {
                            // A reply that isContainChinese rejects gets a generic toast, and the
                            // captcha image is left as it is.
                            ProjectUtil.showTextToast(Act_RegisterPhone.this, "数据请求失败");
                        }
                    }
                    break;
                case 600:
                    // Only restores next and closes the dialog; no message is shown.
                    next.setClickable(true);
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    break;
                // Restores next, closes the dialog and shows the taskerror toast.
                case 700:
                    next.setClickable(true);
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    ProjectUtil.showTextToast(Act_RegisterPhone.this, getString(R.string.taskerror));
                    break;
            }
        }
    };

    //验证手机号码是否合法
    UiHandler validateMobileHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (Act_RegisterPhone.this == null || isFinishing()) {
                return;
            }
            Logger.e("lzrtest 验证手机号码 ", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
            switch (msg.arg1) {
                case 500:
                    if (msg.arg2 == 4) {
                        ProjectUtil.showTextToast(Act_RegisterPhone.this, msg.obj.toString());
                    }

                    break;
                case 700:
                    Logger.e("lzrtest 验证手机号码 ", msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Sends the phone text exactly as passed in. The focus listener passes it untrimmed, unlike
     * getRegisteSmssend, which trims it.
     */
    private void validateMobile(String loginNum) {
        try {
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(31
                    , validateMobileHandler);
            httpTask.addParam("mobile", loginNum);
            httpTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the captcha bitmap during teardown to free its pixel memory.
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Closes a dialog that is still showing so it does not outlive the activity's window.
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }

    }
}
