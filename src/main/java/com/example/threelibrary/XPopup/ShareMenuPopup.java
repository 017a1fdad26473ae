/*
 * Bottom sheet that shares one ShareInfo through the Umeng share SDK. onCreate picks which group
 * of targets is visible, then wires each target view to startShare with its SHARE_MEDIA value.
 * startShare goes to doShare, which takes one of two routes. If the ShareInfo carries long-image
 * data, Glide downloads the image on a background xUtils task and the share runs afterwards on the
 * posted callback; otherwise it shares a web link. Both routes end in delayClose, which dismisses
 * the sheet one second later. shareInfo must be supplied through the two-argument constructor,
 * because onCreate and doShare call its getters.
 */
package com.example.threelibrary.XPopup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.circle.PublichForwardArticleActivity;
import com.example.threelibrary.util.TrStatic;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.easyadapter.EasyAdapter;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.VerticalRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.xutils.x;

public class ShareMenuPopup extends BottomPopupView {

    VerticalRecyclerView recyclerView;

    private EasyAdapter<String> commonAdapter;
    private ArrayList<String> data;
    /**
     * Holds the content being shared. The one-argument constructor leaves it null.
     */
    private ShareInfo shareInfo;

    public ShareMenuPopup(Context context) {
        super(context);
    }

    public ShareMenuPopup(Context context, ShareInfo mShareInfo) {
        super(context);
        shareInfo = mShareInfo;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_share_menu;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        // When BaseApplication.JustTelLogin is set, only the SMS wrapper is shown and the full
        // platform list is hidden. Otherwise the full list is shown and the SMS wrapper is hidden.
        if (BaseApplication.JustTelLogin) {
            findViewById(R.id.share_wrap).setVisibility(GONE);
            findViewById(R.id.sms_share_wrap).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.share_wrap).setVisibility(VISIBLE);
            findViewById(R.id.sms_share_wrap).setVisibility(GONE);
        }

        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each target view is registered through TrStatic.doReading with a label and a callback
        // that starts a share to the matching platform. The label here means "share by SMS".
        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_SMS), "通过短信分享", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.SMS);
            }
        });
        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_Email), "通过邮件分享", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.EMAIL);
            }
        });
        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_qq), "分享给QQ好友", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.QQ);
            }
        });

        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_qzone), "分享到QQ空间", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.QZONE);
            }
        });

        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_weixin), "分享给微信好友", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.WEIXIN);
            }
        });
        TrStatic.doReading((LinearLayout) findViewById(R.id.ic_weixin_circle), "分享到微信朋友圈", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                startShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        // The "share to my posts" entry does not go through Umeng. It opens
        // PublichForwardArticleActivity with the item's mId under the key "mId".
        SuperTextView superTextView = (SuperTextView) findViewById(R.id.share_to_quanzi);
        TrStatic.doReading(superTextView, "分享到我的动态", new TrStatic.OnReadClick() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("mId", shareInfo.getmId());
                intent.putExtras(bundle);
                intent.setClass(BaseApplication.app, PublichForwardArticleActivity.class);
                // The intent is started from the current activity, not from the application
                // context used in setClass. An activity can launch without FLAG_ACTIVITY_NEW_TASK.
                AppManager.getAppManager().currentActivity().startActivity(intent);

                delayClose();
            }
        });

        // The listener is attached either way, and visibility alone decides whether the entry can
        // be tapped. isCanShareQuanzi true shows it, false removes it from the layout.
        if (shareInfo.isCanShareQuanzi()) {
            superTextView.setVisibility(VISIBLE);
        } else {
            superTextView.setVisibility(GONE);
        }
    }


    /**
     * Shared by both share routes. Every outcome (start, success, error, cancel) only shows a
     * debug toast, so the popup's state and its closing do not depend on the result.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            TrStatic.DtoastDebug("onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            TrStatic.DtoastDebug("成功了");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            TrStatic.DtoastDebug("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            TrStatic.DtoastDebug("取消了");
        }
    };

    public void doShare(SHARE_MEDIA platform) {
        // A non-null getDataBase64Str selects the image route. Any other value, including an empty
        // string, is not checked here and is passed on to Glide.
        if (shareInfo.getDataBase64Str() != null) {//长图
            // Copied into final locals so the anonymous Runnables below can capture them.
            final SHARE_MEDIA sharePlatform = platform;
            // Passed as an Object to Glide's load(Object), which picks how to fetch it from the
            // runtime type.
            final Object imageSource = shareInfo.getDataBase64Str();
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    // This blocks a background thread until the image is downloaded, and yields
                    // null if the download throws.
                    final File imgFile = getImageFile(BaseApplication.app, imageSource);
                    // The share step is posted back through x.task(), so the UI work and the
                    // ShareAction are built outside the background download task.
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            // A null file means the download failed. Nothing is shared, but the
                            // sheet still closes through delayClose below.
                            if (imgFile != null) {
                                UMImage image = new UMImage(AppManager.getAppManager().currentActivity(), imgFile);
                                // The same downloaded file is used as both the main image and its
                                // thumbnail, with quality-based compression.
                                image.compressStyle = UMImage.CompressStyle.QUALITY;
                                image.setThumb(new UMImage(AppManager.getAppManager().currentActivity(), imgFile));
                                new ShareAction(AppManager.getAppManager().currentActivity()).withText("长图分享")
                                        .setPlatform(sharePlatform)
                                        .withMedia(image)
                                        .setCallback(shareListener)
                                        .share();
                            }
                            delayClose();
                        }
                    });
                }
            });

        } else {

            // Link route: URL, title and description come from shareInfo. A thumbnail is added
            // only when getImgUrl is non-null.
            UMWeb web = new UMWeb(shareInfo.getShareUrl());
            web.setTitle(shareInfo.getTitle());//标题
            if (shareInfo.getImgUrl() != null) {
                web.setThumb(new UMImage(AppManager.getAppManager().currentActivity(), shareInfo.getImgUrl()));  //缩略图
            }
            web.setDescription(shareInfo.getSummary());//描述
            new ShareAction(AppManager.getAppManager().currentActivity())
                    .setPlatform(platform)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
            // Called right after share() returns, without waiting for the listener, so the sheet
            // closes one second after the SDK is invoked.
            delayClose();
        }
    }

    public String getFileUri(Context context, File file) {
        Uri imageUri;
        if (file != null && file.exists()) {
            imageUri = FileProvider.getUriForFile(context, TrStatic.PACKAGENAME + ".fileProvider", file);//通过FileProvider创建一个content类型的Uri
            context.grantUriPermission("com.tencent.mm", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION); //给targetPkgName赋予URI临时访问权限
            return imageUri.toString();
        } else {
            return null;
        }
    }

    /**
     * Blocks until Glide has downloaded the source to its cache and returns that file. Glide's
     * future get() must not be called on the main thread. Any exception, including interruption or
     * a failed load, is printed and turned into null.
     */
    public File getImageFile(Context context, Object url) {
        try {
            return Glide.with(context).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Despite the name, no gray conversion happens here. The bitmap is encoded as PNG, where the
     * quality value 100 has no effect because PNG is lossless, and the encoded bytes are returned.
     */
    public static byte[] BitmapToGrayByte(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

        byte[] datas = bos.toByteArray();
        return datas;
    }

    public void startShare(SHARE_MEDIA platform) {
        doShare(platform);
    }

    public void delayClose() {

        // Schedules dismiss() on the xUtils task handler after 1000 ms rather than dismissing at
        // once.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 1000);
    }

    @Override
    protected void onShow() {
        super.onShow();
        Log.e("tag", "知乎评论 onShow");
    }

    @Override
    protected void onDismiss() {
        Log.e("tag", "知乎评论 onDismiss");
    }

    @Override
    protected int getMaxHeight() {
        // Uses a factor of 1, so the sheet may grow to the full app height.
        return (int) (XPopupUtils.getAppHeight(getContext()) * 1f);
    }

}
