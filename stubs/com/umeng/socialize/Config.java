/*
 * Stand-in for the share SDK's settings (see PlatformConfig): the dialog a share may show.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
