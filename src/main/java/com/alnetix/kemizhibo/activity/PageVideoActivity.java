/*
 * Lists the kpoints of one course by name and plays the chosen one in a SuperPlayerView; the
 * course comes from the Serializable "pageVideoBean" extra. On start it plays the kpoint given in
 * the "kId" extra. Each tap on the list asks the server again for that kpoint's play address.
 * getVideourl sends the saved user token and the course id of the first courselist entry, then
 * plays the DEFAULT address from the reply. The player's finish callback closes the screen, and
 * onDestroy releases the player.
 */
package com.alnetix.kemizhibo.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.bean.VideoInfoBean;
import com.alnetix.kemizhibo.bean.VideoListBean;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.okhttputils.CallBackUtil;
import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The perspectives of a course: its kpoints in a list; the chosen one plays, "kId" first.
 */
public class PageVideoActivity extends AppCompatActivity {
    private SuperPlayerView mSuperPlayerView;
    private VideoInfoBean.ContentBean contentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_video);
        mSuperPlayerView = findViewById(R.id.superVodPlayerView);
        mSuperPlayerView.setOnfinishi(new SuperPlayerView.Onfinishi() {
            @Override
            public void onClick() {
                finish();
            }
        });
        // The extra must be present and must carry a non-null hybrid list, or the loop below
        // throws.
        contentBean = (VideoInfoBean.ContentBean) getIntent().getSerializableExtra("pageVideoBean");
        List<String> names = new ArrayList<>();
        for (VideoInfoBean.HybridBean hybridBean : contentBean.getHybrid()) {
            names.add(hybridBean.getName());
        }
        ListView listView = findViewById(R.id.page_list);
        // names is built in hybrid order, so a list position is also the hybrid index that the
        // click handler reads.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The int id becomes a string by concatenation: for example, 42 becomes "42".
                getVideourl("" + contentBean.getHybrid().get(position).getKpointId());
            }
        });
        getVideourl(getIntent().getStringExtra("kId"));
    }

    private void getVideourl(String kpointId) {
        Map<String, String> headMap = new HashMap<>();
        // An empty string is sent when no token has been saved.
        headMap.put("Authorization", (String) SharedPrefsUtil.getData("user_token", ""));
        Map<String, String> bodyMap = new HashMap<String, String>();
        // Only the first courselist entry is read, so an empty courselist throws here.
        bodyMap.put("courseId", "" + contentBean.getCourselist().get(0).getCourseId());
        bodyMap.put("kpointId", kpointId);
        // These two flags are sent as fixed query parameters on every request.
        bodyMap.put("encryption", "true");
        bodyMap.put("videoType", "HLS");
        OkhttpUtil.okHttpGet(Contents.URL_VIDEO_URL, bodyMap, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                VideoListBean videoList = new Gson().fromJson(response, VideoListBean.class);
                // A reply without content starts nothing, and whatever was playing keeps playing.
                if (videoList.getContent() != null) {
                    SuperPlayerModel model = new SuperPlayerModel();
                    model.url = videoList.getContent().getDEFAULT();
                    model.title = " ";
                    // The key frame list is empty, so the player is given no key frames.
                    mSuperPlayerView.playWithModel(model, new ArrayList<TCPlayKeyFrameDescInfo>());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released after the activity's own teardown.
        mSuperPlayerView.release();
    }
}
