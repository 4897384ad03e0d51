/*
 * Serializable leaderboard entry that links an employee profile with two highlighted replies, view
 * and reply counts, an order number and an amount held as a string.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class LeaderboardBean implements Serializable{
	private static final long serialVersionUID = -6060956333658915999L;
	public String createDate; //创建日期
	public long hit; //点阅数
	public long id; //编号
	public String memo; 
	public long reply; //评论数
	public int sequenze; //序号
	public String billValue; //金额
	public ReplyBean replyfc;  //最辛苦
	public ReplyBean replysc;  //最用心
	public ServantBean servant;
}
