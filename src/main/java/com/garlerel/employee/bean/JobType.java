package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 兼职类型
 */
public class JobType implements Serializable{

	/**
	 * Keep fixed: JobDetailBean carries a JobType through Intents.
	 */
	private static final long serialVersionUID = 1L;

	public long id;
	
	public String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
