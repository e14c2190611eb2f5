package com.renlaren.longfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renlaren.longfor.acticity.LoginActivity;
import com.renlaren.longfor.acticity.WelcomeActivity;
import com.renlaren.longfor.app.LongHuApp;
import com.renlaren.longfor.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void startsFromManifestAndReachesLoginAfterSplash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof LongHuApp);
		Activity splash = launch();
		assertTrue(splash instanceof WelcomeActivity);
		waitFor(() -> !"".equals(SharedPreferencesUtils.getStringPreferences("AppConfig", "AppConfig.companyName")));
		assertEquals("4008001234", SharedPreferencesUtils.getStringPreferences("AppConfig", "AppConfig.defaultTelephone"));
		advance(3000);
		assertTrue(follow(splash) instanceof LoginActivity);
	}
}
