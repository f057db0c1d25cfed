/*
 * Stand-in for the share SDK's Weibo callback screen (see PlatformConfig): a plain activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
