/*
 * Reads the publish settings from the launching bundle and uploads the chosen local files to Qiniu
 * cloud storage, each file in its own background task. The files are either a video plus its
 * cover, or a comma-separated list of images. Each successful upload posts a 2002 message carrying
 * its original index and storage key. doHandler collects these messages, updates the progress
 * title, and once the count reaches SHOULD_UPLOAD restores the original order and calls
 * publishImageCircle to send the createFolder request. The caller always gets result code 2003
 * with a boolean "result" extra, and any failed upload, failed request or user cancel ends the
 * screen through fail(). The flow runs onCreate, then publish, then uploadQiniu or
 * uploadQiniuVideo, then doHandler, then publishImageCircle.
 */
package com.example.threelibrary.add;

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
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddFolderLoadingActivity  extends DActivity {
    /**
     * Local file paths to upload; each path's index becomes the "key" of its result, and in video
     * mode index 0 is the video and index 1 the cover.
     */
    private List<String> mLocalPicPathList = new ArrayList<>();
    private String localvideoPath = "";// 本地视频
    private String cloudVideoPath = "";// 云端视频
    private String videoCoverPath = "";// 封面
    private String localVideoCover = "";// 人工截取的视频作为封面
    /**
     * -1 means publish without uploading, 1 means video mode and any other value means image mode;
     * publish() defaults it to 1 when the extra is absent.
     */
    private int selectMode = -1;// 选择模式
    private String content = "";// 说的话
    private String summary = "";// 摘要
    private String albumMId=null;// 相册id
    private String selectTags = "";// 选择的标签
    private boolean mToGrowthPhotoFlag = false;// 是否同步到成长相册

    /**
     * Set from mLocalPicPathList.size() before uploads start; doHandler compares the collected
     * count against it and divides by it for the percentage, which is reached only when it is
     * non-zero.
     */
    private int SHOULD_UPLOAD = 0;// 需要上传的图片数量
    /**
     * Each entry holds "key" (index in mLocalPicPathList) and "url" (storage key returned by
     * Qiniu); entries arrive in completion order, so they are sorted before use.
     */
    private List<Map<String,Object>> uploadImgList = new ArrayList<>();// 上传成功的图片序号和url
    /**
     * Built from the sorted uploadImgList, so it follows the order the files were selected in.
     */
    private List<String> imgUrlList=new ArrayList<>();// 上传成功的图片url
    /**
     * Shared by all upload tasks; the first task that finds it empty fetches it, and later tasks
     * reuse it.
     */
    public String qiniuToken = "";
    /**
     * Stays null in mode -1 because no upload dialog is created, which is why publishImageCircle
     * checks it before dismissing.
     */
    public LoadingPopupView popupView;

    @Override
    public void doHandler(Message msg) {
        switch (msg.what) {
            case 2002: // 七牛上传成功
                final Map obj = (Map) msg.obj;
                uploadImgList.add((Map)msg.obj);
                if(selectMode != 1){
                    // Integer share of finished uploads, e.g. 2 of 3 done gives 2*100/3 = 66;
                    // video mode skips this because the upload progress handler shows the video's
                    // own progress.
                    final int progress = uploadImgList.size() * 100 / SHOULD_UPLOAD;
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 200ms 后更新进度
                            if(progress > 0){
                                AddFolderLoadingActivity.this.popupView.setTitle("图片上传中 " + progress + "%");
                            }

                        }
                    }, 200);
                }
                // Each success appends exactly one entry, so reaching SHOULD_UPLOAD means the last
                // upload of the batch has just arrived.
                if(uploadImgList.size() == SHOULD_UPLOAD){
                    // 按上传前的顺序排列
                    Collections.sort(uploadImgList, new Comparator<Map<String, Object>>() {
                        public int compare(Map<String, Object> object1, Map<String, Object> object2) {
                            // Compares the numeric indexes stored under "key", so results that
                            // arrived as 2, 0, 1 are reordered to 0, 1, 2.
                            return Integer.valueOf(Integer.parseInt(object1.get("key").toString())).compareTo(Integer.parseInt(object2.get("key").toString()));
                        }

                    });
                    loading.dismiss();
                    for (Map map:uploadImgList
                         ) {
                        imgUrlList.add(map.get("url").toString());
                    }


                    publishImageCircle();
                }
                break;
        }
        // Hands every message to the base handler after the 2002 case has been processed.
        super.doHandler(msg);
    }

    /**
     * Sends the createFolder request built from the bundle values and the ordered upload keys,
     * then reports the outcome to the caller and closes the screen.
     */
    private void publishImageCircle() {
        final Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);
        RequestParams dParams = getDParams(TrStatic.API + "/createFolder");

        dParams.addQueryStringParameter("summary", summary);
        if(StringUtils.isNotEmpty(albumMId)){
            dParams.addQueryStringParameter("albumMId", albumMId);
        }
        dParams.addQueryStringParameter("name", content);
        dParams.addQueryStringParameter("fun", getParamString("fun"));
        dParams.addQueryStringParameter("cunId",TrStatic.getNowCunMId()+"");// 发布着村子id
        dParams.addQueryStringParameter("secondCategoryMId", mId);
        // In video mode the two keys go out separately: index 0, the video, as videoUrl and index
        // 1, the cover, as cover.
        if(selectMode == 1){
            dParams.addQueryStringParameter("cover", imgUrlList.get(1));
            dParams.addQueryStringParameter("videoUrl", imgUrlList.get(0));
        }else{
            // Joins the image keys with commas and no trailing comma, e.g. [a, b, c] becomes
            // "a,b,c"; with no images the parameter is an empty string.
            StringBuffer buffer = new StringBuffer();
            for(int i = 0;i < imgUrlList.size();i ++){
                buffer.append(imgUrlList.get(i));
                if(i < imgUrlList.size()-1){
                    buffer.append(",");
                }
            }
            dParams.addQueryStringParameter("sImages", buffer.toString());
        }

        TrStatic.getWebData(dParams, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int fun) {
                // Only a callback whose fun argument is 2 is examined; other values set no result
                // here.
                if(fun == 2){
                    ResultBean resultBean = ResultUtil.getData(result,SquareBean.class);
                    // typeCode 1 counts as success: the created SquareBean goes back under
                    // "commentBean" with result=true, and an EventBus "hasAlter" event is posted
                    // for other subscribers.
                    if (resultBean.getTypeCode() == 1) {
                        SquareBean data = (SquareBean) resultBean.getData();
                        if(AddFolderLoadingActivity.this.popupView != null) {
                            AddFolderLoadingActivity.this.popupView.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtra("commentBean", data);
                        intent.putExtras(bundle);
                        AddFolderLoadingActivity.this.setResult(2003, intent);
                        EventBus.getDefault().post(new EventUtil().setMsg("hasAlter"));
                    } else {
                        fail();
                    }
                }
            }

            @Override
            public void onFinished() {
                // 200ms 后关闭页面
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error reports result=false and closes the screen, the same as a
                // rejected response.
                fail();

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        Minit(this, true);
        publish();
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupView != null && popupView.isShow() ) {
                new XPopup.Builder(thisActivity)
						.asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待",
								new OnConfirmListener() {
									@Override
									public void onConfirm() {
                                        // 200ms 后重新显示进度弹窗
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AddFolderLoadingActivity.this.popupView.show();
                                            }
                                        }, 200);

									}
								}, new OnCancelListener() {
									@Override
									public void onCancel() {
                                        // 200ms 后取消上传
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AddFolderLoadingActivity.this.popupView.dismiss();
                                                fail();
                                            }
                                        }, 200);

									}
								}, false)
						.show();
                return false;
            }else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports result=false under the same 2003 code used on success and closes the screen; it is
     * reached from upload callbacks, request errors, a missing token and the Back-key cancel.
     */
    public void fail(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        intent.putExtras(bundle);
        setResult(2003, intent);
        finish();
    }

    /**
     * 发布动态
     */
    public void publish() {
        // Without a bundle nothing is read or uploaded, and the screen stays open.
        if (paramBundle == null)
            return;
        fun = paramBundle.getInt("fun");
        selectMode = paramBundle.getInt("publish_circle_mode",1);
        content = paramBundle.getString("publish_pic_content");
        summary = paramBundle.getString("publish_pic_summary");
        albumMId = paramBundle.getString("albumMId");
        selectTags = paramBundle.getString("publish_circle_tags");
        mToGrowthPhotoFlag = paramBundle.getBoolean("publish_circle_to_growthphoto",
                false);
        // Paths are split on commas further down; a missing or empty value means no images.
        String localPics = paramBundle.getString("publish_pic_list"); // 多张图片以逗号分隔
        localvideoPath = paramBundle.getString("publish_video_path"); // 宣传视频
        localVideoCover = paramBundle.getString("publish_video_cover"); // 宣传视频封面
        mId = paramBundle.getString("mId");

        // Mode -1 skips the progress dialog and all uploads, so imgUrlList is empty and sImages is
        // sent as "".
        if(selectMode == -1){
            publishImageCircle();
            return;
        }
        // Video mode queues exactly two paths, video first and cover second, matching the indexes
        // publishImageCircle reads.
        if(selectMode == 1){
            popupView = (LoadingPopupView) (new XPopup.Builder(thisActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false).asLoading("视频上传中")).show();
            mLocalPicPathList.add(localvideoPath);
            mLocalPicPathList.add(localVideoCover);
        }else{
            popupView = (LoadingPopupView) (new XPopup.Builder(thisActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false).asLoading("图片上传中")).show();
            // A missing or empty list leaves mLocalPicPathList empty, which uploadQiniu treats as
            // nothing to upload.
            if (localPics != null && !localPics.equals("")) {
                String[] picList = localPics.split(",");
                for (int i = 0, len = picList.length; i < len; i++) {
                    String picPath = picList[i];
                    mLocalPicPathList.add(picPath);
                }
            }

        }


        // 开启上传队列
        if (selectMode == 1) {
            uploadQiniuVideo();
        } else {
            uploadQiniu();
        }
    }


    /**
     * 上传多张图片到七牛云
     *
     */
    public void uploadQiniu() {
        // Clears earlier results and sets SHOULD_UPLOAD before any task starts, so the count in
        // doHandler covers only this batch.
        uploadImgList.clear();
        uploadImgList = new ArrayList<>();
        SHOULD_UPLOAD = mLocalPicPathList.size();
        // With no images no upload would ever report back, so the request is sent at once instead.
        if(SHOULD_UPLOAD == 0){
            publishImageCircle();
            return;
        }

        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            final String imgurl = mLocalPicPathList.get(i);
            // Keeps the loop index for the completion callback so each result records its original
            // position.
            final int j = i;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.d("imgurl:"+imgurl);
                    // Tries up to three times to fetch the token; if all three return empty, the
                    // screen fails without uploading.
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }

                    if(StringUtils.isNotEmpty(qiniuToken)) {
                        // 上传本地图片到七牛云
                        String filePath = imgurl;
                        // The storage key is the "article" folder plus an MD5 of the local path,
                        // so the same path always maps to the same key.
                        String key = TrStatic.getQiniuFolder("article") + "/" + StringUtils.toMd5(filePath);
                        TrStatic.getUploadManager().put(filePath, key, qiniuToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        if (info.isOK()) {
                                            // The key echoed in the upload response is stored as
                                            // the image's URL for the request.
                                            String url = response.optString("key");
                                            Map map = new HashMap<>();
                                            map.put("key",j);
                                            map.put("url", url);
                                            sendMsg(2002, map);
                                        } else {
                                            // One failed upload ends the screen with result=false;
                                            // results from the other uploads are not published.
                                            fail();
                                        }
                                    }
                                }, null);
                    }else {
                        fail();
                    }

                }
            });
        }

    }
    /**
     * 上传视频和封面到七牛云
     *
     */

    public void uploadQiniuVideo() {
        // Works like uploadQiniu but stores files under the "article1" folder and reports upload
        // progress; it has no empty check because video mode always queues two paths.
        uploadImgList.clear();
        uploadImgList = new ArrayList<>();
        SHOULD_UPLOAD = mLocalPicPathList.size();

        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            final String imgurl = mLocalPicPathList.get(i);
            final int j = i;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.d("imgurl:"+imgurl);
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }
                    if(StringUtils.isEmpty(qiniuToken)) {
                        qiniuToken = TrStatic.getQiniuToken();
                    }

                    if(StringUtils.isNotEmpty(qiniuToken)) {
                        // 上传本地文件到七牛云
                        String filePath = imgurl;
                        String key = TrStatic.getQiniuFolder("article1") + "/" + StringUtils.toMd5(filePath);
                        TrStatic.getUploadManager().put(filePath, key, qiniuToken,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        if (info.isOK()) {
                                            String url = response.optString("key");
                                            Map map = new HashMap<>();
                                            map.put("key",j);
                                            map.put("url", url);
                                            sendMsg(2002, map);
                                        } else {
                                            fail();
                                        }
                                    }
                                }, new UploadOptions(null, null, false, new UpProgressHandler(){
                             @Override
                             public void progress(String key, double percent) {

                                 // 200ms 后更新进度，只显示视频本身的进度
                                 x.task().postDelayed(new Runnable() {
                                     @Override
                                     public void run() {
                                         // Only index 0 updates the title, e.g. percent 0.42 gives
                                         // (int)(0.42*100) = 42 and shows "视频上传中 42%".
                                         if(j==0){
                                             AddFolderLoadingActivity.this.popupView.setTitle("视频上传中 " + (int) (percent * 100) + "%");
                                         }

                                     }
                                 }, 200);
                             }
                            }, null));
                    }else {
                        fail();
                    }

                }
            });
        }

    }
    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the default time zone; a missing file
     * reports 0, which gives the 1970 epoch date.
     */
    private String getImageDate(String _path) {
        File file = new File(_path);
        Date _md = new Date(file.lastModified());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(_md);
    }

}
