/*
 * Lists the user's certificates in a paged pull-to-refresh XListView. getData queues a network
 * task carrying the current pageNumber and pageSize, and uiHandler receives the reply, appending
 * parsed MyCertificateBean rows to dateList, the same list the adapter reads. onRefresh resets to
 * page 1 and sets refresh so the next good reply replaces the old rows; onLoadMore advances
 * pageNumber, and every failure path steps it back. Load-more is turned on only when a page
 * returns more than 19 rows. A reply with arg2 5 opens a dialog that clears the stored login flag
 * and returns to the login screen.
 */
package com.garlerel.employee.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.MyCertificateBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**我的证书
 *
 */
@SuppressLint("SimpleDateFormat")
public class Act_MyCertificate extends BaseActivity implements
        XListView.IXListViewListener {
    /**
     * Created on the UI thread in initView; used to run refresh and load-more work 500 ms after
     * the gesture.
     */
    private Handler mHandler;
    private XListView myCertificate;
    private ImageView imgHelp;
    private MyCertificateAdapter certificateAdapter;
    /**
     * The same instance is handed to the adapter, so rows appended here by the handler are what
     * the list shows.
     */
    List<MyCertificateBean> dateList = new ArrayList<MyCertificateBean>();
    /**
     * One-based page index sent with each request; it never drops below 1 on rollback, so a failed
     * load-more retries the same page next time.
     */
    private int pageNumber = 1;
    /**
     * With 20 rows per page, a full page makes the size check in the handler (more than 19) true
     * and enables load-more.
     */
    private int pageSize = 20;
    /**
     * Marks a pull-to-refresh in progress. While it is true, further refreshes send no request. It
     * is cleared when any reply or error arrives; the old rows are dropped on a non-empty reply.
     */
    private boolean refresh = false;
    /**
     * Shared by the adapter to parse createDate and print it back as a plain day.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private LoadDataDialog loadDialog;
    /**
     * Lets only the first progress message (arg1 100) show the loading dialog; later loads run
     * without it.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_certificate);
        this.isFirst = true;
        this.loadDialog = new LoadDataDialog(this);
        initView();
        getData();
    }

    private void initView() {
        initTitle("我的证书");
        myCertificate = (XListView) findViewById(R.id.my_certificate);
        imgHelp = (ImageView) findViewById(R.id.img_help);
        imgHelp.setVisibility(View.GONE);
        myCertificate.setPullLoadEnable(false);
        myCertificate.setXListViewListener(this);
        certificateAdapter = new MyCertificateAdapter(this, dateList);
        myCertificate.setAdapter(certificateAdapter);
        mHandler = new Handler();
        imgHelp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent_guide = new Intent(Act_MyCertificate.this,
                        Act_PageGuide.class);
                intent_guide.putExtra("index", 4);
                startActivity(intent_guide);

            }
        });
    }

    /**
     * Stops both the refresh and load-more animations and stamps the header with the current time
     * as "yyyy-MM-dd HH:mm:ss".
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        myCertificate.stopRefresh();
        myCertificate.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        myCertificate.setRefreshTime(time);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // onLoad runs even when a refresh is already pending, so the spinner stops though no
        // second request is sent.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refresh) {
                    refresh = true;
                    pageNumber = 1;
                    getData();
                }
                onLoad();
            }
        }, 500);

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request is queued; a failed reply steps it back. The
        // notify here runs before any reply, and new rows appear when the handler calls
        // changeData.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageNumber++;
                getData();
                certificateAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 500);
    }

    public void getData() {
        try {
            // 加载网络数据
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(
                    getApplicationContext()).produceNetTask(103,
                    uiHandler);
            // Both values are sent as strings; task 103 reports back through uiHandler, and an
            // exception while building it is printed and no request goes out.
            httpTask.addParam("pageNumber", pageNumber + "");
            httpTask.addParam("pageSize", pageSize + "");
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * View holder kept as the row view's tag so each recycled row skips findViewById.
     */
    static class CacheView {

        TextView companyName;
        TextView job;
        TextView date;
        TextView score;
    }

    public class MyCertificateAdapter extends BaseAdapter {

        List<MyCertificateBean> dateList;
        Context context;
        Date date;

        public MyCertificateAdapter(Context context,
                                    List<MyCertificateBean> dateList) {
            this.dateList = dateList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public Object getItem(int position) {
            return dateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CacheView cache;
            // Inflates and wires a holder only when no recycled view is offered; otherwise the
            // stored holder is reused.
            if (null == convertView) {
                cache = new CacheView();
                convertView = View.inflate(context,
                        R.layout.item_my_certificate, null);
                cache.companyName = (TextView) convertView
                        .findViewById(R.id.companyName);
                cache.job = (TextView) convertView.findViewById(R.id.job);
                cache.date = (TextView) convertView.findViewById(R.id.date);
                cache.score = (TextView) convertView.findViewById(R.id.score);
                convertView.setTag(cache);
            } else {
                cache = (CacheView) convertView.getTag();
            }
            cache.companyName.setText(dateList.get(position).title);
            cache.job.setText(dateList.get(position).jobCategory);
            try {
                // Parsing with "yyyy-MM-dd" reads only the leading day part, so a value that also
                // carries a time is shortened to the day; text that does not parse is shown as it
                // came.
                date = sdf.parse(dateList.get(position).createDate);
                cache.date.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
                cache.date.setText(dateList.get(position).createDate);
            }
            // Zero evaluations shows the "暂无" placeholder; any other count shows the score through
            // subBigDecimal with a "星" suffix.
            if (dateList.get(position).evaluations != 0) {
                cache.score.setText(ProjectUtil.subBigDecimal(dateList.get(
                        position).score) + "星");
            } else if (dateList.get(position).evaluations == 0) {
                cache.score.setText("暂无");
            }
            return convertView;
        }

        /**
         * Swaps the adapter's list reference and redraws; the handler passes the same dateList, so
         * the reference stays the same in practice.
         */
        public void changeData(List<MyCertificateBean> dateList) {
            this.dateList = dateList;
            this.notifyDataSetChanged();
        }
    }

    UiHandler uiHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            if (Act_MyCertificate.this == null
                    || Act_MyCertificate.this.isFinishing()) {
                return;
            }
            // arg1 100 only shows the dialog; arg1 500 carries the reply, where arg2 1 leads to
            // parsing and any other arg2 is handled as a failure; 600 and 700 only reset state.
            switch (msg.arg1) {
                case 100:
                    if (isFirst) {
                        if (loadDialog != null && !loadDialog.isShowing()) {
                            loadDialog.show();
                            isFirst = false;
                        }
                    }
                    break;
                case 500:
                    if (null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    if (msg.arg2 == 1) {
                        String result = msg.obj.toString();
                        String experiences = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            experiences = jsonObject.getString("experiences");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty experiences string leaves the list as it is and clears refresh.
                        // This happens when the key is missing or the JSON fails to parse.
                        if (!"".equals(experiences)) {
                            // Rows are cleared only for a pending refresh, so load-more pages
                            // append to what is shown.
                            if (refresh) {
                                dateList.clear();
                                refresh = false;
                            }
                            Gson gson = new Gson();
                            ArrayList<MyCertificateBean> list = gson.fromJson(
                                    experiences,
                                    new TypeToken<ArrayList<MyCertificateBean>>() {
                                    }.getType());
                            dateList.addAll(list);
                            // Example: a page of 20 rows enables load-more; a page of 7 disables
                            // it, treating that as the last page.
                            if (list != null && list.size() > 19) {
                                myCertificate.setPullLoadEnable(true);
                            } else {
                                myCertificate.setPullLoadEnable(false);
                            }
                            certificateAdapter.changeData(dateList);
                        } else {
                            refresh = false;
                            Logger.e("----------test--------\n", "null");
                        }
                    } else {
                        refresh = false;
                        // Undoes the page step of a failed load-more. Example: load-more moved
                        // pageNumber from 2 to 3, the request fails, and it returns to 2; page 1
                        // is never lowered.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        // For arg2 3 and 4, the server text is shown only if it contains Chinese,
                        // otherwise a generic message; arg2 5 asks the user to log in again.
                        if (msg.arg2 == 3) {
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(
                                        Act_MyCertificate.this,
                                        msg.obj.toString());
                            } else {
                                ProjectUtil.showTextToast(
                                        Act_MyCertificate.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 4) {
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                ProjectUtil.showTextToast(
                                        Act_MyCertificate.this,
                                        msg.obj.toString());

                            } else {
                                ProjectUtil.showTextToast(
                                        Act_MyCertificate.this, "数据请求失败");
                            }
                        } else if (msg.arg2 == 5) {
                            if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                                reLoginDialog(msg.obj.toString());
                            } else {
                                reLoginDialog("当前用户登录已失效，请重新登录！");
                            }
                        } else {
                            ProjectUtil.showTextToast(Act_MyCertificate.this,
                                    "数据请求失败");
                            Logger.i("lzrtest", "我的证书：" + msg.obj.toString());
                        }
                    }
                    break;
                case 600:
                    // Same reset as a failed reply: refresh cleared, page stepped back, dialog
                    // dismissed; arg1 700 also shows a task-error toast.
                    refresh = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    if (null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    break;
                case 700:
                    refresh = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                    if (null != loadDialog && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    ProjectUtil.showTextToast(Act_MyCertificate.this,
                            R.string.taskerror);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 登录失效时弹出重新登录对话框
     */
    private void reLoginDialog(String info) {
        // Builds a custom dialog from dialog_hit with both buttons visible; the cancel button only
        // closes it.
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_hit,
                null);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(info);
        Button btnCacel = (Button) view.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();

            }
        });
        View line = view.findViewById(R.id.line);
        line.setVisibility(View.VISIBLE);
        Button btnSure = (Button) view.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                // Order: mark the user logged out in "spfconfig", call exit on the application,
                // finish this screen, then open the login screen.
                Act_MyCertificate.this
                        .getSharedPreferences("spfconfig", 0).edit()
                        .putBoolean("islogin", false).apply();
                // 清楚数据
                ProjectApplaction.getInstance().exit();
                finish();
                Intent intent = new Intent(Act_MyCertificate.this,
                        Act_Login.class);
                startActivity(intent);

            }
        });
        // Touching outside does not close it; the width is set to 90% of the screen, e.g. 1080 px
        // becomes 972 px.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(view);
        // 设置width
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (SystemUtil.getScreenWidth(this) * 0.9);
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a still-showing loading dialog so it is not left attached to a destroyed
        // activity.
        if (null != loadDialog && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }

}
