package com.renlaren.longfor.bean;

/**
 * 评论	Comment
 */
public class Comment {
	
	/**
	 * Comment record; every field, including time, is held as text.
	 */
	public String id;//评论主键Id	varchar(20)
	public String count;//	评论内容	varchar(200)
	public String time;//评论时间	varchar(20)
	public String img;//评论客户头像	varchar(200)
	public String name;//评论客户名		varchar(200)
	public String content;

}
