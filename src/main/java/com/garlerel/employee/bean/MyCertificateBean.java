/*
 * Certificate record whose score is a BigDecimal for exact decimals; its id is kept as a string.
 */
package com.garlerel.employee.bean;

import java.math.BigDecimal;

/**
 * 证书
 *
 */
public class MyCertificateBean {

	public String address;
	public String beginDate;
	public String createDate;
	public int evaluations;
	public String id;
	public String jobCategory;
	public BigDecimal score;
	public String title;
	
}
