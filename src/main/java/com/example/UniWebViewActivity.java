/*
 * Hosts a web page through a shared WebFun helper and relays app events to and from it. onCreate
 * reads the title and URL from paramBundle, configures WebFun, registers a listener for title and
 * page-id messages sent by the page, and calls init last. doEvent sends incoming event codes on to
 * the page: 10013 loads a URL, 10027 stores coordinates, and 10029/10030 carry picture path lists.
 * Back navigation moves the task to the background and posts event 10013 with a loading-page URL.
 * onActivityResult hands picked files to the WebView's file-chooser callbacks, or passes picked
 * pictures to FileUploadActivity under event code 10030.
 */
package com.example;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.detail.fun.BaseFun;
import com.example.threelibrary.detail.fun.WebFun;
import com.example.threelibrary.filepicker.FileUploadActivity;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.CommonMsgUtil;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class UniWebViewActivity extends DActivity {

    private WebView dWebView;
    WebViewClient webViewClient;
    /**
     * These defaults apply only when paramBundle is null; otherwise onCreate overwrites both, with
     * "" for missing keys.
     */
    private String webUrl = "http://www.site.example?id=1", webTitle = "";
    /**
     * Filled from message 110022 sent by the page.
     */
    private String pageUuid=null;
    public WebSettings settings;

    String compressPath = "";
    private final int RESULT_CODE_PICK_FROM_ALBUM_BELLOW_LOLLILOP = 1;//第一种响应
    private final int RESULT_CODE_PICK_FROM_ALBUM_ABOVE_LOLLILOP = 2;//第二种响应

    WebFun webFun=null;

    /**
     * Keep the latest coordinates received with event 10027.
     */
    private String lat = null, lng = null;

    @Override
    public void doEvent(EventUtil eventUtil) {
        // Event 10013 carries a URL as its data; it is ignored until onCreate has created webFun.
        if (eventUtil.getTypeCode() == 10013) {
            if (webFun!=null){
                String uUrl=eventUtil.getData().toString();
                Logger.i("uUrl-->",uUrl);
                webFun.loadUrl(uUrl);
            }
        }
        if(eventUtil.getTypeCode()== 10027){
            SuperBean superBean=(SuperBean)eventUtil.getData();
            lat=superBean.getLat();
            lng=superBean.getLng();
            webFun.sendMsgToWeb(eventUtil);
        }

        if(eventUtil.getTypeCode()== 10029){
            // The unchecked cast expects a list of path strings; the list is wrapped in a new
            // event with the same code, so the page receives only the list and the code.
            List<String> picPathList=(List<String>)eventUtil.getData();
            //发送给网页
            EventUtil eventUtil1= new EventUtil();
            eventUtil1.setData(picPathList);
            eventUtil1.setTypeCode(10029);
            webFun.sendMsgToWeb(eventUtil1);
        }

        if(eventUtil.getTypeCode()== 10030){
            List<String> picPathList=(List<String>)eventUtil.getData();
            //发送给网页
            EventUtil eventUtil1= new EventUtil();
            eventUtil1.setData(picPathList);
            eventUtil1.setTypeCode(10030);
            webFun.sendMsgToWeb(eventUtil1);
        }
        // The base class still sees every event, including the codes handled above.
        super.doEvent(eventUtil);

    }

    @Override
    public void sendMsgToApp(ResultBean<SuperBean> resultBean) {
        super.sendMsgToApp(resultBean);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasEvenBus=true;
        setContentView(R.layout.activity_just_webview);
        initFunActivity(this);

        findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webFun.dWebView.isHardwareAccelerated();
                webFun.dWebView.isHardwareAccelerated();
            }
        });


        // Created after the content view is set; the fields below are set before init() so it runs
        // with them in place.
        webFun=new WebFun(thisActivity,null);
        webFun.heightMatch=true;
        webFun.toOhterWebView=false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (paramBundle != null) {
            webTitle=paramBundle.getString("title","");
            webUrl=paramBundle.getString("webUrl","");
            // A title of exactly "0" hides the toolbar; the title is still set on the hidden
            // toolbar below.
            if("0".equals(webTitle)&&toolbar!=null)
                toolbar.setVisibility(View.GONE);
        }
        toolbar.setTitle(webTitle);
        webFun.setId(id);
        Logger.d("webUrl----->"+webUrl);
        webFun.setWebUrl(webUrl);
        // The page reports back through this listener: 110021 carries its title and 110022 its
        // page id.
        webFun.setOnCommentListener(new BaseFun.OnCommonListener() {
            @Override
            public void callback(CommonMsgUtil commonMsgUtil) {
                if(commonMsgUtil.getTypeCode()== 110021){
                    webTitle=commonMsgUtil.getData().toString();
                    // The title change is posted through xUtils' task controller with zero delay
                    // rather than set inside the callback; an empty title falls back to "详情".
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(StringUtils.isEmpty(webTitle))
                                webTitle="详情";
                            toolbar.setTitle(webTitle);
                        }
                    },0);
                }
                if(commonMsgUtil.getTypeCode()== 110022){
                    pageUuid=commonMsgUtil.getData().toString();
                }
            }
        });

        webFun.init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the activity is never finished by it: the task goes to
        // the background and the activity is removed from AppManager's list.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBackChild(true);
            AppManager.getAppManager().JustRemoveActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebFun helper is torn down before the superclass finishes destroying the activity.
        webFun.destroy();
        super.onDestroy();
    }


    @Override
    public void active_back(View v) {
        moveTaskToBackChild(true);
        AppManager.getAppManager().JustRemoveActivity(this);
    }
    /**
     * moveTaskToBack(true) moves the task even when this activity is not its root. The 10013 event
     * then carries LocalUrl plus "#/pages/three/loading"; when it reaches doEvent, webFun loads
     * that loading page.
     */
    public void moveTaskToBackChild(Boolean isMove) {
        moveTaskToBack(isMove);
        String uUrl=BaseApplication.LocalUrl+"#/pages/three/loading";
        TrStatic.sendEvent(10013,uUrl);
    }


    /**
     * Holds the picture paths from request code 3 until toUpload sends them on.
     */
    List<String> mLocalPicPathList = new ArrayList<>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Newer file-chooser path, answered with a Uri array through mUploadCallbackAboveL.
            case RESULT_CODE_PICK_FROM_ALBUM_ABOVE_LOLLILOP://2. 上传消息
                if (webFun.mUploadMessage == null && webFun.mUploadCallbackAboveL == null) return;
                try {
                    Uri resultUriAboveL = webFun.afterChosePic(intent);
                    // When nothing was picked, an empty array still completes the page's chooser
                    // request, and the callback is cleared so it is not answered twice.
                    if (resultUriAboveL == null) {
                        webFun.mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                        webFun.mUploadCallbackAboveL = null;
                        return;
                    }
                    if (webFun.mUploadCallbackAboveL != null && resultUriAboveL != null) {
                        webFun.mUploadCallbackAboveL.onReceiveValue(new Uri[]{resultUriAboveL});
                        webFun.mUploadCallbackAboveL = null;
                    }
                } catch (Exception e) {
                    webFun.mUploadCallbackAboveL = null;
                    e.printStackTrace();
                }
                break;
            // Older single-Uri path; the result, which may be null, is passed as is and the
            // callback is cleared.
            case RESULT_CODE_PICK_FROM_ALBUM_BELLOW_LOLLILOP://1. 上传消息
                if (webFun.mUploadMessage == null && webFun.mUploadCallbackAboveL == null)
                    return;

                Uri mResultUri = webFun.afterChosePic(intent);
                if (webFun.mUploadMessage != null) {
                    webFun.mUploadMessage.onReceiveValue(mResultUri);
                    webFun.mUploadMessage = null;
                }
                break;

            // Request 3 returns selected pictures; their paths are stored and handed straight to
            // the upload screen.
            case 3:

                if (intent!=null) {
                    ArrayList<String> path=new ArrayList<>();
                    mLocalPicPathList=TrStatic.getSelectPicturePath(intent);
                    toUpload();
                }

                break;
        }

    }

    /**
     * Joins the paths with commas and no trailing comma: ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg",
     * and an empty list gives "". The joined string is passed with event code 10030, the same code
     * doEvent forwards to the page.
     */
    public void toUpload(){
        Intent intent = new Intent();
        intent.setClass(thisActivity, FileUploadActivity.class);
        Bundle bundle = new Bundle();
        String pic_url="";
        for (int i=0;i<mLocalPicPathList.size();i++){
            if(i==mLocalPicPathList.size()-1){
                pic_url+=mLocalPicPathList.get(i);
            }else{
                pic_url+=mLocalPicPathList.get(i)+",";
            }
        }
        bundle.putInt("EventCode", 10030);
        bundle.putInt("publish_circle_mode", 2);
        bundle.putString("publish_pic_list", pic_url);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
