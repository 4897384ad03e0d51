/*
 * Serializable holder of one integer count, with serialVersionUID fixed at 1.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：雇员-待评价信息
 *
 */
public class WaitReviewsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	public int counts;
}
