package com.renlaren.longfor.bean;

/**
 * 我的积分	MyScore
 */
public class MyScore {
	public String evaluationItemId;//评论项目ID	varchar(20)
	/**
	 * Only the score is numeric; all ids stay strings of up to 20 characters.
	 */
	public int evaluationScore;//评论项目得分
	public String evaluationUserId;//评论人Id	varchar(20)
	public String salesId;//销售顾问Id	varchar(20)
}
