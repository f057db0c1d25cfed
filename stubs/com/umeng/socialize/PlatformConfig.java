/*
 * Stand-in for the share SDK (com.umeng.socialize), which no registry serves: it shares through
 * the apps on the device rather than each platform's own SDK. PlatformConfig keeps each platform's
 * keys; a platform without keys can't share.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> keys = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        keys.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appSecret});
        keys.put(SHARE_MEDIA.WEIXIN_CIRCLE, new String[]{appId, appSecret});
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        keys.put(SHARE_MEDIA.SINA, new String[]{appKey, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
        keys.put(SHARE_MEDIA.QZONE, new String[]{appId, appKey});
    }

    static boolean hasKeys(SHARE_MEDIA platform) {
        String[] platformKeys = keys.get(platform);
        return platformKeys != null && platformKeys[0] != null && !platformKeys[0].isEmpty();
    }
}
