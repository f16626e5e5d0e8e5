/*
 * Tests the note store, the choice of current user, and helper rules. HaiYouDao is queried by user
 * id, and its edit and delete calls act on the note named by the static Quanjia.haiyouid, so that
 * field must be set before those calls. The other tests cover: UserInfoManager reading the "data"
 * preferences, a Base64Coder line round trip of a serialized photo list, and the RegisterUtil
 * mobile-number and password checks. The counts assume each test starts with an empty store.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.photo.choosephotos.photo.Item;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.Haiyou;
import com.velbevo.tools.Base64Coder;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.RegisterUtil;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void notesComeBackForTheirUserOnlyWithTheirKind() {
		HaiYouDao dao = new HaiYouDao(context);
		// The fourth argument is the note's time string and the seventh is the owning user id;
		// these are the values the later queries and updateNetID match on.
		dao.tianjia("text", "body", "", "2026-01-01 10:00:00", "", "", "7");
		dao.tianjia("hand", "", "/f/1.finger", "2026-01-01 10:01:00", "", "", "7");
		dao.addToDBWithAudio("draw", "", "", "2026-01-01 10:02:00", "/f/1.png", "", "7", "");
		// This note belongs to user "8", so the query for "7" below returns only the first three
		// notes.
		dao.addToDBWithAudio("voice", "空", "", "2026-01-01 10:03:00", "", "", "8", "/f/1.amr");
		List<Haiyou> mine = dao.selectAllquestions("7");
		assertEquals(3, mine.size());
		// newest first
		assertEquals("draw", mine.get(0).getBiaoti());
		// The kind is stored per note: the drawing reads "3", the handwriting "2" and the text
		// "1".
		assertEquals("3", mine.get(0).getWenshou());
		assertEquals("2", mine.get(1).getWenshou());
		assertEquals("1", mine.get(2).getWenshou());
		// A newly added note reads "0" as its net id until updateNetID sets it.
		assertEquals("0", mine.get(2).getNetID());
		List<Haiyou> other = dao.selectAllquestions("8");
		assertEquals(1, other.size());
		assertEquals("/f/1.amr", other.get(0).getAudio());
	}

	@Test
	public void editsAndDeletesActOnTheNoteQuanjiaNames() {
		HaiYouDao dao = new HaiYouDao(context);
		dao.addToDBWithAudio("a", "one", "", "2026-01-01 10:00:00", "", "", "7", "/f/a.amr");
		dao.tianjia("b", "two", "", "2026-01-01 10:01:00", "", "", "7");
		List<Haiyou> notes = dao.selectAllquestions("7");
		// The list is newest first, so "a" (10:00) is at index 1 and "b" (10:01) is at index 0.
		Quanjia.haiyouid = notes.get(1).getHaiyouid(); // "a"
		dao.xiugai("a2", "one2", "2026-01-02 10:00:00", "", "7");
		// "a" stays at index 1 through the edits below, even though they pass it later times.
		Haiyou a = dao.selectAllquestions("7").get(1);
		assertEquals("a2", a.getBiaoti());
		assertEquals("one2", a.getNeirong());
		// an edit without a new recording keeps the old one
		assertEquals("/f/a.amr", a.getAudio());
		// Passing a new recording path replaces the stored one, unlike xiugai above.
		dao.modifyWithAudio("a3", "one3", "2026-01-03 10:00:00", "", "7", "/f/new.amr");
		assertEquals("/f/new.amr", dao.selectAllquestions("7").get(1).getAudio());
		dao.xiugai2("renamed", "2026-01-04 10:00:00", "7");
		assertEquals("renamed", dao.selectAllquestions("7").get(1).getBiaoti());
		// "b" keeps its content, showing that the edits reached only the note named by
		// Quanjia.haiyouid.
		assertEquals("two", dao.selectAllquestions("7").get(0).getNeirong());
		// another user's id does not reach the note
		dao.schu("8");
		assertEquals(2, dao.selectAllquestions("7").size());
		dao.schu("7");
		notes = dao.selectAllquestions("7");
		assertEquals(1, notes.size());
		assertEquals("b", notes.get(0).getBiaoti());
		// updateNetID finds its note by the time string; "2026-01-01 10:01:00" is b's.
		dao.updateNetID("2026-01-01 10:01:00", "42");
		assertEquals("42", dao.selectAllquestions("7").get(0).getNetID());
	}

	@Test
	public void currentUserIsTheOwnerOnlyWhileLoggedIn() {
		// A fresh context has no ownerID, so the current user is the visitor id.
		ShrefUtil data = new ShrefUtil(context, "data");
		assertNull(data.readString("ownerID"));
		assertEquals(UrlKeyWordConfig.Visitor_ID, new UserInfoManager(context).GetCurrentUserID());
		data.write("ownerID", "12");
		// A stored ownerID is not enough: until "login" is true the visitor id is still returned.
		assertEquals(UrlKeyWordConfig.Visitor_ID, new UserInfoManager(context).GetCurrentUserID());
		data.write("login", true);
		assertEquals("12", new UserInfoManager(context).GetCurrentUserID());
	}

	@Test
	public void serializedPhotoListSurvivesBase64Lines() throws Exception {
		ArrayList<Item> photos = new ArrayList<Item>();
		// Thirty items give enough serialized bytes that encodeLines breaks its output into
		// several lines, which is checked below.
		for (int i = 0; i < 30; i++) {
			photos.add(new Item(i + 1, "/sdcard/DCIM/photo" + i + ".jpg"));
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(photos);
		out.close();
		String text = Base64Coder.encodeLines(bytes.toByteArray());
		assertTrue(text.contains("\n"));
		@SuppressWarnings("unchecked")
		ArrayList<Item> back = (ArrayList<Item>) new ObjectInputStream(
				new ByteArrayInputStream(Base64Coder.decodeLines(text))).readObject();
		assertEquals(30, back.size());
		// Ids start at 1, so the item at index 29 has id 30.
		assertEquals(30, back.get(29).getPhotoID());
		assertEquals("/sdcard/DCIM/photo29.jpg", back.get(29).getPhotoPath());
	}

	@Test
	public void mobileNumberAndPasswordRules() {
		RegisterUtil rules = new RegisterUtil();
		assertTrue(rules.isMobileNum("13812345678"));
		assertTrue(rules.isMobileNum("19912345678"));
		// Per these cases, numbers must be exactly 11 digits, 13x and 19x prefixes pass, and 12x
		// and 154 are rejected.
		assertFalse(rules.isMobileNum("12812345678"));
		assertFalse(rules.isMobileNum("15412345678"));
		assertFalse(rules.isMobileNum("1381234567"));
		assertFalse(rules.isMobileNum("138123456789"));
		assertTrue(rules.isPasswordNum("Abc123"));
		// A password needs upper and lower case letters and a digit: dropping any one of them
		// fails, as does the 3-character "Ab1".
		assertFalse(rules.isPasswordNum("abc123"));
		assertFalse(rules.isPasswordNum("ABC123"));
		assertFalse(rules.isPasswordNum("Abcdef"));
		assertFalse(rules.isPasswordNum("Ab1"));
		// Repeated 50 times in case MakePassword gives different output on different calls; each
		// result must satisfy isPasswordNum.
		for (int i = 0; i < 50; i++) {
			assertTrue(rules.isPasswordNum(rules.MakePassword()));
		}
	}
}
