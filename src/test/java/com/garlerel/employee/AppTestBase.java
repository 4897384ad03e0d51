package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerel.employee.activity.Act_Login;
import com.garlerel.employee.activity.Act_Main;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubhost.MediaScanProvider;
import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stand-in server, started in-process on a free
 * loopback port; the server setting (the JVM's http proxy) points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** A member of the server's seed (stubs/server/data/account.json). */
	protected static final String PHONE = "13800000001";
	protected static final String PASSWORD = "123456";

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		ImageLoader.getInstance().destroy();
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and time) until the condition holds; fails after 15 s. */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Drags the list down by dy pixels and lets go. */
	protected static void pull(ListView lv, float dy) {
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 4; i++) {
			lv.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 4, 0));
		}
		lv.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** Lets the main looper run for the given time (e.g. a splash delay). */
	protected void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(app(), cls)).setup().get();
	}

	protected <T extends Activity> T start(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup().get();
	}

	/** The next activity the app started, checked for its class, and brought up as the app would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the app to start an activity of the given class and brings it up. */
	protected <T extends Activity> T waitForNext(final Class<T> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil(cls.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app()).getNextStartedActivity();
				while (i != null && !cls.getName().equals(i.getComponent().getClassName())) {
					i = shadowOf(app()).getNextStartedActivity();
				}
				found[0] = i;
				return i != null;
			}
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** Waits until a toast with the given text shows. */
	protected void waitForToast(final String text) throws Exception {
		waitUntil("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		v.performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The view of a list's row i, its header rows left out. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** How many rows a list shows, its header and footer left out. */
	protected static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog shows", d);
		return d;
	}

	/** The app's settings file (BaseConfig.spfName). */
	protected SharedPreferences spf() {
		return app().getSharedPreferences("spfconfig", 0);
	}

	/** A record of the stand-in server's stores. */
	protected JsonObject record(String table, long id) {
		return server.store.find(table, "id", id);
	}

	/**
	 * The screen of one of Act_Main's tabs, brought up from the tab's own intent: Robolectric's
	 * TabHost records the tabs but starts none of their activities.
	 */
	protected <T extends Activity> T tab(Act_Main main, String tag, Class<T> cls) {
		Intent intent = spec(main, tag).getContentAsIntent();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected ShadowTabHost.ShadowTabSpec spec(Act_Main main, String tag) {
		ShadowTabHost host = Shadow.extract(main.getTabHost());
		return Shadow.extract(host.getSpecByTag(tag));
	}

	/** Signs in as the app does it: the login screen with the seeded member, on to Act_Main. */
	protected Act_Main signIn() throws Exception {
		Act_Login login = start(Act_Login.class);
		type(login, R.id.tv_phoneNumber, PHONE);
		type(login, R.id.tv_password, PASSWORD);
		click(login, R.id.btn_login);
		return waitForNext(Act_Main.class);
	}
}
