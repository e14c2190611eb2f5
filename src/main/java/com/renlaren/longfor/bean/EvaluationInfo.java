/*
 * A plain data holder with public fields and no behaviour.
 */
package com.renlaren.longfor.bean;

/**
 * 评论项目得分分局	EvaluationInfo
 */
public class EvaluationInfo {
	public String evaluationItemId;
	public int evaluationScore;
	public String evaluationTime;
	public String salesId;
}
