/*
 * Plain announcement record with title, content, creation date string and id.
 */
package com.garlerel.employee.bean;

public class AnnouncementBean {
	public String content;
	public String createDate;
	public long id;
	public String title;
}
