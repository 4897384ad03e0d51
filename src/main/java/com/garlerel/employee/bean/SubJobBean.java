/*
 * Serializable job summary with salary as a BigDecimal, and distance and score as primitives, so
 * absent values read as 0 rather than null.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 描述：推荐详细信息
 *
 */
public class SubJobBean implements Serializable{

	
	public int accecpt;
	
    public String createDate;
    
    public String description;
    
    public long distance;
    
    public String distanceName;
    
    public String full_name;
    
    public long id;
    
    /**
     * A primitive int here, unlike the nullable Integer in JobBean and JobDetailBean.
     */
    public int insufficiency;
    
    public int insurance;
    
    public String logo;
    
    public String name;
    
    public int numbers;
    
    public boolean onlineSettle;
    
    public BigDecimal salary;
    
    public String salaryUnit;
    
    public float score;
    
    public boolean sincerity;
    
    public String title;
}
