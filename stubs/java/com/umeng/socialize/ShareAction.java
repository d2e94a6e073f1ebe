// Stand-in for the Umeng share SDK (not served here): hands the text to Android's own share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) { this.activity = activity; }

    public ShareAction setPlatform(SHARE_MEDIA platform) { this.platform = platform; return this; }

    public ShareAction withText(String text) { this.text = text; return this; }

    public ShareAction withMedia(UMWeb web) { this.web = web; return this; }

    public ShareAction setCallback(UMShareListener listener) { this.listener = listener; return this; }

    public void share() {
        StringBuilder sb = new StringBuilder();
        add(sb, text);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (web != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
            add(sb, web.getTitle());
            add(sb, web.getDescription());
            add(sb, web.getUrl());
        }
        send.putExtra(Intent.EXTRA_TEXT, sb.toString());
        try {
            // Unlike Umeng, which shares straight to the set platform and reports the outcome
            // afterwards, this opens Android's chooser and calls onStart and onResult as soon as
            // it launches.
            activity.startActivity(Intent.createChooser(send, platform == null ? null : platform.name()));
            if (listener != null) {
                listener.onStart(platform);
                listener.onResult(platform);
            }
        } catch (ActivityNotFoundException e) {
            if (listener != null) listener.onError(platform, e);
        }
    }

    private static void add(StringBuilder sb, String s) {
        if (s == null) return;
        if (sb.length() > 0) sb.append('\n');
        sb.append(s);
    }
}
