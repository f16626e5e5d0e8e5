/*
 * Robolectric tests for the app's other screens: the first-start tip dialog, the main screen
 * routes and memory result, the settings rows, theme pictures, the colour scheme and the help
 * page. Most tests click a view and compare the next activity or service the shadow application
 * recorded with the expected class. State is set up and checked through ShrefUtil preference files
 * named "data", "data1" and "data11". There is no setUp, so tests that need first-run state call
 * Ui.firstRun themselves. The static Quanjia.fuchuangtixing is reset to 0 before each launch whose
 * tip must be evaluated again.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.priritix.nation_1.R;
import com.velbevo.funtouch_3.ChangguiActivity;
import com.velbevo.funtouch_3.ChangyongActivity;
import com.velbevo.funtouch_3.CleanResultActivity;
import com.velbevo.funtouch_3.FuChuangQieHuangActivity;
import com.velbevo.funtouch_3.GameAccelerationSettingsActivity;
import com.velbevo.funtouch_3.HelpActivity;
import com.velbevo.funtouch_3.LoginActivity;
import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.funtouch_3.SelectPhotoActivity;
import com.velbevo.funtouch_3.SteupActivity;
import com.velbevo.funtouch_3.SuiyiActivity;
import com.velbevo.funtouch_3.ToumingActivity;
import com.velbevo.funtouch_3.XuanZeActivity;
import com.velbevo.funtouch_3.ZhutishezhiActivity;
import com.velbevo.service.FuchuangService;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.view.DialogView1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartWritesDefaultsOnceAndTheTipShowsUntilTicked() {
		// The static survives between activities in the same run, so it is zeroed to let the next
		// launch decide about the tip.
		Quanjia.fuchuangtixing = 0;
		// opened before any start wrote the defaults, the main screen shows no tip
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
		Ui.launch();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof DialogView1 && tip.isShowing());
		// the whole sentence fits in its text box
		TextView text = (TextView) tip.findViewById(R.id.tv_dialog1_wenben);
		// The text's laid-out height must fit inside the view's height minus its top and bottom
		// padding, or part of the sentence would be cut off.
		assertTrue(text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
		// closed without the tick, it comes back in the next run
		tip.findViewById(R.id.iv_dialog_fanhui).performClick();
		Ui.idle(2000);
		assertFalse(tip.isShowing());
		ShrefUtil data = new ShrefUtil(app, "data");
		assertEquals("1", data.readString("fuchuangtixing"));
		data.write("nannv", "2");
		Quanjia.fuchuangtixing = 0;
		Ui.launch();
		assertEquals("2", data.readString("nannv"));
		tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		// Ticking and then closing stores "0"; after ShadowDialog.reset, a null latest dialog
		// proves the next launch showed none.
		tip.findViewById(R.id.iv_dialog1_ti).performClick();
		tip.findViewById(R.id.iv_dialog_fanhui).performClick();
		Ui.idle(2000);
		assertEquals("0", data.readString("fuchuangtixing"));
		Quanjia.fuchuangtixing = 0;
		ShadowDialog.reset();
		Ui.launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void mainScreenRoutesAndTheAvatarCleansMemory() {
		MainActivity main = Ui.launch();
		// Parallel arrays: clicking routes[i] must start screens[i], and each
		// getNextStartedActivity consumes one recorded start in order.
		int[] routes = { R.id.iv_help_main, R.id.mainlayout_more, R.id.mainlayout_setup, R.id.mainlayout_zhuti, R.id.btn_login };
		Class<?>[] screens = { HelpActivity.class, SuiyiActivity.class, SteupActivity.class, ZhutishezhiActivity.class,
				LoginActivity.class };
		for (int i = 0; i < routes.length; i++) {
			Ui.click(main, routes[i]);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// With nothing to free, the avatar shows the zuiyou toast and the result screen finishes
		// on its own within 2 s.
		Ui.click(main, R.id.iv_main_tu);
		CleanResultActivity nothing = Ui.next(CleanResultActivity.class);
		assertEquals(app.getString(R.string.zuiyou), ShadowToast.getTextOfLatestToast());
		Ui.idle(2000);
		assertTrue(nothing.isFinishing());
		// A "memory" extra of 300 shows up in the toast as 300M.
		Robolectric.buildActivity(CleanResultActivity.class, new Intent().putExtra("memory", 300L)).setup();
		assertEquals("已为您加速 300M", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsRowsOpenTheirScreensAndHideByState() {
		Ui.firstRun();
		// In the first-run state the user row and logout stay hidden; each of the five rows opens
		// its own screen.
		SteupActivity steup = Robolectric.buildActivity(SteupActivity.class).setup().get();
		assertEquals(View.GONE, steup.findViewById(R.id.rl_setup_user).getVisibility());
		assertEquals(View.GONE, steup.findViewById(R.id.logout).getVisibility());
		int[] rows = { R.id.rl_setup_changgui, R.id.rl_setup_changgyong, R.id.rl_setup_toumingdu, R.id.rl_setup_fuchuang,
				R.id.rl_setup_game };
		Class<?>[] screens = { ChangguiActivity.class, ChangyongActivity.class, ToumingActivity.class,
				FuChuangQieHuangActivity.class, GameAccelerationSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Ui.click(steup, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		Ui.click(steup, R.id.mywallet_back);
		assertTrue(steup.isFinishing());
		// "fuzhuangqiehuan" set to "1" hides the toumingdu row, and login true shows the user row
		// and logout.
		new ShrefUtil(app, "data").write("fuzhuangqiehuan", "1");
		new ShrefUtil(app, "data").write("login", true);
		steup = Robolectric.buildActivity(SteupActivity.class).setup().get();
		assertEquals(View.GONE, steup.findViewById(R.id.rl_setup_toumingdu).getVisibility());
		assertEquals(View.VISIBLE, steup.findViewById(R.id.rl_setup_user).getVisibility());
		assertEquals(View.VISIBLE, steup.findViewById(R.id.logout).getVisibility());
	}

	/** Opens SelectPhotoActivity from the theme row and answers what it returns. */
	private static Intent choose(ZhutishezhiActivity theme, int row, int pick) {
		Ui.click(theme, row);
		Intent open = shadowOf(theme).getNextStartedActivityForResult().intent;
		SelectPhotoActivity select = Robolectric.buildActivity(SelectPhotoActivity.class, open).setup().get();
		// Encoding of pick: 0 or more clicks that grid position with id pick + 1, -1 clicks
		// tv_select_moren, and anything lower, such as -2, clicks back. The returned intent is
		// null when back was used.
		if (pick >= 0) {
			((GridView) select.findViewById(R.id.gird_photo_list)).performItemClick(null, pick, pick + 1);
		} else {
			Ui.click(select, pick == -1 ? R.id.tv_select_moren : R.id.tv_select_back);
		}
		assertTrue(select.isFinishing());
		shadowOf(theme).receiveResult(open, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		return shadowOf(select).getResultIntent();
	}

	@Test
	public void themePicturesAndDefaultFromSelectPhoto() throws Exception {
		Ui.firstRun();
		FakeMedia.install(app, 2);
		ZhutishezhiActivity theme = Robolectric.buildActivity(ZhutishezhiActivity.class).setup().get();
		ShrefUtil data1 = new ShrefUtil(app, "data1");
		// Position 1 passes id 2, so the stored picture ends in "/2", and the floating window
		// service starts.
		choose(theme, R.id.rl_zhuti_fuchuang, 1);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", data1.readString("tupian"));
		assertEquals(FuchuangService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the background: with the floating window never switched on, the picture is only stored
		choose(theme, R.id.rl_zhuti_fuchuangda, 0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", data1.readString("tupian"));
		assertNull(shadowOf(app).getNextStartedService());
		new ShrefUtil(app, "data11").write("xuanfukaiguanstate", "1");
		choose(theme, R.id.rl_zhuti_fuchuangda, 1);
		assertEquals(FuchuangService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FuchuangService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The default choice writes "moren" to "fuchuang" in data11; backing out returns no intent
		// and leaves "tupian" at "/2".
		choose(theme, R.id.rl_zhuti_fuchuang, -1);
		assertEquals("moren", new ShrefUtil(app, "data11").readString("fuchuang"));
		assertNull(choose(theme, R.id.rl_zhuti_fuchuang, -2));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", data1.readString("tupian"));
	}

	private static int header(Activity screen) {
		// The header is read as a ColorDrawable; any other background type would make the cast
		// throw.
		return ((ColorDrawable) screen.findViewById(R.id.rl_tou).getBackground()).getColor();
	}

	@Test
	public void colourSchemeIsSavedAndHeadersFollowIt() {
		Ui.firstRun();
		org.robolectric.android.controller.ActivityController<ZhutishezhiActivity> theme = Robolectric
				.buildActivity(ZhutishezhiActivity.class).setup();
		// toutiao is the starting header colour; choosing iv_xuanzenv stores nannv "2" and
		// switches headers to toutiao1.
		int blue = app.getResources().getColor(R.color.toutiao);
		int pink = app.getResources().getColor(R.color.toutiao1);
		assertEquals(blue, header(theme.get()));
		Ui.click(theme.get(), R.id.rl_setup_nannv);
		XuanZeActivity xuanze = Ui.next(XuanZeActivity.class);
		assertEquals(app.getString(R.string.queding), Ui.text(xuanze, R.id.tv_mashangtiyan));
		Ui.click(xuanze, R.id.iv_xuanzenv);
		Ui.click(xuanze, R.id.tv_mashangtiyan);
		assertTrue(xuanze.isFinishing());
		assertEquals("2", new ShrefUtil(app, "data").readString("nannv"));
		// Pausing and resuming the same screen shows the header is reapplied on resume, and
		// freshly built screens use the new colour too.
		theme.pause().resume();
		assertEquals(pink, header(theme.get()));
		assertEquals(pink, header(Robolectric.buildActivity(ChangguiActivity.class).setup().get()));
		assertEquals(pink, header(Robolectric.buildActivity(ToumingActivity.class).setup().get()));
		// from the start ("a"), confirming goes on to the main screen
		xuanze = Robolectric.buildActivity(XuanZeActivity.class, new Intent().putExtra("a", "a")).setup().get();
		Ui.click(xuanze, R.id.iv_xuanze_nan);
		Ui.click(xuanze, R.id.tv_mashangtiyan);
		assertEquals("1", new ShrefUtil(app, "data").readString("nannv"));
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void helpQuestionsOpenAndCloseTheirAnswers() {
		// Each question toggles its answer from visible to hidden and back, and clicking the
		// answer itself hides it; q_14's answer instead starts hidden.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		int[][] qa = { { R.id.helplayout2, R.id.helplayout2_textview2 }, { R.id.helplayout3, R.id.helplayout3_textview3 },
				{ R.id.helplayout5, R.id.helplayout5_textview5 } };
		for (int[] q : qa) {
			assertEquals(View.VISIBLE, help.findViewById(q[1]).getVisibility());
			Ui.click(help, q[0]);
			assertEquals(View.GONE, help.findViewById(q[1]).getVisibility());
			Ui.click(help, q[0]);
			assertEquals(View.VISIBLE, help.findViewById(q[1]).getVisibility());
			Ui.click(help, q[1]);
			assertEquals(View.GONE, help.findViewById(q[1]).getVisibility());
		}
		assertEquals(View.GONE, help.findViewById(R.id.a_14_content).getVisibility());
		Ui.click(help, R.id.q_14);
		assertEquals(View.VISIBLE, help.findViewById(R.id.a_14_content).getVisibility());
		Ui.click(help, R.id.q_14);
		assertEquals(View.GONE, help.findViewById(R.id.a_14_content).getVisibility());
		Ui.click(help, R.id.help_buttonbelow);
		assertTrue(help.isFinishing());
	}
}
