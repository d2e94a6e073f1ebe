/*
 * Sends GET and form POST requests through one shared OkHttpClient and delivers each reply body as
 * a String on the main thread. Both builders end in enqueue, which reports a non-2xx status
 * through onFailure, like a network error, and closes every response. The client's interceptor
 * reads the kemizhibo.server system property on each request. Setting or clearing the property
 * therefore affects the next call without rebuilding the client.
 */
package com.alnetix.kemizhibo.okhttputils;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttpClient for every request and web socket. When the system property
 * kemizhibo.server holds an address such as http://127.0.0.1:8080, every request goes to its
 * scheme, host and port instead, path and query kept.
 */
public class OkhttpUtil {

    /**
     * If the property is set, it must parse as an http or https URL, or HttpUrl.get throws inside
     * the call. For example, a request to an https host on port 443 goes to the property's http
     * host on its port 8080, with path and query unchanged.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty("kemizhibo.server");
            if (server != null && !server.isEmpty()) {
                HttpUrl base = HttpUrl.get(server);
                // HttpUrl.port always returns a port, the scheme's default when none is written,
                // so a server address without a port maps to 80 or 443.
                HttpUrl url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }).build();

    /**
     * Same as the four-argument form, with no headers.
     */
    public static void okHttpGet(String url, Map<String, String> paramsMap, CallBackUtil.CallBackString callBack) {
        okHttpGet(url, paramsMap, null, callBack);
    }

    /**
     * The params go into the query string, the headers into the request.
     */
    public static void okHttpGet(String url, Map<String, String> paramsMap, Map<String, String> headerMap, CallBackUtil.CallBackString callBack) {
        // HttpUrl.get throws IllegalArgumentException for a malformed url on the calling thread,
        // before anything is queued. addQueryParameter percent-encodes each value and appends it
        // after any query already in the url.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        enqueue(builder.build(), callBack);
    }

    /**
     * The params go into a form body.
     */
    public static void okHttpPost(String url, Map<String, String> paramsMap, CallBackUtil.CallBackString callBack) {
        FormBody.Builder body = new FormBody.Builder();
        // Unlike the GET form, this does not accept a null paramsMap.
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private static void enqueue(Request request, final CallBackUtil.CallBackString callBack) {
        // OkHttp runs these callbacks on its dispatcher threads, so both paths post to the main
        // looper before calling the CallBackString.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(call, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported like a network error: the IOException goes to
                    // onFailure with a message such as "HTTP 404".
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // The whole body is read here, off the main thread; string() can also throw
                    // IOException, which is handled the same way.
                    final String body = response.body().string();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onResponse(body);
                        }
                    });
                } catch (IOException e) {
                    // Calls this Callback's own onFailure, so the failure is also posted to the
                    // main thread.
                    onFailure(call, e);
                } finally {
                    // Closing in finally releases the connection whether the body was read or an
                    // exception was thrown.
                    response.close();
                }
            }
        });
    }
}
