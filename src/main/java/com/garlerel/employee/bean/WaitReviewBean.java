/*
 * Serializable pending-review entry that points at a StationBean holding the job and the employee.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：雇员-待评价
 *
 */
public class WaitReviewBean implements Serializable{

	private static final long serialVersionUID = -6524071889446172050L;
	
	public String createDate;
	
	public long id;
	
	public StationBean station;
}
