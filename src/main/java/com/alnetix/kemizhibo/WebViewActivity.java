/*
 * Hosts the h5 home page in a WebView with JavaScript and DOM storage turned on, and gives the
 * page's scripts an AndroidRadio object under the name "radio". The page calls jumpMain to start
 * VideoActivity for a course, and calls videoTime to store the day's watch time in the "videoTime"
 * preference. The activity is registered with EventBus from onCreate to onDestroy. An
 * EvenMessageBean with code CODE_UPDATE_DAYMINUTE reloads the page.
 */
package com.alnetix.kemizhibo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnetix.kemizhibo.activity.VideoActivity;
import com.alnetix.kemizhibo.bean.EvenMessageBean;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The h5 home page. Its bridge "radio" opens a course and takes the day's watch time; the page
 * reloads when a course screen closes.
 */
public class WebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Registered before the page loads and unregistered in onDestroy, so the bus holds no
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new AndroidRadio(), "radio");
        webView.loadUrl(Contents.BASE_WEB);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EvenMessageBean messageBean) {
        // Events with any other code are ignored.
        if (messageBean.getCode() == Contents.CODE_UPDATE_DAYMINUTE) {
            webView.reload();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public class AndroidRadio {

        @JavascriptInterface
        public void jumpMain(String videoId, String perNumber, String type) {
            // The three values are passed on as strings, unparsed, under the extra names videoId,
            // perNumber and type.
            Intent intent = new Intent(WebViewActivity.this, VideoActivity.class);
            intent.putExtra("videoId", videoId);
            intent.putExtra("perNumber", perNumber);
            intent.putExtra("type", type);
            startActivity(intent);
        }

        /**
         * The day's watch time in ms, counted down by VideoActivity.
         */
        @JavascriptInterface
        public void videoTime(String videoTime) {
            // Stored as a String, so a reader must pass a String default to
            // SharedPrefsUtil.getData to get it back.
            SharedPrefsUtil.putData("videoTime", videoTime);
        }
    }
}
