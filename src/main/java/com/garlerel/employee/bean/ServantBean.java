/*
 * Serializable employee profile with balance, bank and identity details, physical data, school,
 * and positive, moderate and negative counts.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * 描述：雇员详细信息
 *
 */
public class ServantBean implements Serializable{

	private static final long serialVersionUID = -8671439965147621374L;
	
	//账户余额
	public double balance;
	
    public String accountBranch;
    
    //详细信息完整
    public boolean accountFullInfo;
    
    //入学年份
    public String admission;
    
    //银行卡号
    public String cardNumber;
    
    //银行
    public String depositBank;
    
    //真实姓名
    public String fullName;
    
    //性别
    public String gender;
    
    //用户身份证
    public String idcard;
    
    public String headPhoto;
    
    //身高
    public String height;
    
    //编号
    public long id;
    
    public String nickname;
    
    //雇员评分
    public Float score;
    
    public double salaryTotal;
    
    public String specialty;
    
    public SchoolBean university;
    
    public int negative;
    
    public int positive;
    
    public int moderate;

	/**
	 * Computes completeness rather than returning the accountFullInfo field. It returns false if
	 * the bank, card number, full name or ID card is null, empty or only whitespace
	 * (StringUtils.isBlank), so a card number of "  " gives false.
	 */
	public boolean getAccountFullInfo() {
		if(StringUtils.isBlank(depositBank) || StringUtils.isBlank(cardNumber) || StringUtils.isBlank(fullName) || StringUtils.isBlank(idcard)){
			return false;
		}
		return true;
	}
    
}
