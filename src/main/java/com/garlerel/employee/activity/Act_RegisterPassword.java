/*
 * Runs the last registration step, where the user sets a password and optionally an invitation
 * code. setPassword checks the input locally, then queues a network task through TaskFactory and
 * SortNetWork. The task reports back through setPasswordHandler, keyed on msg.arg1. On success the
 * handler saves phoneNum (taken from the launching intent in onCreate) to the "spfconfig"
 * preferences and opens Act_Login with the submitted password. The password field is shared
 * between submit time and the asynchronous reply.
 */
package com.garlerel.employee.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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

public class Act_RegisterPassword extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned only on the success path of setPasswordHandler.
     */
    private Intent intent;
    private EditText textInvCode;
    private String invCode;
    private EditText textPassword;
    private EditText textPassword2;
    /**
     * Captured when the finish button is clicked and read again later by the handler, so the login
     * screen gets the value that was submitted, not whatever is in the field when the reply
     * arrives.
     */
    private String password;
    private String password2;
    private CheckBox checkbox;
    private Button btnFinish;
    private TextView textRegProtocol;
    private LoadDataDialog submitDialog;
    /**
     * Comes from the "phoneNum" extra of the launching intent and may be null if that extra is
     * absent; it is stored in preferences only after the server reports success.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any task is queued so the handler can show it as soon as the first
        // progress message arrives.
        submitDialog = new LoadDataDialog(this,"数据提交中......");
        setContentView(R.layout.act_register_setpassword);
        phoneNum = getIntent().getStringExtra("phoneNum");
        initView();
    }

    private void initView() {
        initTitle(getString(R.string.set_password));
        textRegProtocol = (TextView) findViewById(R.id.text_reg_agr);
        textRegProtocol.setOnClickListener(this);
        textInvCode = (EditText) findViewById(R.id.text_inv_code);
        textPassword = (EditText) findViewById(R.id.text_password);
        textPassword2 = (EditText) findViewById(R.id.text_password2);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        btnFinish = (Button) findViewById(R.id.btn_finish);
        btnFinish.setOnClickListener(this);
        // The button starts enabled whatever the checkbox's initial state is; it is disabled only
        // after the box is unchecked.
        btnFinish.setEnabled(true);
        findViewById(R.id.img_back).setOnClickListener(this);
        // Keeps the finish button's enabled state matching the agreement checkbox on every toggle.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    btnFinish.setEnabled(true);
                } else {
                    btnFinish.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_again:
            case R.id.img_back:
                // Hides the keyboard before closing so it does not stay open over the previous
                // screen.
                ProjectUtil.hideSoftInput(this);
                finish();
                break;
            case R.id.text_reg_agr:
                showProtocol();
                break;
            case R.id.btn_finish:
                setPassword();
                break;
        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty password, empty
     * confirmation, length outside 6 to 16, then mismatch. For example, "abc12" fails on length,
     * and "abcdef" against "abcdeg" fails on mismatch.
     */
    private void setPassword() {
        password = textPassword.getText().toString().trim();
        password2 = textPassword2.getText().toString().trim();
        invCode = textInvCode.getText().toString().trim();
        // Input is trimmed first, so a field holding only spaces counts as empty and shows the
        // missing-password toast.
        if (password != null && password.length() > 0) {
            if (password2 != null && password2.length() > 0) {
                // Length is measured after trimming, so " abcdef " counts as 6 characters and
                // passes.
                if (password.length() < 6 || password.length() > 16) {
                    ProjectUtil.showTextToast(this, R.string.password_len_error);
                    return;
                }
                if (!password.equals(password2)) {
                    ProjectUtil.showTextToast(this, getString(R.string.password_reput_error));
                    return;
                }
                // Any exception while building or queuing the task is only printed, so the user
                // gets no toast and the dialog never appears.
                try {
                    ProjectUtil.hideSoftInput(this);
                    HttpTask setPasswordTask = (HttpTask) TaskFactory.getInstance(getApplicationContext())
                            .produceNetTask(5, setPasswordHandler);
                    setPasswordTask.addParam("password", password);//密码
                    // The invitation code is sent as typed, after trimming, with no check; an
                    // empty code is sent as an empty parameter.
                    setPasswordTask.addParam("theInvitationCode", invCode);//邀请码
                    setPasswordTask.setSingleTaskFlag(true);
                    SortNetWork.addNetTask(setPasswordTask);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ProjectUtil.showTextToast(this, getString(R.string.re_password_null_error));
            }
        } else {
            ProjectUtil.showTextToast(this, getString(R.string.password_null_error));
        }
    }

    /**
     * Opens Act_Explain, passing the agreement type and title as extras; the current screen stays
     * on the back stack.
     */
    private void showProtocol() {
        Intent exIntent = new Intent();
        exIntent.putExtra("exType", "servantRegiste");
        exIntent.putExtra("exTitle", "注册协议");
        exIntent.setClass(this,Act_Explain.class);
        startActivity(exIntent);
    }
    /**
     * 设置密码返回的异步消息
     */
    UiHandler setPasswordHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Ignores replies that arrive after the activity starts finishing, so no dialog or
            // toast is shown on a closing window.
            if (Act_RegisterPassword.this == null || isFinishing()) {
                return;
            }
            Logger.e("lzrtest", msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
            switch (msg.arg1) {
                // Shows the dialog only if it is not already visible, and makes the button
                // unclickable so a second submit cannot be fired while the request is pending.
                case 100:
                    if (submitDialog != null && !submitDialog.isShowing()) {
                        submitDialog.show();
                    }
                    btnFinish.setClickable(false);
                    break;
                // Dismisses the dialog and restores the button before branching on arg2, where 1
                // is treated as success.
                case 500:
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    btnFinish.setClickable(true);
                    if (msg.arg2 == 1) {
                        ProjectUtil.showTextToast(Act_RegisterPassword.this, R.string.register_success);
                        // Stores the registered phone number under "phonenum" before leaving this
                        // screen.
                        SharedPreferences spf = getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
                        spf.edit().putString("phonenum", phoneNum).apply();
                        // Calls exit on the application before starting the login screen, which is
                        // opened with FLAG_ACTIVITY_CLEAR_TOP and the skipLogin flag.
                        ProjectApplaction.getInstance().exit();
                        intent = new Intent(Act_RegisterPassword.this, Act_Login.class);
                        intent.putExtra("skipLogin",true);
                        intent.putExtra("password", password);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        // Shows the server's text only when isContainChinese accepts it; any other
                        // reply gets a generic failure toast.
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_RegisterPassword.this, msg.obj.toString());
                        } else {
                            ProjectUtil.showTextToast(Act_RegisterPassword.this, "数据请求失败");
                        }
                    }
                    break;
                // Restores the button and dismisses the dialog without showing a message.
                case 600:
                    btnFinish.setClickable(true);
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    break;
                // Same cleanup as the previous case, plus the taskerror toast.
                case 700:
                    btnFinish.setClickable(true);
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    ProjectUtil.showTextToast(Act_RegisterPassword.this, getString(R.string.taskerror));
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so its window is not left attached to the
        // destroyed activity.
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }


}
