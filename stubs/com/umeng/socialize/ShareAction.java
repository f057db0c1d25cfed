/*
 * Stand-in for the share SDK's ShareAction (see PlatformConfig): share() hands the title, text and
 * target URL on to the apps that take an ACTION_SEND intent, and reports the outcome.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private String title;
    private String text;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /** Following an account belongs to the platform's own SDK: nothing to hand on here. */
    public ShareAction withFollow(String follow) {
        return this;
    }

    /** The apps that take plain text get the page's URL, not its image. */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void share() {
        if (!PlatformConfig.hasKeys(platform)) {
            listener.onError(platform, new IllegalStateException("no keys for " + platform));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (text + "\n" + targetUrl).trim());
        if (send.resolveActivity(activity.getPackageManager()) == null) {
            listener.onError(platform, new ActivityNotFoundException("no app shares to " + platform));
            return;
        }
        activity.startActivity(send);
        listener.onResult(platform);
    }
}
