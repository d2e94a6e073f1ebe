/*
 * Drives one screen that switches between login and registration for a phone-number account. Three
 * text watchers check after every edit whether the submit button should be enabled: an
 * 11-character phone and a password of at least 8 characters, plus a 4-character code when
 * registering. They also save the typed phone and password separately for each mode, so the tab
 * switch in onClick can restore them. Submitting posts the fields through OkhttpUtil. A successful
 * registration goes straight into the login request, and a successful login stores the token, user
 * id and phone before opening WebViewActivity.
 */
package com.alnetix.kemizhibo.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.barlibrary.BarHide;
import com.gyf.barlibrary.ImmersionBar;
import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.WebViewActivity;
import com.alnetix.kemizhibo.bean.LoginBean;
import com.alnetix.kemizhibo.okhttputils.CallBackUtil;
import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;
import com.alnetix.kemizhibo.popwindow.CustomProgressDialog;
import com.alnetix.kemizhibo.utils.PhoneUtils;
import com.alnetix.kemizhibo.utils.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * isLogin selects which mode the watchers, the submit click and the clear buttons act on;
     * isPwdHidden mirrors whether the password field is currently masked, starting true because
     * the field starts masked.
     */
    private boolean isLogin = true, isPwdHidden = true;
    private TextView titleRegist, titleLogin, titleRegistLine, titleLoginLine, loginLogin, codeTv, codeLine;
    private EditText editPhone, editPwd, editCode;
    private ImageView clearPhone, clearPwd;
    private RelativeLayout relativeCode;
    private LinearLayout forgetPwd, login_http;

    /**
     * Saved text for each mode, so switching tabs brings back what the user last typed in that
     * mode instead of carrying one mode's input into the other; the code field has no saved copy.
     */
    private String loginPhone = "", loginPwd = "", registPhone = "", registPwd = "";

    /**
     * Besides toggling the clear icon, stores the phone text into the field for the current mode,
     * so isLogin must already hold the target mode whenever editPhone is changed programmatically.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clearPhone.setVisibility(View.VISIBLE);
            } else {
                clearPhone.setVisibility(View.GONE);
            }

            // Readiness rule for the login mode is phone length exactly 11 and password length at
            // least 8; e.g. 11 digits with a 7-character password keeps the button disabled, and
            // the eighth character enables it.
            if (isLogin) {
                if (s.toString().length() == 11 && editPwd.getText().toString().length() >= 8) {
                    setLoginTvType(true);
                } else {
                    setLoginTvType(false);
                }
                loginPhone = editPhone.getText().toString();
            } else {
                if (s.toString().length() == 11 && editCode.getText().toString().length() == 4 && editPwd.getText().toString().length() >= 8) {
                    setLoginTvType(true);
                } else {
                    setLoginTvType(false);
                }
                registPhone = editPhone.getText().toString();
            }
        }
    };

    /**
     * Only the registration mode shows the code field, so this watcher applies the registration
     * rule unconditionally and saves nothing, which leaves the code untouched when switching tabs.
     */
    TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 4 && editPhone.getText().toString().length() == 11 && editPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    };

    /**
     * Mirrors phoneWatcher for the password field: the same per-mode readiness rules from the
     * other side, and the typed password saved into loginPwd or registPwd.
     */
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clearPwd.setVisibility(View.VISIBLE);
            } else {
                clearPwd.setVisibility(View.GONE);
            }
            if (isLogin) {
                if (s.toString().length() >= 8 && editPhone.getText().toString().length() == 11) {
                    setLoginTvType(true);
                } else {
                    setLoginTvType(false);
                }
                loginPwd = editPwd.getText().toString();
            } else {
                if (s.toString().length() >= 8 && editPhone.getText().toString().length() == 11 && editCode.getText().toString().length() == 4) {
                    setLoginTvType(true);
                } else {
                    setLoginTvType(false);
                }
                registPwd = editPwd.getText().toString();
            }
        }
    };

    /**
     * Created in initView and cancelled in onDestroy, so onDestroy relies on initView having run
     * during onCreate.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Colours the status bar, requests dark status-bar text and hides the navigation bar for
        // this screen.
        ImmersionBar.with(this).statusBarColor(R.color.mainBlue).statusBarDarkFont(true).hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR).init();

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no further tick touches codeTv after the activity is
        // gone.
        time.cancel();
    }

    private void initView() {
        titleRegist = findViewById(R.id.login_title_regist);
        titleLogin = findViewById(R.id.login_title_login);
        titleRegistLine = findViewById(R.id.login_title_registline);
        titleLoginLine = findViewById(R.id.login_title_loginline);

        editPhone = findViewById(R.id.login_edit_phone);
        editCode = findViewById(R.id.login_edit_code);
        editPwd = findViewById(R.id.login_edit_pwd);

        clearPhone = findViewById(R.id.login_phone_clear);
        clearPwd = findViewById(R.id.login_pwd_clear);

        relativeCode = findViewById(R.id.login_rl_code);
        codeTv = findViewById(R.id.login_tv_code);
        codeLine = findViewById(R.id.login_code_line);

        forgetPwd = findViewById(R.id.login_fotpwd);

        loginLogin = findViewById(R.id.login_login);

        login_http = findViewById(R.id.login_http);


        titleRegist.setOnClickListener(this);
        titleLogin.setOnClickListener(this);
        login_http.setOnClickListener(this);

        forgetPwd.setOnClickListener(this);
        codeTv.setOnClickListener(this);

        loginLogin.setOnClickListener(this);
        clearPhone.setOnClickListener(this);
        clearPwd.setOnClickListener(this);

        // Must run after editPwd is bound, because it reads the field's compound drawables.
        initPwdEyeToggle();

        // The resend button stays locked for 60 seconds with one tick per second.
        time = new TimeCount(60 * 1000, 1000);

        // Listeners are attached after all views are found, since every watcher reads the other
        // edit fields and the submit button.
        editPhone.addTextChangedListener(phoneWatcher);
        editPwd.addTextChangedListener(pwdWatcher);
        editCode.addTextChangedListener(codeWatcher);

        initData();
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_title_regist:
                // isLogin flips before the setText calls below, because those calls fire the
                // watchers, which save text into whichever mode isLogin names; in the other order
                // the restored text would overwrite the other mode's saved values.
                isLogin = false;
                titleRegist.setTextColor(getResources().getColor(R.color.colorTextTwo));
                titleLogin.setTextColor(getResources().getColor(R.color.mainTextColor));
                titleRegistLine.setVisibility(View.VISIBLE);
                titleLoginLine.setVisibility(View.GONE);
                relativeCode.setVisibility(View.VISIBLE);
                codeLine.setVisibility(View.VISIBLE);
                forgetPwd.setVisibility(View.GONE);
                loginLogin.setText("注册");
                editPhone.setText(registPhone);
                editPwd.setText(registPwd);
                // setText leaves the cursor at the start and the watchers judge only the field
                // that changed, so setTvType moves every cursor to the end and re-checks readiness
                // with the code field included.
                setTvType();
                break;
            case R.id.login_title_login:
                isLogin = true;
                titleRegist.setTextColor(getResources().getColor(R.color.mainTextColor));
                titleLogin.setTextColor(getResources().getColor(R.color.colorTextTwo));
                titleRegistLine.setVisibility(View.GONE);
                titleLoginLine.setVisibility(View.VISIBLE);
                relativeCode.setVisibility(View.GONE);
                codeLine.setVisibility(View.GONE);
                forgetPwd.setVisibility(View.VISIBLE);
                loginLogin.setText("登录");
                editPhone.setText(loginPhone);
                editPwd.setText(loginPwd);
                setTvType();
                break;
            case R.id.login_fotpwd:
                startActivity(new Intent(LoginActivity.this, SetPwdActivity.class));
                break;
            case R.id.login_tv_code:
                // The watchers only count characters, so the number also goes through
                // PhoneUtils.isMobileNumber before a code is requested; a failed check shows a
                // toast and sends nothing.
                if (!PhoneUtils.isMobileNumber(editPhone.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    getCode();
                }
                break;
            case R.id.login_http:
                startActivity(new Intent(LoginActivity.this, HttpActivity.class));
                break;
            case R.id.login_login:
                // Same format check as for the code button; on success the loading dialog opens
                // first and is closed by the request callbacks.
                if (!PhoneUtils.isMobileNumber(editPhone.getText().toString())) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    if (isLogin) {
                        CustomProgressDialog.showLoading(LoginActivity.this,"请稍后...");
                        getLogin();
                    } else {
                        CustomProgressDialog.showLoading(LoginActivity.this,"请稍后...");
                        getRegist();
                    }
                }
                break;
            case R.id.login_phone_clear:
                // Clearing fires phoneWatcher, which already stores the empty text for the current
                // mode; the explicit reset below sets the same value again.
                editPhone.setText("");
                if (isLogin) {
                    loginPhone = "";
                } else {
                    registPhone = "";
                }
                break;
            case R.id.login_pwd_clear:
                editPwd.setText("");
                if (isLogin) {
                    loginPwd = "";
                } else {
                    registPwd = "";
                }

                break;
            default:
                break;
        }
    }

    /**
     * Requires the password field to have a right compound drawable from the layout, because index
     * 2 of getCompoundDrawables is the right drawable and is dereferenced at once.
     */
    private void initPwdEyeToggle() {
        final Drawable[] drawables = editPwd.getCompoundDrawables();
        final int eyeWidth = drawables[2].getBounds().width();
        final Drawable drawableEyeOpen = getResources().getDrawable(R.mipmap.login_pwd_open);
        // The open-eye image takes the closed one's bounds, since setCompoundDrawables draws a
        // drawable at its own bounds and would otherwise show it with empty bounds.
        drawableEyeOpen.setBounds(drawables[2].getBounds());
        //单击事件
        editPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lifting counts as a tap, so one touch toggles once instead of
                // once per event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //按钮左边距
                    float et_pwdMinX = v.getWidth() - eyeWidth - editPwd.getPaddingRight();
                    //按钮右边距
                    float et_pwdMaxX = v.getWidth();
                    float et_pwdMinY = 0;
                    float et_pwdMaxY = v.getHeight();
                    float x = event.getX();
                    float y = event.getY();
                    // Hit test for the eye icon: with a width of 600, an icon 48 wide and right
                    // padding 20, a lift at x above 532 and below 600, inside the field's height,
                    // toggles masking; a lift elsewhere changes nothing.
                    if (x < et_pwdMaxX && x > et_pwdMinX && y > et_pwdMinY && y < et_pwdMaxY) {
                        isPwdHidden = !isPwdHidden;
                        if (isPwdHidden) {
                            //设置右侧按钮显示隐藏
                            editPwd.setCompoundDrawables(null, null, drawables[2], null);
                            //设置输入框是否可以见
                            editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        } else {
                            editPwd.setCompoundDrawables(null, null, drawableEyeOpen, null);
                            editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                    }
                }

                // Returning false lets the EditText still handle the touch itself, so focus and
                // cursor placement keep working.
                return false;
            }
        });
    }

    /**
     * Enabling and styling always change together, so a disabled button also looks unselected and
     * cannot submit.
     */
    public void setLoginTvType(boolean isSelect) {
        if (isSelect) {
            loginLogin.setBackgroundResource(R.drawable.shape_login_select_bg);
            loginLogin.setTextColor(getResources().getColor(R.color.white));
            loginLogin.setEnabled(true);
        } else {
            loginLogin.setBackgroundResource(R.drawable.shape_login_unselect_bg);
            loginLogin.setTextColor(getResources().getColor(R.color.mainTextColor));
            loginLogin.setEnabled(false);
        }
    }

    /**
     * Re-evaluates readiness from all current field contents, for use after a mode switch when no
     * single watcher covers every field.
     */
    public void setTvType() {
        editPhone.setSelection(editPhone.getText().length());
        editCode.setSelection(editCode.getText().length());
        editPwd.setSelection(editPwd.getText().length());
        if (isLogin) {
            if (editPhone.getText().toString().length() == 11 && editPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        } else {
            if (editPhone.getText().toString().length() == 11 && editPwd.getText().toString().length() >= 8 && editCode.getText().toString().length() == 4) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    }

    /**
     * Posts the phone number to request a verification code; the countdown starts only when the
     * response's code is 0, and any other code shows the server's message as a toast.
     */
    public void getCode() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", editPhone.getText().toString());
        try {
            OkhttpUtil.okHttpPost("https://www.lessons.example/api/user/toMobile/getMobileCode", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");
                        // A response that is not valid JSON, or lacks code or message, goes to the
                        // JSONException branch, so no toast appears and the countdown does not
                        // start.
                        if (code == 0) {
                            time.start();
                            Toast.makeText(LoginActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆
     */
    public void getLogin() {
        // Reads the phone and password at call time, so when getRegist chains into this method it
        // logs in with the values just registered.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", editPhone.getText().toString());
        map.put("password2", editPwd.getText().toString());
        try {
            OkhttpUtil.okHttpPost("https://www.lessons.example/api/user/toMobile/login", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    CustomProgressDialog.stopLoading();
                }

                @Override
                public void onResponse(String response) {
                    // The dialog is closed before parsing, so it also disappears when the response
                    // cannot be parsed.
                    CustomProgressDialog.stopLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");
                        // The same response is parsed a second time with Gson into LoginBean to
                        // reach the nested token and user fields.
                        if (code == 0) {
                            Gson gson = new Gson();
                            LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                            // String concatenation turns each value into text, so a null from the
                            // bean is stored as the text null rather than failing.
                            SharedPrefsUtil.putData("user_token",""+loginBean.getContent().getToken());
                            SharedPrefsUtil.putData("user_id",""+loginBean.getContent().getContent().getUserId());
                            SharedPrefsUtil.putData("user_phone",""+loginBean.getContent().getContent().getMobile());
                            // finish removes the login screen, so going back from WebViewActivity
                            // does not return here.
                            startActivity(new Intent(LoginActivity.this, WebViewActivity.class));
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            CustomProgressDialog.stopLoading();
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public void getRegist() {
        // Sends phone, password and the 4-character code; the code must have come from getCode for
        // the same number for the server to accept it.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", editPhone.getText().toString());
        map.put("password", editPwd.getText().toString());
        map.put("mobileCode", editCode.getText().toString());
        try {
            OkhttpUtil.okHttpPost("https://www.lessons.example/api/user/toMobile/register", map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    CustomProgressDialog.stopLoading();
                }

                @Override
                public void onResponse(String response) {
                    CustomProgressDialog.stopLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");
                        // On success the dialog is shown again and getLogin runs straight away, so
                        // the new account is signed in without another tap.
                        if (code == 0) {
                            Toast.makeText(LoginActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                            CustomProgressDialog.showLoading(LoginActivity.this,"请稍后...");
                            getLogin();
                        } else {
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {
        /**
         * Constructed once with a 60-second total and one-second ticks; calling start again
         * restarts the same timer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            codeTv.setText("获取验证码");
            codeTv.setBackground(getResources().getDrawable(R.drawable.shape_login_select_code));
            codeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Integer division floors the remaining time, e.g. 45500 ms left shows 45, and each
            // tick also keeps the button disabled and styled as locked until onFinish restores it.
            codeTv.setText(millisUntilFinished / 1000 + "秒后重发");
            codeTv.setBackground(getResources().getDrawable(R.drawable.shape_login_unselect_code));
            codeTv.setEnabled(false);
        }
    }

    /**
     * Holds the uptimes of the last two back presses, oldest first, starting at zero.
     */
    private long[] mHits = new long[2];

    @Override
    public void onBackPressed() {
        // Shifts the newer press into the oldest slot, then records now; e.g. presses at 5000 and
        // 6200 give [5000, 6200], and since 5000 is at least 6200 minus 2000 the activity
        // finishes.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        // On the first press the oldest slot is still 0, which is older than the two-second window
        // once uptime passes 2000, so only the hint toast appears.
        if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
            this.finish();
        } else {
            Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
        }
    }

}
