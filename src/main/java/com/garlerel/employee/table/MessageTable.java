/*
 * Describes a user message row as public fields; the constructor sets the inherited PRIMARYKEY
 * string so that msgId is named as the key.
 */
package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

public class MessageTable extends BaseTable
{

    public MessageTable()
    {
        PRIMARYKEY = "(msgId)";
    }

	// msgId
	public long msgId;

	// 用户手机号码
	public String phoneNum;

	// 发布日期
	public String createDate;

	// 标题
	public String title;
	
	// 内容
	public String content;

	// 是否已读 （0否，1是）
	public int receiverRead;
}
