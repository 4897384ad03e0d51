/*
 * Shows help replies, each with a job name, the content and the creation day. getView reuses rows
 * through a ViewCache in the view tag. It reformats each stored timestamp from the full date-time
 * pattern to the date-only pattern using the two SimpleDateFormat fields.
 */
package com.garlerel.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.bean.HelpReplyBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter {

	Context context;
	ArrayList<HelpReplyBean> dataList;
	LayoutInflater mInflater;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ReplyAdapter(Context context, ArrayList<HelpReplyBean> dataList) {
		this.context = context;
		this.dataList = dataList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Ids come from each HelpReplyBean's id rather than from its position, so they follow the
		// item when the list is reordered.
		return dataList.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			// Passing parent with false applies the parent's layout parameters without attaching
			// the row, which the list attaches itself.
			convertView = mInflater.inflate(R.layout.item_reply, parent, false);
			viewCache.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewCache.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			viewCache.tv_createDate = (TextView) convertView
					.findViewById(R.id.tv_createDate);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		viewCache.tv_name.setText(dataList.get(position).replyToJob);
		viewCache.tv_content.setText(dataList.get(position).content);
		// createDate must match "yyyy-MM-dd HH:mm:ss". Its time part is dropped by re-formatting
		// with "yyyy-MM-dd".
		try {
			viewCache.tv_createDate.setText(sdf.format(sdf1
					.parse(dataList.get(position).createDate)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewCache {
		TextView tv_name, tv_content, tv_createDate;
	}
}
