/*
 * Empty subclass of the Umeng Weibo share callback activity, so its behaviour is entirely
 * inherited.
 */
package com.cysazo.weikecircle.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class ShareEntryActivity extends WBShareCallBackActivity {

}
