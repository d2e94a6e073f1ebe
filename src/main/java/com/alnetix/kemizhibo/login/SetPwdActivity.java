/*
 * Lets a user reset a password with a mobile number, a verification code requested for that
 * number, and a new password typed twice. Four text watchers re-check all fields after each edit
 * and enable the submit view only when the phone has 11 characters, the code 4, and both passwords
 * at least 8. Tapping the code view checks the number, sends a GET request, and on a zero response
 * code starts a 60-second countdown that disables the code view. Submitting posts the number,
 * password and code, and a zero response code closes the screen.
 */
package com.alnetix.kemizhibo.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnetix.kemizhibo.R;
import com.alnetix.kemizhibo.base.BaseActivity;
import com.alnetix.kemizhibo.net.Contents;
import com.alnetix.kemizhibo.okhttputils.CallBackUtil;
import com.alnetix.kemizhibo.okhttputils.OkhttpUtil;
import com.alnetix.kemizhibo.utils.PhoneUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText editPhone, editCode, editPwd, editNewPwd;
    private TextView forgetTv, codeTv;
    private ImageView phoneClear;
    /**
     * Countdown shared by getCode, which starts it after a successful send, and onDestroy, which
     * cancels it; initView creates it so it exists before either can run.
     */
    private TimeCount time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpwd);
        initTitle("修改密码");
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops any pending ticks from updating codeTv after the activity is destroyed.
        time.cancel();
    }

    private void initView() {
        editPhone = findViewById(R.id.forget_edit_phone);
        editCode = findViewById(R.id.forget_edit_code);
        editPwd = findViewById(R.id.forget_edit_pwd);
        editNewPwd = findViewById(R.id.forget_edit_newpwd);
        forgetTv = findViewById(R.id.forget_forget);
        codeTv = findViewById(R.id.forget_tv_code);
        phoneClear = findViewById(R.id.forget_phone_clear);

        phoneClear.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        forgetTv.setOnClickListener(this);

        // Each field has its own watcher, but every watcher re-checks all four fields, so the
        // submit state is correct whatever order the user fills them in.
        editPhone.addTextChangedListener(phoneWatcher);
        editPwd.addTextChangedListener(pwdWatcher);
        editCode.addTextChangedListener(codeWatcher);
        editNewPwd.addTextChangedListener(newpwdWatcher);

        // 60,000 ms in total with a 1,000 ms tick, so the code view counts down about one second
        // at a time.
        time = new TimeCount(60 * 1000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_phone_clear:
                editPhone.setText("");
                break;
            case R.id.forget_tv_code:
                // A request is sent only when the number passes PhoneUtils.isMobileNumber; the
                // watchers check only that the phone has 11 characters, not its format.
                if (PhoneUtils.isMobileNumber(editPhone.getText().toString())) {
                    getCode();
                } else {
                    Toast.makeText(SetPwdActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.forget_forget:
                // The watchers enable the button from lengths alone, so the number format and the
                // password match are checked again here before sending.
                if (!PhoneUtils.isMobileNumber(editPhone.getText().toString())) {
                    Toast.makeText(SetPwdActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (!editPwd.getText().toString().equals(editNewPwd.getText().toString())) {
                    Toast.makeText(SetPwdActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    //请求修改密码接口
                    forgetPwd();
                }
                break;
        }
    }

    TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon shows as soon as the field has one character and hides once it is
            // emptied, whether by typing or by the clear tap.
            if (s.toString().length() > 0) {
                phoneClear.setVisibility(View.VISIBLE);
            } else {
                phoneClear.setVisibility(View.GONE);
            }
            // This is the same rule the other three watchers use: exactly 11 phone characters,
            // exactly 4 code characters, and at least 8 for each password; for example, a
            // 7-character confirmation keeps the button disabled.
            if (s.toString().length() == 11 && editCode.getText().toString().length() == 4 && editPwd.getText().toString().length() >= 8 && editNewPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    };
    TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 4 && editPhone.getText().toString().length() == 11 && editPwd.getText().toString().length() >= 8 && editNewPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    };

    TextWatcher pwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() >= 8 && editPhone.getText().toString().length() == 11 && editCode.getText().toString().length() == 4 && editNewPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    };
    TextWatcher newpwdWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() >= 8 && editPhone.getText().toString().length() == 11 && editCode.getText().toString().length() == 4 && editPwd.getText().toString().length() >= 8) {
                setLoginTvType(true);
            } else {
                setLoginTvType(false);
            }
        }
    };

    /**
     * 登录按钮样式
     */
    public void setLoginTvType(boolean isSelect) {
        // Besides changing the look, this sets the enabled state, which decides whether onClick
        // receives the submit tap at all.
        if (isSelect) {
            forgetTv.setBackgroundResource(R.drawable.shape_login_select_bg);
            forgetTv.setTextColor(getResources().getColor(R.color.white));
            forgetTv.setEnabled(true);
        } else {
            forgetTv.setBackgroundResource(R.drawable.shape_login_unselect_bg);
            forgetTv.setTextColor(getResources().getColor(R.color.mainTextColor));
            forgetTv.setEnabled(false);
        }
    }

    /**
     * 获取验证码，时间计时
     */
    public void getCode() {
        // The number is sent as the mobile parameter. The countdown starts only inside the
        // response callback, so a failed request leaves the code view usable.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", editPhone.getText().toString());
        try {
            OkhttpUtil.okHttpGet(Contents.URL_FORGET_CODE, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getInt and getString throw JSONException when a key is missing; the
                        // catch below only logs it, so no toast appears and the timer does not
                        // start.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");
                        if (code == 0) {//为0代表返回结果正确
                            Toast.makeText(SetPwdActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                            time.start();
                        } else {
                            Toast.makeText(SetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 忘记密码
     */
    public void forgetPwd() {
        // The request fields are mobile, password and mobileCode; the confirmation is left out
        // because onClick has already required it to equal editPwd.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", editPhone.getText().toString());
        map.put("password", editPwd.getText().toString());
        map.put("mobileCode", editCode.getText().toString());
        try {
            OkhttpUtil.okHttpPost(Contents.URL_FORGET_PWD, map, new CallBackUtil.CallBackString() {
                @Override
                public void onFailure(Call call, Exception e) {
                    Toast.makeText(SetPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("message");
                        if (code == 0) {//为0代表返回结果正确
                            Toast.makeText(SetPwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; on a nonzero code the server's
                            // message is shown and the fields keep their input for another try.
                            finish();
                        } else {
                            Toast.makeText(SetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * 倒计时类
     */
    class TimeCount extends CountDownTimer {
        /**
         * The constructor only forwards the total duration and the tick interval, both in
         * milliseconds, to CountDownTimer.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the full duration has elapsed, this restores the label, the selectable
            // background and the enabled state, so another code can be requested.
            codeTv.setText("获取验证码");
            codeTv.setBackground(getResources().getDrawable(R.drawable.shape_login_select_code));
            codeTv.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42,700 ms left shows as 42. The view is disabled on
            // every tick, so repeated taps cannot request another code during the countdown.
            codeTv.setText(millisUntilFinished / 1000 + "秒后重发");
            codeTv.setBackground(getResources().getDrawable(R.drawable.shape_login_unselect_code));
            codeTv.setEnabled(false);
        }
    }
}
