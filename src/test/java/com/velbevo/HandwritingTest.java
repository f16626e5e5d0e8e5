/*
 * Covers the three kinds of note created from the notes list: typed text, handwriting and drawing,
 * stored by HaiYouDao under the visitor id with getWenshou "1", "2" and "3". Each test opens
 * PaintActivity through the list's add button, saves, destroys the paint screen, waits for the
 * list to show the note, and then checks the stored record. Handwritten notes keep one entry per
 * character in PathInfo's zi list, and the list rows, preview and edit screens show them as image
 * spans. Drawings are saved as an image file, and the test checks its pixels directly.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.priritix.nation_1.R;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.Haiyou;
import com.velbevo.entity.PathInfo;
import com.velbevo.funtouch_3.Finger1Activity;
import com.velbevo.funtouch_3.Finger2Activity;
import com.velbevo.funtouch_3.PaintActivity;
import com.velbevo.funtouch_3.SuiyiActivity;
import com.velbevo.funtouch_3.Tuyaxiangqing1Activity;
import com.velbevo.funtouch_3.Tuyaxiangqing2Activity;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.view.FingerEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HandwritingTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final String visitor = UrlKeyWordConfig.Visitor_ID;

	@Before
	public void setUp() {
		Ui.firstRun();
	}

	/**
	 * Set by paint() and kept for the test's checks on the list after the paint screen closes.
	 */
	private SuiyiActivity suiyi;

	/** The notes screen's add button opens PaintActivity. */
	private ActivityController<PaintActivity> paint() {
		suiyi = NotesTest.suiyi();
		Ui.click(suiyi, R.id.ll_suiyi_tianjia);
		// Returns the controller rather than the activity, so the test can destroy the screen
		// after saving.
		return Ui.nextController(PaintActivity.class);
	}

	private void write(Activity screen, int times) {
		View pad = screen.findViewById(R.id.fingerView);
		for (int i = 0; i < times; i++) {
			// One stroke followed by a second of idle time counts as one finished character, as
			// the counts asserted below show.
			Ui.stroke(pad, 20, 20, 100, 120);
			Ui.idle(1000);
		}
	}

	@Test
	public void newTextNoteFromPaint() {
		ActivityController<PaintActivity> paint = paint();
		Ui.type(paint.get(), R.id.et_wenben_biaoti, "groceries");
		Ui.type(paint.get(), R.id.et_wenben_neirong, "milk, eggs");
		Ui.click(paint.get(), R.id.iv_paint_baocun);
		// The list is checked only after the paint screen is destroyed.
		Ui.destroy(paint);
		Ui.waitFor("list", () -> NotesTest.list(suiyi).getCount() == 1);
		Haiyou note = new HaiYouDao(context).selectAllquestions(visitor).get(0);
		assertEquals("groceries", note.getBiaoti());
		assertEquals("1", note.getWenshou());
	}

	@Test
	public void leavingAnEmptyPaintSavesNothing() {
		ActivityController<PaintActivity> paint = paint();
		// Leaving with the back button and nothing written stores no note.
		Ui.click(paint.get(), R.id.iv_paint_fanhui);
		Ui.destroy(paint);
		assertEquals(0, new HaiYouDao(context).selectAllquestions(visitor).size());
	}

	@Test
	public void newHandwritingNoteWithSpaceNewLineAndDelete() {
		ActivityController<PaintActivity> paint = paint();
		PaintActivity p = paint.get();
		// the text editor's handwriting button switches the host to handwriting
		Ui.click(p, R.id.b_wenben_shouxie);
		assertEquals(View.VISIBLE, p.findViewById(R.id.finger_layout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.main_panel).getVisibility());
		write(p, 1);
		// Space, newline, then delete: the delete removes the third written character, leaving "1
		// 1\n", where each written character appears as "1".
		Ui.click(p, R.id.b_finger_kongge);
		write(p, 1);
		Ui.click(p, R.id.b_finger_huanhang);
		write(p, 1);
		Ui.click(p, R.id.b_finger_schu);
		FingerEditText written = (FingerEditText) p.findViewById(R.id.fingerEditText);
		assertEquals("1 1\n", written.getText().toString());
		Ui.click(p, R.id.iv_paint_baocun);
		Ui.destroy(paint);
		Ui.waitFor("list", () -> NotesTest.list(suiyi).getCount() == 1);
		Haiyou note = new HaiYouDao(context).selectAllquestions(visitor).get(0);
		assertEquals("2", note.getWenshou());
		List<float[][]> zi = PathInfo.read(note.getTupian()).zi;
		// Four entries: a character, the space as an empty array, a character, and the newline as
		// null.
		assertEquals(4, zi.size());
		assertEquals(0, zi.get(1).length);
		assertEquals(null, zi.get(3));
		View row = NotesTest.row(suiyi, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.suishou_layout).getVisibility());
		Spanned shown = ((FingerEditText) row.findViewById(R.id.suishouEditText)).getText();
		// The row renders all four entries, space and newline included, as image spans.
		assertEquals(4, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void previewAndEditAHandwritingNote() {
		ActivityController<PaintActivity> paint = paint();
		Ui.click(paint.get(), R.id.tv_left1);
		// tv_left1 switches to handwriting, and one full character is written before the extra
		// stroke.
		write(paint.get(), 1);
		// saved right after the pen lifts: the character still being written is kept
		Ui.stroke(paint.get().findViewById(R.id.fingerView), 20, 20, 100, 120);
		Ui.click(paint.get(), R.id.iv_paint_baocun);
		Ui.destroy(paint);
		Ui.waitFor("list", () -> NotesTest.list(suiyi).getCount() == 1);
		NotesTest.row(suiyi, 0).performClick();
		// The list opens the preview for a result; its intent is captured so the result can be
		// delivered back below.
		Intent open = shadowOf(suiyi).peekNextStartedActivityForResult().intent;
		Finger1Activity preview = Ui.next(Finger1Activity.class);
		// The preview shows two characters: the finished one and the one saved mid-writing.
		assertEquals(2, ((FingerEditText) preview.findViewById(R.id.fingerEditText)).getText().length());
		Ui.click(preview, R.id.iv_finger_xiu);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// iv2 in the popup chooses editing, which finishes the preview and opens Finger2Activity.
		popup.getContentView().findViewById(R.id.iv2).performClick();
		assertTrue(preview.isFinishing());
		Finger2Activity edit = Ui.next(Finger2Activity.class);
		Ui.stroke(edit.findViewById(R.id.fingerView), 20, 20, 100, 120);
		Ui.type(edit, R.id.et_shouxie_biaoti, "three words");
		Ui.click(edit, R.id.iv_finger_baocun);
		// Saving sets RESULT_OK; the edit adds one stroke, so the note now has 3 characters.
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// the edit screen's result goes back to the list, which reloads
		shadowOf(suiyi).receiveResult(open, Activity.RESULT_OK, null);
		Ui.waitFor("reload", () -> ((FingerEditText) NotesTest.row(suiyi, 0).findViewById(R.id.suishouEditText)).getText()
				.length() == 3);
		Haiyou note = new HaiYouDao(context).selectAllquestions(visitor).get(0);
		assertEquals("three words", note.getBiaoti());
		assertEquals(3, PathInfo.read(note.getTupian()).zi.size());
	}

	@Test
	public void drawInAColourThenOpenRenameAndDelete() {
		ActivityController<PaintActivity> paint = paint();
		PaintActivity p = paint.get();
		Ui.click(p, R.id.tv_right);
		// tv_right switches to drawing; b_tuya_yan opens the colour popup, where button02 picks
		// the holo_red_light colour asserted below.
		Ui.click(p, R.id.b_tuya_yan);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button02)
				.performClick();
		// A horizontal line at y 50 from x 10 to 200, so (100, 50) lies on it and (100, 150) shows
		// the white background.
		Ui.stroke(p.findViewById(R.id.tuyaView), 10, 50, 200, 50);
		Ui.click(p, R.id.iv_paint_baocun);
		Ui.destroy(paint);
		Ui.waitFor("list", () -> NotesTest.list(suiyi).getCount() == 1);
		Haiyou note = new HaiYouDao(context).selectAllquestions(visitor).get(0);
		assertEquals("3", note.getWenshou());
		Bitmap drawing = BitmapFactory.decodeFile(note.getTuya());
		assertEquals(context.getResources().getColor(R.color.holo_red_light), drawing.getPixel(100, 50));
		assertEquals(Color.WHITE, drawing.getPixel(100, 150));
		assertEquals(View.VISIBLE, NotesTest.row(suiyi, 0).findViewById(R.id.iv_suishoulist_tuya).getVisibility());

		NotesTest.row(suiyi, 0).performClick();
		Tuyaxiangqing1Activity detail = Ui.next(Tuyaxiangqing1Activity.class);
		ImageView image = (ImageView) detail.findViewById(R.id.iv_tuyanxiangqing1_image);
		// The test waits for the detail screen to set the drawing on its image before going on.
		Ui.waitFor("drawing", () -> image.getDrawable() != null);
		Ui.click(detail, R.id.iv_tuyaxiangqing_xiu);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv2)
				.performClick();
		Tuyaxiangqing2Activity rename = Ui.next(Tuyaxiangqing2Activity.class);
		Ui.type(rename, R.id.et_shouxie_biaoti, "sunset");
		// Saving a new title updates the stored note at once, with no wait.
		Ui.click(rename, R.id.iv_tuyaxiangqing_baocun);
		assertEquals("sunset", new HaiYouDao(context).selectAllquestions(visitor).get(0).getBiaoti());

		// A second detail screen is opened directly, with the drawing's path in "lujing" and the
		// title in "biaoti".
		Tuyaxiangqing1Activity again = org.robolectric.Robolectric.buildActivity(Tuyaxiangqing1Activity.class,
				new Intent().putExtra("lujing", note.getTuya()).putExtra("biaoti", "sunset")).setup().get();
		Ui.click(again, R.id.iv_tuyaxiangqing_xiu);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv1)
				.performClick();
		// iv1 chooses deletion; a short idle lets the confirmation dialog appear before
		// iv_dialog_schu confirms it.
		Ui.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_schu).performClick();
		assertTrue(again.isFinishing());
		// Confirming finishes the screen and removes the note.
		assertEquals(0, new HaiYouDao(context).selectAllquestions(visitor).size());
	}
}
