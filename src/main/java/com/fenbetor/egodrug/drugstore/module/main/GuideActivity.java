/*
 * Runs a full-screen, three-page introduction in a ViewPager before sending the user to the login
 * screen. onCreate sets up the window, then wires views, listeners and pages in that order. The
 * adapter is built over the still-empty pages list, which addGuidePages fills before notifying it.
 * Leaving through the skip text or any page's button saves the installed version code with
 * UserManager, then starts LoginActivity and finishes.
 */
package com.fenbetor.egodrug.drugstore.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.base.UserManager;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.module.user.LoginActivity;
import com.fenbetor.egodrug.drugstore.widget.GuideSlideView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：引导画面
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide_slider);
        initViews();
        initListeners();
        addGuidePages();
    }

    // 引导画面
    private ViewPager viewPager;
    // 页下小点
    private ImageView indicator;
    // 跳过
    private TextView skipButton;
    // 适配器
    private GuidePagerAdapter pagerAdapter;
    // 装View的容器
    private List<View> pages = new ArrayList<View>();

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        skipButton = (TextView) findViewById(R.id.tv_skip);
        indicator = (ImageView) findViewById(R.id.iv_indicator);
        // pages is still empty here. addGuidePages fills it later in onCreate.
        pagerAdapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Positions follow the order in which addGuidePages adds pages. The first two
                // pages show their own dot image. The third page hides the indicator, so case 0
                // and case 1 set it visible again when the user swipes back. Any other position
                // leaves the indicator as it is.
                switch (position) {
                    case 0:
                        indicator.setVisibility(View.VISIBLE);
                        indicator.setImageResource(R.drawable.icon_dots_guide1);
                        break;
                    case 1:
                        indicator.setImageResource(R.drawable.icon_dots_guide2);
                        indicator.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        indicator.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        skipButton.setOnClickListener(skipClickListener);

    }

    /**
     * As a field initializer, this listener exists as soon as the activity object is built. That
     * is why initListeners and addGuidePages can use it even though it is declared below them.
     */
    private OnClickListener skipClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // A failed version lookup is printed and ignored. The finally block still opens
            // LoginActivity and finishes this activity, so leaving the guide never depends on the
            // version code being saved.
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
                int versionCode = pi.versionCode;
                // 更新版本号
                UserManager.getInstance(GuideActivity.this).setVersionCode(versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                LoginActivity.start((Context) GuideActivity.this);
                finish();
            }
        }
    };

    /**
     * All three pages share skipClickListener for their buttons, so every page leads to the same
     * exit. Only the third page is marked with setLastPage(true), which matches the position where
     * the indicator is hidden.
     */
    private void addGuidePages() {
        //自助售药机，轻松管理
        GuideSlideView secondView = new GuideSlideView(this);
        secondView.setImage(R.drawable.img_guide_2);
        secondView.setTitle("自助售药机，轻松管理");
        secondView.setSubtitle("营业统计/货道状态/订单详情");
        secondView.setOnButtonClickListener(skipClickListener);

        pages.add(secondView.getView());

        //在线回复询药，增加流量
        GuideSlideView thirdView = new GuideSlideView(this);
        thirdView.setImage(R.drawable.img_guide_3);
        thirdView.setTitle("在线回复询药，增加流量");
        thirdView.setSubtitle("扩大药店营销服务半径");
        thirdView.setOnButtonClickListener(skipClickListener);

        pages.add(thirdView.getView());

        //会员购药咨询，服务增值
        GuideSlideView fourthView = new GuideSlideView(this);
        fourthView.setImage(R.drawable.img_guide_4);
        fourthView.setTitle("会员购药咨询，服务增值");
        fourthView.setSubtitle("用药指导提升药事服务能力");
        fourthView.setOnButtonClickListener(skipClickListener);
        fourthView.setLastPage(true);
        pages.add(fourthView.getView());

        // The adapter was created over this same list while it was empty. This call tells it the
        // three pages are now there.
        pagerAdapter.notifyDataSetChanged();

    }


}
