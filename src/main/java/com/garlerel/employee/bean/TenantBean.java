/*
 * Serializable tenant summary of id, logo and name, nested in MemberBean and review records.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：商家信息，包括编号、名称、图片
 *
 */
public class TenantBean implements Serializable{

	private static final long serialVersionUID = 884097084078887824L;

    public long id;

    /** 头像 */
    public String logo;

    /** 名称 */
    public String name;
	
}
