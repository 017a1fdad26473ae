/*
 * Lets a user reset a forgotten password by phone verification. Tapping the code button checks the
 * number, starts a 60-second countdown on that button and asks TrStatic.getBaseMethod() to send a
 * code for country 86. Tapping submit checks that phone, password and code are filled and hands
 * the code over with event code 10006. When an event with type code 10006 reaches doEvent,
 * reRegister posts the phone and new password and, on a type code of 1, opens LoginActivity and
 * closes this screen. The code button stays disabled while the countdown runs, and onDestroy
 * cancels the countdown.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.PhoneFormatCheckUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FogetpasswordActivity extends DActivity implements View.OnClickListener {
    Button btn_djs;
    EditText tel, password, code;
    TextView login;
    Button submit;
    CommonResult myCommonResult;
    String AppName="laigehongao";
    /**
     * Countdown started by the most recent tap on the code button, kept so onDestroy can cancel
     * it.
     */
    MyCountDownTimer timeCount;
    @Override
    public void doEvent(EventUtil event) {
        // 10006 is the same code submit passes to submitCode, so this is where a code check leads
        // to the password reset. Other events still reach the base class after this.
        if (event.getTypeCode() == 10006) {
            reRegister();
        }
        super.doEvent(event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_forgetpassword);
        // Raised before Minit(this) runs; the reset only happens through doEvent, so this screen
        // depends on receiving events.
        hasEvenBus=true;
        Minit(this);
        initView();
    }


    public void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.main).init();  //初始化
        btn_djs = $(R.id.btn_djs);
        tel = $(R.id.tel);
        password = $(R.id.password);
        code = $(R.id.code);
        login = $(R.id.login);
        submit = $(R.id.submit);
        // In light mode the submit label is switched to the dark text color; in dark mode the
        // layout's color stays.
        if (!darkMode) {
            submit.setTextColor(getResources().getColor(R.color.black_text_color));
        }
        btn_djs.setOnClickListener(this);
        login.setOnClickListener(this);
        submit.setOnClickListener(this);
    }


    //去登陆
    public void login() {
        Intent intent = new Intent();
        intent.setClass(FogetpasswordActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    //倒计时
    public void btn_djs() {
        // An invalid number returns before the timer starts, so the button stays clickable and no
        // code is requested.
        if (!PhoneFormatCheckUtils.isPhoneLegal(tel.getText().toString())) {
            TrStatic.Dtoast(this, "请输入正确的手机号");
            return;
        }
        // 60000 ms in 1000 ms steps gives a countdown from about 60 down to 0 seconds, shown on
        // the button.
        timeCount = new MyCountDownTimer(60000, 1000);
        timeCount.start();
        // The country code is fixed to 86, and the number is sent as typed.
        sendCode("86", tel.getText().toString());
    }

    public void sendCode(String country, String phone) {
        // Delivery of the code is left to the shared base method; nothing here waits for or checks
        // a result.
        TrStatic.getBaseMethod().sendCode(country, phone);
    }

    public void submitCode(String country, String phone, String code) {
        // Passes 10006 along with the code, the type code that doEvent watches for before calling
        // reRegister.
        TrStatic.getBaseMethod().submitCode(country, phone, code, 10006);
    }


    //短信验证码接口
    public void getSms() {
        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API_URL") + "/" + "getSms");
        params.addQueryStringParameter("tel", tel.getText().toString());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                MyCountDownTimer timeCount = new MyCountDownTimer(60000, 1000);
                timeCount.start();
                TrStatic.Log("2");
                Gson gson = new Gson();
                myCommonResult = gson.fromJson(result, CommonResult.class);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Log("3");
            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");
            }
        });
    }


    //验证短信是否正确接口
    public void checkSms() {
        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API_URL") + "/" + "checkSms");
        params.addQueryStringParameter("tel", tel.getText().toString());
        params.addQueryStringParameter("code", code.getText().toString());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                myCommonResult = gson.fromJson(result, CommonResult.class);
                if (myCommonResult.getTypeCode() == 1) {//通过，重设密码
                    reRegister();
                } else {//不通过，提示验证失败
                    TrStatic.showSimpleDialog("验证码不正确");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Log("3");
            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //判断验证码是否正确
    public void submit() {
        // Each field is checked after trimming, so whitespace-only input counts as empty; the
        // first empty field stops the submit with a toast naming it.
        if ("".equals(tel.getText().toString().trim())) {
            TrStatic.Dtoast(this, "请输入手机号");
            return;
        }
        if ("".equals(password.getText().toString().trim())) {
            TrStatic.Dtoast(this, "请输入密码");
            return;
        }
        if ("".equals(code.getText().toString().trim())) {
            TrStatic.Dtoast(this, "请输入验证码");
            return;
        }
        // Phone and code go out as typed; the trimmed copies were only used for the empty checks.
        submitCode("86", tel.getText().toString(), code.getText().toString());
    }


    //重写密码
    public void reRegister() {
        // The phone goes in the query string and the new password in the POST body.
        RequestParams params = TrStatic.getParams("/" + "reRegister");
        params.addQueryStringParameter("tel", tel.getText().toString());
        params.addBodyParameter("password", password.getText().toString());
        // Returning false from onCache tells xUtils not to use a cached reply, so the request goes
        // to the network.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultUtil.getData(result, UserInfo.class);
                // A type code of 1 means the reset succeeded: the user is sent to LoginActivity
                // and this screen finishes. Any other code shows the server's message and leaves
                // the form as it is.
                if (resultBean.getTypeCode() == 1) {
                    TrStatic.toasty("密码修改成功,去登录");
                    Intent intent = new Intent();
                    intent.setClass(FogetpasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    TrStatic.showSimpleDialog(resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Log("3");
                // A network or parse failure only shows a generic retry toast; the form stays
                // filled so the user can submit again.
                TrStatic.toasty("密码修改失败，请稍后重试");
            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timeCount is null until the code button has started a countdown; cancelling stops ticks
        // from touching the button after the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to the three actions wired up in initView.
        if (v.getId() == R.id.btn_djs) {
            btn_djs();
        } else if (v.getId() == R.id.login) {
            login();
        } else if (v.getId() == R.id.submit) {
            submit();
        }
    }


    /**
     * 内部类，验证码倒计时
     */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is turned off on each tick and restored only in onFinish. Integer
            // division drops the fraction, so 59999 ms left shows as "59s".
            btn_djs.setClickable(false);
            btn_djs.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button reads "get code again" and accepts taps again.
            btn_djs.setText("重新获取验证码");
            btn_djs.setClickable(true);
        }
    }
}
