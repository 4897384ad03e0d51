/*
 * Serializable tenant detail with positive, moderate and negative counts, an evaluation count, a
 * score held as a string and two boolean flags.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：商家详细信息
 *
 */
public class TenantDetailBean implements Serializable{

	private static final long serialVersionUID = -316645797559986474L;

	public int certification;

	public int evaluations;

	public long id;

	public String logo;

	public int moderate;

	public String name;

	public int negative;

	public boolean onlineSettle;

	public int positive;

	public String score;

	public boolean sincerity;

}
