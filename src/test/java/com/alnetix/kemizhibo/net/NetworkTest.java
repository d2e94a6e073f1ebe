/*
 * Checks the app's network helpers against the local ApiServer. OkhttpUtil GET and form POST
 * requests go through send(), which waits for the first event recorded by Reply and parses it as
 * JSON. The WebSocketManager singleton is checked for open, echo and close in order, and
 * PhoneUtils is checked for number rules. Callbacks must arrive on the main looper.
 */
package com.alnetix.kemizhibo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alnetix.kemizhibo.AppTestBase;
import com.alnetix.kemizhibo.manager.IReceiveMessage;
import com.alnetix.kemizhibo.manager.WebSocketManager;
import com.alnetix.kemizhibo.okhttputils.CallBackUtil;
import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;
import com.alnetix.kemizhibo.utils.PhoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;
import org.junit.Test;

public class NetworkTest extends AppTestBase {

    /** Records what reaches a callback, and on which thread. */
    static class Reply extends CallBackUtil.CallBackString {
        /**
         * Each event is either a response body or "failure " followed by whether it ran on the
         * main looper, so a test can assert the thread from the recorded text.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onFailure(Call call, Exception e) {
            events.add("failure " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onResponse(String response) {
            // The body is recorded before the thread assertion, so the waiting test sees the event
            // even if that assertion fails.
            events.add(response);
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    /**
     * The headers are used only on the GET path. If the first event is a failure, its text is not
     * JSON and the JSONObject constructor throws.
     */
    private static JSONObject send(boolean post, String url, Map<String, String> params, Map<String, String> headers) throws Exception {
        Reply reply = new Reply();
        if (post) {
            OkhttpUtil.okHttpPost(url, params, reply);
        } else {
            OkhttpUtil.okHttpGet(url, params, headers, reply);
        }
        waitFor(() -> !reply.events.isEmpty());
        return new JSONObject(reply.events.get(0));
    }

    @Test
    public void getWithQueryAndHeaderAndPostFormReachTheServerOnTheMainThread() throws Exception {
        register("13800000031", "password1");
        // The login form uses the keys "mobile" and "password2". The token from content.token then
        // authorizes the GET for course 3, whose first hybrid kpoint is 301. Any other token gets
        // code 1.
        JSONObject login = send(true, Contents.URL_LOGIN, Map.of("mobile", "13800000031", "password2", "password1"), null);
        String token = login.getJSONObject("content").getString("token");
        JSONObject course = send(false, Contents.URL_VIDEO_INFO, Map.of("courseId", "3"), Map.of("Authorization", token));
        assertEquals(301, course.getJSONObject("content").getJSONArray("hybrid").getJSONObject(0).getInt("kpointId"));
        assertEquals(1, send(false, Contents.URL_VIDEO_INFO, Map.of("courseId", "3"), Map.of("Authorization", "x")).getInt("code"));
    }

    @Test
    public void refusedConnectionReachesOnFailureOnTheMainThread() throws Exception {
        // The three-argument GET is sent to a port that refuses the connection, and onFailure must
        // record "failure true".
        System.setProperty("kemizhibo.server", "http://127.0.0.1:1");
        Reply reply = new Reply();
        OkhttpUtil.okHttpGet(Contents.URL_FORGET_CODE, Map.of("mobile", "13800000032"), reply);
        waitFor(() -> !reply.events.isEmpty());
        assertEquals("failure true", reply.events.get(0));
    }

    @Test
    public void webSocketSendsAndReceivesOnTheMainThread() throws Exception {
        List<String> events = new ArrayList<>();
        // The room is URL_DAN with "9" appended. The message is sent from onConnectSuccess, so it
        // can only go out after the socket opens. The exact list checks the order and that
        // onConnectFailed never fired.
        WebSocketManager.getInstance().init(Contents.URL_DAN + "9", new IReceiveMessage() {
            @Override
            public void onConnectSuccess() {
                events.add("open");
                WebSocketManager.getInstance().sendMessage("你好");
            }

            @Override
            public void onConnectFailed() {
                events.add("failed");
            }

            @Override
            public void onMessage(String message) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                events.add(message);
            }

            @Override
            public void onClose() {
                events.add("closed");
            }
        });
        waitFor(() -> events.contains("你好"));
        WebSocketManager.getInstance().close();
        waitFor(() -> events.contains("closed"));
        assertEquals(List.of("open", "你好", "closed"), events);
    }

    @Test
    public void phoneUtilsTakesOnlyMainlandMobileNumbers() {
        assertTrue(PhoneUtils.isMobileNumber("13912345678"));
        assertTrue(PhoneUtils.isMobileNumber("19912345678"));
        assertFalse(PhoneUtils.isMobileNumber("12912345678"));
        assertFalse(PhoneUtils.isMobileNumber("1391234567"));
        assertFalse(PhoneUtils.isMobileNumber("139123456789"));
        assertFalse(PhoneUtils.isMobileNumber("1391234567a"));
    }
}
