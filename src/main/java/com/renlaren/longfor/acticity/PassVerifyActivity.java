/*
 * Runs the VerifyActivity flow with type "3". The extra is written into this activity's own intent
 * before super.onCreate, so it is already present for everything the base does there.
 */
package com.renlaren.longfor.acticity;

import android.os.Bundle;

/**
 * 手机号验证（忘记密码）：验证成功后进入重置密码
 * 
 */
public class PassVerifyActivity extends VerifyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("type", "3");
		super.onCreate(savedInstanceState);
	}
}
