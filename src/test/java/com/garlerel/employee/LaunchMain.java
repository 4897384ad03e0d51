/*
 * Boots the app under Robolectric the way a device launch would and prints the screen it ends on.
 * launch() registers a MediaStore provider, starts the package's launch activity, then advances
 * the main looper's simulated clock so timed work can queue further activity starts. It builds
 * each queued start in turn until none is left. The last activity built is passed to print(),
 * which walks its view tree depth-first and writes one indented line per visible view to standard
 * output.
 */
package com.garlerel.employee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubhost.MediaScanProvider;

/**
 * The app's start under Robolectric, its host: opens the launcher, lets the 2 s splash pass, and
 * prints what the screen shows. Run through StartApp (see the README); the server setting comes
 * from the command line (-Dhttp.proxyHost, -Dhttp.proxyPort).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {
	@Test
	public void launch() throws Exception {
		// Registered before any activity is built, so MediaStore queries the app makes while
		// starting up resolve to MediaScanProvider.
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// Resolves the activity the manifest marks as launcher; if the package has none this is
		// null and the next line fails with a NullPointerException.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("application " + app.getClass().getName() + ", launcher " + launcher.getComponent().getClassName());
		Activity shown = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
		// Robolectric's main looper is paused, so nothing posted with a delay runs until the clock
		// is moved; 2500 ms lets the first screen's timed posts run and queue their activity
		// starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Intent next;
		// getNextStartedActivity pops one queued start per call, so each start is built exactly
		// once; each new screen gets 500 ms of idling so its own timed starts queue too. The loop
		// stops once the queue is empty, leaving shown as the last screen built.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		System.out.println("screen " + shown.getClass().getSimpleName());
		print(shown.getWindow().getDecorView(), "  ");
	}

	/**
	 * A view that is INVISIBLE or GONE returns at once, so its whole subtree is left out, not just
	 * its own line.
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		// Only ids in the app's own resource range (above 0x7f000000) are looked up, because
		// getResourceEntryName throws for ids that have no resource entry, such as generated ones.
		if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
			line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
		}
		// EditText extends TextView, so it must be tested first; in the other order the hint would
		// never be printed.
		if (v instanceof EditText) {
			line.append(" text=\"").append(((EditText) v).getText()).append("\" hint=\"").append(((EditText) v).getHint()).append('"');
		} else if (v instanceof TextView) {
			line.append(" text=\"").append(((TextView) v).getText()).append('"');
		}
		// An AdapterView with no adapter yet prints no item count at all, rather than a count of
		// zero.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			line.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
		}
		System.out.println(line);
		// Each nesting level adds two spaces to the indent, so a grandchild of the decor view
		// prints at six spaces.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
