package com.renlaren.longfor.bean;

public class MsgInfo {
	public String rowId;//消息编号
	public String title;//标题 varchar(200)
	/**
	 * State codes are text, "0" unread and "1" read, so compare as strings.
	 */
	public String state;//状态	varchar(20) 0：未读 1：已读
	public String relateId;//关联ID	varchar(20) 产品id/项目id
	public String createTime; //创建时间	Date
}
