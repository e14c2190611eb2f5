/*
 * Reuses the complaint screen unchanged, swapping its title, service path and success text for
 * feedback values in the constructor.
 */
package com.renlaren.longfor.acticity;

/**
 * 意见反馈：与投诉同一页面，提交到 feedback 服务
 */
public class FeedBackActivity extends ComplaintActivity {

	public FeedBackActivity() {
		title = "意见反馈";
		service = "feedback";
		success = "反馈成功！";
	}
}
