/*
 * Loads the "url" extra in a WebView under the "title" extra and offers sharing through
 * ShareSelectPage with the title, url, "content" extra and an optional image. The image address is
 * the "imghead" extra followed by "imgbody", built only when imgbody is present.
 */
package com.cysazo.weikecircle.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysazo.weikecircle.R;
import com.cysazo.weikecircle.share.ShareSelectPage;
import com.umeng.socialize.media.UMImage;

/**
 * 显示链接页面，extra：title、url，分享时带上content和图片imghead + imgbody
 */
public class WebViewActivity extends Activity {
    private String title, url, content;
    private UMImage image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        content = getIntent().getStringExtra("content");
        String imgBody = getIntent().getStringExtra("imgbody");
        // Without imgbody the image stays null and the share carries no picture.
        if (imgBody != null) {
            image = new UMImage(this, getIntent().getStringExtra("imghead") + imgBody);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareSelectPage(WebViewActivity.this, title, title, url, content, image).showPop();
            }
        });

        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
