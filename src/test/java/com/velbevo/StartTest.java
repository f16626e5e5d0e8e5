/*
 * Checks the launcher's first start. It verifies the default values written to the "data" and
 * "data11" preference files, then advances the main looper 3 seconds and confirms that
 * MainActivity is the next activity started.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.funtouch_3.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWritesDefaultsAndOpensMain() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		SharedPreferences data = welcome.getSharedPreferences("data", Context.MODE_PRIVATE);
		// A null default means a missing key fails here instead of passing as some stored value.
		assertEquals("1", data.getString("fuchuangtixing", null));
		// The default of -1 distinguishes a stored 0 from a key that was never written.
		assertEquals(0, data.getInt("toumingdu", -1));
		assertEquals("2", data.getString("fuzhuangqiehuan", null));
		assertEquals("1", data.getString("nannv", null));
		assertEquals("0", welcome.getSharedPreferences("data11", Context.MODE_PRIVATE).getString("guanggao", null));
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
