package com.cysazo.weikecircle.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博所需代码
 *
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
