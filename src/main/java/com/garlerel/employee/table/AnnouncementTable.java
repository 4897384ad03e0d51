/*
 * Describes an announcement row as public fields; the constructor sets the inherited PRIMARYKEY
 * string to name annId as the key.
 */
package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

public class AnnouncementTable extends BaseTable {

	public AnnouncementTable() {
		PRIMARYKEY = "(annId)";
	}
	// 公告id
	public long annId;
	// 用户手机标示
	public String phoneNum;
	// 发布时间
	public String createDate;
	// 公告标题
	public String title;
	// 公告内容
	public String content;
	// 是否已读
	public int receiverRead;
}
