package com.garlerel.employee.bean;

/**
 * 积分明细
 *
 */
public class ScoreDetailsBean  {
	public String createDate;  //创建时间
	/**
	 * point is a String, so parse it before any arithmetic.
	 */
	public String point;  //积分
	public String title;   //标题
}
