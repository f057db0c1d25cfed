/*
 * Bottom popup listing five share targets through the Umeng SDK: WeChat, WeChat Moments, QQ, QZone
 * and Sina Weibo. A constructor stores the titles, target URL, content and image, then inflates
 * the layout and gives each row a click handler. Each handler builds a ShareAction for one
 * platform, starts the share and dismisses the popup. Every platform reports back through one
 * shared listener that shows toasts. Nothing is displayed until the caller invokes showPop.
 */
package com.cysazo.weikecircle.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.utils.Tools;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareSelectPage extends PopupWindow {
    private View view;
    private Activity act;
    private LinearLayout ll_share_wechat,ll_share_circle,ll_share_qq,ll_share_qqzone,ll_share_sina;
    private String mTitle,shareTitle,mTargetUrl,mContent;
    private UMImage image;

    /**
     * Takes an already built UMImage, so the caller chooses its source.
     */
    public ShareSelectPage(Activity act,String mTitle,String shareTitle,String mTargetUrl,String mContent,UMImage img){
        this.act=act;
        this.mTitle=mTitle;
        this.shareTitle=shareTitle;
        this.mTargetUrl=mTargetUrl;
        this.mContent=mContent;
        this.image=img;
        initView();
    }

    /**
     * Builds the UMImage from an image URL, using the activity as its context.
     */
    public ShareSelectPage(Activity act,String mTitle,String shareTitle,String mTargetUrl,String mContent,String imgUrl){
        this.act=act;
        this.mTitle=mTitle;
        this.shareTitle=shareTitle;
        this.mTargetUrl=mTargetUrl;
        this.mContent=mContent;
        this.image=new UMImage(act,imgUrl);
        initView();
    }

    private void initView() {
        view = View.inflate(act, R.layout.share_select_page, null);
        ll_share_wechat=(LinearLayout)view.findViewById(R.id.ll_share_wechat);
        ll_share_circle=(LinearLayout)view.findViewById(R.id.ll_share_circle);
        ll_share_qq=(LinearLayout)view.findViewById(R.id.ll_share_qq);
        ll_share_qqzone=(LinearLayout)view.findViewById(R.id.ll_share_qqzone);
        ll_share_sina=(LinearLayout)view.findViewById(R.id.ll_share_sina);

        // Null or empty content is replaced with two spaces, so each platform receives non-blank
        // text. Content that is already whitespace is left as is.
        if(mContent==null||"".equals(mContent)){
            mContent="  ";
        }
        // Config.dialog is a static field of the Umeng Config class, so each new ShareSelectPage
        // replaces the progress dialog used by any earlier one.
        ProgressDialog pd=new ProgressDialog(act);
                pd.setMessage("正在分享...");
                        Config.dialog=pd;
        ll_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信
                new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
                        .withTitle(mTitle)
                        .withText(mContent)
                        .withTargetUrl(mTargetUrl)
                        .withMedia(image)
                        .share();
                // The popup closes right after the share starts. The outcome still arrives in
                // umShareListener, which uses the activity rather than the popup.
                dismiss();
            }
        });
        // Moments differs from the other targets: it takes shareTitle instead of mTitle and also
        // passes the content to withFollow.
        ll_share_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置分享到微信朋友圈
                new ShareAction(act).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                        .withText(mContent)
                        .withTitle(shareTitle)
                        .withTargetUrl(mTargetUrl)
                        .withFollow(mContent)
                        .withMedia(image)
                        .share();
                dismiss();
            }
        });
        ll_share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享到qq好友
                new ShareAction(act).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
                        .withText(mContent)
                        .withTitle(mTitle)
                        .withTargetUrl(mTargetUrl)
                        .withMedia(image)
                        .withTitle(mTitle)
                        .share();
                dismiss();
            }
        });
        ll_share_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享到qq空间
                new ShareAction(act).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
                        .withText(mContent)
                        .withTitle(mTitle)
                        .withTargetUrl(mTargetUrl)
                        .withMedia(image)
                        .share();
                dismiss();
            }
        });
        ll_share_sina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新浪
                new ShareAction(act).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
                        .withTitle(mTitle)
                        .withText(mContent)
                        .withTargetUrl(mTargetUrl)
                        .withMedia(image)
                        .share();
                dismiss();
            }
        });
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * initView attaches it to the rows. Success and error each show a toast, while cancel is only
     * logged.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Tools.debug("platform"+platform);
            Toast.makeText(act, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Tools.debug("友盟分享失败捕捉异常e---------"+t);
            Toast.makeText(act,"分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Tools.debug("platform"+platform);
        }
    };
    //Pop位置
    public void showPop() {
        // The content view and window settings are applied here rather than in the constructor, so
        // the popup stays empty until showPop runs. The non-null background together with
        // setOutsideTouchable lets a touch outside close the popup.
        this.setContentView(view);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.inputPopStyle);
        // Shows the popup at the bottom edge, full width with height wrapping the content, and no
        // offset.
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
