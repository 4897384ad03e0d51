/*
 * Award record that nests a Prize, alongside a prize name and a status string.
 */
package com.garlerel.employee.bean;

public class MyPrizeBean {
	public String createDate;
	public int giving;
	public int id;
	public String modifyDate;
	public Prize prize;
	public String prizeName;
	public String status;
}
