/*
 * Runs the publishing of a circle post. It reads the post's text, mode and local file paths from
 * the launch bundle, uploads the files to Qiniu storage, then sends one postSquare request with
 * the keys it gets back. onCreate calls publish, which picks the path: mode -1 posts text only,
 * mode 1 uploads a video and its cover, and any other mode uploads a comma-separated image list.
 * Each upload runs on an xUtils background task and reports back through sendMsg(2002). doHandler
 * collects these until SHOULD_UPLOAD is reached, restores the original order and calls
 * publishImageCircle. Success and failure both return result code 2003, with a boolean "result"
 * extra telling them apart.
 */
package com.example.threelibrary.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Quanzi;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PublichLoadingActivity extends DActivity {
    /**
     * Local files to upload, in the order their keys must be posted. In video mode, index 0 is the
     * video and index 1 is its cover.
     */
    private List<String> mLocalPicPathList=new ArrayList<>();
    private String localvideoPath="";
    private String cloudVideoPath="";
    private String videoCoverPath="";
    private String localVideoCover="";
    public LoadingPopupView popupView;
    /**
     * Publish mode from the bundle: -1 is text only, 1 is video, and any other value is images.
     */
    private int selectMode=-1;
    private String selectTags="";
    private String content="";
    private boolean mToGrowthPhotoFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        Minit(this,true);
        publish();
    }
    private  String fromCunMId="";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading popup is showing, back opens a confirm dialog instead of closing. Both
        // branches return false without calling super, so the default back handling does not run.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(popupView!=null&&popupView.isShow()){
                // The cancel button ("cancel upload") abandons the publish through fail(). The
                // confirm button ("keep waiting") only shows the loading popup again after 200 ms.
                // Nothing here stops uploads already started on background tasks.
                new XPopup.Builder(thisActivity)
                        .asConfirm("提示", "是否取消上传图片",
                                "取消上传", "继续等待", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupView.show();
                                    }
                                },200);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupView.dismiss();
                                        fail();
                                    }
                                },200);
                            }
                        }, false)
                        .show();
                return false;
            }else{
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Reports failure with result code 2003, the same code used on success, and "result" false,
     * then closes. It is called from upload callbacks, the empty-token branch, the post response
     * and the back dialog, so one failing file per upload can each reach it.
     */
    public void fail(){
        Intent intent=new Intent();
        Bundle bundle=new Bundle();
        bundle.putBoolean("result",false);
        intent.putExtras(bundle);
        setResult(2003,intent);
        finish();

    }
    public void publish() {

        // With no bundle, nothing is uploaded or posted and the screen stays open.
        if (paramBundle == null) return;

        // A missing mode key yields 1, so the video path is taken.
        selectMode=paramBundle.getInt("publish_circle_mode",1);
        content=paramBundle.getString("publish_pic_content");
        fromCunMId=paramBundle.getString("fromCunMId");
        selectTags=paramBundle.getString("publish_circle_tags");
        mToGrowthPhotoFlag = paramBundle.getBoolean("publish_circle_to_growthphoto",false);
        String publish_pic_list=paramBundle.getString("publish_pic_list");
        localvideoPath=paramBundle.getString("publish_video_path");
        localVideoCover=paramBundle.getString("publish_video_cover");
        mId=paramBundle.getString("mId");

        // Text-only posts skip uploading and never show the loading popup.
        if(selectMode==-1){
            publishImageCircle();
            return;
        }else if(selectMode==1){
            popupView= (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .asLoading("视频上传中")
                    .show();
            // The video goes first and the cover second, and publishImageCircle reads them back at
            // indexes 0 and 1.
            mLocalPicPathList.add(localvideoPath);
            mLocalPicPathList.add(localVideoCover);
        }else{
            popupView= (LoadingPopupView) new XPopup.Builder(thisActivity).dismissOnTouchOutside(false).dismissOnBackPressed(false)
                    .asLoading("图片上传中")
                    .show();
            // A null or empty list leaves no files, and uploadQiniu then posts straight away.
            if (publish_pic_list != null && !publish_pic_list.equals("")) {
                String list[] =publish_pic_list.split(",");
                for (String s : list) {
                    mLocalPicPathList.add(s);
                }
            }
        }

        if(selectMode==1){
            uploadQiniuVideo();
        }else{
            uploadQiniu();
        }
    }
    //本次需要上传的文件数
   private int SHOULD_UPLOAD = 0;
    public String qiniuToken = "";
    private List<Map<String, Object>> uploadImgList = new ArrayList<>();
    /**
     * Starts one background upload per local file. Each success is sent as message 2002 carrying
     * its list index and the returned key, and doHandler completes the publish once every file has
     * reported. A failed upload, or a token that stays empty, calls fail().
     */
    public void uploadQiniu() {
        uploadImgList.clear();
       uploadImgList = new ArrayList<>();
       SHOULD_UPLOAD = mLocalPicPathList.size();
       // With no files, no message would ever reach doHandler, so the post is sent at once with no
       // images.
       if (SHOULD_UPLOAD == 0) {
           publishImageCircle();
           return;
       }
       for (int i = 0; i < mLocalPicPathList.size(); i++) {
           final String finalUploadImgUrl = mLocalPicPathList.get(i);
           // The index is captured so doHandler can put results back in list order, because the
           // tasks can finish in any order.
           final int j = i;
           x.task().run(new Runnable() {
               @Override
               public void run() {
                   Logger.d("imgurl:"+finalUploadImgUrl);
                   // All tasks share one token field. A task that finds it empty fetches it, with
                   // up to three attempts before taking the failure branch.
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isNotEmpty(qiniuToken)) {
                       // The object key is the folder plus the MD5 of the local path, so the same
                       // path always gives the same key.
                       String key = TrStatic.getQiniuFolder("article") + "/" + StringUtils.toMd5(finalUploadImgUrl);
                       TrStatic.getUploadManager().put(finalUploadImgUrl, key, qiniuToken, new UpCompletionHandler() {
                           @Override
                           public void complete(String key, ResponseInfo info, JSONObject response) {

                               if (info.isOK()) {
                                   // The stored url is the key string from Qiniu's response, not a
                                   // full address.
                                   String url = response.optString("key");
                                   Map<String, Object> map = new HashMap<>();
                                   map.put("key", j);
                                   map.put("url", url);
                                   sendMsg(2002, map);
                               } else {
                                  fail();
                               }
                           }
                       }, null);
                   } else {
                       fail();
                   }
               }

           });

       }
    }
    /**
     * Follows the same flow as uploadQiniu for the video and its cover, under the article1 folder,
     * and adds a progress handler. It has no zero-file check, because publish always adds both
     * paths before calling it.
     */
    public void uploadQiniuVideo() {
        uploadImgList.clear();
       uploadImgList = new ArrayList<>();
       SHOULD_UPLOAD = mLocalPicPathList.size();
       for (int i = 0; i < mLocalPicPathList.size(); i++) {
           final String finalUploadImgUrl = mLocalPicPathList.get(i);
           final int j = i;
           x.task().run(new Runnable() {
               @Override
               public void run() {
                   Logger.d("imgurl:"+finalUploadImgUrl);
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isEmpty(qiniuToken)) {
                       qiniuToken = TrStatic.getQiniuToken();
                   }
                   if (StringUtils.isNotEmpty(qiniuToken)) {
                       String key = TrStatic.getQiniuFolder("article1") + "/" + StringUtils.toMd5(finalUploadImgUrl);
                       TrStatic.getUploadManager().put(finalUploadImgUrl, key, qiniuToken, new UpCompletionHandler() {
                           @Override
                           public void complete(String key, ResponseInfo info, JSONObject response) {

                               if (info.isOK()) {
                                   String url = response.optString("key");
                                   Map<String, Object> map = new HashMap<>();
                                   map.put("key", j);
                                   map.put("url", url);
                                   sendMsg(2002, map);
                               } else {
                                   fail();
                               }
                           }
                       }, new UploadOptions(null, null, false, new UpProgressHandler() {
                           @Override
                           public void progress(String key, final double percent) {
                               // Progress is posted with a 200 ms delay, and only file 0, the
                               // video, updates the title. For example, percent 0.375 shows as
                               // 37%, and the cover's progress is never shown.
                               x.task().postDelayed(new Runnable() {
                                   @Override
                                   public void run() {
                                       if(j==0){
                                           popupView.setTitle("视频上传中 "+(int)(percent *100)+"%");
                                       }
                                   }
                               },200);

                           }
                       }, null));
                   } else {
                       fail();
                   }
               }
           });
       }
    }
    /**
     * Formats the file's last-modified time as a yyyy-MM-dd string using the default time zone.
     */
    private String getImageDate(String localPath) {
        File file = new File(localPath);
        Date date = new Date(file.lastModified());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(date);
    }
    /**
     * Holds the uploaded keys in the original local order, filled only after every upload is in.
     */
    private List<String> imgUrlList = new ArrayList<>();
    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 2002:
                Map<String, Object> map = (Map<String, Object>) msg.obj;
                uploadImgList.add((Map<String, Object>) msg.obj);
                // Gives the share of files done as a whole percent, using integer division: 2 of 3
                // done gives 200/3 = 66. The guard avoids dividing by zero.
                final int progress=SHOULD_UPLOAD>0?uploadImgList.size()*100/SHOULD_UPLOAD:0;
                // Video mode shows byte progress from the upload handler instead of this per-file
                // count.
                if(selectMode!=1){
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(progress>0){
                                popupView.setTitle("图片上传中 "+progress+"%");
                            }

                        }
                    },200);
                }
                // Runs once, when the last expected result arrives; earlier messages only update
                // the title.
                if (uploadImgList.size() == SHOULD_UPLOAD) {
                    // Sorts by the captured index, so results arriving as 2, 0, 1 come out as 0,
                    // 1, 2 and match the local list.
                    Collections.sort(uploadImgList, new Comparator<Map<String, Object>>() {
                        @Override
                        public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                            return Integer.valueOf(Integer.parseInt(o1.get("key").toString())).compareTo(Integer.valueOf(Integer.parseInt(o2.get("key").toString())));
                        }
                    });

                    loading.dismiss();

                    for (Map<String, Object> map1:uploadImgList) {
                        imgUrlList.add(map1.get("url").toString());
                    }
                    publishImageCircle();
                }

                break;
            default:
                break;
        }
        super.doHandler(msg);
    }
    private void publishImageCircle() {
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);
        RequestParams params = TrStatic.getParams(TrStatic.API + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", content);
        params.addQueryStringParameter("secondCategoryMId", mId);
        params.addQueryStringParameter("fromCunMId", fromCunMId);
        if(selectMode==1){
            // Relies on the video key being at index 0 and the cover key at index 1, as added in
            // publish.
            params.addQueryStringParameter("cover", imgUrlList.get(1));
            params.addQueryStringParameter("videoUrl", imgUrlList.get(0));

        }else{
            // Joins the keys with commas and no trailing comma: a, b, c gives "a,b,c", and no
            // images gives an empty string.
            StringBuffer sImages=new StringBuffer();
            for(int i=0;i<imgUrlList.size();i++){
                sImages.append(imgUrlList.get(i));
                if(i<imgUrlList.size()-1){
                    sImages.append(",");
                }
            }
            params.addQueryStringParameter("sImages", sImages.toString());
        }
        params.addQueryStringParameter("fun", "2");


        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int who) {
                // Only a response with who == 2 and typeCode 1 counts as success. Any other
                // typeCode for who == 2 sets the failed result.
                if (who == 2) {
                    ResultBean resultBean = ResultUtil.getData(result, SquareBean.class);
                    if (resultBean.getTypeCode() == 1) {

                        // On success, the new entry goes back to the caller as commentBean and is
                        // also posted on EventBus as publishCommentBean. The screen is not closed
                        // here but in onFinished.
                        SquareBean squareBean = (SquareBean) resultBean.getData();
                        if(popupView!=null){
                            popupView.dismiss();
                        }
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putBoolean("result",true);
                        intent.putExtra("commentBean",squareBean);
                        intent.putExtras(bundle);
                        EventBus.getDefault().post(new EventUtil("publishCommentBean").setData(squareBean));
                        PublichLoadingActivity.this.setResult(2003,intent);

                    } else {
                        fail();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error reports failure and closes the screen through fail().
                fail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the screen 200 ms after the request finishes. On the success path this is
                // the only finish call, so the result set above is delivered at that point.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },200);

            }
        });
    }
}
