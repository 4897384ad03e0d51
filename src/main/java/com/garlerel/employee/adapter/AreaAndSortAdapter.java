/*
 * Shows a list of AreaAndSortBean rows, each with one text label, and keeps track of a single
 * selected row. getView inflates a row the first time and reuses recycled rows through a CacheView
 * stored in the view tag. Each row is then painted by comparing its position with currentSelect.
 * setSelect and changeData store new state and call notifyDataSetChanged so the list redraws.
 * setFlag decides whether background colours are painted at all.
 */
package com.garlerel.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.bean.AreaAndSortBean;

import java.util.ArrayList;
import java.util.List;

public class AreaAndSortAdapter extends BaseAdapter {
	List<AreaAndSortBean> dateList = new ArrayList<AreaAndSortBean>();
	Context context;
	private int item_layout;
	int color = R.color.blackText;  //列表item的字体颜色

	/**
	 * -1 matches no position, so no row is selected until setSelect is called.
	 */
	private int currentSelect = -1; //默认为啦没有选择过

	private boolean flag = true;

	/**
	 * dateList stays the empty default here, so getCount returns 0 until changeData supplies a
	 * list.
	 */
	public AreaAndSortAdapter(Context context, int item_layout){
		this.context = context;
		this.item_layout = item_layout;
	}
	
	/**
	 * The given list is stored by reference, not copied. Later edits to it show up on the next
	 * redraw.
	 */
	public AreaAndSortAdapter(Context context, List<AreaAndSortBean> dataList) {
		this.dateList = dataList;
		this.context = context;
		this.item_layout = R.layout.item_area_sort;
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
		CacheView cache = null;
		// A recycled convertView must have been produced by this method, because the else branch
		// casts its tag to CacheView.
		if (convertView == null) {
			cache = new CacheView();
			convertView = LayoutInflater.from(context).inflate(item_layout, null);
			cache.textView	= (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(cache);
		} else {
			cache = (CacheView) convertView.getTag();
		}

		// With flag false the background is never set here. A recycled row then keeps the colour
		// from the position it last showed.
		if(flag){
			if(position == currentSelect){
				convertView.setBackgroundColor(0xffffffff);
				convertView.findViewById(R.id.root_ll).setSelected(true);
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.listGray));
				convertView.findViewById(R.id.root_ll).setSelected(false);
			}
		}
		// The selected state of root_ll is applied whether or not flag is set.
		convertView.findViewById(R.id.root_ll).setSelected(position == currentSelect);

		cache.textView.setText	(dateList.get(position).name);
		
		return convertView;
	}

	static class CacheView {
		TextView textView;

	}
	
	public void changeData(List<AreaAndSortBean> dateList) {
		this.dateList = dateList;
		notifyDataSetChanged();
	}
	
	


	/**
	 * For example, setSelect(2) highlights the third row, and setSelect(-1) clears the selection.
	 */
	public void setSelect(int position){
		currentSelect = position;
		notifyDataSetChanged();
	}

	public int getSelect(){
		return currentSelect;
	}

	public void setFlag(Boolean f){
		this.flag = f;
	}
}
