/*
 * Serializable holder for a recommender's name, mobile and university, nested in JobDetailBean.
 * The three strings are private behind getters and setters. flowerNum is public and also has
 * accessors, so it can be read or written either way. With no serialVersionUID declared, the JVM
 * derives one from the class shape.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 招聘信息
 *
 */
public class RecommendMemberInfo implements Serializable {
	private String recommendMemberName;
	private String recommendMemberMobile;
	private String recommendMemberUniversity;
	public int flowerNum;

	public String getRecommendMemberName() {
		return recommendMemberName;
	}

	public void setRecommendMemberName(String recommendMemberName) {
		this.recommendMemberName = recommendMemberName;
	}

	public String getRecommendMemberMobile() {
		return recommendMemberMobile;
	}

	public void setRecommendMemberMobile(String recommendMemberMobile) {
		this.recommendMemberMobile = recommendMemberMobile;
	}

	public String getRecommendMemberUniversity() {
		return recommendMemberUniversity;
	}

	public void setRecommendMemberUniversity(String recommendMemberUniversity) {
		this.recommendMemberUniversity = recommendMemberUniversity;
	}

	public int getFlowerNum() {
		return flowerNum;
	}

	public void setFlowerNum(int flowerNum) {
		this.flowerNum = flowerNum;
	}

}
