/*
 * Shows a non-cancelable confirmation dialog. Its message and confirm action depend on the
 * dialogtype given to the constructor. In logout mode the confirm button only closes the dialog.
 * In any other mode it runs HaiYouDao.schu for the current user ID, shows a toast and sets
 * Quanjia.dialogstate to 1. The confirm button always dismisses and then notifies the listener,
 * while the return button only dismisses.
 */
package com.velbevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.UrlKeyWordConfig;
import com.velbevo.tools.UserInfoManager;
import com.priritix.nation_1.R;

public class DialogView extends Dialog {

	private Context context;
	private PickDialogListener pickDialogListener;
	private TextView dialog_content, iv_dialog_fanhui;
	private TextView iv_dialog_schu;
	/**
	 * Any value other than UrlKeyWordConfig.DIALOG_EVENT_LOGOUT sends the confirm button down the
	 * schu path.
	 */
	private int dialogtype = 0;

	public DialogView(Context context, PickDialogListener pickDialogListener,
			int dialogtype) {
		super(context);
		this.context = context;
		this.pickDialogListener = pickDialogListener;
		this.dialogtype = dialogtype;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The back key and taps outside cannot close the dialog, so only its two buttons end it.
		setCancelable(false);
		LinearLayout contentView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog, null);
		dialog_content = (TextView) contentView.findViewById(R.id.tv_dialog3);
		if (dialogtype == UrlKeyWordConfig.DIALOG_EVENT_LOGOUT) {
			dialog_content.setText(R.string.logout_tip);
		}
		iv_dialog_schu = (TextView) contentView
				.findViewById(R.id.iv_dialog_schu);
		iv_dialog_fanhui = (TextView) contentView
				.findViewById(R.id.iv_dialog_fanhui);
		// This must come after iv_dialog_schu is looked up, because the listener is attached to
		// that field.
		initListViewData();
		iv_dialog_fanhui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(contentView);
	}
	/**
	 * 绑定删除按钮的点击事件
	 */
	public void initListViewData() {
		iv_dialog_schu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialogtype == UrlKeyWordConfig.DIALOG_EVENT_LOGOUT) {
					dialog_content.setText(R.string.logout_tip);
				} else {
					HaiYouDao haiyou = new HaiYouDao(context);
					UserInfoManager userinfo = new UserInfoManager(context);
					String userid = userinfo.GetCurrentUserID();
					haiyou.schu(userid);

					Toast.makeText(context, R.string.schuchenggong,
							Toast.LENGTH_SHORT).show();
					Quanjia.dialogstate = 1;
				}
				dismiss();
				// The listener is called after dismiss and may be null, in which case the dialog
				// just closes.
				if (pickDialogListener != null) {
					pickDialogListener.onLeftBtnClick();
				}
			}
		});

	}
}
