/*
 * Keeps one process-wide instance that tracks the web socket opened by the latest init. init opens
 * the socket through OkhttpUtil.client, so it shares that client. Each listener event is posted to
 * the main looper before it reaches the IReceiveMessage. sendMessage and close act on the tracked
 * socket; close sends a normal closure and then drops the reference.
 */
package com.alnetix.kemizhibo.manager;

import android.os.Handler;
import android.os.Looper;

import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One web socket at a time, opened through OkhttpUtil's client; its events reach the
 * IReceiveMessage on the main thread.
 */
public class WebSocketManager {
    private static WebSocketManager instance;
    private WebSocket webSocket;

    /**
     * synchronized, so two threads calling at the same moment cannot create two instances.
     */
    public static synchronized WebSocketManager getInstance() {
        if (instance == null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    public void init(String url, final IReceiveMessage receiveMessage) {
        // OkHttp calls the listener on its own threads; posting through this handler lets the
        // receiver update views.
        final Handler handler = new Handler(Looper.getMainLooper());
        // init does not close a socket from an earlier call; it only replaces the reference that
        // sendMessage and close use.
        webSocket = OkhttpUtil.client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveMessage.onConnectSuccess();
                    }
                });
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveMessage.onMessage(text);
                    }
                });
            }

            // onClosed fires only after the close handshake finishes, while errors arrive through
            // onFailure, so the receiver gets one or the other for each socket.
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveMessage.onClose();
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiveMessage.onConnectFailed();
                    }
                });
            }
        });
    }

    public boolean sendMessage(String text) {
        // Returns false before init and after close; otherwise it returns WebSocket.send's result,
        // which is false once the socket is closing or its outgoing queue is full.
        return webSocket != null && webSocket.send(text);
    }

    public void close() {
        if (webSocket != null) {
            // 1000 is the normal-closure code; clearing the field makes later sends return false.
            webSocket.close(1000, null);
            webSocket = null;
        }
    }
}
