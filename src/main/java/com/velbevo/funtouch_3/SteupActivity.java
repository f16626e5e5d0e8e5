/*
 * Settings menu screen that routes each settings row to its own screen and offers sign-out.
 * onCreate binds every row to onClick, then reads the "data" preference store through ShrefUtil to
 * hide rows that do not apply: the transparency row when "fuzhuangqiehuan" is "1", and the user
 * and logout rows when "login" is false. onClick opens the matching activity, or for logout shows
 * a confirmation dialog whose left button writes "login" as false and closes the screen. The Back
 * key is handled in onKeyDown rather than by the default behaviour.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.view.DialogView;
import com.velbevo.view.PickDialogListener;
import com.priritix.nation_1.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SteupActivity extends Activity implements View.OnClickListener {

	private RelativeLayout logout;
	private RelativeLayout rl_setup_changgui;
	private RelativeLayout rl_setup_changgyong;
	private ImageView mywallet_back;
	private RelativeLayout rl_setup_toumingdu;
	private RelativeLayout rl_setup_fuchuang;
	private RelativeLayout rl_setup_game;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private List<JSONObject> items1 = new ArrayList<JSONObject>();
	private ShrefUtil shrefutil;
	private int index = 0;
private RelativeLayout rl_tou;
private RelativeLayout userinfo;
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		rl_setup_changgui = (RelativeLayout) findViewById(R.id.rl_setup_changgui);
		rl_setup_changgyong = (RelativeLayout) findViewById(R.id.rl_setup_changgyong);
		mywallet_back = (ImageView) findViewById(R.id.mywallet_back);
		rl_setup_toumingdu = (RelativeLayout) findViewById(R.id.rl_setup_toumingdu);
		rl_setup_fuchuang = (RelativeLayout) findViewById(R.id.rl_setup_fuchuang);
		rl_setup_game = (RelativeLayout) findViewById(R.id.rl_setup_game);
		userinfo=(RelativeLayout) findViewById(R.id.rl_setup_user);
		userinfo.setOnClickListener(this);
		logout = (RelativeLayout) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		rl_setup_fuchuang.setOnClickListener(this);
		mywallet_back.setOnClickListener(this);
		rl_setup_changgyong.setOnClickListener(this);
		rl_setup_changgui.setOnClickListener(this);
		rl_setup_toumingdu.setOnClickListener(this);
		rl_setup_game.setOnClickListener(this);
		
		rl_tou = (RelativeLayout) findViewById(R.id.rl_tou);
		
		shrefutil = new ShrefUtil(SteupActivity.this, "data");
	
		// When the stored value is exactly "1" the transparency row is removed with GONE, so it
		// takes no space and cannot be tapped; any other value leaves it visible.
		if(shrefutil.readString("fuzhuangqiehuan").equals("1")){
			rl_setup_toumingdu.setVisibility(View.GONE);
		}
	
		// A signed-out state hides both account rows, so the rl_setup_user and logout cases in
		// onClick can only be reached while the "login" flag is true.
		if (shrefutil.readBoolean("login")==false) {
			logout.setVisibility(View.GONE);
			userinfo.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.steup, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id; each registered row maps to exactly one action, and a click from
		// any other view falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.mywallet_back:
			finish();
			break;
		case R.id.rl_setup_game:
				Intent intentGame = new Intent(this, GameAccelerationSettingsActivity.class);
				startActivity(intentGame);
			break;
		case R.id.rl_setup_changgui:
			Intent intent = new Intent(SteupActivity.this, ChangguiActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_setup_changgyong:
			Intent intent1 = new Intent(SteupActivity.this, ChangyongActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_setup_toumingdu:
			Intent intent2 = new Intent(SteupActivity.this, ToumingActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_setup_fuchuang:
			Intent intent3 = new Intent(SteupActivity.this, FuChuangQieHuangActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_setup_user:
			Intent intentUser=new Intent(this, UpdateuserActivity.class);
			startActivity(intentUser);
			break;
		case R.id.logout:
			// Only the left button has an effect: it clears the "login" flag in the same "data"
			// store that onCreate reads, then finishes this screen, so the hidden account rows
			// take effect the next time it opens.
			final DialogView d = new DialogView(SteupActivity.this, new PickDialogListener() {
				@Override
				public void onLeftBtnClick() {
				
					shrefutil.write("login", false);
					finish();
				}

				@Override
				public void onRightBtnClick() {
				}

				@Override
				public void onListItemClick(int position, String string) {
					
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onListItemLongClick(int position, String string) {
				}

			}, UrlKeyWordConfig.DIALOG_EVENT_LOGOUT);

			// Must be called before show(), because a window feature cannot be requested once the
			// dialog's content has been set up.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 2 is handled; every other code goes straight to the superclass.
		switch (requestCode) {
		case 2:
			shrefutil = new ShrefUtil(SteupActivity.this, "data");
			shrefutil.readString("changyongls");
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Returning true for every key marks all key events as handled here, so the default Activity
	 * handling never runs. The repeat-count check makes only the first Back event of a long press
	 * call finish().
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
		}
		return true;
	}
}
