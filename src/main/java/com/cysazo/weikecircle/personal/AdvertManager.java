/*
 * Hosts the three advert slot editors in a ViewPager, with tab buttons and a marker under the
 * selected tab. It first fetches the user's current adverts with the login token and gives each
 * slot its existing text and image URL. Only then does it add the fragments and attach the
 * adapter, so each fragment already has its content when its view is built. Pages run top, bottom,
 * then phone and QR, and both the tab clicks and the marker logic follow that order.
 */
package com.cysazo.weikecircle.personal;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.bean.UserAdvert;
import com.cysazo.weikecircle.interfacer.PostCallBack;
import com.cysazo.weikecircle.utils.AppPrefrence;
import com.cysazo.weikecircle.utils.CommonUtils;
import com.cysazo.weikecircle.utils.PostTools;
import com.cysazo.weikecircle.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvertManager  extends FragmentActivity implements ViewPager.OnPageChangeListener {
     private ImageView iv_back,iv_top,iv_middle,iv_bottom;
     private TextView tv_title;
     private ViewPager viewPage;
     private MyViewPagerAdapter pagerAdapter;
     private List<Fragment> fragmentList;

     /**
      * One fragment per slot. Flag 1 is top and 3 is phone and QR; 2 falls into the fragment's
      * bottom-banner branch.
      */
     private AdvertFragment advertTopFragment,advertMiddleFragment,advertBottomFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advert_manager);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_middle = (ImageView) findViewById(R.id.iv_middle);
        iv_bottom = (ImageView) findViewById(R.id.iv_bottom);
        tv_title = (TextView)findViewById(R.id.tv_title);
        viewPage = (ViewPager) findViewById(R.id.viewPager);
        tv_title.setText("广告管理");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tab indexes follow the fragmentList order: top 0, bottom 1, middle (phone and QR) 2.
        // Passing false to setCurrentItem jumps without animation.
        findViewById(R.id.ll_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(0, false);
            }
        });
        findViewById(R.id.ll_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(1, false);
            }
        });
        findViewById(R.id.ll_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPage.setCurrentItem(2, false);
            }
        });

        fragmentList = new ArrayList<>();
        advertTopFragment = new AdvertFragment();
        // Flags must be set before the pager builds the views, because the fragment reads them
        // only in onCreateView.
        advertTopFragment.setFlag(1);
        advertMiddleFragment = new AdvertFragment();
        advertMiddleFragment.setFlag(3);
        advertBottomFragment = new AdvertFragment();
        advertBottomFragment.setFlag(2);
        // The pager stays empty until this request answers, because the adapter is attached from
        // its callback.
        getUserAdvert();
    }

    private void getUserAdvert() {
        Map<String,String> params = new HashMap<String, String>();
        params.put("token", AppPrefrence.getToken(this));
        PostTools.postData(this, CommonUtils.MAIN_URL+"/user/ad.json", params, new PostCallBack() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                Tools.debug("用户的广告---"+response);
                UserAdvert info = new Gson().fromJson(response,UserAdvert.class);
                // Content is filled only when the response succeeds and all four parts are
                // present; otherwise every slot opens blank.
                if(info != null && info.error == 0 && info.bottom!= null && info.top!= null && info.tel!= null && info.qr!= null){
                            // Server image fields are paths joined to info.domain by plain string
                            // concatenation.
                            advertTopFragment.setContent(info.top.href,info.domain+info.top.img);
                            advertMiddleFragment.setContent(info.tel,info.domain+info.qr);
                            advertBottomFragment.setContent(info.bottom.href,info.domain+info.bottom.img);
                }
                // Runs whether or not content was filled, so the editors still appear after a
                // failed or partial response.
                addFragment();
            }
        });

    }

    private void addFragment() {
        // The insertion order fixes the page positions: top, bottom, then phone and QR.
        fragmentList.add(advertTopFragment);
        fragmentList.add(advertBottomFragment);
        fragmentList.add(advertMiddleFragment);
        initFragment();
    }

    private void initFragment() {
        pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPage.setAdapter(pagerAdapter);
        // This listener drives the marker icons through onPageSelected.
        viewPage.setOnPageChangeListener(this);
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Shows the marker for the selected page. Position 1 is the bottom slot and 2 is the phone
        // slot, matching the fragmentList order rather than the top-middle-bottom order of the
        // field names.
        if (position == 0) {
            iv_top.setVisibility(View.VISIBLE);
            iv_middle.setVisibility(View.INVISIBLE);
            iv_bottom.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            iv_top.setVisibility(View.INVISIBLE);
            iv_middle.setVisibility(View.INVISIBLE);
            iv_bottom.setVisibility(View.VISIBLE);
        } else {
            iv_top.setVisibility(View.INVISIBLE);
            iv_middle.setVisibility(View.VISIBLE);
            iv_bottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
