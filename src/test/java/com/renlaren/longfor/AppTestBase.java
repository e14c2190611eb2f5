package com.renlaren.longfor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.renlaren.longfor.bean.Evaluation;
import com.renlaren.longfor.bean.UserInfo;
import com.renlaren.longfor.utils.HttpUtils;
import com.renlaren.longfor.utils.SharedPreferencesUtils;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the back-end stand-in, which it reaches through the
 * http.proxyHost/http.proxyPort setting, as a person would: screens started, typed into and tapped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start(Integer.getInteger("http.proxyPort", 18080));
		HttpUtils.getClient().setProxy("127.0.0.1", Integer.getInteger("http.proxyPort", 18080)); // back online
		HttpUtils.getClient().setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES,
				AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
		server.reset();
		AppConfig.isupload = false;
		AppConfig.userInfo = new UserInfo();
		AppConfig.evaluation = new Evaluation();
		UmengUpdateAgent.setUpdateListener(null);
	}

	/** Lets requests still running end here, not in the next test. */
	@After
	public void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtils.getClient().getThreadPool();
		waitFor(() -> pool.getActiveCount() == 0 && !updateChecking() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	protected static boolean updateChecking() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().startsWith("com.umeng.update.")) {
				return true;
			}
		}
		return false;
	}

	/** The network is down from now on in this test: requests are refused at once, with no retry. */
	protected void offline() {
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			HttpUtils.getClient().setProxy("127.0.0.1", closed.getLocalPort());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		HttpUtils.getClient().setMaxRetriesAndTimeout(0, 0);
	}

	/** Saves a remembered login, as LoginActivity does after a right pair. */
	protected void rememberLogin(String userId, String phone, String pass) {
		SharedPreferencesUtils.setStringPreferences("login", "login.phone", phone);
		SharedPreferencesUtils.setStringPreferences("login", "login.pass", pass);
		SharedPreferencesUtils.setStringPreferences("login", "login.userid", userId);
		SharedPreferencesUtils.setBooleanPreferences("login", "login.state", true);
	}

	/** Idles the main looper until the condition holds (requests run on real threads). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets this much real time pass, the main looper idled meanwhile. */
	protected void pause(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Lets the app's clock run, e.g. for the splash timer. */
	protected void advance(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	protected void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity that {@code from} starts next and opens it. */
	protected Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return openIntent(next[0]);
	}

	@SuppressWarnings("unchecked")
	protected Activity openIntent(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app as Android does: the manifest's Application is already made; its launcher activity. */
	protected Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull(launcher);
		return openIntent(launcher);
	}

	protected void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a person sees on the screen. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
