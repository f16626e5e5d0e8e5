/*
 * Runs a note screen that creates a note, edits one, or previews one read-only, chosen by the
 * static mode Quanjia.wenshou (3 preview, 1 edit, anything else new). While the screen is open it
 * collects a title, body text, photos from the camera or the album, and one recorded AMR clip.
 * Nothing is stored until onDestroy, which writes the note through HaiYouDao when the edit fields
 * are visible and something was entered, then resets the mode to 0 and broadcasts "baocungengxin".
 * photoList and microBmList run in parallel, one thumbnail per photo at the same index, and
 * outside preview a plus tile follows the photos. The broadcasts "baocunbiji" and "baocunfanhui"
 * close the screen, and closing is what saves.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photo.choosephotos.adapter.AddImageGridAdapter;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.photoviewer.photoviewerinterface.ViewPagerDeleteActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.tools.Base64Coder;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.DialogView;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class WenbenActivity extends Activity {
	// 编辑文本所需要的参数
	private EditText et_wenben_biaoti, et_wenben_neirong;
	/**
	 * Cancel and complete are shown only after a recording has been stopped (state 1 to 2) and are
	 * hidden again by either of them.
	 */
	private Button b_wenben_shouxie,b_audio_record,b_audio_cancel,b_audio_complete;
	private LinearLayout iv_wenben_fanhui, iv_wenben_xiu;
	private ImageView iv_wenben_baocun;
	private MediaRecorder mRecorder;
	private MediaPlayer player;
	private TextView tv_wenben_biaoti, tv_wenben_neirong, tv_wenben_biaoti1,
			tv_wen_shijian;
	private LinearLayout ll_wenben_dibu;
	/**
	 * biaoti10 and neirong10 are filled only in preview mode, and only with real values rather
	 * than placeholders, so the edit option can hand them on.
	 */
	private String biaoti, biaoti10, neirong10;
	private PopupWindow popupWindow;
	private View divider;
	private HaiYouDao haiyou;
	private RelativeLayout rl_wenben_tou;
	// 相机参数
	private final int CAMERA_WITH_DATA = 3023;
	// 相册参数
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	// 跳转到查看页专用
	private final int PIC_VIEW_CODE = 2016;
	// 照片所在文件夹
	private final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	private GridView gridView;
	/**
	 * One entry per photo in photoList at the same index, plus addNewPic as the last entry
	 * whenever the plus tile is shown; the grid renders this list.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	private ArrayList<Item> photoList = new ArrayList<Item>();
	private AddImageGridAdapter imgAdapter;
	private SelectPicPopupWindow menuWindow;
	private Bitmap addNewPic;
	private String audioName = null;//录音文件名
	private int RecordState = 0;    //录音状态  0代表未录音  1代表在录音  2代表录音完毕或播放停止  3代表在播放
	// 照相保存路径
	private File mCurrentPhotoFile;

	/**
	 * Handles the two buttons of the picture-source menu; the menu is dismissed first so it is
	 * gone before the camera or album screen opens.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();// 用户点击了从照相机获取
				} else {
					Toast.makeText(WenbenActivity.this, "没有SD卡", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.btn_pick_photo:
				doPickPhotoFromGallery();// 从相册中去获取
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message 1 is posted by the camera-result runnable once it has changed microBmList, so the
	 * grid refreshes on this handler's thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 添加新图片完毕
			case 1:
				imgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stays "" for a new note without photos, because encodePhotoList is then skipped in
	 * onDestroy.
	 */
	private String photoStr = "";// 序列化后的照片列表

	private static final String ACTION = "baocunbiji";
	private static final String ACTION1 = "baocunfanhui";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera target file written by onSaveInstanceState, so a camera result that
		// arrives in a recreated screen still finds its file.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		setContentView(R.layout.activity_wenbenctivity);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION);
		// Both receivers are registered here and unregistered at the end of onDestroy, so each is
		// registered for exactly the screen's lifetime.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver, filter);
		// 保存返回广播
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction(ACTION1);
		filter1.setPriority(Integer.MAX_VALUE);
		registerReceiver(myReceiver1, filter1);

		et_wenben_biaoti = (EditText) findViewById(R.id.et_wenben_biaoti);
		et_wenben_neirong = (EditText) findViewById(R.id.et_wenben_neirong);
		b_wenben_shouxie = (Button) findViewById(R.id.b_wenben_shouxie);
		b_audio_record = (Button)findViewById(R.id.b_record);
		b_audio_cancel = (Button)findViewById(R.id.b_record_cancel);
		b_audio_complete = (Button)findViewById(R.id.b_record_complete);
		
		iv_wenben_fanhui = (LinearLayout) findViewById(R.id.iv_wenben_fanhui);
		iv_wenben_baocun = (ImageView) findViewById(R.id.iv_wenben_baocun);
		ll_wenben_dibu = (LinearLayout) findViewById(R.id.ll_wenben_dibu);
		tv_wenben_biaoti = (TextView) findViewById(R.id.tv_wenben_biaoti);
		tv_wenben_neirong = (TextView) findViewById(R.id.tv_wenben_neirong);
		tv_wenben_biaoti1 = (TextView) findViewById(R.id.tv_wenben_biaoti1);
		iv_wenben_xiu = (LinearLayout) findViewById(R.id.iv_wenben_xiu);
		divider = findViewById(R.id.v);
		tv_wen_shijian = (TextView) findViewById(R.id.tv_wen_shijian);
		rl_wenben_tou = (RelativeLayout) findViewById(R.id.rl_wenben_tou);

		// Mode 1 (editing) shows the header bar that new notes keep hidden; preview shows it again
		// below.
		if (Quanjia.wenshou == 1) {
			rl_wenben_tou.setVisibility(View.VISIBLE);
		}

		// The save icon only closes the screen; the write happens in onDestroy.
		iv_wenben_baocun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		iv_wenben_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		b_wenben_shouxie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks another screen, through the "wenshoujiaohuan" broadcast with message 1, to
				// switch over; this screen takes no action itself.
				Intent intent = new Intent();
				intent.setAction("wenshoujiaohuan");
				intent.putExtra("message", 1);
				sendBroadcast(intent);
			}
		});
		b_audio_record.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Recording cycle: 0 idle, 1 recording, 2 stopped, 3 playing. Presses run 0 to 1
				// (start), 1 to 2 (stop), 2 to 3 (play), 3 to 2 (stop playing); the icon is set to
				// match each new state.
				switch(RecordState){
				case 0:
					RecordState = 1;
					b_audio_record.setBackgroundResource(R.drawable.button_record_pause);
					startRecord();
					break;
				case 1:
					RecordState = 2;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
					b_audio_cancel.setVisibility(View.VISIBLE);
					b_audio_complete.setVisibility(View.VISIBLE);
					stopRecord();
					break;
				case 2:
					RecordState = 3;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_pause);
					// audioName is null when startRecord failed, so the state moves to 3 with
					// nothing to play.
					if(audioName!=null){
						startPlay(audioName);
					}
					break;
				case 3:
					RecordState = 2;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
					stopPlay();
					break;
				}
			}
			
		});
		b_audio_cancel.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Dropping audioName makes onDestroy save without a clip; this handler does not
				// delete the recorded file.
				RecordState = 0;
				audioName = null;
				b_audio_cancel.setVisibility(View.GONE);
				b_audio_complete.setVisibility(View.GONE);
				b_audio_record.setBackgroundResource(R.drawable.button_record_start);	
			}
			
		});
		b_audio_complete.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Keeps audioName, so onDestroy saves the clip with the note; only the buttons go
				// back to the start state.
				RecordState = 0;
				b_audio_cancel.setVisibility(View.GONE);
				b_audio_complete.setVisibility(View.GONE);
				b_audio_record.setBackgroundResource(R.drawable.button_record_start);	
			}
			
		});
		

		// Preview: text views replace the edit fields and the save and bottom bars are hidden.
		// Because the title EditText is gone, onDestroy stores nothing.
		if (Quanjia.wenshou == 3) {
			divider.setVisibility(View.GONE);
			et_wenben_biaoti.setVisibility(View.GONE);
			tv_wenben_biaoti.setVisibility(View.VISIBLE);
			et_wenben_neirong.setVisibility(View.GONE);
			tv_wenben_neirong.setVisibility(View.VISIBLE);
			tv_wenben_biaoti1.setVisibility(View.GONE);
			iv_wenben_xiu.setVisibility(View.VISIBLE);
			iv_wenben_baocun.setVisibility(View.GONE);
			ll_wenben_dibu.setVisibility(View.GONE);
			rl_wenben_tou.setVisibility(View.VISIBLE);

			if (this.getIntent().getStringExtra("shijian") != null
					&& !this.getIntent().getStringExtra("shijian").equals("")) {
				tv_wen_shijian.setText(this.getIntent().getStringExtra(
						"shijian"));
				tv_wen_shijian.setVisibility(View.VISIBLE);
			}
			iv_wenben_xiu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showWindow(arg0);
				}
			});

			if (this.getIntent().getStringExtra("biaoti") != null) {
				this.biaoti = this.getIntent().getStringExtra("biaoti");
				// The three strings are untitled placeholders; a note carrying one of them shows
				// the localized weibiaotibiji text and leaves biaoti10 null.
				if (!this.biaoti.equals("未标题")
						&& !this.biaoti.equals("Untitled note")
						&& !biaoti.equals("Nota sin título")) {
					tv_wenben_biaoti.setText(this.getIntent().getStringExtra(
							"biaoti"));
					biaoti10 = this.getIntent().getStringExtra("biaoti");
				} else {
					tv_wenben_biaoti.setText(R.string.weibiaotibiji);
				}
			}

			// "空" is the body placeholder that onDestroy stores for a titled note with no text, so
			// here it counts as empty.
			if (this.getIntent().getStringExtra("neirong") != null
					&& !this.getIntent().getStringExtra("neirong").equals("")
					&& !this.getIntent().getStringExtra("neirong").equals("空")) {

				tv_wenben_neirong
						.setText(this.getIntent().getStringExtra("neirong"));
				ll_wenben_dibu.setVisibility(View.GONE);
				neirong10 = this.getIntent().getStringExtra("neirong");
			}
			ll_wenben_dibu.setVisibility(View.GONE);
		} else {
			// This local biaoti shadows the field; in edit and new modes the field stays null.
			if (this.getIntent().getStringExtra("biaoti") != null) {
				String biaoti = this.getIntent().getStringExtra("biaoti");
				if (!biaoti.equals("未标题") && !biaoti.equals("Untitled note")
						&& !biaoti.equals("Nota sin título")) {
					et_wenben_biaoti.setText(this.getIntent().getStringExtra(
							"biaoti"));
					// Puts the cursor after the loaded title, for example at 5 for a
					// five-character title.
					et_wenben_biaoti.setSelection(this.getIntent()
							.getStringExtra("biaoti").length());
				}
			}

			if (this.getIntent().getStringExtra("neirong") != null
					&& !this.getIntent().getStringExtra("neirong").equals("")
					&& !this.getIntent().getStringExtra("neirong").equals("空")) {
				// With existing body text the bottom toolbar is hidden; an empty body shows it.
				et_wenben_neirong.setText(this.getIntent().getStringExtra(
						"neirong"));
				ll_wenben_dibu.setVisibility(View.GONE);
			} else {
				ll_wenben_dibu.setVisibility(View.VISIBLE);
			}

			// The camera writes into PHOTO_DIR, so the folder is created before any capture can be
			// requested.
			if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
				PHOTO_DIR.mkdirs();// 创建照片的存储目录
			}

		}

		// 如果已经有图片的话，载入照片
		if (this.getIntent().getParcelableArrayListExtra("photoList") != null) {
			photoList = this.getIntent().getParcelableArrayListExtra("photoList");
			for (int i = 0; i < photoList.size(); i++) {
				Bitmap bitmap;
				// A non-zero photo ID means the media store has the picture, so its micro
				// thumbnail is used; camera shots carry no ID and are decoded from their path
				// instead. Both are rotated by the angle PictureManageUtil reports for the file.
				if (photoList.get(i).getPhotoID() != 0) {
					bitmap = Images.Thumbnails.getThumbnail(
							getContentResolver(), photoList.get(i)
									.getPhotoID(), Images.Thumbnails.MICRO_KIND,
							null);
					int degree = PictureManageUtil
							.getCameraPhotoOrientation(photoList.get(i)
									.getPhotoPath());
					bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
				} else {
					bitmap = PictureManageUtil.getCompressBm(photoList.get(i)
							.getPhotoPath());
				    int degree = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());
					bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
				}
				// 放入缩略图的数组中; every photo gets one, so both lists stay aligned
				microBmList.add(bitmap);
			}
		}

		gridView = (GridView) findViewById(R.id.allPic);
		addNewPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.add_new_pic);
		// 预览时不加入添加按钮
		if (Quanjia.wenshou != 3) {
			microBmList.add(addNewPic);
		}

		imgAdapter = new AddImageGridAdapter(this, microBmList);
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Only the plus tile sits at photoList.size(); for example, with 2 photos,
				// positions 0 and 1 open the viewer and position 2 opens the source menu.
				if (position == photoList.size()) {
					HideKeyboard();
					menuWindow = new SelectPicPopupWindow(WenbenActivity.this,
							itemsOnClick);
					// 显示窗口
					menuWindow.showAtLocation(
							(View) findViewById(R.id.uploadPictureLayout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				} else {
					Intent intent = new Intent(WenbenActivity.this,
							ViewPagerDeleteActivity.class);
					// The viewer receives the whole list plus the tapped index and returns the
					// indices to delete under PIC_VIEW_CODE.
					intent.putParcelableArrayListExtra("files", photoList);
					intent.putExtra("currentIndex", position);
					startActivityForResult(intent, PIC_VIEW_CODE);
				}
			}
		});

		// HideKeyboard only schedules a Timer, so starting it from this thread still hides the
		// keyboard about 10 ms later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HideKeyboard();
			}
		}).start();
		ShrefUtil shrefUtil1 = new ShrefUtil(WenbenActivity.this, "data");
		String nannv = shrefUtil1.readString("nannv");
		// The stored "nannv" value "1" picks the toutiao color and shouxie1 drawable; any other
		// value picks the alternative pair.
		if (nannv.equals("1")) {
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(
					R.color.toutiao));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie1);
		} else {
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(
					R.color.toutiao1));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie2);
		}
	}
	
	/**
	 * Each recording goes to a new file named by the current millisecond, under a per-user folder
	 * in app storage ("visitor" for the visitor ID). For example, user 42 gets
	 * files/42/<millis>.amr.
	 */
	private void startRecord() {
		File path = getFilesDir();
		UserInfoManager manager = new UserInfoManager(this);
		String userId = manager.GetCurrentUserID();
		String andioPath = "";
			// 默认保存路径
			if(userId.equals(UrlKeyWordConfig.Visitor_ID)){
				andioPath = path + "/visitor";
			}else{
				andioPath = path + "/" + userId;
			}
		if (andioPath != null) {
			File temp = new File(andioPath);
			if (!temp.exists()) {
				temp.mkdir();
			}
		}
		audioName = andioPath+"/"+System.currentTimeMillis()+".amr";
		// stopRecord releases the recorder and sets it to null, so each recording builds and
		// configures a new one here.
		if(mRecorder==null){
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 录音源为麦克风
			// 整个编码流程必须按MediaRecorder.OutputFormat >
			// MediaRecorder.AudioEncoder的顺序初始化
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 录音的输出格式
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 录音编码格式采用AMR_NB
		}

		mRecorder.setOutputFile(audioName);
		try {
			mRecorder.prepare();// 准备录音
			mRecorder.start();// 开始录音
		} catch (IllegalStateException e) {
			// On failure the recorder is released and audioName cleared, so neither playback nor
			// onDestroy sees a file that never recorded.
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			audioName = null;
		} catch (IOException e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			audioName = null;
		}

	}

	/**
	 * Safe to call when nothing is recording, because of the null check; onDestroy relies on this.
	 */
	private void stopRecord() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void startPlay(String filename) {
		// A new player is made for each play; stopPlay releases it and sets it to null.
		player = new MediaPlayer();

		player.setOnCompletionListener(new OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Natural end of the clip returns the cycle to state 2, the same as pressing stop.
				RecordState = 2;
				b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
				stopPlay();
			}
			
		});
		try {
			player.setDataSource(filename);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from the button, the completion listener and onDestroy; the null check makes repeat
	 * calls do nothing.
	 */
	private void stopPlay() {
		try {
			if (player != null) {
				player.stop();
				player.reset();
				player.release();
				player = null;
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// The file is kept in a field because the camera result carries no path; the result
			// handler reads mCurrentPhotoFile.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 用随机UUID给取得的图片命名
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 用随机UUID给照片命名
	 * 
	 * @return
	 */
	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();//生成一个唯一识别的随机uuid
		return uuid + ".jpg";
	}

	/**
	 * 为拍照获取图片做准备
	 * 
	 * @param f
	 * @return
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write the full image to f instead of returning a
		// thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 从相册中获取
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// The spinner is dismissed after a fixed 1000 ms, whether or not the album has
			// appeared.
			final ProgressDialog dialog = new ProgressDialog(WenbenActivity.this); // 创建Dialog对象
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置类型为圆圈旋转
			dialog.setMessage(getResources().getString(R.string.shujujiazaizhong)); // 设置显示内容
			dialog.setIndeterminate(false); // 设置是否显示进度，参数为false，显示
			dialog.show(); // 显示Dialog
			new Handler().postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss(); // 取消Dialog
				}
			}, 1000);
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			// Publishes the current photo count in Quanjia.tupian before the album opens.
			Quanjia.tupian = photoList.size();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			// 打印到控制台（整个捕获异常的过程）
			e.printStackTrace();
			Toast.makeText(WenbenActivity.this, "图库中找不到照片",
					Toast.LENGTH_LONG).show();
		}

	}

	// 取得返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the switch and reach only super.onActivityResult.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 is never used by this screen's own launches; an OK result for it
			// closes the screen.
			case 1:
				finish();
				break;
			// 跳到查看页回来后
			case PIC_VIEW_CODE:
				// 接收参数，删除选中的照片
				ArrayList<Integer> deleteIndex = data
						.getIntegerArrayListExtra("deleteIndexs");
				if (deleteIndex.size() > 0) {
					// 删除选择的图片
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						microBmList.remove((int) deleteIndex.get(i));
						photoList.remove((int) deleteIndex.get(i));
					}
				}

                imgAdapter.notifyDataSetChanged();                
				break;
			// 相册返回
			case PHOTO_PICKED_WITH_DATA:
				if (data != null) {
					ArrayList<Item> tempFiles = data
							.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片" + tempFiles.toString());
					if (tempFiles != null) {

						// 移除添加按钮
						this.microBmList.remove(addNewPic);
						for (int i = 0; i < tempFiles.size(); i++) {
							Bitmap bitmap = Images.Thumbnails
									.getThumbnail(getContentResolver(),
											tempFiles.get(i).getPhotoID(),
											Images.Thumbnails.MICRO_KIND, null);
							int degree = PictureManageUtil
									.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
							bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
							// 放入缩略图和实际图片
							if (this.microBmList.size() < 3) {
								this.microBmList.add(bitmap);
								photoList.add(tempFiles.get(i));
							}
						}
						// 加入添加按钮
						if (this.microBmList.size() <= 3) {
							this.microBmList.add(addNewPic);
						}

						// 刷新缩略图
				        imgAdapter.notifyDataSetChanged();
						break;
					}
				}
				// Leaves without calling super when no data or file list came back; the break
				// above skips this return.
				return;
			// 相机返回
			case CAMERA_WITH_DATA:
				// Without a remembered file the update waits 500 ms; otherwise it runs on the next
				// handler pass.
				Long delaytime = (long) 0;
				if (mCurrentPhotoFile == null) {
					delaytime = (long) 500;
				}
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 移除缩略图最后的添加按钮（加号）
						microBmList.remove(addNewPic);
						// 放入实际用的图片
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						// 放入缩略图
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
					    int  degree = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
						microBmList.add(bitmap);
						// 重新放入添加按钮
						microBmList.add(addNewPic);
						// 发送相册被添加的消息
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
					}
				}, delaytime);

				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.wenbenctivity, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns true, so every key event is consumed here, and only Back acts, by
		// closing and so saving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return true;
	}

	// 将照片列表序列化后转为Base64字符串
	public String encodePhotoList(){
		// Serializes the whole photoList with Java serialization and returns it as Base64 text
		// lines for the database. On failure the exception is printed and whatever bytes reached
		// the buffer are still encoded.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
        byte[] result1;
        String result = "";
     	try {
     		ObjectOutputStream out = new ObjectOutputStream(baos); 
			out.writeObject(photoList);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.getMessage();
			e.toString();
			e.getLocalizedMessage();
			e.fillInStackTrace();
			e.printStackTrace();
		}
     	result1 = baos.toByteArray();
     	result = Base64Coder.encodeLines(result1);
     	return result;
	}
	
	private void HideKeyboard() {
		// Waits 10 ms so the window has a token, hides the soft keyboard with HIDE_NOT_ALWAYS,
		// then cancels the timer so it runs once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 10);
	}

	/*
	 * 
	 * 做整个activity销毁事件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recording and playback are stopped first, so the AMR file is closed before its path is
		// stored.
		stopRecord();
		stopPlay();
				String biaoti = et_wenben_biaoti.getText().toString().trim();
				String neirong = et_wenben_neirong.getText().toString().trim();
				haiyou = new HaiYouDao(this);
				// A preview hides the edit fields and writes nothing, even once its edit button
				// has set mode 1 for the next screen.
				if (et_wenben_biaoti.getVisibility() == View.VISIBLE && (neirong != null && !neirong.equals("")
						|| biaoti != null && !biaoti.equals("")
						|| photoList != null && photoList.size() > 0 ||
							audioName!=null)) {
					Date now = new Date();
					SimpleDateFormat date = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");

					String shijian = date.format(now);
					// Edit mode rewrites the existing note; photos are always encoded, so an empty
					// list becomes an encoded empty list instead of "".
					if (Quanjia.wenshou == 1) {
						photoStr = encodePhotoList();
						// An empty title is replaced by the localized weibiaotibiji string, which
						// onCreate later shows as untitled.
						if(biaoti != null && !biaoti.equals("")){
							if(audioName != null){
						        haiyou.modifyWithAudio(biaoti, neirong, shijian, photoStr,
						        		new UserInfoManager(this).GetCurrentUserID(),audioName);
							}else{
								haiyou.xiugai(biaoti, neirong, shijian, photoStr,
										new UserInfoManager(this).GetCurrentUserID());
							}
						}else{
							if(audioName != null){
						        haiyou.modifyWithAudio(getResources().
						        		getString(R.string.weibiaotibiji), neirong, shijian, photoStr,
						        		new UserInfoManager(this).GetCurrentUserID(),audioName);
							}else{
								haiyou.xiugai(getResources().getString(
										R.string.weibiaotibiji), neirong, shijian, photoStr, 
										new UserInfoManager(this).GetCurrentUserID());
							}

						}
						Toast.makeText(this, R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
					} else if (Quanjia.wenshou == 3) {

					} else {
						// New mode adds a row; photoStr stays "" when there are no photos.
						if(photoList!=null && photoList.size()>0){
							photoStr = encodePhotoList();
						}
						if(biaoti != null && !biaoti.equals("")){
							// A titled note with no text stores "空", which onCreate treats as
							// empty; an untitled note keeps its empty text.
							if(neirong == null || neirong.equals("")){
								neirong = "空";
							}
							if(audioName != null){
						        haiyou.addToDBWithAudio(biaoti, neirong, "", shijian, "",photoStr,
						        		new UserInfoManager(this).GetCurrentUserID(),audioName);
							}else{
								haiyou.tianjia(biaoti, neirong, "", shijian, "", photoStr,
										new UserInfoManager(this).GetCurrentUserID());
							}
				        	Toast.makeText(this, R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
						}else{
							if(audioName != null){
						        haiyou.addToDBWithAudio(getResources().getString(
										R.string.weibiaotibiji), neirong, "", shijian, "",photoStr,
										new UserInfoManager(this).GetCurrentUserID(),audioName);
							}else{
								haiyou.tianjia(getResources().getString(
										R.string.weibiaotibiji), neirong, "", shijian, "", photoStr,
										new UserInfoManager(this).GetCurrentUserID());
							}
				        	Toast.makeText(this, R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
						}
					}

				}
				// The mode is reset on every close, so the next screen starts as a new note unless
				// a caller sets it again.
				Quanjia.wenshou = 0;
				Intent intent = new Intent();
				// Sent on every close, saved or not, and also by the delete confirmation.
				intent.setAction("baocungengxin");
				sendBroadcast(intent);
				unregisterReceiver(myReceiver);
				unregisterReceiver(myReceiver1);
		 
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; the recreated one still knows the file it writes.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	// 保存返回
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Receiving this action closes the screen, and closing runs the save in onDestroy.
			if (ACTION.equals(action)) {
				finish();
			}
		}
	};

	private BroadcastReceiver myReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION1.equals(action)) {
				finish();
			}
		}
	};

	/**
	 * Drops a popup below the preview's edit button, offset by 2 and -4 pixels, offering delete or
	 * edit. The transparent background together with setOutsideTouchable lets a touch outside
	 * dismiss it.
	 */
	private void showWindow(View parent) {

		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup, null);
		// 利用layoutInflater获得View
		ImageView iv1schu = (ImageView) view.findViewById(R.id.iv1);
		ImageView iv2xiugai = (ImageView) view.findViewById(R.id.iv2);

		popupWindow = new PopupWindow();

		// 设置PopupWindow的View
		popupWindow.setContentView(view);
		// 设置PopupWindow弹出窗体的高
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体的宽
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置PopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 这里是位置显示方式,在下方显示
		popupWindow.showAsDropDown(parent, 2, -4);

		// 设置删除的点击事件
		iv1schu.setOnClickListener(new OnClickListener() {
			private DialogView dialog;
			@Override
			public void onClick(View v) {
				dialog = new DialogView(WenbenActivity.this,
						new PickDialogListener() {

							@Override
							public void onRightBtnClick() {
								
							}

							@Override
							public void onLeftBtnClick() {
								// The dialog deletes the note; confirming then sends the same
								// "baocungengxin" broadcast that onDestroy sends, and closes. In
								// preview mode onDestroy writes nothing.
								Intent intent = new Intent();
								intent.setAction("baocungengxin");
								sendBroadcast(intent);
								finish();
							}

							@Override
							public void onListItemLongClick(int position,
									String string) {
								
							}

							@Override
							public void onListItemClick(int position,
									String string) {
								
							}

							@Override
							public void onCancel() {
								
							}
						}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
				
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				// The list data is loaded in a runnable posted 1 ms after show, so it runs after
				// the dialog has been displayed.
				new Handler().postDelayed(new Runnable() { 
					public void run() { 
						dialog.initListViewData();
					}                
						}, 1);
			}
		});
		// 设置修改的点击事件
		iv2xiugai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    // Closes the preview and launches Wenben1Activity in mode 1 with the preview's
			    // title, text and photos.
			    finish();

			    Quanjia.wenshou = 1;

				Intent intent = new Intent(WenbenActivity.this,
						Wenben1Activity.class);

				if (biaoti10 != null && !biaoti10.equals("")) {
					intent.putExtra("biaoti", biaoti10);
				}
				if (neirong10 != null && !neirong10.equals("")) {
					intent.putExtra("neirong", neirong10);

				}

				if (WenbenActivity.this.getIntent()
						.getParcelableArrayListExtra("photoList") != null) {
					intent.putParcelableArrayListExtra("photoList", WenbenActivity.this
							.getIntent().<Item>getParcelableArrayListExtra("photoList"));

				}
					// This screen's photoList replaces the photo list from the incoming intent
					// when it holds at least one photo; otherwise the intent's list is passed on.
					if (photoList != null && photoList.size()!=0) {
							intent.putParcelableArrayListExtra("photoList",
									photoList);
					}
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

	}

}
