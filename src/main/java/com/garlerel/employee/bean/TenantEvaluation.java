/*
 * Serializable evaluation with content, an int score, a long timestamp and the employee profile it
 * concerns.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：商家评价信息
 *
 */
public class TenantEvaluation implements Serializable{

	private static final long serialVersionUID = -4018965365575942324L;

	public String content;

	public String createDate;

	public long id;

	public long reviewTimestamp;

	public int score;

	public ServantBean servant;

}
