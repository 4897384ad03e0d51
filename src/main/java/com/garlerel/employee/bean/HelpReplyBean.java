/*
 * Plain reply record holding content, two date strings and an int id.
 */
package com.garlerel.employee.bean;

public class HelpReplyBean {
	
	public String content;
	
	public String createDate;
	
	public String modifyDate;
	
	public int id;
	//回复兼职任务标题
	public String replyToJob;
	
}
