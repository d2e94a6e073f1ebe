/*
 * Plays the address from the "videoPath" extra in a SuperPlayerView as soon as the screen is
 * created, with a blank title and no key frames. The player's finish callback closes the activity,
 * and onDestroy releases the player.
 */
package com.alnetix.kemizhibo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alnetix.kemizhibo.R;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;

import java.util.ArrayList;

/**
 * Plays the address given as "videoPath".
 */
public class VideoPullActivity extends AppCompatActivity {
    private SuperPlayerView mSuperPlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_pull);
        mSuperPlayerView = findViewById(R.id.superVodPlayerView);
        mSuperPlayerView.setOnfinishi(new SuperPlayerView.Onfinishi() {
            @Override
            public void onClick() {
                finish();
            }
        });
        SuperPlayerModel model = new SuperPlayerModel();
        // The extra is not checked here: if it is missing, the player gets a null url.
        model.url = getIntent().getStringExtra("videoPath");
        model.title = " ";
        mSuperPlayerView.playWithModel(model, new ArrayList<TCPlayKeyFrameDescInfo>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSuperPlayerView.release();
    }
}
