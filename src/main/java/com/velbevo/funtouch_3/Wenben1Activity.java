/*
 * Edits or shows one note made of a title, body text, photos and one audio clip, and saves it
 * through HaiYouDao. Quanjia.wenshou picks the mode: 3 shows read-only text views with a
 * delete/edit popup, and any other value shows editable fields plus an add-picture tile. photoList
 * holds the picked photo items and microBmList their grid bitmaps in the same order, fed by the
 * incoming Intent, the album activity and the camera, and photoList is serialized to Base64 on
 * save. A four-state button drives MediaRecorder and MediaPlayer, both released in onDestroy.
 * Saving, pressing back or deleting broadcasts "baocungengxin".
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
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
import com.velbevo.entity.Haiyou;
import com.velbevo.tools.Base64Coder;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.DialogView;
import com.velbevo.view.DialogView3;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Wenben1Activity extends Activity {
	private ImageView iv_wenben_baocun;
	private LinearLayout ll_wenben_dibu;
	private LinearLayout iv_wenben_fanhui;
	private LinearLayout iv_wenben_xiu;
	private ShrefUtil shrefUtil;
	private EditText et_wenben_biaoti, et_wenben_neirong;// 标题输入框

	private TextView tv_wenben_biaoti, tv_wenben_neirong, tv_wenben_biaoti1;
	private Button b_wenben_shouxie;
	private RelativeLayout rl_wenben_tou;
	private String biaoti2;// 保存时的标题
	private String biaoti;
	private String neirong;// 保存时的内容
	private DialogView3 dialog;
	private HaiYouDao haiyou;
	private List<Haiyou> lh;
	private TextView tv_wen_shijian;
	private PopupWindow popupWindow;
	private View divider;
	private Button b_audio_record, b_audio_cancel, b_audio_complete;
	
	/**
	 * Request codes that onActivityResult switches on to tell camera, album and photo-viewer
	 * results apart.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int PIC_VIEW_CODE = 2016;
	/**
	 * Camera photos are written here under UUID names; the edit-mode branch of onCreate creates
	 * the folder if it is missing.
	 */
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/Android/data/com.photo.choosephotos");
	
	/**
	 * Grid data for AddImageGridAdapter: index i is the bitmap for photoList index i, and in edit
	 * mode one extra addNewPic tile sits at the end.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();	
	
	/**
	 * Items saved with the note; the grid treats position == photoList.size() as the add tile, so
	 * this list must never hold more entries than microBmList before that tile.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();

	private SelectPicPopupWindow menuWindow; 	 //自定义的弹出框类
    private AddImageGridAdapter imgAdapter;
    private File mCurrentPhotoFile;
    /**
     * Path of the latest recording, or null when there is none; save picks modifyWithAudio only
     * when it is set.
     */
    private String audioName = null;
    private MediaRecorder mRecorder;
    /**
     * Record button state: 0 idle, 1 recording, 2 recorded or playback stopped, 3 playing.
     */
    private int RecordState = 0;
    
    private MediaPlayer player;
    
    private GridView gridView;
    /**
     * Removed by reference with remove(Object) and re-appended, so it always moves back to the end
     * of microBmList.
     */
    private Bitmap addNewPic;
	
	/**
	 * Stays "" when there are no photos, and that empty string is what the DAO then receives.
	 */
	private String photoStr = "";//数据库字段photoByte的值
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the camera target before anything else lets a CAMERA_WITH_DATA result reach
		// the recreated screen with the file path still known.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		setContentView(R.layout.activity_wenbenctivity);
		shrefUtil = new ShrefUtil(this, "data");
		et_wenben_biaoti = (EditText) findViewById(R.id.et_wenben_biaoti);// 标题
		et_wenben_neirong = (EditText) findViewById(R.id.et_wenben_neirong);// 内容
		b_wenben_shouxie = (Button) findViewById(R.id.b_wenben_shouxie);// 手写
		iv_wenben_fanhui = (LinearLayout) findViewById(R.id.iv_wenben_fanhui);// 返回

		iv_wenben_baocun = (ImageView) findViewById(R.id.iv_wenben_baocun);// 保存
		ll_wenben_dibu = (LinearLayout) findViewById(R.id.ll_wenben_dibu);// 保存父布局
		tv_wenben_biaoti = (TextView) findViewById(R.id.tv_wenben_biaoti);// 点列表的标题或
		tv_wenben_neirong = (TextView) findViewById(R.id.tv_wenben_neirong);// 点列表的内容
		tv_wenben_biaoti1 = (TextView) findViewById(R.id.tv_wenben_biaoti1);
		iv_wenben_xiu = (LinearLayout) findViewById(R.id.iv_wenben_xiu);// 修的父布局
		b_audio_record = (Button) findViewById(R.id.b_record);
		b_audio_cancel = (Button) findViewById(R.id.b_record_cancel);
		b_audio_complete = (Button) findViewById(R.id.b_record_complete);
		divider = findViewById(R.id.v);
		tv_wen_shijian = (TextView) findViewById(R.id.tv_wen_shijian);//修改时间得布局
		rl_wenben_tou = (RelativeLayout) findViewById(R.id.rl_wenben_tou);
		// Value 1 is set by the popup's edit button before this screen is restarted, so the header
		// shows in that case.
		if (Quanjia.wenshou == 1) {
			rl_wenben_tou.setVisibility(View.VISIBLE);
		}
	
	
		/** 保存 **/
		iv_wenben_baocun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// Empty fields trim to "", which the check below treats the same as null.
					biaoti2 = et_wenben_biaoti.getText().toString().trim();
					neirong = et_wenben_neirong.getText().toString().trim();
					haiyou = new HaiYouDao(Wenben1Activity.this);
					
				/** 保存标题内容都为空时，不执行保存方法 */
				if ((neirong != null && !neirong.equals(""))
						|| (biaoti2 != null && !biaoti2.equals(""))
						|| (photoList != null && photoList.size() > 0)) {

					Date currentDate=new Date();
					SimpleDateFormat date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String shijian=date.format(currentDate);
					
					/*将图片集合序列化*/
					if(photoList!=null&& photoList.size()>0){
						// Serialized only when photos exist; otherwise photoStr keeps its last
						// value.
						photoStr = serializePhotoList();
					}
					
					/** 标题不为空 **/
					if (biaoti2 != null && !biaoti2.equals("")) {
						/**音频不为空**/
						if(audioName!=null){
							// The user ID from UserInfoManager ties the note to the current
							// account; modifyWithAudio also stores the audio path.
							haiyou.modifyWithAudio(biaoti2, neirong, shijian, photoStr,new UserInfoManager(Wenben1Activity.this).GetCurrentUserID(),audioName);
						}else{
							haiyou.xiugai(biaoti2, neirong, shijian,photoStr,new UserInfoManager(Wenben1Activity.this).GetCurrentUserID());
						}
					/** 标题时为空 **/
					} else { 
						/**音频不为空**/
						if(audioName!=null){
							// An empty title is replaced by the localized untitled string, which
							// onCreate later recognizes by its stored text.
							haiyou.modifyWithAudio(getResources().getString(R.string.weibiaotibiji), neirong, shijian, photoStr,new UserInfoManager(Wenben1Activity.this).GetCurrentUserID(),audioName);
						}else{
							haiyou.xiugai(getResources().getString(R.string.weibiaotibiji), neirong, shijian,photoStr,new UserInfoManager(Wenben1Activity.this).GetCurrentUserID());
						}

					}
					Toast.makeText(Wenben1Activity.this,R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
				}
				// Finish, reset of Quanjia.wenshou and the broadcast run whether or not anything
				// was saved.
				Wenben1Activity.this.finish();
				Quanjia.wenshou = 0;
				Intent intent = new Intent();
				intent.setAction("baocungengxin");
				Wenben1Activity.this.sendBroadcast(intent);
			}
		});

		/** 返回键 **/
		iv_wenben_fanhui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/** 获取输入框内的内容 **/
				biaoti2 = et_wenben_biaoti.getText().toString().trim();
				neirong = et_wenben_neirong.getText().toString().trim();

				/** 显示保存和不保存的弹框 **/
				dialog = new DialogView3(Wenben1Activity.this,
						new PickDialogListener() {

							@Override
							public void onRightBtnClick() {
							}

							@Override
							public void onLeftBtnClick() {
								Wenben1Activity.this.finish();
								// 直接返回，关闭本页面
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onListItemClick(int index,
									String textView) {

							}

							@Override
							public void onListItemLongClick(int index,
									String textView) {

							}
						});
				// The dialog is shown first and initListViewData is posted 1 ms later, so it runs
				// on a later main-thread pass after show.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						dialog.initListViewData();

					}
				};
				handler.postDelayed(runnable, 1);
				// These steps run as soon as the dialog opens, before the user picks a button.
				Quanjia.wenshou = 0;
				Intent intent = new Intent();
				intent.setAction("baocungengxin");
				Wenben1Activity.this.sendBroadcast(intent);
			}
		});
		/** 点击手写 **/
		b_wenben_shouxie.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/*去手写界面*/
				Intent intent = new Intent();
				// Extra "message" = 1 asks whoever receives "wenshoujiaohuan" to switch to
				// handwriting; this screen does not close itself.
				intent.setAction("wenshoujiaohuan");
				intent.putExtra("message", 1);
				Wenben1Activity.this.sendBroadcast(intent);
			}
		});

		/* 录音部分 */
		b_audio_record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//根据录音按钮的不同状态设置相应的属性
				switch (RecordState) {
				// Each press moves one state: 0→1 starts recording, 1→2 stops and shows
				// cancel/complete, 2→3 plays, 3→2 stops playback.
				case 0: //未开始录音
					RecordState = 1;
					b_audio_record.setBackgroundResource(R.drawable.button_record_pause);
					startRecord(); //开始录音
					break;
				case 1:  //正在录音
					RecordState = 2;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
					b_audio_cancel.setVisibility(View.VISIBLE);
					b_audio_complete.setVisibility(View.VISIBLE);
					stopRecord(); //停止录音
					break;
				case 2: //录音完毕，等待播放
					RecordState = 3;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_pause);
					// audioName is null when startRecord failed, so playback is skipped although
					// the state still moves to 3.
					if(audioName!=null){
						startPlay(audioName);
					}
					break;
				case 3: //正在播放录音
					RecordState = 2;
					b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
					stopPlay();
					break;
				}
				
			}
		});
		
		/*录音取消*/
		b_audio_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the path is dropped; the recorded file stays on disk, and a later save
				// stores no audio.
				RecordState = 0;
				audioName = null;
				b_audio_cancel.setVisibility(View.GONE);
				b_audio_complete.setVisibility(View.GONE);
				b_audio_record.setBackgroundResource(R.drawable.button_record_start);
			}
		});
		
		/*录音完成*/
		b_audio_complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Unlike cancel, audioName is kept, so the next save attaches this clip.
				RecordState = 0;
				b_audio_cancel.setVisibility(View.GONE);
				b_audio_complete.setVisibility(View.GONE);
				b_audio_record.setBackgroundResource(R.drawable.button_record_start);
			}
		});
		
		// View mode: editable fields are hidden and the text views, edit popup trigger and header
		// are shown.
		if (Quanjia.wenshou == 3) {
			/*根据传递的数据设置视图显示*/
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
			/** 获取时间 **/
			if(getIntent().getStringExtra("shijian")!= null&& !getIntent().getStringExtra("shijian").equals("")){
			tv_wen_shijian.setText(getIntent().getStringExtra("shijian"));
			tv_wen_shijian.setVisibility(View.VISIBLE);
			}
			/** 修 **/
			iv_wenben_xiu.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					/* 弹出一个popupwindow窗口,用户在其中选择删除或修改 */
					showWindow(v);

				}
			});

			/** 获取标题赋值 **/
			if (getIntent().getStringExtra("biaoti") != null) {
				biaoti = getIntent().getStringExtra("biaoti");
				// Any of the three stored untitled placeholders is shown as the current-language
				// untitled string instead of the raw stored text.
				if (biaoti.equals("未标题") || biaoti.equals("Untitled note") ||biaoti.equals("Nota sin título")) {
					tv_wenben_biaoti.setText(R.string.weibiaotibiji);}
				else{tv_wenben_biaoti.setText(getIntent().getStringExtra("biaoti"));
				}
			}
			/** 获取内容赋值 **/
			if (getIntent().getStringExtra("neirong") != null
					&& !getIntent().getStringExtra("neirong").equals("")
					&& !getIntent().getStringExtra("neirong").equals("空")) {
				
				tv_wenben_neirong.setText(getIntent().getStringExtra(
						"neirong"));
				ll_wenben_dibu.setVisibility(View.GONE);
			}
			// Runs regardless of the check above, so the bottom bar is hidden in view mode even
			// with empty content.
			ll_wenben_dibu.setVisibility(View.GONE);
			
		} else {
			/** 修改标题时获取用户之前输入的标题 **/
			if (getIntent().getStringExtra("biaoti") != null) {
				// Edit mode: placeholder titles are left out so the field stays blank instead of
				// showing the untitled text.
				String biaoti = getIntent().getStringExtra("biaoti");
				/*未标题的笔记不把标题填入输入框*/
				if (!biaoti.equals("未标题") && !biaoti.equals("Untitled note") && !biaoti.equals("Nota sin título")) {
					et_wenben_biaoti.setText(getIntent().getStringExtra("biaoti"));
					// Places the cursor after the prefilled title.
					et_wenben_biaoti.setSelection(getIntent()
							.getStringExtra("biaoti").length());
				}
			}

			/** 修改内容时获取用户之前输入的内容 **/
			if (getIntent().getStringExtra("neirong") != null
					&& !getIntent().getStringExtra("neirong").equals("")
					&& !getIntent().getStringExtra("neirong").equals("空")) {
				et_wenben_neirong.setText(getIntent().getStringExtra("neirong"));
				ll_wenben_dibu.setVisibility(View.GONE);
			} else {
				ll_wenben_dibu.setVisibility(View.VISIBLE);
			}
			
			// mkdirs also creates missing parent folders under external storage.
			if (!(PHOTO_DIR.exists() && PHOTO_DIR.isDirectory())) {
				PHOTO_DIR.mkdirs();
			}	
		}
		
		/*编辑文本，在传递过来的Intent中获取图片集合*/
		if(getIntent().getParcelableArrayListExtra("photoList") != null){
			// Photos passed in by the list or edit flow replace the empty list, and a thumbnail is
			// built for each one in order.
			photoList = getIntent().getParcelableArrayListExtra("photoList");
			
			for (int i = 0; i < photoList.size(); i++) {
				Bitmap b2;
				int photoid = photoList.get(i).getPhotoID();
				// Items with a media-store ID use the system mini thumbnail; ID 0 falls back to
				// compressing the file at its path. Both are rotated by the file's camera
				// orientation.
				if(photoid != 0){
					b2 = MediaStore.Images.Thumbnails.getThumbnail(
							getContentResolver(),
							photoList.get(i).getPhotoID(),
							MediaStore.Images.Thumbnails.MINI_KIND, null);
					int rotate = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());
					b2 = PictureManageUtil.rotateBitmap(b2, rotate);
				}else{
					b2 = PictureManageUtil.getCompressBm(photoList.get(i).getPhotoPath());
					int rotate = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());
					b2 = PictureManageUtil.rotateBitmap(b2, rotate);
				}
				
				// Every photo gets a thumbnail, so both lists stay aligned.
				microBmList.add(b2);
			}
		}
		gridView = (GridView) findViewById(R.id.allPic);
		
		/*构建 + 图片 */
		addNewPic = BitmapFactory.decodeResource(getResources(), R.drawable.add_new_pic);
		
		// View mode has no add tile, so every grid position is a real photo and always opens the
		// viewer.
		if(Quanjia.wenshou!=3){
			microBmList.add(addNewPic);
		}
		imgAdapter = new AddImageGridAdapter(this, microBmList);
		gridView.setAdapter(imgAdapter);
	
		/*点击GridView.Item*/
		gridView.setOnItemClickListener( new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				/*从本地加载图片*/
				if (position == photoList.size()) {		
					// With two photos, positions 0 and 1 are photos and position 2 is the add
					// tile, which opens the camera/album menu.
					HideKeyboard();
					menuWindow = new SelectPicPopupWindow(Wenben1Activity.this, itemsOnClick);
					//显示窗口
					menuWindow.showAtLocation((View) Wenben1Activity.this.findViewById(R.id.uploadPictureLayout),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 							
					
				} else{
					//否则，进入查看图片详细视图，传递图片数据集合			
					Intent mIntent = new Intent(Wenben1Activity.this,ViewPagerDeleteActivity.class);			
					// The viewer returns deleted positions under "deleteIndexs", which
					// onActivityResult applies to both lists.
					mIntent.putParcelableArrayListExtra("files", photoList);
					mIntent.putExtra("currentIndex", position);	
					startActivityForResult(mIntent, PIC_VIEW_CODE);
				}
		
			}
		});
		
		// HideKeyboard only schedules a Timer task, so this thread ends right away; hiding happens
		// 10 ms later on the timer thread.
		new Thread( new Runnable() {				
			@Override
			public void run() {
				HideKeyboard();
			}
		}).start();
		
		//根据nannv设置选择主题
		if(shrefUtil.readString("nannv").equals("1")){
			// The stored "nannv" value "1" picks one color and handwriting-icon set; any other
			// value picks the other.
			rl_wenben_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(R.color.toutiao));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie1);
		}else{
			rl_wenben_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(R.color.toutiao1));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie2);
		}

		// Whatever the branches above chose, the bottom bar ends onCreate hidden.
		ll_wenben_dibu.setVisibility(View.GONE);
		
	}
	
	/**
	 * Builds a per-user folder under the app's private files, names the clip with the millisecond
	 * clock plus ".amr", then prepares and starts a recorder.
	 */
	private void startRecord() {
		String andioPath;
		/** 得到录音的文件存放区 **/
		File path = this.getFilesDir();

		String userName = new UserInfoManager(this).GetCurrentUserID();
		/**
		 * 游客的录音放在visitor目录，否则放在以用户ID命名的目录
		 **/
		if (userName.equals(UrlKeyWordConfig.Visitor_ID)) {
			// Visitors share one "visitor" folder; signed-in users get a folder named by their ID.
			// mkdir makes one level, which is enough since getFilesDir already exists.
			andioPath = path + "/visitor";
		} else {
			andioPath = path + "/" + userName;
		}
		if (null != andioPath) {
			File file = new File(andioPath);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		/*创建录音保存的位置和名称*/
		audioName = andioPath + "/" + System.currentTimeMillis() + ".amr";
		
		// The recorder is configured only when a new instance is created; stopRecord nulls it, so
		// every recording starts from a freshly configured one.
		if(mRecorder==null){
			mRecorder = new MediaRecorder();
		
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		}
		
		// setOutputFile comes after the format settings and before prepare, the order
		// MediaRecorder requires.
		mRecorder.setOutputFile(audioName);
		/*准备录音*/
		try {
			mRecorder.prepare();
			/*开始录音*/
			mRecorder.start();
		} catch (IllegalStateException e) {
			// On failure the recorder is freed and audioName cleared, so neither playback nor save
			// points at a clip that was never written.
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
	
	/*停止录音*/
	private void stopRecord(){
		// stop, reset and release run in that order; any exception from stop, such as when nothing
		// was recorded yet, is printed and the rest is skipped.
		try{
		if(mRecorder!=null){
			mRecorder.stop();
			mRecorder.reset();
			mRecorder.release();
			// Dropped after release so that startRecord configures a new instance.
			mRecorder = null;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/*播放录音*/
	private void startPlay(String filename){
		// A new player is made for each playback and released by stopPlay, either on button press
		// or when the clip ends.
		player = new MediaPlayer();
		
		player.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When the clip ends the button returns to state 2 so the next press plays it
				// again.
				RecordState = 2;
				b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
				stopPlay();
				
			}
		});
		
		try {
			// Any failure is only printed; the button stays in state 3 until pressed again, which
			// calls stopPlay.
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
	
	/*停止播放录音*/
	private void stopPlay(){
		// Nulling player after release makes a second call, as from onDestroy after playback
		// already stopped, do nothing.
		try{
			
			if(player!=null){
				player.stop();
				player.reset();
				player.release();
				player = null;
			}
			
		}catch(IllegalArgumentException e){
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
	 * 启动相机拍照
	 */
	protected void doTakePhoto() {
		try {

			// The file object is kept in a field because the camera only writes to it;
			// onActivityResult reads the photo back from this path.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Wenben1Activity.this, "找不到相机", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 用随机UUID给取得的图片命名
	 */
	public String getPhotoFileName() {
		// A random UUID keeps each new photo from overwriting an earlier one in PHOTO_DIR.
		UUID uuid = UUID.randomUUID();
		String name = uuid + ".jpg";
		return name;
	}

	/**
	 * 跳转到相机Activity
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT tells the camera app to write the full image to the given file URI instead
		// of returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * 从相册取照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			
			// The spinner is dismissed after a fixed 1000 ms, whether or not the album has loaded.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getResources().getString(R.string.shujujiazaizhong));
			// 设置ProgressDialog 的进度条是否不明确
			dialog.setIndeterminate(false);
			// 显示出该对话框
			dialog.show();
			// 控制进度条消失的时间（等待时间1秒钟）
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			};
			handler.postDelayed(runnable, 1000);
				
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			// Publishes the current photo count through Quanjia.tupian before the album activity
			// starts.
			Quanjia.tupian=photoList.size();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			
		
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(this, "图库中找不到照片",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/*返回时，参数处理*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only RESULT_OK results are handled; others go straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			/*关闭本页面*/
			case 1:
				// Request code 1 closes this screen as well.
				Wenben1Activity.this.finish();
				break;				
			
			/*从图片详细页面返回时，获取删除的图片位置信息，微缩图数据集合， 原始图数据集合*/
			case PIC_VIEW_CODE:
				ArrayList<Integer> deleteIndex = data.getIntegerArrayListExtra("deleteIndexs");	
						
				if (deleteIndex.size() > 0) {
					// Removing from the highest index down keeps the lower indices valid: deleting
					// {0, 2} removes 2 first, then 0.
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						microBmList.remove(deleteIndex.get(i).intValue());
						photoList.remove(deleteIndex.get(i).intValue());
					}
				}
				imgAdapter.notifyDataSetChanged();
				break;

			/* 从相册选择后返回 */
			case PHOTO_PICKED_WITH_DATA:
				// Picked items get thumbnails and are added only while microBmList holds fewer
				// than three bitmaps, with the add tile taken out first.
				ArrayList<Item> temp = new ArrayList<Item>();
				if(data!=null){
					
					temp = data.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片"+temp.toString());
					
					if(temp!=null){
					// Without the add tile, size counts photos only: with one existing photo and
					// three picked, two are added, reaching three, and the third is dropped.
					microBmList.remove(addNewPic);
					for (int i = 0; i < temp.size(); i++) {
						Bitmap b2 = MediaStore.Images.Thumbnails.getThumbnail(
								getContentResolver(),
								temp.get(i).getPhotoID(),
								MediaStore.Images.Thumbnails.MINI_KIND, null);	
						
						int rotate = PictureManageUtil.getCameraPhotoOrientation(temp.get(i).getPhotoPath());						
						b2 = PictureManageUtil.rotateBitmap(b2, rotate);
						
						if (microBmList.size() < 3) {
							microBmList.add(b2);
							photoList.add(temp.get(i));
						}
					}
					
					// Size 3 still passes this test, so the add tile is appended after three
					// photos as well.
					if (microBmList.size() <= 3) {
						microBmList.add(addNewPic);
					}
					
					/*刷新 */
					imgAdapter.notifyDataSetChanged();
					break;
					}
				}
				// A null data or null item list returns here without calling
				// super.onActivityResult.
				return;
				
			/*拍照返回部分*/
			case CAMERA_WITH_DATA:
				// A null mCurrentPhotoFile gets a 500 ms delay before the posted task reads it;
				// otherwise it runs on the next handler pass.
				Long delayed = (long) 0;
				if(mCurrentPhotoFile==null){
					delayed = (long) 500;
				}
				// Posted to the field handler, which also receives message 1 to refresh the grid
				// after both lists have been extended.
				handler.postDelayed( new Runnable() {						
					@Override
					public void run() {
						microBmList.remove(addNewPic);
						Item item=new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Bitmap b;
						// 对图片做缩小处理，防止OOM
						b = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
						
						int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						b = PictureManageUtil.rotateBitmap(b, rotate);
	
						microBmList.add(b);
						microBmList.add(addNewPic);
						Message mess = handler.obtainMessage(1);
						mess.sendToTarget();
					}
				}, delayed);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
    /**
     * Main-thread handler whose message 1 refreshes the grid; onActivityResult uses it for the
     * camera result.
     */
    Handler handler = new Handler() {
    	
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                imgAdapter.notifyDataSetChanged();
                break;
            }
        }
    };
    
    /**
     * Handles the two menu buttons; the menu is dismissed first on any click.
     */
    private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();

			switch (v.getId()) {
			// 拍照 ，存到指定目录
			case R.id.btn_take_photo:
				// The camera is launched only when external storage is mounted, since PHOTO_DIR
				// lives there.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					Toast.makeText(Wenben1Activity.this, "没有SD卡",
							Toast.LENGTH_LONG).show();
				}
				break;
			// 相册选择图片
			case R.id.btn_pick_photo:
				doPickPhotoFromGallery();
				break;
			}
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wenbenctivity, menu);
		return true;
	}

	/** 手机按下返回键 **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press opens the dialog; other keys go on to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) { // 防止重按
			/** 获取输入框内的内容 **/
			biaoti2 = et_wenben_biaoti.getText().toString().trim();
			neirong = et_wenben_neirong.getText().toString().trim();

			/** 显示保存和不保存的弹框 **/
			dialog = new DialogView3(Wenben1Activity.this,
					new PickDialogListener() {

						@Override
						public void onRightBtnClick() {
						}

						@Override
						public void onLeftBtnClick() {
							Wenben1Activity.this.finish();
							// 直接返回，关闭本页面
						}

						@Override
						public void onCancel() {

						}

						@Override
						public void onListItemClick(int index, String textView) {

						}

						@Override
						public void onListItemLongClick(int index,
								String textView) {

						}
					});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					dialog.initListViewData();
				}
			};
			handler.postDelayed(runnable, 1);
			Quanjia.wenshou = 0;
			Intent intent = new Intent();
			intent.setAction("baocungengxin");
			Wenben1Activity.this.sendBroadcast(intent);

		}
		// Back is always reported as handled, including repeats, so the default finish never runs;
		// other keys fall through to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * 图片集合序列化，返回字符串
	 */
	public String serializePhotoList() {
		// Writes photoList with Java object serialization, then Base64-encodes the bytes with
		// Base64Coder.encodeLines; every item must be serializable for writeObject to succeed.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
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
		// If writing failed, the exception is only printed and whatever bytes reached the buffer
		// are still encoded and returned.
		byte[] bytes = baos.toByteArray();	
		String result = Base64Coder.encodeLines(bytes);
		return result;
	}
	
	/** 输入法隐藏 **/
	private void HideKeyboard() {
		// The 10 ms delay lets the window settle before the keyboard is hidden; cancel inside the
		// task stops the timer thread after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				inputManager.hideSoftInputFromWindow(
						getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 10);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/*退出程序时，判断是否还在播放录音或着录音*/
		stopRecord();
		// Both helpers do nothing when their object is already null, so they can run here whatever
		// state the record button is in.
		stopPlay();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; the recreated one still knows the file it writes.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}

	/** 重命名与删除 */
	private void showWindow(View v) {
		// Inflates a two-icon popup under the edit button: the first icon confirms deleting the
		// note, the second reopens this screen in edit mode.
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.popup, null);

		ImageView iv1schu = (ImageView) view.findViewById(R.id.iv1);

		ImageView iv2xiugai = (ImageView) view.findViewById(R.id.iv2);
		popupWindow = new PopupWindow();
		popupWindow.setContentView(view);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);//是否有焦点
		popupWindow.setOutsideTouchable(true);//是否接收外部的点击事件
		// A background drawable is set so the outside-touch setting can close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		/** 在v下方显示,水平偏移2,垂直偏移-4 **/
		popupWindow.showAsDropDown(v, 2, -4);
		// 为按钮绑定事件
		iv1schu.setOnClickListener(new OnClickListener() {
			private DialogView dialog;

			@Override
			public void onClick(View v) {

				// The delete dialog gets UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE; its left
				// button broadcasts the refresh action and closes this screen.
				dialog = new DialogView(Wenben1Activity.this,
						new PickDialogListener() {

							@Override
							public void onRightBtnClick() {
							}

							@Override
							public void onLeftBtnClick() {
								Intent intent1 = new Intent();
								intent1.setAction("baocungengxin");
								Wenben1Activity.this.sendBroadcast(intent1);
								Wenben1Activity.this.finish();
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onListItemClick(int index,
									String textView) {

							}

							@Override
							public void onListItemLongClick(int index,
									String textView) {

							}
						}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
				final Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						dialog.initListViewData();
					}
				};
				handler.postDelayed(runnable, 1);

			}
		});

		iv2xiugai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 进入编辑页面 **/
				Quanjia.wenshou = 1;
				// The toast shows the mode value itself, so the user sees "1".
				Toast.makeText(Wenben1Activity.this,
						new StringBuilder().append(Quanjia.wenshou).toString(),
						Toast.LENGTH_SHORT).show();
				// Only non-empty title and content extras and a non-null photo list are carried
				// over; "shijian" is not passed on.
				Intent intent = new Intent(Wenben1Activity.this,
						Wenben1Activity.class);
				/**不为空,则放到intent中*/
				if (getIntent().getStringExtra("biaoti") != null
						&& !getIntent().getStringExtra("biaoti").equals("")) {
					intent.putExtra("biaoti", getIntent().getStringExtra("biaoti"));
				}
				if (getIntent().getStringExtra("neirong") != null
						&& !getIntent().getStringExtra("neirong").equals("")) {
					intent.putExtra("neirong",
							getIntent().getStringExtra("neirong"));
				}
				if(getIntent().getParcelableArrayListExtra("photoList")!= null){
					intent.putParcelableArrayListExtra("photoList", getIntent().<Item>getParcelableArrayListExtra("photoList"));
				}
				// The new instance starts before this one finishes, so the user goes straight to
				// the editor.
				startActivity(intent);
				Wenben1Activity.this.finish();
				popupWindow.dismiss();

			}

		});

	}

}
