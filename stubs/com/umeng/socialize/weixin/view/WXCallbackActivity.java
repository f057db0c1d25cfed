/*
 * Stand-in for the share SDK's WeChat callback screen (see PlatformConfig): a plain activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
