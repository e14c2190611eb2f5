/*
 * A plain data holder bundling two evaluation lists, an int flag and one SalesInfo.
 */
package com.renlaren.longfor.bean;

import java.util.List;

public class Evaluation {
	
	public List<EvaluationInfo> evaluationInfos;//评论项目得分分局
	public List<EvaluationItem> evaluationItems;//评论项目表
	public int evaluationFlag;//同一用户能否可以再评论
	public SalesInfo salesInfo;
}
