/*
 * Drives the account screens end to end under Robolectric. Each test saves or types login data,
 * taps buttons and follows the activities each screen starts. It then checks the saved "login"
 * preferences and the server's answers to direct calls. Helpers at the bottom read preferences and
 * reply codes, send a code and wait for it, and check toasts. A toast check resets the toast
 * record before tapping, and code entry waits until the server has recorded a code for the phone
 * before typing it.
 */
package com.renlaren.longfor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renlaren.longfor.acticity.ForgetPassActivity;
import com.renlaren.longfor.acticity.LoginActivity;
import com.renlaren.longfor.acticity.MainActivity;
import com.renlaren.longfor.acticity.ModifyPassActivity;
import com.renlaren.longfor.acticity.ModifyPhoneActivity;
import com.renlaren.longfor.acticity.PassVerifyActivity;
import com.renlaren.longfor.acticity.RegisterActivity;
import com.renlaren.longfor.acticity.VerifyActivity;
import com.renlaren.longfor.acticity.WelcomeActivity;
import com.renlaren.longfor.utils.SharedPreferencesUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs (issue 4): each from its screen, with typed input, to the result. */
public class AccountTest extends AppTestBase {

	@Test
	public void startWithRememberedLoginLogsInAndOpensMainSilently() {
		// A remembered login; the user id is the one the server gives back.
		rememberLogin("", "13800000001", "123456");
		// launch() starts the manifest's launcher activity, which the test expects to be the
		// splash.
		Activity splash = launch();
		assertTrue(splash instanceof WelcomeActivity);
		waitFor(() -> "1".equals(pref("login.userid")));
		// Waits for the update check's threads to end, so the dialog check below sees its outcome.
		waitFor(() -> !updateChecking());
		// 3000 ms of app clock is the splash's delay; after it the splash must have started the
		// main screen and be finishing.
		advance(3000);
		assertNull("no update dialog when the app is current", ShadowDialog.getLatestDialog());
		assertTrue(follow(splash) instanceof MainActivity);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void startWaitsForARememberedLoginSlowerThanTheSplash() {
		rememberLogin("", "13800000001", "123456");
		Activity splash;
		synchronized (server) { // the server answers after the splash's 3 s
			splash = launch();
			advance(3000);
			// With the server held, nothing has been started even after the splash's 3 s.
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
		// Once the block is left the login is answered, and the splash goes on to the main screen
		// later than its timer.
		assertTrue(follow(splash) instanceof MainActivity);
	}

	@Test
	public void leavingTheSplashBeforeItsTimeStartsNothing() {
		// setup() runs create, start and resume; the splash is left after 1 s, 2 s before its 3 s
		// delay ends.
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		advance(1000);
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Running the clock past the delay checks that the destroyed splash's timer starts
		// nothing.
		advance(3000);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void loginSavesTheAccountOpensMainAndIsRememberedNextTime() {
		Activity login = open(LoginActivity.class);
		// check_pass is tapped before logging in; the test then expects phone and password to be
		// saved and filled in again on the next open.
		tap(login, R.id.check_pass);
		type(login, R.id.edt_phone, "13800000001");
		type(login, R.id.edt_pass, "123456");
		tap(login, R.id.btn_login);
		assertTrue(follow(login) instanceof MainActivity);
		assertTrue(login.isFinishing());
		assertEquals("13800000001", pref("login.phone"));
		assertEquals("123456", pref("login.pass"));
		// The server's id for this phone, "1", is saved next to the typed pair.
		assertEquals("1", pref("login.userid"));
		assertTrue(SharedPreferencesUtils.getBooleanPreferences("login", "login.state"));

		Activity again = open(LoginActivity.class);
		assertEquals("13800000001", text(again, R.id.edt_phone));
		assertEquals("123456", text(again, R.id.edt_pass));
	}

	@Test
	public void registerWithSentCodeCreatesAUserWhoCanLogIn() {
		Activity login = open(LoginActivity.class);
		tap(login, R.id.xbtn_register);
		Activity verify = follow(login);
		assertTrue(verify instanceof VerifyActivity);
		// The register link opens the code screen with type "1".
		assertEquals("1", verify.getIntent().getStringExtra("type"));
		type(verify, R.id.edt_phone, "13900000009");
		tap(verify, R.id.btn_verify);
		TextView button = (TextView) verify.findViewById(R.id.btn_verify);
		// Sending a code starts a 60 s countdown on the unclickable button: 10 s later it reads
		// 50秒, and after all 60 s it reads 重新验证 and is clickable again.
		assertEquals("60秒", button.getText().toString());
		assertFalse(button.isClickable());
		advance(10000);
		assertEquals("50秒", button.getText().toString());
		advance(50000);
		assertEquals("重新验证", button.getText().toString());
		assertTrue(button.isClickable());
		// The code typed is the one the server recorded for this phone.
		waitFor(() -> server.lastCode("13900000009") != null);
		type(verify, R.id.edt_verify, server.lastCode("13900000009"));
		tap(verify, R.id.btn_sure);
		Activity register = follow(verify);
		assertTrue(register instanceof RegisterActivity);
		assertEquals("13900000009", register.getIntent().getStringExtra("phone"));

		type(register, R.id.edt_pass, "abcdef");
		type(register, R.id.edt_sure_pass, "abcdef");
		tap(register, R.id.btn_register);
		waitFor(register::isFinishing);
		// Registration is proven on the server: a login with the new pair gets code "0".
		assertEquals("0", code(server.call("userLogin", "mobilephone", "13900000009", "pwd", "abcdef")));
	}

	@Test
	public void forgottenPasswordReplacesItOnServerAndInSavedLogin() {
		rememberLogin("1", "13800000001", "123456");
		Activity login = open(LoginActivity.class);
		tap(login, R.id.xbtn_forget);
		Activity verify = follow(login);
		assertTrue(verify instanceof PassVerifyActivity);
		// The password-reset code screen is its own activity, titled 忘记密码.
		assertEquals("忘记密码", text(verify, R.id.tx_title));
		type(verify, R.id.edt_phone, "13800000001");
		sendCode(verify, "13800000001");
		tap(verify, R.id.btn_sure);
		Activity reset = follow(verify);
		assertTrue(reset instanceof ForgetPassActivity);
		assertEquals("13800000001", reset.getIntent().getStringExtra("phone"));

		type(reset, R.id.edt_pass, "654321");
		type(reset, R.id.edt_sure_pass, "654321");
		tap(reset, R.id.btn_register);
		waitFor(reset::isFinishing);
		// Both the saved password and the server change: the new password gets code "0" and the
		// old one "1".
		assertEquals("654321", pref("login.pass"));
		assertEquals("0", code(server.call("userLogin", "mobilephone", "13800000001", "pwd", "654321")));
		assertEquals("1", code(server.call("userLogin", "mobilephone", "13800000001", "pwd", "123456")));
	}

	@Test
	public void changePhoneFromSettingsChangesTheNumberOnTheServer() {
		Activity main = settings();
		tap(main, R.id.xbtn_modift_phone);
		Activity verify = follow(main);
		assertTrue(verify instanceof VerifyActivity);
		// The phone is filled in from the saved login and cannot be focused, so the code goes to
		// the current number.
		assertEquals("13800000001", text(verify, R.id.edt_phone));
		assertFalse(verify.findViewById(R.id.edt_phone).isFocusable());
		sendCode(verify, "13800000001");
		tap(verify, R.id.btn_sure);
		Activity modify = follow(verify);
		assertTrue(modify instanceof ModifyPhoneActivity);

		type(modify, R.id.edt_phone, "13900000001");
		// The new number needs its own code before the change is sent.
		sendCode(modify, "13900000001");
		tap(modify, R.id.btn_sure);
		waitFor(modify::isFinishing);
		// getUser for user 1 now reports the new number, and the saved login follows it.
		assertEquals("13900000001", server.call("getUser", "userId", "1").getAsJsonObject("userInfo")
				.get("mobilephone").getAsString());
		assertEquals("13900000001", pref("login.phone"));
	}

	@Test
	public void changePasswordFromSettingsSavesTheNewOne() {
		Activity main = settings();
		tap(main, R.id.xbtn_modift_pass);
		Activity modify = follow(main);
		assertTrue(modify instanceof ModifyPassActivity);
		type(modify, R.id.edt_new_pass, "111111");
		type(modify, R.id.edt_sure_pass, "222222");
		tap(modify, R.id.ibtn_empty02); // each ✕ clears its own field
		// ibtn_empty02 emptied only the new-password field; ibtn_empty03 then empties the
		// confirmation.
		assertEquals(List.of("", "222222"), List.of(text(modify, R.id.edt_new_pass), text(modify, R.id.edt_sure_pass)));
		tap(modify, R.id.ibtn_empty03);
		assertEquals("", text(modify, R.id.edt_sure_pass));
		type(modify, R.id.edt_pass, "123456");
		type(modify, R.id.edt_new_pass, "654321");
		type(modify, R.id.edt_sure_pass, "654321");
		tap(modify, R.id.btn_sure);
		waitFor(modify::isFinishing);
		assertEquals("654321", pref("login.pass"));
		assertEquals("0", code(server.call("userLogin", "mobilephone", "13800000001", "pwd", "654321")));
	}

	@Test
	public void logoutClosesMainOpensLoginAndNextStartGoesToLogin() {
		Activity main = settings();
		tap(main, R.id.xbtn_logout);
		// Logout clears login.state, so the next launch's splash leads to the login screen after
		// its 3 s.
		assertFalse(SharedPreferencesUtils.getBooleanPreferences("login", "login.state"));
		assertTrue(main.isFinishing());
		assertTrue(follow(main) instanceof LoginActivity);

		Activity splash = launch();
		advance(3000);
		assertTrue(follow(splash) instanceof LoginActivity);
	}

	@Test
	public void codeTimersStopWhenTheirScreenCloses() {
		rememberLogin("1", "13800000001", "123456");
		// Both screens have a btn_verify countdown; each is checked with the same steps.
		for (Class<? extends Activity> cls : List.of(VerifyActivity.class, ModifyPhoneActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
			type(c.get(), R.id.edt_phone, "13900000009");
			// Reset so the wait below sees only the dialog this tap shows.
			ShadowDialog.reset();
			tap(c.get(), R.id.btn_verify);
			waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()); // sent
			assertEquals("60秒", text(c.get(), R.id.btn_verify));
			// Destroying the screen must freeze the button: 10 s later it still reads 60秒, not
			// 50秒. The class name labels a failure.
			c.pause().stop().destroy();
			advance(10000);
			assertEquals(cls.getSimpleName(), "60秒", text(c.get(), R.id.btn_verify));
		}
	}

	@Test
	public void loginRefusesBadPhoneMissingOrShortPasswordAndWrongPair() {
		Activity login = open(LoginActivity.class);
		// The test expects the checks in this order: 10 digits, then 11 digits starting with 12,
		// are refused as phone numbers before the password is looked at.
		type(login, R.id.edt_phone, "1380000000");
		assertToast(login, R.id.btn_login, "请输入正确的手机号！");
		type(login, R.id.edt_phone, "12800000001");
		assertToast(login, R.id.btn_login, "请输入正确的手机号！");
		type(login, R.id.edt_phone, "13800000001");
		assertToast(login, R.id.btn_login, "密码不能为空！");
		// Five characters is one short of the six needed.
		type(login, R.id.edt_pass, "12345");
		assertToast(login, R.id.btn_login, "密码不能少于6位！");
		type(login, R.id.edt_pass, "654321");
		// A well-formed but wrong pair is refused; nothing is saved and no screen starts.
		assertToast(login, R.id.btn_login, "手机号或密码错误！");
		assertFalse(SharedPreferencesUtils.getBooleanPreferences("login", "login.state"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void verifyRefusesBadPhoneEmptyAndWrongCode() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class).putExtra("type", "1");
		Activity verify = open(VerifyActivity.class, intent);
		type(verify, R.id.edt_phone, "1234");
		assertToast(verify, R.id.btn_verify, "请输入正确的手机号！");
		// A refused phone leaves the button's label unchanged and no code recorded on the server.
		assertEquals("获取验证码", text(verify, R.id.btn_verify));
		assertNull(server.lastCode("1234"));

		type(verify, R.id.edt_phone, "13900000009");
		// With a valid phone but no code typed, confirming is refused before any code was sent.
		assertToast(verify, R.id.btn_sure, "验证码不能为空！");
		sendCode(verify, "13900000009");
		// Picks a code sure to differ from the sent one: 111111 if the server sent 000000, else
		// 000000.
		type(verify, R.id.edt_verify, server.lastCode("13900000009").equals("000000") ? "111111" : "000000");
		assertToast(verify, R.id.btn_sure, "验证码错误！");
		assertFalse(verify.isFinishing());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void registerRefusesShortOrUnequalPasswordsAndARegisteredPhone() {
		Activity register = openRegister("13900000009");
		type(register, R.id.edt_pass, "abcde");
		type(register, R.id.edt_sure_pass, "abcde");
		assertToast(register, R.id.btn_register, "密码不能少于6位！");
		type(register, R.id.edt_pass, "abcdef");
		type(register, R.id.edt_sure_pass, "abcdeg");
		assertToast(register, R.id.btn_register, "两次密码不一致，请重新输入！");
		// On mismatched passwords both fields are emptied, and the server still refuses a login
		// for the phone, so no account was made.
		assertEquals("", text(register, R.id.edt_pass));
		assertEquals("", text(register, R.id.edt_sure_pass));
		assertEquals("1", code(server.call("userLogin", "mobilephone", "13900000009", "pwd", "abcdef")));

		// 13800000002 is already registered with 123456; that pair still logs in after the refused
		// registration.
		Activity taken = openRegister("13800000002");
		type(taken, R.id.edt_pass, "abcdef");
		type(taken, R.id.edt_sure_pass, "abcdef");
		assertToast(taken, R.id.btn_register, "该手机号已注册！");
		assertEquals("0", code(server.call("userLogin", "mobilephone", "13800000002", "pwd", "123456")));
	}

	@Test
	public void changePasswordRefusesShortUnequalAndWrongOldPassword() {
		rememberLogin("1", "13800000001", "123456");
		Activity modify = open(ModifyPassActivity.class);
		type(modify, R.id.edt_pass, "123456");
		type(modify, R.id.edt_new_pass, "abcde");
		type(modify, R.id.edt_sure_pass, "abcde");
		assertToast(modify, R.id.btn_sure, "密码不能少于6位！");
		type(modify, R.id.edt_new_pass, "654321");
		type(modify, R.id.edt_sure_pass, "654320");
		assertToast(modify, R.id.btn_sure, "两次密码不一致，请重新输入！");
		// A mismatch empties the new-password field.
		assertEquals("", text(modify, R.id.edt_new_pass));

		// With a wrong old password and a valid new pair, the refusal comes from the old-password
		// check; the saved and server passwords stay 123456.
		type(modify, R.id.edt_pass, "000000");
		type(modify, R.id.edt_new_pass, "654321");
		type(modify, R.id.edt_sure_pass, "654321");
		assertToast(modify, R.id.btn_sure, "原密码错误！");
		assertFalse(modify.isFinishing());
		assertEquals("123456", pref("login.pass"));
		assertEquals("0", code(server.call("userLogin", "mobilephone", "13800000001", "pwd", "123456")));
	}

	/**
	 * Lets the requests a test started (MainActivity's chain of them, the update check) answer before
	 * the next test: a late answer would land in the next test, after AppTestBase reset AppConfig.
	 */
	/** Logged in as user 1, the main screen on its settings tab. */
	private Activity settings() {
		rememberLogin("1", "13800000001", "123456");
		Activity main = open(MainActivity.class);
		// maintab_05 is the settings tab of the main screen.
		tap(main, R.id.maintab_05);
		return main;
	}

	private Activity openRegister(String phone) {
		// Passes the phone extra that the code screen hands on, as the register test checks.
		return open(RegisterActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("phone", phone));
	}

	/** Taps "get code", waits for the server to send it and types it in. */
	private void sendCode(Activity a, String phone) {
		tap(a, R.id.btn_verify);
		waitFor(() -> server.lastCode(phone) != null);
		type(a, R.id.edt_verify, server.lastCode(phone));
	}

	private void assertToast(Activity a, int button, String toast) {
		// Clearing the toast record first means an equal toast from an earlier tap cannot satisfy
		// the wait.
		ShadowToast.reset();
		tap(a, button);
		waitForToast(toast);
	}

	private static String pref(String key) {
		// Reads from the "login" preferences file that rememberLogin and the app write.
		return SharedPreferencesUtils.getStringPreferences("login", key);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String code(com.google.gson.JsonObject reply) {
		// Server replies carry a "code" field; these tests read "0" as accepted and "1" as
		// refused.
		return reply.get("code").getAsString();
	}
}
