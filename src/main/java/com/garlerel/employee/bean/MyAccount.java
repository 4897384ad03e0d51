/*
 * Ledger entry whose helpers turn credit and debit into one amount and a direction.
 */
package com.garlerel.employee.bean;

/**
 * 支出，收入
 */
public class MyAccount {

	public double credit;
	
	public String createDate;
	
	public double debit;
	
	public int id;
	
	public String memo;
	
	public String title;
	
	public String type;
	
	/**
	 * Returns credit when it is positive, otherwise debit; credit 0 and debit 5 gives 5.
	 */
	public double getMoney(){
		return (credit > 0) ? credit : debit;
	}
	
	/**
	 * True unless debit is positive, so an entry with both amounts 0 gives true.
	 */
	public boolean isGet(){
		return !(debit > 0);
	}
}
