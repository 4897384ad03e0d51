/*
 * Serializable forum post carrying its author member, photo and tag lists, counters and two
 * attached replies. hit and reply are boxed Integers that may be null, and isTop is held as a
 * string rather than a boolean.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：论坛推荐、关注详细信息
 *
 */
public class TweetContent implements Serializable{

	private static final long serialVersionUID = -5506589306954532744L;

	/** 作者*/
	public String author;

	/** 内容 */
	public String content;

	/** 日期 */
	public String createDate;

	/** 点阅数 */
	public Integer hit;

	/** 编号 */
	public int id;

	/** 是否置顶*/
	public String isTop;

	/** 成员 */
	public MemberBean member;

	/** 图片 */
	public List<PhotoGraphsBean> photographs;

	/** 回复数 */
	public Integer reply;
	
	/** 回复第一条*/
	public ReplyBean replyfc;
	
	public ReplyBean replysc;

	/** 标签 */
	public List<TagsBean> tags;

	/** 标题 */
	public String title;

}
