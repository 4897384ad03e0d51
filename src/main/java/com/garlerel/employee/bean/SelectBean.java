/*
 * Id and name pair; the empty constructor leaves id 0 and name null.
 */
package com.garlerel.employee.bean;

public class SelectBean {
	public long id;
	public String name;
	
	public SelectBean(long id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public SelectBean(){}
	
}
