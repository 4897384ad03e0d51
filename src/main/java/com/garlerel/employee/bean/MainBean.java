/*
 * Home-page payload with advert, recommendation and task arrays and three counters; the arrays
 * stay null, not empty, until filled.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

//首页信息集合
public class MainBean implements Serializable{

	private static final long serialVersionUID = -5988072422405376940L;

	//广告栏
	public AdvertBean[] adverts;
	
	//推荐
	public RecommendBean[] recommends;
	
	//本月任务
	public ActivityBean[] activitys;
	
	//待评价
	public int waitReviews;
	
	//岗中
	public int stations;
	
	//未读消息数量
	public int unreads;
}
