/*
 * Single-field holder for a bank's name, with no other data.
 */
package com.garlerel.employee.bean;

public class BankBean {
	public String name; //银行名称
}
