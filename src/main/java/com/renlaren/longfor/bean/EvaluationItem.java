package com.renlaren.longfor.bean;

/**
 * 评论项目表	EvaluationItem
 */
public class EvaluationItem {
	/**
	 * Evaluation item definition; id and code both are strings of up to 20 characters.
	 */
	public String id;//评论项目表主键	varchar(20)
	public String evaluationItemCode;//评论项目编号	varchar(20)
	public String evaluationItemName;//评论项目名称	varchar(200)
}
