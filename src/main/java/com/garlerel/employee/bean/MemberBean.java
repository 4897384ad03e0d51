/*
 * Serializable account record that may carry a servant profile, a tenant profile, or both; id is a
 * boxed Long and can be null.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class MemberBean implements Serializable {

    private static final long serialVersionUID = -7491613852990212766L;

    public String createDate; // 创建时间

    public Long id; // 编号

    // 邀请码
    public String invitationCode;

    public String mobile; // 手机号码

    // 雇员信息
    public ServantBean servant;

    // 商家信息
    public TenantBean tenant;

}
