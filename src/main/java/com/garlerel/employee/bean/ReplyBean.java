/*
 * Serializable reply that can nest further replies in children, forming a tree; topId is a boxed
 * Long that may be null.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 描述：回复详细信息
 *
 */
public class ReplyBean implements Serializable{

	private static final long serialVersionUID = 3656159857472730546L;
	
	public String author;
	
	public List<ReplyBean> children;
	
	public String content;
	
	public String createDate;
	
	public long id;
	
	public MemberBean member;
	
	public String replyToAuthor;
	
	public Long topId;
}
