/*
 * Registers a new account by phone number, SMS code and password, then asks for a nickname.
 * btn_djs() checks the agreement box and phone format, starts a 60-second countdown on the resend
 * button, and asks TrStatic.getBaseMethod() to send a code. registerpost() checks that the fields
 * are filled and hands the code to that same helper, along with the event code 10005. doEvent
 * turns 10005 into submit(), which posts the account to /userinfo, stores the returned UserInfo
 * and opens a nickname dialog. Saving the nickname, or closing the dialog, ends the screen. getSms
 * and checkSms query the server directly; checkSms calls submit() when the code is accepted.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.NormalWebViewActivity;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.CommonResult;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.Base64Utils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.PhoneFormatCheckUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends DActivity implements View.OnClickListener {


    /**
     * The three inputs read by registration: tel is the phone number, password the account
     * password and code the SMS code.
     */
    EditText tel, password, code;
    TextView paycode;
    TextView login;
    Button registerpost;
    Button btn_djs;
    String WxPay = "WxPay";
    String AliPay = "AliPay";
    String payType = "WxPay";
    int totalConsume;
    String goodsObject;
    String goodsName;
    String uuid = "weiyou";

    Map map = new HashMap();


    CommonResult myCommonResult;

    /**
     * Holds only the countdown started by btn_djs(), so that onDestroy can cancel it.
     */
    MyCountDownTimer countDownTimer;

    EditText yaoqingcode;

    @Override
    public void onClick(View v) {
        // Taps on paycode fall into an empty branch and do nothing; the other three views each map
        // to one method.
        if (v.getId() == R.id.paycode) {
        } else if (v.getId() == R.id.login) {
            login();
        } else if (v.getId() == R.id.btn_djs) {
            btn_djs();
        } else if (v.getId() == R.id.registerpost) {
            registerpost();
        }
    }


    @Override
    public void doEvent(EventUtil eventUtil) {
        // Code 10005 is the same number submitCode hands to the base method, and on arrival it
        // creates the account through submit(). Every event still goes on to DActivity.
        if (eventUtil.getTypeCode() == 10005) {
            submit();
        }
        super.doEvent(eventUtil);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        hasEvenBus = true;
        Minit(this);
        initView();
        // Found after initView and before any click can arrive; registerpost() and btn_djs() both
        // dereference it.
        checkBox = findViewById(R.id.checkBox);
        initPrivacy();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("注册");

    }


    public void initPrivacy() {
        TextView txtOrder = findTextView(R.id.txtName);
        // Unlike the login screen this text has no spaces: 《 is at 6 and 》 at 11, so [6,12) is
        // 《用户协议》; 和 is at 12 and the second title runs from 13 to 18, so [13,19) covers it. Total
        // length is 19.
        SpannableString spannableString = new SpannableString("已阅读并同意《用户协议》和《隐私政策》");
        //设置指定位置文字的颜色:第一个参数代表颜色，然后第二个第三个参数是范围
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //一个ClickableSpan一个Span
        ClickableSpan privacy2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();

                String stcc = "";
                // Precedence makes this (APP 1, 3 or 7 and xiaomi) or vivo, so a vivo channel
                // always gets the "/jgqq" suffix.
                if ((TrStatic.APP.equals("1") || TrStatic.APP.equals("3") || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel()) ||
                        "vivo".equals(TrStatic.getChannel())) {
                    stcc = "/jgqq";
                }

                // Same URL layout as on the login screen: API base, "/per/", encoded APPCODE, then
                // the optional suffix.
                bundle.putString("webUrl", TrStatic.API + "/per/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + stcc);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(privacy2, 6, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan privacy32 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();

                String stcc = "";
                if ((TrStatic.APP.equals("1") || TrStatic.APP.equals("3") || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel()) ||
                        "vivo".equals(TrStatic.getChannel())) {
                    stcc = "/jgqq";
                }

                // Identical to the agreement link apart from the "/pri/" segment and the title.
                bundle.putString("webUrl", TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + stcc);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(privacy32, 13, 19, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        //重要是下面这连行代码
        txtOrder.setHighlightColor(Color.TRANSPARENT);
        txtOrder.setMovementMethod(LinkMovementMethod.getInstance());
        txtOrder.setText(spannableString);
    }




    public void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.main)
                .init();
        btn_djs = (Button) $(R.id.btn_djs);
        tel = (EditText) $(R.id.tel);
        password = (EditText) $(R.id.password);
        code = (EditText) $(R.id.code);
        yaoqingcode = (EditText) $(R.id.yaoqingcode);
        paycode = (TextView) $(R.id.paycode);
        login = (TextView) $(R.id.login);
        // For APP "6" the link back to login is hidden, so registration is the only route shown on
        // this screen.
        if (TrStatic.APP.equals("6")) {
            login.setVisibility(View.GONE);
        }
        registerpost = (Button) $(R.id.registerpost);
        // Outside dark mode the register button text is switched to the dark text colour.
        if (!darkMode) {
            registerpost.setTextColor(getResources().getColor(R.color.black_text_color));
        }

        paycode.setOnClickListener(this);
        login.setOnClickListener(this);
        btn_djs.setOnClickListener(this);
        registerpost.setOnClickListener(this);


    }

    String nickname;
    public DialogPlus dialogPlus;

    /**
     * Opens after a successful submit(). setCancelable(false) means only the two buttons can close
     * the dialog, and both paths end in finish().
     */
    public void alterUser() {
        dialogPlus = DialogPlus.newDialog(thisActivity)
                .setContentHolder(new ViewHolder(R.layout.login_add_nickname))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final DialogPlus dialog, View view) {
                        if (view.getId() == R.id.dialog_close) {
                            dialog.dismiss();
                            // Closing skips the nickname; registration is already saved, so the
                            // activity just ends.
                            finish();
                        } else if (view.getId() == R.id.dialog_sure) {
                            // The input is looked up through the activity's findViewById, not
                            // through the dialog holder.
                            EditText editText = (EditText) findViewById(R.id.characterEditText);
                            nickname = editText.getText() + "";
                            // Whitespace-only input counts as empty: "  " trims to length 0, so a
                            // toast is shown and the dialog stays open.
                            if (nickname.trim().length() == 0) {
                                TrStatic.Dtoast(RegisterActivity.this, "请输入昵称");
                                return;
                            }


                            RequestParams params = TrStatic.getParams(TrStatic.API_URL + "/userinfo");
                            // The nickname travels as a GET query parameter on the userinfo
                            // endpoint.
                            params.addQueryStringParameter("nickname", nickname);
                            loading.show();
                            x.http().get(params, new Callback.CacheCallback<String>() {
                                @Override
                                public boolean onCache(String result) {

                                    return false;
                                }

                                @Override
                                public void onSuccess(String response) {
                                    ResultBean resultBean = ResultUtil.getData(response, UserInfo.class);
                                    // On code 1 the stored UserInfo is replaced with the server's
                                    // updated copy; otherwise the server message is toasted.
                                    if (resultBean.getTypeCode() == 1) {
                                        UserInfo userInfo = (UserInfo) resultBean.getData();
                                        SharedPreferenceUtil.putBean(thisActivity, "userinfo", userInfo);
                                        TrStatic.Dtoast(RegisterActivity.this, "起名成功");
                                    } else {
                                        TrStatic.Dtoast(RegisterActivity.this, resultBean.getMsg());
                                    }
                                    // Either outcome dismisses the dialog and finishes, so a
                                    // rejected nickname is not retried here.
                                    dialogPlus.dismiss();
                                    finish();
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                    TrStatic.Log("3");
                                    // On a network error the dialog stays open, so the user can
                                    // press confirm again; onFinished still clears the loading
                                    // view.
                                    TrStatic.Dtoast(RegisterActivity.this, "网络错误，请重试");
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                    TrStatic.Log("5");
                                }

                                @Override
                                public void onFinished() {
                                    TrStatic.Log("6");
                                    loading.dismiss();

                                }

                                @Override
                                public int hashCode() {
                                    TrStatic.Log("4");
                                    return super.hashCode();
                                }
                            });
                        }
                    }
                })
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.login_radius)
                .setGravity(Gravity.CENTER).setExpanded(false).create();
        dialogPlus.show();

    }


    /**
     * Checks run in a fixed order: agreement box, phone, password, then code. The first failure
     * shows a toast and stops.
     */
    public void registerpost() {
        if (checkBox.isChecked() == false) {
            TrStatic.toasty("请先勾选同意后再进行注册");
            return;
        }
        // Only the trimmed text has to be non-empty; the untrimmed text is what gets sent, so "
        // 123" passes and is sent with its leading space.
        if (!"".equals(tel.getText().toString().trim())) {

        } else {
            TrStatic.Dtoast(this, "请输入手机号");
            return;
        }

        if (!"".equals(password.getText().toString().trim())) {

        } else {
            TrStatic.Dtoast(this, "请输入密码");
            return;
        }

        if (!"".equals(code.getText().toString().trim())) {

        } else {
            TrStatic.Dtoast(this, "请输入验证码");
            return;
        }
        // Country is fixed at "86". The account itself is created only when event 10005 later
        // reaches doEvent, not here.
        submitCode("86", tel.getText().toString(), code.getText().toString());
    }


    public void login() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Message 1 ends the screen and message 0 shows the wrong-code dialog; any other value only
     * reaches the base handler.
     */
    android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                finish();
            }
            if (msg.what == 0) {
                TrStatic.showSimpleDialog("验证码有误");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The agreement check and phone format check both come before the timer starts, so an invalid
     * number never locks the button.
     */
    public void btn_djs() {
        if (checkBox.isChecked() == false) {
            TrStatic.toasty("请先勾选同意后再进行获取验证码");
            return;
        }

        if (!PhoneFormatCheckUtils.isPhoneLegal(tel.getText().toString())) {
            TrStatic.Dtoast(this, "请输入正确的手机号");
            return;
        }

        // Counts down 60 000 ms in 1 000 ms steps; MyCountDownTimer keeps btn_djs unclickable
        // while it runs.
        countDownTimer = new MyCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();
        sendCode("86", tel.getText().toString());

    }

    public void sendCode(String country, String phone) {
        // Sending is delegated entirely to the shared base method; this class gets no result back
        // from it.
        TrStatic.getBaseMethod().sendCode(country, phone);
    }

    public void getSms() {

        // The base URL comes from the "API" property read through TrStatic.getProperties, not from
        // TrStatic.API.
        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API") + "/getSms");
        params.addQueryStringParameter("tel", tel.getText().toString());


        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String response) {

                // This countdown is started only after the server answers, and it is separate from
                // the one started in btn_djs().
                new MyCountDownTimer(60 * 1000, 1000).start();


                Gson gson = new Gson();
                // The parsed result lands in myCommonResult, the same field checkSms fills.
                myCommonResult = gson.fromJson(response, CommonResult.class);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                TrStatic.Log("3");
            }

            @Override
            public void onCancelled(CancelledException cex) {

                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");

            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the SMS helper and the countdown so timer callbacks no longer touch btn_djs after
        // destruction.
        super.onDestroy();
        TrStatic.DLog("销毁了");
        TrStatic.getBaseMethod().SMSDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void submitCode(String country, String phone, String code) {
        TrStatic.DLog("错误了1");
        // 10005 is the code doEvent listens for to run submit().
        TrStatic.getBaseMethod().submitCode(country, phone, code,10005);
    }

    public void checkSms() {

        RequestParams params = TrStatic.getParams(TrStatic.getProperties(this, "API") + "/checkSms");
        params.addQueryStringParameter("tel", tel.getText().toString());
        // Sends the phone and the entered code as query parameters; a result with type code 1 is
        // taken as a correct code.
        params.addQueryStringParameter("code", code.getText().toString());


        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String response) {

                Gson gson = new Gson();
                myCommonResult = gson.fromJson(response, CommonResult.class);
                if (myCommonResult.getTypeCode() == 1) {
                    // A verified code goes straight into account creation; any other type code
                    // shows a dialog, and the user stays on the screen.
                    submit();
                } else {
                    TrStatic.showSimpleDialog("验证码不正确");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                TrStatic.Log("3");
            }

            @Override
            public void onCancelled(CancelledException cex) {

                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");

                // loading.dismiss() also runs here even though checkSms itself never calls
                // loading.show().
                loading.dismiss();

            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }
        });
    }

    public void submit() {
        // Same endpoint name as the nickname update, but this call is a POST carrying tel, the
        // invitation code and a body password.
        RequestParams params = TrStatic.getParams("/userinfo");
        params.addQueryStringParameter("tel", tel.getText().toString());
        params.addBodyParameter("password", password.getText().toString());
        params.addQueryStringParameter("yaoqingcode", yaoqingcode.getText().toString());


        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String response) {
                ResultBean resultBean = ResultUtil.getData(response, UserInfo.class);
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    // Stores the new user before the nickname dialog opens, so the account is kept
                    // locally even if the dialog is closed.
                    SharedPreferenceUtil.putBean(thisActivity, "userinfo", userInfo);
                    TrStatic.Dtoast(RegisterActivity.this, "注册成功");
                    alterUser();
                } else {
                    TrStatic.Dtoast(RegisterActivity.this, resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                TrStatic.Log("3");
                // On failure the screen stays open with the fields filled in, so the user can
                // register again.
                TrStatic.Dtoast(RegisterActivity.this, "网络错误，请重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");
                loading.dismiss();

            }

            @Override
            public int hashCode() {
                TrStatic.Log("4");
                return super.hashCode();
            }
        });
    }

    /**
     * 倒计时类，按给定间隔调用onTick (参数一：倒计时总时长, 参数二：调用onTick的时间间隔),
     * 调用 start()开始
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * MyCountDownTimer 的构造函数， 参数一：倒计时总时长, 参数二：调用onTick的时间间隔
         *
         * @param millisInFuture 倒计时总时长
         * @param countDownInterval 每隔多久调用一次 onTick
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 结束时调用
         */
        @Override
        public void onFinish() {

            // When the countdown ends, the button gets its retry label back and becomes clickable
            // again.
            btn_djs.setText("重新获取验证码");
            btn_djs.setClickable(true);
        }

        /**
         * 在倒计时期间多久调用一次， 这里是间隔一秒
         */
        @Override
        public void onTick(long millisUntilFinished) {

            btn_djs.setClickable(false);
            // Integer division drops the remainder: 59 400 ms left shows "59s", and 999 ms shows
            // "0s".
            btn_djs.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Assigned in onCreate; registerpost() and btn_djs() read it to gate each request on the
     * agreement box.
     */
    public CheckBox checkBox;

}
