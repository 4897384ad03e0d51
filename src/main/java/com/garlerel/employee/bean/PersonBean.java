/*
 * Plain person record with int id, mobile, full name and photo fields.
 */
package com.garlerel.employee.bean;

public class PersonBean{
	public int id;
	public String mobile;
	public String full_name;
	public String head_photo;
}
