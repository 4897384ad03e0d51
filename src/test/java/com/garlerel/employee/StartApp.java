package com.garlerel.employee;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** main for `mvn test-compile exec:java`: runs LaunchMain, then exits (Robolectric's looper thread would keep the JVM alive). */
public class StartApp {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(LaunchMain.class);
		if (!r.wasSuccessful()) {
			System.out.println(r.getFailures());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}
}
