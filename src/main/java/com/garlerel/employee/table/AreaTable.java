package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

public class AreaTable extends BaseTable {
	public AreaTable() {
		PRIMARYKEY = "(id)";
	}

	public long id;

	// 地区名称
	public String name;

	// createDate
	public String create_date;

	// 地区码
	public String code;

	// 电话区号
	public String tel_code;

	// 邮编
	public String zip_code;

	// 地区全名
	public String full_name;

	// 父节点ID
	public String parent;

	// 简拼
	public String sequenze;

	// 地区状态
	public String status;
	
	//最后修改时间
	public String modify_date;
	
	//全路径
	public String tree_path;
	
}
