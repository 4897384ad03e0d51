package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

//东家评论表
public class TenantReviewTable extends BaseTable
{
	public TenantReviewTable()
	{
		PRIMARYKEY = "(trId)";
	}


	// 评论表的主键
	public long trId;

	// 用于保存东家的id
	public long tid;

	// 用于保存本地时间戳，判断是否是旧的评论
	public long reviewTimestamp;

	// 东家的手机号码
	public String phoneNum;

	// 东家的用户名
	public String name;

	// 评论的时间
	public String createDate;

	// 星级
	public int score;

	// 评论的内容
	public String content;

	// Logo
	public String logo;

}
