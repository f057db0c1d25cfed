/*
 * Tab icon view: setIcon sets the picture, and setIconAlpha tints it with the app's green at the
 * given opacity. SRC_ATOP paints only over the icon's non-transparent pixels, so its shape stays.
 */
package com.cysazo.weikecircle.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysazo.weikecircle.R;

/**
 * 底部tab图标，iconAlpha为覆盖在图标上的高亮颜色的透明度，0时只显示图标本身
 */
public class ChangeColorIconWithTextView extends ImageView {

    public ChangeColorIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIconAlpha(float alpha) {
        int color = getResources().getColor(R.color.green);
        // alpha is meant to be 0..1; for example, 0.5 gives a tint alpha of 127, and 0 leaves the
        // icon untinted.
        setColorFilter(Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color)),
                PorterDuff.Mode.SRC_ATOP);
    }
}
