package com.renlaren.longfor.bean;

public class ScoreDetail {
	public String userId;//用户主键	varchar(20)
	public String scoreType;//积分类型,1:评价积分	varchar(4)
	/**
	 * An int; IntergalDetailsAdapter turns it into text before display.
	 */
	public int score;//积分分数	int(4)
	public String remarks;//备注	varchar(200)
	public String scoreTime;//获得时间	Date

}
