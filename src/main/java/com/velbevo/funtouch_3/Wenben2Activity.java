/*
 * An Android screen that shows one note, either as editable fields or read-only, with up to three
 * photo thumbnails in a grid and an optional audio clip to play. The static Quanjia.wenshou
 * chooses the mode when the screen is created. A value of 3 gives the read-only view, whose popup
 * offers delete or edit. photoList and microBmList are parallel lists, and in edit mode
 * microBmList also ends with an add tile. Camera, album and photo-viewer results come back through
 * onActivityResult, which edits both lists and refreshes the grid adapter. Two broadcast receivers
 * close the screen, and they are registered in onCreate and unregistered in onDestroy.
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
import com.velbevo.view.DialogView;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Wenben2Activity extends Activity{
	private EditText et_wenben_biaoti,et_wenben_neirong;
	private Button b_wenben_shouxie;
	private LinearLayout iv_wenben_fanhui,
	iv_wenben_xiu;
	private ImageView iv_wenben_baocun;
	/**
	 * biaoti10 and neirong10 are set only in the read-only branch of onCreate, and only for a real
	 * title or body. The edit action forwards them to Wenben1Activity.
	 */
	private String biaoti,biaoti10,neirong10;
	private TextView tv_wenben_biaoti,tv_wen_shijian,tv_wenben_neirong,tv_wenben_biaoti1;
	private PopupWindow popupWindow;
	private RelativeLayout rl_wenben_tou,rl_audio;
	private LinearLayout ll_wenben_dibu;
	private HaiYouDao haiyou;
	private List<Haiyou> haiyouList;
	private ShrefUtil shrefUtil;
	/**
	 * Broadcast actions that close this screen. Each receiver below checks its own action before
	 * calling finish().
	 */
	private static final String ACTION = "baocunbiji";
	private static final String ACTION1 = "baocunfanhui";
	private AddImageGridAdapter imgAdapter;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int PIC_VIEW_CODE = 2016;
	private SelectPicPopupWindow menuWindow; 
	/**
	 * Camera photos are written here, on external storage. The folder is created in onCreate, but
	 * only in edit mode.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.photo.choosephotos");
	/**
	 * Set by doTakePhoto and read once the camera result arrives. It is kept across recreation
	 * through the saved-instance Bundle.
	 */
	private File mCurrentPhotoFile;
	/**
	 * The add tile. While it is the last entry of microBmList, its grid position equals
	 * photoList.size(), and the grid click handler relies on that.
	 */
	private Bitmap addNewPic;
	/**
	 * Thumbnails, index-aligned with photoList. The adapter receives this same list object, so
	 * edits show after notifyDataSetChanged().
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	private GridView gridView;
	private ArrayList<Item> photoList = new ArrayList<Item>();
	private Button b_audio_play;
	private String audioName = null;
	private MediaRecorder mRecorder;
	/**
	 * 0 means idle, with the play icon shown; 1 means playing, with the pause icon shown. The play
	 * button toggles between them.
	 */
	private int RecordState = 0;
	private MediaPlayer player;
	private View divider;
	/**
	 * A new MediaPlayer is built for each play. prepare() runs synchronously before start(). On
	 * completion or on any listed failure, the state returns to 0 and the play icon is restored.
	 */
	private void startPlay(String filename) {
		player = new MediaPlayer();
		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				RecordState = 0;
				b_audio_play.setBackgroundResource(R.drawable.shorthand_play);
				stopPlay();
			}
		});
		try {
			player.setDataSource(filename);
			player.prepare();
			player.start();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			e.printStackTrace();
			RecordState = 0;
			b_audio_play.setBackgroundResource(R.drawable.shorthand_play);
		}
	}
	/**
	 * Stops, resets and releases the player, then drops the reference. It does nothing while
	 * player is null, so onDestroy can call it whether or not a clip is playing.
	 */
	private void stopPlay() {
		try {
			if (player != null) {
				player.stop();
				player.reset();
				player.release();
				player = null;
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the two buttons of the photo-source popup and dismisses the popup first. The camera
	 * needs mounted external storage because its output file lives under PHOTO_DIR.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					doTakePhoto();//用户点击了从照相机获取
				}
				else
				{	
					Toast.makeText(Wenben2Activity.this, "没有SD卡", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_pick_photo:
				doPickPhotoFromGallery();//从相册中去获取
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Message 1 refreshes the grid. The camera-result runnable posts to this handler and then
	 * sends 1, so the list edits and the refresh happen in order on the handler's thread.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
            
        	switch(msg.what){
        	case 1:
        		imgAdapter.notifyDataSetChanged();
        		break;
        		default:
        			break;
        	}
        }  
    };  
	private String photoStr = "";
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction())) {
				finish();
			}
		}
	};
	private BroadcastReceiver myReceiver1 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION1.equals(intent.getAction())) {
				finish();
			}
		}
	};
	/***
	 * 启动手机相机拍摄照片
	 */
	protected void doTakePhoto() 
	{
		try{
			// Each shot gets a fresh file name. The camera writes the full image there through
			// EXTRA_OUTPUT, and the result handler reads it back from mCurrentPhotoFile, not from
			// the result Intent.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}catch(ActivityNotFoundException e)
		{
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 用随机UUID给取得的图片命名
	 */
	public String getPhotoFileName() 
	{
		// A random UUID keeps shots from overwriting one another, giving names such as
		// "<uuid>.jpg".
		UUID uuid=UUID.randomUUID();
		return uuid+ ".jpg";
	}
	/**
	 * 传递给startActivtiyForResult的 Intent 参数
	 *
	 * @param f 拍照后保存照片的文件
	 * @return 调用相机拍照的 Intent
	 */
	public static Intent getTakePickIntent(File f) 
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/***
	 * 从相册中取图片
	 */
	protected void doPickPhotoFromGallery() 
	{
		try{
			  // The spinner is dismissed after a fixed 1000 ms by its own delayed runnable,
			  // whether or not the album screen has appeared by then.
			  final ProgressDialog dialog = new ProgressDialog(Wenben2Activity.this);
	            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            dialog.setMessage(getResources().getString(R.string.shujujiazaizhong));
	            dialog.setIndeterminate(false);
	            dialog.show();
	            new Handler().postDelayed(new Runnable() {
	                public void run() {
	                    dialog.dismiss();
	                }
	            }, 1000);
			Intent intent = new Intent(Wenben2Activity.this,PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		}catch(ActivityNotFoundException e)
		{
			e.printStackTrace();
			Toast.makeText(this, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results that are not RESULT_OK are ignored. super is called on every path except the
		// album result with null data, which returns early.
		if(resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
			// A result for request code 1 closes this screen.
			case 1:
				finish();		
				break;
			case PIC_VIEW_CODE:
			{
				// The viewer returns positions to remove. Removal runs from the last index to the
				// first so that earlier positions do not shift. Example: deleting [0,2] from
				// [A,B,C] removes C, then A, leaving [B]. Forward order would remove A, then try
				// index 2 of [B,C]. The (int) casts select remove(int index) instead of
				// remove(Object).
				ArrayList<Integer> deleteIndex = data.getIntegerArrayListExtra("deleteIndexs");
				if(deleteIndex.size()>0){
					for(int i=deleteIndex.size()-1;i>=0;i--){
						microBmList.remove((int)deleteIndex.get(i));
						photoList.remove((int)deleteIndex.get(i));
					}
				}
				imgAdapter.notifyDataSetChanged();
			}
			break;
			case PHOTO_PICKED_WITH_DATA:
			{
				ArrayList<Item> tempFiles = new ArrayList<Item>();
				if(data!=null){
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					Log.e("test","被选中的照片"+tempFiles.toString());
				}else{
					return;
				}
				if(tempFiles!=null){
					// The add tile is taken out first so it can be appended after the new photos
					// and stay last.
					microBmList.remove(addNewPic);
				for(int i=0;i<tempFiles.size();i++){
						Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), tempFiles.get(i).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
						int degree = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
		          
		          // After the tile is removed, microBmList holds only photos, so this caps them at
		          // three and drops extra picks. Example: with 2 photos and 3 picked, only the
		          // first pick is added.
		          if(microBmList.size()<3){
					microBmList.add(bitmap);
					photoList.add(tempFiles.get(i));
		          }
				}
					// The tile is appended back when the list holds at most three entries, which
					// then puts it right after the photos again.
					if(microBmList.size()<=3){
				microBmList.add(addNewPic);
					}
				imgAdapter.notifyDataSetChanged();
				}
			}
			break;
			case CAMERA_WITH_DATA:
			{
				// Runs on the next handler turn, or after 500 ms when mCurrentPhotoFile is null at
				// result time.
				Long delayMillis = 0l;
				if(mCurrentPhotoFile == null){
					delayMillis = 500l;
				}

				handler.postDelayed(new Runnable() {
					public void run() {

						// The camera Item carries only a path, so its thumbnail is decoded and
						// compressed from the file instead of fetched from MediaStore. It is
						// rotated by the degree PictureManageUtil reports, and the add tile is
						// appended again after it.
						microBmList.remove(addNewPic);
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
						int degree = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
						microBmList.add(bitmap);
						microBmList.add(addNewPic);
						Message msg = handler.obtainMessage(1);   
						msg.sendToTarget();
					}
				}, delayMillis);
			}                
			break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The photo file is restored before anything else, so a camera result that reaches a
		// recreated screen still finds its target.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("mCurrentPhotoFile");
		}
		setContentView(R.layout.activity_wenbenctivity);
		registerReceiver(myReceiver, new IntentFilter(ACTION));
		registerReceiver(myReceiver1, new IntentFilter(ACTION1));
		shrefUtil=new ShrefUtil(this,"data");
		et_wenben_biaoti= (EditText) findViewById(R.id.et_wenben_biaoti);
		et_wenben_neirong= (EditText) findViewById(R.id.et_wenben_neirong);
		b_wenben_shouxie= (Button) findViewById(R.id.b_wenben_shouxie);
	    iv_wenben_fanhui= (LinearLayout) findViewById(R.id.iv_wenben_fanhui);
	    iv_wenben_baocun= (ImageView) findViewById(R.id.iv_wenben_baocun);
	    ll_wenben_dibu= (LinearLayout) findViewById(R.id.ll_wenben_dibu);
	    tv_wenben_biaoti= (TextView) findViewById(R.id.tv_wenben_biaoti);
	    tv_wenben_neirong= (TextView) findViewById(R.id.tv_wenben_neirong);
	    tv_wenben_biaoti1= (TextView) findViewById(R.id.tv_wenben_biaoti1);
	    iv_wenben_xiu= (LinearLayout) findViewById(R.id.iv_wenben_xiu);
	    rl_audio = (RelativeLayout)findViewById(R.id.ll_audio);
		b_audio_play = (Button) findViewById(R.id.b_record);
	    divider =  findViewById(R.id.v);
	    tv_wen_shijian= (TextView) findViewById(R.id.tv_wen_shijian);
	    rl_wenben_tou= (RelativeLayout) findViewById(R.id.rl_wenben_tou);
		    // The audio row appears only for a non-empty Quanjia.audio, and the player state
		    // starts idle.
		    if(Quanjia.audio != null && !Quanjia.audio.isEmpty()){
		    	b_audio_play.setBackgroundResource(R.drawable.shorthand_play);
				RecordState = 0;
		    	rl_audio.setVisibility(View.VISIBLE);
		    }else{
		    	rl_audio.setVisibility(View.GONE);
		    }
	    if(Quanjia.wenshou==1){
	    	rl_wenben_tou.setVisibility(View.VISIBLE);
	    }
	    // The save icon only closes the screen.
	    iv_wenben_baocun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					finish();
			}
		});
	    // Toggles playback. State 0 starts Quanjia.audio when it is set; state 1 stops and
	    // releases the player.
	    b_audio_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (RecordState) {
				case 0:
					RecordState = 1;
					b_audio_play.setBackgroundResource(R.drawable.shorthand_pause);
					if(Quanjia.audio!=null){
						startPlay(Quanjia.audio);
					}
					break;
				case 1:
					RecordState = 0;
					b_audio_play.setBackgroundResource(R.drawable.shorthand_play);
					stopPlay();
					break;
				default:
					break;
				}
			}


		});

	    iv_wenben_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	    // Sends the "wenshoujiaohuan" broadcast with message 1 and leaves this screen open.
	    b_wenben_shouxie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction("wenshoujiaohuan");
				intent.putExtra("message", 1);
				sendBroadcast(intent);
			}
		});
	    // Read-only mode: the EditTexts give way to TextViews, save and the bottom bar are hidden,
	    // and the edit icon opens showWindow.
	    if(Quanjia.wenshou==3){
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
	    	if(getIntent().getStringExtra("shijian")!=null&&!getIntent().getStringExtra("shijian").equals("")){
	    		tv_wen_shijian.setText(getIntent().getStringExtra("shijian"));
	    		tv_wen_shijian.setVisibility(View.VISIBLE);
	    	}
		    iv_wenben_xiu.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showWindow(arg0);
				}
			});
	    	if(getIntent().getStringExtra("biaoti")!=null){
				biaoti = getIntent().getStringExtra("biaoti");
				// The three placeholder titles are replaced by the localized untitled string, and
				// biaoti10 stays null, so the edit action never forwards a placeholder title.
				if(biaoti.equals("未标题")||biaoti.equals("Untitled note")||biaoti.equals("Nota sin título")){
					tv_wenben_biaoti.setText(R.string.weibiaotibiji);
				}else{
					tv_wenben_biaoti.setText(getIntent().getStringExtra("biaoti"));
					biaoti10 = getIntent().getStringExtra("biaoti");
				}
			}
		    // Empty content and "空" both count as no content, in which case neirong10 stays null.
		    if(getIntent().getStringExtra("neirong")!=null&&!getIntent().getStringExtra("neirong").equals("")&&!getIntent().getStringExtra("neirong").equals("空")){
		    	tv_wenben_neirong.setText(getIntent().getStringExtra("neirong"));
		    	ll_wenben_dibu.setVisibility(View.GONE);
		    	neirong10 = getIntent().getStringExtra("neirong");
		    }
		    ll_wenben_dibu.setVisibility(View.GONE);
	    }else{
	    // Edit mode: a placeholder title leaves the field blank, and setSelection puts the cursor
	    // after the loaded title.
	    if(getIntent().getStringExtra("biaoti")!=null){
			String biaoti = getIntent().getStringExtra("biaoti");
			if(biaoti.equals("未标题")||biaoti.equals("Untitled note")||biaoti.equals("Nota sin título")){
				
			}else{
				et_wenben_biaoti.setText(getIntent().getStringExtra("biaoti"));
		    	et_wenben_biaoti.setSelection(getIntent().getStringExtra("biaoti").length());
			}
	    }
	    if(getIntent().getStringExtra("neirong")!=null&&!getIntent().getStringExtra("neirong").equals("")&&!getIntent().getStringExtra("neirong").equals("空")){
	    	et_wenben_neirong.setText(getIntent().getStringExtra("neirong"));
	    	ll_wenben_dibu.setVisibility(View.GONE);
	    }else{
	    	// The end of onCreate hides the bottom bar again in every mode, so this visibility
	    	// does not last.
	    	ll_wenben_dibu.setVisibility(View.VISIBLE);
	    }
		if(!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()){
			PHOTO_DIR.mkdirs();
		}
	    }
		// The incoming list replaces photoList. Items with a MediaStore ID get a micro thumbnail
		// from the content resolver, while ID 0 falls back to decoding the file path. Both are
		// rotated by the reported orientation degree.
		if(getIntent().getParcelableArrayListExtra("photoList") != null){
			photoList = getIntent().getParcelableArrayListExtra("photoList");
			for(int i=0;i<photoList.size();i++){
				Bitmap bm;
				if(photoList.get(i).getPhotoID()!=0){
				bm = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), photoList.get(i).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				int degree = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());
				bm = PictureManageUtil.rotateBitmap(bm, degree);
				}else{
					bm = PictureManageUtil.getCompressBm(photoList.get(i).getPhotoPath());
					int degree = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());
					bm = PictureManageUtil.rotateBitmap(bm, degree);
				}
				// Every photo gets a thumbnail, so both lists stay aligned.
				microBmList.add(bm);
			}
		}
		gridView = (GridView)findViewById(R.id.allPic);
		addNewPic = BitmapFactory.decodeResource(getResources(), R.drawable.add_new_pic);
		// The add tile is left out in read-only mode, so the grid then shows photos only.
		if(Quanjia.wenshou!=3){
		microBmList.add(addNewPic);
		}
		imgAdapter = new AddImageGridAdapter(Wenben2Activity.this, microBmList);
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View srcView, int position, long id) {
				// Position photoList.size() is the add tile, which sits right after the photos.
				// The keyboard is hidden and the camera-or-album popup opens. Any other position
				// opens the viewer at that photo.
				if(position == photoList.size())
				{	
					//隐藏键盘及点击按钮弹出框
					HideKeyboard();

					menuWindow = new SelectPicPopupWindow(Wenben2Activity.this, itemsOnClick);
					menuWindow.showAtLocation((View) findViewById(R.id.uploadPictureLayout),
							Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); 

				}else
				{
					Intent intent = new Intent(Wenben2Activity.this,ViewPagerDeleteActivity.class);
					// The viewer returns removal positions as "deleteIndexs" under PIC_VIEW_CODE.
					intent.putParcelableArrayListExtra("files", photoList);
					intent.putExtra("currentIndex", position);
					startActivityForResult(intent, PIC_VIEW_CODE);
				}
			}
		});
		// HideKeyboard itself only schedules a 10 ms Timer task, so this thread just starts that
		// timer.
		new Thread(new Runnable() {
			@Override
			public void run() {
					HideKeyboard();

			}
		}).start();
		// A stored "nannv" of "1" selects the first colour set and handwriting drawable; any other
		// value selects the second.
		if(shrefUtil.readString("nannv").equals("1")){
			rl_wenben_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(R.color.toutiao));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie1);
		}else{
			rl_wenben_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
			ll_wenben_dibu.setBackgroundColor(getResources().getColor(R.color.toutiao1));
			b_wenben_shouxie.setBackgroundResource(R.drawable.shouxie2);
		}
		ll_wenben_dibu.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wenbenctivity, menu);
		return true;
	}

	/**
	 * Returns true for every key, so all key events stop here. Back additionally finishes the
	 * screen.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
				finish();
		}
		return true;
	}
	public String serializePhotoList( ) 
	{
		// Java-serializes photoList into memory and Base64-encodes the bytes into lines. On an
		// exception the stack trace is printed and the bytes written so far are still encoded and
		// returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		try {
			ObjectOutputStream out = new ObjectOutputStream( baos );
			out.writeObject( photoList );
			out.flush();
			out.close();
		}
		catch ( Exception exc ) {
			exc.getMessage();
			exc.toString();
			exc.getLocalizedMessage();
			exc.fillInStackTrace();
			exc.printStackTrace();
		}
		byte[] result1s = baos.toByteArray();
		String result = Base64Coder.encodeLines(result1s);
		return result;
	}
	private void HideKeyboard() 
	{
		// The task fires once after 10 ms, hides the soft keyboard for the window, and cancels its
		// own Timer so the timer thread ends.
		final Timer timer = new Timer(); 
		timer.schedule(new TimerTask() 
		{ 
			public void run() 
			{ 
				InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
				m.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
				timer.cancel();
			} 
		}, 10); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the mode flag so the next screen starts from 0, releases any playing audio, and
		// unregisters both receivers from onCreate.
		Quanjia.wenshou = 0;
		stopPlay();
		unregisterReceiver(myReceiver);
		unregisterReceiver(myReceiver1);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlive this screen; the recreated one still knows the file it writes.
		outState.putSerializable("mCurrentPhotoFile", mCurrentPhotoFile);
	}
	
	/**
	 * Builds a small popup anchored below the edit icon at offset (2, -4). Focusable and
	 * outside-touchable let a tap outside close it.
	 */
	private void showWindow(View parent) { 
		LayoutInflater layoutInflater=(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);  
		View view=layoutInflater.inflate(R.layout.popup, null);
		ImageView iv1schu=(ImageView) view.findViewById(R.id.iv1);
		ImageView iv2xiugai=(ImageView) view.findViewById(R.id.iv2);
		popupWindow = new PopupWindow(); 
		popupWindow.setContentView(view); 
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);  
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);  
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);  
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.showAsDropDown(parent, 2, -4);    
		iv1schu.setOnClickListener(new OnClickListener() {
			private DialogView dialogView;
			public void onClick(View v) {
				// Only the left button acts. It sends "baocungengxin" and closes this screen; the
				// other callbacks are empty.
				dialogView = new DialogView(Wenben2Activity.this, new PickDialogListener()
				{
					public void onRightBtnClick() {
					}
					public void onListItemLongClick(int position, String value) {

					}
					public void onListItemClick(int position, String value){

					}
					public void onLeftBtnClick()
					{
						Intent intent = new Intent();
						intent.setAction("baocungengxin");
						sendBroadcast(intent);
						finish();

					}
					public void onCancel() {

					}
				}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
				dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogView.show();
				// initListViewData is posted 1 ms later, so it runs after show() has returned.
				new Handler().postDelayed(new Runnable() { 
					public void run() { 
						dialogView.initListViewData();
					} 
				}, 1); 
			}
		});
		iv2xiugai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes this screen, sets the mode flag to 1, and opens Wenben1Activity with the
				// stored title and body. A non-empty photoList is put last under the same
				// "photoList" key, so it overrides the list copied from this screen's Intent.
				finish();
					Quanjia.wenshou=1;
					Intent intent = new Intent(Wenben2Activity.this,Wenben1Activity.class);
					if(biaoti10!=null&&!biaoti10.equals("")){
						intent.putExtra("biaoti", biaoti10);
					}
					if(neirong10!=null&&!neirong10.equals("")){
						intent.putExtra("neirong", neirong10);
					}
					if(getIntent().getParcelableArrayListExtra("photoList") != null){
						intent.putParcelableArrayListExtra("photoList", getIntent().<Item>getParcelableArrayListExtra("photoList"));
					}
					if(photoList!=null&&photoList.size()!=0){
						intent.putParcelableArrayListExtra("photoList", photoList);
					}
					startActivity(intent);
					popupWindow.dismiss();
			}
		});
	}
}
