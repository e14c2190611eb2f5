package com.renlaren.longfor.bean;

/**
 * 新闻信息
 */
public class News {
	public String id;//主键Id	varchar(20)
	public String title;//标题	varchar(200)
	public String time;//发布时间	Date
	/**
	 * State is documented as int 0/1 but stored as a String.
	 */
	public String state;//状态	int（0/1）
	public String relateId;//关联ID	
}
