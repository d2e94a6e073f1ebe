/*
 * Holds the app's network constants as static final fields with no logic. REST endpoints are built
 * by appending a path to URL_BASE, URL_DAN uses a secure WebSocket scheme, and the BASE_WEB
 * constants point to separately hosted H5 pages.
 */
package com.alnetix.kemizhibo.net;

public class Contents {

    public static final int CODE_UPDATE_DAYMINUTE = 4000;
    public static final String URL_BASE = "https://api.lesson.example/";
    public static final String URL_DAN = "wss://api.lesson.example/socket/ws/";
    public static final String URL_CODE = URL_BASE + "kemiapi/user/toMobile/getMobileCode";
    public static final String URL_REGIST = URL_BASE + "kemiapi/user/toMobile/register";
    public static final String URL_LOGIN = URL_BASE + "kemiapi/user/toMobile/login";
    /**
     * SetPwdActivity requests URL_FORGET_CODE by GET with a mobile parameter and URL_FORGET_PWD by
     * POST with mobile, password and mobileCode.
     */
    public static final String URL_FORGET_CODE = URL_BASE + "kemiapi/user/toMobile/retrievePwd";
    public static final String URL_FORGET_PWD = URL_BASE + "kemiapi/user/toMobile/changePwd";
    /**获取视频地址**/
    public static final String URL_VIDEO_URL = URL_BASE + "kemiapi/course/getPlayUrlAll";
    /**视频时长**/
    public static final String URL_VIDEO_TIME = URL_BASE + "kemiapi/data/saveWatchCourseTime";
    public static final String URL_VIDEO_INFO = URL_BASE + "kemiapi/studentPAD/student/courseByAnswer";
    /**发送答案**/
    public static final String URL_ANSWER_SEND = URL_BASE + "kemiapi/studentPAD/daily/dailyAnswer";

    public static final String URL_VIDEO_ANSWER_INFO =  URL_BASE + "kemiapi/studentPAD/daily/getTopicAnsw";

    /**h5 视频详情列表**/
    public static final String BASE_WEB_VIDEOINFO = "https://h5.lesson.example/rcios/build/#/labplay";
    /**
     * Both video pages share the BASE_WEB root and add a fragment route after the hash sign.
     */
    public static final String BASE_WEB_VIDEOINFO1 = "https://h5.lesson.example/rcios/build/#/playlist/playx";
    public static final String BASE_WEB = "https://h5.lesson.example/rcios/build/";

    public static final String URL_APP_UPDATE = URL_BASE + "kemiapi/document/edition";

}
