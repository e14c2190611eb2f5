package com.renlaren.longfor.bean;

public class SalesInfo {
	public String code;//	销售人员编号varchar(20)
	public String id;//	主键Id	varchar(20)
	/**
	 * Relative path; SalesAdapter prepends its server prefix to load the head image.
	 */
	public String icon;//	图标	varchar(100)
	public String salesName;//	销售顾问名称	varchar(200)
	public String introduction;//	销售顾问简介	varchar(2000)
	public String sex;//	性别	varchar(2)
	public String mobile;  //手机 	电话	varchar(20)
	
}
