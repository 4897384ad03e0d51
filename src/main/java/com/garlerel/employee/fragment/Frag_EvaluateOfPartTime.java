/*
 * Shows a paged list of items awaiting evaluation, each row giving a job title, work period and
 * company logo. getList queues a paged request whose reply arrives in uiHandler. The handler
 * parses the "settleAccounts" array with Gson and either appends it to dataList or, after a
 * pull-to-refresh, replaces it; it then updates the adapter, the empty-state layout and the host
 * activity's red dot, and decides whether loading more is allowed. Tapping a row opens the job
 * details. Tapping a row's evaluate area opens an editor for a result, and a positive result
 * removes that item.
 */
package com.garlerel.employee.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.garlerel.employee.R;
import com.garlerel.employee.activity.Act_EvaluateEdit;
import com.garlerel.employee.activity.Act_JobInfoDetail;
import com.garlerel.employee.activity.Act_MyPartTimeJob;
import com.garlerel.employee.base.BaseFragment;
import com.garlerel.employee.bean.JobDetailBean;
import com.garlerel.employee.bean.StationBean;
import com.garlerel.employee.bean.WaitReviewBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待评价
 */
public class Frag_EvaluateOfPartTime extends BaseFragment implements AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    private XListView listView;
    private Adapter adapter;
    /**
     * Backing list for the adapter; load-more pages are appended to it and it is only cleared when
     * a reply arrives while a pull-to-refresh is pending.
     */
    private ArrayList<WaitReviewBean> dataList = new ArrayList<WaitReviewBean>();
    private Handler mHandler;
    /**
     * pageNumber starts at 1 and both values are sent as strings with every request; pageSize must
     * stay in step with the more-than-19 check in uiHandler that enables loading more.
     */
    private int pageNumber = 1, pageSize = 20;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LinearLayout llNoMess;
    /**
     * True from the moment a pull-to-refresh queues its request until the next reply is handled;
     * it blocks a second refresh and tells the reply to replace the list rather than append to it.
     */
    private boolean refresh = false;
    /**
     * Scratch value overwritten for each row bound in getView.
     */
    private String photoUrl;
    /**
     * The evaluate view last clicked; its tag is the bean to drop when the editor reports success.
     */
    private View evaluateView;
    private TextView tvText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_part_time, null, false);
        listView = (XListView) view.findViewById(R.id.list);
        llNoMess = (LinearLayout) view.findViewById(R.id.layout_null);
        tvText = (TextView)view.findViewById(R.id.tv_text);
        tvText.setText("暂无待评价信息");
        listView.setOnItemClickListener(this);
        // 初始不能上拉加载更多
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        mHandler = new Handler();
        adapter = new Adapter();
        listView.setAdapter(adapter);

        // The first page is requested as soon as the view exists; refresh is false here, so the
        // reply appends to the still-empty list.
        getList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDot();
    }

    /**
     * 更新小红点
     */
    private void updateDot() {
        // Casting assumes the host activity is Act_MyPartTimeJob. The list size is saved under
        // "waitReviewNum" in the "spfconfig" preferences, and the dot is shown only when at least
        // one item is waiting; without an activity nothing happens.
        if (getActivity() != null) {
            Act_MyPartTimeJob act = (Act_MyPartTimeJob) getActivity();
            if (dataList != null && dataList.size() > 0) {
                getActivity()
                        .getSharedPreferences("spfconfig", 0)
                        .edit()
                        .putInt("waitReviewNum", dataList.size()).apply();
                act.updateDot(true);
            } else {
                getActivity()
                        .getSharedPreferences("spfconfig", 0)
                        .edit()
                        .putInt("waitReviewNum", 0).apply();
                act.updateDot(false);
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        // Ends both the refresh and load-more animations and stamps the header with the current
        // time; callers run it right after queuing a request, so this happens before the reply
        // arrives.
        listView.stopRefresh();
        listView.stopLoadMore();
        // 格式化时间
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String time = format.format(date);
        listView.setRefreshTime(time);
    }

    @Override
    public void onRefresh() {
        // The 500 ms delay runs on the main thread through mHandler. If a refresh is still
        // pending, no new request is made, but onLoad still stops the animation.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refresh) {
                    refresh = true;
                    pageNumber = 1;
                    getList();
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
                // The page counter advances before the request, and the reply is appended because
                // refresh is false.
                pageNumber++;
                getList();
                onLoad();
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { // 事件：点击进入岗位详情

        // The bean is read through the parent's adapter and its station fields are copied one by
        // one into the extras; settleAmount must be non-null because toString is called on it.
        WaitReviewBean waitReviewBean = (WaitReviewBean) parent.getAdapter().getItem(position);
        Intent intent = new Intent(getActivity(), Act_JobInfoDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("fixStationDays", waitReviewBean.station.fixStationDays);
        bundle.putLong("id", waitReviewBean.station.id);
        bundle.putString("createDate", waitReviewBean.station.createDate);
        bundle.putString("settleAmount", waitReviewBean.station.settleAmount.toString());
        bundle.putString("status", waitReviewBean.station.status);
        bundle.putSerializable("job", waitReviewBean.station.job);
        bundle.putSerializable("servant", waitReviewBean.station.servant);
        bundle.putInt("index", 2);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one used by the evaluate click in getView. remove(Object)
        // drops the element equal to the clicked view's tag, and onResume then updates the red dot
        // from the smaller list.
        if (requestCode == 100 && resultCode == getActivity().RESULT_OK) {
            boolean result = data.getBooleanExtra("result", false);
            if (result) {
                dataList.remove(evaluateView.getTag());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private CharSequence getJobDate(JobDetailBean job) {
        // Both dates are parsed before anything is appended, so a parse failure returns an empty
        // string. Example: 2020-03-05 to 2020-03-09 gives "2020-03.05/03.09", while 2020-12-30 to
        // 2021-01-02 gives "2020-12.30/2021-01.02".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        StringBuilder sBuilder = new StringBuilder();
        try {
            Date beginDate = sdf.parse(job.beginDate);
            Date endDate = sdf.parse(job.endDate);
            sdf.applyPattern("yyyy-MM.dd");
            sBuilder.append(sdf.format(beginDate));
            sBuilder.append("/");
            // The end date drops its year when both dates fall in the same year, giving
            // "yyyy-MM.dd/MM.dd". Otherwise the end date keeps its year.
            if (beginDate.getYear() == endDate.getYear()) {
                sdf.applyPattern("MM.dd");
            }
            sBuilder.append(sdf.format(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return sBuilder.toString();
    }

    public void getList() {

        // Load-more stays off while a request is in flight; only a reply carrying a full page
        // turns it back on.
        listView.setPullLoadEnable(false);
        try {
            // Task type 123 is built by TaskFactory and bound to uiHandler, which receives the
            // reply; any exception while building or queuing is only printed, leaving load-more
            // disabled.
            HttpTask task = (HttpTask) TaskFactory.getInstance(getActivity()).produceNetTask(123, uiHandler);
            task.addParam("pageNumber", pageNumber + "");
            task.addParam("pageSize", pageSize + "");
            SortNetWork.addNetTask(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads dataList directly, so every change to the list must be followed by
     * notifyDataSetChanged; item ids are simply positions.
     */
    class Adapter extends BaseAdapter {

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
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewCache cache;
            // Rows are recycled: a new row caches its child views in a ViewCache stored as the
            // row's tag, and a reused row reads them back from there.
            if (view == null) {
                cache = new ViewCache();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_evaluate_part_time, null);
                cache.ivLogo = (ImageView) view.findViewById(R.id.img_logo);

                cache.tvContent = (TextView) view.findViewById(R.id.tv_jobTitle);
                cache.tvTime = (TextView) view.findViewById(R.id.tv_insureDate);
                cache.pingjia = view.findViewById(R.id.ll_pingjia);
                view.setTag(cache);
            } else {
                cache = (ViewCache) view.getTag();
            }
            WaitReviewBean waitReviewEvaluate = dataList.get(position);
            StationBean station = waitReviewEvaluate.station;
            cache.tvContent.setText(station.job.title);// 标题
            cache.tvTime.setText(getJobDate(station.job));// 工作时段

            // The bean is stored on the evaluate view and read back in the listener, so the
            // listener, replaced on every bind, acts on the item the row currently shows.
            cache.pingjia.setTag(waitReviewEvaluate);
            cache.pingjia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    evaluateView = v;
                    Intent in = new Intent(getActivity(), Act_EvaluateEdit.class);
                    WaitReviewBean waitReviewBean = (WaitReviewBean) v.getTag();
                    in.putExtra("waitReviewBeanId", waitReviewBean.id);
                    // The editor receives the bean id and the job category name as its title;
                    // jobCategory must be non-null.
                    in.putExtra("title", waitReviewBean.station.job.jobCategory.name);
                    startActivityForResult(in, 100);
                }
            });

            // A logo is only loaded when the tenant has a non-empty logo path; otherwise a recycled
            // row shows ic_qy instead of the logo of the item it showed before.
            photoUrl = station.job.tenant.logo;
            if (photoUrl != null && photoUrl.length() > 0) {
                // The tenant's logo path is appended as the url query value of the image-show
                // service address.
                imageLoader.displayImage("http://images.example/image_show?url=" + photoUrl, cache.ivLogo, options);// 头像
            } else {
                imageLoader.displayImage(null, cache.ivLogo, options);
            }

            return view;

        }

    }

    /**
     * Shared by every row: ic_qy is shown for empty or failed images, and bitmaps are cached in
     * memory and on disk, drawn with a 90-pixel corner radius and subsampled by an integer factor
     * when decoded.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_qy)
            .showImageOnFail(R.drawable.ic_qy)
            .cacheInMemory(true).cacheOnDisc(true)
            .displayer(new RoundedBitmapDisplayer(90))
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    UiHandler uiHandler = new UiHandler() {
        @Override
        public void receiverMessage(Message msg) {
            // A reply that arrives after the fragment is detached is ignored.
            if (Frag_EvaluateOfPartTime.this == null || Frag_EvaluateOfPartTime.this.isDetached()) {
                return;
            }
            String dateStr = "";
            switch (msg.arg1) {
            // arg1 100 returns before the shared tail below, so the refresh flag and the
            // empty-state layout stay as they are.
            case 100:
                return;
            case 500:// 待评价
                // Only arg2 1 is parsed; other values just log the payload. The payload must be a
                // JSON object whose "settleAccounts" value is array text that Gson turns into
                // beans.
                if (msg.arg2 == 1) {
                    dateStr = msg.obj.toString();
                    String dateList = "";
                    try {
                        JSONObject jsonObject = new JSONObject(dateStr);
                        dateList = jsonObject.getString("settleAccounts");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // An empty string here means "settleAccounts" could not be read, so the list
                    // is left unchanged.
                    if (!"".equals(dateList)) {
                        Gson gson = new Gson();
                        ArrayList<WaitReviewBean> list = gson.fromJson(dateList,
                                new TypeToken<ArrayList<WaitReviewBean>>() {
                                }.getType());
                        // A pending pull-to-refresh replaces the list; otherwise the page is
                        // appended.
                        if (refresh) {
                            dataList.clear();
                            refresh = false;
                        }
                        if (list != null) {
                            dataList.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        updateDot();
                        // More than 19 items means a full page of 20, so another page may follow:
                        // 20 items enables load-more, while 7 disables it.
                        if (list != null && list.size() > 19) {
                            listView.setPullLoadEnable(true);
                        } else {
                            listView.setPullLoadEnable(false);
                        }
                    } else {
                        Logger.e("lzrtest", getClass().getSimpleName() + "dateList is null");
                    }
                } else {
                    Logger.i("lzrtest", "我的日程——待评价：" + msg.obj.toString());
                }
                break;

            default:
                break;
            }
            // Every handled reply except arg1 100 ends the refresh, even a failed one, so the next
            // pull can request again; the empty-state layout shows whenever dataList is empty.
            refresh = false;
            if (dataList != null && dataList.size() > 0) {
                llNoMess.setVisibility(View.GONE);
            } else {
                llNoMess.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Child views of one row, looked up once when that row is inflated.
     */
    private static class ViewCache {
        ImageView ivLogo;
        TextView tvContent, tvTime;
        View pingjia;
    }

}
