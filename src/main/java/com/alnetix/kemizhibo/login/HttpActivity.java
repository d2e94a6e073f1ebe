/*
 * Shows the user agreement: a title bar from BaseActivity whose back control closes the screen,
 * above a WebView that loads Contents.BASE_WEB.
 */
package com.alnetix.kemizhibo.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.base.BaseActivity;
import com.alnetix.kemizhibo.net.Contents;

/**
 * The agreement, from the h5 site.
 */
public class HttpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http);
        // Must come after setContentView, because initTitle looks up the title bar views in this
        // layout.
        initTitle("用户协议");
        ((WebView) findViewById(R.id.webView)).loadUrl(Contents.BASE_WEB);
    }
}
