/*
 * Builds a full-width popup with three third-party sign-in buttons. Each one closes the popup and
 * asks UMShareAPI for the user's profile on its platform (SINA, QQ or WEIXIN). Each passes the
 * caller's UMAuthListener, so results reach that listener. The constructor does all the setup and
 * the caller still has to show the popup. The Activity passed in both inflates the layout and
 * serves as the context for the UMShareAPI request.
 */
package com.velbevo.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.priritix.nation_1.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginPopWindow extends PopupWindow {
    
    /**
     * Kept so the click handlers, which run later, can reach the Activity the request needs.
     */
    private Activity myContext;
    
    
    public LoginPopWindow(Activity context, final UMAuthListener umAuthListener) {
        super(context);
        myContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.thirdparty_login_menu, null);
        ImageButton login_weibo = (ImageButton) mMenuView.findViewById(R.id.login_weibo);
        login_weibo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginPopWindow.this.dismiss();
                UMShareAPI.get(myContext).getPlatformInfo(myContext, SHARE_MEDIA.SINA, umAuthListener);
            }
        });
        ImageButton login_qq = (ImageButton) mMenuView.findViewById(R.id.login_qq);
        login_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginPopWindow.this.dismiss();
                UMShareAPI.get(myContext).getPlatformInfo(myContext, SHARE_MEDIA.QQ, umAuthListener);
            }
        });
        ImageButton login_weixin = (ImageButton) mMenuView.findViewById(R.id.login_weixin);
        login_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginPopWindow.this.dismiss();
                UMShareAPI.get(myContext).getPlatformInfo(myContext, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
        });
        // 设置PopWindow的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height follows the inflated layout while width spans the window.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false marks no touch as handled, so this listener changes nothing
                // about how touches are processed.
                return false;
               
            }
        });

    }

}
