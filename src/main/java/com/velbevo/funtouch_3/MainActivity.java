/*
 * Main screen that shows the current login state (nickname and avatar), opens the other screens on
 * click, starts cloud note sync and receives third-party login results through authListener. Login
 * data lives in the "data" preference store: authListener writes it, and onCreate and onResume
 * read it back to pick the avatar source. A worker thread started in onCreate runs duqu, then
 * mingcheng, which lists the installed packages as JSON objects and publishes them in the static
 * lists of Quanjia. onActivityResult handles result codes 201 and 202 from other screens, which
 * store a picture path and start FuchuangService. It also handles the camera, gallery and crop
 * chain.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.velbevo.manager.MyWindowManager;
import com.velbevo.service.FuchuangService;
import com.velbevo.tools.CloudNoteNetProcess;
import com.velbevo.tools.DownloadAndWriteTofiles;
import com.velbevo.tools.HttpGetUtil;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.DialogView1;
import com.velbevo.view.LoginPopWindow;
import com.velbevo.view.RoundImageView;
import com.velbevo.wedgit.util;
import com.priritix.nation_1.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	private static final int CAMERA_WITH_DATA = 0;
	/**
	 * The crop step also starts with this request code, so a crop result comes back through the
	 * same case in onActivityResult as a gallery pick.
	 */
	private  static final int PHOTO_PICKED_WITH_DATA=1;
	/**
	 * Built once, when the class loads, from the external storage root; getPicFromCapture creates
	 * it only if it is missing.
	 */
	private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	private Button btn_login;
	private View	mainlayout_zhuti;
	private ImageView iv_zhuti;
	private ImageView ic_n_screen_max_dark;
	private LinearLayout  iv_help_main;
	private LinearLayout ll_main;

	private TextView tv_userName;
	private RoundImageView roundimg_avatar;
	private Intent intent;

	private ShrefUtil shrefutil;
	private ShrefUtil prefStore;
	private RoundImageView iv_main_tu;
	private ImageView iv_main_bang;
	private ImageView iv_main_she;
	private ImageView iv_main_sui;
	private TextView tv_main_bang;
	private TextView tv_main_she;
	private TextView tv_main_sui;
	private TextView tv_main_zhu;
	/**
	 * Receives login results from LoginPopWindow. Its fields hold the values of the latest login,
	 * which onComplete, loginSxsjServer, updateLoginUI and loginHandler all share.
	 */
	private UMAuthListener authListener=new UMAuthListener() {
		private String accessToken;

		private String uid;
		private String nickname;
		private String refreshToken;
		private String iconurl;
		// Stays "owner" until onComplete replaces it with the platform name, which loginSxsjServer
		// then sends to the server.
		private String fromplatform="owner";
		private String avatarPath;
		// Created while the activity is being built, so it runs on the main thread. That makes it
		// safe to touch views when DownloadAndWriteTofiles posts here. Message 0 shows the sync
		// button and a failure toast; message 1 records the download.
		private Handler loginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what){
					case 0:
						btn_login.setText(R.string.syncinfo);
						btn_login.setVisibility(View.VISIBLE);
						Toast.makeText(MainActivity.this, "头像获取失败，请重新登录！",
								Toast.LENGTH_LONG).show();
						break;
					case 1:
						// lastIconUrl is written only after a successful download. After a failure
						// it stays unchanged, so the next login with the same URL downloads again.
						shrefutil.write("lastIconUrl", iconurl);
						shrefutil.write("avatarPath", avatarPath);
						File myfile=new File(avatarPath);
						if (myfile.exists()){
							roundimg_avatar.setImageURI(Uri.fromFile(myfile));

						}
						break;
					default:
						break;

				}
				super.handleMessage(msg);
			}
		};

		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(MainActivity.this, "登录成功了", Toast.LENGTH_LONG).show();
			// Uses "id" when present and falls back to "uid" when the platform's map has no "id"
			// entry.
			uid = data.get("id");
			if (uid==null){
				uid = data.get("uid");
			}
			nickname = data.get("screen_name");
			iconurl = data.get("iconurl");
			refreshToken = data.get("refreshToken");
			accessToken = data.get("accessToken");
			String avatar_hd = data.get("avatar_hd");
			// A non-empty "avatar_hd" URL replaces "iconurl". That URL is then used both for the
			// file name and for the download.
			if (avatar_hd!=null && !avatar_hd.isEmpty()){
				iconurl=avatar_hd;
			}
			fromplatform = platform.toString();
			// These keys, including login=true, are what onCreate and onResume read later to
			// rebuild the screen. They are written before the server call and the UI update.
			shrefutil.write("platform", fromplatform);
			shrefutil.write("uid", uid);
			shrefutil.write("nickname", nickname);
			shrefutil.write("accessToken", accessToken);
			shrefutil.write("refreshToken", refreshToken);
			shrefutil.write("login", true);

			// The server post runs on its own thread because Android does not allow network I/O on
			// the main thread. The UI update below does not wait for it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					loginSxsjServer();
				}
			}).start();

			updateLoginUI(nickname,iconurl,uid);


		}

		// Posts the login fields to Login_url. Only response code 200 or 500 stores data.id as
		// "ownerID". A null response, any other code or malformed JSON leaves "ownerID" as it was,
		// and JSON errors are only printed.
		private void loginSxsjServer() {
			Map<String,String> params=new HashMap<String, String>();
			params.put("type","login");
			params.put("accounts",uid);
			params.put("platform",fromplatform);
			params.put("token",accessToken);
			params.put("username",nickname);
			HttpGetUtil httpGetUtil=new HttpGetUtil(null,null);
			String mResult=httpGetUtil.sendPost(UrlKeyWordConfig.Login_url,params);
			if (mResult != null) {
				try {
					JSONObject object = new JSONObject(mResult);
					int status = object.optInt("code");
					if (status == 200 || status == 500) {
						JSONObject data = object.optJSONObject("data");
						String myID = data.optString("id");
						shrefutil.write("ownerID", myID);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		// Shows the name at once and shows the cached avatar file if it exists. It downloads only
		// when iconurl differs from the saved lastIconUrl. For example, logging in again with the
		// same URL and an existing file makes no download.
		private void updateLoginUI(String nickname, String iconurl,String uid) {
			btn_login.setVisibility(View.GONE);
			tv_userName.setText(nickname);

			// The file path comes from uid and iconurl. It is stored in the field because
			// loginHandler saves it as "avatarPath" once the download succeeds.
			avatarPath=Util.GetImageNameFromUrl(MainActivity.this,uid,iconurl);

			File myfile=new File(avatarPath);
			if (myfile.exists()){
				roundimg_avatar.setImageURI(Uri.fromFile(myfile));

			}

			String lastIconUrl = shrefutil.readString("lastIconUrl");
			if (lastIconUrl == null || !lastIconUrl.equals(iconurl)) {
				try {
					// If download itself throws, the sync button is shown again so the user can
					// retry the login.
					new DownloadAndWriteTofiles().download(MainActivity.this,avatarPath,iconurl,loginHandler);
				} catch (Exception e) {
					e.printStackTrace();
					btn_login.setText(R.string.syncinfo);
					btn_login.setVisibility(View.VISIBLE);
				}
			}


		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

			Toast.makeText(MainActivity.this, "登录失败，请重试："+throwable.getMessage(),
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i) {

			Toast.makeText(MainActivity.this, "取消了",
					Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Reports share outcomes by toast only.
	 */
	private UMShareListener shareListener=new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA share_media) {
			Toast.makeText(MainActivity.this, "成功了",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA share_media, Throwable throwable) {
			Toast.makeText(MainActivity.this,  "失败"+throwable.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media) {
			Toast.makeText(MainActivity.this, "取消了",Toast.LENGTH_LONG).show();
		}
	};
	private PackageManager pm;
	/**
	 * Receives one JSON object per launchable package, plus com.android.phone; mingcheng fills it
	 * and passes it on as Quanjia.items.
	 */
	private List<JSONObject> items = new ArrayList<JSONObject>();
	/**
	 * Subset of items whose package name util.checkPackageName accepts; published as
	 * Quanjia.gameitems.
	 */
	private List<JSONObject> gameitems = new ArrayList<JSONObject>();
	/**
	 * Entries decoded from the "changyongls" preference string. mingcheng matches app labels
	 * against them to set "state".
	 */
	private List<JSONObject> items1=new ArrayList<JSONObject>();
	/**
	 * Set to the number of entries loaded into items1.
	 */
	private int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		shrefutil = new ShrefUtil(this, "data");

		// The dialog needs both the preference "fuchuangtixing" set to "1" and the static
		// Quanjia.fuchuangtixing still at 0. Setting the static to 1 stops it from showing again
		// while the class stays loaded.
		if ("1".equals(shrefutil.readString("fuchuangtixing"))) {

			if (Quanjia.fuchuangtixing == 0) {
				DialogView1 dv = new DialogView1(this);
				dv.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dv.show();
				Quanjia.fuchuangtixing = 1;
			}

		}

		btn_login = (Button) findViewById(R.id.btn_login);
		tv_userName=(TextView)findViewById(R.id.user_nick);
		roundimg_avatar=(RoundImageView)findViewById(R.id.iv_main_tu);
		roundimg_avatar.setOnClickListener(this);
		// Three avatar sources: logged out shows the default picture; SELF_USER_PLATFORM uses the
		// "tupian" path in "data1" with R.drawable.nv as fallback; any other platform uses
		// "avatarPath" in "data". When no path was ever saved, the button switches to the sync
		// label so the user can log in again.
		if (!shrefutil.readBoolean("login")){
			btn_login.setText(R.string.login);
			btn_login.setVisibility(View.VISIBLE);
			tv_userName.setText(R.string.visitor);
			roundimg_avatar.setImageResource(R.drawable.wallpaper);
		}else {
			String nickname=shrefutil.readString("nickname");
			tv_userName.setText(nickname);
			btn_login.setVisibility(View.GONE);
			String avatarPath=shrefutil.readString("avatarPath");
			String platforType=shrefutil.readString("platform");
			if (platforType.equals(UrlKeyWordConfig.SELF_USER_PLATFORM)){
				ShrefUtil relogin = new ShrefUtil(this, "data1");
				String iconPath=relogin.readString("tupian");
				if (iconPath!=null){
					File myIconfile=new File(iconPath);
					if (myIconfile.exists()){
						roundimg_avatar.setImageURI(Uri.fromFile(myIconfile));
					}else {
						roundimg_avatar.setImageResource(R.drawable.nv);
					}
				}else{
					roundimg_avatar.setImageResource(R.drawable.nv);
				}
			}else {
				if (avatarPath!=null){
					File myfile=new File(avatarPath);
					if (myfile.exists()){
						roundimg_avatar.setImageURI(Uri.fromFile(myfile));
					}else {
						roundimg_avatar.setImageResource(R.drawable.wallpaper);
						Toast.makeText(MainActivity.this, "头像获取失败，请重新登录！",
								Toast.LENGTH_LONG).show();

					}
				}else{
					roundimg_avatar.setImageResource(R.drawable.wallpaper);
					btn_login.setText(R.string.syncinfo);
					btn_login.setVisibility(View.VISIBLE);
					Toast.makeText(MainActivity.this, "头像获取失败，请重新登录！",
							Toast.LENGTH_LONG).show();

				}
			}


		}

		btn_login.setOnClickListener(this);

		ic_n_screen_max_dark = (ImageView) findViewById(R.id.ic_n_screen_max_dark);
		ic_n_screen_max_dark.setOnClickListener(this);


		iv_help_main= (LinearLayout) findViewById(R.id.iv_help_main);
		iv_help_main.setOnClickListener(this);

		LinearLayout morelayou = (LinearLayout) findViewById(R.id.mainlayout_more);
		morelayou.setOnClickListener(this);
		LinearLayout steup = (LinearLayout) findViewById(R.id.mainlayout_setup);
		steup.setOnClickListener(this);


		ll_main = (LinearLayout) findViewById(R.id.ll_main);


		mainlayout_zhuti= findViewById(R.id.mainlayout_zhuti);
		mainlayout_zhuti.setOnClickListener(this);
		iv_zhuti = (ImageView) findViewById(R.id.iv_zhuti);
		// duqu and mingcheng go through every installed package, so they run off the main thread,
		// and onCreate returns without waiting.
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				duqu();
			}
		});
		t.start();



		 // Same view id as roundimg_avatar, so both fields refer to one view.
		 iv_main_tu = (RoundImageView) findViewById(R.id. iv_main_tu);
		 iv_main_bang = (ImageView) findViewById(R.id. iv_main_bang);
		 iv_main_she = (ImageView) findViewById(R.id. iv_main_she);
		 iv_main_sui = (ImageView) findViewById(R.id. iv_main_sui);
		tv_main_bang = (TextView) findViewById(R.id. tv_main_bang);
		tv_main_she = (TextView) findViewById(R.id. tv_main_she);
		tv_main_sui = (TextView) findViewById(R.id. tv_main_sui);
		tv_main_zhu = (TextView) findViewById(R.id. tv_main_zhu);

	}

	@Override
	public void onClick(View v) {
		// Each case either starts another screen or runs a local action. Ids not listed are
		// ignored.
		switch (v.getId()) {
			case R.id.btn_login:
				// Logged in, the button offers to sign in again ("syncinfo") through the platforms.
				if (shrefutil.readBoolean("login")) {
					new LoginPopWindow(this, authListener).showAtLocation(btn_login, Gravity.CENTER, 0, 0);
					break;
				}
				// Logged-out users go to the full login screen instead of the platform popup.
				Intent logintent=new Intent(MainActivity.this,LoginActivity.class);
				startActivity(logintent);
				break;
			case R.id.ic_n_screen_max_dark:

				Animation syncShake = AnimationUtils.loadAnimation(this,R.anim.shake);
				syncShake.reset();
				// setFillAfter keeps the view at the animation's end state after it finishes.
				syncShake.setFillAfter(true);
				ic_n_screen_max_dark.startAnimation(syncShake);
				// Sync needs both a connection and a non-visitor user id. The boolean from
				// syncNoteToCloud only decides which toast appears.
				if (Util.isConnectingToInternet(this)){
					String userID=new UserInfoManager(this).GetCurrentUserID();
					if (userID.equals(UrlKeyWordConfig.Visitor_ID)){
						Toast.makeText(this, "游客不能同步云笔记，请登录后重试", Toast.LENGTH_LONG).show();
					}else {
						if (new CloudNoteNetProcess(this).syncNoteToCloud(userID)){
							Toast.makeText(this, "开始同步云笔记", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(this, "不能同步云笔记，请检查网络是否连接", Toast.LENGTH_LONG).show();
						}
					}

				}else {
					Toast.makeText(this, "网络未连接，不能同步云笔记，请检查网络！", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.iv_main_tu:
				Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
				shake.reset();
				shake.setFillAfter(true);
				roundimg_avatar.startAnimation(shake);
				util.CleanMemory(this);
				break;
			case R.id.mainlayout_more:
				Intent intent1=new Intent(this,SuiyiActivity.class);
				startActivity(intent1);
				break;
			case R.id.mainlayout_setup:
				Intent intent2=new Intent(this,SteupActivity.class);
				startActivity(intent2);
				break;
			case R.id.iv_help_main:
				Intent intent=new Intent(MainActivity.this,HelpActivity.class);
				startActivity(intent);
				break;
			case R.id.mainlayout_zhuti:
				Intent intentimage = new Intent(MainActivity.this, ZhutishezhiActivity.class);
				startActivity(intentimage);

				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 删除与當前 Activity 有关的缓存数据
		UMShareAPI.get(this).release();

	}

	/**
	 * Repeats the login display from onCreate so changes made in LoginActivity show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!shrefutil.readBoolean("login")) {

			btn_login.setText(R.string.login);
			btn_login.setVisibility(View.VISIBLE);
			tv_userName.setText(R.string.visitor);
			roundimg_avatar.setImageResource(R.drawable.wallpaper);
		} else {
			String nickname = shrefutil.readString("nickname");
			tv_userName.setText(nickname);
			btn_login.setVisibility(View.GONE);
			String avatarPath = shrefutil.readString("avatarPath");
			String platforType=shrefutil.readString("platform");
			if (platforType.equals(UrlKeyWordConfig.SELF_USER_PLATFORM)){
				ShrefUtil relogin = new ShrefUtil(this, "data1");
				String iconPath=relogin.readString("tupian");
				if (iconPath!=null){
					File myIconfile=new File(iconPath);
					if (myIconfile.exists()){
						roundimg_avatar.setImageURI(Uri.fromFile(myIconfile));
					}else {
						roundimg_avatar.setImageResource(R.drawable.nv);
					}
				}else{
					roundimg_avatar.setImageResource(R.drawable.nv);
				}
			}else {
				if (avatarPath != null) {
					File myfile = new File(avatarPath);
					if (myfile.exists()) {
						roundimg_avatar.setImageURI(Uri.fromFile(myfile));
					} else {
						roundimg_avatar.setImageResource(R.drawable.wallpaper);
						Toast.makeText(MainActivity.this, "头像获取失败，请重新登录！",
								Toast.LENGTH_LONG).show();
					}
				} else {
					roundimg_avatar.setImageResource(R.drawable.wallpaper);
					btn_login.setText(R.string.syncinfo);
					btn_login.setVisibility(View.VISIBLE);
					Toast.makeText(MainActivity.this, "头像获取失败，请重新登录！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	File mCurrentPhotoFile;

	/**
	 * Needs mounted external storage. The photo goes to a timestamped file in PHOTO_DIR through
	 * EXTRA_OUTPUT. mCurrentPhotoFile must stay set until the CAMERA_WITH_DATA result arrives,
	 * because that result carries no file reference.
	 */
	private void getPicFromCapture() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(MainActivity.this,"没有sd卡",Toast.LENGTH_LONG).show();
			return;
		}

		// mkdir creates only the last folder, so the parent path must already exist; an existing
		// folder is left as it is.
		PHOTO_DIR.mkdir();
		mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Log.i("gp",Uri.fromFile(mCurrentPhotoFile).toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names look like IMG_ followed by an 8-digit date, an
		// underscore and a 6-digit time, with ".jpg" appended below.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	private void getPicFromContent() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(MainActivity.this, "错误", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Opens the system picker on the shared external image collection; the chosen image comes back
	 * as the result's data Uri.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding every result lets the share SDK finish its login flow and call authListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// 201 and 202 are custom result codes from other screens, carrying a picture URI string in
		// "retmsg". For 201, the URI is saved as "tupian" in "data1", the small window is removed,
		// FuchuangService starts and the bitmap is shown in iv_zhuti; decode errors are only
		// printed.
		if (resultCode == 201) {
			String retmsg = data.getStringExtra("retmsg");
			ShrefUtil shrefUtil = new ShrefUtil(this,"data1");
			shrefUtil.write("tupian", retmsg);
			MyWindowManager.removeSmallWindow(this);
			startService(new Intent(this,FuchuangService.class));
			Log.i("--图库返回数据--", retmsg);
			ContentResolver cr = this.getContentResolver();
			Bitmap bmp;
			try {
				bmp = MediaStore.Images.Media.getBitmap(cr,
						Uri.parse(retmsg));
				iv_zhuti.setImageBitmap(bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}else if (resultCode==202){
			String retmsg = data.getStringExtra("retmsg");
			ShrefUtil shrefUtil = new ShrefUtil(this, "data1");
			ShrefUtil su = new ShrefUtil(this, "data11");
			shrefUtil.write("tupian", retmsg);
			String xuanfukaiguanstate = su.readString("xuanfukaiguanstate");
			// The service is stopped before it starts so a running instance is replaced. Calling
			// startService alone on a running service only delivers another start to it. Nothing
			// happens unless "xuanfukaiguanstate" in "data11" is "1".
			if (xuanfukaiguanstate.equals("1")) {
				stopService(new Intent(this,FuchuangService.class));
				startService(new Intent(this,FuchuangService.class));}
			Log.i("--图库返回数据--", retmsg);
			System.out.println("aa");

		}
		// RESULT_OK is -1, so this check never matches the 201 or 202 codes above.
		if (resultCode == RESULT_OK) {


			switch (requestCode) {
				case CAMERA_WITH_DATA: {


					Log.i("gp","照相机回来了吗");
					// The camera wrote the picture into mCurrentPhotoFile, which getPicFromCapture
					// set before launching it.
					doCropPhoto(mCurrentPhotoFile);
					break;
				}
				case PHOTO_PICKED_WITH_DATA: {
					Log.i("gp","相机回来了吗");
					// A gallery pick returns a Uri, which goes on to cropping. A crop result with
					// return-data usually has no Uri and carries the bitmap under "data" in the
					// extras, which is then shown in iv_zhuti.
					Uri uri = data.getData();
					if (uri != null) {
						doCropPhoto(uri);
					}else {
						Bitmap bitmap = (Bitmap) data.getExtras().get("data");
						iv_zhuti.setImageBitmap(bitmap);
					}



					break;
				}
			}
		}
	}



	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}
	protected void doCropPhoto(Uri uri) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, "失败", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to 80 by 80 pixels. "return-data" asks
	 * for the bitmap inside the result extras rather than a saved file.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Runs on the worker thread from onCreate. It writes "" when "changyongls" is absent.
	 * Otherwise it parses a non-empty value as a JSON array into items1. If the string is
	 * malformed, items1 stays empty; if an entry is not an object, the entries before it are kept.
	 * mingcheng always runs afterward.
	 */
	public void duqu() {

		if (shrefutil.readString("changyongls")==null) {
			shrefutil.write("changyongls", "");
		} else if (!shrefutil.readString("changyongls").equals("")) {
			try {
				String changyongls = shrefutil.readString("changyongls").toString();
				JSONArray jsonarray = new JSONArray(changyongls);
				for (int i = 0; i < jsonarray.length(); i++) {
					items1.add(jsonarray.getJSONObject(i));
				}
				index=items1.size();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mingcheng();
	}
	/**
	 * Builds one JSON object per installed package. "state" is 2 when the label matches an
	 * "appName" in items1 and 1 otherwise. "appSize2" is the APK length in bytes and "appDate" its
	 * last-modified time.
	 */
	public void mingcheng() {
		pm = this.getPackageManager();
		List<PackageInfo> packs = pm.getInstalledPackages(0);
		for (PackageInfo pi : packs) {
			JSONObject map=new JSONObject();
			String dir=pi.applicationInfo.publicSourceDir;
			// The long length is cast to int, so sizes above Integer.MAX_VALUE bytes wrap around.
			int size=(int)new File(dir).length();
			long date=new File(dir).lastModified();
			try {
				// With nothing loaded from "changyongls", every package gets state 1 without
				// comparing.
				if (items1 == null||items1.size()==0) {
					map.put("state", 1);
				} else {
					for (int i = 0; i < items1.size(); i++) {
						if (items1.get(i).get("appName").toString().equals(pi.applicationInfo.loadLabel(pm))) {
							map.put("state", 2);
							break;
						} else {
							map.put("state", 1);
						}
					}
				}
				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("icon", pi.applicationInfo.loadIcon(pm));
				map.put("versionName", "版本 :" + pi.versionName);
				map.put("appSize2", size);
				map.put("packages", pi.applicationInfo.packageName);
				map.put("appDate",date);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reuses the activity's intent field. A null launch intent means the package has no
			// launcher entry, and such packages are skipped except com.android.phone.
			intent = pm.getLaunchIntentForPackage(pi.applicationInfo.packageName);
			if(intent == null){
				if("com.android.phone".equals(pi.applicationInfo.packageName)){
					items.add(map);
				}
			}else{
				items.add(map);
			}
			if (intent != null && util.checkPackageName(pi.applicationInfo.packageName)) {
				gameitems.add(map);
			}
		}
		// Assigns these same list objects, not copies, to the static fields. Readers of Quanjia
		// see the lists only after this loop has filled them.
		Quanjia.items = items;
		Quanjia.gameitems = gameitems;
	}

}
