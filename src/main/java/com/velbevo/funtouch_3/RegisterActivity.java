/*
 * Registers an account by phone number. The send button checks the number, makes a random
 * six-digit code and sends it by SMS on a worker thread; on success the handler starts a 60-second
 * countdown. The register button checks the number again, compares the typed code and the number
 * it was sent to, checks the password rules and the confirmation, then posts the account on a
 * worker thread. Success opens LoginActivity, and failures come back through the handler. A click
 * on either button first requires a network connection.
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
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.qcloud.sms.SmsSingleSender;
import com.qcloud.sms.SmsSingleSenderResult;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.RegisterUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.priritix.nation_1.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册：短信验证码（60 秒后可重发）、密码与确认密码，提交 Login_url 的 "register"，成功后去登录。
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes that worker threads send to timerHandler.
	 */
	private final int CAPTCHA_SUC = 1;
	private final int CAPTCHA_FAIL = 2;
	private final int REGISTER_FAIL = 3;
	private Runnable timerRnnable;
	/**
	 * Seconds left before the code can be sent again.
	 */
	private int timercount = 0;
	/**
	 * Created on the main thread, so handleMessage runs there and may show Toasts and change the
	 * button.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAPTCHA_SUC:
				Toast.makeText(RegisterActivity.this, "验证码已发送到您的手机！", Toast.LENGTH_LONG).show();
				// Set to 60 before the first tick, so the button first reads "60s".
				timercount = 60;
				btn_captcha.setEnabled(false);
				timerHandler.post(timerRnnable);
				break;
			case CAPTCHA_FAIL:
				Toast.makeText(RegisterActivity.this, "验证码发送失败，请重试！", Toast.LENGTH_LONG).show();
				break;
			case REGISTER_FAIL:
				Toast.makeText(RegisterActivity.this, "注册失败，请重试！", Toast.LENGTH_LONG).show();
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
	private String captchaPhone;
	private Button btn_register;
	private Button btn_captcha;
	private EditText phone_captcha;
	private EditText password_confirm;
	private EditText phone_number;
	private EditText password_number;
	private ProgressDialog loginProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		phone_number = (EditText) findViewById(R.id.inputName);
		phone_captcha = (EditText) findViewById(R.id.inputcaptcha);
		password_number = (EditText) findViewById(R.id.inputPassword);
		password_confirm = (EditText) findViewById(R.id.inputconfirmPassword);
		btn_captcha = (Button) findViewById(R.id.sendbutton);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_captcha.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		// 倒计时：每秒减一，到 0 时可重发
		timerRnnable = new Runnable() {
			@Override
			public void run() {
				if (timercount > 0) {
					btn_captcha.setText(timercount + "s");
					timercount--;
					timerHandler.postDelayed(this, 1000);
				} else {
					btn_captcha.setText(R.string.duanxin);
					btn_captcha.setEnabled(true);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so the runnable does not touch views after destroy.
		timerHandler.removeCallbacks(timerRnnable);
	}

	/** 与 LoginActivity 相同：11 位且是合法号段 */
	private boolean checkPhone(RegisterUtil utilObject) {
		// Also sets the phoneNumber field, which the SMS thread and the register branch read.
		phoneNumber = phone_number.getText().toString();
		if (phoneNumber.length() != 11) {
			Toast.makeText(this, "请输入完整手机号码！", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!utilObject.isMobileNum(phoneNumber)) {
			Toast.makeText(this, "不是合法的手机号码号段，请检查！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		RegisterUtil utilObject = new RegisterUtil();
		if (!Util.isConnectingToInternet(this)) {
			Toast.makeText(this, "网络未连接，请检查网络！", Toast.LENGTH_LONG).show();
			return;
		}
		switch (v.getId()) {
		case R.id.sendbutton:
			if (!checkPhone(utilObject)) {
				return;
			}
			// 100000 + nextInt(900000) ranges from 100000 to 999999, so the code always has six
			// digits.
			captcha = String.valueOf(100000 + new Random().nextInt(900000));
			// Records which number got the code. If the number is edited afterwards, registration
			// is refused.
			captchaPhone = phoneNumber;
			captchaTip = captcha + "为您的注册验证码。";
			new Thread(new Runnable() {
				public void run() {
					// Sends with country code "86" to the phoneNumber field as it is when the
					// thread runs.
					SmsSingleSenderResult result = new SmsSingleSender(0, "YOUR_SMS_APP_KEY").send(0, "86",
							phoneNumber, captchaTip, "", "");
					// A result of 0 counts as sent. The worker posts to the handler because it
					// cannot touch the UI.
					timerHandler.sendEmptyMessage(result.result == 0 ? CAPTCHA_SUC : CAPTCHA_FAIL);
				}
			}).start();
			break;
		case R.id.btn_register:
			if (!checkPhone(utilObject)) {
				return;
			}
			// captcha is null until a code has been sent, so registering before that fails here.
			if (captcha == null || !captcha.equals(phone_captcha.getText().toString()) || !phoneNumber.equals(captchaPhone)) {
				Toast.makeText(this, "验证码不正确，请检查！", Toast.LENGTH_LONG).show();
				return;
			}
			password = password_number.getText().toString();
			if (!utilObject.isPasswordNum(password)) {
				Toast.makeText(this, "手机密码至少6位，必须包含大小写字母和数字！", Toast.LENGTH_LONG).show();
				return;
			}
			passwordConfirm = password_confirm.getText().toString();
			if (!passwordConfirm.equals(password)) {
				Toast.makeText(this, "密码不一致，请重试！", Toast.LENGTH_LONG).show();
				return;
			}
			// The dialog is dismissed from the worker thread once the request returns.
			loginProgress = new ProgressDialog(this);
			loginProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loginProgress.setMessage("正在注册");
			loginProgress.show();
			registerSxsjServer();
			break;
		}
	}

	/** 提交注册；code 200 或 500 为成功，转到登录页 */
	private void registerSxsjServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "register");
				params.put("accounts", phoneNumber);
				params.put("platform", UrlKeyWordConfig.SELF_USER_PLATFORM);
				params.put("token", password);
				params.put("password", password);
				params.put("username", phoneNumber);
				// Posts type "register" and the platform constant to Login_url, with the phone
				// number as account and username and the password as both token and password.
				String mResult = new HttpGetUtil(null, null).sendPost(UrlKeyWordConfig.Login_url, params);
				loginProgress.dismiss();
				try {
					int status = new JSONObject(mResult).optInt("code");
					// optInt gives 0 for a missing code, so only 200 or 500 count as success. Any
					// other code, or a JSONException, falls through to REGISTER_FAIL.
					if (status == 200 || status == 500) {
						// The Toast and the activity start are run on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(RegisterActivity.this, "注册成功，请登录！", Toast.LENGTH_LONG).show();
								startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
								finish();
							}
						});
						// Returns so that the failure message below is not sent.
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				timerHandler.sendEmptyMessage(REGISTER_FAIL);
			}
		}).start();
	}
}
