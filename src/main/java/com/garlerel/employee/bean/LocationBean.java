/*
 * Serializable point with x and y doubles, nested in JobDetailBean as location.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class LocationBean implements Serializable{

	private static final long serialVersionUID = 1372608493043506213L;

	public double x;
	
	public double y;
}
