/*
 * Shows a two-button dialog and passes the choice to a PickDialogListener: iv_dialog_schu maps to
 * onLeftBtnClick and iv_dialog_fanhui to onRightBtnClick. Views are looked up in onCreate, but
 * clicks are wired only in initListViewData. That method must therefore run after onCreate, for
 * example after show(), or it would use null fields. Until it runs, both buttons do nothing.
 */
package com.velbevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priritix.nation_1.R;

public class DialogView3 extends Dialog {

    private TextView iv_dialog_schu;
    private TextView iv_dialog_fanhui;
    private Context context;
    private PickDialogListener pickDialogListener;
    private TextView tv_dialog3;

    public DialogView3(Context context, PickDialogListener pickDialogListener) {
        super(context);
        this.context = context;
        this.pickDialogListener = pickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout view =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog, null);

        iv_dialog_schu = (TextView) view.findViewById(R.id.iv_dialog_schu);
        iv_dialog_fanhui = (TextView) view.findViewById(R.id.iv_dialog_fanhui);
        tv_dialog3 = (TextView) view.findViewById(R.id.tv_dialog3);
        // Both texts come from string resources through the dialog's own context and replace
        // whatever the layout set.
        tv_dialog3.setText(getContext().getResources().getString(R.string.xgaibiji));
        iv_dialog_fanhui.setText(getContext().getResources().getString(R.string.quxiao));

        setContentView(view);
    }

    public void initListViewData() {
        iv_dialog_schu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both handlers dismiss before calling back, and a null listener only closes the
                // dialog.
                DialogView3.this.dismiss();
                if (pickDialogListener != null) {
                    pickDialogListener.onLeftBtnClick();
                }
            }
        });

        iv_dialog_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogView3.this.dismiss();
                if (pickDialogListener != null) {
                    pickDialogListener.onRightBtnClick();
                }
            }
        });
    }
}
