/*
 * Shows a paged list of point records fetched from the server, with pull-to-refresh and pull-up
 * loading. onCreate wires the list, adapter and loading dialog, then requests page 1. Each pull
 * callback waits 500 ms, adjusts pageNumber and sends a new request. The shared uiHandler merges
 * replies into dataList, which the adapter reads directly. The refresh flag and pageNumber are
 * shared between the pull callbacks and the handler, and failures roll them back. A reply with
 * arg2 of 5 opens a dialog that clears the login flag, exits the application and opens the login
 * screen.
 */
package com.garlerel.employee.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garlerel.employee.R;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.bean.ScoreDetailsBean;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的积分界面
 */
public class Act_ScoreDetail extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Shown at most once, on the first 100 message, and dismissed by any 500, 600 or 700 message.
     */
    private LoadDataDialog loadDialog;
    /**
     * Cleared only once the dialog has actually been shown, so later requests from refresh or
     * load-more run without the dialog.
     */
    private boolean isFirst = true;
    /**
     * Created in onCreate on the main thread and used only to delay the pull callbacks by 500 ms.
     */
    private Handler mHandler;
    private ScoreDetailAdapter sdAdapter;
    /**
     * True from a pull-to-refresh request until its reply or failure, so that the next successful
     * reply replaces the rows instead of appending to them.
     */
    private boolean refresh = false;
    private LinearLayout layoutNull;
    private XListView lv_score;
    /**
     * One-based page counter: raised before a load-more request, stepped back on failure, and
     * never stepped below 1.
     */
    private int pageNumber = 1; // 页码
    private int pageSize = 20; // 每页显示的数据
    /**
     * Holds the rows of every page loaded so far; the adapter is given this same instance, so
     * changing it and then calling notifyDataSetChanged updates the screen.
     */
    private ArrayList<ScoreDetailsBean> dataList = new ArrayList<ScoreDetailsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_score_detail);
        initTitle("积分明细");
        loadDialog = new LoadDataDialog(this);
        mHandler = new Handler();
        sdAdapter = new ScoreDetailAdapter(dataList);
        layoutNull = (LinearLayout) findViewById(R.id.layout_null);
        lv_score = (XListView) findViewById(R.id.lv_score);
        lv_score.setXListViewListener(this);
        // Stays off until a reply brings back a full page.
        lv_score.setPullLoadEnable(false); // 是否可以上拉加载
        lv_score.setAdapter(sdAdapter);// 设置适配器
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // First request for page 1; the loading dialog appears when the handler receives the 100
        // message for it.
        GetScoreDetail();

    }

    /**
     * Requests the page in pageNumber with pageSize rows as task 6003. Any exception while
     * building or queuing the task is printed and clears refresh, and the list stays as it was.
     */
    private void GetScoreDetail() {
        try {
            HttpTask httpTask = (HttpTask) TaskFactory.getInstance(this).produceNetTask(
                    6003, uiHandler);
            // Both values are sent as decimal strings, for example "1" and "20" for the first
            // request.
            httpTask.addParam("pageNumber", pageNumber + "");
            httpTask.addParam("pageSize", pageSize + "");
            httpTask.setSingleTaskFlag(true);
            SortNetWork.addNetTask(httpTask);
        } catch (Exception e) {
            e.printStackTrace();
            refresh = false;
        }
    }

    /**
     * Dispatches on msg.arg1. 100 can show the loading dialog, 500 carries a reply, 700 shows the
     * task-error toast, and 600 closes the dialog. A failed 500, 600 and 700 clear refresh and step
     * pageNumber back. Every branch except 100 ends by showing the empty layout when dataList is
     * empty.
     */
    UiHandler uiHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // Messages that arrive after the screen has started finishing are dropped, so no views
            // of a closing activity are touched.
            if (Act_ScoreDetail.this == null || Act_ScoreDetail.this.isFinishing()) {
                return;
            }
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
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                // arg2 of 1 is a successful reply. 3 and 4 show a toast, 5 asks the user to log in
                // again, and any other value shows a generic toast and logs the reply.
                if (msg.arg2 == 1) {
                    // A refresh clears the old rows only when its reply arrives, so they stay on
                    // screen until then. A failed reply resets refresh further below.
                    if (refresh) {
                        dataList.clear();
                        refresh = false;
                        sdAdapter.notifyDataSetChanged();
                    }

                    // The rows are read from the "bonusPoints" key of the reply JSON. If the reply
                    // is not valid JSON or the key is missing, data stays empty and the list is
                    // left as it is, though a pending refresh has already cleared it above.
                    String response = msg.obj.toString();
                    String data = "";
                    try {
                        JSONObject obj = new JSONObject(response);
                        data = obj.getString("bonusPoints");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!"".equals(data)) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type listType = new TypeToken<ArrayList<ScoreDetailsBean>>() {

                        }.getType();
                        // Gson turns the JSON array text into bean objects. A null result adds
                        // nothing but still refreshes the adapter.
                        ArrayList<ScoreDetailsBean> list = gson.fromJson(data, listType);
                        if (list != null) {
                            dataList.addAll(list);
                        }
                        sdAdapter.notifyDataSetChanged();
                        // More than 19 rows means a full page of pageSize 20, so another page may
                        // exist. For example, 20 rows enable load-more, while 7 rows mark the last
                        // page and disable it.
                        if (list != null && list.size() > 19) {
                            lv_score.setPullLoadEnable(true); // 是否能上拉加载更多
                        } else {
                            lv_score.setPullLoadEnable(false); // 是否能上拉加载更多
                        }
                    }

                } else if (msg.arg2 == 3) {
                    // The server text is shown only when ProjectUtil.isContainChinese accepts it;
                    // otherwise a generic failure message is shown.
                    if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                        ProjectUtil.showTextToast(Act_ScoreDetail.this, msg.obj.toString());
                    } else {
                        ProjectUtil.showTextToast(Act_ScoreDetail.this, "数据请求失败");
                    }
                } else if (msg.arg2 == 4) {
                    if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                        ProjectUtil.showTextToast(Act_ScoreDetail.this, msg.obj.toString());
                    } else {
                        ProjectUtil.showTextToast(Act_ScoreDetail.this, "数据请求失败");
                    }
                } else if (msg.arg2 == 5) {
                    // arg2 of 5 is treated as an expired login and leads to the re-login dialog
                    // instead of a toast.
                    if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                        reLoginDialog(msg.obj.toString());
                    } else {
                        reLoginDialog("当前用户登录已失效，请重新登录！");
                    }
                } else {

                    ProjectUtil.showTextToast(Act_ScoreDetail.this, "数据请求失败");
                    Logger.i("apptest", "获取个人信息：" + msg.obj.toString());
                }
                // Rolls back the page raised by onLoadMore. For example, if a request for page 3
                // fails, pageNumber returns to 2, so the next pull-up asks for page 3 again.
                if (msg.arg2 != 1) {
                    refresh = false;
                    if (pageNumber > 1) {
                        pageNumber--;
                    }
                }
                // Runs after every 500 reply, success or not, so the empty layout always matches
                // the current rows.
                if (dataList != null && dataList.size() > 0) {
                    layoutNull.setVisibility(View.GONE);
                } else {
                    layoutNull.setVisibility(View.VISIBLE);
                }
                break;
            case 700:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                refresh = false;
                if (pageNumber > 1) {
                    pageNumber--;
                }
                if (dataList != null && dataList.size() > 0) {
                    layoutNull.setVisibility(View.GONE);
                } else {
                    layoutNull.setVisibility(View.VISIBLE);
                }
                // Unlike the 500 failures, this toast always uses the fixed taskerror string
                // resource.
                ProjectUtil.showTextToast(Act_ScoreDetail.this, R.string.taskerror);
                break;
            case 600:
                if (loadDialog != null && loadDialog.isShowing()) {
                    loadDialog.dismiss();
                }
                refresh = false;
                if (pageNumber > 1) {
                    pageNumber--;
                }

                if (dataList != null && dataList.size() > 0) {
                    layoutNull.setVisibility(View.GONE);
                } else {
                    layoutNull.setVisibility(View.VISIBLE);
                }
                break;
            // Other arg1 values change no state and only sync the empty layout.
            default:
                if (dataList != null && dataList.size() > 0) {
                    layoutNull.setVisibility(View.GONE);
                } else {
                    layoutNull.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The work runs 500 ms later on the main thread. onLoad is called even when a refresh is
        // already pending, so the header spinner always stops.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // While refresh is set, another pull does not send a second page-1 request. The
                // flag is cleared by any reply or error in the handler, or when queuing fails.
                if (!refresh) {
                    refresh = true;
                    pageNumber = 1;
                    GetScoreDetail();
                    // The rows are not changed yet at this point; they are cleared only when the
                    // reply arrives.
                    sdAdapter.notifyDataSetChanged();
                }
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // No in-flight guard exists here, so two pull-ups in a row request two consecutive
                // pages, for example 2 and then 3.
                pageNumber++;
                GetScoreDetail();
                sdAdapter.notifyDataSetChanged();

                onLoad();
            }
        }, 500);
    }

    /**
     * Called right after a request is queued, so both spinners stop before the reply arrives. The
     * refresh time label is set to the current local time, formatted like "2000-01-31 08:05:09".
     */
    private void onLoad() {
        lv_score.stopRefresh();
        lv_score.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = sdf.format(date);
        lv_score.setRefreshTime(time);
    }

    /**
     * getCount and getItem read the outer dataList, while getView reads the datalist field. Both
     * must stay the same instance, as onCreate arranges, or the counts and rows would disagree.
     */
    class ScoreDetailAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        ArrayList<ScoreDetailsBean> datalist = new ArrayList<ScoreDetailsBean>();

        public ScoreDetailAdapter(ArrayList<ScoreDetailsBean> datalist) {
            this.datalist = datalist;
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewCache viewCache;
            // Reuses recycled row views and keeps their TextViews in the tag, so findViewById runs
            // only once per inflated row.
            if (convertView == null) {
                viewCache = new ViewCache();
                convertView = mInflater.inflate(R.layout.item_my_score, parent, false);
                viewCache.tv_title = (TextView) convertView.findViewById(R.id.title);
                viewCache.date = (TextView) convertView.findViewById(R.id.date);
                viewCache.tv_point = (TextView) convertView.findViewById(R.id.point);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache) convertView.getTag();
            }

            ScoreDetailsBean bean = datalist.get(position);
            viewCache.tv_title.setText(bean.title);
            viewCache.tv_point.setText(bean.point);
            viewCache.date.setText(bean.createDate);
            return convertView;
        }

        class ViewCache {
            TextView tv_title;
            TextView tv_point;
            TextView date;
        }

    }

    /**
     * 重新登陆
     */
    private void reLoginDialog(String alert) {
        // The dialog offers two choices: cancel simply closes it, and the sure button logs the
        // user out and goes to the login screen.
        final Dialog alertDialog = new Dialog(this, R.style.dialog4style);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_hit, null);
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
        view.findViewById(R.id.line).setVisibility(View.VISIBLE);
        Button btnSure = (Button) view.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

                SharedPreferences sharedPreferences = getSharedPreferences("spfconfig", Activity.MODE_PRIVATE);
                // Writes the flag asynchronously through apply, so the login screen is not kept
                // waiting on the disk write.
                sharedPreferences.edit().putBoolean("islogin", false).apply();

                // Called before finish and startActivity, so the login screen is started only
                // after this application-wide exit call.
                ProjectApplaction.getInstance().exit();

                finish();
                Intent intent = new Intent(Act_ScoreDetail.this, Act_Login.class);
                startActivity(intent);
            }
        });
        alertDialog.setContentView(view);
        // Touching outside does not close the dialog, so the user has to choose one of the
        // buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        float screenWidth = SystemUtil.getScreenWidth(Act_ScoreDetail.this);
        // 90% of the screen width; for example, a screen 1080 px wide gives a dialog 972 px wide.
        lp.width = (int) (screenWidth * 0.9); // 宽度
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }
}
