/*
 * Plain message record with title, content, date, id and a read flag.
 */
package com.garlerel.employee.bean;

/**
 * 描述：消息简要信息
 *
 */
public class MessageBean{
	
    public String content;
    
    public String createDate;
    
    public long id;
    
    public boolean receiverRead;
    
    public String title;
}
