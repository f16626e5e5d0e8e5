/*
 * Edits an existing handwritten note. Strokes from Quanjia.lujing are loaded into a FingerEditText
 * bound to a FingerView2 pad and to the space, newline and delete buttons. On save, the strokes
 * are written back to the same file, and the title and a new timestamp are stored on row
 * Quanjia.haiyouid through HaiYouDao.xiugai2. The static biaoti helper is also used by
 * Finger1Activity.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.PathInfo;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UserInfoManager;
import com.velbevo.view.FingerEditText;
import com.velbevo.view.FingerView2;
import com.priritix.nation_1.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 编辑手写笔记 Quanjia.haiyouid：笔迹写回 Quanjia.lujing，标题和时间存进笔记。
 */
public class Finger2Activity extends Activity {
	private EditText et_shouxie_biaoti;
	private FingerEditText fingerEditText;

	/** 三种“未标题”显示为当前语言的未标题 */
	static String biaoti(Context context, String biaoti) {
		// A null or empty title, or any of the three literal placeholder titles, becomes the
		// current language's untitled string. "Shopping" is returned unchanged.
		if (biaoti == null || biaoti.equals("") || biaoti.equals("未标题") || biaoti.equals("Untitled note")
				|| biaoti.equals("Nota sin título")) {
			return context.getResources().getString(R.string.weibiaotibiji);
		}
		return biaoti;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuya_finger2_layout);
		et_shouxie_biaoti = (EditText) findViewById(R.id.et_shouxie_biaoti);
		et_shouxie_biaoti.setText(biaoti(this, getIntent().getStringExtra("biaoti")));
		fingerEditText = (FingerEditText) findViewById(R.id.fingerEditText);
		fingerEditText.setPathInfo(PathInfo.read(Quanjia.lujing));
		// The order is writing pad, then the space, newline and delete buttons. PaintActivity
		// binds the same way.
		fingerEditText.bind((FingerView2) findViewById(R.id.fingerView), findViewById(R.id.b_finger_kongge),
				findViewById(R.id.b_finger_huanhang), findViewById(R.id.b_finger_schu));
		findViewById(R.id.iv_finger_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.iv_finger_baocun).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FingerView2) findViewById(R.id.fingerView)).finishZi();
				// The file is overwritten in place, so the row's tupian path stays valid and only
				// the title and time change in the database.
				fingerEditText.getPathInfo().save(Quanjia.lujing);
				String biaoti = et_shouxie_biaoti.getText().toString().trim();
				// A title that is blank after trimming is saved as the localized untitled string.
				if (biaoti.equals("")) {
					biaoti = getResources().getString(R.string.weibiaotibiji);
				}
				// The timestamp has one-second resolution. It is also the key updateNetID matches
				// on.
				String shijian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				// xiugai2 acts on Quanjia.haiyouid, which must still point at this note.
				new HaiYouDao(Finger2Activity.this).xiugai2(biaoti, shijian,
						new UserInfoManager(Finger2Activity.this).GetCurrentUserID());
				Toast.makeText(Finger2Activity.this, R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
				// When opened from Finger1Activity with FLAG_ACTIVITY_FORWARD_RESULT, this
				// RESULT_OK goes to the activity that opened the preview.
				setResult(RESULT_OK);
				finish();
			}
		});
		RelativeLayout rl_finger_tou = (RelativeLayout) findViewById(R.id.rl_finger_tou);
		if (new ShrefUtil(this, "data").readString("nannv").equals("1")) {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao));
		} else {
			rl_finger_tou.setBackgroundColor(getResources().getColor(R.color.toutiao1));
		}
	}
}
