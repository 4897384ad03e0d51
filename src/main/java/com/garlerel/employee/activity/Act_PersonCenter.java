/*
 * Shows the signed-in worker's profile page: a masked phone number, the invitation code, the
 * nickname and a rounded avatar, plus rows that open the account, evaluation, certificate and
 * settings screens. The phone number and invitation code are read once from the "spfconfig"
 * preferences in onCreate. The profile itself is fetched from the network on every onResume,
 * through a task that TaskFactory builds and binds to getPersonInfoHandler. That handler parses
 * the "member" JSON into bean, fills the name and avatar, and caches the nickname, photo,
 * completeness flag and rating counts back into the same preferences. The share prompt and the
 * re-login prompt inflate the same dialog layout, sized to 90% of the screen width.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MemberBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.ShareDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_PersonCenter extends BaseActivity implements View.OnClickListener {

    private TextView tvName;
    private LinearLayout llZh4Mine;
    private LinearLayout llPj4Mine;
    private LinearLayout llZs4Mine;
    private LinearLayout llSet;
    private TextView tvTitle;
    /**
     * Shared by every navigation branch, so it only ever holds the Intent built most recently.
     */
    private Intent intent;
    private Button btnShare;
    private TextView tvPhone;
    private String phoneNum;
    private TextView tvInvitationCode;
    private String invitationCode;
    private ImageView imgPhoto;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LoadDataDialog loadDialog;
    private SharedPreferences spf;
    /**
     * Stays true until a fetched profile reports accountFullInfo; after each parsed result it is
     * saved under "servantIsNull".
     */
    private boolean infoIsNull = true;
    /**
     * Set in onCreate and cleared the first time the loading dialog is shown. Only the first fetch
     * of this instance shows the dialog; later refreshes from onResume run without it.
     */
    private boolean isFirst;
    private String nickName;
    private String headPhoto;
    /**
     * The last profile parsed from a fetch with arg2 == 1. It is null until such a fetch parses
     * one, and it is handed as is to Act_PersonInfo.
     */
    private MemberBean bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_center);
        loadDialog = new LoadDataDialog(this);
        ProjectApplaction.getInstance().addActivity(this);
        spf = getSharedPreferences("spfconfig", Context.MODE_PRIVATE);
        phoneNum = spf.getString("phonenum", "");
        invitationCode = spf.getString("invitationCode", "");
        initView();
        isFirst = true;

        // Avatar display settings: ic_tx is drawn when the URI is empty or loading fails, images
        // are cached in memory and on disk, and they are drawn with rounded corners.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_tx)
                .showImageOnFail(R.drawable.ic_tx)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is refetched on every resume, not only once in onCreate, so coming back from
        // any screen opened here reloads it from the server.
        getPersonInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_photo:
                intent = new Intent(this, Act_PersonInfo.class);
                // Passes whatever bean holds at tap time, which is null if no fetch has been
                // parsed yet.
                intent.putExtra("bean", bean);
                startActivity(intent);
                break;
            case R.id.ll_zh4mine:
                intent = new Intent(this, Act_MyAccount.class);
                startActivity(intent);
                break;
            case R.id.ll_pj4mine:
                intent = new Intent(this, Act_EvaluationOfMy.class);
                startActivity(intent);
                break;
            case R.id.ll_zs4mine:
                intent = new Intent(this, Act_MyCertificate.class);
                startActivity(intent);
                break;
            case R.id.btn_share:
                // Both the share link and the share text embed invitationCode. initView hides this
                // button when the code was empty, so this branch normally runs only with a
                // non-empty code.
                ShareDialog dialog = new ShareDialog(this);
                dialog.setUrl("http://www.parttime.example/share/servant/invitation.jhtml?invitation=" + invitationCode);
                dialog.setTitle("  ");
                dialog.setShareTitle(" ");
                dialog.setShareText("走，组队兼职去，我的邀请码是 " + invitationCode);
                dialog.setImgResId(R.drawable.yaoqingma_icon);
                dialog.show();
                break;
            case R.id.ll_set:
                intent = new Intent(this, Act_Setting.class);
                startActivity(intent);
                break;
        }
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.name);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.person_center);
        llZh4Mine = (LinearLayout) findViewById(R.id.ll_zh4mine);
        llPj4Mine = (LinearLayout) findViewById(R.id.ll_pj4mine);
        llZs4Mine = (LinearLayout) findViewById(R.id.ll_zs4mine);
        llSet = (LinearLayout) findViewById(R.id.ll_set);
        btnShare = (Button) findViewById(R.id.btn_share);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvInvitationCode = (TextView) findViewById(R.id.tv_invitation_core);
        imgPhoto = (ImageView) findViewById(R.id.img_photo);
        imgPhoto.setOnClickListener(this);

        // The number is masked only when it has exactly 11 characters. For 12345678901:
        // substring(3) has length 8, so the prefix is substring(0, 3), "123". Adding "****" and
        // substring(7), "8901", gives "123****8901".
        if ((phoneNum != null) && (phoneNum.length() == 11)) {
            String phoneNumShow = phoneNum.substring(0, phoneNum.length() - phoneNum.substring(3).length()) + "****" + phoneNum.substring(7);
            tvPhone.setText(phoneNumShow);
        } else {
            tvPhone.setText("");
        }
        // INVISIBLE keeps the button's space in the layout. When the code is empty,
        // tvInvitationCode keeps its layout text.
        if ((invitationCode != null) && (invitationCode.length() > 0)) {
            btnShare.setVisibility(View.VISIBLE);
            tvInvitationCode.setText(invitationCode);
        } else {
            btnShare.setVisibility(View.INVISIBLE);
        }
        llZh4Mine.setOnClickListener(this);
        llPj4Mine.setOnClickListener(this);
        llZs4Mine.setOnClickListener(this);
        llSet.setOnClickListener(this);
        btnShare.setOnClickListener(this);
    }

    /**
     * Asks the user to complete their personal info. The confirm button dismisses the dialog and
     * opens Act_PersonInfo without a "bean" extra; cancel only dismisses it.
     */
    private void alert() {
        final Dialog dialog = new Dialog(this, R.style.dialog4style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText("个人信息尚未完善，请先完善个人信息！");
        Button btnCancel = (Button) view.findViewById(R.id.cancel);
        btnCancel.setVisibility(View.VISIBLE);
        View line = view.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tvSure = (TextView) view.findViewById(R.id.sure);
        tvSure.setText("前往");
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                intent = new Intent(Act_PersonCenter.this, Act_PersonInfo.class);
                startActivity(intent);
            }
        });
        // Touches outside the dialog do not close it, so the user must press one of its two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // On a screen 1080 pixels wide this gives (int) (1080 * 0.9) = 972 pixels.
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    // 获取个人信息
    private void getPersonInfo() {
        try {
            // Task kind 104 is bound to getPersonInfoHandler, which receives all of this task's
            // progress and result messages. Any exception while building or queuing the task is
            // only printed, and the screen keeps the data it already shows.
            HttpTask getPersonInfoTask = (HttpTask) TaskFactory.getInstance(getApplicationContext()).produceNetTask(
                    104, getPersonInfoHandler);
            getPersonInfoTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(getPersonInfoTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    UiHandler getPersonInfoHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            // Messages that arrive after the activity has started finishing are ignored, so no
            // dialog or toast is shown on a closing window.
            if ((Act_PersonCenter.this != null) && !Act_PersonCenter.this.isFinishing()) {
                Logger.e("debugtest", "获取个人信息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
                        + msg.obj.toString());
                // arg1 selects the handling. 100 may show the loading dialog; 500 carries a result
                // classified by arg2; 600 only closes the dialog; 700 closes it and shows the
                // taskerror string.
                switch (msg.arg1) {
                    case 100:
                        // The isShowing check keeps the dialog from being shown twice. isFirst
                        // limits the dialog to the first fetch after onCreate.
                        if (isFirst && (loadDialog != null) && !loadDialog.isShowing()) {
                            loadDialog.show();
                            isFirst = false;
                        }
                        break;
                    case 500:
                        if ((loadDialog != null) && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        // With arg2 == 1, msg.obj holds a JSON body whose "member" field is parsed
                        // into MemberBean.
                        if (msg.arg2 == 1) {
                            String result = msg.obj.toString();
                            String member = "";
                            // If the body is not JSON or lacks "member", the exception is only
                            // printed and member keeps its initial value. Whatever Gson returns is
                            // null-checked below.
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                member = jsonObject.getString("member");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            bean = gson.fromJson(member, MemberBean.class);
                            if (bean != null) {
                                if (bean.servant != null) {
                                    // Only a non-empty nickname is cached. Otherwise the label
                                    // shows 匿名, and the "nickname" entry saved earlier is left
                                    // unchanged.
                                    if ((bean.servant.nickname != null) && (bean.servant.nickname.length() > 0)) {
                                        nickName = bean.servant.nickname;
                                        spf.edit().putString("nickname", nickName).apply();
                                    } else {
                                        nickName = "匿名";
                                    }
                                    // An empty photo is not cached either, so an earlier
                                    // "headPhoto" entry stays in preferences while the displayed
                                    // URL uses an empty value.
                                    if ((bean.servant.headPhoto != null) && (bean.servant.headPhoto.length() > 0)) {
                                        headPhoto = bean.servant.headPhoto;
                                        spf.edit().putString("headPhoto", headPhoto).apply();
                                    } else {
                                        headPhoto = "";
                                    }
                                    // The flag is stored inverted: a full account saves false
                                    // under "servantIsNull".
                                    infoIsNull = !bean.servant.accountFullInfo;
                                    spf.edit().putBoolean("servantIsNull", infoIsNull).apply();
                                    // Each count is written by its own apply() on the same
                                    // preferences file. All three are copied as received from
                                    // bean.servant.
                                    spf.edit().putInt("positive", bean.servant.positive).apply();
                                    spf.edit().putInt("moderate", bean.servant.moderate).apply();
                                    spf.edit().putInt("negative", bean.servant.negative).apply();
                                }
                            }
                            // These lines run even when bean or bean.servant is null. In that case
                            // nickName and headPhoto keep the values from an earlier fetch, or
                            // null before any fetch.
                            tvName.setText(nickName);
                            imageLoader.displayImage("http://www.parttime.example/image_show?url=" + headPhoto,
                                    imgPhoto, options);

                        } else if (msg.arg2 == 3) {
                            // With arg2 == 3, a message containing Chinese is shown as is. Any
                            // other text is replaced by a generic request-failed toast.
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(Act_PersonCenter.this, msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(Act_PersonCenter.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 4) {
                            // arg2 == 4 follows the same rule, except that a Chinese message
                            // containing 个人信息 is not shown at all.
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                if (!(msg.obj.toString().contains("个人信息"))) {
                                    ProjectUtil.showTextToast(Act_PersonCenter.this, msg.obj.toString());
                                }
                            } else {
                                ProjectUtil.showTextToast(Act_PersonCenter.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 5) {
                            // arg2 == 5 opens the re-login dialog, using the server text when it
                            // contains Chinese and a fixed expired-login message otherwise.
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                reLoginDialog(msg.obj.toString());
                            } else {
                                reLoginDialog("当前用户登录已失效，请重新登录！");
                            }
                        } else {
                            // Any other arg2 gets the generic failure toast, and the raw text is
                            // logged.
                            ProjectUtil.showTextToast(Act_PersonCenter.this, "数据请求失败");
                            Logger.i("debugtest", "获取个人信息：" + msg.obj.toString());
                        }
                        break;
                    case 600:
                        if ((loadDialog != null) && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        break;
                    case 700:
                        if ((loadDialog != null) && loadDialog.isShowing()) {
                            loadDialog.dismiss();
                        }
                        ProjectUtil.showTextToast(Act_PersonCenter.this, getString(R.string.taskerror));
                        break;
                }
            }
        }

    };

    /**
     * Builds a two-button prompt from the dialog_hit layout. Cancel only dismisses it, and the
     * confirm button, relabelled 重新登陆, logs the user out.
     */
    private void reLoginDialog(String alert) {
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(alert);
        Button btnCacel = (Button) view.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        View line = view.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        Button btnSure = (Button) view.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Order on confirm: clear "islogin" in preferences, call the application's exit(),
                // finish this screen, then start Act_Login.
                getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_PersonCenter.this, Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Same 90% screen-width sizing as in alert(). Outside touches are disabled above, so the
        // user must pick a button.
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still up when the activity is destroyed, so it is not
        // left attached to a window that no longer exists.
        if ((loadDialog != null) && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
