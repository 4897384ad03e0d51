/*
 * Serializable advert entry with title, path, content and url strings, carried as an array in
 * MainBean.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

public class AdvertBean implements Serializable{
	
	private static final long serialVersionUID = -1383927858752417042L;

	public String title;
	
	public String path;
	
	public String content;
	
	public String url;
}
