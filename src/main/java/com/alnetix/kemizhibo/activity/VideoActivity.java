/*
 * Plays one course video in a player view with a web page beneath it and a danmaku overlay fed by
 * a web socket for the course. onCreate starts a chain of requests: getUrlInfo loads course
 * details and picks the first knowledge point, then getVideourl fetches stream addresses, then
 * startVideo hands them to the player. The web page can call back through the radio bridge to
 * switch the knowledge point, switch the whole course, or open a separate pull-stream screen. The
 * fields videoId, videoType, kpointId and perNumber are shared across these steps and are
 * overwritten by the bridge. Two countdown timers run alongside: one saves the remaining watch
 * time and reports it when it ends, and the other counts down to a scheduled live start.
 */
package com.alnetix.kemizhibo.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.bean.AnswerBean;
import com.alnetix.kemizhibo.bean.EvenMessageBean;
import com.alnetix.kemizhibo.bean.VideoInfoBean;
import com.alnetix.kemizhibo.bean.VideoListBean;
import com.alnetix.kemizhibo.manager.IReceiveMessage;
import com.alnetix.kemizhibo.manager.WebSocketManager;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.okhttputils.CallBackUtil;
import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;
import com.alnetix.kemizhibo.popwindow.AnswerDialog;
import com.alnetix.kemizhibo.popwindow.CustomProgressDialog;
import com.alnetix.kemizhibo.popwindow.SharePopwindow;
import com.alnetix.kemizhibo.utils.IToast;
import com.alnetix.kemizhibo.utils.NetworkUtils;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;
import com.alnetix.kemizhibo.view.TCDanmuView;
import com.shuhao.wbkeyboardlistener.KeyBoardListener;
import com.tencent.liteav.demo.play.SuperPlayerModel;
import com.tencent.liteav.demo.play.SuperPlayerView;
import com.tencent.liteav.demo.play.bean.TCPlayKeyFrameDescInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoActivity extends AppCompatActivity implements IReceiveMessage, View.OnClickListener {
    private SuperPlayerView mSuperPlayerView;
    private TCDanmuView mDanmuView;
    /**
     * Set from the player's danmaku toggle; while false, onMessage drops every incoming socket
     * message.
     */
    private boolean isDanmuOpen = false;
    /**
     * Last text this user sent; onMessage compares against it so the server echo of our own
     * message is not drawn a second time.
     */
    private String lastSentDanmu = "";
    /**
     * Request code that pairs startActivityForResult in openImageChooserActivity with the check in
     * onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private String videoId;
    private String perNumber;
    private VideoInfoBean videoInfoBean;
    /**
     * Starts empty and is filled either from the first hybrid entry in the course info or by the
     * page through jumpMain; getVideourl sends it as kpointId.
     */
    private String kpointId = "";
    private LinearLayout main_ll;
    private ImageView img_back;
    /**
     * Pending file-chooser callbacks from the web page: the single-Uri form comes from the
     * openFileChooser hooks, the array form from onShowFileChooser; at most one is used per result
     * and each is cleared once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private WebView webView;
    private SharePopwindow mpopwindow;
    private TimeCount time;
    /**
     * Type string from the intent or the bridge: "1" gets live-status handling and FLV streams,
     * "2" shows the answer dialog when the video ends, "5" loads the other page and picks videos
     * instead of images.
     */
    private String videoType = "";
    private static final int MSG_PAGE = 1;
    /**
     * Remaining watch-timer milliseconds read back from preferences in onCreate.
     */
    private int videoTime = 0;
    private LinearLayout video_ll;
    private TextView video_tv;
    private LiveTimeCount liveTime;
    private ImageView error_img;
    private TextView top_tv;
    /**
     * Stream address passed in by the page's startVideo call, read by the handler when it opens
     * VideoPullActivity.
     */
    private String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live);
        // The saved value is the countdown's remaining milliseconds; "-1" after a successful
        // report, or the default "0", fails this test, so no timer starts. For example, a saved
        // "60000" restarts a 60-second timer that rewrites the value each second.
        if (Integer.parseInt((String) SharedPrefsUtil.getData("videoTime", "0")) > 0) {
            videoTime = Integer.parseInt((String) SharedPrefsUtil.getData("videoTime", "0"));
            time = new TimeCount(videoTime, 1000);
            time.start();
        }
        KeyBoardListener.getInstance().init(this);

        // initView runs before the intent extras are read because it also sets up the WebView that
        // the loadUrl calls below depend on.
        initView();

        videoId = this.getIntent().getStringExtra("videoId");
        perNumber = this.getIntent().getStringExtra("perNumber");
        videoonClick();
        // The loading dialog stays up across both getUrlInfo and getVideourl; each exit path in
        // those callbacks stops it.
        CustomProgressDialog.showLoading(VideoActivity.this, "请稍后...");
        getUrlInfo();
        videoType = this.getIntent().getStringExtra("type");
        if (videoType.equals("5")) {
            webView.loadUrl("https://h5-host.example/rcios/build/#/labplay");
        } else {
            webView.loadUrl("https://h5-host.example/rcios/build/#/playlist/playx");
        }
        // Opens the danmaku socket for this course; the activity receives the callbacks through
        // IReceiveMessage.
        WebSocketManager.getInstance().init("wss://api-host.example/socket/ws/" + videoId, this);
    }

    private void initView() {
        mSuperPlayerView = findViewById(R.id.superVodPlayerView);
        webView = findViewById(R.id.webView);
        main_ll = findViewById(R.id.main_ll);
        mDanmuView = findViewById(R.id.mDanmuView);
        error_img = findViewById(R.id.error_img);
        error_img.setOnClickListener(this);
        video_ll = findViewById(R.id.video_ll);
        video_tv = findViewById(R.id.video_tv);
        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        top_tv = findViewById(R.id.top_tv);
        // top_tv acts as a spacer whose height matches the status bar, so the content below it is
        // not covered in the immersive layout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) top_tv.getLayoutParams(); //取控件当前的布局参数

        linearParams.height = ImmersionBar.getStatusBarHeight(this);
        top_tv.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        initWebview();
    }

    private void videoonClick() {
        //分享
        mSuperPlayerView.setOnVideoShare(new SuperPlayerView.OnVideoShare() {
            @Override
            public void onClick() {
                // itemsonclick decides which platform receives the share, based on the item tapped
                // in the popup.
                mpopwindow = new SharePopwindow(VideoActivity.this, itemsonclick);
                mpopwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
                mpopwindow.backgroundalpha(VideoActivity.this, 0.5f);  //0.0-1.0
                mpopwindow.showAtLocation(main_ll, Gravity.BOTTOM, 0, 0);
            }
        });
        //是否弹幕
        mSuperPlayerView.setOndanmuClic(new SuperPlayerView.OndanmuClic() {
            @Override
            public void onClick(boolean openDanMu) {
                // The flag is kept apart from the view so onMessage can decide whether to draw
                // incoming messages.
                isDanmuOpen = openDanMu;
                mDanmuView.toggle(openDanMu);
            }
        });
        //发送弹幕
        mSuperPlayerView.setOndanMuMsg(new SuperPlayerView.OndanMuMsg() {
            @Override
            public void onClick(String danMuMsg) {
                // The message goes to the server and is also drawn locally at once; lastSentDanmu
                // then keeps onMessage from drawing the echo.
                WebSocketManager.getInstance().sendMessage(danMuMsg);
                mDanmuView.addDanmaku(danMuMsg, false);
                lastSentDanmu = danMuMsg;
            }
        });
        mSuperPlayerView.setOnLarClick(new SuperPlayerView.OnLarClick() {
            @Override
            public void onlarClick() {

            }
        });
        //关闭视频界面
        mSuperPlayerView.setOnfinishi(new SuperPlayerView.Onfinishi() {
            @Override
            public void onClick() {
                finish();
            }
        });
        //点击看视角
        mSuperPlayerView.setOnPerspectiveOnclic(new SuperPlayerView.OnPerspectiveOnclic() {
            @Override
            public void onClick() {
                // The handler reads videoInfoBean.getContent(), so the message is sent only after
                // getUrlInfo has parsed a response.
                if (videoInfoBean != null) {
                    Message message = new Message();
                    message.what = MSG_PAGE;
                    handler.sendMessage(message);
                }
            }
        });
        //点击回放结束答案弹框
        mSuperPlayerView.setOnVideoOverClick(new SuperPlayerView.OnVideoOverClick() {
            @Override
            public void onClick() {
                // Only type "2" requests the answer data when the video-over button is tapped.
                if (videoType.equals("2")) {
                    getAnswerInfo();
                }
            }
        });

    }

    /**
     * Fetches the answers for the current course and shows the first content entry in an
     * AnswerDialog. A parse error, or an empty content list, is caught and only logged, so nothing
     * is shown in those cases.
     */
    private void getAnswerInfo() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", (String) SharedPrefsUtil.getData("user_token", " "));
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("courseId", videoId);

        OkhttpUtil.okHttpGet("https://api-host.example/kemiapi/studentPAD/daily/getTopicAnsw", bodyMap, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomProgressDialog.stopLoading();
                Toast.makeText(VideoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                Log.d("VideoActivity", response + "----");
                try {
                    Gson gson = new Gson();
                    AnswerBean answerBean = gson.fromJson(response, AnswerBean.class);
                    AnswerBean.ContentBean topicBean=answerBean.getContent().get(0);
                    new AnswerDialog(VideoActivity.this, topicBean).show();
                } catch (Exception e) {
                    Log.d("VideoActivity", e.toString() + "----");

                }
            }
        });

    }


    /**
     * Loads course details for videoId. On code 0 it stores the first hybrid entry's kpointId and
     * the first course's view count, sets the overlay for live courses, and chains to getVideourl.
     * A non-zero code shows the retry image (error_img, whose click calls this method again). Any
     * exception, such as a missing list element, stops the loader and shows a toast instead.
     */
    private void getUrlInfo() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", (String) SharedPrefsUtil.getData("user_token", " "));
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("courseId", videoId);



        OkhttpUtil.okHttpGet("https://api-host.example/kemiapi/studentPAD/student/courseByAnswer", bodyMap, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomProgressDialog.stopLoading();
                Toast.makeText(VideoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                try {

                    int code = new JSONObject(response).getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        videoInfoBean = gson.fromJson(response, VideoInfoBean.class);
                        kpointId = "" + videoInfoBean.getContent().getHybrid().get(0).getKpointId();
                        perNumber = "" + videoInfoBean.getContent().getCourselist().get(0).getPageViewcount();
                        // Both are hidden first; the live-status branches below show them again
                        // where needed.
                        error_img.setVisibility(View.GONE);
                        img_back.setVisibility(View.GONE);


                        if (videoType.equals("1")) {
                            int status = videoInfoBean.getContent().getCourselist().get(0).getLiveStatus();
                            // Status 3 shows a countdown overlay; for example, a begin time 90,000
                            // ms after the server time gives a 90-second LiveTimeCount, and when
                            // that finishes this method runs again to reload the status.
                            if (status == 3) {
                                video_ll.setVisibility(View.VISIBLE);
                                img_back.setVisibility(View.VISIBLE);
                                long time = videoInfoBean.getContent().getCourselist().get(0).getLiveBeginTime() - videoInfoBean.getContent().getCourselist().get(0).getServletTime();
                                liveTime = new LiveTimeCount(time, 1000);
                                liveTime.start();
                            } else if (status == 4) {
                                video_ll.setVisibility(View.VISIBLE);
                                img_back.setVisibility(View.VISIBLE);
                                video_tv.setText("直播已\n结束");

                            } else {
                                video_ll.setVisibility(View.GONE);
                                img_back.setVisibility(View.GONE);
                            }
                        } else {
                            video_ll.setVisibility(View.GONE);
                            img_back.setVisibility(View.GONE);
                        }

                        // The stream request is made even when a live overlay is showing, so the
                        // player is still prepared under it.
                        getVideourl();
                    } else {
                        CustomProgressDialog.stopLoading();
                        error_img.setVisibility(View.VISIBLE);
                        img_back.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    CustomProgressDialog.stopLoading();
                    Toast.makeText(VideoActivity.this, "数据不全", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }


    /**
     * Requests every playback address for the current course and knowledge point, asking for FLV
     * when videoType is "1" and HLS otherwise. The dialog is stopped before parsing, so a parse
     * failure leaves only a toast. A network failure stops the dialog without any message.
     */
    private void getVideourl() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", (String) SharedPrefsUtil.getData("user_token", ""));
        Map<String, String> bodyMap = new HashMap<String, String>();
        bodyMap.put("courseId", videoId);
        bodyMap.put("kpointId", kpointId + "");
        bodyMap.put("encryption", "true");
        if (videoType.equals("1")) {
            bodyMap.put("videoType", "FLV");
        } else {
            bodyMap.put("videoType", "HLS");
        }

        OkhttpUtil.okHttpGet("https://api-host.example/kemiapi/course/getPlayUrlAll", bodyMap, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                CustomProgressDialog.stopLoading();
            }

            @Override
            public void onResponse(final String response) {
                Log.d("VideoActivity", response);
                CustomProgressDialog.stopLoading();
                try {
                    Gson gson = new Gson();
                    VideoListBean videoList = gson.fromJson(response, VideoListBean.class);
                    startVideo(videoList);
                } catch (Exception e) {
                    Toast.makeText(VideoActivity.this, "数据不全", Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Builds the player model from the four returned addresses, with the default address also set
     * as the main url, and starts playback. Before that it shows a longer toast when the device is
     * connected but not on Wi-Fi.
     */
    public void startVideo(VideoListBean videoList) {
        //非Wifi网络提示
        if(NetworkUtils.isNetworkConnected(VideoActivity.this)&&!NetworkUtils.isWifiConnected(VideoActivity.this)){
            IToast.show("您正在使用非Wifi网络观看直播",4000,VideoActivity.this);
        }

        SuperPlayerModel model = new SuperPlayerModel();
        model.url = videoList.getContent().getDEFAULT();   //播放地址
        model.title = " ";               //视频标题
        // perNumber is either the value from the intent or, after getUrlInfo, the first course's
        // view count.
        model.number = perNumber;
        model.qualityName = "默认";  //多清晰度名称
        // The list order is the order of the quality choices: default, then the three named
        // levels. Entries are added even if an address is null.
        List<SuperPlayerModel.SuperPlayerURL> multiURLs = new ArrayList<SuperPlayerModel.SuperPlayerURL>();
        multiURLs.add(new SuperPlayerModel.SuperPlayerURL(videoList.getContent().getDEFAULT(), "默认"));
        multiURLs.add(new SuperPlayerModel.SuperPlayerURL(videoList.getContent().getLD(), "流畅"));
        multiURLs.add(new SuperPlayerModel.SuperPlayerURL(videoList.getContent().getSD(), "标清"));
        multiURLs.add(new SuperPlayerModel.SuperPlayerURL(videoList.getContent().getHD(), "高清"));
        model.multiURLs = multiURLs; //多清晰度的全部url和清晰度名称

        // An empty key-frame list, so no key-frame markers are given to the player.
        List<TCPlayKeyFrameDescInfo> mTXPlayKeyFrameDescInfos = new ArrayList<TCPlayKeyFrameDescInfo>();
        mSuperPlayerView.playWithModel(model, mTXPlayKeyFrameDescInfos);
    }

    //PopupWindow 分享
    private View.OnClickListener itemsonclick = new View.OnClickListener() {
        public void onClick(View v) {
            mpopwindow.dismiss();
            switch (v.getId()) {
                case R.id.weixinghaoyou:
                    share("http://www.share-site.example/download/app/index.html", "知行学园", "知行学园是一款以科普、科教内容服务为核心、融网络特色与电视特色于一体、多角度、多形式、全内容的立体科学教育资源整合与服务平台。", "", SHARE_MEDIA.WEIXIN);
                    break;
                case R.id.pengyouquan:
                    share("http://www.share-site.example/download/app/index.html", "知行学园", "知行学园是一款以科普、科教内容服务为核心、融网络特色与电视特色于一体、多角度、多形式、全内容的立体科学教育资源整合与服务平台。", "", SHARE_MEDIA.WEIXIN_CIRCLE);
                    break;
                case R.id.qqhaoyou:
                    share("http://www.share-site.example/download/app/index.html", "知行学园", "知行学园是一款以科普、科教内容服务为核心、融网络特色与电视特色于一体、多角度、多形式、全内容的立体科学教育资源整合与服务平台。", "", SHARE_MEDIA.QQ);
                    break;
                case R.id.qqkongjian:
                    share("http://www.share-site.example/download/app/index.html", "知行学园", "知行学园是一款以科普、科教内容服务为核心、融网络特色与电视特色于一体、多角度、多形式、全内容的立体科学教育资源整合与服务平台。", "", SHARE_MEDIA.QZONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets up the lesson page: JavaScript and DOM storage on, no cache, and mixed content allowed
     * above Lollipop. It also registers the radio bridge and passes the user id to the page each
     * time a page finishes loading. Settings given twice keep the later value, so the layout
     * algorithm ends as SINGLE_COLUMN and network images end unblocked.
     */
    private void initWebview() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setJavaScriptEnabled(true);//javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//启用内置缩放装置
        webSettings.setBlockNetworkImage(true);//暂时阻塞图片
        webSettings.setAllowFileAccess(true);//允许访问文件
        webSettings.setSaveFormData(true);//保存表单数据
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setDomStorageEnabled(true);//设置可以使用localStorage
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 设置布局可以使用可视的列宽
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {//允许加载混合内容
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The page reaches AndroidRadio as the global object radio; only its methods marked
        // @JavascriptInterface are visible to scripts.
        webView.addJavascriptInterface(new AndroidRadio(), "radio");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //给h5传值
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:courseId('" + SharedPrefsUtil.getData("user_id", "0") + "')");
                    }
                });
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePath;
                openImageChooserActivity();
                return true;
            }

            // These openFileChooser overloads carry no @Override because WebChromeClient does not
            // declare them; older WebView versions look them up by signature, and all of them
            // store the single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
        });
    }

    /**
     * Opens the system chooser for openable content; for videoType "5" it asks for videos,
     * otherwise for images. The result comes back in onActivityResult under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (videoType.equals("5")) {
            i.setType("video/*");
        } else {
            i.setType("image/*");
        }
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_img:
                // A tap on the retry image repeats the whole load chain from getUrlInfo.
                CustomProgressDialog.showLoading(VideoActivity.this, "请稍后...");
                getUrlInfo();
                break;
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activity 页面回来的时候需要手动调用 superplayer 的 onResume
        if (mSuperPlayerView.getPlayState() == 1) {
            mSuperPlayerView.onResume();
            if (mSuperPlayerView.getPlayMode() == 3) {
                // 从悬浮窗模式切回来
                mSuperPlayerView.requestPlayMode(1);
            }
        }
        if (mDanmuView != null) {
            // 恢复弹幕播放
            if (mDanmuView.isPrepared() && mDanmuView.isPaused()) {
                mDanmuView.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity 页面离开的时候需要手动调用 superplayer 的 onPause
        if (mSuperPlayerView.getPlayMode() != 3) {
            mSuperPlayerView.onPause();
        }
        if (mDanmuView != null) {
            // 暂停弹幕
            if (mDanmuView.isPrepared()) {
                mDanmuView.pause();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Other screens subscribed on EventBus are told to refresh with CODE_UPDATE_DAYMINUTE once
        // this screen closes.
        EventBus.getDefault().post(new EvenMessageBean("update", Contents.CODE_UPDATE_DAYMINUTE));
        WebSocketManager.getInstance().close();
        // time exists only when onCreate found a positive saved value, and liveTime only when a
        // live countdown was started, so both are null-checked.
        if (time != null) {
            time.cancel();
        }
        if (liveTime != null) {
            liveTime.cancel();
        }

        // 停止播放
        mSuperPlayerView.release();
        // In mode 3 the player is released but not reset, and the danmaku view is kept.
        if (mSuperPlayerView.getPlayMode() != 3) {
            // 释放资源
            mSuperPlayerView.resetPlayer();
            if (mDanmuView != null) {
                // 释放弹幕资源
                mDanmuView.release();
                mDanmuView = null;
            }
        }
    }

    @Override
    public void onConnectSuccess() {
        Log.d("danmuurl", "连接成功");
    }

    @Override
    public void onConnectFailed() {
        Log.d("danmuurl", "连接失败");
    }

    @Override
    public void onClose() {
        Log.d("danmuurl", "关闭成功");
    }

    @Override
    public void onMessage(String message) {
        if (isDanmuOpen) {
            if (!message.equals(lastSentDanmu)) {
                mDanmuView.addDanmaku(message, false);
            }
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds with two-digit padding; for example 3725
     * gives 1 hour, a remainder of 125, then 5 seconds and 2 minutes, so "01:02:05". Hours are not
     * wrapped, so 90000 gives "25:00:00".
     */
    public static String convertSecToTimeString(long lSeconds) {
        long nHour = lSeconds / 3600;
        long nMin = lSeconds % 3600;
        long nSec = nMin % 60;
        nMin = nMin / 60;

        return String.format("%02d:%02d:%02d", nHour, nMin, nSec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for other request codes pass through. The array callback from onShowFileChooser
        // is preferred; the single-Uri callback gets the intent data, or null if the user
        // cancelled or no intent came back.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    /**
     * Shares a web link card with the given title and description and a fixed logo thumbnail to
     * the chosen platform. The listener callbacks do nothing, so the outcome of the share is not
     * reported back.
     */
    public void share(String url, String title, String text, String imgUrl, SHARE_MEDIA share_type) {
        UMWeb umWeb = new UMWeb(url);  //分享的连接
        umWeb.setTitle(title);  //标题
        umWeb.setThumb(new UMImage(VideoActivity.this, R.mipmap.logo_share));  //缩略图
        umWeb.setDescription(text);
        new ShareAction(VideoActivity.this).setPlatform(share_type)
                .withText("知行课堂")
                .withMedia(umWeb)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                })
                .share();
    }

    /**
     * Watch-time countdown: each tick saves the remaining milliseconds so a later onCreate can
     * resume from there, and when it finishes it reports the watch time to the server.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setVideoMinute();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Saved roughly once a second as a string, which is the format onCreate parses with
            // Integer.parseInt.
            SharedPrefsUtil.putData("videoTime", millisUntilFinished + "");
        }
    }

    /**
     * Reports the watch time with only the auth header. Storing "-1" on success stops onCreate
     * from starting a new timer. On failure the last value saved by onTick remains, so the next
     * onCreate starts a short timer and reports again.
     */
    private void setVideoMinute() {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Authorization", (String) SharedPrefsUtil.getData("user_token", " "));
        Map<String, String> bodyMap = new HashMap<String, String>();

        OkhttpUtil.okHttpGet("https://api-host.example/kemiapi/data/saveWatchCourseTime", bodyMap, headMap, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Toast.makeText(VideoActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                SharedPrefsUtil.putData("videoTime", "-1");
            }
        });

    }


    /**
     * Bridge object that the page calls as radio. Its methods run on the WebView's own thread, not
     * the UI thread, so the two jumpMain methods move their work onto the UI thread and startVideo
     * goes through the handler.
     */
    public class AndroidRadio {

        @JavascriptInterface
        public void jumpMain(final String kpointid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    kpointId = kpointid;
                    CustomProgressDialog.showLoading(VideoActivity.this, "请稍后...");
                    getVideourl();
                }
            });
        }

        @JavascriptInterface
        public void jumpMain(final String videoid, final String pernumber, final String videoType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoId = videoid;
                    perNumber = pernumber;
                    VideoActivity.this.videoType = videoType;
                    CustomProgressDialog.showLoading(VideoActivity.this, "请稍后...");
                    getUrlInfo();
                    if (liveTime != null) {
                        liveTime.cancel();
                    }
                    WebSocketManager.getInstance().close();
                    WebSocketManager.getInstance().init("wss://api-host.example/socket/ws/" + videoId, VideoActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void startVideo(String videoUrl) {
            videoPath = videoUrl;
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled on the UI
     * thread. It handles MSG_PAGE from the perspective button and message 2 from the bridge's
     * startVideo.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PAGE:
                    Intent intent = new Intent(VideoActivity.this, PageVideoActivity.class);
                    // The Intent extra holds the whole content object from the course info,
                    // together with the current knowledge point id.
                    intent.putExtra("pageVideoBean", videoInfoBean.getContent());
                    intent.putExtra("kId", kpointId);
                    startActivity(intent);
                    break;
                case 2:
                    // The player is paused before the pull-stream screen opens, so the two do not
                    // play at the same time.
                    mSuperPlayerView.onPause();
                    Intent pullIntent = new Intent(VideoActivity.this, VideoPullActivity.class);
                    pullIntent.putExtra("videoPath", videoPath);
                    startActivity(pullIntent);
                    break;
            }

        }
    };


    /**
     * Countdown to a scheduled live start: each tick shows the remaining time as hours, minutes
     * and seconds, and when it finishes getUrlInfo runs again to reload the live status and the
     * streams.
     */
    class LiveTimeCount extends CountDownTimer {
        public LiveTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            video_tv.setText("");
            getUrlInfo();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // millisUntilFinished / 1000 drops partial seconds, so 5,999 ms remaining shows as
            // "00:00:05".
            video_tv.setText(Html.fromHtml("距离直播<br>" + "<font color='#FF0000'>" + convertSecToTimeString(millisUntilFinished / 1000) + "</font><br>时开始"));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //横屏时隐藏顶部状态栏占位
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            top_tv.setVisibility(View.GONE);
        } else {
            top_tv.setVisibility(View.VISIBLE);
        }
    }
}
