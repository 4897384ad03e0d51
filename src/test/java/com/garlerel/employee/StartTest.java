/*
 * Starts the app from its launcher intent under Robolectric and checks that the login screen
 * follows the splash: nothing has started after 1.5 s, and Act_Login has started by 2.1 s. The
 * phone field is empty on a fresh start. After "phonenum" is stored in "spfconfig", a second
 * launch() shows it prefilled.
 */
package com.garlerel.employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.garlerel.employee.activity.Act_Login;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
	private Act_Login launch() throws Exception {
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// Resolves the launcher class through the package manager, so the test follows whichever
		// activity the manifest marks as launcher.
		Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		idleFor(1500);
		assertNull("the splash stays for 2 s", shadowOf(app()).getNextStartedActivity());
		idleFor(600);
		return next(Act_Login.class);
	}

	@Test
	public void launcherShowsLoginAfterTheSplashWithTheStoredPhone() throws Exception {
		Act_Login login = launch();
		assertEquals("", ((EditText) login.findViewById(R.id.tv_phoneNumber)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.tv_password)).getText().toString());

		// a number used before is prefilled
		app().getSharedPreferences("spfconfig", 0).edit().putString("phonenum", PHONE).commit();
		login = launch();
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.tv_phoneNumber)).getText().toString());
	}
}
