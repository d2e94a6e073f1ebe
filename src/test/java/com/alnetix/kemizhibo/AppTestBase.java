/*
 * Gives each Robolectric test a local API server, started before the test and stopped after it. It
 * points the app at that server through the kemizhibo.server property, which OkhttpUtil's
 * interceptor reads. waitFor handles the asynchronous replies by idling the main looper. register
 * drives the login screen's register flow end to end, taking the verification code from the
 * server.
 */
package com.alnetix.kemizhibo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.alnetix.kemizhibo.login.LoginActivity;
import com.alnetix.kemizhibo.popwindow.CustomProgressDialog;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** Each test runs against a fresh API server stand-in that kemizhibo.server points the app at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        ApiServer.start(0);
        // Set after start, so the property holds the running server's address.
        System.setProperty("kemizhibo.server", ApiServer.url());
    }

    @After
    public void stopServer() {
        // The loading dialog is held in a static field, so it is cleared here or it would outlive
        // this test's activity.
        CustomProgressDialog.stopLoading();
        // Cleared so later requests go to their own addresses again.
        System.clearProperty("kemizhibo.server");
        ApiServer.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive from OkHttp's threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds, before the assertion reports a timeout.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // OkhttpUtil posts replies to the main looper, which runs them only when idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers through the login screen's register tab, which then logs in. */
    public static LoginActivity register(String phone, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_title_regist).performClick();
        type(activity, R.id.login_edit_phone, phone);
        activity.findViewById(R.id.login_tv_code).performClick();
        // The code is typed only after the send has succeeded, which the "发送成功" toast shows.
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.login_edit_code, ApiServer.codeFor(phone));
        type(activity, R.id.login_edit_pwd, password);
        activity.findViewById(R.id.login_login).performClick();
        // A successful login finishes the activity, so isFinishing marks the end of the flow.
        waitFor(activity::isFinishing);
        return activity;
    }
}
