package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.funtouch_3.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app's screens in tests. */
final class Ui {

	/** Runs the main looper until done holds (background threads post to it), or fails. */
	static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until a toast with text has been shown. */
	static void waitForToast(String text) {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Idles the main looper's clock forward. */
	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** The launcher's first start, which writes the defaults the other screens read. */
	static void firstRun() {
		Robolectric.buildActivity(WelcomeActivity.class).create();
	}

	/** The launcher, its splash, then MainActivity as it opens. */
	static MainActivity launch() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		idle(3000);
		return next(MainActivity.class);
	}

	/** The activity the app started last, which must be of class cls, brought up. */
	static <T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	static <T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Ends a finishing activity as the system would. */
	static void destroy(ActivityController<?> controller) {
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger stroke from (x1, y1) to (x2, y2) on view. */
	static void stroke(View view, float x1, float y1, float x2, float y2) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, x2, y2, 0));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
