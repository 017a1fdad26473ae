/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday, avatar and village.
 * initData fills the views from the UserInfo bean stored under "userinfo" in shared preferences,
 * and reloads them when a "myinfoChange" event arrives. On Android 5.0 and above, onCreate sets up
 * a Qiniu UploadManager and fetches an upload token; a picked image is then uploaded and its
 * returned key kept in avatar. Tapping send makes alterUser send all fields, plus avatar when one
 * was uploaded. On success it saves the user returned by the server back to preferences, posts
 * "myinfoChange" and closes the screen.
 */
package com.example.threelibrary.login;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.allen.library.SuperTextView;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.QiniuBean;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.gyf.immersionbar.ImmersionBar;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description : 信息修改界面
 */
public class InfoActivity extends DActivity implements View.OnClickListener {
    private ViewGroup send;
    private TextView daySelect, nickname, birthday;
    private Spinner sp;
    private ImageView header;
    private static final int REQUEST_IMAGE = 3;
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Request code for the storage permission prompt opened by openImageSelect.
     */
    private static final int WRITE_EXTERNAL_STORAGE = 2;
    private static final int RESULT_LOAD_IMAGE_TWO = 2;
    /**
     * Created only when the device is not Android 4.
     */
    private UploadManager uploadManager;
    private String picPath;
    private String sdPath;
    /**
     * Qiniu upload token set by getToken; while it is null or empty, a picked image is not
     * uploaded.
     */
    private String token;
    private String imgUrl;
    /**
     * Qiniu key of an image uploaded in this session; while it is empty, alterUser sends no avatar
     * parameter.
     */
    private String avatar = "";
    /**
     * Full image URL built from TrStatic.QiniuImgUrl and the key, used to show the new avatar at
     * once.
     */
    private String nowCharacterHeader;
    private SuperTextView my_cun;
    private UserInfo userInfo;

    /**
     * 接收个人信息改变的消息
     * @param event EventBus传递的实体类
     */
    @Override
    public void doEvent(EventUtil event) {
        // Both the type code 10005 and the "myinfoChange" message must match before the views are
        // refilled; every event is then passed on to the base class.
        if (event.getTypeCode() == 10005 && "myinfoChange".equals(event.getMsg())) {
            initData();
        }
        super.doEvent(event);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_info);
        hasEvenBus = true;
        Minit(this);
        initView();
        // On Android 4 no upload manager is created and no token is fetched here; a toast tells
        // the user avatars cannot be changed.
        if (TrStatic.isAndroid4()) {
            //android5.0以下不能上传头像，提示用户
            TrStatic.toasty("你的手机版本低于android5.0，将不能更新头像");
        } else {
            Configuration config = new Configuration.Builder().build();
            sdPath = Environment.getExternalStorageDirectory().getPath();//文件目录
            picPath = sdPath + "/temp.png";
            uploadManager = new UploadManager(config);
            // The token is requested up front so it can be in hand before the user picks an image.
            getToken();
        }
        initData();
    }

    /**
     * 修改头像
     */
    private void openImageSelect() {
        // Permission is only requested when missing; the picture selector is opened right after
        // the request call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Log.d("mama","权限");
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        }
       TrStatic.selectPicture(thisActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 图片选择的请求码
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            // Only the first selected item is used.
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            if (list == null || list.size() == 0) {
                //选择头像为空
                TrStatic.Dtoast("头像选择错误");
                return;
            }
            // The cropped file is uploaded when the selector produced one; otherwise the original
            // image's path is used.
            if (resultCode == RESULT_OK) {
                //图片选择结果回调
                if (StringUtils.isEmpty(list.get(0).getCutPath())) {//判断是否有裁剪地址
                    //没有裁剪地址时取原图地址
                    imgUrl = list.get(0).getPath();
                } else {
                    imgUrl = list.get(0).getCutPath();
                }
                // The loading dialog is shown before the token check, so each exit below has to
                // dismiss it.
                loading.show();
                // Without a token the pick is dropped: a toast appears, a new token request
                // starts, and the user has to choose the image again.
                if (token == null || token.equals("")) {
                    TrStatic.Dtoast(this, "网络异常");
                    loading.dismiss();
                    getToken();
                    return;
                } else {
                    String userId = "h";
                    // The object key comes from TrStatic.getFolder for TrStatic.APP and the fixed
                    // user id "h".
                    String key = TrStatic.getFolder(TrStatic.APP, userId);
                    uploadManager.put(imgUrl, key, token,
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject res) {//七牛上传成功操作
                                    // A null response JSON means the upload gave no usable reply;
                                    // avatar keeps its previous value.
                                    if (res == null) {
                                        loading.dismiss();
                                        TrStatic.Dtoast(thisActivity, "网络异常");
                                        return;
                                    }
                                    // The key from Qiniu's reply, not the local path, is what
                                    // alterUser later sends as avatar.
                                    avatar = res.optString("key");
                                    nowCharacterHeader = TrStatic.QiniuImgUrl + res.optString("key");
                                    TrStatic.setNormalImg(header, nowCharacterHeader);
                                    loading.dismiss();
                                }
                            }, null);
                }
            }

        }
        // Every result, including those for other request codes, still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getToken() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/" + "qiniuToken");
        params.addQueryStringParameter("asyn", "1");
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                Log.d("tbtbtb", result + "错误5");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // The reply is unwrapped into a QiniuBean, and its token is passed through
                // TrStatic.formatResult before being stored; a failed request leaves token as it
                // was.
                ResultBean dataBean = ResultUtil.getData(result, QiniuBean.class);
                QiniuBean qiniuBean = (QiniuBean) dataBean.getData();
                token = TrStatic.formatResult(qiniuBean.getToken());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d("tbtbtb", "错误4" + ex);
            }

            @Override
            public int hashCode() {
                Log.d("tbtbtb", "错误3");
                return super.hashCode();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Log.d("tbtbtb", "错误1");
            }

            @Override
            public void onFinished() {
                Log.d("tbtbtb", "完成");
            }
        });
    }

    public void initView() {
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.main).init();  //初始化
        daySelect = (TextView) findViewById(R.id.daySelect);
        nickname = (TextView) findViewById(R.id.nickname);
        birthday = (TextView) findViewById(R.id.birthday);
        sp = (Spinner) findViewById(R.id.sp);
        send = (ViewGroup) findViewById(R.id.send);
        header = (ImageView) findViewById(R.id.header);
        my_cun = (SuperTextView) findViewById(R.id.my_cun);
        daySelect.setOnClickListener(this);
        nickname.setOnClickListener(this);
        send.setOnClickListener(this);
        header.setOnClickListener(this);
        my_cun.setOnClickListener(this);
    }

    public void initData() {
        // Reads the cached profile saved under "userinfo", the same key alterUser writes after a
        // successful save.
        userInfo = SharedPreferenceUtil.getBean(this, "userinfo", UserInfo.class);
        if (userInfo.getNickname().isEmpty()) {
            nickname.setText("");
        } else {
            nickname.setText(userInfo.getNickname());
        }

        // The stored sex value is used directly as the spinner position, and alterUser sends the
        // selected position back, so both sides use the spinner's item order (for example 0 for
        // the first item).
        sp.setSelection(userInfo.getSex());

        daySelect.setText(userInfo.getBirthday());
        TrStatic.setNormalImg(header, userInfo.getAvatar());
        //如果村列表有数据，显示村的第一个
        if (TrStatic.getCunList() != null && TrStatic.getCunList().size() > 0) {
            // Only the first entry of TrStatic.getCunList() is shown; when the list is null or
            // empty, the label keeps its layout text.
            my_cun.setRightString(TrStatic.getCunList().get(0).getName());
        }
    }

    public String getUuid() {
        UserInfo bean = SharedPreferenceUtil.getBean(thisActivity, "userinfo", UserInfo.class);
        // Falls back to "-1" when no profile is stored or the stored one has no uuid.
        return bean != null && bean.getUuid() != null ? bean.getUuid() : "-1";
    }

    /**
     * 修改手机用户信息
     */
    public void alterUser() {
        RequestParams params = TrStatic.getParams("/" + "userinfo");
        params.addQueryStringParameter("uuid", getUuid());
        params.addQueryStringParameter("nickname", nickname.getText().toString());
        // Sex is sent as the zero-based spinner position. Birthday is sent as the label text, in
        // the form set by the date picker or loaded from the profile.
        params.addQueryStringParameter("sex", sp.getSelectedItemPosition() + "");
        params.addQueryStringParameter("birthday", daySelect.getText() + "");
        // avatar is only non-empty after a successful upload on this screen, so without one the
        // request carries no avatar parameter.
        if (!avatar.isEmpty()) {
            params.addQueryStringParameter("avatar", avatar);
        }
        loading.show();
        x.http().get(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                TrStatic.Log("1");
                return false;
            }

            @Override
            public void onSuccess(String result) {
                ResultBean resultBean = ResultUtil.getData(result, UserInfo.class);
                // On type code 1, a "myinfoChange" event is posted, the user object from the reply
                // replaces the stored profile, and the screen closes. Otherwise the server message
                // is shown and the form stays open.
                if (resultBean.getTypeCode() == 1) {
                    EventBus.getDefault().post(new EventUtil("myinfoChange"));
                    UserInfo bean = (UserInfo) resultBean.getData();
                    SharedPreferenceUtil.putBean(thisActivity, "userinfo", bean);
                    TrStatic.Dtoast(thisActivity, "修改成功");
                    finish();
                } else {
                    TrStatic.showSimpleDialog(resultBean.getMsg());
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
                TrStatic.Log("5");
            }

            @Override
            public void onFinished() {
                TrStatic.Log("6");
                // onFinished runs after success, error or cancel alike, so the loading dialog is
                // closed on every outcome.
                loading.dismiss();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        if (v.getId() == R.id.daySelect) {
            DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int month, int day) {
                    // DatePicker months count from 0, hence the +1. Picking 5 March 1995 gives
                    // month 2 and the text "1995-3-5", with no zero padding.
                    daySelect.setText(year + "-" + (month + 1) + "-" + day );
                }
            };
            // Theme 0 uses the default dialog theme. The picker opens at 2 February 1990 (month
            // index 1) regardless of the stored birthday.
            new DatePickerDialog(InfoActivity.this, 0, dateListener, 1990, 1, 2).show();
        } else if (v.getId() == R.id.nickname) {

        } else if (v.getId() == R.id.send) {
            alterUser();
        } else if (v.getId() == R.id.header) {
            openImageSelect();
        } else if (v.getId() == R.id.my_cun) {
            // The village screen opens only when TrStatic.iflogin(true) returns true.
            if (TrStatic.iflogin(true)) {
                TrIntent.toProvinceActivity(null);
            }
        }
    }

}
