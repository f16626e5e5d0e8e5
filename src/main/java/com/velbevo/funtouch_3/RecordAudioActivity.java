package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.tools.UserInfoManager;
import com.priritix.nation_1.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 语音笔记：像文本编辑页一样录 AMR（放在用户目录下），完成时存成带录音的文本笔记。
 */
public class RecordAudioActivity extends Activity implements View.OnClickListener {
	private Button b_audio_record, b_audio_cancel, b_audio_complete;
	private MediaRecorder mRecorder;
	private MediaPlayer player;
	private String audioName;
	/** 0 未录音，1 录音中，2 录完或播放停止，3 播放中 */
	private int RecordState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio);
		b_audio_record = (Button) findViewById(R.id.b_record);
		b_audio_cancel = (Button) findViewById(R.id.b_record_cancel);
		b_audio_complete = (Button) findViewById(R.id.b_record_complete);
		b_audio_record.setOnClickListener(this);
		b_audio_cancel.setOnClickListener(this);
		b_audio_complete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_record:
			switch (RecordState) {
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
				startPlay();
				break;
			case 3:
				RecordState = 2;
				b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
				stopPlay();
				break;
			}
			break;
		case R.id.b_record_cancel:
			stopRecord();
			stopPlay();
			if (audioName != null) {
				new File(audioName).delete();
				audioName = null;
			}
			finish();
			break;
		case R.id.b_record_complete:
			stopRecord();
			stopPlay();
			if (audioName != null) {
				String shijian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				new HaiYouDao(this).addToDBWithAudio(getResources().getString(R.string.weibiaotibiji), "空", "",
						shijian, "", "", new UserInfoManager(this).GetCurrentUserID(), audioName);
				Toast.makeText(this, R.string.baocunchenggong, Toast.LENGTH_SHORT).show();
				sendBroadcast(new Intent("baocungengxin"));
			}
			finish();
			break;
		}
	}

	private void startRecord() {
		audioName = new File(new UserInfoManager(this).GetUserDir(), System.currentTimeMillis() + ".amr").getPath();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(audioName);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecord() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mRecorder = null;
	}

	private void startPlay() {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				RecordState = 2;
				b_audio_record.setBackgroundResource(R.drawable.shorthand_play);
				stopPlay();
			}
		});
		try {
			player.setDataSource(audioName);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopPlay() {
		try {
			if (player != null) {
				player.stop();
				player.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		player = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRecord();
		stopPlay();
	}
}
