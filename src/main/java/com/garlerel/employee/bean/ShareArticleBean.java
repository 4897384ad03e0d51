/*
 * Shared article record with title, path, int id and two date strings.
 */
package com.garlerel.employee.bean;

/**
 * 论坛 -- 分享
 *
 */
public class ShareArticleBean {
	public String createDate;
	public int id;
	public String modifyDate;
	public String path;
	public String title;
}
