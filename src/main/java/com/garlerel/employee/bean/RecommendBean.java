/*
 * Serializable title and content pair, carried as an array in MainBean.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class RecommendBean implements Serializable{

	private static final long serialVersionUID = 1339243031444950574L;
	
	public String title;
	
	public String content;
}
