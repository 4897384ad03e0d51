package com.garlerel.employee.bean;

/**
 * 订阅
 *
 */
public class SubscribeBean {
	/**
	 * areas, jobCategorys and jobTypes each hold a single string, not a list.
	 */
	public String areas;  //区域
	public String createDate; //创建时间
	public String daySalary; //日工资
	public String gender;  //性别
	public String hourSalary;  //小时工资
	public long id;     //id
	public String jobCategorys; //工作性质
	public String jobTypes;  //工作分类
	public String modifyDate; //修改时间
	public String type; 
}
