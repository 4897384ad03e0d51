/*
 * Serializable category id and name, nested in JobDetailBean as jobCategory.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：职位分类
 */
public class JobCategoryBean implements Serializable{

	private static final long serialVersionUID = -212185284103524986L;
	
	public long id;
	
    public String name;
}
