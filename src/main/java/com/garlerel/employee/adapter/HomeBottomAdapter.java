package com.garlerel.employee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.BaseConfig;
import com.garlerel.employee.bean.ShareArticleBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The shared-article grid at the bottom of the home page: picture and title per article. It keeps
 * the list it is given, so the caller appends to that list and calls notifyDataSetChanged.
 */
public class HomeBottomAdapter extends BaseAdapter {
	private List<ShareArticleBean> dataList;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public HomeBottomAdapter(Context context, List<ShareArticleBean> dataList) {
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
		CacheView cache;
		if (convertView == null) {
			cache = new CacheView();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_home_bottom, parent, false);
			cache.icon = (ImageView) convertView.findViewById(R.id.icon);
			cache.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(cache);
		} else {
			cache = (CacheView) convertView.getTag();
		}

		ShareArticleBean article = dataList.get(position);
		cache.title.setText(article.title);
		// A missing path, or the literal text "null", shows the default picture.
		if (article.path != null && !article.path.equals("null")) {
			imageLoader.displayImage(BaseConfig.PhotoUrlHead + article.path, cache.icon);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.ic_qy, cache.icon);
		}
		return convertView;
	}

	static class CacheView {
		ImageView icon;
		TextView title;
	}
}
