/*
 * Starts the local web server, launches WelcomeActivity under Robolectric, moves the main looper's
 * clock 3 seconds ahead so the splash's delayed start of the next screen runs, then brings that
 * screen up and prints its class name, its visible texts and those of any dialog still showing.
 * The server is started before any screen is created. main runs this single test through JUnitCore
 * so the class can be run as a program.
 */
package com.velbevo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevo.funtouch_3.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import webserver.WebServer;

/**
 * The app's start, with Robolectric as its host: the server stand-in runs, the launcher
 * (WelcomeActivity) plays its splash, and the screen it opens is printed with the texts it shows.
 * Run: mvn -q process-test-classes exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// The exit status is 0 when the test passed and 1 otherwise; each failure's stack trace is
		// printed first.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		WebServer.start();
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Runs the tasks posted to the paused main looper with delays up to 3 seconds; without
		// this the splash's start of the next screen would not have happened yet.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The shadow application records each started intent; if nothing was started, next is null
		// and the following line throws.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The recorded intent is passed on so the screen sees the same extras it would get on a
		// device.
		Activity screen = Robolectric.buildActivity(loadActivity(next), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		// Gives the most recently created dialog, or null; a dialog that was already dismissed is
		// skipped by the isShowing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadActivity(Intent intent) {
		try {
			// A class name that cannot be found becomes an unchecked exception, so the test fails
			// with the cause attached.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first walk: a view's own text is printed before its children's, in child order. A view
	 * that is INVISIBLE or GONE is skipped together with its whole subtree. TextViews with empty
	 * text print nothing, and Buttons print too because they are TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
