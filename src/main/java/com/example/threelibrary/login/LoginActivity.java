/*
 * Signs a user in by phone number and password, once the user has ticked the agreement checkbox.
 * The screen links the user agreement and privacy policy pages through tappable spans that open
 * NormalWebViewActivity. submit() runs either from the submit button or from an event with type
 * code 10005 arriving in doEvent. It posts the credentials to /tellogin and, on a response with
 * type code 1, stores the returned UserInfo under "userinfo" in shared preferences. It then
 * broadcasts event 10004 and closes the screen; any other outcome leaves the screen open with a
 * dialog.
 */
package com.example.threelibrary.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends DActivity implements View.OnClickListener {
    EditText tel, password;
    Button submit;
    CommonResult myCommonResult;
    View contentView;
    /**
     * Assigned in onCreate after initView, and read by submit(), so any path into submit() must
     * come after onCreate.
     */
    public CheckBox checkBox;

    @Override
    public void onClick(View v) {
        // Only the submit button is routed here; the register and forget handlers take a View
        // argument and are reached some other way.
        if (v.getId() == R.id.submit) {
            submit();
        }
    }

    @Override
    public void doEvent(EventUtil eventUtil) {
        // Code 10005 starts the same login request as the button, agreement check included; every
        // event is still passed on to DActivity afterwards.
        if (eventUtil.getTypeCode() == 10005) {
            submit();
        }
        super.doEvent(eventUtil);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_main);
        // Set before Minit(this) so the inherited setup sees the flag when it runs.
        hasEvenBus = true;
        Minit(this);
        initView();
        checkBox = findViewById(R.id.checkBox);
        initPrivacy();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("登录");
    }

    public void initPrivacy() {
        TextView txtOrder = findTextView(R.id.txtName);
        // The spans below index into this exact text: 《 sits at 8 and 》 at 13, so [8,14) covers
        // 《用户协议》; the second pair runs from 19 to 24, so [19,25) covers 《隐私政策》. Editing the
        // wording or the spaces shifts these offsets.
        SpannableString spannableString = new SpannableString("已阅读并同意  《用户协议》  和  《隐私政策》");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The second argument true makes 18 a size in dp, not pixels.
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        ClickableSpan privacy2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();
                String stcc = "";
                // && binds tighter than ||, so this reads (APP is 1, 3 or 7 and channel is xiaomi)
                // or channel is vivo: a vivo build gets "/jgqq" whatever APP is, while APP "2" on
                // xiaomi gets nothing.
                if ((TrStatic.APP.equals("1") || TrStatic.APP.equals("3") || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel()) ||
                        "vivo".equals(TrStatic.getChannel())) {
                    stcc = "/jgqq";
                }
                // The page address is the API base, then "/per/", then APPCODE passed through
                // Base64Utils.encodeDouble, then the optional suffix; NormalWebViewActivity reads
                // the "webUrl" and "title" extras.
                bundle.putString("webUrl", TrStatic.API + "/per/" + Base64Utils.encodeDouble(TrStatic.APPCODE)+stcc);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Clears the default link underline; the blue colour comes from the
                // ForegroundColorSpan, not from here.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(privacy2, 8, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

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
                // Same build as the agreement link except for the "/pri/" path segment and the
                // title.
                bundle.putString("webUrl", TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE)+stcc);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(privacy32, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        // Without LinkMovementMethod the ClickableSpans never receive taps; the transparent
        // highlight hides the box drawn over a pressed span.
        txtOrder.setHighlightColor(Color.TRANSPARENT);
        txtOrder.setMovementMethod(LinkMovementMethod.getInstance());
        txtOrder.setText(spannableString);
    }

    public void initView() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.main)
                .init();
        tel = (EditText) $(R.id.tel);
        password = (EditText) $(R.id.password);
        submit = (Button) $(R.id.submit);
        // Outside dark mode the button text is switched to the dark text colour.
        if (!darkMode) {
            submit.setTextColor(getResources().getColor(R.color.black_text_color));
        }

        submit.setOnClickListener(this);
    }

    /**
     * Finishing here drops the login screen from the back stack, so going back from registration
     * does not return to it.
     */
    public void register(View view) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    public void forget(View view) {
        Intent intent = new Intent();
        intent.setClass(this, FogetpasswordActivity.class);
        startActivity(intent);
        finish();
    }

    public void submit() {
        // Nothing is sent until the agreement box is ticked; this gate also applies to the 10005
        // event path.
        if (checkBox.isChecked()==false){
            TrStatic.toasty("请先勾选同意后再进行登录");
            return;
        }
        // Shown before the request and dismissed only in onFinished, which runs after success,
        // error or cancellation alike.
        loading.show();
        RequestParams params = TrStatic.getParams("/tellogin");
        params.addQueryStringParameter("tel", tel.getText().toString());
        // tel and app go in the query string, while password goes in the POST body.
        params.addBodyParameter("password", password.getText().toString());
        params.addQueryStringParameter("app", TrStatic.APP);
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                // Returning false means any cached copy is not taken as the result, so onSuccess
                // handles only the network response.
                return false;
            }

            @Override
            public void onSuccess(String response) {
                ResultBean resultBean = ResultUtil.getData(response, UserInfo.class);
                // Type code 1 means success; for any other code the server's message is shown in a
                // dialog and the screen stays open.
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    SharedPreferenceUtil.putBean(thisActivity, "userinfo", userInfo);
                    TrStatic.Dtoast(thisActivity, "登录成功");
                    // Event 10004 is sent before finish() so that listeners on other screens hear
                    // that a user is now stored.
                    sendEvent(10004);
                    finish();
                } else {
                    TrStatic.showSimpleDialog(resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or parsing failure only shows a generic dialog; nothing is stored.
                TrStatic.showSimpleDialog("登录失败");
                TrStatic.Log("3");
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
