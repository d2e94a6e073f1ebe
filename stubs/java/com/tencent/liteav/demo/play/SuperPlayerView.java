// Stand-in for the Tencent SuperPlayer library (not served here): a plain player around Android's VideoView.
package com.tencent.liteav.demo.play;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;
import java.util.List;

public class SuperPlayerView extends FrameLayout implements View.OnClickListener {
    public interface OnVideoShare { void onClick(); }
    public interface OndanmuClic { void onClick(boolean openDanMu); }
    public interface OndanMuMsg { void onClick(String danMuMsg); }
    public interface OnLarClick { void onlarClick(); }
    public interface Onfinishi { void onClick(); }
    public interface OnPerspectiveOnclic { void onClick(); }
    public interface OnVideoOverClick { void onClick(); }

    private OnVideoShare onVideoShare;
    private OndanmuClic ondanmuClic;
    private OndanMuMsg ondanMuMsg;
    private OnLarClick onLarClick;
    private Onfinishi onfinishi;
    private OnPerspectiveOnclic onPerspectiveOnclic;
    private OnVideoOverClick onVideoOverClick;

    private VideoView video;
    private TextView title, number;
    private EditText danmuText;
    private Button quality, answer;
    private LinearLayout bottom;
    private SuperPlayerModel model;
    private int qualityIndex, playState = 2, playMode = 1;
    private boolean danmu;

    public SuperPlayerView(Context context) { this(context, null); }

    public SuperPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                answer.setVisibility(VISIBLE);
            }
        });
        LinearLayout top = new LinearLayout(context);
        title = new TextView(context);
        number = new TextView(context);
        title.setTextColor(Color.WHITE);
        number.setTextColor(Color.WHITE);
        top.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        top.addView(number);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        scroll.addView(bottom);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        button("返回");
        button("分享");
        button("弹幕");
        danmuText = new EditText(context);
        danmuText.setTag("弹幕内容");
        danmuText.setHint("发弹幕");
        danmuText.setTextSize(12);
        danmuText.setSingleLine(true);
        bottom.addView(danmuText);
        button("发送");
        button("视角");
        button("全屏");
        quality = button("清晰度");
        answer = button("答案");
        answer.setVisibility(GONE);
    }

    private Button button(String text) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setTag(text);
        b.setTextSize(12);
        b.setOnClickListener(this);
        bottom.addView(b);
        return b;
    }

    public void onClick(View v) {
        Object tag = v.getTag();
        if ("返回".equals(tag)) {
            if (onfinishi != null) onfinishi.onClick();
        } else if ("分享".equals(tag)) {
            if (onVideoShare != null) onVideoShare.onClick();
        } else if ("弹幕".equals(tag)) {
            // Pressing the danmaku control here only flips this flag and reports it to the
            // listener. No danmaku are drawn over the video in this stub, whereas the SuperPlayer
            // library shows or hides a danmaku layer on the player.
            danmu = !danmu;
            if (ondanmuClic != null) ondanmuClic.onClick(danmu);
        } else if ("发送".equals(tag)) {
            String msg = danmuText.getText().toString();
            if (msg.length() > 0) {
                if (ondanMuMsg != null) ondanMuMsg.onClick(msg);
                danmuText.setText("");
            }
        } else if ("视角".equals(tag)) {
            if (onPerspectiveOnclic != null) onPerspectiveOnclic.onClick();
        } else if ("全屏".equals(tag)) {
            if (onLarClick != null) onLarClick.onlarClick();
            playMode = playMode == 2 ? 1 : 2;
            if (getContext() instanceof Activity) ((Activity) getContext()).setRequestedOrientation(playMode == 2
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("清晰度".equals(tag)) {
            if (model == null || model.multiURLs == null || model.multiURLs.isEmpty()) return;
            qualityIndex = (qualityIndex + 1) % model.multiURLs.size();
            SuperPlayerModel.SuperPlayerURL u = model.multiURLs.get(qualityIndex);
            quality.setText(u.qualityName);
            play(u.url);
        } else if ("答案".equals(tag)) {
            if (onVideoOverClick != null) onVideoOverClick.onClick();
        }
    }

    private void play(String url) {
        answer.setVisibility(GONE);
        if (url != null) {
            video.setVideoURI(Uri.parse(url));
            video.start();
        }
        playState = 1;
    }

    /**
     * This stub ignores the key frame list and does not mark key frames anywhere, whereas the
     * SuperPlayer library uses such key frame descriptions to put marks on its progress bar.
     */
    public void playWithModel(SuperPlayerModel model, List<TCPlayKeyFrameDescInfo> infos) {
        this.model = model;
        title.setText(model.title);
        number.setText(model.number);
        quality.setText(model.qualityName);
        qualityIndex = 0;
        if (model.multiURLs != null) {
            for (int i = 0; i < model.multiURLs.size(); i++) {
                if (model.multiURLs.get(i).qualityName.equals(model.qualityName)) qualityIndex = i;
            }
        }
        play(model.url);
    }

    public int getPlayState() { return playState; }

    public int getPlayMode() { return playMode; }

    /**
     * This stub only records the mode and changes no layout or orientation, whereas the
     * SuperPlayer library's requestPlayMode switches the view between its window and fullscreen
     * layouts.
     */
    public void requestPlayMode(int mode) { playMode = mode; }

    public void onResume() { video.start(); playState = 1; }

    public void onPause() { video.pause(); playState = 2; }

    public void release() { video.stopPlayback(); }

    public void resetPlayer() { video.stopPlayback(); model = null; playState = 2; }

    public void setOnVideoShare(OnVideoShare l) { onVideoShare = l; }

    public void setOndanmuClic(OndanmuClic l) { ondanmuClic = l; }

    public void setOndanMuMsg(OndanMuMsg l) { ondanMuMsg = l; }

    public void setOnLarClick(OnLarClick l) { onLarClick = l; }

    public void setOnfinishi(Onfinishi l) { onfinishi = l; }

    public void setOnPerspectiveOnclic(OnPerspectiveOnclic l) { onPerspectiveOnclic = l; }

    public void setOnVideoOverClick(OnVideoOverClick l) { onVideoOverClick = l; }
}
