/*
 * Job search criteria, prefilled from the private "spfconfig" preferences. latitude and longitude
 * come from MyLocationX and MyLocationY and are null if never saved, and areaId comes from cityId
 * and is 0 if missing. Paging starts at page 1 with 20 rows. The other filters keep Java defaults,
 * so jobTypeId is null and the other ids are 0.
 */
package com.garlerel.employee.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 描述：申请查询条件
 */
public class JobSearchBean {

    public long areaId;
    
    public String beginDate;
    
    public long communityId;
    
    public String endDate;
    
    public Long jobTypeId;
    
    public String latitude;
    
    public String longitude;
    
    public int pageNumber;
    
    public int pageSize;
    
    public String title;
    
    public long jobcategoryId;
    public JobSearchBean(Context context){
		SharedPreferences sp=context.getSharedPreferences("spfconfig",Context.MODE_PRIVATE);
		this.latitude=sp.getString("MyLocationX",null);
		this.longitude=sp.getString("MyLocationY", null);
		System.out.println(latitude+"==============="+longitude);
		this.areaId=sp.getLong("cityId", 0);
		this.pageNumber=1;
		this.pageSize=20;
	}
}
