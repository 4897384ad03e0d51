/*
 * Serializable station record that joins a job detail, an employee profile, a settled amount and
 * its date, a status string and fixed working days.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 描述：岗位实体类
 */
public class StationBean implements Serializable{
	
	private static final long serialVersionUID = 8231128167146652055L;

    /** 创建时间 */
    public String createDate;

    /** 编号 **/
    public long id;
    
    /** 岗位对应的工作信息 **/
    public JobDetailBean job;
    
    /** 岗位的雇员信息 **/
    public ServantBean servant;
    
    /** 已结款金额 **/
    public BigDecimal settleAmount;
    
    /** 结款时间 **/
    public String settleAmountDate;
    
    /** 岗位状态 **/
    public String status;
    
    /**
     * Each day is an EmployDate wrapping one date string.
     */
    public ArrayList<EmployDate> fixStationDays;
}
