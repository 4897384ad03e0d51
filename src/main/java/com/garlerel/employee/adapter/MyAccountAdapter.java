/*
 * Shows a list of MyAccount entries, each giving a title, a creation date, a +/- sign and a
 * formatted amount. getView reuses rows through a ViewCache held in the view tag and fills it from
 * the entry at that position. changeData swaps in a new list and redraws.
 */
package com.garlerel.employee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.bean.MyAccount;
import com.garlerel.employee.util.ProjectUtil;

import java.util.List;

public class MyAccountAdapter extends BaseAdapter {
	Context context;
	List<MyAccount> dataList;
	
	/**
	 * dataList must not be null, since getCount calls size() on it directly.
	 */
	public MyAccountAdapter(Context context, List<MyAccount> dataList) {
		this.context = context;
		this.dataList = dataList;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			
			convertView = View.inflate(context, R.layout.item_my_account, null);
			viewCache.title = (TextView) convertView.findViewById(R.id.title);
			viewCache.date = (TextView) convertView.findViewById(R.id.date);
			viewCache.get = (TextView) convertView.findViewById(R.id.get);
			viewCache.money = (TextView) convertView.findViewById(R.id.money);
			viewCache.imgDot = (ImageView) convertView.findViewById(R.id.img_dot);
			
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}

		// The dot icon alternates by position. Positions 0, 2, 4 get the gray dot and positions 1,
		// 3, 5 get the blue dot.
		if (position % 2 == 0) {
		    viewCache.imgDot.setImageResource(R.drawable.new_graydot_icon);
		} else {
		    viewCache.imgDot.setImageResource(R.drawable.new_bluedot_icon);
		}
		
		MyAccount myAccount = dataList.get(position);
		viewCache.title.setText(myAccount.title);
		viewCache.date.setText(myAccount.createDate);
		// The amount is passed through ProjectUtil.subDouble before it is shown.
		viewCache.money.setText(ProjectUtil.subDouble(myAccount.getMoney()));
		// isGet() chooses the sign: "+" when true, otherwise a full-width minus character.
		viewCache.get.setText(myAccount.isGet() ? "+" : "－");
		
		return convertView;
	}
	
	/**
	 * Only the reference is replaced. The previous list is left unchanged.
	 */
	public void changeData(List<MyAccount> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	private static class ViewCache {
		TextView title;
		TextView date;
		ImageView imgDot;
		TextView get;
		TextView money;
	}

}
