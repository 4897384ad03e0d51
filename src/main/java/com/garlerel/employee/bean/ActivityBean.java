/*
 * Serializable title and content pair, carried as an array in MainBean.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable{
	
	private static final long serialVersionUID = -1167354656521604411L;
	
	public String title;
	
	public String content;
}
