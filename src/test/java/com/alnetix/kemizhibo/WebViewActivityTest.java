/*
 * Drives the home activity's JavaScript bridge under Robolectric. After registering a user, it
 * opens the activity, checks that the page loaded is the base web address, and then calls the
 * object registered under "radio" directly. The watch-time call must end up in shared preferences.
 * The course call must start the video activity with its three values as extras. Building and
 * destroying that video activity from the captured intent must then reload the home web view
 * exactly once.
 */
package com.alnetix.kemizhibo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alnetix.kemizhibo.activity.VideoActivity;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void bridgeOpensTheCourseTakesTheTimeAndTheClosedCourseReloadsThePage() throws Exception {
        register("13800000011", "password1");
        WebViewActivity activity = Robolectric.setupActivity(WebViewActivity.class);
        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        assertEquals(Contents.BASE_WEB, webView.getLastLoadedUrl());
        WebViewActivity.AndroidRadio radio = (WebViewActivity.AndroidRadio) webView.getJavascriptInterface("radio");
        radio.videoTime("600000");
        assertEquals("600000", SharedPrefsUtil.getData("videoTime", "0"));

        radio.jumpMain("1", "12", "2");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("videoId"));
        assertEquals("12", intent.getStringExtra("perNumber"));
        assertEquals("2", intent.getStringExtra("type"));
        Robolectric.buildActivity(VideoActivity.class, intent).setup().destroy();
        // The reload count is read from the home activity's web view after the video activity was
        // destroyed, so it checks that closing the course reloads the page once.
        assertEquals(1, webView.getReloadInvocations());
    }
}
