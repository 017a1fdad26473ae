/*
 * A settings screen that binds a phone number, WeChat or QQ to the cached user account, unbinds
 * WeChat or QQ, and logs out. initView reads the "userinfo" bean from shared preferences and shows
 * either a "bind" row or a "bound" row for each account type. The bind rows start a Umeng
 * third-party authorization; its profile map is turned into a WeInfo or QQInfo and sent to the
 * "/userinfo" endpoint by weLogin or qqLogin. Every successful bind or unbind writes the user
 * returned by the server back to "userinfo" and calls initView again, so the cached bean is what
 * the screen shows.
 */
package com.example.threelibrary.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.QQInfo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.model.WeInfo;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends DActivity {
    private LinearLayout login_out;
    private UserInfo userInfo;
    /**
     * These five constants are the msg.what codes that myhandler dispatches on; the two negative
     * ones mean the client app was not found.
     */
    public static final int WEIXIN = 1;
    public static final int QQ = 2;
    public static final int NOWEIXIN = -1;
    public static final int NOQQ = -2;
    public static final int CANCEL = 0;


    /**
     * Type code 10004 carries a ready-made Message, forwarded to myhandler so it goes through the
     * same switch as local results. Type code 10009 closes the screen, and a "myinfoChange"
     * message redraws it from the cache. The base class still gets every event.
     */
    @Override
    public void doEvent(EventUtil event) {
        if (event.getTypeCode() == 10004) {
            Message message = (Message) event.getData();
            myhandler.sendMessage(message);
        }
        if (event.getTypeCode() == 10009) {
            finish();
        }
        if ("myinfoChange".equals(event.getMsg())) {
            initView();
        }
        super.doEvent(event);
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it posts to
     * the looper of that thread. The QQ install check uses it to get its result back from a worker
     * thread.
     */
    public Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed first for every code, CANCEL included, so no message
            // leaves it showing.
            loading.dismiss();
            switch (msg.what) {
                case WEIXIN:
                    // The profile is kept in the field before the call, so the last one received
                    // through the handler stays available to the activity.
                    weInfo = (WeInfo) msg.obj;
                    weLogin(weInfo);
                    break;
                case QQ:
                    qqInfo = (QQInfo) msg.obj;
                    qqLogin(qqInfo);
                    break;
                case NOWEIXIN:
                    TrStatic.Dtoast(thisActivity, "检查网络与是否安装微信客户端");
                    break;
                case NOQQ:
                    TrStatic.Dtoast(thisActivity, "检查网络与是否安装QQ客户端");
                    break;
                case CANCEL:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Both fields are set before Minit(this) is called, so that call sees the event-bus flag
        // and the title already assigned.
        hasEvenBus = true;
        titleBar = "账号管理";
        Minit(this);
        initView();
        // The "no phone" row and the bound-phone row both open BindTelActivity, so one screen
        // handles binding and changing the number.
        $(R.id.no_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, BindTelActivity.class);
                startActivity(intent);
            }
        });
        $(R.id.tel_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, BindTelActivity.class);
                startActivity(intent);
            }
        });
        $(R.id.cancellation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(thisActivity, CancelActivity.class);
                startActivity(intent);
            }
        });

        $(R.id.no_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the install check and dismissed again if the check fails, so the
                // user sees feedback even for the early return.
                loading.show();
                    if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.WEIXIN)) {
                        TrStatic.toasty("没有检测到微信客户端哦");
                        loading.dismiss();
                        return;
                    }
                    // The stored WeChat authorization is deleted before the profile is requested,
                    // so each tap goes through a fresh authorization.
                    UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.WEIXIN, null);
                    UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            loading.show();
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            // The key/value dump is built but never read; only the named keys
                            // below are copied into the WeInfo.
                            StringBuilder sb = new StringBuilder();
                            Set<String> keys = map.keySet();
                            for (String key : keys) {
                                sb.append(key).append(" : ").append(map.get(key)).append("\n");
                            }
                            WeInfo weInfo = new WeInfo();
                            weInfo.setCountry(map.get("country"));
                            weInfo.setUnionid(map.get("unionid"));
                            weInfo.setUserID(map.get("uid"));
                            weInfo.setIcon(map.get("iconurl"));
                            weInfo.setNickname(map.get("name"));
                            weInfo.setToken(map.get("access_token"));
                            weInfo.setCity(map.get("city"));
                            weInfo.setGender(map.get("gender"));
                            weInfo.setProvince(map.get("province"));
                            weInfo.setRefresh_token(map.get("refresh_token"));
                            weInfo.setOpenid(map.get("openid"));
                            // Called directly instead of through myhandler, so the loading dialog
                            // stays up until weLogin's request succeeds or fails.
                            weLogin(weInfo);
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

        $(R.id.no_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                // Unlike the WeChat button, the install check and authorization start run on a new
                // thread. A missing client is reported by posting NOQQ, so the toast and the
                // dismissal happen in myhandler.
                new Thread() {
                    @Override
                    public void run() {
                        if (!UMShareAPI.get(thisActivity).isInstall(thisActivity, SHARE_MEDIA.QQ)) {
                            myhandler.sendEmptyMessage(NOQQ);
                            return;
                        }
                        UMShareAPI.get(thisActivity).deleteOauth(thisActivity, SHARE_MEDIA.QQ, null);
                        UMShareAPI.get(thisActivity).getPlatformInfo(thisActivity, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                loading.show();
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                StringBuilder sb = new StringBuilder();
                                Set<String> keys = map.keySet();
                                for (String key : keys) {
                                    sb.append(key).append(" : ").append(map.get(key)).append("\n");
                                }
                                // Only the union id, uid, icon, name, token and gender are copied.
                                // qqLogin later sends the uid, not the union id, as its "unionID"
                                // parameter.
                                QQInfo qqinfo = new QQInfo();
                                qqinfo.setUnionid(map.get("unionid"));
                                qqinfo.setUserID(map.get("uid"));
                                qqinfo.setIcon(map.get("iconurl"));
                                qqinfo.setNickname(map.get("name"));
                                qqinfo.setToken(map.get("access_token"));
                                qqinfo.setGender(map.get("gender"));
                                qqLogin(qqinfo);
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
                }.start();
            }
        });
        // Tapping a bound account row asks the server to unbind that type; the strings "qq" and
        // "weixin" are sent unchanged as the "type" parameter.
        $(R.id.qq_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unUserInfo("qq");
            }
        });
        $(R.id.weixin_wrap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unUserInfo("weixin");
            }
        });
        $(R.id.login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out and closes this screen; no server request is made here.
                TrStatic.loginOut();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from onCreate, from the "myinfoChange" event and after every successful bind or
     * unbind, so the rows always follow the cached "userinfo" bean. If no bean is cached, only the
     * JustTelLogin hiding applies and the rows keep their layout visibility.
     */
    public void initView() {
        if (BaseApplication.JustTelLogin) {
            $(R.id.weixin).setVisibility(View.GONE);
            $(R.id.qq).setVisibility(View.GONE);
        }
        userInfo = SharedPreferenceUtil.getBean(context, "userinfo", UserInfo.class);
        if (userInfo != null) {
            // A masked number counts as unbound: a tel of "****" or an empty tel shows the "no
            // phone" row instead of the number.
            if (StringUtils.isEmpty(userInfo.getTel()) || userInfo.getTel().equals("****")) {

                $(R.id.no_tel).setVisibility(View.VISIBLE);
                $(R.id.tel_wrap).setVisibility(View.GONE);
            } else {
                $(R.id.tel_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_tel).setVisibility(View.GONE);
                ((TextView) $(R.id.tel_content)).setText(userInfo.getTel());
            }

        }
        if (userInfo != null) {
            // The QQ row counts as bound when the user's unionID is set, and the WeChat row below
            // when openid is set.
            if (StringUtils.isEmpty(userInfo.getUnionID())) {
                $(R.id.no_qq).setVisibility(View.VISIBLE);
                $(R.id.qq_wrap).setVisibility(View.GONE);
            } else {
                $(R.id.qq_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_qq).setVisibility(View.GONE);
            }
        }
        if (userInfo != null) {
            if (StringUtils.isEmpty(userInfo.getOpenid())) {
                $(R.id.no_weixin).setVisibility(View.VISIBLE);
                $(R.id.weixin_wrap).setVisibility(View.GONE);
            } else {
                $(R.id.weixin_wrap).setVisibility(View.VISIBLE);
                $(R.id.no_weixin).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refuses with a toast unless both openid and unionID are set, so an account bound to only one
     * of WeChat or QQ cannot remove it. On type code 1 the returned user replaces the cached bean
     * and the rows are redrawn; any other code shows the server message in a dialog. No loading
     * dialog is used on this path.
     */
    public void unUserInfo(String type) {
        if (StringUtils.isEmpty(userInfo.getOpenid()) || StringUtils.isEmpty(userInfo.getUnionID())) {
            TrStatic.Dtoast(thisActivity, "微信和QQ必须绑定一个哦");
            return;
        }
        RequestParams requestParams = TrStatic.getParams("/unUserInfo");
        requestParams.addQueryStringParameter("type", type);
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                // Returning false means a cached response is not used as the result.
                return false;
            }

            @Override
            public void onSuccess(String s) {
                ResultBean resultBean = ResultUtil.getData(s, UserInfo.class);
                if (resultBean.getTypeCode() == 1) {
                    TrStatic.Dtoast(thisActivity, "解绑成功");
                    userInfo = (UserInfo) resultBean.getData();
                    SharedPreferenceUtil.putBean(context, "userinfo", userInfo);
                    initView();
                } else {
                    TrStatic.showSimpleDialog(resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                TrStatic.Dtoast(thisActivity, "解绑失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    WeInfo weInfo;

    /**
     * Sends the WeChat profile to "/userinfo" as query parameters and, on type code 1, caches the
     * returned user and redraws the rows. A null profile stops early with a toast and sends
     * nothing.
     */
    public void weLogin(WeInfo weInfo) {
        if (weInfo == null) {
            TrStatic.toasty("微信登录失败，请联系客服");
            return;
        }
        RequestParams requestParams = TrStatic.getParams("/userinfo");
        requestParams.addQueryStringParameter("openid", weInfo.getOpenid());
        requestParams.addQueryStringParameter("we_unionid", weInfo.getUnionid());
        requestParams.addQueryStringParameter("we_province", weInfo.getProvince());
        requestParams.addQueryStringParameter("we_country", weInfo.getCountry());
        requestParams.addQueryStringParameter("we_city", weInfo.getCity());
        // Gender is mapped to a code: the male label becomes "2", the female label "1", any other
        // non-empty value is sent unchanged and an empty one becomes "0". For example, gender "男"
        // gives sexcode "2", so sex=2 is sent.
        String sexcode = weInfo.getGender();
        if ("男".equals(weInfo.getGender())) {
            sexcode = "2";
        }
        if ("女".equals(weInfo.getGender())) {
            sexcode = "1";
        }
        requestParams.addQueryStringParameter("sex", StringUtils.isEmpty(weInfo.getGender()) ? "0" : sexcode);
        requestParams.addQueryStringParameter("nickname", weInfo.getNickname());
        requestParams.addQueryStringParameter("avatar", weInfo.getIcon());
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                ResultBean resultBean = ResultUtil.getData(s, UserInfo.class);
                if (resultBean.getTypeCode() == 1) {
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    SharedPreferenceUtil.putBean(context, "userinfo", userInfo);
                    initView();
                } else {
                    TrStatic.Dtoast(thisActivity, resultBean.getMsg());
                }
                // Dismissed on both success branches and in onError; onCancelled and onFinished do
                // nothing, so a cancelled request leaves it showing.
                loading.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.dismiss();
                TrStatic.Dtoast(thisActivity, "绑定失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    QQInfo qqInfo;

    /**
     * Same flow as weLogin, but only the QQ uid (as "unionID"), sex, nickname and avatar are sent.
     * There is no null check on the profile, unlike weLogin.
     */
    public void qqLogin(QQInfo qqInfo) {
        RequestParams requestParams = TrStatic.getParams("/userinfo");
        requestParams.addQueryStringParameter("unionID", qqInfo.getUserID());
        // Gender is mapped exactly as in weLogin: male label "2", female label "1", empty "0",
        // anything else passed through.
        String sexcode = qqInfo.getGender();
        if ("男".equals(qqInfo.getGender())) {
            sexcode = "2";
        }
        if ("女".equals(qqInfo.getGender())) {
            sexcode = "1";
        }
        requestParams.addQueryStringParameter("sex", StringUtils.isEmpty(qqInfo.getGender()) ? "0" : sexcode);
        requestParams.addQueryStringParameter("nickname", qqInfo.getNickname());
        requestParams.addQueryStringParameter("avatar", qqInfo.getIcon());
        x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onSuccess(String s) {
                ResultBean resultBean = ResultUtil.getData(s, UserInfo.class);
                if (resultBean.getTypeCode() == 1) {
                    // This local userInfo hides the field. The field is refreshed because initView
                    // reads the bean back from shared preferences.
                    UserInfo userInfo = (UserInfo) resultBean.getData();
                    SharedPreferenceUtil.putBean(context, "userinfo", userInfo);
                    initView();
                } else {
                    TrStatic.Dtoast(thisActivity, resultBean.getMsg());
                }
                loading.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                loading.dismiss();
                TrStatic.Dtoast(thisActivity, "绑定失败，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Required by the base class; this screen does nothing for it.
     */
    @Override
    public void dobusiness(Context mContext, int position) {

    }

}
