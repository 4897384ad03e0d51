package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

//她管的评论
public class ServantReviewTable extends BaseTable
{

    public ServantReviewTable()
    {
        PRIMARYKEY = "(srtId)";
    }

	// 评论的主键
	public long srtId;

	// 用于保存东家的id
	public long tid;

	// 用于保存本地时间戳，判断是否是旧的评论
	public long reviewTimestamp;

	// 评论的姓名
	public String name;

	// 评论的手机号码
	public String phoneNum;
	
	//评论的人的头像
	public String headPhoto;

	// 评论的时间
	public String createDate;

	// 星级
	public int score;

	// 评论的等级
	public String grade;
}
