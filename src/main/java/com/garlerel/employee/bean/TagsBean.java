/*
 * Serializable tag holding only a name, listed in TweetContent.tags.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：标签详细信息
 *
 */
public class TagsBean implements Serializable{

	private static final long serialVersionUID = -6210491381502053032L;

	public String name;
}
