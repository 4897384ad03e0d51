/*
 * Shows a list of bank names fetched from the server and, when one is tapped, sends that name to
 * the server and hands it back to the calling screen as the "bank" extra with RESULT_OK. onCreate
 * queues the list request before building the list view, and loadDataHandler parses the "banks"
 * JSON array with Gson into bankNameList and refreshes BankAdapter. A tap stores the chosen name
 * in the bank field, and update() sends it as "depositBank" through uiHandler. The screen finishes
 * only when that update reports success. Both handlers share loadDialog, map result codes to
 * toasts, and send the session-expired code to reLoginDialog.
 */
package com.garlerel.employee.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.BankBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own item-click listener, so a tap on a row goes straight to onItemClick
 * below.
 */
public class Act_SetDepositBank extends BaseActivity implements AdapterView.OnItemClickListener{

    private ListView bankLV;
    private BankAdapter bankAdapter;
    /**
     * Set by onItemClick, sent by update() as "depositBank", and placed in the result intent once
     * uiHandler sees a success code.
     */
    private String bank;
    /**
     * Raw JSON text of the "banks" field from the last list response. It keeps its old value, null
     * at first, when parsing fails.
     */
    private String banks;
    /**
     * Backing list for BankAdapter. Loads only append to it and nothing clears it, so row
     * positions match the adapter's positions.
     */
    private List<BankBean> bankNameList = new ArrayList<>();
    /**
     * One progress dialog shared by both handlers. It is shown on state 100, dismissed on states
     * 500, 600 and 700, and dismissed again in onDestroy.
     */
    private LoadDataDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_depositbank);
        loadDialog = new LoadDataDialog(this);
        initTitle("银行名称");
        initData();
        initView();
    }

    private void initData() {
        lodaData();
    }

    /**
     * Builds task 136 with loadDataHandler as its callback and queues it. Any exception while
     * producing or queuing is only printed, so the list then stays empty and no dialog appears.
     */
    private void lodaData() {
        try {
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(136, loadDataHandler);
            httpTask.setSingleTaskFlag(true);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        bankLV = (ListView) findViewById(R.id.lv_bank);
        bankLV.setOnItemClickListener(this);
        bankAdapter = new BankAdapter();
        bankLV.setAdapter(bankAdapter);

    }

    /**
     * Sends the selected name through uiHandler rather than loadDataHandler, so a success here
     * closes the screen instead of touching the list.
     */
    public void update() {
        try {
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(11, uiHandler);
            httpTask.addParam("depositBank", bank);
            httpTask.setSingleTaskFlag(true);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    UiHandler loadDataHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are dropped, so no dialog
            // or toast is shown on a closing window.
            if (Act_SetDepositBank.this == null || Act_SetDepositBank.this.isFinishing()) {
                return;
            }
            Logger.e("lzyLog", "银行信息列表： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n" + msg.obj.toString());
            // arg1 is the task state, arg2 the result code of a finished task
            switch (msg.arg1) {
                // This handler shows the dialog without checking isShowing, unlike uiHandler.
                case 100:
                    if (loadDialog != null) {
                        loadDialog.show();
                    }
                    break;
                case 500:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    if (msg.arg2 == 1) {
                        String result = msg.obj.toString();
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // If the field is missing, getString throws and the catch leaves banks
                            // unchanged. On a first load that means null, and Gson then returns
                            // null, so nothing is added.
                            banks = resultJson.getString("banks");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Gson gson = new Gson();
                        ArrayList<BankBean> list = gson.fromJson(banks, new TypeToken<ArrayList<BankBean>>() {
                        }.getType());
                        // A null or empty array adds nothing. notifyDataSetChanged still runs
                        // after this, so the list redraws from whatever bankNameList already
                        // holds.
                        if (list != null && list.size() > 0) {

                            bankNameList.addAll(list);
                        }
                        bankAdapter.notifyDataSetChanged();
                    } else if (msg.arg2 == 3) {
                        // Codes 3 and 4 are handled the same way. The server text is toasted only
                        // if it contains Chinese characters; otherwise a fixed fallback message is
                        // shown.
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, msg.obj.toString());
                        } else {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        }
                    } else if (msg.arg2 == 4) {
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, msg.obj.toString());
                        } else {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        }
                    } else if (msg.arg2 == 5) {
                        // Code 5 opens the re-login dialog, using the server's text when it
                        // contains Chinese and a fixed message otherwise.
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            reLoginDialog(msg.obj.toString());
                        } else {
                            reLoginDialog("当前用户登录已失效，请重新登录！");
                        }
                    } else {
                        // Any other result code shows the generic failure toast and logs the raw
                        // payload.
                        ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        Logger.i("lzrtest", "银行信息列表：" + msg.obj.toString());
                    }
                    break;
                // State 700 dismisses the dialog and shows the taskerror string resource.
                case 700:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    ProjectUtil.showTextToast(Act_SetDepositBank.this, getString(R.string.taskerror));
                    break;
                // State 600 only dismisses the dialog, with no message.
                case 600:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    UiHandler uiHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            if (Act_SetDepositBank.this == null || Act_SetDepositBank.this.isFinishing()) {
                return;
            }

            switch (msg.arg1) {
                case 100:
                    // The dialog is shown only if it is not already showing, so repeated state-100
                    // messages do not stack calls.
                    if (loadDialog != null && !loadDialog.isShowing()) {
                        loadDialog.show();
                    }
                    break;
                case 500:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // On success the chosen name goes back in the "bank" extra with RESULT_OK, and
                    // the activity closes.
                    if (msg.arg2 == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("bank", bank);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (msg.arg2 == 3) {
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, msg.obj.toString());
                        } else {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        }
                    } else if (msg.arg2 == 4) {
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, msg.obj.toString());
                        } else {
                            ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        }
                    } else if (msg.arg2 == 5) {
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            reLoginDialog(msg.obj.toString());
                        } else {
                            reLoginDialog("当前用户登录已失效，请重新登录！");
                        }
                    } else {
                        ProjectUtil.showTextToast(Act_SetDepositBank.this, "数据请求失败");
                        Logger.i("lzrtest", "更新银行卡：" + msg.obj.toString());
                    }
                    break;
                case 700:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // This overload takes the resource id directly, where loadDataHandler resolves
                    // the string with getString first.
                    ProjectUtil.showTextToast(Act_SetDepositBank.this, R.string.taskerror);
                    break;
                case 600:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Reads bankNameList directly instead of holding its own copy, so appending to the list and
     * calling notifyDataSetChanged is enough to refresh it. Item ids are simply positions.
     */
    private class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return bankNameList != null ? bankNameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return bankNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A new row is inflated and its TextView cached in a ViewHolder tag only when no
            // recycled view is passed in. Otherwise the cached holder is reused.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = View.inflate(Act_SetDepositBank.this,
                        R.layout.item_set_bankname, null);
                holder.bankName = (TextView) convertView
                        .findViewById(R.id.tv_bank_name);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null or empty name sets empty text explicitly, because a recycled row would
            // otherwise keep the previous bank's name.
            if (bankNameList.get(position).name != null && !bankNameList.get(position).name.isEmpty()) {
                holder.bankName.setText(bankNameList.get(position).name);
            } else {
                holder.bankName.setText("");
            }
            return convertView;
        }


    }

    public class ViewHolder {

        TextView bankName;

    }

    /**
     * Builds a dialog from dialog_hit with both buttons visible. Cancel only dismisses it, and
     * sure logs the user out and opens the login screen.
     */
    private void reLoginDialog(String alert) {
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_hit, null);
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
        View line = rootView.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                // The logged-in flag in "spfconfig" is cleared before the app-level exit, this
                // activity is finished, and then Act_Login is started.
                getSharedPreferences("spfconfig", MODE_PRIVATE).edit().putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_SetDepositBank.this, Act_Login.class);
                startActivity(intent);
            }
        });
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog width is 90% of the screen width, truncated to an int; for example, a
        // 1080-pixel screen gives 972.
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);

        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it is not left attached to the destroyed
        // activity's window.
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the adapter's position, which indexes bankNameList directly because the
        // adapter reads that same list.
        bank = bankNameList.get(position).name;
        update();
    }
}
