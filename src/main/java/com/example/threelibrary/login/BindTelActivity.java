/*
 * Lets the user bind or change the phone number on their account by proving ownership with an SMS
 * code. Tapping btn_djs checks the number's format, starts a 60-second countdown that locks the
 * button, and asks the shared base method to send a code. Tapping registerpost checks that both
 * fields are filled and passes phone and code to submitCode tagged 10003. When an event with that
 * type code reaches doEvent, its data is taken as the phone number and sent to the server by
 * bundleTel. On success, bundleTel stores the returned UserInfo, announces the change and closes
 * the screen.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.PhoneFormatCheckUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.orhanobut.dialogplus.DialogPlus;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindTelActivity extends DActivity implements View.OnClickListener {
    public DialogPlus dialogPlus;
    Map map = new HashMap();
    String nickname;
    String goodsName;
    String goodsObject;
    int totalConsume;
    String WxPay = "WxPay";
    String AliPay = "AliPay";
    String payType = "WxPay";
    String uuid = "weiyou";
    Button btn_djs;
    TextView paycode;
    EditText code, tel, yaoqingcode, password;
    TextView login;
    Button registerpost;
    private UserInfo userInfo;
    /**
     * Stays null until the first valid btn_djs tap; kept so onDestroy can cancel the running
     * countdown.
     */
    private MyCountDownTimer timer;
    @Override
    public void doEvent(EventUtil eventUtil) {
        if (eventUtil.getTypeCode() == 10003) {
            bundleTel(eventUtil.getData().toString());
        }

        super.doEvent(eventUtil);
    }

    /**
     * A message with what 1 closes the activity and what 0 shows the invalid-code toast; any other
     * value only reaches the default handling.
     */
    Handler handler = new Handler() {
        //重写该方法在里面接收数据
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                finish();
            }
            if (msg.what == 0) {
                TrStatic.Dtoast(BindTelActivity.this, "验证码有误");
            }
            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_bind);
        // The default title is the change-number wording; it is replaced below when the stored
        // profile has no real number.
        titleBar="修改绑定的手机号";
        userInfo = SharedPreferenceUtil.getBean(this, "userinfo", UserInfo.class);
        if (userInfo!=null){
            // An empty number or the masked placeholder "****" counts as no number, so the
            // first-time binding title is used; with no stored profile the default title stays.
            if (StringUtils.isEmpty(userInfo.getTel())||userInfo.getTel().equals("****")){
                titleBar="绑定手机号";
            }
        }
        // titleBar is fully decided before Minit(this) runs.
        Minit(this);
        initView();
    }

    @Override
    public void onClick(View v) {
        // A click on paycode is accepted but does nothing.
        if (v.getId() == R.id.paycode) {

        } else if (v.getId() == R.id.login) {
            login();
        } else if (v.getId() == R.id.btn_djs) {
            btn_djs();
        } else if (v.getId() == R.id.registerpost) {
            registerpost();

        }
    }


    public void initView() {
        btn_djs = $(R.id.btn_djs);
        tel = $(R.id.tel);
        password = $(R.id.password);
        code = $(R.id.code);
        yaoqingcode = $(R.id.yaoqingcode);
        paycode = $(R.id.paycode);

        registerpost = $(R.id.registerpost);
        // Only paycode, btn_djs and registerpost get this activity as click listener; the login
        // field is never looked up here.
        paycode.setOnClickListener(this);
        btn_djs.setOnClickListener(this);
        registerpost.setOnClickListener(this);
    }

    public void registerpost() {
        // Only emptiness after trimming is checked here, not the number's format, and the
        // untrimmed text is what gets submitted.
        if ("".equals(tel.getText().toString().trim())) {
            TrStatic.Dtoast(this, "请输入手机号");
            return;
        }


        if ("".equals(code.getText().toString().trim())) {
            TrStatic.Dtoast(this, "请输入验证码");
            return;
        }
        //短信验证码
        submitCode("86", tel.getText().toString(), code.getText().toString());

    }

    public void login() {
        // Opens LoginActivity and finishes this screen, so Back from the login screen does not
        // return here.
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void btn_djs() {
        // An invalid number gets a toast and neither the countdown nor an SMS request.
        if (!PhoneFormatCheckUtils.isPhoneLegal(tel.getText().toString())) {
            TrStatic.Dtoast(this,"请输入正确的手机号");
            return;
        }

        // 60000 ms total with a tick every 1000 ms; the reference is kept in the field so
        // onDestroy can cancel it.
        timer = new MyCountDownTimer(60000, 1000);
        timer.start();

        //短信
        sendCode("86", tel.getText().toString());
    }

    /**
     * 调用短信
     * @param country
     * @param phone
     */
    public void sendCode(String country, String phone) {
        // Sends the code through the shared base method; callers here always pass country code
        // "86".
        TrStatic.getBaseMethod().sendCode(country, phone);

    }

    //这是后台发送短信 的调取接口
    public void getSms() {
        // Sends a GET to the configured API_URL plus "/getSms" with the tel field, then parses the
        // reply into myCommonResult.
        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API_URL") + "/getSms");

        params.addQueryStringParameter("tel", tel.getText().toString());
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String s) {
                MyCountDownTimer timer = new MyCountDownTimer(60000, 1000);
                timer.start();
                TrStatic.Log("2");
                Gson gson = new Gson();
                myCommonResult = gson.fromJson(s, CommonResult.class);

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                TrStatic.Log("3");
            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException e) {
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
        // The countdown is cancelled before super.onDestroy so later ticks cannot write to
        // btn_djs, and the SMS helper is released last.
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        TrStatic.DLog("销毁了");
        TrStatic.getBaseMethod().SMSDestroy();
    }

    //倒计时实现
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * 参数1：表示倒计时总时长
         * 参数2：表示倒计时间隔时间
         *
         * @param millisInFuture
         * @param countDownInterval
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Each tick disables the button again; l / 1000 truncates, so 59 999 ms left shows
            // "59s".
            btn_djs.setClickable(false);//设置功能为不可点击
            btn_djs.setText(l / 1000 + "s");//提示用户剩余时间
        }

        @Override
        public void onFinish() {
            // After the last tick the button shows the retry text and becomes clickable again.
            btn_djs.setText("重新获取验证码");//修改按钮内容
            btn_djs.setClickable(true);//设置按钮可点击

        }
    }

    public void submitCode(String country, String number, String code) {
        // 10003 tags the verification so its result comes back to doEvent.
        TrStatic.getBaseMethod().submitCode(country, number, code, 10003);
    }

    public void checkSms() {

        // Asks the server at API_URL plus "/checkSms" to check the entered code against the tel
        // field.
        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API_URL") + "/checkSms");
        params.addQueryStringParameter("tel", tel.getText().toString());
        params.addQueryStringParameter("code", code.getText().toString());
        x.http().get(params, new Callback.CacheCallback<String>() {


            @Override
            public boolean onCache(String s) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();

                myCommonResult = gson.fromJson(s, CommonResult.class);
                // Type code 1 means the code was accepted, and the number currently in the field
                // is bound; any other code shows an error dialog.
                if (myCommonResult.getTypeCode() == 1) {
                    bundleTel(BindTelActivity.this.tel.getText().toString());

                } else {
                    TrStatic.showSimpleDialog("验证码不正确");
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                TrStatic.Log("3");
            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException e) {
                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");
                // The loading indicator is dismissed here whatever the outcome.
                loading.dismiss();
            }

        });


    }


    public void bundleTel(String tel) {
        // The path "/userinfo" is passed without any base URL prefix, together with the number and
        // the current uuid.
        RequestParams requestParams = TrStatic.getParams("/userinfo");
        requestParams.addQueryStringParameter("tel", tel);
        requestParams.addQueryStringParameter("uuid", TrStatic.getUuid());
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {


            @Override
            public void onSuccess(String data, int host) {
                // A reply delivered with host 1 is ignored entirely; only other host values are
                // parsed.
                if (host == 1) {
                    return;
                }
                ResultBean json = ResultUtil.getData(data, UserInfo.class);
                // On type code 1 the returned UserInfo replaces the one saved under "userinfo", a
                // "myinfoChange" event is posted and the screen closes; otherwise the server's
                // message is shown.
                if (json.getTypeCode() == 1) {
                    UserInfo userInfo = (UserInfo) json.getData();
                    SharedPreferenceUtil.putBean(BaseApplication.app, "userinfo", userInfo);
                    TrStatic.Dtoast("绑定成功");
                    EventBus.getDefault().post(new EventUtil("myinfoChange"));
                    finish();
                } else {
                    TrStatic.showSimpleDialog(json.getMsg());
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a toast, and the screen stays open for another try.
                TrStatic.Dtoast("绑定失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so loading is dismissed in both cases.
                loading.dismiss();
            }

        });


    }

}
