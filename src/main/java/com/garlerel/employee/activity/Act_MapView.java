/*
 * Shows, as plain text, the job location passed in the intent, the user's last stored location,
 * and the distance between them when both are known. All values are read once in onCreate and
 * never refreshed.
 */
package com.garlerel.employee.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garlerel.employee.R;
import com.garlerel.employee.app.BaseConfig;
import com.garlerel.employee.base.BaseActivity;
import com.garlerel.employee.util.ProjectUtil;

/**
 * 工作地点：显示工作地点与我的位置（经纬度）及两者的距离。
 * 不带地图SDK，只以文字显示。
 */
public class Act_MapView extends BaseActivity {
	private TextView tvMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);
		initTitle("工作地点");
		tvMap = (TextView) findViewById(R.id.id_bmapView);

		// locationX is the job's longitude and locationY its latitude. Both are absent when the
		// screen is opened from BaseActivity.initBaiduMap.
		boolean hasJob = getIntent().hasExtra("locationX") && getIntent().hasExtra("locationY");
		// The 0 defaults are never shown, because hasJob gates every line that uses them.
		double jobLng = getIntent().getDoubleExtra("locationX", 0);
		double jobLat = getIntent().getDoubleExtra("locationY", 0);

		// Act_Home stores MyLocationX = latitude and MyLocationY = longitude as strings.
		SharedPreferences spf = getSharedPreferences(BaseConfig.spfName, Context.MODE_PRIVATE);
		String myLat = spf.getString(BaseConfig.MyLocationX, "");
		String myLng = spf.getString(BaseConfig.MyLocationY, "");
		// Both stored strings must be non-empty; if either is missing, neither my position nor the
		// distance is shown.
		boolean hasMine = !TextUtils.isEmpty(myLat) && !TextUtils.isEmpty(myLng);

		StringBuilder sb = new StringBuilder();
		if (hasJob) {
			sb.append("工作地点：经度 ").append(jobLng).append("，纬度 ").append(jobLat).append("\n");
		}
		if (hasMine) {
			sb.append("我的位置：经度 ").append(myLng).append("，纬度 ").append(myLat).append("\n");
		} else {
			sb.append("我的位置：暂无定位信息\n");
		}
		if (hasJob && hasMine) {
			// Passed in the order my latitude, my longitude, job latitude, job longitude; the
			// result is appended exactly as gps2m returns it.
			sb.append("距离：").append(ProjectUtil.gps2m(Double.parseDouble(myLat), Double.parseDouble(myLng), jobLat, jobLng));
		}
		// trim drops the trailing newline left when no distance line follows. For example, with no
		// job extras and no stored location, only the no-location line remains.
		tvMap.setText(sb.toString().trim());
	}
}
