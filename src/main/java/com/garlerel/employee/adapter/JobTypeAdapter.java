/*
 * Shows a list of JobType rows, each labelled with getName(), and tracks one selected row. It uses
 * the same area/sort row layout and selection logic as the area adapter. getView reuses rows
 * through a CacheView kept in the view tag. It paints each row from currentSelect and flag.
 * setSelect and changeData update that state and trigger notifyDataSetChanged. Unlike the area
 * adapter, changeData empties the list it replaces.
 */
package com.garlerel.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.bean.JobType;

import java.util.ArrayList;
import java.util.List;

public class JobTypeAdapter extends BaseAdapter {
	List<JobType> dateList = new ArrayList<JobType>();
	Context context;
	private int item_layout;
	int color = R.color.blackText;  //列表item的字体颜色

	private int currentSelect = -1; //默认为啦没有选择过

	private boolean flag = true;

	/**
	 * Starts with an empty list, so the list shows nothing until changeData is called.
	 */
	public JobTypeAdapter(Context context, int item_layout){
		this.context = context;
		this.item_layout = item_layout;
	}
	
	/**
	 * Falls back to the area/sort row layout, so that layout must contain the ids text and root_ll
	 * that getView looks up.
	 */
	public JobTypeAdapter(Context context, List<JobType> dataList) {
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
		// The tag set on a new row is read back and cast to CacheView when the row is recycled.
		if (convertView == null) {
			cache = new CacheView();
			convertView = LayoutInflater.from(context).inflate(item_layout, null);
			cache.textView	= (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(cache);
		} else {
			cache = (CacheView) convertView.getTag();
		}

		// If flag is false, backgrounds are left untouched and recycled rows keep whatever colour
		// they last had.
		if(flag){
			if(position == currentSelect){
				convertView.setBackgroundColor(0xffffffff);
				convertView.findViewById(R.id.root_ll).setSelected(true);
			}else{
				convertView.setBackgroundColor(context.getResources().getColor(R.color.listGray));
				convertView.findViewById(R.id.root_ll).setSelected(false);
			}
		}
		convertView.findViewById(R.id.root_ll).setSelected(position == currentSelect);

		// The label comes from getName() on the JobType at this position.
		cache.textView.setText	(dateList.get(position).getName());
		
		return convertView;
	}

	static class CacheView {
		TextView textView;

	}
	
	public void changeData(List<JobType> dateList) {
		// The previous list is emptied in place before it is replaced. A caller still holding that
		// list sees it empty; passing the same list back keeps its rows.
		if (this.dateList != dateList) {
			this.dateList.clear();
		}
		this.dateList = dateList;

		notifyDataSetChanged();
	}
	
	


	/**
	 * Any int is accepted. A value outside 0..getCount()-1, such as -1, leaves every row
	 * unselected.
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
