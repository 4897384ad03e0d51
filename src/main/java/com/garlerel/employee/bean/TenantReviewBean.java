/*
 * Serializable review with content, an int score, a long timestamp and a tenant summary.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：商家评价信息
 *
 */
public class TenantReviewBean implements Serializable{

	private static final long serialVersionUID = -4079285588112993178L;
	
	public String content;
	
	public String createDate;
	
	public long id;
	
	public long reviewTimestamp;
	
	public int score;
	
	public TenantBean tenant;
}
