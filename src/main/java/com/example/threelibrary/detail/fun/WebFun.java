/*
 * Hosts the app's web pages in an X5 WebView and lets page scripts call native features through a
 * JavaScript bridge. The view sits either as a header in a comment list, as a header in another
 * list, or inside a plain linear layout. init() must run first: it inflates and places the view,
 * configures it through initWebView(), loads webUrl and registers the bridge objects. Fields such
 * as webUrl, webViewClient, otherRecyclerView, heightMatch and progressViewStatus only take effect
 * if they are set before that call. Native code sends messages to the page through sendMsgToWeb,
 * which calls the page-side getApp().doSendMsgToWeb function; calls from the page land in the
 * inner APP class. The default web client serves bundled assets for a local host, re-serves images
 * from matched hosts with cross-origin headers, and sends links to other hosts outside the app.
 */
package com.example.threelibrary.detail.fun;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.filepicker.FilePickerActivity;
import com.example.threelibrary.model.ImgBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.MenuCategory;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.WeVideoModel;
import com.example.threelibrary.present.CommentPresent;
import com.example.threelibrary.util.BigImageLoader;
import com.example.threelibrary.util.CommonMsgUtil;
import com.example.threelibrary.util.DensityUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.RelativeDateFormat;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.video.BigVideoActivity;
import com.example.threelibrary.view.ProgressView;
import com.example.threelibrary.view.title.CommonTitleBar;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.lxj.xpopup.util.XPopupUtils;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutionException;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Names such as context, thisActivity, baseActivity, commentPresent, header, loading,
 * onCommonListener, id and mId are not declared in this class, so they come from BaseFun.
 */
public class WebFun extends BaseFun {


    /**
     * One shared instance fills the parent in both directions; showCustomView passes it to both
     * the video view and the fullscreen holder.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Null until init() inflates the layout, and null again after destroy(); loadUrl checks for
     * this, but most other methods assume a live view.
     */
    public WebView dWebView;
    /**
     * Filled by initWebView() from dWebView, so it is only valid after init().
     */
    public WebSettings settings;
    /**
     * Read only inside init(). When false, the progress bar is still created but never added to
     * the layout, and onProgressChanged keeps updating the detached view.
     */
    public Boolean progressViewStatus = true;
    public ProgressView progressView;
    public WrapRecyclerView otherRecyclerView;
    /**
     * If this is set before init(), initWebView() uses it as is and skips building the default
     * client, so none of the interception or link rules below apply.
     */
    public WebViewClient webViewClient;
    /**
     * Set by getPhotoFileManager to the id of the requesting page. sendMsgToWeb(EventUtil) copies
     * it into the outgoing message and then clears it, so each id is used for one reply.
     */
    public String toPageUuid = null;
    private String pageUuid = null;
    /**
     * Loaded once by init(). Its host is also allowed to stay inside the view in
     * shouldOverrideUrlLoading.
     */
    public String webUrl = null;
    /**
     * While this stays non-null, later requests through the older openFileChooser signatures
     * return without opening the picker.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Replaced on every onShowFileChooser call; only the newest callback is kept.
     */
    public ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request codes that selectImage passes to the activity's startActivityForResult, one for each
     * chooser style.
     */
    private final int RESULT_CODE_PICK_FROM_ALBUM_BELLOW_LOLLILOP = 1;
    private final int RESULT_CODE_PICK_FROM_ALBUM_ABOVE_LOLLILOP = 2;
    /**
     * Reset by selectImage to a fixed temp file, then rewritten by afterChosePic to carry the
     * picked file's extension.
     */
    String compressPath = ""; //压缩路径
    /**
     * Only created in comment mode; onPageFinished checks it for null before showing the comment
     * list label.
     */
    View banner;
    public View web;
    /**
     * Only used in the plain linear-layout placement: true makes the wrapper and the WebView fill
     * the parent height, false wraps the content.
     */
    public Boolean heightMatch = false;

    /**
     * Holds the popup most recently built by the title-bar menu that addRightMenu installs.
     */
    public AttachPopupView attachPopupView;


    /**
     * Wrapper inside the inflated layout that holds the progress bar and the WebView.
     */
    RelativeLayout d_webview_wrap;
    /**
     * If setWebview_wrap has not supplied it, init() looks it up by id in the hosting activity.
     */
    LinearLayout webview_wrap;
    /**
     * Set in the constructor; setWebLoaded uses it to set the activity's webLoaded flag.
     */
    private DActivity dActivity;

    private static String LOG_TAG;

    /**
     * Reused by getRemenTuijian: cleared and refilled on each image-type result before it is
     * handed to mAdapter.
     */
    List<ImgBean> imgBeanList = new ArrayList<>();
    public int tiaozhuanOther = 1;

    public boolean toOhterWebView = true;

    public boolean hasInit = false;

    /**
     * getRemenTuijian uses these without a null check when the result is of image type, so they
     * must be set up before such a result arrives.
     */
    RecyclerView recyclerView1;
    private BaseRecyclerAdapter<ImgBean> mAdapter;

    /**
     * The cast means the constructor throws ClassCastException unless the activity is a DActivity.
     */
    public WebFun(Activity activity, CommentPresent commentPresent) {
        super(activity, commentPresent);
        dActivity = (DActivity) activity;
    }

    /**
     * Builds the view, picks where to place it, configures it, loads webUrl and registers the
     * bridge, in that order. Calling it a second time inflates and attaches another copy.
     */
    public void init() {
        hasInit = true;
        // Inflated with no parent, so the layout params are set by hand on the next lines.
        web = LayoutInflater.from(context).inflate(R.layout.comment_item_webview, null);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        web.setLayoutParams(params1);
        d_webview_wrap = web.findViewById(R.id.d_webview_wrap);
        progressView = new ProgressView(context);
        // The bar is 2 dp tall, gray and starts at 10; it stays GONE until progress updates
        // arrive.
        if (progressViewStatus) {
            progressView.setVisibility(View.GONE);
            progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 2)));
            progressView.setColor(Color.GRAY);
            progressView.setProgress(10);
            d_webview_wrap.addView(progressView);
        }

        dWebView = web.findViewById(R.id.d_webview);
        // Comment mode adds three headers in this order: a 1 px spacer TextView, the web view,
        // then the banner that labels the comment list. Their header positions follow this order.
        if (commentPresent != null) { //如果是评论式
            TextView textView = new TextView(thisActivity);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            textView.setLayoutParams(textViewParams);
            textView.setTextSize(12);
            commentPresent.recyclerView.addHeaderView(textView);
            //把web放在里面
            commentPresent.recyclerView.addHeaderView(web);
            //再添加一个banner用来显示评论的header
            banner = LayoutInflater.from(context).inflate(R.layout.comment_item_banner, null);
            LinearLayout.LayoutParams lay2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            banner.setLayoutParams(lay2);
            commentPresent.recyclerView.addHeaderView(banner);
        } else {//否则就是放在线性布局里
            // Another list was supplied, so the web view becomes its header and the height
            // settings below are not applied.
            if (otherRecyclerView != null) {
                otherRecyclerView.addHeaderView(web);
            } else {
                // Both the wrapper and the WebView get the same width and height rules, so
                // heightMatch decides whether the page fills its container or grows with its
                // content.
                d_webview_wrap.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (heightMatch) {
                    d_webview_wrap.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    d_webview_wrap.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                dWebView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (heightMatch) {
                    dWebView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    dWebView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                if (webview_wrap == null) {
                    webview_wrap = thisActivity.findViewById(R.id.webview_wrap);
                }
                webview_wrap.addView(web);
            }
        }
        // Settings and clients are installed before the first load, so the first request already
        // goes through the interception rules.
        initWebView(); //初始化webView
        TrStatic.loadUrl(dWebView, webUrl); //加载网页
        //添加一个js方法名字为APP
        dWebView.addJavascriptInterface(new APP(), "APP");
        dWebView.addJavascriptInterface(new TrStatic(), "APPTrStatic");
    }

    public LinearLayout getWebview_wrap() {
        return webview_wrap;
    }

    public void setWebview_wrap(LinearLayout webview_wrap) {
        this.webview_wrap = webview_wrap;
    }

    //切换到其他的url
    public void loadUrl(String url) {
        // Does nothing before init() or after destroy() (dWebView is null), and ignores a null
        // url.
        if (dWebView != null && url != null) {
            TrStatic.loadUrl(dWebView, url);
        }
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        this.webViewClient = webViewClient;
    }


    public void setProgressViewStatus(Boolean progressViewStatus) {
        this.progressViewStatus = progressViewStatus;
    }


    /**
     * Fetches one item from the squareDetail endpoint using id and mId, then fills the header
     * views with avatar, name, summary, relative time and either a video cover or an image grid.
     * The loading dialog is shown before the request and dismissed in onFinished, whatever the
     * outcome.
     */
    public void getRemenTuijian() { //获取热门推荐页面

        final RequestParams params = TrStatic.getParams(TrStatic.API + "/squareDetail");
        params.addQueryStringParameter("id", id + "");
        params.addQueryStringParameter("mId", mId + "");
        // Only a warning: the request has already been built with an empty mId and is still sent.
        if (StringUtils.isEmpty(mId)) {
            TrStatic.Dtoast("m 为空，请检查");
        }
        loading.show();
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }

            @Override
            public void onSuccess(String result, int type) {

                ResultBean<SquareBean> resultBean = ResultUtil.getDataList(result, SquareBean.class);
                // Only the first element of the returned list is used; an empty list throws
                // IndexOutOfBoundsException inside the callback.
                final SquareBean model = resultBean.getDataList().get(0);

                // A missing avatar is replaced with a fixed default image URL before it is shown.
                if (StringUtils.isEmpty(model.getAvatar())) {
                    model.setAvatar("https://imgsa.baidu.com/forum/pic/item/58ebc8096b63f624f755730b8a44ebf81b4ca3a7.jpg");
                }


                // The summary block is only made visible when there is text; otherwise its
                // visibility stays as it was inflated.
                if (!StringUtils.isEmpty(model.getSummary())) {
                    header.findViewById(R.id.content_wrap).setVisibility(View.VISIBLE);
                    ((TextView) header.findViewById(R.id.content)).setText(model.getSummary());
                }

                TrStatic.setNormalImg((ImageView) header.findViewById(R.id.header), model.getAvatar());
                ((TextView) header.findViewById(R.id.name)).setText(model.getNickname());

                // The timestamp is first turned into a date string and then into relative text. If
                // parsing fails, the exception is printed and the time view keeps its previous
                // text.
                String postTime = TimeUtils.stampToDate("" + model.getCreateTime());

                String formatString = "";
                try {
                    formatString = RelativeDateFormat.format(postTime);
                    ((TextView) header.findViewById(R.id.time)).setText(formatString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ImageView videoView = (ImageView) header.findViewById(R.id.video);
                //判断是视频还是图片
                if (model.getStype() == 1) { //显示视频
                    header.findViewById(R.id.zuopin_wrap).setVisibility(View.VISIBLE);
                    TrStatic.setNormalImg(videoView, model.getCover());
                    header.findViewById(R.id.zuopin_wrap).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "视频内容");
                            bundle.putString("videoUrl", model.getVideoUrl());
                            intent.putExtras(bundle);
                            intent.setClass(thisActivity, BigVideoActivity.class);
                            thisActivity.startActivity(intent);
                        }
                    });

                } else if (model.getStype() == 3) {  //显示图片
                    header.findViewById(R.id.img_wrap).setVisibility(View.VISIBLE);
                    imgBeanList.clear();
                    for (int i = 0; i < model.getSImages().size(); i++) {
                        ImgBean imgBean = new ImgBean();
                        // Each raw image path goes through TrStatic.addQiniu before it is shown.
                        imgBean.setImgUrl(TrStatic.addQiniu(model.getSImages().get(i)));
                        imgBeanList.add(imgBean);
                    }

                    // Columns depend on the image count. For example, 1 image gives 1 column, 2 or
                    // 4 images give 2 columns (a 2×1 or 2×2 layout), and 3, 5 or more give 3
                    // columns.
                    int spanCount = 3;
                    if (imgBeanList.size() == 1) { //一张图片要全屏显示
                        spanCount = 1;
                    } else if (imgBeanList.size() == 2 || imgBeanList.size() == 4) { //两张或者四张就要分两行展示
                        spanCount = 2;
                    }
                    recyclerView1.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
                    mAdapter.refresh(imgBeanList);
                }


            }

        });
    }

    public void setTiaozhuanOther(int tiaozhuanOther) {
        this.tiaozhuanOther = tiaozhuanOther;
    }

    /**
     * Turns on JavaScript, DOM storage and file access, sets X5-only options when the X5 core is
     * available, installs the default WebViewClient unless one was supplied, and adds a chrome
     * client for progress, fullscreen video and file choosing.
     */
    public void initWebView() {
        dWebView.setDrawingCacheEnabled(true);
        settings = dWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 打开js
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //设置访问File域上的Javascript代码(file://???)
        settings.setAllowFileAccessFromFileURLs(false);
        // 设置是否允许通过file url加载的Javascript可以访问其他的源
        settings.setAllowUniversalAccessFromFileURLs(false);
        // getX5WebViewExtension() is null when the X5 core is not in use, so both X5 blocks are
        // skipped and the view runs with the plain settings only.
        if (dWebView.getX5WebViewExtension() != null) {
            dWebView.getX5WebViewExtension().setVerticalScrollBarEnabled(false);//不出现系统的垂直滚动条
            dWebView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);//不出现系统的水平滚动条
        }

        //x5全屏播放模式
        if (dWebView.getX5WebViewExtension() != null) {// 首先判断一下getX5WebViewExtension的功能是否开放，没有开放，什么都不做，则退回到WebView元素方法。
            // Passed to the X5 "setVideoParams" call: X5-style fullscreen instead of standard,
            // small-window playback off, and default video screen mode 1.
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", false);// true表示标准全屏，false表示X5全屏；不设置默认false，

            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗；不设置默认true，

            data.putInt("DefaultVideoScreen", 1);// 1：横屏模式；2：全屏模式；不设置默认是2，
            dWebView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        dWebView.getSettings().setDomStorageEnabled(true);

        // The default client is built only when none was supplied through setWebViewClient.
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {

                @Override
                public void onPageFinished(WebView webView, String s) {
                    // The "评论列表" label is shown only once the page has finished, so it does not
                    // appear above an empty page.
                    if (banner != null) { //这时候把banner显示出来
                        banner.findViewById(R.id.banner_putong).setVisibility(View.VISIBLE);
                        ((TextView) banner.findViewById(R.id.banner_putong_tv)).setText("评论列表");
                    }
                    Logger.d("Cookies", "Cookies = " + CookieManager.getInstance().getCookie(s));
                    super.onPageFinished(webView, s);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    Log.e("url", "url=" + url);
                    if (url.contains("http://127.0.0.2")) {
                        // Any URL on the local host with a hash route under #/pages/ gets the
                        // single bundled h5/index.html, so client-side routing handles the page.
                        // If the asset is missing, the stream is null.
                        if (url.contains("#/pages/")) {
                            InputStream inputStream = null;
                            try {
                                inputStream = context.getAssets().open("h5/index.html");
                                inputStream.toString();
                                inputStream.toString();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return new WebResourceResponse("text/html", "UTF-8", inputStream);
                        } else if (url.contains("/static")) {
                            String localPath = url.replace("http://127.0.0.2/static", "h5/static"); //拦截的时候去拦截本地的文件  比如图片、css、或者js文件
                            //根据后缀辨别文件的类型
                            String type = "application/octet-stream";
                            if (url.endsWith(".png")) {
                                type = "image/png";
                            } else if (url.endsWith(".gif")) {
                                type = "image/gif";
                            } else if (url.endsWith(".jpg")) {
                                type = "image/jpg";
                            } else if (url.endsWith(".jpeg")) {
                                type = "image/jpeg";
                            } else if (url.endsWith(".js")) {
                                type = "text/javascript";
                            } else if (url.endsWith(".css")) {
                                type = "text/css";
                            }

                            // 再去本地装配数据
                            InputStream inputStream = null;
                            try {
                                inputStream = context.getAssets().open(localPath);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Files with an extension not in the list above are still served, as
                            // application/octet-stream, and a toast reports the URL.
                            if ("application/octet-stream".equals(type)) {
                                TrStatic.toastyBugly("未知类型" + url);
                            }

                            return new WebResourceResponse(type, "UTF-8", inputStream);
                        }
                    }


                    // Matching images are first fetched through Glide's download cache.
                    // submit().get() blocks the request thread until the file is ready, and the
                    // file is returned with permissive cross-origin headers.
                    if (url.contains("http://img.books.example") || url.contains("media-host")) { //拦截网页图片 并且获取
                        try {
                            try {
                                File file = Glide.with(context).downloadOnly().load(url).submit().get();
                                WebResourceResponse response = new WebResourceResponse("image/jpeg", "utf-8", new FileInputStream(file));
                                //addHeader  解决跨域
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("Access-Control-Allow-Origin", "*");
                                map.put("Access-Control-Allow-Headers", "X-Requested-With");
                                map.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                                map.put("Access-Control-Allow-Credentials", "true");
                                response.setResponseHeaders(map);
                                return response;
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            //拦截后台页面图片    //返回拦截数据

                            URL uss = new URL(url);
                            WebResourceResponse response = new WebResourceResponse("image/jpeg", "utf-8", uss.openStream());
                            //addHeader  解决跨域
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("Access-Control-Allow-Origin", "*");
                            map.put("Access-Control-Allow-Headers", "X-Requested-With");
                            map.put("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
                            map.put("Access-Control-Allow-Credentials", "true");
                            map.put("Last-Modified", "Tue, 03 Dec 2019 14:49:43 GMT");
                            // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, which fits in an int. It
                            // is added to the current epoch milliseconds and written out as a
                            // plain number.
                            map.put("expires", "" + (System.currentTimeMillis() + 10 * 24 * 60 * 60 * 1000)); //设置缓存的时间是10天
                            response.setResponseHeaders(map);
                            return response;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (url.indexOf("get.json") > -1) {
                        Logger.d(url);
                    }
                    if (url.indexOf(".mp4") > -1) {
                        Logger.d(url);
                    }
                    if (url.indexOf(".m3u8") > -1) {

                    }
                    // Any URL not handled above is loaded normally.
                    return super.shouldInterceptRequest(view, url);

                }

                @Override
                public void onReceivedError(WebView webView, int i, String s, String s1) {
                    TrStatic.Dtoast(thisActivity, "网络异常");
                    super.onReceivedError(webView, i, s, s1);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                    // The bridge (APP) is for the app's own pages: a link to another site opens in the browser.
                    String host = Uri.parse(s).getHost();
                    if (host == null || host.equals(Uri.parse(BaseApplication.LocalUrl).getHost())
                            || host.equals(Uri.parse(TrStatic.API).getHost()) || host.equals(Uri.parse(String.valueOf(webUrl)).getHost())) {
                        return false;
                    }
                    thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                    return true;
                }

            };
        }


        dWebView.setWebViewClient(webViewClient);
        // The anonymous subclass adds progress handling on top of MyWebChromeClient, so fullscreen
        // video and file choosing still work.
        dWebView.setWebChromeClient(new MyWebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden, and in comment mode the list scrolls back to position
                // 0 so the page header is in view. Below 100 only the value is updated and
                // visibility is left as is.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                    if (commentPresent != null && commentPresent.recyclerView != null) {
                        commentPresent.recyclerView.scrollToPosition(0);
                    }
                } else {
                    progressView.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (title != null
                        && !title.contains("404")
                        && !title.contains("System Error")) {
                }
                super.onReceivedTitle(view, title);
            }
        });

    }


    /**
     * Runs a script that passes the whole document HTML back into window.APP.getHtml. The reply
     * arrives in APP.getHtml, which caches it and notifies the activity, so this only works after
     * init() has registered APP.
     */
    public void getHtml() {
        dWebView.loadUrl("javascript:window.APP.getHtml('<html>'+" + "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }

    /**
     * Tears the view down in order: load a blank page, clear history, detach from the parent, stop
     * loading, turn JavaScript off, clear, then destroy. Afterwards dWebView is null, so loadUrl
     * becomes a no-op, while calls such as sendMsgToWeb would throw NullPointerException.
     */
    public void destroy() {
        if (dWebView != null) {
            // 如果先调用destroy()方法，则会命中if (isDestroied()) 方法，不加载空白页面
            dWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

            // 清空WebView
            dWebView.clearHistory();

            // The view is detached from its parent before destroy() so no layout still holds it.
            ViewParent varent = dWebView.getParent();
            if (null != varent) {
                ((ViewGroup) varent).removeView(dWebView);
            }
            // 销毁WebView
            dWebView.stopLoading();
            dWebView.getSettings().setJavaScriptEnabled(false);
            dWebView.clearHistory();
            dWebView.clearView();
            dWebView.removeAllViews();
            dWebView.destroy();
            dWebView = null;
        }
    }

    /**
     * Stamps the pending page id into the event, serialises it with Gson and runs the page's
     * doSendMsgToWeb with the JSON inlined as a JavaScript object literal. The JSON is built
     * before posting, so clearing toPageUuid inside the runnable does not change the sent message.
     */
    public void sendMsgToWeb(final EventUtil eventUtil) {
        Gson gson = new Gson();
        eventUtil.setMsg(toPageUuid);
        final String eventUtilStr = gson.toJson(eventUtil);
        x.task().post(new Runnable() {
            @Override
            public void run() {
                dWebView.loadUrl("javascript:getApp().doSendMsgToWeb('sendMsgToWeb'," + eventUtilStr + ")");
                toPageUuid = null;
            }
        });
    }

    /**
     * Calls loadUrl directly, without posting. For example, sendMsgToWeb("onSheetItem", 2) runs
     * javascript:getApp().doSendMsgToWeb('onSheetItem',2). It also clears any pending toPageUuid.
     */
    public void sendMsgToWeb(String methodName, Object data) {
        Gson gson = new Gson();
        String dataJsonStr = gson.toJson(data);
        dWebView.loadUrl("javascript:getApp().doSendMsgToWeb('" + methodName + "'," + dataJsonStr + ")");
        toPageUuid = null;
    }

    /**
     * First asks WeUrl for a video description and plays the first url_info entry. If that request
     * fails, it asks the server's getWebVideoUrl endpoint with dataMpvid and plays the returned
     * getYoukuId value.
     */
    public void showWeVideoData(String coverImg, final String dataMpvid, String WeUrl) {
        //先请求接口

        x.http().get(new RequestParams(WeUrl), new org.xutils.common.Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String string) {
                // An empty url_info list throws inside this callback, before the toast or the
                // activity start.
                WeVideoModel weVideoModel = new Gson().fromJson(string, WeVideoModel.class);
                Toast.makeText(thisActivity, weVideoModel.getUrl_info().get(0).getUrl(), Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("title", weVideoModel.getTitle());
                bundle.putString("videoUrl", weVideoModel.getUrl_info().get(0).getUrl());
                intent.putExtras(bundle);
                intent.setClass(thisActivity, BigVideoActivity.class);
                thisActivity.startActivity(intent);
            }

            @Override
            public boolean onCache(String string) {
                return false;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Logger.d("错误了");
                RequestParams params = TrStatic.getParams(TrStatic.API + "/getWebVideoUrl");
                params.addQueryStringParameter("dataMpvid", dataMpvid);

                TrStatic.getWebData(params, new TrStatic.XCallBack() {
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onSuccess(String result, int type) {
                        // Only a result of type 2 starts playback; other types are ignored.
                        if (type == 2) {

                            ResultBean<RemenBean> resultBean = ResultUtil.getData(result, RemenBean.class);

                            RemenBean remenBean = resultBean.getData();

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("title", remenBean.getTitle());
                            bundle.putString("videoUrl", remenBean.getYoukuId());
                            intent.putExtras(bundle);
                            intent.setClass(thisActivity, com.example.threelibrary.video.BigVideoActivity.class);
                            thisActivity.startActivity(intent);
                        }
                    }


                });


            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    //选择图片，兼容api
    private void selectImage(int requestCode) {
        // Makes sure the QWB/temp folder exists on external storage and deletes any old
        // compress.png there. It then opens the system picker, and the result arrives in the
        // activity's onActivityResult with the given request code.
        compressPath = Environment.getExternalStorageDirectory().getPath() + "/QWB/temp";
        File f = new File(compressPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        compressPath = compressPath + File.separator + "compress.png";
        f = new File(compressPath);
        if (f.exists())
            f.delete();

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        thisActivity.startActivityForResult(intent, requestCode);
    }


    /**
     * Fullscreen video state: a non-null customView means a fullscreen view is showing, and the
     * other two fields belong to that same session.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private IX5WebChromeClient.CustomViewCallback customViewCallback;


    class MyWebChromeClient extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(thisActivity);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return super.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                return;
            }
            mUploadMessage = uploadMsg;
            Log.d("tbtbtb", "未打开页面0");
            selectImage(RESULT_CODE_PICK_FROM_ALBUM_BELLOW_LOLLILOP); //没有在fun 里面找到activity里面的onActivityResult
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            //这里会自动回调
            Log.d("tbtbtb", "未打开页面1");
            openFileChooser(uploadMsg, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) { //Android音视频是capture类型
            //这里会自动回调
            Log.d("tbtbtb", "未打开页面2");
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Returning true tells the view that the app will answer through filePathCallback. The
         * callback is stored before the picker opens so the result handler can find it.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            Log.d("tbtbtb", "未打开页面3");
            selectImage(RESULT_CODE_PICK_FROM_ALBUM_ABOVE_LOLLILOP); //打开相册
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }


    /**
     * Black backdrop for fullscreen video. Returning true from onTouchEvent consumes touches so
     * they do not reach the activity's views underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * Does nothing when no fullscreen view is active. Otherwise it restores the status bar,
     * removes the holder from the decor view, clears the state and tells the player through the
     * stored callback.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) thisActivity.getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        dWebView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {
        // FLAG_FULLSCREEN is the mask, so visible=true writes 0 and clears the flag, while false
        // sets it and hides the status bar.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        thisActivity.getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Wraps the video view in a FullscreenHolder and adds it to the window's decor view so it
     * covers everything. If a custom view is already showing, the new one is refused at once
     * through its callback.
     */
    private void showCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        FrameLayout decor = (FrameLayout) thisActivity.getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(thisActivity);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * Resolves the picked image to a file path, gives compressPath the same extension and
     * compresses into it. It returns a file Uri, or null when there is no intent, no readable path
     * or the compression throws. selectImage must have reset compressPath first, because each call
     * rewrites it.
     */
    public Uri afterChosePic(Intent data) {
        if (data == null)
            return null;
        String cameraRealFilePath = getRealFilePath(data.getData());
        if (cameraRealFilePath == null)
            return null;
        String endType = null;
        String[] cameraFilePaths = cameraRealFilePath.split("\\.");
        if (cameraFilePaths != null)
            endType = cameraFilePaths[cameraFilePaths.length - 1];

        if (endType != null) {
            // Keeps the text before the first dot anywhere in compressPath and appends the picked
            // extension. For example, .../QWB/temp/compress.png with a picked IMG_1.jpg becomes
            // .../QWB/temp/compress.jpg, as long as the folders above contain no dots.
            endType = compressPath.split("\\.")[0] + "." + endType;
            compressPath = endType;
        }
        File f = null;
        try {
            f = FileUtils.compressFile(cameraRealFilePath, compressPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f == null)
            return null;
        return Uri.fromFile(f);
    }

    public String getRealFilePath(final Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme))
            data = uri.getPath();
        else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = thisActivity.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                // Only the first row is read, and the cursor is closed on every path where it was
                // opened.
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1)
                        data = cursor.getString(index);
                }
                cursor.close();
            }
        }
        return data;
    }


    //fun里面有 这个  方法就能在js中直接调用 原生的方法了
    class APP {

        //show popupwindows
        @JavascriptInterface
        public boolean showOneImg(String string) {
            // Parses a Photo from the JSON string and shows it with a fresh ImageView; it always
            // returns true.
            ResultBean<Photo> resultBean = ResultUtil.getData(string, Photo.class, false);
            TrStatic.showOneImg(resultBean.getData(), new ImageView(thisActivity));
            return true;
        }

        @JavascriptInterface
        public void myFunction(String str) {
            // str is inlined as a JavaScript expression. For example, "function(d){...}" is
            // assigned to callback and called with the fixed text 'Yay for data'.
            String call = "javascript:(function() { var callback = " + str + ";callback('Yay for data');})()";
            dWebView.loadUrl(call);
        }


        @JavascriptInterface
        public boolean showDialog(String json) {

            Gson gson = new Gson();
            final SuperBean superBean = gson.fromJson(json, SuperBean.class);
            XPopup.Builder builder = new XPopup.Builder(thisActivity);
            ConfirmPopupView tips = builder.asConfirm(superBean.dialog_title,
                    superBean.dialog_content,
                    superBean.dialog_cancelBtnText,
                    superBean.dialog_confirmBtnText,
                    new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (superBean.dialog_confirmMethod != null) {
                                        //调用webview中的数据方法
                                        sendMsgToWeb(superBean.dialog_confirmMethod, superBean.dialog_confirmData);
                                    }
                                }
                            }, 200);
                        }
                    },
                    new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            x.task().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //不要删除这里
                                }
                            }, 200);
                        }
                    }, false);
            tips.show();
            return true;
        }

        @JavascriptInterface
        public void setWebLoaded(boolean webLoaded) { //标记网页已加载完成
            if (dActivity != null) {
                dActivity.webLoaded = true;
            }
        }


        @JavascriptInterface
        public void saveBase64Img(String base64Str) {
            XPopupUtils.saveBmpToAlbum(BaseApplication.app, new BigImageLoader(), base64Str, null);
            TrStatic.toasty("下载成功，请到相册查看");
        }

        @JavascriptInterface
        public void putCacheStr(String key, String str) {
            TrStatic.putCacheStr(key, str);
            if (StringUtils.isNotEmpty(str)) {
                try {
                    ResultBean<SuperBean> resultBean = ResultUtil.getData(str, SuperBean.class, false);
                    SuperBean superBean = resultBean.getData();
                    if ("history".equals(superBean.getMysql())) { //说明是书籍
                        Book book = new Book();
                        book.path_md5 = MD5Util.md5(superBean.getmId() + TrStatic.getUuid());
                        book.book_mId = superBean.getmId();
                        book.updated_at = TrStatic.getNowTimestamp();
                        book.created_at = TrStatic.getNowTimestamp();
                        book.uuid = TrStatic.getUuid();
                        book.chapter = superBean.getChapterTitle();
                        book.title = superBean.getTitle();

                        try {
                            BaseApplication.dbBook.replace(book); //插入书籍的信息
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Logger.d("这个不是json数据");
                }
            }
        }

        @JavascriptInterface
        public void saveHistoryFromWeb(String str) {
            if (StringUtils.isNotEmpty(str)) {
                try {
                    ResultBean<SuperBean> resultBean = ResultUtil.getData(str, SuperBean.class, false);
                    SuperBean superBean = resultBean.getData();
                    if ("history".equals(superBean.getMysql())) { //说明是书籍
                        History history = new History();
                        history.mId = MD5Util.md5(superBean.getBookMId() + TrStatic.getUuid());
                        history.yuliu3 = superBean.getBookMId();
                        history.updated_at = TrStatic.getNowTimestamp();
                        history.created_at = TrStatic.getNowTimestamp();
                        history.uuid = TrStatic.getUuid();
                        history.title = superBean.getTitle();
                        history.yuliu4 = str;
                        history.hType = 1204;
                        try {
                            BaseApplication.dbHistory.replace(history); //插入历史记录
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Logger.d("这个不是json数据");
                }
            }
        }

        //获取本地缓存的值
        @JavascriptInterface
        public String getCacheStr(String key) {
            return TrStatic.getCacheStr(key);
        }


        //删除本地缓存的值
        @JavascriptInterface
        public void delCache(String key) {
            TrStatic.delCache(key);
        }

        @JavascriptInterface
        public boolean addRightMenu(String text, final String actionJSON) {
            x.task().post(new Runnable() {
                @Override
                public void run() {
                    if (baseActivity.commonTitleBar != null && baseActivity.commonTitleBar.tvRight != null) {

                        ResultBean resultBean = ResultUtil.getDataListWeb(actionJSON, MenuCategory.class);
                        final CommonTitleBar commonTitleBar = baseActivity.commonTitleBar;

                        try {
                            baseActivity.commonTitleBar.getRightTextView().setText("操作");
                        } catch (Exception e) {
                            baseActivity.commonTitleBar.getRightTextView().setText("操作");
                        }

                        List<MenuCategory> dataList = resultBean.getDataList();
                        List<String> names = new ArrayList<String>();
                        // Menu labels come from each MenuCategory name, in list order, so a list
                        // position matches the index sent back.
                        for (int i = 0; i < dataList.size(); i++) {
                            names.add(dataList.get(i).name);
                        }
                        final List<String> newArrayList = names;
                        commonTitleBar.tvRight.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                attachPopupView = new XPopup.Builder(thisActivity).hasShadowBg(false)
                                        .atView(v).asAttachList(newArrayList, null,
                                                new OnSelectListener() {
                                                    @Override
                                                    public void onSelect(int position, String text) {
                                                        // The chosen index goes back to the page's
                                                        // onSheetItem handler.
                                                        sendMsgToWeb("onSheetItem", position);   //去web进行回调
                                                    }
                                                }, 0, 0);
                                attachPopupView.show();

                            }
                        });
                    }
                }
            });
            return true;
        }

        @JavascriptInterface
        public boolean iflogin(boolean goLogin) {
            return TrStatic.iflogin(goLogin);
        }

        @JavascriptInterface
        public void addSongSheet(String resultSuperBeanStr) {

            // The JSON is parsed before posting; the runnable then hands the result to whichever
            // activity is current at that moment, cast to DActivity.
            com.example.threelibrary.model.SuperBean superBean = ResultUtil.getDataWeb(resultSuperBeanStr, com.example.threelibrary.model.SuperBean.class).getData();

            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DActivity dActivity = (DActivity) AppManager.getAppManager().currentActivity();
                    dActivity.addSongSheet(superBean);
                }
            }, 0);
        }

        @JavascriptInterface
        public String getParamsUrl(String url) {

            // Returns the string form of the request parameters that TrStatic.getParams builds for
            // the url.
            return TrStatic.getParams(url).toString();
        }

        //传递hearders
        @JavascriptInterface
        public String getParamsHeaders() {
            // Returns the app's request headers as a JSON object so the page can attach them to
            // its own requests.
            Map<String, String> parmas = TrStatic.getHeaders();
            Gson gson = new Gson();
            String headersJson = gson.toJson(parmas);
            return headersJson;
        }


        //给app发送消息队列
        @JavascriptInterface
        public void sendMsgToAppObj(String superBeanStr) {
            //获取json 数据后执行相对应的方法
            ResultBean resultBean = ResultUtil.getDataWeb(superBeanStr, SuperBean.class);

            DActivity dActivity = (DActivity) thisActivity;
            dActivity.sendMsgToApp(resultBean);
        }

        @JavascriptInterface
        public void sendMsgToAppArray(String superBeanStr) {
            //获取json 数据后执行相对应的方法
            ResultBean resultBean = ResultUtil.getDataListWeb(superBeanStr, SuperBean.class);
            DActivity dActivity = (DActivity) thisActivity;
            dActivity.sendMsgToApp(resultBean);
        }


        //get location
        @JavascriptInterface
        public boolean startLocation(String result) {
            // The argument is ignored; location is started on the current activity, cast to
            // DActivity.
            DActivity currentActivity = (DActivity) AppManager.getAppManager().currentActivity();
            currentActivity.canLocation();
            return true;
        }

        @JavascriptInterface
        public boolean toActivity(String result) { //跳转到其他页面

            try {
                ResultBean<LunBoItemBean> resultBean = ResultUtil.getData(result, LunBoItemBean.class, false);
                LunBoItemBean bean = resultBean.getData();
                Bundle bundle = new Bundle();

                bundle.putString("queryCunMId", TrStatic.getNowCunMId() + "");
                TrStatic.MixMethodWithBundle(null, bean, bundle);
                return true;
            } catch (Exception e) {
                return false;
            }

        }

        @JavascriptInterface
        public void resize(final float height) {
            thisActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dWebView.setLayoutParams(new
                            LinearLayout.LayoutParams(
                            thisActivity.getResources().getDisplayMetrics().widthPixels,
                            (int) (height * thisActivity.getResources().getDisplayMetrics().density)));
                }
            });

        }

        @JavascriptInterface
        public void getHtml(String html) {
            //缓存网页内容并通知activity
            String key = MD5Util.md5(html);
            TrStatic.putCacheStr(key, html);
            ((DActivity) thisActivity).sendMsg(2001, key);
        }

        @JavascriptInterface
        public void setTitle(String title) {
            // Passed on as code 110021 through onCommonListener; if no listener is set, the title
            // is dropped.
            CommonMsgUtil commonMsgUtil = new CommonMsgUtil();
            commonMsgUtil.setTypeCode(110021);
            commonMsgUtil.setData(title);
            if (onCommonListener != null){
                onCommonListener.callback(commonMsgUtil);
            }
        }

        @JavascriptInterface
        public void setPageUuid(String uuid) {
            // Same path as setTitle, with code 110022.
            CommonMsgUtil commonMsgUtil = new CommonMsgUtil();
            commonMsgUtil.setTypeCode(110022);
            commonMsgUtil.setData(uuid);
            if (onCommonListener != null) {
                onCommonListener.callback(commonMsgUtil);
            }
        }

        @JavascriptInterface
        public void getActivityStack() { //获取栈内的activity
            Stack<Activity> activityStack = AppManager.getAppManager().getActivityStack();
            for (int i = 0; i < activityStack.size(); i++) {
                String name = activityStack.get(0).toString();
                name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));

                name = activityStack.get(0).toString();
                name.substring(name.lastIndexOf(".") + 1, name.indexOf("@"));
            }

            activityStack = AppManager.getAppManager().getActivityStack();
        }


        @JavascriptInterface
        public String appName() {
            // Shows a toast and returns the fixed marker "appuser".
            Toast.makeText(thisActivity, "来自网页端的访问", Toast.LENGTH_LONG).show();
            return "appuser";
        }

        @JavascriptInterface
        public String getUuid() {
            String uuid = TrStatic.getUuid();
            return uuid;
        }

        @JavascriptInterface
        public String showWeVideo(String coverImg, String dataMpvid, String showWeVideo) {
            //获得视频播放资源
            //将这个资源投放给activity进行处理
            showWeVideoData(coverImg, dataMpvid, showWeVideo);
            return "appuser";
        }

        @JavascriptInterface
        public void getAudioFileManager() {  //获取web文件
            Intent intent = new Intent().setClass(thisActivity, FilePickerActivity.class);
            // Request code 3 is sent to the current activity, which may differ from thisActivity,
            // so that activity's onActivityResult receives the file.
            AppManager.getAppManager().currentActivity().startActivityForResult(intent, 3);
        }


        @JavascriptInterface
        public void getPhotoFileManager(int photoCount, String fromWeb) { //获取图片

            // The requesting page's id is kept so the later reply through sendMsgToWeb(EventUtil)
            // is tagged for that page.
            toPageUuid = fromWeb; //用来做唯一标识发消息回去的web页面
            TrStatic.selectPictureForQuanzi(thisActivity, photoCount); //获取图片
        }

        @JavascriptInterface
        public void goHomeActivity() {
            TrIntent.goHomeActivity(null);
        }

        @JavascriptInterface
        public void webGoback() {
            // Finishes the hosting activity, not just the page history.
            thisActivity.finish();
        }

        @JavascriptInterface
        public String webToast(String name) {
            // Shows name as a long toast and returns the fixed string "a".
            Toast.makeText(thisActivity, name, Toast.LENGTH_LONG).show();
            return "a";
        }

        @JavascriptInterface
        public void ceShi() {
            Log.d("tbtbtb", "测试成功");
        }

        @JavascriptInterface
        public String getPaiZhaoImg() {

            return "";
        }

        @JavascriptInterface
        public String login() {

            return "appuser";
        }

    }


}
