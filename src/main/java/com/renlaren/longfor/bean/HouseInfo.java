package com.renlaren.longfor.bean;

public class HouseInfo {
	public String houseName;//房子名称
	public String buyTime;//购买时间
	public String deliverTime;//交楼时间
	public String loanBank;//贷款银行
	public String loanAmount;//贷款金额
	/**
	 * LoanAdapter labels only 1, 2 and 3; other values show blank.
	 */
	public String loanState; //贷款状态	1：已提交、2：审批中、3：下款结束
}
