/*
 * Serializable school id and name, nested in ServantBean as university.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：学校
 *
 */
public class SchoolBean implements Serializable{

	private static final long serialVersionUID = -6249671980677776448L;
	public long id;
	public String name;
}
