/*
 * Lets the signed-in user change their nickname, password, or both. onClick checks on the main
 * thread, in this order: network, a name without spaces, the password rule, the confirmation, and
 * that at least one field changed. It then shows a spinner and calls loginSxsjServer, which posts
 * on a new thread using the uid from the "data" preferences. Failures reach the UI through a
 * REGISTER_FAIL message to timerHandler, because a toast has to be shown on the main thread.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.RegisterUtil;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.priritix.nation_1.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateuserActivity extends Activity implements View.OnClickListener {

	private final int CAPTCHA_SUC = 1;
	private final int CAPTCHA_FAIL = 2;
	private final int REGISTER_FAIL = 3;
	private Runnable timerRnnable;
	private int timercount = 0;
	/**
	 * The Handler is created when the activity is constructed, on the main thread, so
	 * handleMessage runs there even when the message is sent from the worker thread.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REGISTER_FAIL:
					Toast.makeText(UpdateuserActivity.this, "更新用户信息失败，请重试！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};

	private String passwordConfirm;
	private String phoneNumber;
	private String password;
	private String captchaTip;
	private String captcha;
	private Button btn_register;
	private EditText password_confirm;
	private EditText phone_number;
	private EditText password_number;
	private ShrefUtil shrefutil;
	private ProgressDialog loginProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuserinfo);
		shrefutil = new ShrefUtil(this, "data");
		phone_number = (EditText) findViewById(R.id.inputName);
		password_number = (EditText) findViewById(R.id.inputPassword);
		password_confirm = (EditText) findViewById(R.id.inputconfirmPassword);
		btn_register = (Button) findViewById(R.id.btn_login);
		btn_register.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		RegisterUtil utilObject = new RegisterUtil();
		switch (v.getId()) {
			case R.id.btn_login:
				if (!Util.isConnectingToInternet(UpdateuserActivity.this)) {
					Toast.makeText(UpdateuserActivity.this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
				} else {
					phoneNumber = phone_number.getText().toString();
					// The name passes when it is empty or contains no space. "a b" skips all the
					// password checks and shows the '名称不能带空格和符号' toast.
					if (phoneNumber == null|| phoneNumber.length() == 0 || !phoneNumber.contains(" ")) {
						password = password_number.getText().toString();
						// A password under 6 characters, empty included, skips the isPasswordNum
						// check and counts as unchanged, so it is sent empty.
						if (password == null || password.length()<6|| utilObject.isPasswordNum(password)) {
							// 只有填写了新密码时才校验确认密码
							boolean passwordChanged = password != null && password.length() >= 6;
							// Example: "abc" gives passwordChanged false, so the password is reset
							// to "" and the confirmation field is never read. A password of six or
							// more characters reaches here only after isPasswordNum returned true.
							if (passwordChanged) {
								passwordConfirm = password_confirm.getText().toString();
							} else {
								password = "";
							}
							// The confirmation is checked only for a changed password and must
							// equal it exactly. An empty or different confirmation shows the
							// mismatch toast.
							if (passwordChanged && (passwordConfirm == null || passwordConfirm.length() < 6
									|| !passwordConfirm.equals(password))) {
								Toast.makeText(UpdateuserActivity.this, "密码不一致，请重试！", Toast.LENGTH_LONG).show();
							} else {
								// An unchanged password is already "" at this point, so this
								// rejects only the case where the name and the password are both
								// empty.
								if ((phoneNumber == null|| phoneNumber.length() == 0) && (password == null || password.length()<6)) {
									Toast.makeText(UpdateuserActivity.this,"昵称，密码至少修改一项才能提交！", Toast.LENGTH_LONG).show();
								} else {
									// The dialog is created before the thread starts, so
									// loginProgress is set by the time the worker dismisses it.
									loginProgress = new ProgressDialog(UpdateuserActivity.this);
									loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									loginProgress.setMessage("正在修改用户信息");
									loginProgress.setIndeterminate(false);
									loginProgress.show();
									loginSxsjServer();
								}
							}

						} else {
							Toast.makeText(UpdateuserActivity.this,"密码必须包含大小写字母和数字，请检查！", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(UpdateuserActivity.this, "名称不能带空格和符号！", Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	/**
	 * Runs the POST off the main thread. Both "token" and "password" carry the password. Codes 200
	 * and 500 both save a nickname that was entered and finish. A null result only dismisses the progress dialog,
	 * with no message. Other codes or bad JSON post REGISTER_FAIL.
	 */
	private void loginSxsjServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "update");
				// The account comes from the "uid" key of the "data" preferences, and the platform
				// value comes from UrlKeyWordConfig.
				String uid = shrefutil.readString("uid");
				params.put("accounts",uid);
				params.put("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
				params.put("token", password);
				params.put("username", phoneNumber);
				params.put("password", password);
				HttpGetUtil httpGetUtil = new HttpGetUtil(null, null);
				String mResult = httpGetUtil.sendPost(UrlKeyWordConfig.Login_url, params);
				loginProgress.dismiss();
				if (null != mResult) {
					try {
						JSONObject jsonObject = new JSONObject(mResult);
						int status = jsonObject.optInt("code");
						if (status == 200||status==500) {
							// The stored nickname changes only when a name was typed. A
							// password-only update leaves the old nickname in place.
							if (phoneNumber.length() > 0) {
								shrefutil.write("nickname", phoneNumber);
							}
							finish();
						} else {
							Message msg = new Message();
							msg.what = REGISTER_FAIL;
							timerHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = REGISTER_FAIL;
						timerHandler.sendMessage(msg);
					}
				}
			}
		}).start();
	}

}
