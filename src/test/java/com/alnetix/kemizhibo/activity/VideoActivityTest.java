/*
 * Exercises the course player screen under Robolectric against the local ApiServer. Each test
 * opens the activity through open(), then waits until the player's VideoView holds the expected
 * stream path or a text or dialog appears. Player controls are reached by their tag labels inside
 * the player view, and the page bridge is taken from the web view's shadow and called as the page
 * would call it. The comment test adds a second OkHttp socket in the same room to play another
 * viewer. Several tests register first, because the course requests of a user who is not logged in
 * fail.
 */
package com.alnetix.kemizhibo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alnetix.kemizhibo.AppTestBase;
import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.bean.VideoInfoBean;
import com.alnetix.kemizhibo.popwindow.AnswerDialog;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;
import com.alnetix.kemizhibo.view.TCDanmuView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class VideoActivityTest extends AppTestBase {

    /**
     * Builds the intent the web bridge would send, with perNumber fixed at "0", and runs setup so
     * the activity is created, started and resumed. These tests pass type "2" for replays and "1"
     * for live courses.
     */
    private static ActivityController<VideoActivity> open(String videoId, String type) {
        Intent intent = new Intent().putExtra("videoId", videoId).putExtra("perNumber", "0").putExtra("type", type);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static String playing(Activity activity) {
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(R.id.superVodPlayerView)).getChildAt(0);
        String uri = shadowOf(video).getVideoURIString();
        return uri == null ? "" : uri.substring(uri.indexOf("/video/"));
    }

    /** The page calls the bridge on a thread of its own, not on the main one. */
    private static void onBridgeThread(Runnable call) throws InterruptedException {
        // join makes the caller wait until the bridge call has returned. An exception thrown by
        // the call stays on that thread and does not fail the test by itself; only the waits that
        // follow do.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    /**
     * Controls are found by the tag text they carry, so a tag that is renamed in the player view
     * leaves findViewWithTag returning null and fails here with a NullPointerException.
     */
    private static void click(Activity activity, String control) {
        activity.findViewById(R.id.superVodPlayerView).findViewWithTag(control).performClick();
    }

    /**
     * Counts the danmu view's child TextViews whose text equals the comment, and reports 0 while
     * the view is not visible. For example, two matching children in a visible view give 2, and
     * the same children in a hidden view give 0.
     */
    private static int shown(Activity activity, String comment) {
        ViewGroup danmu = activity.findViewById(R.id.mDanmuView);
        int count = 0;
        for (int i = 0; i < danmu.getChildCount(); i++) {
            count += ((TextView) danmu.getChildAt(i)).getText().toString().equals(comment) ? 1 : 0;
        }
        return danmu.getVisibility() == View.VISIBLE ? count : 0;
    }

    /**
     * A replay of course 1 starts on the default stream of kpoint 101 and warns about watching off
     * Wi-Fi. Three taps on the quality control reach the hd stream, and the control's label then
     * reads "高清".
     */
    @Test
    public void replayPlaysDefaultWithFourQualities() throws Exception {
        register("13800000021", "password1");
        VideoActivity activity = open("1", "2").get();
        waitFor(() -> playing(activity).equals("/video/1/101/default.m3u8"));
        assertEquals("您正在使用非Wifi网络观看直播", ShadowToast.getTextOfLatestToast());
        click(activity, "清晰度");
        click(activity, "清晰度");
        click(activity, "清晰度");
        assertEquals("/video/1/101/hd.m3u8", playing(activity));
        assertEquals("高清", ((TextView) activity.findViewById(R.id.superVodPlayerView).findViewWithTag("清晰度")).getText().toString());
    }

    /**
     * Course 2 has not started yet: the overlay shows a countdown beginning "01:" and later plays
     * the live flv stream of kpoint 201. Course 3 only shows the ended text.
     */
    @Test
    public void liveCountsDownToItsStartOrShowsItHasEnded() throws Exception {
        register("13800000022", "password1");
        VideoActivity waiting = open("2", "1").get();
        TextView text = waiting.findViewById(R.id.video_tv);
        waitFor(() -> text.getText().toString().startsWith("距离直播\n01:"));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.video_ll).getVisibility());
        waitFor(() -> playing(waiting).equals("/video/2/201/default.flv"));

        VideoActivity ended = open("3", "1").get();
        waitFor(() -> "直播已\n结束".equals(((TextView) ended.findViewById(R.id.video_tv)).getText().toString()));
    }

    /**
     * The first load runs before any user exists, so it fails and shows the error image.
     * Registering afterwards lets the retry that the image's click starts load the course and hide
     * the image again.
     */
    @Test
    public void failedCourseShowsTheErrorImageWhichAsksAgain() throws Exception {
        VideoActivity activity = open("1", "2").get();
        waitFor(() -> activity.findViewById(R.id.error_img).getVisibility() == View.VISIBLE);
        register("13800000023", "password1");
        activity.findViewById(R.id.error_img).performClick();
        waitFor(() -> playing(activity).equals("/video/1/101/default.m3u8"));
        assertEquals(View.GONE, activity.findViewById(R.id.error_img).getVisibility());
    }

    /**
     * The app's own comment comes back to the test socket through the room, which proves it was
     * sent. The first comment from the other socket arrives while comments are off. The tap on
     * "弹幕" turns them on, so only the later comment from the other socket must appear, and the
     * app's own comment must appear once.
     */
    @Test
    public void commentsGoToTheRoomAndOthersShowOnlyWhileOn() throws Exception {
        register("13800000024", "password1");
        VideoActivity activity = open("1", "2").get();
        // Comments cross the screen in 8 s, and Robolectric runs animations to their end: hold them.
        ((TCDanmuView) activity.findViewById(R.id.mDanmuView)).pause();
        List<String> received = new CopyOnWriteArrayList<>();
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(ApiServer.url() + "/socket/ws/1").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }
        });
        // Waiting for this echo ensures the test socket has joined before the app sends, so no
        // message is missed.
        other.send("进房"); // the room echoes it once this socket is in
        waitFor(() -> received.contains("进房"));
        ((EditText) activity.findViewById(R.id.superVodPlayerView).findViewWithTag("弹幕内容")).setText("我的弹幕");
        click(activity, "发送");
        waitFor(() -> received.contains("我的弹幕"));
        other.send("关着时的弹幕");
        waitFor(() -> received.contains("关着时的弹幕"));
        // The sleep and idle let the app handle its copy of the comment while display is still
        // off, before the toggle below.
        Thread.sleep(200); // the app's own copy may trail this one by a moment
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, "弹幕");
        other.send("开着时的弹幕");
        waitFor(() -> shown(activity, "开着时的弹幕") == 1);
        assertEquals(0, shown(activity, "关着时的弹幕"));
        assertEquals(1, shown(activity, "我的弹幕"));
        // 1000 is the normal-closure code of the WebSocket protocol.
        other.close(1000, null);
    }

    /**
     * Opening the share popup dims the window to half alpha. Picking the WeChat friends item
     * starts a chooser that wraps a send intent whose text ends with the download page, and the
     * alpha is back at 1 afterwards.
     */
    @Test
    public void shareItemSendsTheLinkToTheChooser() throws Exception {
        VideoActivity activity = open("1", "2").get();
        click(activity, "分享");
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0);
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.weixinghaoyou).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.share-site.example/download/app/index.html"));
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
    }

    /**
     * The perspective control starts PageVideoActivity with kpoint 101 and the course bean, which
     * has two hybrid entries. Clicking list row 1 there switches playback to kpoint 102.
     */
    @Test
    public void perspectiveOpensPageVideoWhichPlaysTheChosenKpoint() throws Exception {
        register("13800000025", "password1");
        VideoActivity activity = open("1", "2").get();
        waitFor(() -> !playing(activity).isEmpty());
        click(activity, "视角");
        // Idling runs the posted work so that the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("kId"));
        assertEquals(2, ((VideoInfoBean.ContentBean) intent.getSerializableExtra("pageVideoBean")).getHybrid().size());
        PageVideoActivity page = Robolectric.buildActivity(PageVideoActivity.class, intent).setup().get();
        waitFor(() -> playing(page).equals("/video/1/101/default.m3u8"));
        ListView list = page.findViewById(R.id.page_list);
        list.performItemClick(null, 1, 1);
        waitFor(() -> playing(page).equals("/video/1/102/default.m3u8"));
    }

    /**
     * Calling the completion listener with a null player acts as the end of the replay. The answer
     * control must then show an AnswerDialog with the first topic's question and its right answer.
     */
    @Test
    public void endOfReplayShowsTheFirstTopicsAnswer() throws Exception {
        register("13800000026", "password1");
        VideoActivity activity = open("1", "2").get();
        waitFor(() -> !playing(activity).isEmpty());
        VideoView video = (VideoView) ((ViewGroup) activity.findViewById(R.id.superVodPlayerView)).getChildAt(0);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        click(activity, "答案");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AnswerDialog);
        assertEquals("水的化学式是？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.answer_question)).getText().toString());
        assertEquals("正确答案：A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.answer_right)).getText().toString());
    }

    /**
     * A single-argument jumpMain switches kpoint within the open course. The three-argument form
     * switches to course 3, which is live and already ended. startVideo opens VideoPullActivity
     * playing the given address, and that activity's back control finishes it.
     */
    @Test
    public void pageBridgeSwitchesKpointAndCourseAndStartsAVideo() throws Exception {
        register("13800000027", "password1");
        VideoActivity activity = open("1", "2").get();
        waitFor(() -> !playing(activity).isEmpty());
        VideoActivity.AndroidRadio radio = (VideoActivity.AndroidRadio) shadowOf((WebView) activity.findViewById(R.id.webView)).getJavascriptInterface("radio");
        onBridgeThread(() -> radio.jumpMain("102"));
        waitFor(() -> playing(activity).equals("/video/1/102/default.m3u8"));
        onBridgeThread(() -> radio.jumpMain("3", "56", "1"));
        waitFor(() -> playing(activity).equals("/video/3/301/default.flv"));
        assertEquals("直播已\n结束", ((TextView) activity.findViewById(R.id.video_tv)).getText().toString());

        // Unlike the jumpMain calls, startVideo is made on the test thread, and idling the main
        // looper lets the activity start it posts run.
        radio.startVideo("http://127.0.0.1/video/x.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoPullActivity pull = Robolectric.buildActivity(VideoPullActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/video/x.mp4", shadowOf((VideoView) ((ViewGroup) pull.findViewById(R.id.superVodPlayerView)).getChildAt(0)).getVideoURIString());
        pull.findViewById(R.id.superVodPlayerView).findViewWithTag("返回").performClick();
        assertTrue(pull.isFinishing());
    }

    @Test
    public void fileChooserHandsBackThePickedFile() {
        VideoActivity activity = open("1", "2").get();
        WebView webView = activity.findViewById(R.id.webView);
        // A one-element array lets the anonymous callback hand the picked URIs back to the test
        // method.
        Uri[][] picked = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked[0] = value;
            }
        }, null);
        // The chooser is started for a result, so the result sent back below reaches the
        // activity's result handler, which must pass the data URI to the callback as a
        // single-element array.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked[0][0]);
    }

    /**
     * Seeds 2500 as the remaining watch time. After 1200 ms of main-looper time the stored value
     * has dropped below 2500. After 2 s more (3200 ms in all) it is saved as "-1".
     */
    @Test
    public void watchTimeCountsDownThenIsSaved() throws Exception {
        register("13800000028", "password1");
        SharedPrefsUtil.putData("videoTime", "2500");
        open("1", "2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(Integer.parseInt((String) SharedPrefsUtil.getData("videoTime", "0")) < 2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> "-1".equals(SharedPrefsUtil.getData("videoTime", "0")));
    }

    /**
     * The configuration is copied so that only the orientation changes. controller.get() is asked
     * again after each change because the change may recreate the activity. The status-bar spacer
     * is gone in landscape and visible again in portrait.
     */
    @Test
    public void landscapeHidesTheStatusBarSpacer() {
        ActivityController<VideoActivity> controller = open("1", "2");
        Configuration config = new Configuration(controller.get().getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(config);
        assertEquals(View.GONE, controller.get().findViewById(R.id.top_tv).getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.top_tv).getVisibility());
    }
}
