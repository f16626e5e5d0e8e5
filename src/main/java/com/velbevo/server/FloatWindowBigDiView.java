/*
 * A floating panel that inflates a CircleLayout of labelled items, with its show and hide handled
 * through MyWindowManager's static methods. Item clicks and item selections run the same dispatch
 * on the label string. Some labels swap this panel for another window. Others start the camera,
 * home screen or dialer, close the panel and start FuchuangService. "Wordpress" sets
 * TouchNoteAccessibilityService flags, and "bb" turns util's memory cleaning on or off. A
 * touch-down outside the panel's rectangle closes it and starts FuchuangService. The class also
 * holds reflection-based helpers for Wi-Fi and mobile data.
 */
package com.velbevo.server;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.velbevo.manager.MyWindowManager;
import com.velbevo.service.FuchuangService;
import com.velbevo.service.TouchNoteAccessibilityService;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.view.CircleImageView;
import com.velbevo.view.CircleLayout;
import com.velbevo.wedgit.ScreenUtils;
import com.velbevo.wedgit.util;
import com.priritix.nation_1.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FloatWindowBigDiView extends LinearLayout implements
        CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener {

    private WindowManager windowManager;
    /**
     * 记录大悬浮窗的宽度
     */
    public static int viewWidth;
    
    /**
     * 记录大悬浮窗的高度
     */
    public static int viewHeight;
    
    private WifiManager wifiManager;
    
    private ConnectivityManager mCM;
      
    private CircleLayout main_circle_layout;
    
    private CircleImageView main_wordpress_image;
    
    private CircleImageView main_wordpress_image3;
    
    private boolean bEnable = false;
	
    /**
     * Pixels of slack on every side of the panel rectangle: a touch up to 5 px beyond an edge
     * still counts as inside.
     */
    private static final int OFFSET_DISTANCE = 5;
	/**
     * 构造方法，创建大悬浮窗的布局
     * @param context
     */
    public FloatWindowBigDiView(Context context) {
        super(context);
        
        
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);        
        LayoutInflater.from(context).inflate(R.layout.float_window_big1, this);
        
        main_circle_layout=(CircleLayout) findViewById(R.id.main_circle_layout);//键表布局
        
        main_wordpress_image=(CircleImageView) findViewById(R.id.main_wordpress_image1);
        main_wordpress_image3=(CircleImageView) findViewById(R.id.main_wordpress_image3);
        
        main_circle_layout.setOnItemSelectedListener(this);//自定义键表布局
        main_circle_layout.setOnItemClickListener(this);//自定义键表布局
        
        
        // These values come from the layout params of float_window_big1, not a measured size. As
        // statics, the most recently built panel sets them for every isTouchBlank call.
        viewWidth = main_circle_layout.getLayoutParams().width;//获得大悬浮窗的宽度
        viewHeight = main_circle_layout.getLayoutParams().height;//获得大悬浮窗的高度
        
        wifiManager = (WifiManager) context.getSystemService(
		    Context.WIFI_SERVICE);
		
		mCM =(ConnectivityManager) context.
		getSystemService(Context.CONNECTIVITY_SERVICE);
		
		
		// The icon follows util.cleanStatus at build time, so a panel reopened while cleaning is
		// on shows the focus icon.
		if(util.cleanStatus==true)
		 main_wordpress_image3.setImageResource(R.drawable.jiasu10_focus);
		else
		 main_wordpress_image3.setImageResource(R.drawable.jiasu10);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN is tested, but true is returned for every action, so this view keeps
    	// receiving the rest of each gesture.
    	if (event.getAction() == MotionEvent.ACTION_DOWN){
    		// 触摸的是空白区域
        	if(isTouchBlank(event.getRawX(), event.getRawY())){
        		MyWindowManager.removeBigDiWindow(getContext());
                Intent intent = new Intent(getContext(), FuchuangService.class);
                getContext().startService(intent);
        	}
        }
        return true;
    }
    
    // 是否触摸在外部（允许扩充部分区域）
    private boolean isTouchBlank(float x, float y) {
    	// Checks the raw touch against a rectangle centred on the screen and moved down by the
    	// status bar height. For example, with a 1080x1920 screen, a 600x600 panel and a 60 px
    	// bar: x below 235 or above 845, or y below 715 or above 1325, counts as blank. A touch at
    	// (200, 1000) therefore closes the panel. Integer division truncates odd sizes.
    	return x < (ScreenUtils.getScreenW()-viewWidth)/2 - OFFSET_DISTANCE
    			|| x > ScreenUtils.getScreenW()/2 + viewWidth/2 + OFFSET_DISTANCE
    			|| y < (ScreenUtils.getScreenH()-viewHeight)/2 + ScreenUtils.getStatusBarHeight() - OFFSET_DISTANCE
    			|| y > ScreenUtils.getScreenH()/2 + viewHeight/2 + ScreenUtils.getStatusBarHeight() + OFFSET_DISTANCE;
    }
    
    
	/**
	 * The label must be non-null. The ifs are separate and test exact text, and a label that
	 * matches none does nothing. "Facebook", "Twitter" and "Google" hand the label to
	 * createBig2Window, which runs before this panel is removed.
	 */
	@Override
	public void onItemClick(View view, int index, long id, String state) {
		if(state.equals("Facebook")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("Twitter")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("Google")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("LinkedIn")){
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
			// Activity.
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(openCameraIntent); 
			MyWindowManager.removeBigDiWindow(getContext());
			Intent intent = new Intent(getContext(), FuchuangService.class);
            getContext().startService(intent);
		}
		if(state.equals("Wordpress")){
			/*回主界面 的浮窗*/
			ShrefUtil shrefUtil = new ShrefUtil(getContext(), "data");
			// Both TouchNoteAccessibilityService statics are set before the branch. A flag of 0
			// swaps this panel for the fanhui window. Any other value only closes the panel, and
			// this label does not start FuchuangService.
			int accessibility_flag = shrefUtil.readInt(util.Accessibility_flag);
			TouchNoteAccessibilityService.INVOKE_TYPE = 1;
			TouchNoteAccessibilityService.FLOAT_TYPE = 1;
			if (accessibility_flag == 0) {
				MyWindowManager.removeBigDiWindow(getContext());
				MyWindowManager.createBigfanhuiWindow(getContext());
			} else {
				MyWindowManager.removeBigDiWindow(getContext());
			}
		}
		if(state.equals("Myspace")){
			 Intent goHome = new Intent(Intent.ACTION_MAIN);  
			 goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			 goHome.addCategory(Intent.CATEGORY_HOME);  
			 getContext().startActivity(goHome);
			 MyWindowManager.removeBigDiWindow(getContext());
			 Intent intent = new Intent(getContext(), FuchuangService.class);
             getContext().startService(intent);
		}
		if(state.equals("aa")){
			  // ACTION_DIAL with an empty "tel:" number opens the dialer with nothing entered and
			  // places no call.
			  Intent callDialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));  
			 
			  callDialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			  getContext().startActivity(callDialerIntent);
			  
			  MyWindowManager.removeBigDiWindow(getContext());
              Intent intent = new Intent(getContext(), FuchuangService.class);
              getContext().startService(intent);
			
		}
		if(state.equals("bb")){
			// "bb" leaves the panel open. The icon is switched first, then cleaning is stopped or
			// started with argument 1, so the icon shows the new cleanStatus.
			if(util.cleanStatus==true){
				main_wordpress_image3.setImageResource(R.drawable.jiasu10);
				 util.stopCleanMemory();//关闭清理内存
			}else{
				 main_wordpress_image3.setImageResource(R.drawable.jiasu10_focus);
				util.startCleanMemory(getContext(),1);//进行清理内存的工作
			}
		}
	}
    
	/**
	 * The same branches as onItemClick, in the same order, so selecting and clicking an item act
	 * alike. A change to one method must be copied to the other.
	 */
	@Override
	public void onItemSelected(View view, int index, long id, String state) {
		if(state.equals("Facebook")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("Twitter")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("Google")){
			MyWindowManager.createBig2Window(getContext(),state);
			 MyWindowManager.removeBigDiWindow(getContext());
		}
		if(state.equals("LinkedIn")){
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(openCameraIntent); 
			MyWindowManager.removeBigDiWindow(getContext());
			Intent intent = new Intent(getContext(), FuchuangService.class);
			           getContext().startService(intent);
		}
		if(state.equals("Wordpress")){
		
			/*回主界面 的浮窗*/
			ShrefUtil shrefUtil = new ShrefUtil(getContext(), "data");
			int accessibility_flag = shrefUtil.readInt(util.Accessibility_flag);
			TouchNoteAccessibilityService.INVOKE_TYPE = 1;
			TouchNoteAccessibilityService.FLOAT_TYPE = 1;
			if (accessibility_flag == 0) {
				MyWindowManager.removeBigDiWindow(getContext());
				MyWindowManager.createBigfanhuiWindow(getContext());
			} else {
				MyWindowManager.removeBigDiWindow(getContext());
			}
		}
		if(state.equals("Myspace")){
			 Intent goHome = new Intent(Intent.ACTION_MAIN);  
			 goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			 goHome.addCategory(Intent.CATEGORY_HOME);  
			 getContext().startActivity(goHome);
			 MyWindowManager.removeBigDiWindow(getContext());
			 Intent intent = new Intent(getContext(), FuchuangService.class);
             getContext().startService(intent);
		}
		if(state.equals("aa")){
			  Intent callDialerIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));  
			 
			  callDialerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			  getContext().startActivity(callDialerIntent);
			  
			  MyWindowManager.removeBigDiWindow(getContext());
              Intent intent = new Intent(getContext(), FuchuangService.class);
              getContext().startService(intent);
			
		}
		if(state.equals("bb")){
			if(util.cleanStatus==true){
				main_wordpress_image3.setImageResource(R.drawable.jiasu10);
				 util.stopCleanMemory();//关闭清理内存
			}else{
				 main_wordpress_image3.setImageResource(R.drawable.jiasu10_focus);
				util.startCleanMemory(getContext(),1);//进行清理内存的工作
			}
		}
	}
	
	/**
	 * 开启或关闭WiFi网络
	 * @param activity
	 * @param isOpenOrClose
	 */
	private void toggleWiFi(Context activity, boolean isOpenOrClose){   
		// true turns Wi-Fi on and false turns it off. The boolean returned by setWifiEnabled is
		// not passed back.
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);   
		wifiManager.setWifiEnabled(isOpenOrClose);   
	}   

	/**
	 * 开启或关闭GPRS网络
	 * @param context
	 * @param isOpenOrClose
	 */
	private void toggleMobileData(Context context, boolean isOpenOrClose){   
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		try {   
			// Reads the "mService" field of the ConnectivityManager through reflection. It then
			// calls setMobileDataEnabled(boolean) on that inner object, using getDeclaredMethod
			// and setAccessible so non-public members are reached. Each listed exception is
			// printed and swallowed, so the caller gets no sign of success.
			Field connectivityManagerField = Class.forName(connectivityManager.getClass().getName()).getDeclaredField("mService");   
			connectivityManagerField.setAccessible(true);   
			Object connectivityManagerObject = connectivityManagerField.get(connectivityManager);   
			Class<?> connectivityManagerClass = Class.forName(connectivityManagerObject.getClass().getName());   
			Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);   
			setMobileDataEnabledMethod.setAccessible(true);   
			setMobileDataEnabledMethod.invoke(connectivityManagerObject, isOpenOrClose);   
		} catch (ClassNotFoundException e) {   
			e.printStackTrace();   
		} catch (NoSuchFieldException e) {   
			e.printStackTrace();   
		} catch (SecurityException e) {   
			e.printStackTrace();   
		} catch (NoSuchMethodException e) {   
			e.printStackTrace();   
		} catch (IllegalArgumentException e) {   
			e.printStackTrace();   
		} catch (IllegalAccessException e) {   
			e.printStackTrace();   
		} catch (InvocationTargetException e) {   
			e.printStackTrace();   
		}   
	}
	
	/***开启关闭gprs方法****/
	public boolean gprsIsOpenMethod(String methodName)  
	{  
	   // With null argClasses, getMethod looks for a public method taking no parameters. The
	   // result is cast to Boolean. Any exception in the lookup, the call or the cast is printed,
	   // and the initial false is returned.
	   Class cmClass = mCM.getClass();  
	   Class[] argClasses = null;  
	   Object[] argObject = null;  
	   Boolean isOpen = false;  
	   try  
	   {   
	       Method method = cmClass.getMethod(methodName, argClasses);  
	         
	       isOpen = (Boolean) method.invoke(mCM, argObject);  
	   }   
	   catch(Exception e)  
	   {  
	       e.printStackTrace();  
	   }  
	     
	   return isOpen;  
	}  
	  
	//控制GPRS的状态,关闭或者开启  
	public void setGprsEnable(String methodName, boolean isEnable)  
	{  
	   Class cmClass = mCM.getClass();  
	   Class[] argClasses = new Class[1];  
	   argClasses[0] = boolean.class;  

	   try  
	   {  
	       // Only a public method taking one primitive boolean is found, and it is called on mCM
	       // itself. toggleMobileData instead reaches the inner service. Exceptions are printed
	       // and not rethrown.
	       Method method = cmClass.getMethod(methodName, argClasses);  
	         
	       method.invoke(mCM, isEnable);  
	   }   
	   catch(Exception e)  
	   {  
	       e.printStackTrace();  
	   }  
	}
}
