/*
 * Registers app keys for WeChat, Sina Weibo and QQ Zone with the Umeng social SDK when the
 * application process starts, before any activity is created.
 */
package com.cysazo.weikecircle;

import android.app.Application;

import com.umeng.socialize.PlatformConfig;

public class WeikeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");

    }
}
