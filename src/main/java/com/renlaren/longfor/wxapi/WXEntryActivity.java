/*
 * Gives WeChat's callback an app entry point through Umeng's ready-made activity.
 */
package com.renlaren.longfor.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{	
}
