/*
 * Serializable review of an employee with an int score, a long timestamp and the tenant involved.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：雇员评价信息
 *
 */
public class ServantReviewBean implements Serializable{

	private static final long serialVersionUID = 11791800566556072L;
	
	public String createDate;
	
	public long id;
	
	public long reviewTimestamp;
	
	public int score;
	
	public TenantBean tenant;
}
