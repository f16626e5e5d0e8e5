/*
 * Drives the floating-window feature through FuchuangService under Robolectric, checking what the
 * service adds to the window manager rather than its internals. windows lists the views held by
 * the shadow WindowManager, and smallWindow, panel and window pick out the small button, an app
 * panel or a window of a given class. Whenever the app asks to start FuchuangService,
 * runStartedService delivers that request to a single ServiceController. That is how the small
 * window returns after a circle menu or panel closes. Settings screens are driven through their
 * switches and lists, and their effect is checked on the windows after the service runs.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.priritix.nation_1.R;
import com.velbevo.funtouch_3.ChangguiActivity;
import com.velbevo.funtouch_3.ChangyongActivity;
import com.velbevo.funtouch_3.FuChuangQieHuangActivity;
import com.velbevo.funtouch_3.GameAccelerationSettingsActivity;
import com.velbevo.funtouch_3.ToumingActivity;
import com.velbevo.server.FloatWindowBigDiView;
import com.velbevo.service.FuchuangService;
import com.velbevo.service.TouchNoteAccessibilityService;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.view.CircleImageView;
import com.velbevo.wedgit.FloatWindowBigFanHui;
import com.velbevo.wedgit.util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built by the first runStartedService and reused; tests that stop the service destroy it and
	 * set this back to null so it is not destroyed twice.
	 */
	private ServiceController<FuchuangService> service;

	@Before
	public void setUp() {
		Ui.firstRun();
	}

	/**
	 * Destroys any live service and stops the memory cleaning that the game-acceleration item
	 * turns on, so neither carries into the next test.
	 */
	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		util.stopCleanMemory();
	}

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.WINDOW_SERVICE);
		// Reads the views currently added through the WindowManager from its Robolectric shadow.
		return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	private static <T> T window(Class<T> cls) {
		for (View v : windows()) {
			// Returns the first match in window order, or null when no window of that class is
			// shown.
			if (cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		return null;
	}

	private static View smallWindow() {
		for (View v : windows()) {
			// The small window is whichever added view contains small_window_layout.
			if (v.findViewById(R.id.small_window_layout) != null) {
				return v;
			}
		}
		return null;
	}

	private static View panel() {
		for (View v : windows()) {
			// An app panel is the added view containing hospital_gridview; the same lookup finds
			// the games, apps and "Twitter" panels.
			if (v.findViewById(R.id.hospital_gridview) != null) {
				return v;
			}
		}
		return null;
	}

	/** Runs the service start the app asked for last. */
	private void runStartedService() {
		// Fails unless the next pending start request is for FuchuangService, so each call also
		// checks that the app asked for the restart.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(FuchuangService.class.getName(), intent.getComponent().getClassName());
		if (service == null) {
			// Created only once, so later start requests reach the same service instance.
			service = Robolectric.buildService(FuchuangService.class, intent).create();
		}
		// Delivers the intent with flags 0 and start id 1.
		service.withIntent(intent).startCommand(0, 1);
	}

	private static void tap(View view, float x, float y) {
		// A down and an up 10 ms apart at the same point, with no move between them, so the views
		// see a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void openCircle() {
		app.startService(new Intent(app, FuchuangService.class));
		runStartedService();
		// Tapping the small window replaces it with the circle menu; openCircle asserts both, so
		// each caller starts from an open circle.
		tap(smallWindow(), 5, 5);
		assertNull(smallWindow());
		assertNotNull(window(FloatWindowBigDiView.class));
	}

	private static void item(String name) {
		ViewGroup circle = (ViewGroup) window(FloatWindowBigDiView.class).findViewById(R.id.main_circle_layout);
		for (int i = 0; i < circle.getChildCount(); i++) {
			// Every child of main_circle_layout is expected to be a CircleImageView; items are
			// matched by getName, and an unknown name fails the test with AssertionError.
			if (name.equals(((CircleImageView) circle.getChildAt(i)).getName())) {
				circle.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no item " + name);
	}

	@Test
	public void switchStartsAndStopsTheSmallWindow() {
		ChangguiActivity changgui = Robolectric.buildActivity(ChangguiActivity.class).setup().get();
		// Turning the switch on stores "1" under xuanfukaiguanstate in the "data11" preferences
		// and asks for the service to start.
		Ui.click(changgui, R.id.tb_xuanfukaiguan);
		assertEquals("1", new ShrefUtil(app, "data11").readString("xuanfukaiguanstate"));
		runStartedService();
		assertNotNull(smallWindow());
		Ui.click(changgui, R.id.tb_xuanfukaiguan);
		// Turning it off asks for the service to stop; destroying the controller is what removes
		// the small window.
		assertEquals(FuchuangService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		assertNull(smallWindow());
	}

	@Test
	public void smallWindowDragsAndOpensTheCircleMenuWhichABlankTapCloses() {
		app.startService(new Intent(app, FuchuangService.class));
		runStartedService();
		View small = smallWindow();
		WindowManager.LayoutParams before = (WindowManager.LayoutParams) small.getLayoutParams();
		int x = before.x;
		// Moves the pointer 100 px right between down and up, from x 5 to 105, so the window's x
		// must grow by exactly 100.
		small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		small.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 105, 5, 0));
		small.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 105, 5, 0));
		assertEquals(x + 100, ((WindowManager.LayoutParams) smallWindow().getLayoutParams()).x);
		// A drag does not open the circle menu.
		assertNull(window(FloatWindowBigDiView.class));
		tap(smallWindow(), 5, 5);
		FloatWindowBigDiView circle = window(FloatWindowBigDiView.class);
		assertNotNull(circle);
		assertNull(smallWindow());
		// A tap at (1, 1) hits no item; it closes the menu and asks the service to show the small
		// window again.
		tap(circle, 1, 1);
		assertNull(window(FloatWindowBigDiView.class));
		runStartedService();
		// back where it was dragged
		assertEquals(x + 100, ((WindowManager.LayoutParams) smallWindow().getLayoutParams()).x);
	}

	@Test
	public void circleItemsOpenCameraHomeDialerAndBackToHome() {
		openCircle();
		// Each item closes the circle and starts its activity (camera capture, the home screen or
		// the dialer), and the service must then run again before the next tap.
		item("LinkedIn");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
		runStartedService();
		tap(smallWindow(), 5, 5);
		item("Myspace");
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		runStartedService();
		tap(smallWindow(), 5, 5);
		item("aa");
		assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
		runStartedService();

		// back-to-home without the accessibility service explains and offers its settings
		tap(smallWindow(), 5, 5);
		item("Wordpress");
		FloatWindowBigFanHui fanhui = window(FloatWindowBigFanHui.class);
		assertNotNull(fanhui);
		// tv_fuchuang2 opens the accessibility settings and closes the explanation window.
		fanhui.findViewById(R.id.tv_fuchuang2).performClick();
		assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(window(FloatWindowBigFanHui.class));
		runStartedService();

		// with the service connected, it goes home itself and brings the small window back
		ServiceController<TouchNoteAccessibilityService> a11y = Robolectric.buildService(TouchNoteAccessibilityService.class).create();
		// onServiceConnected is invoked by reflection; afterwards Accessibility_flag in "data"
		// must read 1.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(a11y.get(), "onServiceConnected");
		assertEquals(1, new ShrefUtil(app, "data").readInt(util.Accessibility_flag));
		tap(smallWindow(), 5, 5);
		item("Wordpress");
		assertNull(window(FloatWindowBigFanHui.class));
		// Going home happens on the next window-change event rather than on the item click, and it
		// must be the first global action the service performed.
		a11y.get().onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOWS_CHANGED));
		assertEquals(AccessibilityService.GLOBAL_ACTION_HOME, (int) shadowOf(a11y.get()).getGlobalActionsPerformed().get(0));
		runStartedService();
		assertNotNull(smallWindow());
		// Unbinding resets the flag to 0.
		a11y.get().onUnbind(new Intent());
		assertEquals(0, new ShrefUtil(app, "data").readInt(util.Accessibility_flag));
	}

	@Test
	public void turningTheCircleSelectsTheItemBroughtToTheTop() {
		openCircle();
		View circle = window(FloatWindowBigDiView.class).findViewById(R.id.main_circle_layout);
		// Touch points are measured from the circle's centre.
		float cx = circle.getWidth() / 2f, cy = circle.getHeight() / 2f;
		// a quarter of a quarter turn clockwise brings the last item, "bb", to the top
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy - 100, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 38, cy - 92, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, cx + 71, cy - 71, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, cx + 71, cy - 71, 0));
		// Lifting the finger runs the item now at the top, which sets cleanStatus just as clicking
		// "bb" does below.
		assertTrue(util.cleanStatus);
	}

	@Test
	public void gameAccelerationTurnsOnAndOff() {
		openCircle();
		// "bb" toggles game acceleration: the first click sets cleanStatus and shows the
		// accelerategame toast, and the second click clears it.
		item("bb");
		assertTrue(util.cleanStatus);
		Ui.waitForToast(app.getString(R.string.accelerategame));
		item("bb");
		assertFalse(util.cleanStatus);
	}

	@Test
	public void transparencyStyleAndPictureChangeTheSmallWindow() throws Exception {
		SeekBar seek = (SeekBar) Robolectric.buildActivity(ToumingActivity.class).setup().get().findViewById(R.id.sb_touming_tiao);
		// With the transparency bar at 100, the small window's image alpha is 155, which matches
		// 255 − 100.
		seek.setProgress(100);
		app.startService(new Intent(app, FuchuangService.class));
		runStartedService();
		assertEquals(155, ((ImageView) smallWindow().findViewById(R.id.iv_ImageView_window)).getImageAlpha());
		// Switching the style with tb_fuchuanggunlun gives a fully opaque image that is not a
		// bitmap; after each setting change the test rebuilds the service before checking.
		Ui.click(Robolectric.buildActivity(FuChuangQieHuangActivity.class).setup().get(), R.id.tb_fuchuanggunlun);
		service.destroy();
		service = null;
		app.startService(new Intent(app, FuchuangService.class));
		runStartedService();
		ImageView image = (ImageView) smallWindow().findViewById(R.id.iv_ImageView_window);
		assertEquals(255, image.getImageAlpha());
		assertFalse(image.getDrawable() instanceof BitmapDrawable);
		// Stores a content URI for image 1 under "tupian" in "data1", and the restarted service
		// shows it as a bitmap.
		new ShrefUtil(app, "data1").write("tupian", MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		service.destroy();
		service = null;
		app.startService(new Intent(app, FuchuangService.class));
		runStartedService();
		// Robolectric's MediaStore answers getBitmap with a blank bitmap of its own
		assertTrue(((ImageView) smallWindow().findViewById(R.id.iv_ImageView_window)).getDrawable() instanceof BitmapDrawable);
	}

	private static void install(String pkg, String label) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		// Gives the package a real file as its publicSourceDir.
		info.applicationInfo.publicSourceDir = File.createTempFile(pkg, ".apk").getPath();
		android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// Adds a launcher activity pkg.Main with a MAIN/LAUNCHER filter, so a query for launchable
		// apps returns the package with its label.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, filter);
	}

	/** Marks the rows of the picker whose label starts with prefix, count of them. */
	private static void pick(ListView list, String prefix, int count) {
		// populateItems turns the adapter's rows into real children so getChildAt can reach them;
		// only those rows are searched.
		shadowOf(list).populateItems();
		for (int i = 0, picked = 0; i < list.getChildCount() && picked < count; i++) {
			if (Ui.text(list.getChildAt(i), R.id.tv_changyong_mingcheng).startsWith(prefix)) {
				// Clicking a row toggles its mark, so picking a row that is already marked clears
				// it.
				list.getChildAt(i).performClick();
				picked++;
			}
		}
	}

	@Test
	public void chosenAppsAndGamesFillTheirPanelsUpToEight() throws Exception {
		for (int i = 1; i <= 9; i++) {
			// Nine packages labelled Run1 to Run9.
			install("com.fun.run" + i, "Run" + i);
		}
		Ui.launch();
		// Launching the main screen starts the app scan; the test waits until Quanjia.gameitems
		// holds at least the nine new apps.
		Ui.waitFor("app scan", () -> Quanjia.gameitems.size() >= 9);

		ChangyongActivity changyong = Robolectric.buildActivity(ChangyongActivity.class).setup().get();
		ListView apps = (ListView) changyong.findViewById(R.id.lv_changyong_listview);
		pick(apps, "Run", 9);
		Ui.click(changyong, R.id.tv_changyong_suosuo);
		// Nine marked apps are refused with the buchao9ge toast and the screen stays open;
		// unmarking Run9 leaves eight, which saves.
		assertEquals(app.getString(R.string.buchao9ge), ShadowToast.getTextOfLatestToast());
		assertFalse(changyong.isFinishing());
		pick(apps, "Run9", 1);
		Ui.click(changyong, R.id.tv_changyong_suosuo);
		assertEquals(app.getString(R.string.savesuc), ShadowToast.getTextOfLatestToast());

		GameAccelerationSettingsActivity games = Robolectric.buildActivity(GameAccelerationSettingsActivity.class).setup().get();
		ListView gameList = (ListView) games.findViewById(R.id.lv_changyong_listview);
		pick(gameList, "Run", 9);
		pick(gameList, "Run9", 1);
		pick(gameList, "Run8", 1);
		Ui.click(games, R.id.tv_changyong_suosuo);
		// Nine marks minus Run9 and Run8 leave 7 saved games.
		assertEquals(7, util.readGameSettings(app).size());

		openCircle();
		// "Google" opens the games panel, which holds exactly the 7 saved games.
		item("Google");
		GridView grid = (GridView) panel().findViewById(R.id.hospital_gridview);
		assertEquals(7, grid.getAdapter().getCount());
		panel().findViewById(R.id.close).performClick();
		assertNull(panel());
		runStartedService();

		tap(smallWindow(), 5, 5);
		item("Facebook");
		grid = (GridView) panel().findViewById(R.id.hospital_gridview);
		// The eight chosen apps plus one edit entry give 9 cells; cell 0 is Run1, and launching it
		// starts com.fun.run1.
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("com.fun.run1", shadowOf(app).getNextStartedActivity().getPackage());
		runStartedService();

		// the edit entry opens the frequent apps with "aaa", and coming back reopens this panel
		tap(smallWindow(), 5, 5);
		item("Facebook");
		grid = (GridView) panel().findViewById(R.id.hospital_gridview);
		// Cell 8 is the edit entry, after the eight apps.
		grid.performItemClick(null, 8, 8);
		ChangyongActivity edit = Ui.next(ChangyongActivity.class);
		Ui.click(edit, R.id.ll_changyong_fanhui);
		runStartedService();
		assertNotNull(panel());
		// Returning from the editor reopens the apps panel once the service runs, and
		// fanhuifuchuangstate then reads "0".
		assertEquals("0", new ShrefUtil(app, "data").readString("fanhuifuchuangstate"));
		panel().findViewById(R.id.close).performClick();
		runStartedService();

		tap(smallWindow(), 5, 5);
		item("Twitter");
		grid = (GridView) panel().findViewById(R.id.hospital_gridview);
		// "Twitter" shows every entry of Quanjia.items plus one extra cell.
		assertEquals(Quanjia.items.size() + 1, grid.getAdapter().getCount());
	}
}
