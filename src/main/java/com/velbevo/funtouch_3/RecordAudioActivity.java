/*
 * Records one AMR-NB clip from the microphone into the user directory. On completion it inserts a
 * text note carrying the clip path through HaiYouDao.addToDBWithAudio. The record button moves
 * from idle to recording to stopped, and cancel and complete are made visible after the stop.
 * Cancel deletes the file. Complete stores the note and broadcasts "baocungengxin". onDestroy
 * stops a recorder that is still running.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.content.Intent;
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
 * 语音笔记：像文本编辑页一样录 AMR（放在用户目录下），完成时存成带录音的文本笔记，在预览页播放。
 */
public class RecordAudioActivity extends Activity implements View.OnClickListener {
	private Button b_audio_record, b_audio_cancel, b_audio_complete;
	/**
	 * Non-null only while recording. audioName is set at start and kept after stop, and together
	 * they tell the record button which state it is in.
	 */
	private MediaRecorder mRecorder;
	private String audioName;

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
			// 第一次点开始录音，再点停止；录好后可保存或取消
			if (mRecorder == null && audioName == null) {
				b_audio_record.setBackgroundResource(R.drawable.button_record_pause);
				startRecord();
			} else if (mRecorder != null) {
				stopRecord();
				b_audio_record.setBackgroundResource(R.drawable.button_record_start);
				b_audio_cancel.setVisibility(View.VISIBLE);
				b_audio_complete.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.b_record_cancel:
			// Stops first, so the recorder no longer writes to the file being deleted.
			stopRecord();
			if (audioName != null) {
				new File(audioName).delete();
				audioName = null;
			}
			finish();
			break;
		case R.id.b_record_complete:
			// stopRecord does nothing when the recorder is already null.
			stopRecord();
			if (audioName != null) {
				String shijian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				// With empty tupian and tuya, the note is stored as type "1", with the untitled
				// title and a fixed content text.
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
		// The file is named by the current milliseconds, with an .amr extension.
		audioName = new File(new UserInfoManager(this).GetUserDir(), System.currentTimeMillis() + ".amr").getPath();
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(audioName);
		// A failure in prepare or start is only printed. mRecorder and audioName stay set, so the
		// next tap takes the stop branch.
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
				// stop can throw when too little was recorded. The exception is printed and the
				// field is cleared below anyway.
				mRecorder.stop();
				mRecorder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared in every case, so a second call is harmless.
		mRecorder = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without cancel or complete stops the recording but keeps the file and stores no
		// note.
		stopRecord();
	}
}
