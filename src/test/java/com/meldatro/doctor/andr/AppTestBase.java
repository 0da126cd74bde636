/*
 * Base for Robolectric tests of the doctor app. Before each test a fresh JSON server starts on
 * port 8080. After each test the login info, the database helper, the default event bus and the
 * network request queue are cleared by reflection, so no test sees state left by another.
 * Subclasses drive screens with start, type and login, and they wait for asynchronous results with
 * waitFor, which pumps the main looper between checks; nextStarted and waitForToast are built on
 * waitFor.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.doctor.andr.app.KApplication;
import com.torsadex.db.DbHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.JsonServer;

/**
 * Starts the stand-in server for each test and clears the app's static state after it, since
 * Robolectric keeps the app's classes loaded between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected JsonServer server;

	@Before
	public void startServer() {
		server = JsonServer.start(8080);
	}

	@After
	public void reset() throws Exception {
		// Stopping the server frees port 8080 for the server the next test starts.
		server.stop();
		KApplication.loginInfo = null;
		setStatic(DbHelper.class, "helper", null);
		setStatic(EventBus.class, "defaultInstance", null);
		dropRequestQueue();
	}

	/**
	 * Robolectric drops the main looper's pending messages after each test. A Volley reply dropped
	 * that way never finishes its request, and NetUtil's queue then holds back every later request
	 * for the same URL, so each test gets a new queue. (The image view's stand-in already makes a
	 * new queue for each new application, so for each test.)
	 */
	static void dropRequestQueue() throws Exception {
		// setAccessible lets the non-public static be read and written. The field is null when the
		// test made no request, hence the check below.
		Field f = NetUtil.class.getDeclaredField("requestQueue");
		f.setAccessible(true);
		RequestQueue queue = (RequestQueue) f.get(null);
		// Stopping the queue lets its dispatcher threads end before the reference is dropped.
		if (queue != null)
			queue.stop();
		f.set(null, null);
	}

	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds, for at most 10 seconds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is in real time. Each pass idles the looper and then sleeps 20 ms so
		// replies from background network threads can arrive, which gives at most about 500
		// passes.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A last idle runs callbacks posted by the final reply before the last check, which fails
		// with "timed out" if the condition still does not hold.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity activity) throws InterruptedException {
		// A one-element array is used because the lambda can't assign a local.
		// getNextStartedActivity removes the intent it returns, so the first one found is kept and
		// the || stops further polling.
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Logs in as the seed doctor through the login screen and returns the screen it opens. */
	protected Intent login() throws InterruptedException {
		LoginActivity login = start(LoginActivity.class);
		// These are the seed doctor's phone and password, which the server accepts.
		type(login, R.id.ext_user_login_phone, "13800000000");
		type(login, R.id.ext_user_login_pwd, "123456");
		login.findViewById(R.id.btn_login).performClick();
		return nextStarted(login);
	}
}
