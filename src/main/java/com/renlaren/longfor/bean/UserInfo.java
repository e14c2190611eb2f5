package com.renlaren.longfor.bean;

public class UserInfo {
	public String id ;//用户主键	varchar(20)
	public String userName;//用户名称	varchar(100)
	public String mobilephone;//用户联系电话	varchar(20)
	/**
	 * State uses "1" active and "2" inactive, held as text.
	 */
	public String state;//1:激活 2:未激活	varchar(1)
	public String salesId;//销售人员ID	varchar(20)
	public String buyIntention;	//购房意向	varchar(20)
	public String registerTime;//注册时间	Date
	public String visitTime	;//来访时间	Date
	public String interestedHouse;//感兴趣的楼盘	varchar(20)
	/**
	 * Here "0" means bound and "1" unbound, unlike state, where "1" means active.
	 */
	public String bindingSalesState;//绑定销售人员状态	varchar(1)  0:绑定，1:解绑
}
