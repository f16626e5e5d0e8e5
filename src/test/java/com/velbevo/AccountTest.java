/*
 * Exercises sign-up, sign-in, password recovery, profile updates and logout end to end under
 * Robolectric, against a WebServer started before each test. The account helper posts the same
 * form the app sends to Login_url and returns the server's "code". Tests use it to create accounts
 * directly and afterwards to check what the server accepts: 200 on success, 401 for a wrong
 * password and 409 for a number already registered. lastSms reads the texts recorded in
 * SmsSingleSender.outbox, where the tests find captchas and temporary passwords. State passes
 * between steps through the "data" SharedPreferences, read and written with ShrefUtil.
 */
package com.velbevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.priritix.nation_1.R;
import com.qcloud.sms.SmsSingleSender;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.velbevo.funtouch_3.LoginActivity;
import com.velbevo.funtouch_3.MainActivity;
import com.velbevo.funtouch_3.RegisterActivity;
import com.velbevo.funtouch_3.SteupActivity;
import com.velbevo.funtouch_3.UpdateuserActivity;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Starts the server before each test, since each test's first account call or login posts to
	 * it.
	 */
	@Before
	public void server() {
		WebServer.start();
		Ui.firstRun();
	}

	/** Posts to Login_url as the app does; answers the code. */
	static int account(String type, String phone, String password, String username) throws Exception {
		// The username is sent even for logins, where the tests pass an empty string; type
		// "register" or "login" picks the operation, and platform is the app's own-user platform,
		// not a third-party one.
		Map<String, String> p = new HashMap<String, String>();
		p.put("type", type);
		p.put("accounts", phone);
		p.put("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
		p.put("password", password);
		p.put("username", username);
		// The reply is parsed as JSON and its integer "code" returned, so a reply that is not JSON
		// or has no code throws and fails the test.
		return new JSONObject(new HttpGetUtil(null, null).sendPost(UrlKeyWordConfig.Login_url, p)).getInt("code");
	}

	/**
	 * Returns the text of the newest recorded message to phone, or null if there is none; each
	 * outbox entry is an array with the recipient at index 1 and the text at index 2.
	 */
	private static String lastSms(String phone) {
		// Holds the outbox's lock for the whole scan, so other code that synchronizes on the same
		// list cannot change it mid-scan.
		synchronized (SmsSingleSender.outbox) {
			// Scans from the end so the latest message to a number wins; the forgotten-password
			// test relies on this to show that no new text arrived.
			for (int i = SmsSingleSender.outbox.size() - 1; i >= 0; i--) {
				if (SmsSingleSender.outbox.get(i)[1].equals(phone)) {
					return SmsSingleSender.outbox.get(i)[2];
				}
			}
		}
		return null;
	}

	@Test
	public void phoneLoginShowsTheNickname() throws Exception {
		// Registers "Tom" on the server; the main screen still shows the visitor name "游客" until
		// the app itself signs in.
		assertEquals(200, account("register", "13900000001", "Passw0rd", "Tom"));
		MainActivity main = Ui.launch();
		assertEquals("游客", Ui.text(main, R.id.user_nick));
		Ui.click(main, R.id.btn_login);
		LoginActivity login = Ui.next(LoginActivity.class);
		// Ten digits, one short of the registered number, so the login screen refuses it locally
		// with the incomplete-number toast.
		Ui.type(login, R.id.inputName, "1390000000");
		Ui.type(login, R.id.inputPassword, "Passw0rd");
		Ui.click(login, R.id.btn_login);
		assertEquals("请输入完整手机号码！", ShadowToast.getTextOfLatestToast());
		// The latest dialog is not a ProgressDialog, which shows the short number was refused
		// before any request started.
		Dialog shown = ShadowDialog.getLatestDialog();
		assertFalse(shown instanceof ProgressDialog);
		Ui.type(login, R.id.inputName, "13900000001");
		// A correct number with the wrong password reaches the server and comes back as the
		// login-failed toast; waitForToast polls for it because the reply arrives later.
		Ui.type(login, R.id.inputPassword, "Wrong1pass");
		Ui.click(login, R.id.btn_login);
		Ui.waitForToast("登录失败，请重试！");
		Ui.type(login, R.id.inputPassword, "Passw0rd");
		Ui.click(login, R.id.btn_login);
		// Success finishes LoginActivity, and the MainActivity started next shows the registered
		// nickname and hides its login button.
		Ui.waitFor("login", login::isFinishing);
		main = Ui.next(MainActivity.class);
		assertEquals("Tom", Ui.text(main, R.id.user_nick));
		assertEquals(View.GONE, main.findViewById(R.id.btn_login).getVisibility());
		// the password is kept nowhere on the device
		assertFalse(main.getSharedPreferences("data", 0).getAll().containsValue("Passw0rd"));
	}

	@Test
	public void forgottenPasswordBySms() throws Exception {
		assertEquals(200, account("register", "13900000002", "Passw0rd", "Ann"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.type(login, R.id.inputName, "13900000002");
		// forgetPassword uses the number already typed in inputName; no password is needed.
		Ui.click(login, R.id.forgetPassword);
		Ui.waitForToast("密码已发送到您的手机，请在5分钟内登录修改！");
		String sms = lastSms("13900000002");
		// The temporary password is everything before the marker "为您的密码" in the text; for example,
		// a text "A1b2为您的密码..." gives "A1b2".
		String temp = sms.substring(0, sms.indexOf("为您的密码"));
		// A second request within the waiting period is refused with a toast beginning "您已操作过，请在",
		// and the next assertion shows that no new text was sent.
		Ui.click(login, R.id.forgetPassword);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您已操作过，请在"));
		assertEquals(sms, lastSms("13900000002"));
		Ui.type(login, R.id.inputPassword, temp);
		Ui.click(login, R.id.btn_login);
		Ui.waitFor("login", login::isFinishing);
		assertEquals("Ann", Ui.text(Ui.next(MainActivity.class), R.id.user_nick));
		// the temporary password is now the account's password
		assertEquals(200, account("login", "13900000002", temp, ""));
		assertEquals(401, account("login", "13900000002", "Passw0rd", ""));
	}

	@Test
	public void thirdPartySignInFromLoginAndFromThePopup() {
		// Builds the profile that UMShareAPI returns for QQ; only QQ is put in
		// UMShareAPI.accounts, so every other platform has no account.
		Map<String, String> qq = new HashMap<String, String>();
		qq.put("uid", "qq-1");
		qq.put("screen_name", "QQ Tom");
		// the avatar's address answers nothing: signed in, but without an avatar
		qq.put("iconurl", UrlKeyWordConfig.Server_base.replaceFirst(":\\d+$", ":1") + "/avatar/qq1.png");
		qq.put("accessToken", "token");
		UMShareAPI.accounts.clear();
		UMShareAPI.accounts.put(SHARE_MEDIA.QQ, qq);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.click(main.get(), R.id.btn_login);
		// Pausing the main screen lets the later resume() re-read the stored login, which
		// refreshes the nickname and the login button.
		main.pause();
		LoginActivity login = Ui.next(LoginActivity.class);
		// Weibo has no entry in UMShareAPI.accounts, so authorization fails at once with a toast
		// starting "授权失败".
		Ui.click(login, R.id.login_weibo);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
		Ui.click(login, R.id.login_qq);
		// Each poll idles the looper for a second so the failing avatar download can finish before
		// the toast is checked.
		Ui.waitFor("avatar failure", () -> {
			Ui.idle(1000);
			return ShadowToast.showedToast("头像获取失败，请重新登录！");
		});
		ShrefUtil data = new ShrefUtil(login, "data");
		// The server login does not depend on the avatar: ownerID appears and platform reads "QQ",
		// while avatarPath stays unset.
		Ui.waitFor("server login", () -> data.readString("ownerID") != null);
		assertEquals("QQ", data.readString("platform"));
		assertNull(data.readString("avatarPath"));
		main.resume();
		// With a third-party login but no avatar, the login button stays visible and shows the
		// sync-info text.
		Button sync = (Button) main.get().findViewById(R.id.btn_login);
		assertEquals("QQ Tom", Ui.text(main.get(), R.id.user_nick));
		assertEquals(View.VISIBLE, sync.getVisibility());
		assertEquals(login.getString(R.string.syncinfo), sync.getText().toString());

		// the sync button signs in again through LoginPopWindow, now with an avatar to fetch
		qq.put("iconurl", UrlKeyWordConfig.Server_base + "/avatar/qq1.png");
		qq.put("screen_name", "QQ Tim");
		Ui.click(main.get(), R.id.btn_login);
		// The popup is found through the application's shadow as the latest PopupWindow opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.login_qq).performClick();
		// Choosing QQ in the popup dismisses it before the sign-in completes.
		assertFalse(popup.isShowing());
		Ui.waitFor("avatar", () -> data.readString("avatarPath") != null);
		// The downloaded avatar is a non-empty file, and the main screen shows it and the new
		// nickname without a resume.
		assertTrue(new File(data.readString("avatarPath")).length() > 0);
		assertNotNull(((ImageView) main.get().findViewById(R.id.iv_main_tu)).getDrawable());
		assertEquals("QQ Tim", Ui.text(main.get(), R.id.user_nick));
		// Once an avatar is stored, a pause and resume hide the sync button.
		main.pause().resume();
		assertEquals(View.GONE, sync.getVisibility());
	}

	@Test
	public void registerWithSmsCaptcha() throws Exception {
		// Starts from LoginActivity so that navigation through the register button is covered as
		// well.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.click(login, R.id.btn_register);
		RegisterActivity register = Ui.next(RegisterActivity.class);
		Ui.type(register, R.id.inputName, "13900000003");
		Ui.click(register, R.id.sendbutton);
		// Waits until the text has arrived and the send button is disabled; the captcha is the
		// first 6 characters of the text.
		Ui.waitFor("captcha", () -> lastSms("13900000003") != null && !register.findViewById(R.id.sendbutton).isEnabled());
		String captcha = lastSms("13900000003").substring(0, 6);
		// Advances 61 seconds of looper time, by which point the send button must be enabled
		// again.
		Ui.idle(61000);
		assertTrue(register.findViewById(R.id.sendbutton).isEnabled());
		Ui.type(register, R.id.inputcaptcha, captcha);
		Ui.type(register, R.id.inputPassword, "Newacc1");
		Ui.type(register, R.id.inputconfirmPassword, "Newacc2");
		// the code passes only for the number it was sent to
		Ui.type(register, R.id.inputName, "17612349876");
		Ui.click(register, R.id.btn_register);
		assertEquals("验证码不正确，请检查！", ShadowToast.getTextOfLatestToast());
		Ui.type(register, R.id.inputName, "13900000003");
		// With the right number the captcha passes and the mismatched confirmation is reported
		// instead, so the captcha is checked before the passwords.
		Ui.click(register, R.id.btn_register);
		assertEquals("密码不一致，请重试！", ShadowToast.getTextOfLatestToast());
		Ui.type(register, R.id.inputconfirmPassword, "Newacc1");
		Ui.click(register, R.id.btn_register);
		// A successful sign-up finishes RegisterActivity and returns to LoginActivity.
		Ui.waitFor("register", register::isFinishing);
		Ui.next(LoginActivity.class);
		assertEquals(200, account("login", "13900000003", "Newacc1", ""));
		// Registering the same number again is refused with 409.
		assertEquals(409, account("register", "13900000003", "Newacc1", ""));
	}

	@Test
	public void updateNicknameAndPassword() throws Exception {
		assertEquals(200, account("register", "13900000004", "Passw0rd", "Old"));
		// Writing login and uid straight into the "data" preferences makes the app treat
		// 13900000004 as signed in without going through the login screen.
		ShrefUtil data = new ShrefUtil(RuntimeEnvironment.getApplication(), "data");
		data.write("login", true);
		data.write("uid", "13900000004");
		SteupActivity steup = Robolectric.buildActivity(SteupActivity.class).setup().get();
		Ui.click(steup, R.id.rl_setup_user);
		UpdateuserActivity update = Ui.next(UpdateuserActivity.class);
		Ui.type(update, R.id.inputName, "New");
		Ui.type(update, R.id.inputPassword, "Changed1");
		Ui.type(update, R.id.inputconfirmPassword, "Changed1");
		// Name and password change in one submit; both the stored nickname and the server's
		// password are updated.
		Ui.click(update, R.id.btn_login);
		Ui.waitFor("update", update::isFinishing);
		assertEquals("New", data.readString("nickname"));
		assertEquals(200, account("login", "13900000004", "Changed1", ""));
		assertEquals(401, account("login", "13900000004", "Passw0rd", ""));
		// the password alone: the nickname stays
		update = Robolectric.buildActivity(UpdateuserActivity.class).setup().get();
		Ui.type(update, R.id.inputPassword, "Again22x");
		Ui.type(update, R.id.inputconfirmPassword, "Again22x");
		Ui.click(update, R.id.btn_login);
		Ui.waitFor("update", update::isFinishing);
		assertEquals("New", data.readString("nickname"));
		assertEquals(200, account("login", "13900000004", "Again22x", ""));
		// a QQ user's stored uid names the account it signed up with on QQ
		Map<String, String> qq = new HashMap<String, String>();
		// Creates the QQ account on the server with a QQ login post, which carries no password.
		qq.put("type", "login");
		qq.put("accounts", "qq-4");
		qq.put("platform", SHARE_MEDIA.QQ.toString());
		qq.put("username", "QQ Old");
		new HttpGetUtil(null, null).sendPost(UrlKeyWordConfig.Login_url, qq);
		data.write("uid", "qq-4");
		update = Robolectric.buildActivity(UpdateuserActivity.class).setup().get();
		Ui.type(update, R.id.inputName, "Qnew");
		// Changes only the nickname, which has to work for an account that has no phone password.
		Ui.click(update, R.id.btn_login);
		Ui.waitFor("update", update::isFinishing);
		assertEquals("Qnew", data.readString("nickname"));
	}

	@Test
	public void logoutShowsTheVisitorAgain() {
		ShrefUtil data = new ShrefUtil(RuntimeEnvironment.getApplication(), "data");
		// The main screen is built and paused before the preferences are written, so only the
		// resume below re-reads them.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		data.write("login", true);
		data.write("nickname", "Tom");
		// Fakes a signed-in user of the app's own platform before the setup screen opens.
		data.write("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
		SteupActivity steup = Robolectric.buildActivity(SteupActivity.class).setup().get();
		Ui.click(steup, R.id.logout);
		// Logout asks for confirmation in a dialog; iv_dialog_schu confirms it, which clears login
		// and finishes the setup screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_dialog_schu).performClick();
		assertTrue(steup.isFinishing());
		assertFalse(data.readBoolean("login"));
		main.resume();
		assertEquals("游客", Ui.text(main.get(), R.id.user_nick));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.btn_login).getVisibility());
	}
}
