/*
 * Serializable photo entry with four size variants as strings plus a title, listed in
 * TweetContent.photographs.
 */
package com.garlerel.employee.bean;

import java.io.Serializable;

/**
 * 描述：相片详细信息
 *
 */
public class PhotoGraphsBean implements Serializable{

	private static final long serialVersionUID = -1756516046205286724L;
	
    public String large;
    
    public String medium;
    
    public String source;
    
    public String thumbnail;
    
    public String title;
}
