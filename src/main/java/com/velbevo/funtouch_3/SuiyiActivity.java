/*
 * Shows the current user's saved notes as a list and routes taps to the screens that view, edit,
 * share or delete them. onCreate loads the user's records through HaiYouDao and the saved path
 * data, and passes both, with this activity's handler, to FingerView2. The handler accepts message
 * 1 carrying a list of bitmap lists. It turns each bitmap into a one-character image span, builds
 * one JSONObject per record and installs a MyAdapter over them. Rows render by the "wenshou1"
 * type: "1" is text with photo thumbnails, "2" is handwriting spans, anything else is a drawing
 * file. Editors are fed through static Quanjia fields plus intent extras, and a save broadcast, an
 * OK activity result or the delete dialog's left button repeats the same reload sequence.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.app.base.util.Util;
import com.photo.choosephotos.controller.GridViewWithoutScroll;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.util.PictureManageUtil;
import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.Haiyou;
import com.velbevo.entity.PathInfo;
import com.velbevo.tools.Base64Coder;
import com.velbevo.tools.CloudNoteNetProcess;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.DialogView;
import com.velbevo.view.FingerEditText;
import com.velbevo.view.FingerView2;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All adapters and listeners here are inner classes that read and replace the activity's fields
 * (lh, lpi, llss, atim, photoList) directly, so a reload anywhere updates what later row bindings
 * see.
 */
public class SuiyiActivity extends Activity {
	/**
	 * Handwriting view that is given the path data, the handler and the screen size; each reload
	 * hands it fresh path data and the handler again.
	 */
	private FingerView2 suishouView;
	/**
	 * Static screen width and height, set in onCreate and read by suoxiao to size every
	 * handwriting span.
	 */
	private static int mWidth;
	private static int mHeight;
	private ImageView iv_sui_huanying;
	// 显示图片的绑定
	ImageSpan span;
	private LinearLayout ll_sui_huanying;
	private int editTextLineHeight;
	/**
	 * Holder of the row that MyAdapter.getView bound most recently; the expand toggle listener
	 * replaces it with the holder tagged on the clicked view.
	 */
	private Atim atim;
	private MyAdapter adapter;
	/**
	 * Replaced by each loadPhotoList call, including the calls made while binding rows.
	 */
	private ArrayList<Item> photoList;
	private List<PathInfo> lpi;
	private PathInfo mPathInfo;
	private ImageView ll_suiyi_tianjia;
	private RelativeLayout rl_suishou_tixing;
	private ImageView iv_suishou_tixing;
	private LinearLayout iv_suiyi_back;
	private ListView lv_suiyi_listview;
	private HaiYouDao haiyoudao;
	private String userid;
	/**
	 * Note records for userid, re-queried on every reload; the handler builds one JSONObject per
	 * entry in this order.
	 */
	private List<Haiyou> lh;
	private List<String> wentulist;
	private ShrefUtil su;
	private ImageView btn_recordAudio;
	/**
	 * Last span built by editInsertBitmap; suoxiao returns this field, so a null bitmap yields the
	 * previous span, or null if none was built yet.
	 */
	private SpannableString ss;
	private String result;
	/**
	 * Index of the next group in llss to attach; each type "2" record in the handler takes the
	 * group at this index and moves it forward by one.
	 */
	private int dijige = 0;

	/**
	 * Wraps the bitmap in a one-character string with an ImageSpan over characters 0 to 1, so the
	 * picture takes the place of that character when the text is shown. It also stores the span
	 * and result in the span and ss fields.
	 */
	public SpannableString editInsertBitmap(Bitmap bitmap) {
		ss = new SpannableString("1");
		span = new ImageSpan(bitmap, ImageSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * Scales width and height separately to exactly width by height, so the aspect ratio can
	 * change. For example, 400x300 scaled to 90x128 uses factors 0.225 and about 0.427; filtering
	 * is on.
	 */
	public static Bitmap PicZoom(Bitmap bmp, int width, int height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();
		Matrix matrix = new Matrix();
		// 这样子就进行缩放了
		matrix.postScale((float) width / bmpWidth, (float) height / bmpHeght);
		System.out.println("");
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix, true);
	}

	/**
	 * Scales both axes by height divided by the bitmap height, keeping the aspect ratio. For
	 * example, 60x300 scaled to height 128 uses factor about 0.427 and gives roughly 26x128.
	 */
	public static Bitmap PicZoom2(Bitmap bmp, int height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();
		Matrix matrix = new Matrix();
		// 这样子就进行缩放了
		float scale = ((float) height / bmpHeght);
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix, true);
	}

	/**
	 * Scales both axes by width divided by the bitmap width, keeping the aspect ratio. For
	 * example, 300x60 scaled to width 90 uses factor 0.3 and gives 90x18.
	 */
	public static Bitmap PicZoom3(Bitmap bmp, int width) {
		int bmpWidth = bmp.getWidth();
		int bmpHeght = bmp.getHeight();
		Matrix matrix = new Matrix();
		// 这样子就进行缩放了
		float scale = ((float) width / bmpWidth);
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix, true);
	}

	/**
	 * One list of spans per inner bitmap list received by the handler; each handler run appends to
	 * it.
	 */
	private List<List<SpannableString>> llss = new ArrayList<List<SpannableString>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below and in find(). The receiver
		// registered next is paired with unregisterReceiver in onDestroy.
		setContentView(R.layout.activity_suiyi);
		//注册广播接收者
		//实例化过滤器Intentfilter
		IntentFilter filter = new IntentFilter();
		//添加接收的Action
		filter.addAction(ACTION);
		//设置优先级
		filter.setPriority(Integer.MAX_VALUE);
		//注册广播接收者
		registerReceiver(myReceiver, filter);
		//初始化用户信息
		su = new ShrefUtil(this, "data");
		// userid is read once here and reused by every later selectAllquestions call.
		UserInfoManager um = new UserInfoManager(this);
 		userid = um.GetCurrentUserID();
		iv_sui_huanying = (ImageView) findViewById(R.id.iv_sui_huanying);
		//录音
		btn_recordAudio = (ImageView) findViewById(R.id.ll_suiyi_record);
		btn_recordAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SuiyiActivity.this, RecordAudioActivity.class);
				SuiyiActivity.this.startActivity(intent);
			}
		});

		ll_sui_huanying = (LinearLayout) findViewById(R.id.ll_sui_huanying);
		// 加载布局
		find();
		// A missing "suishoutixing" preference is written as "0"; the back handlers write "1".
		if (su.readString("suishoutixing") == null) {
			su.write("suishoutixing", "0");
		}
		haiyoudao = new HaiYouDao(this);
		// Counts into cishu the records whose tupian is non-null and non-empty; each onCreate adds
		// to the field's current value.
		lh = haiyoudao.selectAllquestions(userid);
		for (int i = 0; i < lh.size(); i++) {
			if (lh.get(i).getTupian() == null || lh.get(i).getTupian().equals("")) {

			} else {
				cishu++;
			}
			lh.get(i).getWenshou();
			System.out.println("");
		}
		Display display = this.getWindowManager().getDefaultDisplay();
		suishouView = (FingerView2) findViewById(R.id.suishouView);

		iv_suiyi_back = (LinearLayout) findViewById(R.id.iv_suiyi_back);
		// The screen finishes first; the prompt is hidden and recorded as seen only when
		// rl_suishou_tixing has been set.
		iv_suiyi_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				if (rl_suishou_tixing != null) {
					rl_suishou_tixing.setVisibility(View.GONE);
					rl_suishou_tixing.setVisibility(View.GONE);
					lv_suiyi_listview.setVisibility(View.VISIBLE);
					su.write("suishoutixing", "1");
				}
			}
		});
		// The sizes read here feed both setScreenSize and suoxiao's thumbnail targets.
		mWidth = display.getWidth(); // deprecated
		mHeight = display.getHeight(); // deprecated

		// Loading path data, then setting it and the handler on the view, is the reload step
		// repeated after every change; setScreenSize is only done once, here.
		lpi = PathInfo.load(this);
		suishouView.setPathInfo(lpi);
		suishouView.setDataHandler(handler, this);
		suishouView.setScreenSize(mWidth, mHeight);
		//进行云同步开始的方法会执行判断是否开启自动同步
		
		@SuppressWarnings("static-access")
		boolean online = Util.isConnectingToInternet(this);
		if (online) {
			String userID = new UserInfoManager(this).GetCurrentUserID();
			//如果不是游客的话就允许自动同步
			if (!userID.equals(UrlKeyWordConfig.Visitor_ID)) {
				boolean done = new CloudNoteNetProcess(this).syncNoteToCloud(userID);
				if(done) {
					Toast.makeText(this, "开始同步云笔记", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Fits a bitmap into a cell sized from the screen, then wraps it in a span. Target height a is
	 * mHeight/10 and target width b is mWidth/8; b also serves as the threshold for both sides. On
	 * 720x1280, a=128 and b=90, so a 400x300 bitmap matches only the first test and becomes
	 * 90x128. A 300x60 bitmap takes the width branch and becomes 90x18, and a 50x50 bitmap is left
	 * as it is.
	 */
	public SpannableString suoxiao(Bitmap tempBitmap2) {
		Bitmap tempBitmap = tempBitmap2;
		if (tempBitmap != null) {
			int bmpWidth;
			int bmpHeght;
			System.out.println("*********5.将bitmap变为指定大小，并将其赋值给edittext *********");
			bmpWidth = tempBitmap.getWidth();
			bmpHeght = tempBitmap.getHeight();
			System.out.println("-------------------------------mHeight" + mHeight + "-------------------mWidth" + mWidth);
			int a = (int) ((float) mHeight / 10);
			int b = (int) ((float) mWidth / 8);
			// Only an exact 800x1280 screen uses a ninth of the height, giving a=142 and b=100.
			if (mHeight == 1280 && mWidth == 800) {
				a = (int) ((float) mHeight / 9);
				b = (int) ((float) mWidth / 8);
			}
			// The tests compare the original size in bmpWidth and bmpHeght, not the result of an
			// earlier branch.
			if (bmpWidth >= b && bmpHeght >= b) {
				System.out.println("整体缩小");
				tempBitmap = PicZoom(tempBitmap, b, a);
			}
			if (bmpWidth >= b && bmpHeght <= b) {
				System.out.println("按宽度缩小");
				tempBitmap = PicZoom3(tempBitmap, b);
			}
			if (bmpWidth <= b && bmpHeght >= b) {
				System.out.println("按高度缩小");
				tempBitmap = PicZoom2(tempBitmap, a);
			}
			if (bmpWidth <= b && bmpHeght <= b) {
				System.out.println("整体放大，这里暂时不需要，直接显示小的就行了");
			}
			System.out.println("绘制bitmap的高度：" + tempBitmap.getHeight());
			editInsertBitmap(tempBitmap);
		}
		return ss;
	}
	private int cishu = 0;
	private int cishu1 = 0;
	Handler handler = new Handler() {
		private JSONArray array;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECEIVE_BITMAP_TO_UPDATE_ACTIVITY:
				//msg被定义为Object类型所以先强制转后面好计算
				ArrayList<ArrayList<Bitmap>> aalb = (ArrayList<ArrayList<Bitmap>>) msg.obj;

				// Each inner bitmap list becomes one list of spans, kept in the same order in
				// llss.
				for (int i = 0; i < aalb.size(); i++) {
					List<SpannableString> lsp = new ArrayList<SpannableString>();

					ArrayList<Bitmap> alb = aalb.get(i);
					for (int j = 0; j < alb.size(); j++) {
						Bitmap bitmap = alb.get(j);
						SpannableString ss = suoxiao(bitmap);
						lsp.add(ss);
					}

					llss.add(lsp);

				}
				// Builds one row object per record. "state" starts at "1" (collapsed), and neirong
				// has "" appended, so a null content becomes the text "null".
				List<JSONObject> ljb = new ArrayList<JSONObject>();
				for (int kk = 0; kk < lh.size(); kk++) {
					try {
						String wenshou = lh.get(kk).getWenshou();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("biaoti", lh.get(kk).getBiaoti());
						jsonObject.put("neirong", lh.get(kk).getNeirong() + "");
						jsonObject.put("shijian", lh.get(kk).getShijian());
						jsonObject.put("haiyouid", lh.get(kk).getHaiyouid());
						jsonObject.put("tupian", lh.get(kk).getTupian());
						jsonObject.put("wenshou1", lh.get(kk).getWenshou());
						jsonObject.put("tuya", lh.get(kk).getTuya());
						jsonObject.put("wentu", lh.get(kk).getWentu());
						jsonObject.put("audio", lh.get(kk).getAudio());
						jsonObject.put("state", "1");

						// getWenshou must be non-null here. For record types [1,2,3,2] with two
						// groups in llss and dijige at 0, the second record gets group 0 and the
						// fourth gets group 1; other types get "".
						if (wenshou.equals("2")) {
							if (llss == null || llss.size() == 0) {
								jsonObject.put("lsp", "");
							} else {
								jsonObject.put("lsp", llss.get(dijige));
								dijige++;
							}
						} else {
							jsonObject.put("lsp", "");
						}

						ljb.add(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A new adapter replaces the old one on every run; the welcome layout shows only
				// when there are no records.
				adapter = new MyAdapter(ljb);
				lv_suiyi_listview.setAdapter(adapter);
				if (lh.size() == 0) {
					ll_sui_huanying.setVisibility(View.VISIBLE);
				}else {
					ll_sui_huanying.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Binds the add button and the list. The add button sets Quanjia.wenshou to 2 before opening
	 * PaintActivity with request 1, which onActivityResult answers with a reload.
	 */
	public void find() {
		ll_suiyi_tianjia = (ImageView) findViewById(R.id.ll_suiyi_tianjia);
		lv_suiyi_listview = (ListView) findViewById(R.id.lv_suiyi_listview);
		ll_suiyi_tianjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Quanjia.wenshou = 2;
				Intent intent = new Intent(SuiyiActivity.this, PaintActivity.class);
				startActivityForResult(intent, 1);
			}
		});
	}

	/**
	 * Renders the row objects built by the handler. Every listener reads ljb1 by the position
	 * captured when the row was bound, and row state "2" marks the one expanded row.
	 */
	class MyAdapter extends BaseAdapter {
		private List<JSONObject> ljb1;
		private File mCurrentPhotoFile;// 照相机拍照得到的图片
		private Paint mPaint;
		private File mfile;
		private Myadapter10 wentuadapter;

		public MyAdapter(List<JSONObject> lv) {

			ljb1 = lv;
		}

		@Override
		public int getCount() {
			return ljb1.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for every position; callers get row data from ljb1 directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Thumbnails for the text row currently being bound; at most three are kept.
		 */
		private ArrayList<Bitmap> microBmList;

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A new row inflates the layout and stores its views in an Atim tag; a recycled row
			// reuses that tag.
			if (convertView == null) {
				View v = View.inflate(SuiyiActivity.this, R.layout.suishoulist, null);
				atim = new Atim();
				atim.tv_suishoulist_biaoti = (TextView) v.findViewById(R.id.tv_suishoulist_biaoti);
				atim.tv_suishoulist_neirong = (TextView) v.findViewById(R.id.tv_suishoulist_neirong);
				atim.tv_suishoulist_shijian = (TextView) v.findViewById(R.id.tv_suishoulist_shijian);
				atim.suishouEditText = (FingerEditText) v.findViewById(R.id.suishouEditText);
				atim.suishou_layout = (FrameLayout) v.findViewById(R.id.suishou_layout);
				atim.iv_suishoulist_tuya = (ImageView) v.findViewById(R.id.iv_suishoulist_tuya);
				atim.audioIcon = (ImageView) v.findViewById(R.id.iv_audio_icon);
				atim.allPic1 = (GridViewWithoutScroll) v.findViewById(R.id.allPic1);
				atim.suikaiguang = (ImageView) v.findViewById(R.id.suikaiguang);
				atim.suikaiguang1 = (LinearLayout) v.findViewById(R.id.suikaiguang1);
				atim.suixiugai = (ImageView) v.findViewById(R.id.suixiugai);
				atim.suischu = (ImageView) v.findViewById(R.id.suischu);
				atim.share = (ImageView) v.findViewById(R.id.share);
				atim.suidianji = (LinearLayout) v.findViewById(R.id.suidianji);
				v.setTag(atim);
				convertView = v;
			} else {
				atim = (Atim) convertView.getTag();
			}
			// Clearing first stops a recycled row from keeping handwriting spans from a note bound
			// to it before.
			atim.suishouEditText.setText("");
			try {

				// "wenshou1" selects the row layout: "1" text, "2" handwriting, any other value
				// drawing.
				String wenshou = ljb1.get(position).get("wenshou1").toString();
				if (wenshou.equals("1")) {// wenben

					String kong = ljb1.get(position).get("neirong").toString();
					String wentu = ljb1.get(position).get("wentu").toString();
					if (wentu == null || wentu.equals("")) {
						atim.allPic1.setVisibility(View.GONE);
					} else {
						atim.allPic1.setVisibility(View.VISIBLE);
						photoList = loadPhotoList(wentu);
						microBmList = new ArrayList<>();
						// Each photo with a non-zero MediaStore id uses the micro thumbnail;
						// otherwise the file at its path is compressed. Both are rotated by the
						// orientation read from the path. Every photo is decoded, but only the
						// first three go to the grid.
						for (int i = 0; i < photoList.size(); i++) {
							Bitmap bitmap;
							int id = photoList.get(i).getPhotoID();
							if (id != 0) {
								bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
										photoList.get(i).getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
								// 对压缩的bitmap进行旋转
								int degree = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());// 查找摄像头照片的糊的角度
								bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
							} else {
								bitmap = PictureManageUtil.getCompressBm(photoList.get(i).getPhotoPath());
								// 对压缩的bitmap进行旋转
								int degree = PictureManageUtil.getCameraPhotoOrientation(photoList.get(i).getPhotoPath());// 查找摄像头照片的糊的角度
								bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
							}
							if (microBmList.size() < 3) {
								microBmList.add(bitmap);
							}
						}
						// The grid adapter gets the row position and the full photo list so a
						// thumbnail tap can open the whole note.
						Myadapter10	 wentuadapter = new Myadapter10(SuiyiActivity.this, microBmList, ljb1, position, photoList);
						atim.allPic1.setAdapter(wentuadapter);
					}
					// A content value of "空" hides the content line instead of showing it.
					if (kong.equals("空")) {
						atim.tv_suishoulist_neirong.setText("");
						atim.tv_suishoulist_neirong.setVisibility(View.GONE);
					} else {
						atim.tv_suishoulist_neirong.setText(kong);
						atim.tv_suishoulist_neirong.setVisibility(View.VISIBLE);
					}
					atim.suishou_layout.setVisibility(View.GONE);
					atim.iv_suishoulist_tuya.setVisibility(View.GONE);
				} else if (wenshou.equals("2")) {// guangbi
					atim.allPic1.setVisibility(View.GONE);
					atim.tv_suishoulist_neirong.setVisibility(View.GONE);
					atim.suishou_layout.setVisibility(View.VISIBLE);
					atim.iv_suishoulist_tuya.setVisibility(View.GONE);
					//list用来存储bitmap图片
					//将bitmap图片变成spannablestring之后进行编辑
					ArrayList<SpannableString> lsp = (ArrayList<SpannableString>) ljb1.get(position).get("lsp");
					for (int i = 0; i < lsp.size(); i++) {
						atim.suishouEditText.append(lsp.get(i));
					}
				} else {// tuya
					atim.allPic1.setVisibility(View.GONE);
					atim.tv_suishoulist_neirong.setVisibility(View.GONE);
					atim.suishou_layout.setVisibility(View.GONE);
					atim.iv_suishoulist_tuya.setVisibility(View.VISIBLE);
					// The drawing is loaded only when the tuya path is non-empty and the file
					// exists.
					String tuya = ljb1.get(position).get("tuya").toString();
					if (tuya == null || tuya.equals("")) {
						mfile = null;
					} else {
						mfile = new File(tuya);
					}
					if (mfile != null && mfile.exists()) {
						Bitmap bitmap = PictureManageUtil.getCompressBm(tuya);
						int degree = PictureManageUtil
								.getCameraPhotoOrientation(tuya);// 图像旋转矫正
						bitmap = PictureManageUtil.rotateBitmap(bitmap, degree);
						atim.iv_suishoulist_tuya.setImageBitmap(bitmap);
					}
				}

				String biaoti = ljb1.get(position).get("biaoti").toString();
				// A title equal to any of the three placeholder strings is shown as the localized
				// R.string.weibiaotibiji text instead.
				if (!((biaoti.equals("未标题")) || (biaoti.equals("Untitled note"))|| (biaoti.equals("Nota sin título")))) {
					atim.tv_suishoulist_biaoti.setText(biaoti);
				} else {
					String biaoti1 = getResources().getString(R.string.weibiaotibiji);
					atim.tv_suishoulist_biaoti.setText(biaoti1);
				}
				atim.tv_suishoulist_shijian.setText(ljb1.get(position).get("shijian").toString());

				/** 录音按钮的显示隐藏 **/
				String type = ljb1.get(position).get("wenshou1").toString();
				String audioFile = ljb1.get(position).get("audio").toString();
				if (type != null && type.equals("1") && audioFile != null && !audioFile.isEmpty()) {
					atim.audioIcon.setVisibility(View.VISIBLE);
				} else {
					atim.audioIcon.setVisibility(View.GONE);
				}

				// Only a row with state "2" shows the action bar; a collapsed row also resets the
				// toggle icon.
				if (ljb1.get(position).getString("state").equals("2")) {
					atim.suidianji.setVisibility(View.VISIBLE);
				} else {
					atim.suidianji.setVisibility(View.GONE);
					atim.suikaiguang.setImageResource(R.drawable.suiguang);
				}

			} catch (org.json.JSONException e) {
				e.printStackTrace();
			}
			// The holder is tagged on the toggle so the listener works on the holder of the
			// clicked row.
			atim.suikaiguang1.setTag(atim);
			atim.suikaiguang1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						atim = (Atim) v.getTag();
						// Opening sets every row to "1" and this one to "2", then rebuilds the
						// adapter and scrolls to the position, so at most one row is expanded.
						// Closing only updates this row's views and state.
						if ((ljb1.get(position).getString("state").equals("1"))) {
							for (int i = 0; i < ljb1.size(); i++) {
								ljb1.get(i).put("state", "1");
							}
							ljb1.get(position).put("state", "2");
							MyAdapter adapter1 = new MyAdapter(ljb1);
							lv_suiyi_listview.setAdapter(adapter1);
							lv_suiyi_listview.setSelection(position);
						} else {
							atim.suidianji.setVisibility(View.GONE);
							ljb1.get(position).put("state", "1");
							atim.suikaiguang.setImageResource(R.drawable.suiguang);
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			});

			// Deletion works through Quanjia.haiyouid and a DialogView in delete mode; its left
			// button re-queries and reloads, and the other callbacks do nothing.
			atim.suischu.setOnClickListener(new View.OnClickListener() {
				private DialogView d;

				@Override
				public void onClick(View v) {

					try {
						// The "haiyouid" value must be an Integer, or this cast throws.
						Quanjia.haiyouid = (Integer) ljb1.get(position).get("haiyouid");
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
					d = new DialogView(SuiyiActivity.this, new PickDialogListener() {
						@Override
						public void onRightBtnClick() {
						}
						@Override
						public void onLeftBtnClick() {
							lh = haiyoudao.selectAllquestions(userid);
							lpi = PathInfo.load(SuiyiActivity.this);
							suishouView.setPathInfo(lpi);
							suishouView.setDataHandler(handler, SuiyiActivity.this);
						}

						@Override
						public void onListItemClick(int position, String name) {
						}
						
						@Override
						public void onListItemLongClick(int postion, String name) {
						}

						@Override
						public void onCancel() {
						}
					}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.show();
					// initListViewData is posted 1 ms later, so it runs after show() has returned.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							d.initListViewData();
						}
					}, 1);
				}
			});

			// The edit button collapses the row, sets xiugai, audio and id in Quanjia, then opens
			// the editor for the type. Type "1" goes to Wenben1Activity with wenshou 1, type "2"
			// goes to Finger2Activity with request 2, and other types go to
			// Tuyaxiangqing2Activity.
			atim.suixiugai.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						ljb1.get(position).put("state", "1");
						String wenshou = ljb1.get(position).get("wenshou1").toString();
						Quanjia.xiugai = 1;
						Quanjia.audio = ljb1.get(position).get("audio").toString();
						Quanjia.haiyouid = (Integer) ljb1.get(position).get("haiyouid");
						if (wenshou.equals("1")) {
							Quanjia.wenshou = 1;
							Intent intent = new Intent(SuiyiActivity.this, Wenben1Activity.class);
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("neirong", ljb1.get(position).get("neirong").toString());
							String wentu = ljb1.get(position).get("wentu").toString(); // photo

							// The photo list extra is added only when wentu is non-empty; it is
							// decoded again from the stored string.
							if (wentu == null || wentu.equals("")) {

							} else {

								ArrayList<Item> photoList = loadPhotoList(wentu);
								intent.putParcelableArrayListExtra("photoList", photoList);
							}
							startActivity(intent);
						} else if (wenshou.equals("2")) {// guangbi
							Quanjia.wenshou = 2;
							Intent intent = new Intent(SuiyiActivity.this, Finger2Activity.class);
							Quanjia.lujing = ljb1.get(position).get("tupian").toString();
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("tupian", ljb1.get(position).get("tupian").toString());
							startActivityForResult(intent, 2);
						} else {// tuya
							Intent intent = new Intent(SuiyiActivity.this, Tuyaxiangqing2Activity.class);
							intent.putExtra("lujing", ljb1.get(position).get("tuya").toString());
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("shijian", ljb1.get(position).get("shijian").toString());
							startActivity(intent);
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The ProgressDialog is kept in the activity's dialog field, which shareListener shows
			// on start and closes on result, error or cancel. Only the content text is shared.
			atim.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
						dialog = new ProgressDialog(SuiyiActivity.this);
					// 获取当前条目的内容并分享
					String neirong = "";
					try {
						neirong = ljb1.get(position).get("neirong").toString();
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
					new ShareAction(SuiyiActivity.this).withText(neirong).setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN).setCallback(shareListener).open();
				}
			});

			//点击修改界面
			atim.suishouEditText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						String wenshou = ljb1.get(position).get("wenshou1").toString();
						Quanjia.xiugai = 1;
						Quanjia.audio = ljb1.get(position).get("audio").toString();
						Quanjia.haiyouid = (Integer) ljb1.get(position).get("haiyouid");
						if (wenshou.equals("1")) {
							Quanjia.wenshou = 3;
							Intent intent = new Intent(SuiyiActivity.this, Wenben2Activity.class);
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("neirong", ljb1.get(position).get("neirong").toString());
							String wentu = ljb1.get(position).get("wentu").toString(); // photo

							intent.putExtra("shijian", ljb1.get(position).get("shijian").toString());

							if (wentu == null || wentu.equals("")) {

							} else {

								ArrayList<Item> photoList = loadPhotoList(wentu);
								intent.putParcelableArrayListExtra("photoList", photoList);
							}
							startActivity(intent);
						} else if (wenshou.equals("2")) {// guangbi
							Quanjia.wenshou = 3;
							Intent intent = new Intent(SuiyiActivity.this, Finger1Activity.class);
							Quanjia.lujing = ljb1.get(position).get("tupian").toString();
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("tupian", ljb1.get(position).get("tupian").toString());
							startActivityForResult(intent, 2);
						} else {// tuya
							Intent intent = new Intent(SuiyiActivity.this, Tuyaxiangqing1Activity.class);
							intent.putExtra("lujing", ljb1.get(position).get("tuya").toString());
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("shijian", ljb1.get(position).get("shijian").toString());
							startActivity(intent);
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			});

			
			// A tap on the row body does the same as a tap on its handwriting text: open the
			// detail screen for the type with Quanjia.wenshou 3. Type "2" uses request 2, so
			// saving there triggers a reload.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String wenshou = ljb1.get(position).get("wenshou1").toString();
						Quanjia.xiugai = 1;
						Quanjia.audio = ljb1.get(position).get("audio").toString();
						Quanjia.haiyouid = (Integer) ljb1.get(position).get("haiyouid");
						if (wenshou.equals("1")) {
							Quanjia.wenshou = 3;
							Intent intent = new Intent(SuiyiActivity.this, Wenben2Activity.class);
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("neirong", ljb1.get(position).get("neirong").toString());
							String wentu = ljb1.get(position).get("wentu").toString(); // photo

							intent.putExtra("shijian", ljb1.get(position).get("shijian").toString());

							if (wentu == null || wentu.equals("")) {

							} else {

								ArrayList<Item> photoList = loadPhotoList(wentu);
								intent.putParcelableArrayListExtra("photoList", photoList);
							}
							startActivity(intent);
						} else if (wenshou.equals("2")) {// guangbi
							Quanjia.wenshou = 3;
							Intent intent = new Intent(SuiyiActivity.this, Finger1Activity.class);
							Quanjia.lujing = ljb1.get(position).get("tupian").toString();
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("tupian", ljb1.get(position).get("tupian").toString());
							startActivityForResult(intent, 2);
						} else {// tuya
							Intent intent = new Intent(SuiyiActivity.this, Tuyaxiangqing1Activity.class);
							intent.putExtra("lujing", ljb1.get(position).get("tuya").toString());
							intent.putExtra("biaoti", ljb1.get(position).get("biaoti").toString());
							intent.putExtra("shijian", ljb1.get(position).get("shijian").toString());
							startActivity(intent);
						}
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Grid adapter for a text note's thumbnails. A tap opens Wenben2Activity for row itemlie with
	 * the full photo list, and a long press opens the same delete dialog as the row's delete
	 * button.
	 */
	class Myadapter10 extends BaseAdapter {
		private List<Bitmap> imageList = new ArrayList<Bitmap>();
		private Context context;
		private int itemlie;
		private List<JSONObject> ljb1;
		private ArrayList<Item> photoList1;

		/**
		 * Only the five-argument constructor sets ljb1, itemlie and photoList1, which the click
		 * handlers read.
		 */
		public Myadapter10(Context context){
			this.context=context;
		}
		public Myadapter10(Context context, List<Bitmap> imageList) {
			this.context = context;
			this.imageList = imageList;
		}

		public Myadapter10(Context context, List<Bitmap> imageList, List<JSONObject> ljb, int itemlie1, ArrayList<Item> photoList) {
			this.context = context;
			this.imageList = imageList;
			itemlie = itemlie1;
			ljb1 = ljb;
			photoList1 = photoList;
		}

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new item view is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(context).inflate(R.layout.image_add_grid_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.img_view);
			imageView.setImageBitmap(imageList.get(position));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Quanjia.haiyouid = (Integer) ljb1.get(itemlie).get("haiyouid");
						Quanjia.wenshou = 3;
						Quanjia.audio = ljb1.get(itemlie).get("audio").toString();
						Intent intent = new Intent(SuiyiActivity.this, Wenben2Activity.class);
						intent.putExtra("biaoti", ljb1.get(itemlie).get("biaoti").toString());
						intent.putExtra("neirong", ljb1.get(itemlie).get("neirong").toString());
						intent.putExtra("shijian", ljb1.get(itemlie).get("shijian").toString());
						intent.putParcelableArrayListExtra("photoList", photoList1);
						startActivity(intent);
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				//先定义对话框
				private DialogView d;

				@Override
				public boolean onLongClick(View v) {
					try {
						Quanjia.haiyouid = (Integer) ljb1.get(itemlie).get("haiyouid");
					} catch (org.json.JSONException e) {
						e.printStackTrace();
					}
					d = new DialogView(SuiyiActivity.this, new PickDialogListener() {
						@Override
						public void onLeftBtnClick() {
							lh = haiyoudao.selectAllquestions(userid);
							lpi = PathInfo.load(SuiyiActivity.this);
							suishouView.setPathInfo(lpi);
							suishouView.setDataHandler(handler, SuiyiActivity.this);
						}

						@Override
						public void onListItemClick(int position, String name) {
						}

						
						
						@Override
						public void onRightBtnClick() {
						}

						@Override
						public void onCancel() {
						}
						
						@Override
						public void onListItemLongClick(int postion, String name) {
						}
					}, UrlKeyWordConfig.DIALOG_EVENT_DELETE_NOTE);
					d.requestWindowFeature(Window.FEATURE_NO_TITLE);
					d.show();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							d.initListViewData();
						}
					}, 1);
					// Returning true consumes the long press, so the tap listener does not also
					// fire.
					return true;
				}
			});
			return view;
		}
	}

	/**
	 * View holder for one list row, stored as the row view's tag.
	 */
	class Atim {
		TextView tv_suishoulist_biaoti;
		TextView tv_suishoulist_neirong;
		TextView tv_suishoulist_shijian;
		FingerEditText suishouEditText;
		FrameLayout suishou_layout;
		ImageView audioIcon;
		ImageView iv_suishoulist_tuya;
		ImageView suikaiguang;
		LinearLayout suikaiguang1;
		ImageView suixiugai;
		ImageView suischu;
		ImageView share;
		LinearLayout suidianji;
		GridViewWithoutScroll allPic1;

	}
	/**
	 * Callbacks of the share panel opened from a row; each one uses the dialog field created by
	 * the share click.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享开始的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			SocializeUtils.safeShowDialog(dialog);
		}
		/**
		 * 分享成功的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(SuiyiActivity.this, "成功了", Toast.LENGTH_LONG).show();
			SocializeUtils.safeCloseDialog(dialog);
		}

		/**
		 * 分享失败的回调
		 *
		 * @param platform 平台类型
		 * @param t        错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SuiyiActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
			SocializeUtils.safeCloseDialog(dialog);
		}

		/**
		 * 分享取消的回调
		 *
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			SocializeUtils.safeCloseDialog(dialog);
			Toast.makeText(SuiyiActivity.this, "取消了", Toast.LENGTH_LONG).show();
		}
	};
	private ProgressDialog dialog;
	/**
	 * The welcome layout is re-evaluated from the current lh. Quanjia.audio is cleared so an audio
	 * path set for an editor does not carry over to the next one opened.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (lh.size()==0){
			ll_sui_huanying.setVisibility(View.VISIBLE);
		}else {
			ll_sui_huanying.setVisibility(View.GONE);
		}

		Quanjia.audio = null;
	}
	/**
	 * Broadcast action that triggers a reload when a note is saved elsewhere.
	 */
	private final static String ACTION = "baocungengxin";
	/**
	 * Message code the handler expects for a bitmap list.
	 */
	private final static int RECEIVE_BITMAP_TO_UPDATE_ACTIVITY = 1;
	/**
	 * Reloads records and path data when the save broadcast arrives; the handler then rebuilds the
	 * list.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION.equals(intent.getAction())) {
				lh = haiyoudao.selectAllquestions(userid);
				lpi = PathInfo.load(SuiyiActivity.this);
				suishouView.setPathInfo(lpi);
				suishouView.setDataHandler(handler, SuiyiActivity.this);
			}
		}
	};
	// 注意取消掉注册的广播接收者
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.suiyi, menu);
		return true;
	}

	/**
	 * Both request 1 (new note) and request 2 (handwriting editors) reload only on RESULT_OK; any
	 * other result leaves the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				lh = haiyoudao.selectAllquestions(userid);
				lpi = PathInfo.load(this);
				suishouView.setPathInfo(lpi);
				suishouView.setDataHandler(handler, this);

				break;
			case 2:
				lh = haiyoudao.selectAllquestions(userid);
				lpi = PathInfo.load(this);
				suishouView.setPathInfo(lpi);
				suishouView.setDataHandler(handler, this);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press (repeat count 0) records the prompt as seen and closes the
		// screen. Other keys go on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (rl_suishou_tixing != null) {
				rl_suishou_tixing.setVisibility(View.GONE);
				lv_suiyi_listview.setVisibility(View.VISIBLE);
				su.write("suishoutixing", "1");
			}
			finish();
		}
		// Every back event returns true, repeats included, so the default back handling never runs
		// for this key.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Decodes a Base64 string holding a Java-serialized ArrayList<Item>. On any failure, the
	 * exception is printed and the method returns an empty list.
	 */
	public ArrayList<Item> loadPhotoList(String result2) {
		ObjectInputStream ois = null;
		// The field is reset to an empty list before decoding, so a failed decode leaves both the
		// field and the returned value empty.
		photoList = new ArrayList<Item>();
		try {
			// Base64Coder.decodeLines accepts the line-wrapped form of the encoded string.
			byte[] result2s = Base64Coder.decodeLines(result2);
			ByteArrayInputStream bais = new ByteArrayInputStream(result2s);
			ois = new ObjectInputStream(bais);
			// The cast is unchecked; a stream holding another type fails later, when an element is
			// used.
			photoList = (ArrayList<Item>) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether decoding succeeded or not; a failure to close is only
			// printed.
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return photoList;
	}
}
