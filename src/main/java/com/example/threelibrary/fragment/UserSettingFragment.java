/*
 * Builds the user "mine" tab: once the lazy fragment creates its view, it binds the menu rows,
 * wires each to an activity, web page, share, store or update check, and shows either the
 * logged-in or the logged-out panel. The current user is held in userInfo, which getData replaces
 * from the network and initData renders. getData hands rendering to mHandler instead of touching
 * the views from the request callback. onEvent and onResumeLazy re-run the same steps, so the
 * header follows logins and logouts.
 */
package com.example.threelibrary.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.allenliu.versionchecklib.core.http.HttpHeaders;
import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.example.JustWebViewActivity;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.down.Mp3DownActivity;
import com.example.threelibrary.down.VideoDownActivity;
import com.example.threelibrary.history.Mp3HistoryActivity;
import com.example.threelibrary.history.VideoHistoryActivity;
import com.example.threelibrary.login.InfoActivity;
import com.example.threelibrary.login.SettingActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UpdateBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.Base64Utils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Lifecycle hooks come from DLazyFragment: onCreateViewLazy builds the view, onResumeLazy
 * refreshes on each resume and onDestroyViewLazy clears pending work.
 */
public class UserSettingFragment extends DLazyFragment {

    private CircleImageView avatar;
    private TextView nickname;
    private TextView signature;

    private int mOffset = 0;
    private int mScrollY = 0;
    public static final String INTENT_INT_POSITION = "intent_int_position";
    public static final String INTENT_STRING_TABNAME = "intent_String_tabName";
    private int position;
    private String tabName;
    private SuperTextView setting, share, feedback, user_pri, user_per, video_history, mp3_history, mydown, myVideodown,
            mine_app_collect, mine_app_good_reputation, mine_app_update;
    private TextView textView;
    private LinearLayout mylist, mycollection, unlogin, login_ed;
    private ProgressBar progressBar;
    private SuperTextView recommend_switch;
    private SuperTextView mine_space;

    /**
     * Starts as an empty user so initData can render before any network reply; getData replaces it
     * and onEvent resets it.
     */
    private UserInfo userInfo = new UserInfo();


    /**
     * Message what 1 re-runs initData, so data fetched in getData's callback reaches the views
     * through this handler's queue.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                initData();
            }
        }
    };

    @Override
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_preview, container, false);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.activity_fragment_user_setting);
        handler.sendEmptyMessageDelayed(1, 3000);
        initView();
        // The false form of iflogin is used wherever the result only picks which panel to show;
        // getData is started only for a logged-in user.
        if (TrStatic.iflogin(false)) {
            unlogin.setVisibility(View.GONE);
            login_ed.setVisibility(View.VISIBLE);
            getData();
        } else {
            unlogin.setVisibility(View.VISIBLE);
            login_ed.setVisibility(View.GONE);
        }
        // Renders the current userInfo at once, which before getData answers is the empty default.
        initData();
    }

    @Override
    @Subscribe
    public void onEvent(EventUtil eventUtil) {
        if ("loginout".equals(eventUtil.getMsg())) {
            userInfo = new UserInfo();
            initData();
        }
        if ("Cancel".equals(eventUtil.getMsg())) {
            userInfo = new UserInfo();
            initData();
        }
    }

    /**
     * 微信分享
     */
    private void weixinShare() {
        // The share link points at API_URL + "/downapp" and the image at the app's logo under
        // QiniuImgUrl; TrStatic.share receives the filled ShareInfo.
        ShareInfo info = new ShareInfo();
        info.setTitle("足迹日记--记录一生的足迹");
        info.setShareUrl(TrStatic.API_URL + "/downapp");
        info.setSummary("愿你走出半生，归来仍是少年。");
        info.setImgUrl(TrStatic.QiniuImgUrl + TrStatic.APP + "/logo/logo.png");
        TrStatic.share(info);
    }

    @Override
    protected void onDestroyViewLazy() {
        super.onDestroyViewLazy();
        // Drops the delayed message 1 queued on handler in onCreateViewLazy, so it is not
        // delivered after the view is gone.
        handler.removeMessages(1);
    }

    /**
     * 初始化
     */
    public void initView() {
        nickname = (TextView) findViewById(R.id.nickname);
        signature = (TextView) findViewById(R.id.tv_login_hint);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iflogin(true) is called wherever an action needs a logged-in user; when it
                // returns false the click goes no further.
                if (!TrStatic.iflogin(true)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), InfoActivity.class);
                startActivity(intent);
            }
        });
        setting = (SuperTextView) findViewById(R.id.mine_app_setting);
        feedback = (SuperTextView) findViewById(R.id.mine_app_feedback);
        video_history = (SuperTextView) findViewById(R.id.video_history);
        mp3_history = (SuperTextView) findViewById(R.id.mp3_history);
        mydown = (SuperTextView) findViewById(R.id.mydown);
        myVideodown = (SuperTextView) findViewById(R.id.myVideodown);
        share = (SuperTextView) findViewById(R.id.mine_app_share);
        mine_app_collect = (SuperTextView) findViewById(R.id.mine_app_collect);
        mine_app_update = (SuperTextView) findViewById(R.id.mine_app_update);
        user_per = (SuperTextView) findViewById(R.id.user_per);
        user_pri = (SuperTextView) findViewById(R.id.user_pri);
        mine_space = (SuperTextView) findViewById(R.id.mine_space);
        recommend_switch = (SuperTextView) findViewById(R.id.recommend_switch);

        getResources();
        // ColorStateList takes the first state set that matches, and the empty set matches every
        // state, so it must stay last: checked thumbs get R.color.main, all others white.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{},
        };
        int[] colors = new int[]{getResources().getColor(R.color.main), getResources().getColor(R.color.white)};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        recommend_switch.getSwitch().setThumbTintList(colorStateList);

        login_ed = (LinearLayout) findViewById(R.id.login_ed);
        unlogin = (LinearLayout) findViewById(R.id.unlogin);
        // An empty cached value means the switch is on, so on a first run with no key it shows as
        // checked.
        if (StringUtils.isEmpty(TrStatic.getCacheStr("CacheKey_Recommend_Switch_1005"))) {
            recommend_switch.setSwitchIsChecked(true);
        } else {
            recommend_switch.setSwitchIsChecked(false);
        }
        recommend_switch.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on deletes the key and turning it off stores "has", keeping
                // the rule used when the switch is first drawn.
                if (isChecked) {
                    TrStatic.delCache("CacheKey_Recommend_Switch_1005");
                } else {
                    TrStatic.putCacheStr("CacheKey_Recommend_Switch_1005", "has");
                }
            }
        });
        unlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrStatic.iflogin(true);
            }
        });
        mydown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), Mp3DownActivity.class);
                startActivity(intent);
            }
        });
        myVideodown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoDownActivity.class);
                startActivity(intent);
            }
        });
        mine_app_good_reputation = (SuperTextView) findViewById(R.id.mine_app_good_reputation);
        // The row is hidden when JustTelLogin is set, but its click listener is still attached
        // below.
        if (BaseApplication.JustTelLogin) {
            mine_app_good_reputation.setVisibility(View.GONE);
        }
        mine_app_good_reputation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //启动到应用商店app详情界面
                    String mAddress = "market://details?id=" + getContext().getPackageName();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse(mAddress));
                    getContext().startActivity(marketIntent);
                } catch (Exception e) {
                    Logger.d(e);
                    TrStatic.Dtoast(getContext(), "亲，您未安装任何应用商店，无法评论。");
                }

            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TrStatic.iflogin(true)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), SettingActivity.class);
                // Opens settings with request code 1.
                startActivityForResult(intent, 1);
            }
        });
        mine_space.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TrStatic.iflogin(true)) {
                    return;
                }
                //跳转我的
                Bundle bundle = new Bundle();

                // "isMine" and the current user's uuid tell the frame page to show this user's own
                // space; 2011 is passed through to TrIntent.toFrameActivity unchanged.
                bundle.putString("isMine", "yes");
                bundle.putString("queryUuid", TrStatic.getUuid());
                TrIntent.toFrameActivity(2011, bundle);
            }
        });

        /**
         * 用户隐私
         */
        user_pri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                // The page address is API + "/pri/" + the encodeDouble form of APPCODE, passed
                // through getParams and turned into a full URL string for JustWebViewActivity.
                bundle.putString("webUrl", TrStatic.getParams(TrStatic.API + "/pri/" + Base64Utils.encodeDouble(TrStatic.APPCODE)).toString());
                bundle.putString("title", "隐私政策");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        user_per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JustWebViewActivity.class);
                Bundle bundle = new Bundle();
                // Same construction as the privacy page, with the "/per/" path.
                bundle.putString("webUrl", TrStatic.getParams(TrStatic.API + "/per/" + Base64Utils.encodeDouble(TrStatic.APPCODE)).toString());
                bundle.putString("title", "用户协议");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });


        // Starts the update row in its "no update" look, showing only the installed version name;
        // getData switches it to the red-dot look once the server reports an update.
        mine_app_update.setCenterTvDrawableLeft(null);
        mine_app_update.getRightTextView().setVisibility(View.GONE);
        mine_app_update.setCenterString("V." + TrStatic.getVersionName(getContext()));
        mine_app_update.setCenterTextColor(Color.GRAY);
        mine_app_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams params = TrStatic.getParams(TrStatic.API + "/appUpdate");
                HttpHeaders headers = TrStatic.getAppUploadHeaders();
                // The library is given the URL string built from these RequestParams, and the app
                // headers are sent with the version request.
                String result = params.toString();
                AllenVersionChecker
                        .getInstance()
                        .requestVersion()
                        .setHttpHeaders(headers)
                        .setRequestUrl(result)
                        .request(new RequestVersionListener() {
                            @Override
                            public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                                UpdateBean updateBean;
                                try {
                                    updateBean = ResultUtil.getData(result, UpdateBean.class).getData();
                                } catch (Exception e) {
                                    TrStatic.Dtoast("检查更新失败");
                                    return null;

                                }
                                if (updateBean == null) {
                                    TrStatic.Dtoast("检查更新失败");
                                    return null;
                                }

                                if (!updateBean.isCanUpdate()) {
                                    TrStatic.Dtoast("已经是最新版本，有好的意见可以联系我们哦");
                                    return null;
                                }
                                // Setting a force-update listener, even an empty one, makes the
                                // checker treat this update as forced.
                                if (updateBean.isForce()) {
                                    downloadBuilder.setForceUpdateListener(() -> {
                                    });
                                }
                                // A version of 0 is taken as "not given", so the newest version
                                // code is set only when the server sent one, e.g. 12 gives
                                // setNewestVersionCode(12).
                                if (updateBean.getVersion() != 0) {
                                    downloadBuilder.setNewestVersionCode(updateBean.getVersion());
                                }
                                // A dialog is built only when a download URL is present; without
                                // one the update is reported but nothing is shown.
                                if (updateBean != null && updateBean.getAppUrl() != null) {
                                    return UIData.create()
                                            .setDownloadUrl(updateBean.getAppUrl())
                                            .setContent(updateBean.getContent())
                                            .setTitle(updateBean.getTitle());
                                }

                                return null;
                            }

                            @Override
                            public void onRequestVersionFailure(String message) {

                            }
                        })

                        .executeMission(getContext());

            }
        });


        feedback.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // The chat intent is tried only when TrStatic.isQQClientAvailable reports the
                // client; if the client is present but the URI still cannot be opened, the
                // exception is caught and a toast is shown.
                if (TrStatic.isQQClientAvailable(getContext())) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
                        TrStatic.Dtoast(getActivity(), "已经为你跳转QQ");
                    } catch (Exception e) {
                        e.printStackTrace();
                        TrStatic.Dtoast(getActivity(), "请检查是否安装QQ");
                    }
                } else {
                    TrStatic.Dtoast("检测到你手机没有QQ客户端，不能使用反馈服务");
                }
            }
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weixinShare();
            }
        });
        mp3_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), Mp3HistoryActivity.class);
                startActivity(intent);
            }
        });
        video_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), VideoHistoryActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 初始化信息
     */
    public void initData() {
        // An empty nickname shows the login prompt instead of a name; any other value is shown as
        // is.
        if ("".equals(userInfo.getNickname())) {
            nickname.setText("去登陆");
        } else {
            nickname.setText(userInfo.getNickname());
        }
        signature.setText(userInfo.getNickname());
        // The avatar is set through TrStatic.setNormalImg from the user's avatar value, empty or
        // not.
        TrStatic.setNormalImg(avatar, userInfo.getAvatar());

    }

    @Override
    protected void onResumeLazy() {
        // Runs on each lazy resume, such as coming back from login, settings or profile screens,
        // so the panel and user data are checked again; the log text says switching frames does
        // not call it.
        Logger.d("恢复了 frame切换不触发");

        if (!TrStatic.iflogin(false)) {
            unlogin.setVisibility(View.VISIBLE);
            login_ed.setVisibility(View.GONE);
        } else {
            unlogin.setVisibility(View.GONE);
            login_ed.setVisibility(View.VISIBLE);
            getData();
        }
        super.onResumeLazy();
    }

    /**
     * 获取
     */
    public void getData() {
        // Requests "/newMyinfo", caches the user, redraws the header through mHandler and updates
        // the update row; the cancel, error and finish callbacks do nothing.
        TrStatic.getWebData(TrStatic.getParams(TrStatic.API + "/newMyinfo"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                ResultBean<UserInfo> resultBeanu = ResultUtil.getDataList(result, UserInfo.class);
                // Takes the first entry of the returned list as the current user, so the reply
                // must hold at least one entry.
                userInfo = resultBeanu.getDataList().get(0);

                // Saves the fetched user under the "userinfo" key for other screens to read.
                SharedPreferenceUtil.putBean(getContext(), "userinfo", userInfo);
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessage(message);

                // Checked for null because this callback can arrive after the fragment's view
                // changes.
                if (mine_app_update != null) {
                    // When the user record has canUpdate set, the row gets a red dot and its
                    // right-hand text; otherwise both are removed. Both branches write the same
                    // grey version string.
                    if (userInfo.isCanUpdate()) {
                        mine_app_update.setCenterTvDrawableLeft(getResources().getDrawable(R.drawable.red_circle));
                        mine_app_update.getRightTextView().setVisibility(View.VISIBLE);
                        mine_app_update.setCenterString("V." + TrStatic.getVersionName(getContext()));
                        mine_app_update.setCenterTextColor(Color.GRAY);
                    } else {
                        mine_app_update.setCenterTvDrawableLeft(null);
                        mine_app_update.getRightTextView().setVisibility(View.GONE);
                        mine_app_update.setCenterString("V." + TrStatic.getVersionName(getContext()));
                        mine_app_update.setCenterTextColor(Color.GRAY);
                    }

                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Receives the delayed message 1 queued in onCreateViewLazy, and handleMessage does nothing
     * with it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

        }
    };

}
