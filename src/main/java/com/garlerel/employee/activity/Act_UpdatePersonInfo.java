/*
 * Edits one personal-info field chosen by the "type" extra (nickname, major, name or ID number),
 * checks the input and submits it in a network task, then returns the new value to the caller.
 * onCreate reads the type and fills the editor from the "content" extra. For name or ID it also
 * fetches hint text (task 5004), which uiHandler hands to parseJson, and it shows a one-time guide
 * page. onClick checks the input and passes one parameter to perfectPersonInfo, whose task (11)
 * reports back through perfectHandler. That handler shows and hides submitDialog and then returns
 * the value with RESULT_OK, shows an error or opens reLoginDialog.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.IdentityInstructions;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人信息页面（昵称，专业）
 *
 */
public class Act_UpdatePersonInfo extends BaseActivity implements View.OnClickListener {

    /**
     * Trimmed text from the last submit press; perfectHandler reads it later to build the result,
     * so it must be set before the task is queued.
     */
    private String content;

    /**
     * Trimmed "type" extra; it sets the title, the length limit and which server parameter onClick
     * sends.
     */
    private String type;

    private EditText edText;

    private InputMethodManager imm;

    private Intent intent;

    private TextView tvMessage;

    private IdentityInstructions instructions;

    /**
     * True only for the ID-number type; parseJson uses it to pick which hint text to show.
     */
    private boolean isId;

    /**
     * The "spfconfig" preferences, which hold the guide-shown flags and the "servantIsNull" flag;
     * reLoginDialog writes "islogin" to the same file.
     */
    private SharedPreferences spf;

    private LoadDataDialog submitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        submitDialog = new LoadDataDialog(this, "数据提交中......");
        spf = getSharedPreferences("spfconfig", MODE_PRIVATE);
        setContentView(R.layout.act_update_person_info);
        intent = getIntent();
        type = intent.getStringExtra("type").toString().trim();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // initView runs before the type branches, so for name and ID the fixed 16 or 32 character
        // filter below replaces any "inputLength" filter set in initView.
        initView();

        if (type.equals(getString(R.string.name))) {
            isId = false;
            getMessage();
            // The flag defaults to true, so the guide shows on first use; it is cleared before
            // Act_PageGuide starts, so each type's guide appears only once.
            boolean isShow = spf.getBoolean("nameGuide", true);
            if (isShow) {
                spf.edit().putBoolean("nameGuide", false).apply();
                Intent intent = new Intent(this, Act_PageGuide.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
            edText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        } else if (type.equals(getString(R.string.id_num))) {
            getMessage();
            isId = true;
            boolean isShow = spf.getBoolean("idGuide", true);
            if (isShow) {
                spf.edit().putBoolean("idGuide", false).apply();
                Intent intent = new Intent(this, Act_PageGuide.class);
                intent.putExtra("index", 2);
                startActivity(intent);
            }
            edText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        }
    }

    private void initView() {
        initTitle(type);
        goneRightView();
        edText = (EditText) findViewById(R.id.ed_text);
        edText.setEllipsize(TextUtils.TruncateAt.END);

        // The per_info_null placeholder string and a missing or empty extra all start the editor
        // blank, so the placeholder is never submitted as real data.
        String content = intent.getStringExtra("content");
        if (content != null && content.length() > 0) {
            if (content.equals(getString(R.string.per_info_null))) {
                edText.setText("");
            } else {
                edText.setText(content);
            }
        } else {
            edText.setText("");
        }
        findViewById(R.id.btn_finish).setOnClickListener(this);
        // 限制用户输入字数
        int length = intent.getIntExtra("inputLength", 0);
        // Zero or a missing extra means no limit is set here; for example, inputLength 20 caps
        // input at 20 characters.
        if (length > 0)
            edText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        tvMessage = (TextView) findViewById(R.id.message);
    }

    private void getMessage() {
        try {
            // 获取身份信息填写提示文字
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(5004, uiHandler);
            httpTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UiHandler uiHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            if (Act_UpdatePersonInfo.this != null) {
                // Only arg1 500 with arg2 1 is acted on; all other results leave the hint view
                // unchanged.
                switch (msg.arg1) {
                    case 500:
                        if (msg.arg2 == 1) {
                            parseJson((String) msg.obj);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Reads the "identityInstructions" object, maps it to IdentityInstructions with Gson and shows
     * the ID or name hint, depending on isId. A JSON error is only printed and the hint stays as
     * it was.
     */
    private void parseJson(String json) {
        Gson gson = new Gson();
        try {
            JSONObject ob = new JSONObject(json);
            JSONObject jsonObject = ob.getJSONObject("identityInstructions");
            instructions = gson.fromJson(jsonObject.toString(), IdentityInstructions.class);
            tvMessage.setText(isId ? instructions.getIdentityIdcardInstructions()
                    : instructions.getIdentityNameInstructions());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_finish:
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                content = edText.getText().toString().trim();
                // Input made only of spaces trims to empty, so it gets the "请输入" prompt followed
                // by the type name.
                if (content == null || content.length() <= 0) {
                    ProjectUtil.showTextToast(this, "请输入" + type);
                } else {
                    if (type.equals(getString(R.string.nickname))) {
                        // Nickname and major are sent through ProjectUtil.StringFilter, while name
                        // and ID are sent as the raw trimmed text.
                        perfectPersonInfo("nickname", ProjectUtil.StringFilter(content));
                    } else if (type.equals(getString(R.string.major))) {
                        perfectPersonInfo("specialty", ProjectUtil.StringFilter(content));
                    } else if (type.equals(getResources().getString(R.string.name))) {
                        perfectPersonInfo("fullName", edText.getText().toString().trim());
                    } else if (type.equals(getString(R.string.id_num))) {
                        // The length check runs before isIdCard, so an input of 9 characters gets
                        // the length message rather than the format error.
                        if (content.trim().length() < 10) {
                            ProjectUtil.showTextToast(this, "身份证号必须大于或等于10位");
                            return;
                        }
                        if (ProjectUtil.isIdCard(content)) {
                            perfectPersonInfo("idcard", edText.getText().toString().trim());
                        } else {
                            ProjectUtil.showTextToast(this, R.string.idcard_error);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void perfectPersonInfo(String paramName, String value) {
        try {
            // Queues task 11 with one parameter; the result arrives in perfectHandler, not here. A
            // failure while building the task is only printed, so nothing is sent and no dialog is
            // shown.
            HttpTask perfectTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(11,
                    perfectHandler);
            perfectTask.addParam(paramName, value);
            perfectTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(perfectTask);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    UiHandler perfectHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            // Messages that arrive while the activity is finishing are ignored, so no toast or
            // result is produced after it closes.
            if (Act_UpdatePersonInfo.this != null && !Act_UpdatePersonInfo.this.isFinishing()) {
                Logger.e("lzrtest", "信息完善： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
                        + msg.obj.toString());
                switch (msg.arg1) {
                    case 500:
                        // 数据加载完成，取消等待动画
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        if (msg.arg2 == 1) {
                            // On success the "servantIsNull" flag is cleared and type plus the
                            // filtered content go back to the caller, which reads the same "type"
                            // and "content" keys it passed in.
                            spf.edit().putBoolean("servantIsNull", false).apply();
                            ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, "提交成功");
                            Intent intent = new Intent();
                            intent.putExtra("type", type);
                            intent.putExtra("content", ProjectUtil.StringFilter(content));
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (msg.arg2 == 3) {
                            // The server text is shown only if it contains Chinese characters;
                            // otherwise a generic failure toast replaces it.
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 4) {
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 5) {
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                // arg2 5 asks the user to log in again, showing the server's
                                // message if it contains Chinese characters.
                                reLoginDialog(msg.obj.toString());
                            } else {
                                reLoginDialog("当前用户登录已失效，请重新登录！");
                            }
                        } else {
                            ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, "数据请求失败");
                            Logger.i("lzrtest", "个人信息完善：" + msg.obj.toString());
                        }
                        break;
                    // arg1 100 shows the dialog, while 600 and 700 hide it; the isShowing checks
                    // stop a second show or dismiss.
                    case 100:
                        if (submitDialog != null && !submitDialog.isShowing()) {
                            submitDialog.show();
                        }
                        break;
                    case 600:
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        break;
                    case 700: {
                        // 取消等待动画
                        if (submitDialog != null && submitDialog.isShowing()) {
                            submitDialog.dismiss();
                        }
                        ProjectUtil.showTextToast(Act_UpdatePersonInfo.this, getString(R.string.taskerror));
                        break;
                    }
                }
            }

        }
    };

    private void reLoginDialog(String alert) {
        // The dialog cannot be closed by touching outside it; the cancel button only dismisses it,
        // and the confirm button logs the user out.
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
        //设置文字描述
        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText(alert);
        Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        rootView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Marks the user as logged out and calls ProjectApplaction exit before this
                // activity finishes and Act_Login starts.
                getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_UpdatePersonInfo.this, Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is 90% of the screen, so a 1080-pixel-wide screen gives 972.
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open submit dialog so its window does not stay attached after the activity
        // is destroyed.
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
    }


}
