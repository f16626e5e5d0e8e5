/*
 * Splash screen. On the very first run it writes default settings, then plays R.anim.anim_welcome
 * and, when the animation ends, opens MainActivity with a fade and finishes. It starts
 * FuchuangService when "xuanfukaiguanstate" in the "data11" preferences is "1", and stores the
 * ActivityManager in Quanjia.mActivityManager. The pager adapter and the database helpers are
 * separate from this startup path.
 */
package com.velbevo.funtouch_3;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velbevo.dao.HaiYouDao;
import com.velbevo.entity.Haiyou;
import com.velbevo.service.FuchuangService;
import com.velbevo.tools.Quanjia;
import com.velbevo.tools.ShrefUtil;
import com.velbevo.tools.UserInfoManager;
import com.priritix.nation_1.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class WelcomeActivity extends Activity {
    private TextView tv_welcome_xuke;
    private ImageView iv_welcome_image;
    private ImageView iv_welcome_jiantou;
    private TextView tv_welcome_wenben;
    private ImageView iv_welcome_xuke;
    private HaiYouDao haiyou;
    private ShrefUtil appPrefs;
    private ShrefUtil dataPrefs;
    private ImageView[] mImageViews;
    private int[]images;
    private int state = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        tv_welcome_wenben = (TextView) findViewById(R.id.tv_welcome_wenben);
        iv_welcome_image = (ImageView) findViewById(R.id.iv_welcome_image);
        iv_welcome_jiantou = (ImageView) findViewById(R.id.iv_welcome_jiantou);
        tv_welcome_xuke = (TextView) findViewById(R.id.tv_welcome_xuke);
        iv_welcome_xuke = (ImageView) findViewById(R.id.iv_welcome_xuke);
        iv_welcome_xuke.setImageResource(R.drawable.dialog_cbx_variable_checked);
        // state is set to 1 together with the checked image shown on the xuke icon.
        state = 1;
        appPrefs = new ShrefUtil(getApplicationContext(), "data11");
        haiyou = new HaiYouDao(this);
        jinru();

        if (appPrefs.readString("xuanfukaiguanstate") != null && appPrefs.readString("xuanfukaiguanstate").equals("1")) {
            startService(new Intent(this, FuchuangService.class));
        }
        Quanjia.mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        System.out.println("");
    }

    /**
     * The "appFirstRun11" flag in the "share" preferences defaults to true. The first time,
     * default values go to "data" ("toumingdu" 0, "nannv" "1" and others) and "guanggao" "0" goes
     * to "data11". Both flags are then cleared with commit(), which writes synchronously, so later
     * launches skip this block.
     */
    public void jinru() {
        SharedPreferences share = getSharedPreferences("share", Context.MODE_PRIVATE);
        boolean isfirst2 = share.getBoolean("appFirstRun11", true);
        SharedPreferences.Editor editor = share.edit();
        if (isfirst2) {
            dataPrefs = new ShrefUtil(getApplicationContext(), "data");
            dataPrefs.write("toumingdu", 0);
            dataPrefs.write("fuchuangtixing", "1");
            dataPrefs.write("fuzhuangqiehuan", "2");
            dataPrefs.write("nannv", "1");
            appPrefs.write("guanggao", "0");

            editor.putBoolean("appFirstRun11", false);
            editor.putBoolean("isFirstRun11", false);
            editor.commit();
        }

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_welcome);
        iv_welcome_image.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("test", "test");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Navigation is driven by the end of the animation. finish() keeps the splash out
                // of the back stack, and overridePendingTransition has to follow
                // startActivity/finish to replace the default transition.
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // 切换activity的效果
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Each page is a prebuilt view from mImageViews, and the page count comes from images.length.
     * Both arrays must be set, and mImageViews must be at least as long as images.
     */
    class MyAdapter extends PagerAdapter {

        /**
         * 返回要滑动的VIew的个数
         */
        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ((ViewPager) container).addView(mImageViews[position], 0);

            return mImageViews[position];

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged.
            return POSITION_NONE;
        }
    }

    /**
     * Copies R.raw.haiyou to haiyou.db in 1 KB chunks, but only when the databases directory does
     * not exist yet. If the directory already exists, nothing is copied. Any exception shows the
     * '加载失败' toast.
     */
    public void dbhelep() {
        try {
            InputStream inputStream = this.getResources().openRawResource(R.raw.haiyou);
            String path = "/data/data/com.velbevo.funtouch_3/databases";
            File file = new File(path);
            boolean b = file.exists();
            if (!b) {
                file.mkdir();
                FileOutputStream fos = new FileOutputStream(path + "/" + "haiyou.db");
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.close();
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
            System.out.println("报错啦");
        }

    }

    public void hai() {

        // Loads every record for the current user from HaiYouDao, calls four getters on each
        // record, and prints "a" once per record.
        List<Haiyou> list = haiyou.selectAllquestions(new UserInfoManager(this).GetCurrentUserID());
        for (int i = 0; i < list.size(); i++) {
            list.get(i).getBiaoti();
            list.get(i).getNeirong();
            list.get(i).getTupian();
            list.get(i).getHaiyouid();
            System.out.println("a");
        }
    }

    public void shuachu() {
        // Passes straight through to HaiYouDao.shuachu on the DAO created in onCreate.
        haiyou.shuachu();
    }
}
