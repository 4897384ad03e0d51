/*
 * Shows the signed-in user's reviews in a pull-to-refresh list that is filled only from the local
 * SQLite table, not straight from the network. loadData queues a paged request, and its result
 * arrives in loadDataHandler. On success insertTable writes the reviews to TenantReviewTable, and
 * on the 500, 600 and 700 messages queryTable reads the current page back into trTableList and
 * redraws the adapter. A pull-down goes back to page 1 through the shared refresh flag, which
 * queryTable consumes to clear the list before appending. A delete removes the row from the list
 * and the local table first, then queues a server request whose progress deleteHandler reports.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_EvaluationOfMy;
import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.app.ProjectApplaction;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.TenantReviewBean;
import com.garlerel.employee.table.TenantReviewTable;
import com.garlerel.employee.util.ProjectUtil;
import com.garlerel.employee.util.SystemUtil;
import com.garlerel.employee.view.LoadDataDialog;
import com.garlerel.employee.view.XListView;
import com.garlerel.sortnetwork.android4task.HttpTask;
import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.sortnetwork.base.SortNetWork;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;
import com.garlerel.sortnetwork.task.TaskFactory;
import com.garlerel.sortnetwork.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评价
 */
@SuppressLint("SimpleDateFormat")
public class Frag_EvaluationOfMy extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private TextView tvText;
    private LoadDataDialog loadDialog;
    private LinearLayout layoutNull;
    private Adapter adapter;
    /**
     * Rows currently shown, in list order. queryTable only appends to it, so it grows page by page
     * until a refresh clears it. The adapter and the delete dialog both index into it by position.
     */
    private ArrayList<TenantReviewTable> trTableList = new ArrayList<TenantReviewTable>();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    private String phoneNum;
    /**
     * Page last requested. onLoadMore increments it before loading and onRefresh sets it back to
     * 1. queryTable reads the same page number from the local table.
     */
    private int pageNum = 1;
    /**
     * Used both as the request's page size and as the local LIMIT. A list holding at least this
     * many rows (more than 19) is what turns load-more on.
     */
    private int pageSize = 20;
    private Handler mHandler;
    private SQLiteHelper dbHelper;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by onRefresh and cleared by queryTable, which empties trTableList once before appending
     * the fresh first page. While it is set, further pull-downs only end the animation.
     */
    private boolean refresh = false;
    /**
     * Whether the row delete buttons are shown. It is set through updateLv and read by getView for
     * every row.
     */
    boolean isVisable;
    private LoadDataDialog submitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        loadDialog = new LoadDataDialog(getActivity());
        submitDialog = new LoadDataDialog(getActivity(), "删除中......");
        isFisrst = true;
        View view = inflater.inflate(R.layout.frag_evaluation_of_my, container, false);
        // This helper field is used by insertTable, queryTable, deleteData and getMaxTime.
        dbHelper = SQLiteHelper.getInstance(getActivity(), "yuepin.db", 1);
        Bundle bundle = getArguments();
        // Without arguments phoneNum stays null. queryTable then compares phoneNum with the SQL
        // keyword null, which is never true, so the list stays empty.
        if (bundle != null) {
            phoneNum = bundle.getString("phonenum");
        }
        listView = (XListView) view.findViewById(R.id.lv_evaluation);
        layoutNull = (LinearLayout) view.findViewById(R.id.layout_null);
        tvText = (TextView) view.findViewById(R.id.tv_text);
        tvText.setText("暂无评价信息");
        // Load-more stays off until a query or a response yields a full page.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new Adapter();
        listView.setAdapter(adapter);
        mHandler = new Handler();
        // The first request asks for page 1. Its first 100 message shows loadDialog, because
        // isFisrst was just set.
        loadData(pageNum, pageSize);
        return view;
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        listView.setRefreshTime(time);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The 500 ms delay runs the work on the main thread. onLoad stops the animation right
        // after the request is queued, without waiting for the response, which reaches
        // loadDataHandler later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one refresh is pending at a time. refresh stays true until queryTable
                // handles the response, so pull-downs in between do nothing but stop the
                // animation.
                if (!refresh) {
                    refresh = true;
                    loadData(1, pageSize);
                    adapter.notifyDataSetChanged();
                    // pageNum is reset after the request is queued, so the next load-more asks for
                    // page 2.
                    pageNum = 1;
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
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves to the next page before requesting it. The rows are appended only when the
                // response reaches queryTable, so the notify here shows nothing new yet.
                pageNum++;
                loadData(pageNum, pageSize);
                adapter.notifyDataSetChanged();
                onLoad();
            }
        }, 500);
    }

    /**
     * Switches delete mode. Redrawing the list makes getView show or hide every row's delete
     * button. The adapter null check covers calls made before onCreateView has run.
     */
    public void updateLv(boolean b) {
        isVisable = b;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds trTableList rows to item views, reusing inflated views through ViewCache. The item id
     * is just the position.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return trTableList.size();
        }

        @Override
        public Object getItem(int index) {
            return trTableList.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled views carry their ViewCache as the tag, so findViewById runs only when a
            // row layout is first inflated.
            ViewCache cache = null;
            if (convertView == null) {
                cache = new ViewCache();
                convertView = View.inflate(getActivity(), R.layout.item_evaluation_of_my, null);
                cache.com_logo = (ImageView) convertView.findViewById(R.id.com_logo);
                cache.tv_comName = (TextView) convertView.findViewById(R.id.tv_com_name);
                cache.tv_insureDate = (TextView) convertView.findViewById(R.id.tv_insureDate);
                cache.tvPingjia = (TextView) convertView.findViewById(R.id.tvPingjia);
                cache.pingfenbar2 = (RatingBar) convertView.findViewById(R.id.pingfenbar2);
                cache.img_delete = (ImageView) convertView.findViewById(R.id.btn_delete);
                convertView.setTag(cache);
            } else {
                cache = (ViewCache) convertView.getTag();
            }
            // Shows only the first ten characters of createDate, so each stored date must hold at
            // least ten characters for substring to succeed.
            cache.tv_insureDate.setText(trTableList.get(position).createDate.substring(0, 10));
            cache.tvPingjia.setText(trTableList.get(position).content);
            cache.pingfenbar2.setRating(trTableList.get(position).score);
            cache.tv_comName.setText(trTableList.get(position).name);
            Logger.i("我的评价头像", "http://www.image-host.example/image_show?url=" + trTableList.get(position).logo);
            // The logo is fetched through the image-show URL, with the stored logo value appended
            // as is. A failed load shows the ic_qy drawable, rounded as set in options.
            imageLoader.displayImage("http://www.image-host.example/image_show?url=" + trTableList.get(position).logo,
                    cache.com_logo, options);
            if (!isVisable) {
                cache.img_delete.setVisibility(View.GONE);
            } else {
                cache.img_delete.setVisibility(View.VISIBLE);
            }
            // The row position is stored on the delete button so the click listener can find the
            // item when it fires.
            HolderTag tag = new HolderTag(position);
            cache.img_delete.setTag(tag);
            cache.img_delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getActivity(), R.style.dialog4style);
                    View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_alert, null);
                    ((TextView) rootView.findViewById(R.id.tv_content)).setText("确认删除？");
                    // The item is resolved when the button is clicked, not when the row was bound.
                    // It is captured as final, so the confirm handler removes that same object.
                    HolderTag tag = (HolderTag) v.getTag();
                    final TenantReviewTable item = trTableList.get(tag.position);
                    rootView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rootView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // On confirm the row leaves the list and the local table before the
                            // server delete is queued. deleteHandler never puts it back, whatever
                            // the server answers.
                            trTableList.remove(item);
                            notifyDataSetChanged();
                            deleteData(item.trId, phoneNum);
                            delete(item.trId);
                            // When the last row is gone, the hosting activity is told to update
                            // its remove checkbox. The cast requires the fragment to be hosted by
                            // Act_EvaluationOfMy.
                            if (trTableList.size() == 0 || trTableList == null) {
                                Act_EvaluationOfMy parentActivity = (Act_EvaluationOfMy) getActivity();
                                parentActivity.updateRemoveCheckBox();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentView(rootView);
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // Dialog width is 90% of the screen width, for example 648 px on a 720 px wide
                    // screen.
                    lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
                    dialogWindow.setAttributes(lp);
                    dialog.show();

                }
            });
            return convertView;
        }

    }

    /**
     * Carries the row position set as the delete button's tag.
     */
    class HolderTag {
        int position;

        public HolderTag(int p) {
            position = p;

        }
    }

    /**
     * Views of one row layout, looked up once and kept as the row view's tag.
     */
    private static class ViewCache {
        ImageView com_logo;
        TextView tv_comName;
        TextView tv_insureDate;
        TextView tvPingjia;
        RatingBar pingfenbar2;
        ImageView img_delete;
    }

    /**
     * Shared display settings for logos: the ic_qy fallback for empty or failed loads, memory and
     * disk caching, rounding radius 90 and in-sample scaling.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_qy)
            .showImageOnFail(R.drawable.ic_qy).cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(90)).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Receives progress and results of the page request queued by loadData. Every branch that
     * changes the list goes through queryTable, so the displayed rows always come from the local
     * table.
     */
    UiHandler loadDataHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            // Messages can arrive after the fragment is detached or while its activity is
            // finishing. They are dropped then, because the branches below need the activity for
            // dialogs, toasts and database access.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Logger.e("lzrtest", "我的评价信息： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
                    + msg.obj.toString());
            // arg1 picks the branch. 100 shows the first loading dialog. 500, 600 and 700 dismiss
            // it and reload the current page from the local table, and 700 also shows the
            // taskerror toast.
            switch (msg.arg1) {
                case 700:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    queryTable(pageNum, pageSize, phoneNum);
                    adapter.notifyDataSetChanged();
                    ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
                    break;
                case 500:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    // Under 500, arg2 picks the outcome. 1 parses and stores the returned reviews,
                    // 5 opens the re-login dialog, and any other value only redisplays the stored
                    // rows.
                    if (msg.arg2 == 1) {
                        String result = msg.obj.toString();
                        String tenantReviews = "";
                        try {
                            // If the body has no tenantReviews field, tenantReviews stays empty.
                            // Gson then gives a null list, so nothing is inserted and only the
                            // stored rows are shown.
                            tenantReviews = new JSONObject(result).getString("tenantReviews");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Gson gson = new Gson();

                        ArrayList<TenantReviewBean> list = gson.fromJson(tenantReviews,
                                new TypeToken<ArrayList<TenantReviewBean>>() {
                                }.getType());
                        if (list != null) {
                            insertTable(list);
                        }
                        queryTable(pageNum, pageSize, phoneNum);
                        adapter.notifyDataSetChanged();
                        // Load-more is enabled only when the server returned at least 20 reviews.
                        // Because this runs after queryTable, it overrides the choice queryTable
                        // made from the list size.
                        if (list != null && list.size() > pageSize - 1) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else if (msg.arg2 == 5) {// 登录已失效
                        queryTable(pageNum, pageSize, phoneNum);
                        adapter.notifyDataSetChanged();
                        // A message containing Chinese text is shown as it is; anything else is
                        // replaced by the fixed re-login prompt.
                        if (ProjectUtil.isContainChinese(msg.obj.toString())) {
                            reLoginDialog(msg.obj.toString());
                        } else {
                            reLoginDialog("当前用户登录已失效，请重新登录！");
                        }
                    } else {
                        queryTable(pageNum, pageSize, phoneNum);
                        adapter.notifyDataSetChanged();
                        Logger.i("lzrtest", "我的评价： " + msg.obj.toString());
                    }
                    break;
                case 100:
                    // The loading dialog appears at most once per view creation. isFisrst is
                    // cleared here, so later refreshes and page loads run without it.
                    if (isFisrst && loadDialog != null && !loadDialog.isShowing()) {
                        loadDialog.show();
                        isFisrst = false;
                    }
                    break;
                case 600:
                    if (loadDialog != null && loadDialog.isShowing()) {
                        loadDialog.dismiss();
                    }
                    queryTable(pageNum, pageSize, phoneNum);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True from onCreateView until the first 100 message shows loadDialog.
     */
    private boolean isFisrst;

    /**
     * Queues one page request. An exception while building or queuing it is only printed; no
     * handler message follows, and the list stays as it is.
     */
    private void loadData(int pn, int ps) {
        try {
            HttpTask loadDataTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(124,
                    loadDataHandler);
            loadDataTask.addParam("pageNumber", String.valueOf(pn));
            loadDataTask.addParam("pageSize", String.valueOf(ps));
            // When rows for this phone number are stored, the newest stored reviewTimestamp is
            // sent along. With none stored, getMaxTime returns 0 and the parameter is left out.
            if (getMaxTime() != 0) {
                loadDataTask.addParam("reviewTimestamp", String.valueOf(getMaxTime()));
            }
            loadDataTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(loadDataTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the server-side delete for one review id. Its progress arrives in deleteHandler,
     * which only toggles submitDialog.
     */
    private void delete(long tid) {
        try {
            HttpTask deleteTask = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(28,
                    deleteHandler);
            deleteTask.addParam("tenantReviewId", tid + "");
            deleteTask.setSingleTaskFlag(false);
            SortNetWork.addNetTask(deleteTask);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies each downloaded bean into a table row tagged with the current phoneNum, so queryTable
     * and getMaxTime see only that number's rows.
     */
    private void insertTable(ArrayList<TenantReviewBean> arrayList) {
        for (TenantReviewBean trBean : arrayList) {
            TenantReviewTable trTable = new TenantReviewTable();
            trTable.trId = trBean.id;
            trTable.createDate = trBean.createDate;
            trTable.score = trBean.score;
            trTable.content = trBean.content;
            trTable.phoneNum = phoneNum;
            trTable.reviewTimestamp = trBean.reviewTimestamp;
            // A review without a tenant keeps the row's default tid, name and logo.
            if (trBean.tenant != null) {
                trTable.tid = trBean.tenant.id;
                trTable.name = trBean.tenant.name;
                trTable.logo = trBean.tenant.logo;
            }
            trTable.insertOrUpdateLocalDataBase(getActivity(), dbHelper);
        }
    }

    /**
     * Reads page pn from the local table, newest createDate first, and appends it to trTableList.
     * Example: pn 3 with ps 20 gives LIMIT 20 OFFSET 40, which is rows 41 to 60. A null query
     * result leaves the list and the load-more flag untouched, but the empty-view toggle below
     * still runs.
     */
    private void queryTable(int pn, int ps, String phone) {
        // The phone number goes into the SQL as an escaped, quoted literal. A null phone becomes
        // the keyword null, and "= null" matches no row.
        String phoneLiteral = phone == null ? "null" : DatabaseUtils.sqlEscapeString(phone);
        String sql = "select * from TenantReviewTable where phoneNum = " + phoneLiteral
                + " order by createDate DESC Limit " + String.valueOf(ps) + " Offset " + String.valueOf((pn - 1) * ps);
        ArrayList<TenantReviewTable> tenantTables = BaseTable.queryLocalDataBase(getActivity(), dbHelper,
                TenantReviewTable.class, sql);
        if (tenantTables != null) {
            // A pending refresh clears the old rows here, only once a result is in hand, so the
            // list is not blank while the request runs.
            if (refresh) {
                trTableList.clear();
                refresh = false;
            }
            trTableList.addAll(tenantTables);
            // Load-more turns on when the whole list holds 20 or more rows, counting all pages
            // appended so far.
            if (trTableList.size() > (pageSize - 1)) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        }
        // layoutNull, with its no-reviews text, shows exactly when the list is empty.
        if (trTableList != null && trTableList.size() > 0) {
            layoutNull.setVisibility(View.GONE);
        } else {
            layoutNull.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the local copy of one review for the given phone number, with both values bound as
     * arguments.
     */
    private void deleteData(long tid, String phone) {
        String where = "trId=? and phoneNum=?";
        String[] params = new String[]{String.valueOf(tid), phone};
        dbHelper.delete(TenantReviewTable.class.getSimpleName(), where, params);
    }

    /**
     * Returns the newest stored reviewTimestamp for phoneNum, or 0 when nothing is stored or the
     * query fails. loadData sends it only when it is nonzero.
     */
    private long getMaxTime() {
        long maxTime = 0;
        Cursor cursor = null;
        // The max is taken over the stored reviews of the current phone number. With no matching row
        // max() returns one NULL row, which the SQLite cursor reads as 0.
        String sqlMsg = "select max(reviewTimestamp) from TenantReviewTable where phoneNum = ?";
        try {
            cursor = dbHelper.getReadableDatabase().rawQuery(sqlMsg, new String[]{phoneNum});
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    maxTime = cursor.getLong(0);
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // A query error is printed and the method falls back to 0, so loadData then sends the
            // request without a timestamp.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxTime;
    }

    /**
     * Follows the delete request only through submitDialog: 100 shows it, and 500, 600 and 700
     * hide it, with 700 also showing the taskerror toast. The row was already removed locally, so
     * no branch touches the list.
     */
    UiHandler deleteHandler = new UiHandler() {

        @Override
        public void receiverMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            Logger.e("lzrtest", "删除我的评价： " + msg.what + "---" + msg.arg1 + "---" + msg.arg2 + "---\n"
                    + msg.obj.toString());
            switch (msg.arg1) {
                case 700:
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    ProjectUtil.showTextToast(getActivity(), getString(R.string.taskerror));
                    break;
                case 500:
                    if (submitDialog != null && submitDialog.isShowing()) {
                        submitDialog.dismiss();
                    }
                    break;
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
                default:
                    break;
            }
        }
    };

    /**
     * Shows str in a prompt with a visible cancel button that only closes the dialog, and a
     * confirm button labelled for logging in again.
     */
    private void reLoginDialog(String str) {
        final Dialog alertDialog = new Dialog(getActivity(), R.style.dialog4style);
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_hit, null);
        TextView tvContext = (TextView) rootView.findViewById(R.id.tv_content);
        tvContext.setText(str);
        Button btnCacel = (Button) rootView.findViewById(R.id.cancel);
        btnCacel.setVisibility(View.VISIBLE);
        btnCacel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        View viewParting = rootView.findViewById(R.id.line);
        viewParting.setVisibility(View.VISIBLE);
        Button btnSure = (Button) rootView.findViewById(R.id.sure);
        btnSure.setText("重新登陆");
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming stores islogin as false in spfconfig, calls the application's exit,
                // finishes the host activity and then starts Act_Login.
                alertDialog.dismiss();
                getActivity().getSharedPreferences("spfconfig", Context.MODE_PRIVATE).edit()
                        .putBoolean("islogin", false).apply();
                ProjectApplaction.getInstance().exit();
                getActivity().finish();
                Intent intent = new Intent(getActivity(), Act_Login.class);
                startActivity(intent);
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setContentView(rootView);
        Window dialogWindow = alertDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (SystemUtil.getScreenWidth(getActivity()) * 0.9);
        dialogWindow.setAttributes(lp);
        alertDialog.show();
    }

    /**
     * Dismisses either dialog if it is still showing, so neither outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
