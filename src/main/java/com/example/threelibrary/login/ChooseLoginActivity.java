/*
 * Shows a login chooser with phone, WeChat and QQ options, gated on a terms checkbox whose label
 * links to the user agreement and privacy policy pages. A social click asks the Umeng share SDK
 * for that platform's profile, copies the returned map into a WeInfo or QQInfo, and passes it to
 * weLogin or qqLogin. Those methods send a GET to /userinfo, save the returned UserInfo in shared
 * preferences under "userinfo", send event 10004 and close the screen 200 ms later. Separately, a
 * received 10004 event carrying a Message is relayed to myhandler, which shows a toast or starts
 * the matching login based on the message's what code.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.NormalWebViewActivity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.Base64Utils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StatusBar.StatusBarUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChooseLoginActivity extends DActivity {
    LinearLayout login_tel, login_qq, login_weixin;
    public CheckBox checkBox;
    /**
     * Hold the last profile taken from a handler message, stored just before the matching login
     * call.
     */
    QQInfo qqInfo;
WeInfo weInfo;

    @Override
    public void doEvent(EventUtil event) {
        // Only type 10004 is relayed, and its data must be an android.os.Message, or the cast
        // throws ClassCastException. super.doEvent still runs for every event, including 10004.
        if (event.getTypeCode() == 10004) {
            Message msg = (Message) event.getData();
            myhandler.sendMessage(msg);
        }
        super.doEvent(event);
    }
    /**
     * A Handler built with the default constructor is bound to the thread that creates the
     * activity, the main thread, so the toasts and login calls below run on the UI thread. Every
     * message first dismisses the loading dialog; codes other than the four SettingActivity
     * constants do nothing more.
     */
    public Handler myhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loading.dismiss();
            switch (msg.what) {
                case SettingActivity.NOWEIXIN:
                    TrStatic.Dtoast(thisActivity, "检查网络与是否安装微信客户端");
                    break;
                 case SettingActivity.NOQQ:
                    TrStatic.Dtoast(thisActivity, "检查网络与是否安装QQ客户端");
                    break;
                case SettingActivity.WEIXIN:
                    weInfo = (WeInfo) msg.obj;
                    weLogin(weInfo);
                    break;
                case SettingActivity.QQ:
                    qqInfo = (QQInfo) msg.obj;
                    qqLogin(qqInfo);
                    break;
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// hasEvenBus is set before Minit, so the flag is already true when Minit runs with this activity.
hasEvenBus=true;    Minit(this);
        setContentView(R.layout.activity_login_choose);
        login_tel = findViewById(R.id.login_tel);
        login_qq = findViewById(R.id.login_qq);
        login_weixin = findViewById(R.id.login_weixin);
        StatusBarUtil.setStatusBarMode(this, true, R.color.white);
        checkBox = findViewById(R.id.checkBox);
        initPrivacy();
        // In phone-only mode the QQ and WeChat buttons and the login_msg view are hidden, leaving
        // the phone option and close.
        if(BaseApplication.JustTelLogin){
            findViewById(R.id.login_msg).setVisibility(View.GONE);
            findViewById(R.id.login_qq).setVisibility(View.GONE);findViewById(R.id.login_weixin).setVisibility(View.GONE);
        }
        login_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement must be ticked before any social login; otherwise a toast is shown
                // and nothing else happens. The phone button has no such check.
                if (!checkBox.isChecked()) {
                    TrStatic.toasty("请先勾选同意后再进行登录");
                    return;
                }
                if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.WEIXIN)) {
                    TrStatic.toasty("没有检测到微信客户端哦");
                    return;
                }
                // Removes any existing WeChat authorization through the SDK before the profile is
                // requested.
                UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN,null);
                UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        // The loading dialog opened here is closed by onError, by onCancel, or by
                        // the HTTP error path in weLogin. On success it stays up until the
                        // activity finishes.
                        loading.show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = map.get(key);
                            sb.append(key + " : " + value + "\n");
                        }
                        // The map uses the SDK's profile keys: uid goes to userID, iconurl to
                        // icon, name to nickname and access_token to token. A key missing from the
                        // map leaves null in the matching field.
                        WeInfo info = new WeInfo();
                        info.setCountry(map.get("country"));
                        info.setUnionid(map.get("unionid"));
                        info.setUserID(map.get("uid"));
                        info.setIcon(map.get("iconurl"));
                        info.setNickname(map.get("name"));
                        info.setToken(map.get("access_token"));
                        info.setCity(map.get("city"));
                        info.setGender(map.get("gender"));
                        info.setProvince(map.get("province"));
                        info.setRefresh_token(map.get("refresh_token"));
                        info.setOpenid(map.get("openid"));

                        weLogin(info);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        TrStatic.toasty("错误" + throwable.getMessage());
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        TrStatic.toasty("取消了微信登录");
                        loading.dismiss();
                    }
                });

            }
        });
        login_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    TrStatic.toasty("请先勾选同意后再进行登录");
                    return;
                }

                // The install check runs before any SDK call, so a missing QQ client never opens
                // the loading dialog.
                if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.QQ)) {
                    TrStatic.toasty("没有检测到QQ客户端哦");
                    return;
                }
                UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.QQ,null);
                UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        loading.show();
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        StringBuilder sb = new StringBuilder();
                        Iterator<String> iterator = map.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = map.get(key);
                            sb.append(key + " : " + value + "\n");
                        }
                        // Only six fields are copied for QQ; country, city, province,
                        // refresh_token and openid are not read here.
                        QQInfo info = new QQInfo();
                        info.setUnionid(map.get("unionid"));
                        info.setUserID(map.get("uid"));
                        info.setIcon(map.get("iconurl"));
                        info.setNickname(map.get("name"));
                        info.setToken(map.get("access_token"));
                        info.setGender(map.get("gender"));
                        qqLogin(info);
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        TrStatic.toasty("错误" + throwable.getMessage());
                        loading.dismiss();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        TrStatic.toasty("取消了QQ登录");
                        loading.dismiss();
                    }
                });

            }
        });
        close = findViewById(R.id.close);
        // Phone login hands off to LoginActivity and finishes this screen, so going back does not
        // return here.
        login_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseLoginActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    LinearLayout close;

    /**
     * Sends the WeChat profile as query parameters on a GET to the /userinfo request built by
     * TrStatic.getParams, then stores the returned user. openid and every we_* value are passed
     * exactly as read from the WeInfo.
     */
    public void weLogin(WeInfo weInfo) {
        RequestParams params = TrStatic.getParams("/userinfo");
        params.addQueryStringParameter("openid", weInfo.getOpenid());
        params.addQueryStringParameter("we_unionid", weInfo.getUnionid());

        params.addQueryStringParameter("we_province", weInfo.getProvince());
        params.addQueryStringParameter("we_country", weInfo.getCountry());
        params.addQueryStringParameter("we_city", weInfo.getCity());

        // Gender text is mapped to a code: "男" becomes "2", "女" becomes "1", empty becomes "0",
        // and anything else is sent as is. The empty check runs last, so it overrides the others.
        // For example, "女" passes the first line unchanged, becomes "1" on the second, and stays
        // "1" because it is not empty.
        String gender = weInfo.getGender();
        gender = "男".equals(weInfo.getGender()) ? "2" : gender;
        gender = "女".equals(weInfo.getGender()) ? "1" : gender;
        gender = StringUtils.isEmpty(weInfo.getGender()) ? "0" : gender;

        params.addQueryStringParameter("sex", gender);
        params.addQueryStringParameter("nickname", weInfo.getNickname());
        params.addQueryStringParameter("avatar", weInfo.getIcon());
        params.addQueryStringParameter("uuid", "-1");
        x.http().get(params, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                // ResultUtil.getData parses the body into a ResultBean whose data is a UserInfo.
                // That user is saved under the "userinfo" key before event 10004 is sent, so the
                // stored user is already in place when the event goes out.
                ResultBean<UserInfo> data = ResultUtil.getData(s, UserInfo.class);
                UserInfo userInfo = data.getData();
                SharedPreferenceUtil.putBean(context, "userinfo", userInfo);
                sendEvent(10004);
                // finish is posted 200 ms later through xUtils' task manager instead of being
                // called directly. The finish override below also plays the slide-out animation.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.dismiss();
                TrStatic.toasty("错误" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }

    /**
     * Builds the consent label by colouring the two bracketed titles blue, sizing them to 18dp and
     * making each clickable to open NormalWebViewActivity with its own page. Offsets are character
     * indices into text: 已阅读并同意 is 0-5, two spaces 6-7, 《用户协议》 8-13 (end 14), spaces, 和 and spaces
     * 14-18, and 《隐私政策》 19-24 (end 25, the string's length). Any edit to the text must update
     * every 8/14 and 19/25 pair.
     */
    public void initPrivacy() {
        TextView txtName = findTextView(R.id.txtName);
        String text = "已阅读并同意  《用户协议》  和  《隐私政策》";
        SpannableString spanStr = new SpannableString(text);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new AbsoluteSizeSpan(18, true), 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(18, true), 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();
                String tuiguang = "";
                // && binds tighter than ||, so the /jgqq suffix is added for APP 1, 3 or 7 on the
                // xiaomi channel, or for any APP on the vivo channel.
                if ((TrStatic.APP.equals("1") || TrStatic.APP.equals("3") || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    tuiguang = "/jgqq";
                }
                // The page address is API, then /per/ for the agreement (the second span uses
                // /pri/), then the app code passed through Base64Utils.encodeDouble, then the
                // optional suffix.
                bundle.putString("webUrl", TrStatic.API + "/per/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + tuiguang);
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the default link underline; the colour still comes from the
                // ForegroundColorSpan set earlier.
                ds.setUnderlineText(false);
            }
        }, 8, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(thisActivity, NormalWebViewActivity.class);
                Bundle bundle = new Bundle();
                String tuiguang = "";
                if ((TrStatic.APP.equals("1") || TrStatic.APP.equals("3") || TrStatic.APP.equals("7")) && "xiaomi".equals(TrStatic.getChannel()) || "vivo".equals(TrStatic.getChannel())) {
                    tuiguang = "/jgqq";
                }
                bundle.putString("webUrl", TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE) + tuiguang);
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 19, 25, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes touches to the ClickableSpans; without it the titles would not
        // react. The transparent highlight hides the press background on a tapped span.
        txtName.setHighlightColor(Color.TRANSPARENT);
        txtName.setMovementMethod(LinkMovementMethod.getInstance());
        txtName.setText(spanStr);

    }
    /**
     * Same flow as weLogin for QQ, but only the SDK uid is sent, under the unionID parameter, with
     * no openid or we_* fields. The unionid copied into QQInfo is not sent.
     */
    public void qqLogin(QQInfo qqInfo) {
        RequestParams params = TrStatic.getParams("/userinfo");
        params.addQueryStringParameter("unionID", qqInfo.getUserID());

        String gender = qqInfo.getGender();
        gender = "男".equals(qqInfo.getGender()) ? "2" : gender;
        gender = "女".equals(qqInfo.getGender()) ? "1" : gender;
        gender = StringUtils.isEmpty(qqInfo.getGender()) ? "0" : gender;

        // Gender uses the same mapping as weLogin: "男" to "2", "女" to "1", empty to "0", and
        // anything else as is.
        params.addQueryStringParameter("sex", gender);
        params.addQueryStringParameter("nickname", qqInfo.getNickname());
        params.addQueryStringParameter("avatar", qqInfo.getIcon());
        params.addQueryStringParameter("uuid", "-1");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                ResultBean<UserInfo> data = ResultUtil.getData(s, UserInfo.class);
                UserInfo userInfo = data.getData();
                SharedPreferenceUtil.putBean(context, "userinfo", userInfo);

                // As with WeChat, the user is saved before event 10004 is sent, and closing waits
                // 200 ms.
                sendEvent(10004);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.dismiss();
                TrStatic.toasty("错误" + throwable.getMessage());
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }
        });
    }



    /**
     * Parses a JSON body into ResultBean<T>. TypeToken.getParameterized builds the parameterized
     * type at runtime, so Gson fills the generic data field as clazz rather than as a plain map.
     */
    public <T> ResultBean<T> formatData(String data, Class<T> clazz) {
        Gson gson = new Gson();
        ResultBean<T> info = gson.fromJson(data, TypeToken.getParameterized(ResultBean.class, clazz).getType());

        String cl = clazz.getName();

        return info;
    }

    /**
     * A non-static inner subclass of ResultBean that declares data as a UserInfo; as an inner
     * class, each instance keeps a reference to the enclosing activity.
     */
    public class MyResult extends ResultBean {
        public UserInfo data;

        public UserInfo getData() {
            return data;
        }

        public void setData(UserInfo data) {
            this.data = data;
        }
    }

    /**
     * The close button, the phone option and a completed login all go through this override, so
     * each plays the slide_bottom exit animation. overridePendingTransition is called right after
     * super.finish so the transition applies to this exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in_end, R.anim.slide_bottom_out_end);
    }

    @Override
    public void dobusiness(Context mContext, int position) {

    }
}
