/*
 * Tests the login, register and password-reset screens against the local ApiServer. Helpers fill
 * fields by id with type(), tap buttons, and wait until the activity finishes or a toast appears.
 * Success is shown by the activity finishing, starting WebViewActivity and storing the user in
 * shared preferences. Refusals are shown by toast texts. Some cases point the "kemizhibo.server"
 * property at a port that refuses connections to reach the failure branch.
 */
package com.alnetix.kemizhibo.login;

import static com.alnetix.kemizhibo.AppTestBase.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alnetix.kemizhibo.AppTestBase;
import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.WebViewActivity;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

public class LoginActivityTest extends AppTestBase {

    /**
     * Toasts are reset first, so that a toast left by an earlier step cannot end the wait. The
     * wait ends on either outcome: finishing means the login succeeded, and a toast means it was
     * refused. The caller tells them apart.
     */
    private LoginActivity login(String phone, String password) throws InterruptedException {
        ShadowToast.reset();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.login_edit_phone, phone);
        type(activity, R.id.login_edit_pwd, password);
        activity.findViewById(R.id.login_login).performClick();
        waitFor(() -> activity.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }

    @Test
    public void loginOpensHomeAndStoresTheUser() throws Exception {
        register("13800000001", "password1");
        LoginActivity activity = login("13800000001", "password1");
        assertTrue(activity.isFinishing());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(36, ((String) SharedPrefsUtil.getData("user_token", "")).length());
        assertEquals("1", SharedPrefsUtil.getData("user_id", ""));
        assertEquals("13800000001", SharedPrefsUtil.getData("user_phone", ""));
    }

    @Test
    public void registerCountsDownThenLogsIn() throws Exception {
        LoginActivity activity = register("13800000002", "password2");
        TextView code = activity.findViewById(R.id.login_tv_code);
        assertTrue(code.getText().toString().endsWith("秒后重发"));
        assertFalse(code.isEnabled());
        assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13800000002", SharedPrefsUtil.getData("user_phone", ""));
    }

    @Test
    public void eachTabKeepsItsOwnFieldsAndTheButtonRules() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        TextView button = activity.findViewById(R.id.login_login);
        type(activity, R.id.login_edit_phone, "1380000000");
        type(activity, R.id.login_edit_pwd, "12345678");
        assertFalse(button.isEnabled());
        type(activity, R.id.login_edit_phone, "13800000003");
        assertTrue(button.isEnabled());
        type(activity, R.id.login_edit_pwd, "1234567");
        assertFalse(button.isEnabled());

        activity.findViewById(R.id.login_title_regist).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.login_edit_phone)).getText().toString());
        type(activity, R.id.login_edit_phone, "13900000003");
        type(activity, R.id.login_edit_pwd, "abcdefgh");
        assertFalse(button.isEnabled());
        type(activity, R.id.login_edit_code, "1234");
        assertTrue(button.isEnabled());

        activity.findViewById(R.id.login_title_login).performClick();
        assertEquals("13800000003", ((EditText) activity.findViewById(R.id.login_edit_phone)).getText().toString());
        assertEquals("1234567", ((EditText) activity.findViewById(R.id.login_edit_pwd)).getText().toString());
        assertEquals("登录", button.getText().toString());
    }

    @Test
    public void eyeTogglesThePasswordAndClearEmptiesTheFields() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText pwd = activity.findViewById(R.id.login_edit_pwd);
        type(activity, R.id.login_edit_pwd, "secret12");
        type(activity, R.id.login_edit_phone, "13800000004");
        // An ACTION_UP 2 px inside the right edge, at mid-height, lands on the trailing icon. Each
        // such touch flips between showing and hiding the password.
        pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 2, pwd.getHeight() / 2f, 0));
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        pwd.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pwd.getWidth() - 2, pwd.getHeight() / 2f, 0));
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.findViewById(R.id.login_pwd_clear).performClick();
        activity.findViewById(R.id.login_phone_clear).performClick();
        assertEquals("", pwd.getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.login_edit_phone)).getText().toString());
    }

    @Test
    public void forgotPasswordChangesItAndLoginTakesTheNewOne() throws Exception {
        register("13800000005", "oldpass11");
        LoginActivity loginActivity = Robolectric.setupActivity(LoginActivity.class);
        loginActivity.findViewById(R.id.login_fotpwd).performClick();
        Intent intent = shadowOf(loginActivity).getNextStartedActivity();
        SetPwdActivity activity = Robolectric.buildActivity(SetPwdActivity.class, intent).setup().get();
        type(activity, R.id.forget_edit_phone, "13800000005");
        activity.findViewById(R.id.forget_tv_code).performClick();
        waitFor(() -> ApiServer.codeFor("13800000005") != null);
        type(activity, R.id.forget_edit_code, ApiServer.codeFor("13800000005"));
        type(activity, R.id.forget_edit_pwd, "newpass11");
        type(activity, R.id.forget_edit_newpwd, "newpass11");
        activity.findViewById(R.id.forget_forget).performClick();
        waitFor(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login("13800000005", "newpass11").isFinishing());
    }

    @Test
    public void setPwdRefusesDifferentPasswordsAndAWrongCodeAndTellsOfAFailedRequest() throws Exception {
        register("13800000006", "oldpass11");
        SetPwdActivity activity = Robolectric.setupActivity(SetPwdActivity.class);
        type(activity, R.id.forget_edit_phone, "13800000006");
        type(activity, R.id.forget_edit_code, "0000".equals(ApiServer.codeFor("13800000006")) ? "1111" : "0000");
        type(activity, R.id.forget_edit_pwd, "newpass11");
        type(activity, R.id.forget_edit_newpwd, "newpass12");
        activity.findViewById(R.id.forget_forget).performClick();
        // This is checked without waiting because the password comparison toasts before any
        // request.
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.forget_edit_newpwd, "newpass11");
        activity.findViewById(R.id.forget_forget).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Port 1 on the local host refuses the connection, the same failure NetworkTest relies on.
        System.setProperty("kemizhibo.server", "http://127.0.0.1:1");
        activity.findViewById(R.id.forget_forget).performClick();
        waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesABadNumberAWrongPasswordAndAWrongCode() throws Exception {
        LoginActivity activity = login("12800000007", "password7");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        register("13800000007", "password7");
        activity = login("13800000007", "password8");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_title_regist).performClick();
        type(activity, R.id.login_edit_phone, "13800000008");
        activity.findViewById(R.id.login_tv_code).performClick();
        waitFor(() -> ApiServer.codeFor("13800000008") != null);
        type(activity, R.id.login_edit_code, "0000".equals(ApiServer.codeFor("13800000008")) ? "1111" : "0000");
        type(activity, R.id.login_edit_pwd, "password8");
        activity.findViewById(R.id.login_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementRowOpensHttpActivityWithTheSite() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_http).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        HttpActivity http = Robolectric.buildActivity(HttpActivity.class, intent).setup().get();
        assertEquals(Contents.BASE_WEB, shadowOf((android.webkit.WebView) http.findViewById(R.id.webView)).getLastLoadedUrl());
        http.findViewById(R.id.title_back).performClick();
        assertTrue(http.isFinishing());
    }

    @Test
    public void backTwiceClosesTheLoginScreen() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // A device's uptime is past 2 s; Robolectric's clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The first back press only toasts "再按一次返回桌面". The second, made with no clock time passing
        // in between, finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
