package com.renlaren.longfor.bean;

public class ProjectInfo {
	public String projectName;//项目名称	varchar(20)
	public String id;//项目主键Id	varchar(20)
	/**
	 * Same text codes as MsgInfo.state: "0" unread, "1" read.
	 */
	public String state;//当前状态	varchar(20) 0：未读 1：已读
	public String projectAddress;//项目地址	varchar(200)
	public String projectDesc;//项目文本描述	varchar(2000)
	public String projectPic;//项目图片	varchar(200)
	public String projectType;//项目类型	
	public String json;//json	
	/**
	 * Sales address and phone are free text of up to 200 characters.
	 */
	public String saleAddress; //销售地址	varchar(200)
	public String saleTelephone;//销售电话	varchar(200)

}
