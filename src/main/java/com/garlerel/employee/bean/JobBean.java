package com.garlerel.employee.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 描述：职位简要信息
 */
public class JobBean implements Serializable{

	/**
	 * Keep fixed so serialized instances stay readable. insufficiency is an Integer and may be
	 * null, so check before unboxing. earnest and salary are BigDecimal for exact amounts.
	 */
	private static final long serialVersionUID = -1986499325620204705L;

	/**收藏*/
    public int accept;
    
    /**已投递*/
    public int bidding;
    
    /**是否认证*/
    public int certification;
    
    /**创建时间*/
    public String createDate;
    
    /**描述说明*/
    public String description;
    
    /**距离*/
    public String distance;
    
    /**距离名称*/
    public String distanceName;
    
    /**定金*/
    public BigDecimal earnest;
    
    /**编号*/
    public long id;
    
    /**供不应求*/
    public Integer insufficiency;
    
    /**是否投保*/
    public int insurance;
    
    /**商家头像 */
    public String logo;
    
    /**商家名称*/
    public String name;
    
    /**需求数量*/
    public int numbers;
    
    /**是否在线结算*/
    public boolean onlineSettle;
    
    /**薪水*/
    public BigDecimal salary;
    
    /**薪水单位*/
    public String salaryUnit;
    
    /**商家评分*/
    public String score;
    
    /**是否诚信*/
    public boolean sincerity;
    
    /**标题*/
    public String title;
}
