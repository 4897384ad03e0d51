/*
 * Prize record with name, path, id and creation and modification dates.
 */
package com.garlerel.employee.bean;

public class Prize {
	public String createDate;
	public int id;
	public String modifyDate;
	public String name;
	public String path;
}
