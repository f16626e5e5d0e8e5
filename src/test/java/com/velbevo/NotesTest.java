/*
 * Robolectric tests that drive the note screens end to end. Each test seeds rows through
 * HaiYouDao, opens SuiyiActivity, clicks rows and their buttons, and follows the started
 * activities through the Ui helpers. It then checks both the views and what the DAO returns
 * afterwards. Photo lists travel as Base64 text of a serialized ArrayList<Item>, built by photos()
 * and read back with SuiyiActivity.loadPhotoList. The sync test also talks to the local web server
 * through HttpGetUtil, and login values in the "data" preferences decide whether sync runs at all.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.photoviewer.photoviewerinterface.ViewPagerDeleteActivity;
import com.priritix.nation_1.R;
import com.umeng.socialize.ShareAction;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.Haiyou;
import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.funtouch_3.RecordAudioActivity;
import com.velbevo.funtouch_3.SuiyiActivity;
import com.velbevo.funtouch_3.Wenben1Activity;
import com.velbevo.funtouch_3.Wenben2Activity;
import com.velbevo.tools.Base64Coder;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	/**
	 * Shared by every DAO call and broadcast below; it is the Robolectric application, so the
	 * activities built here work against the same application context as these DAO instances.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Owner id for notes that SuiyiActivity should list in these tests; a note saved with any
	 * other owner, such as "99", must not appear.
	 */
	private final String visitor = UrlKeyWordConfig.Visitor_ID;

	@Before
	public void setUp() {
		// Runs before each test, ahead of any activity build, so the screens and the sync test
		// find the server running and first-run state already in place.
		webserver.WebServer.start();
		Ui.firstRun();
	}

	/**
	 * Setup alone is not enough here: the list adapter appears later, so this blocks until it
	 * exists; returning earlier would let getCount() hit a null adapter.
	 */
	static SuiyiActivity suiyi() {
		SuiyiActivity suiyi = Robolectric.buildActivity(SuiyiActivity.class).setup().get();
		Ui.waitFor("list", () -> list(suiyi).getAdapter() != null);
		return suiyi;
	}

	static ListView list(Activity suiyi) {
		return (ListView) suiyi.findViewById(R.id.lv_suiyi_listview);
	}

	/** The list's rows, laid out. */
	static View row(Activity suiyi, int i) {
		// The shadow lays out the list's children, which getChildAt needs to return a row; it runs
		// on every call so the row reflects the adapter after earlier clicks, and index i is the
		// laid-out child position.
		shadowOf(list(suiyi)).populateItems();
		return list(suiyi).getChildAt(i);
	}

	/**
	 * Item ids are 1-based positions (three files give ids 1, 2, 3) paired with file paths; with
	 * no files this still encodes an empty list, so notes without photos pass "" instead.
	 */
	static String photos(File... files) throws Exception {
		ArrayList<Item> list = new ArrayList<Item>();
		for (int i = 0; i < files.length; i++) {
			list.add(new Item(i + 1, files[i].getPath()));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(list);
		// Closing flushes the object stream's buffer into bytes; reading toByteArray before this
		// could return an incomplete stream.
		out.close();
		return Base64Coder.encodeLines(bytes.toByteArray());
	}

	@Test
	public void listShowsOnlyTheUsersNotes() {
		// With no notes the list is empty and the ll_sui_huanying view shows; once a note exists
		// that view turns GONE.
		SuiyiActivity empty = suiyi();
		assertEquals(0, list(empty).getCount());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_sui_huanying).getVisibility());
		HaiYouDao dao = new HaiYouDao(context);
		dao.tianjia("mine", "my text", "", "2026-01-01 10:00:00", "", "", visitor);
		// The last argument is the owner, so this row must be filtered out and the count below
		// stays at 1.
		dao.tianjia("theirs", "their text", "", "2026-01-01 10:01:00", "", "", "99");
		SuiyiActivity suiyi = suiyi();
		assertEquals(1, list(suiyi).getCount());
		assertEquals(View.GONE, suiyi.findViewById(R.id.ll_sui_huanying).getVisibility());
		assertEquals("my text", Ui.text(row(suiyi, 0), R.id.tv_suishoulist_neirong));
		// suikaiguang1 toggles the row's suidianji panel: the first click shows it and the second
		// hides it again.
		row(suiyi, 0).findViewById(R.id.suikaiguang1).performClick();
		assertEquals(View.VISIBLE, row(suiyi, 0).findViewById(R.id.suidianji).getVisibility());
		row(suiyi, 0).findViewById(R.id.suikaiguang1).performClick();
		assertEquals(View.GONE, row(suiyi, 0).findViewById(R.id.suidianji).getVisibility());
		// a saved note anywhere reloads the list through "baocungengxin"
		dao.tianjia("second", "more", "", "2026-01-01 10:02:00", "", "", visitor);
		// The already open suiyi must reload on its own; waitFor polls until it shows both of the
		// visitor's notes.
		context.sendBroadcast(new Intent("baocungengxin"));
		Ui.waitFor("reload", () -> list(suiyi).getCount() == 2);
	}

	@Test
	public void previewAndEditATextNoteWithPhotos() throws Exception {
		// Four fake images are installed; their encoded list in the note's photo column makes the
		// preview grid show exactly 4 items.
		List<File> pictures = FakeMedia.install(context, 4);
		new HaiYouDao(context).tianjia("trip", "by the sea", "", "2026-01-01 10:00:00", "",
				photos(pictures.toArray(new File[0])), visitor);
		SuiyiActivity suiyi = suiyi();
		row(suiyi, 0).performClick();
		Wenben2Activity preview = Ui.next(Wenben2Activity.class);
		assertEquals("trip", Ui.text(preview, R.id.tv_wenben_biaoti));
		assertEquals("by the sea", Ui.text(preview, R.id.tv_wenben_neirong));
		assertEquals(4, ((GridView) preview.findViewById(R.id.allPic)).getAdapter().getCount());
		Ui.click(preview, R.id.iv_wenben_xiu);
		// The popup opened by iv_wenben_xiu holds the edit entry iv2; the controller is kept so
		// the edit screen can be recreated further down.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.iv2).performClick();
		ActivityController<Wenben1Activity> editing = Ui.nextController(Wenben1Activity.class);
		Wenben1Activity edit = editing.get();
		assertEquals("by the sea", Ui.text(edit, R.id.et_wenben_neirong));
		// the tile after the four photos opens the chooser, with no crash from hiding the keyboard
		Throwable[] crash = new Throwable[1];
		// Exceptions thrown on other threads land in crash[0], which is checked after the short
		// sleep once the take-photo button has run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		GridView grid = (GridView) edit.findViewById(R.id.allPic);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Position 4 is the tile after the four photos; the adapter counting 5 means four photos
		// plus that tile.
		grid.performItemClick(null, 4, 4);
		assertEquals(5, grid.getAdapter().getCount());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Thread.sleep(100);
		assertNull(crash[0]);
		// the camera's picture reaches the screen even when it was recreated meanwhile
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shot.getParentFile().mkdirs();
		Files.copy(pictures.get(0).toPath(), shot.toPath());
		// Recreating before the result arrives sends it to a new instance; the final check of 5
		// saved photos proves the shot survived.
		edit = editing.recreate().get();
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		Ui.idle(1000);
		// back asks first; cancel stays
		edit.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		Ui.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_fanhui).performClick();
		assertFalse(edit.isFinishing());
		Ui.type(edit, R.id.et_wenben_neirong, "by the lake");
		Ui.click(edit, R.id.iv_wenben_baocun);
		assertTrue(edit.isFinishing());
		// After saving, the first note holds the new text and five photos: the original four plus
		// the camera shot.
		Haiyou note = new HaiYouDao(context).selectAllquestions(visitor).get(0);
		assertEquals("by the lake", note.getNeirong());
		assertEquals(5, suiyi.loadPhotoList(note.getWentu()).size());
	}

	@Test
	public void attachPhotosFromTheAlbumAndRemoveOne() throws Exception {
		List<File> pictures = FakeMedia.install(context, 3);
		new HaiYouDao(context).tianjia("plain", "words", "", "2026-01-01 10:00:00", "", "", visitor);
		SuiyiActivity suiyi = suiyi();
		// Opens the row panel first, since the suixiugai edit entry lives inside it.
		row(suiyi, 0).findViewById(R.id.suikaiguang1).performClick();
		row(suiyi, 0).findViewById(R.id.suixiugai).performClick();
		Wenben1Activity edit = Ui.next(Wenben1Activity.class);
		GridView grid = (GridView) edit.findViewById(R.id.allPic);
		// With no photos, position 0 is the add tile, which opens the chooser popup.
		grid.performItemClick(null, 0, 0);
		PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		// Built from the pick intent, the album lists the 3 installed images; positions 0 and 2
		// are selected before finishing.
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class, pick).setup().get();
		GridView albumGrid = (GridView) album.findViewById(R.id.photo_gridview);
		assertEquals(3, albumGrid.getAdapter().getCount());
		albumGrid.performItemClick(null, 0, 0);
		albumGrid.performItemClick(null, 2, 2);
		Ui.click(album, R.id.btnFinish);
		// The album's result feeds back into the edit screen: two chosen photos plus the add tile
		// give 3.
		shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// Clicking photo 0 opens the viewer; its delete button flips its label once pressed, and
		// back returns the result that leaves one photo plus the tile.
		Intent view = shadowOf(edit).getNextStartedActivityForResult().intent;
		ViewPagerDeleteActivity viewer = Robolectric.buildActivity(ViewPagerDeleteActivity.class, view).setup().get();
		assertEquals("删除", Ui.text(viewer, R.id.button_delete));
		Ui.click(viewer, R.id.button_delete);
		assertEquals("取消", Ui.text(viewer, R.id.button_delete));
		viewer.onBackPressed();
		shadowOf(edit).receiveResult(view, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		Ui.click(edit, R.id.iv_wenben_baocun);
		// Only the third picture remains saved, so the viewer removed the first selected photo.
		ArrayList<Item> saved = suiyi.loadPhotoList(new HaiYouDao(context).selectAllquestions(visitor).get(0).getWentu());
		assertEquals(1, saved.size());
		assertEquals(pictures.get(2).getPath(), saved.get(0).getPhotoPath());
	}

	@Test
	public void recordAVoiceNoteAndPlayItBack() {
		SuiyiActivity suiyi = suiyi();
		// b_record is clicked twice, once to start and once to stop, before completing; the list
		// then reloads with one note.
		Ui.click(suiyi, R.id.ll_suiyi_record);
		RecordAudioActivity record = Ui.next(RecordAudioActivity.class);
		Ui.click(record, R.id.b_record);
		Ui.click(record, R.id.b_record);
		Ui.click(record, R.id.b_record_complete);
		assertTrue(record.isFinishing());
		Ui.waitFor("reload", () -> list(suiyi).getCount() == 1);
		String audio = new HaiYouDao(context).selectAllquestions(visitor).get(0).getAudio();
		// The recording is stored under filesDir/visitor with an .amr name.
		assertTrue(audio.startsWith(new File(context.getFilesDir(), "visitor").getPath()));
		assertTrue(audio.endsWith(".amr"));
		assertEquals(View.VISIBLE, row(suiyi, 0).findViewById(R.id.iv_audio_icon).getVisibility());
		// ShadowMediaPlayer needs media info registered for a data source before it can play it;
		// here that is 1000 ms of audio.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
		row(suiyi, 0).performClick();
		Wenben2Activity preview = Ui.next(Wenben2Activity.class);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_audio).getVisibility());
		Ui.click(preview, R.id.b_record);
		// The preview's private player field is read by reflection to check that it started on the
		// recorded file.
		MediaPlayer player = ReflectionHelpers.getField(preview, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(audio), shadowOf(player).getDataSource());
	}

	@Test
	public void deleteFromTheRowAndFromThePreview() {
		HaiYouDao dao = new HaiYouDao(context);
		// The list shows the newest added note first: three, two, one. Deleting row 0 removes
		// "three", and deleting "two" from its preview leaves only "one".
		dao.tianjia("one", "1", "", "2026-01-01 10:00:00", "", "", visitor);
		dao.tianjia("two", "2", "", "2026-01-01 10:01:00", "", "", visitor);
		dao.tianjia("three", "3", "", "2026-01-01 10:02:00", "", "", visitor);
		SuiyiActivity suiyi = suiyi();
		row(suiyi, 0).findViewById(R.id.suikaiguang1).performClick();
		row(suiyi, 0).findViewById(R.id.suischu).performClick();
		// Idling lets the confirmation dialog show before getLatestDialog reads it.
		Ui.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_schu).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		Ui.waitFor("reload", () -> list(suiyi).getCount() == 2);
		assertEquals("two", Ui.text(row(suiyi, 0), R.id.tv_suishoulist_biaoti));
		row(suiyi, 0).performClick();
		Wenben2Activity preview = Ui.next(Wenben2Activity.class);
		Ui.click(preview, R.id.iv_wenben_xiu);
		// iv1 in the preview's popup is the delete entry; after confirming, the preview finishes
		// and the list reloads.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv1)
				.performClick();
		Ui.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_schu).performClick();
		assertTrue(preview.isFinishing());
		Ui.waitFor("reload", () -> list(suiyi).getCount() == 1);
		assertEquals("one", new HaiYouDao(context).selectAllquestions(visitor).get(0).getBiaoti());
	}

	@Test
	public void longPressOnAPhotoDeletesItsNote() throws Exception {
		List<File> pictures = FakeMedia.install(context, 1);
		new HaiYouDao(context).tianjia("pic", "p", "", "2026-01-01 10:00:00", "", photos(pictures.get(0)), visitor);
		SuiyiActivity suiyi = suiyi();
		// The photo grid nested in the row needs its own populateItems, because populating the
		// list lays out only the list's rows.
		GridView photos = (GridView) row(suiyi, 0).findViewById(R.id.allPic1);
		shadowOf(photos).populateItems();
		// A long press on a photo offers to delete the whole note, so the DAO ends up empty.
		photos.getChildAt(0).performLongClick();
		Ui.idle(10);
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_schu).performClick();
		assertEquals(0, new HaiYouDao(context).selectAllquestions(visitor).size());
		Ui.waitFor("reload", () -> list(suiyi).getCount() == 0);
	}

	@Test
	public void shareANotesText() {
		new HaiYouDao(context).tianjia("s", "share me", "", "2026-01-01 10:00:00", "", "", visitor);
		SuiyiActivity suiyi = suiyi();
		row(suiyi, 0).findViewById(R.id.suikaiguang1).performClick();
		row(suiyi, 0).findViewById(R.id.share).performClick();
		// The last recorded share is read, and its second element holds the note's text.
		String[] shared = ShareAction.shared.get(ShareAction.shared.size() - 1);
		assertEquals("share me", shared[1]);
		assertEquals("成功了", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Posts the form fields to the notes endpoint and returns the raw response text.
	 */
	private static String post(Map<String, String> p) {
		return new HttpGetUtil(null, null).sendPost(UrlKeyWordConfig.Note_url, p);
	}

	/**
	 * Asks the server for uid's notes with type "sel" and returns the response's "data" array; a
	 * response without it throws.
	 */
	private static JSONArray serverNotes(String uid) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", "sel");
		p.put("uid", uid);
		return new JSONObject(post(p)).getJSONArray("data");
	}

	@Test
	public void syncBothWaysForALoggedInUserOnly() throws Exception {
		// Registers through the AccountTest helper, then logs in to get the server's user id,
		// which serves as the owner of every note below.
		assertEquals(200, AccountTest.account("register", "13900000020", "Passw0rd", "Syn"));
		Map<String, String> login = new HashMap<String, String>();
		login.put("type", "login");
		login.put("accounts", "13900000020");
		login.put("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
		login.put("password", "Passw0rd");
		String uid = new JSONObject(new HttpGetUtil(null, null).sendPost(UrlKeyWordConfig.Login_url, login))
				.getJSONObject("data").getString("id");
		Map<String, String> upload = new HashMap<String, String>();
		upload.put("type", "upload");
		upload.put("title", "from server");
		upload.put("content", "server words");
		upload.put("uid", uid);
		upload.put("date", "2026-02-01 08:00:00");
		byte[] sound = "#!AMR\nsound bytes".getBytes("UTF-8");
		// Uploads a server-side note with a file under the "sound" field; its bytes are compared
		// later with the file sync downloads.
		new HttpGetUtil(null, null).sendPostWithFile(UrlKeyWordConfig.Note_url, upload, "sound", sound);

		MainActivity main = Ui.launch();
		// As a visitor, the sync button only shows a refusal toast.
		Ui.click(main, R.id.ic_n_screen_max_dark);
		assertEquals("游客不能同步云笔记，请登录后重试", ShadowToast.getTextOfLatestToast());

		// These three values in the "data" preferences mark the user as logged in for
		// MainActivity's sync.
		ShrefUtil data = new ShrefUtil(context, "data");
		data.write("login", true);
		data.write("ownerID", uid);
		data.write("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
		// a note written offline was never sent
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared while the local note is saved and restored before syncing; the
		// netID "0" shows it was never sent.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		HaiYouDao dao = new HaiYouDao(context);
		dao.tianjia("local", "local words", "", "2026-02-02 09:00:00", "", "", uid);
		shadowOf(cm).setActiveNetworkInfo(online);
		assertEquals("0", dao.selectAllquestions(uid).get(0).getNetID());

		Ui.click(main, R.id.ic_n_screen_max_dark);
		assertEquals("开始同步云笔记", ShadowToast.getTextOfLatestToast());
		// Sync is done once there are two notes, the local one (index 1) has a server netID, and
		// the server one (index 0) has a downloaded audio path.
		Ui.waitFor("sync", () -> {
			List<Haiyou> notes = dao.selectAllquestions(uid);
			return notes.size() == 2 && !notes.get(1).getNetID().equals("0") && notes.get(0).getAudio() != null
					&& !notes.get(0).getAudio().equals("");
		});
		Haiyou fromServer = dao.selectAllquestions(uid).get(0);
		assertEquals("from server", fromServer.getBiaoti());
		assertEquals(new String(sound, "UTF-8"), new String(Files.readAllBytes(new File(fromServer.getAudio()).toPath()), "UTF-8"));
		assertEquals(2, serverNotes(uid).length());

		// an edit and a delete reach the server
		com.velbevo.tools.Quanjia.haiyouid = fromServer.getHaiyouid();
		dao.xiugai("renamed", "server words", "2026-02-01 08:00:00", "", uid);
		Ui.waitFor("modify", () -> {
			try {
				JSONArray notes = serverNotes(uid);
				for (int i = 0; i < notes.length(); i++) {
					if (notes.getJSONObject(i).getString("note_title").equals("renamed")) {
						return true;
					}
				}
				return false;
			} catch (Exception e) {
				// The lambda cannot throw checked exceptions, so server or JSON failures are
				// rethrown unchecked.
				throw new RuntimeException(e);
			}
		});
		dao.schu(uid);
		Ui.waitFor("delete", () -> {
			try {
				return serverNotes(uid).length() == 1;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Only the local note remains on the server, so the delete removed the renamed server
		// note.
		assertEquals("local", serverNotes(uid).getJSONObject(0).getString("note_title"));
	}
}
