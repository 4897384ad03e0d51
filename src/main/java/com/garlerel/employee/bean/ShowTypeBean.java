/*
 * Named type with a long id; its order number sequenze is held as a string.
 */
package com.garlerel.employee.bean;

public class ShowTypeBean {
	public String createDate;

	public long id;

	public String modifyDate;

	public String name;

	public String sequenze;

}
