/*
 * Shows a dialog whose image toggles a checked flag and whose other view closes it. On close, the
 * string "0" is written under the key "fuchuangtixing" through a ShrefUtil opened on "data", but
 * only if the flag is checked at that moment. The views are inflated and wired in onCreate, and
 * the flag starts at 0 for each new instance; it is never read back from storage.
 */
package com.velbevo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevo.tools.ShrefUtil;
import com.priritix.nation_1.R;

public class DialogView2 extends Dialog {

    /**
     * 0 means unchecked and 1 means checked; the image click flips it and the close click reads
     * it.
     */
    private int state = 0;
    private ImageView iv_dialog1_ti;
    private TextView iv_dialog_fanhui;
    private Context context;
    private PickDialogListener pickDialogListener;
    private ShrefUtil shrefutil;

    public DialogView2(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout view =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.dialog1, null);
        shrefutil = new ShrefUtil(context, "data");
        iv_dialog_fanhui = (TextView) view.findViewById(R.id.iv_dialog_fanhui);
        TextView tv_dialog1 = (TextView) view.findViewById(R.id.tv_dialog1_wenben);
        tv_dialog1.setText(R.string.shezhifuchuang);
        iv_dialog1_ti = (ImageView) view.findViewById(R.id.iv_dialog1_ti);
        iv_dialog1_ti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == 0) {
                    state=1;
                    iv_dialog1_ti.setImageResource(R.drawable.dialog_cbx_variable_checked);
                } else {
                    state=0;
                    iv_dialog1_ti.setImageResource(R.drawable.dialog_cbx_variable_normal);
                    
                }
            }
        });
        iv_dialog_fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With state 0 nothing is written, so this dialog never resets a stored value.
                if(state==1){
                    shrefutil.write("fuchuangtixing", "0");
                }
                DialogView2.this.dismiss();
            }
        });
        setContentView(view);
    }
}
