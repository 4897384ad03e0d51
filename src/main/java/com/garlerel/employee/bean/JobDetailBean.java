/*
 * Serializable full job record that nests the category, job type, location, insurance option,
 * tenant summary and recommender info as child objects. For Java serialization of this object to
 * succeed, every nested object must itself be Serializable. insufficiency is a boxed Integer and
 * may be null, unlike the primitive int counters.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：职位详细信息
 */
public class JobDetailBean implements Serializable{

	private static final long serialVersionUID = -5790435168301155867L;
	
	//收藏
	public int accept;
	
	//详细地址
    public String address;
    
    //开始时间
    public String beginDate;
    
    //投递人数
    public int bidding;
    
    //联系人
    public String contact;
    
    //是否连续时间
    public boolean continous;
    
    //创建时间
    public String createDate;
    
    //距离名称
    public String distanceName;
    
    //结束时间
    public String endDate;
    
    //性别要求
    public String gender;
    
    //编号
    public long id;
    
    //供不应求
    public Integer insufficiency;
    
    //是否提供保险
    public int insurance;
    
    //工作分类
    public JobCategoryBean jobCategory;
    
    //兼职类型
    public JobType jobType;
    
    //兼职位置信息
    public LocationBean location;
    
    //居间人提醒
    public String mediationRemind;
    
    //备注
    public String memo;
    
    //兼职人数
    public int numbers;
    
    //结款方式
    public String paymentMethod;
    
    //联系电话
    public String phone;
    
    public int sign;
    
    public String salaryMemo;
    
    public InsuranceType insuranceType;
    
    //兼职商家信息，简要信息
    public TenantDetailBean tenant;
    
    //标题
    public String title;
    
    /**
     * A second contact number string, kept alongside phone.
     */
    public String telephone;
    
   //招聘人姓名及学校信息
    public RecommendMemberInfo recommendMemberInfo;
    
    //招聘要求
    public String require;
    
    public String timeArea;
}
