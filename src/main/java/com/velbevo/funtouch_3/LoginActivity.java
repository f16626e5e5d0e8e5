/*
 * Handles sign-in on one screen in three ways: phone number and password, a temporary password
 * sent by SMS, and third-party authorization through UMShareAPI. onClick checks the input, then
 * starts the network work on background threads. Those threads post result codes to timerHandler,
 * which shows toasts and, for third-party sign-in, opens MainActivity. Identity values (ownerID,
 * uid, nickname, tokens, login flag) and the temporary password with its time limit are kept in
 * the ShrefUtil store, where loginSxsjServer reads them back. onActivityResult has to forward to
 * UMShareAPI so that authListener receives the authorization result.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.qcloud.sms.SmsSingleSender;
import com.qcloud.sms.SmsSingleSenderResult;
import com.velbevo.tools.DownloadAndWriteTofiles;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.RegisterUtil;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.priritix.nation_1.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message.what codes posted to timerHandler. Each value must stay distinct because
	 * handleMessage switches on them; codes 6 and 7 share one branch.
	 */
	private final int LOGIN_FAIL = 1;
	private final int PASSWORD_FAIL = 2;
	private final int PASSWORD_SUC = 3;

	private final int LOGIN_3D_SUC = 4;
	private final int LOGIN_3D_FAIL = 5;
	private final int DOWALOAD_ICON_SUC = 6;
	private final int DOWALOAD_ICON_FAIL = 7;

	private TextView btn_login;
	private ImageButton btn_weibo;
	private ImageButton btn_qq;
	private ImageButton btn_weixin;
	private TextView tv_register;
	private EditText phone_captcha;
	private EditText phone_number;
	private EditText password_number;
	private EditText password_confirm;
	private TextView forgetPassword;
	private ShrefUtil shrefutil;
	private ProgressDialog loginProgress;
	private String phoneNumber;
	private String password;
	private String passwordTip;

	// Third-party login opens MainActivity only after both the server login and the avatar download are done
	private int login3d_avatar_flag;
	/**
	 * Becomes 1 only on LOGIN_3D_SUC and is never set on failure, so a failed server login never
	 * opens MainActivity, even when the avatar step finishes.
	 */
	private int login3d_self_flag;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the returned result to UMShareAPI, which passes the authorization outcome to
		// authListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Every value this screen saves or reads goes through this store, named "data".
		shrefutil = new ShrefUtil(this, "data");
		tv_register = (TextView) findViewById(R.id.btn_register);
		tv_register.setOnClickListener(this);

		phone_number = (EditText) findViewById(R.id.inputName);
		password_number = (EditText) findViewById(R.id.inputPassword);

		forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);

		btn_weibo = (ImageButton) findViewById(R.id.login_weibo);
		btn_qq = (ImageButton) findViewById(R.id.login_qq);
		btn_weixin = (ImageButton) findViewById(R.id.login_weixin);
		btn_weibo.setOnClickListener(this);
		btn_qq.setOnClickListener(this);
		btn_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Created on each click; it is used only for the phone and password format checks.
		RegisterUtil utilObject = new RegisterUtil();
		switch (v.getId()) {
		case R.id.btn_login:
			if (!Util.isConnectingToInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			phoneNumber = phone_number.getText().toString();
			// Length is checked before isMobileNum, so a 10-digit entry gets the incomplete-number
			// toast rather than the number-range one.
			if (phoneNumber == null || phoneNumber.length() != 11) {
				Toast.makeText(LoginActivity.this, "请输入完整手机号码！", Toast.LENGTH_LONG).show();
				return;
			}
			if (!utilObject.isMobileNum(phoneNumber)) {
				Toast.makeText(LoginActivity.this, "不是合法的手机号码号段，请检查！", Toast.LENGTH_LONG).show();
				return;
			}
			password = password_number.getText().toString();
			// Passwords shorter than 6 characters are rejected at once; longer ones must also pass
			// isPasswordNum.
			if (password == null || password.length() < 6) {
				Toast.makeText(LoginActivity.this, "手机密码至少6位，必须包含大小写字母和数字！", Toast.LENGTH_LONG).show();
				return;
			} else {
				if (!utilObject.isPasswordNum(password)) {
					Toast.makeText(LoginActivity.this, "密码必须包含大小写字母和数字，请检查！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Kept in a field so the worker thread in loginSxsjServer can dismiss it after the
			// request returns.
			loginProgress = new ProgressDialog(LoginActivity.this);
			loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginProgress.setMessage("正在登录");
			loginProgress.setIndeterminate(false);
			loginProgress.show();
			loginSxsjServer();
			break;
		case R.id.forgetPassword:
			if (!Util.isConnectingToInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			// tempPasswordTime is the epoch second written by PASSWORD_SUC (send time + 60).
			// Example: stored 1000060, now 1000015, gap 45, so the toast asks the user to wait 45
			// seconds.
			long expireTime = shrefutil.readLong("tempPasswordTime");
			long curTime = System.currentTimeMillis() / 1000;
			long gapTime = expireTime - curTime;
			if (gapTime > 0) {
				Toast.makeText(LoginActivity.this, "您已操作过，请在" + gapTime + "秒后再试！", Toast.LENGTH_LONG).show();
				return;
			}
			phoneNumber = phone_number.getText().toString();
			if (phoneNumber == null || phoneNumber.length() != 11) {
				Toast.makeText(LoginActivity.this, "请输入完整手机号码！", Toast.LENGTH_LONG).show();
				return;
			}
			if (!utilObject.isMobileNum(phoneNumber)) {
				Toast.makeText(LoginActivity.this, "不是合法的手机号码号段，请检查！", Toast.LENGTH_LONG).show();
				return;
			}
			loginProgress = new ProgressDialog(LoginActivity.this);
			loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginProgress.setMessage("正在找回密码");
			loginProgress.setIndeterminate(false);
			loginProgress.show();

			// Saved under phone + "password" before sending, so loginSxsjServer can compare the
			// typed password with it. It is stored even if the SMS later fails.
			final String localPassword = new RegisterUtil().MakePassword();
			shrefutil.write(phoneNumber + "password", localPassword);
			passwordTip = localPassword + "为您的密码，请登录后及时修改。";
			new Thread(new Runnable() {
				public void run() {
					int appid = 0;
					String appkey = "YOUR_SMS_APP_KEY";
					try {
						SmsSingleSender singleSender = new SmsSingleSender(appid, appkey);
						String nationCode = "86";
						// A result of 0 counts as success. Any other result, or an exception,
						// posts PASSWORD_FAIL, and the cooldown time is then not written.
						SmsSingleSenderResult singleSenderResult = singleSender.send(0, nationCode, phoneNumber,
								passwordTip, "", "");
						loginProgress.dismiss();
						if (singleSenderResult.result == 0) {
							Message msg = new Message();
							msg.what = PASSWORD_SUC;
							timerHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = PASSWORD_FAIL;
							timerHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = PASSWORD_FAIL;
						timerHandler.sendMessage(msg);
					}
				}
			}).start();
			break;
		case R.id.login_weibo:
			if (!Util.isConnectingToInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			// The three platform buttons differ only in the SHARE_MEDIA value; all of them report
			// to authListener.
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
			break;
		case R.id.login_qq:
			if (!Util.isConnectingToInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
			break;
		case R.id.login_weixin:
			if (!Util.isConnectingToInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
			break;
		case R.id.btn_register:
			Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(registerIntent);
			// finish takes the login screen off the back stack once the registration screen opens.
			finish();
			break;
		default:
			break;

		}
	}

	/**
	 * Receives UMShareAPI results. onComplete starts two tasks that run on their own: the server
	 * login on a thread and the avatar download. Their outcomes meet in timerHandler.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			// 授权开始的回调
			Toast.makeText(LoginActivity.this, "开始授权：" + platform.toString(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Both flags are reset so that a second authorization does not reuse results from an
			// earlier attempt.
			login3d_self_flag = 0;
			login3d_avatar_flag = 0;
			loginProgress = new ProgressDialog(LoginActivity.this);
			loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginProgress.setMessage("授权成功，正在登录");
			loginProgress.setIndeterminate(false);
			loginProgress.show();

			// The user key is read from "id" and, only when that is absent, from "uid".
			uid = data.get("id");
			if (null == uid) {
				uid = data.get("uid");
			}
			nickname = data.get("screen_name");
			iconurl = data.get("iconurl");
			refreshToken = data.get("refreshToken");
			accessToken = data.get("accessToken");

			String avatar_hd = data.get("avatar_hd");

			// A non-empty avatar_hd replaces iconurl, so the larger image is the one downloaded
			// and compared with lastIconUrl.
			if (null != avatar_hd && !avatar_hd.isEmpty()) {
				iconurl = avatar_hd;
			}
			fromplatform = platform.toString();
			shrefutil.write("platform", fromplatform);

			shrefutil.write("uid", uid);
			shrefutil.write("nickname", nickname);
			shrefutil.write("accessToken", accessToken);
			shrefutil.write("refreshToken", refreshToken);
			// login is written as true before the server answers; LOGIN_3D_FAIL sets it back to
			// false.
			shrefutil.write("login", true);

			new Thread(new Runnable() {

				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "login");
					params.put("accounts", uid);
					params.put("platform", fromplatform);
					params.put("token", accessToken);
					params.put("username", nickname);
					HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
					String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Login_url, params);
					loginProgress.dismiss();
					if (mResult != null) {
						try {
							JSONObject object = new JSONObject(mResult);
							int status = object.optInt("code");
							// Codes 200 and 500 are both accepted as success, and the id in the
							// data object becomes ownerID.
							if (status == 200 || status == 500) {
								JSONObject obj = object.optJSONObject("data");
								String myID = obj.optString("id");
								shrefutil.write("ownerID", myID);
								Message msg = new Message();
								msg.what = LOGIN_3D_SUC;
								timerHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = LOGIN_3D_FAIL;
								timerHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = LOGIN_3D_FAIL;
							timerHandler.sendMessage(msg);
						}
					}
				}
			}).start();

			// Called on the UI thread while the login thread above is still running.
			downloadAvatar(nickname, iconurl, uid);
		}

		private void downloadAvatar(String nickname, String iconurl, String uid) {

			// The local file path is derived from uid and the URL by Util.GetImageNameFromUrl.
			avatarPath = Util.GetImageNameFromUrl(LoginActivity.this, uid, iconurl);
			String lastIconUrl = shrefutil.readString("lastIconUrl");
			// When the URL equals the last one downloaded, the existing file is reused and success
			// is posted without a download. lastIconUrl is written only after a download succeeds
			// (loginHandler case 1).
			if (null != lastIconUrl && lastIconUrl.equals(iconurl)) {
				Message msg = new Message();
				msg.what = DOWALOAD_ICON_SUC;
				timerHandler.sendMessage(msg);
			} else {
				try {
					// The outcome arrives later on loginHandler as what 0 (failure) or 1
					// (success).
					new DownloadAndWriteTofiles().download(LoginActivity.this, avatarPath, iconurl, loginHandler);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = DOWALOAD_ICON_FAIL;
					timerHandler.sendMessage(msg);
				}
			}
		}

		// State shared by onComplete, its login thread, downloadAvatar and loginHandler.
		// onComplete replaces fromplatform with the platform name.
		private String fromplatform = "owner";
		private String uid;
		private String iconurl;
		private String nickname;
		private String avatarPath;
		private String refreshToken;
		private String accessToken;

		// Turns the downloader's 0/1 codes into DOWALOAD_ICON_FAIL or DOWALOAD_ICON_SUC. Both set
		// the avatar flag, so a failed download still lets sign-in finish, with a toast shown.
		private Handler loginHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(LoginActivity.this, "头像获取失败，请重新登录！", Toast.LENGTH_LONG).show();
					Message downmsg1 = new Message();
					downmsg1.what = DOWALOAD_ICON_FAIL;
					timerHandler.sendMessage(downmsg1);
					break;
				case 1:
					shrefutil.write("lastIconUrl", iconurl);
					shrefutil.write("avatarPath", avatarPath);
					Message downmsg = new Message();
					downmsg.what = DOWALOAD_ICON_SUC;
					timerHandler.sendMessage(downmsg);
					break;
				}
				super.handleMessage(msg);
			}
		};

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(LoginActivity.this, "授权失败，请重试：" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(LoginActivity.this, "取消授权了", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * If the typed password equals the stored temporary one and tempPasswordTime is still in the
	 * future, the request type becomes "super". If that time has passed, the stored temporary
	 * password is cleared and a normal login is sent. Example: the SMS is sent at t, so the limit
	 * is t+60. Logging in at t+30 sends "super"; logging in at t+90 sends "login" and erases the
	 * stored password.
	 */
	private void loginSxsjServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String tempPassword = shrefutil.readString(phoneNumber + "password");
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "login");
				if (null != tempPassword && tempPassword.equals(password)) {
					long expireTime = shrefutil.readLong("tempPasswordTime");
					long curTime = System.currentTimeMillis() / 1000;
					if (expireTime > curTime) {
						params.put("type", "super");
					} else {
						shrefutil.write(phoneNumber + "password", "");
					}
				}
				params.put("accounts", phoneNumber);
				params.put("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
				// The password is sent both as token and as password.
				params.put("token", password);
				params.put("password", password);
				HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
				String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Login_url, params);
				loginProgress.dismiss();
				if (mResult != null) {
					try {
						JSONObject object = new JSONObject(mResult);
						int status = object.optInt("code");
						if (status == 200 || status == 500) {
							JSONObject obj = object.optJSONObject("data");
							String myID = obj.optString("id");
							String username = obj.optString("username");
							// optString returns "" for a missing key, so the phone number then
							// becomes the nickname.
							if (null == username || username.isEmpty()) {
								username = phoneNumber;
							}
							shrefutil.write("ownerID", myID);
							shrefutil.write("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
							shrefutil.write("uid", phoneNumber);
							shrefutil.write("nickname", username);
							shrefutil.write("accessToken", "");
							shrefutil.write("refreshToken", "");
							shrefutil.write("login", true);
							// On success this thread stores the self-user identity with empty
							// tokens and opens MainActivity directly, without going through
							// timerHandler.
							finish();
							Intent mainpageIntent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(mainpageIntent);
						} else {
							Message msg = new Message();
							msg.what = LOGIN_FAIL;
							timerHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = LOGIN_FAIL;
						timerHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

	/**
	 * Bound to the main thread, where the activity creates it. Toasts and screen changes requested
	 * by worker threads run here.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_FAIL:
				Toast.makeText(LoginActivity.this, "登录失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			case PASSWORD_FAIL:
				Toast.makeText(LoginActivity.this, "找回密码失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			case PASSWORD_SUC:
				Toast.makeText(LoginActivity.this, "密码已发送到您的手机，请在5分钟内登录修改！", Toast.LENGTH_LONG).show();
				// Stores now + 60 seconds as tempPasswordTime. The same value is both the
				// forget-password cooldown and the end of the temporary password's validity in
				// loginSxsjServer.
				long curTime = System.currentTimeMillis() / 1000 + 60l;
				shrefutil.write("tempPasswordTime", curTime);
				break;
			case LOGIN_3D_SUC:
				login3d_self_flag = 1;
				Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();
				if (login3d_avatar_flag == 1) {
					finish();
					Intent icon_mainpageIntent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(icon_mainpageIntent);
				}
				break;
			case LOGIN_3D_FAIL:
				Toast.makeText(LoginActivity.this, "网络差，登录失败，请重试！", Toast.LENGTH_LONG).show();
				shrefutil.write("login", false);
				break;
			case DOWALOAD_ICON_SUC:
			case DOWALOAD_ICON_FAIL:
				// Success and failure are handled alike; the avatar step is only marked as
				// finished.
				login3d_avatar_flag = 1;
				if (login3d_self_flag == 1) {
					finish();
					Intent icon_mainpageIntent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(icon_mainpageIntent);
				}
				break;
			}
		}
	};
}
