package com.renlaren.longfor.bean;

/**
 * Advertisement record; even id and sequence number are held as strings.
 */
public class AdInfo {
	public String id;//id	主键Id	number
	public String adPic;	//图片路径	varchar(200)
	public String adUrl;	//广告Url地址	varchar(200)
	public String adSeq;	//广告顺序号	varchar(20)
	public String adCode;//	广告编号	varchar(20)
	public String adName;//	广告名称	varchar(50)
}
