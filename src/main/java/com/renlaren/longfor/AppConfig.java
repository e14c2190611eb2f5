/*
 * Holds app-wide static state that any screen can read or replace: the current evaluation data,
 * the current user and a flag recording whether the ids were uploaded.
 */
package com.renlaren.longfor;

import com.renlaren.longfor.bean.Evaluation;
import com.renlaren.longfor.bean.UserInfo;

/**
 * @ClassName: AppConfig
 * @Description: 全局数据：当前用户、销售顾问评价信息
 */
public class AppConfig {
	public static Evaluation evaluation = new Evaluation();//销售顾问及评价信息
	public static UserInfo userInfo = new UserInfo();//当前登录用户信息
	public static boolean isupload = false;//userId和channelId是否已上传到服务器
}
