/*
 * Shows the platform announcements stored locally for the phone number saved in shared
 * preferences. Each time the screen resumes, queryAnnTable replaces annList with a fresh query
 * result, and the inner Adapter, which reads that field directly, is told to redraw. Rows are
 * styled by their read flag. Tapping a row opens the detail screen with the tapped position as an
 * extra.
 */
package com.garlerel.employee.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.table.AnnouncementTable;
import com.garlerel.sortnetwork.db.BaseTable;
import com.garlerel.sortnetwork.db.SQLiteHelper;

import java.util.ArrayList;

/**
 * 平台消息列表
 */
public class Act_PlatformMsgList extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView lvMsg;
	private Adapter adapter;
	private Intent intent;
	private SQLiteHelper dbHelper;
	private String phoneNum;
	/**
	 * Starts empty so the adapter reports zero rows until the first query in onResume; after that
	 * it is replaced wholesale rather than changed in place.
	 */
	private ArrayList<AnnouncementTable> annList = new ArrayList<AnnouncementTable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_platform_msg_list);
		dbHelper = SQLiteHelper.getInstance(getApplicationContext(), "yuepin.db", 1);
		// A missing entry yields an empty string rather than null, so the replace call in
		// queryAnnTable does not fail.
		phoneNum = this.getSharedPreferences("spfconfig", MODE_PRIVATE).getString("phonenum", "");
		// Created once and reused for every tap; each putExtra overwrites the same "position" key.
		intent = new Intent(Act_PlatformMsgList.this, Act_PlatformMsgDetail.class);
		initTitle("平台消息");
		goneRightView();
		lvMsg = (ListView) findViewById(R.id.lv_message);
		lvMsg.setOnItemClickListener(Act_PlatformMsgList.this);
		adapter = new Adapter();
		lvMsg.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		queryAnnTable();//查询公告记录
		// Needed because queryAnnTable swaps in a new list object. Since this runs on every
		// resume, changes made to the table while this screen was hidden appear when the user
		// returns.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads annList through the outer field on every call, so it always reflects the latest query
	 * result.
	 */
	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return annList.size();
		}

		@Override
		public Object getItem(int position) {
			return annList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are list positions, not database keys.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// Inflates the layout and looks up the child views only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(Act_PlatformMsgList.this).inflate(R.layout.item_message, null);
				holderView.imgNew = (ImageView) convertView.findViewById(R.id.img_new);
				holderView.imgRemove = (ImageView) convertView.findViewById(R.id.img_delete);
				holderView.llRemove = (LinearLayout) convertView.findViewById(R.id.ll_delete);
				holderView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holderView.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
				holderView.tvTitle = (TextView) convertView.findViewById(R.id.tv_msg_title);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// The delete controls in the shared row layout are hidden for every row of this list.
			holderView.imgRemove.setVisibility(View.GONE);
			holderView.llRemove.setVisibility(View.GONE);
			// A receiverRead of 1 marks a read row. Its new badge keeps its space but is
			// invisible, and its title and message share one color. Any other value shows the
			// badge and gives title and message separate colors.
			if (annList.get(position).receiverRead == 1) {
				holderView.imgNew.setVisibility(View.INVISIBLE);
				holderView.tvTitle.setTextColor(Color.parseColor("#9e9e9e"));
				holderView.tvMessage.setTextColor(Color.parseColor("#9e9e9e"));
			} else {
				holderView.imgNew.setVisibility(View.VISIBLE);
				holderView.tvTitle.setTextColor(Color.parseColor("#3f3f3f"));
				holderView.tvMessage.setTextColor(Color.parseColor("#848484"));
			}
			// Shows only the first ten characters of createDate, so the stored value must be at
			// least that long or substring throws.
			holderView.tvDate.setText(annList.get(position).createDate.substring(0, 10));
			holderView.tvMessage.setText(annList.get(position).content);
			holderView.tvTitle.setText(annList.get(position).title);
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so that rebinding a recycled row skips findViewById.
	 */
	private static class HolderView {
		ImageView imgNew;
		TextView tvTitle;
		TextView tvMessage;
		TextView tvDate;
		ImageView imgRemove;
		LinearLayout llRemove;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * 查询公告记录
	 */
	private void queryAnnTable() {
		// 手机号作为字符串字面量并转义单引号
		String sqlStr = "select * from AnnouncementTable where phoneNum = '" + phoneNum.replace("'", "''") + "' order by receiverRead , createDate DESC";
		// The result replaces the list, so callers must notify the adapter afterwards. Ordering by
		// receiverRead ascending puts a 0 row before a 1 row, and rows with an equal flag come
		// newest createDate first. A quote in the phone number is doubled, so O'x becomes O''x
		// inside the literal.
		annList = BaseTable.queryLocalDataBase(Act_PlatformMsgList.this, dbHelper, AnnouncementTable.class, sqlStr);
	}
}
