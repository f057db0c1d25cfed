/*
 * Shows the notice screen: it sets the title, lets the back icon close the activity, and has Glide
 * load the image at CommonUtils.REMAIND_URL into the page's image view.
 */
package com.cysazo.weikecircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysazo.weikecircle.utils.CommonUtils;

/**
 * 须知：显示CommonUtils.REMAIND_URL的图片
 */
public class ImageShow extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show);
        ((TextView) findViewById(R.id.tv_title)).setText("须知");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The URL is read once, when the screen is created, so a later change to
        // CommonUtils.REMAIND_URL only affects screens opened after it.
        Glide.with(this).load(CommonUtils.REMAIND_URL).into((ImageView) findViewById(R.id.iv_image));
    }
}
