/*
 * Publishes an album entry after uploading its media: images, or one video plus its cover, or
 * nothing at all. onCreate calls publish, which reads the launch bundle and picks a mode. It then
 * starts one upload task per local file. Each finished upload sends message 2002 with its index
 * and stored key, and doHandler counts these against SHOULD_UPLOAD. When the last one arrives,
 * doHandler puts them back in selection order and calls publishImageCircle, which posts the
 * createAlbum request. Every exit path that sets a result uses result code 2003 with a boolean
 * "result" extra, and the caller sees success or failure through that extra.
 */
package com.example.threelibrary.photo;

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

public class AddAlbumLoadingActivity extends DActivity {
    /**
     * Local files to upload, in selection order. In video mode it holds exactly two entries: the
     * video at index 0 and its cover at index 1.
     */
    private List<String> mLocalPicPathList = new ArrayList<>();
    private String localvideoPath = "";
    private String cloudVideoPath = "";
    private String videoCoverPath = "";
    private String localVideoCover = "";
    /**
     * Upload mode read from the bundle: -1 publishes without uploading, 1 uploads a video and its
     * cover, and any other value uploads the comma-separated image list.
     */
    private int selectMode = -1;
    private String content = "";
    private String summary = "";
    private String albumMId = null;
    private String selectTags = "";
    private boolean mToGrowthPhotoFlag = false;
    /**
     * Number of uploads that must complete before publishing. It is set from
     * mLocalPicPathList.size() before any task starts, so doHandler can compare against it as
     * results arrive.
     */
    private int SHOULD_UPLOAD = 0;
    /**
     * One map per finished upload, holding "key" (the file's index) and "url" (the stored key).
     * Uploads finish in any order, so this list is sorted before use.
     */
    private List<Map<String, Object>> uploadImgList = new ArrayList<>();
    /**
     * Stored keys in selection order, filled only after every upload has reported.
     * publishImageCircle reads it by position.
     */
    private List<String> imgUrlList = new ArrayList<>();
    /**
     * Upload token shared by all upload tasks. The first task that gets a non-empty token leaves
     * it here, and later tasks reuse it instead of asking again.
     */
    public String qiniuToken = "";
    public LoadingPopupView popupView;

    @Override
    public void doHandler(Message msg) {
        // Message 2002 is sent by every successful upload completion handler, one message per
        // file.
        if (msg.what == 2002) {
            Map retMap = (Map) msg.obj;
            uploadImgList.add((Map<String, Object>) msg.obj);
            if (selectMode != 1) {
                // Integer percentage of files done. For example, with 4 images, the third
                // completion gives 3*100/4 = 75. With more than 100 files, early completions round
                // down to 0, which the check below skips.
                int progress = uploadImgList.size() * 100 / SHOULD_UPLOAD;
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progress > 0) {
                            popupView.setTitle("图片上传中 " + progress + "%");
                        }
                    }
                }, 200);
            }
            // Publishing is triggered only by the completion that brings the count up to
            // SHOULD_UPLOAD. If any upload calls fail instead, this is never reached.
            if (uploadImgList.size() == SHOULD_UPLOAD) {
                // restore the original selection order before publishing
                Collections.sort(uploadImgList, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                        // Keys are the loop indices stored as Integers and compared numerically.
                        // For example, completions arriving as 2, 0, 1 are reordered to 0, 1, 2.
                        return ((Integer) (Integer.parseInt(o1.get("key").toString()))).compareTo(Integer.parseInt(o2.get("key").toString()));
                    }
                });
                loading.dismiss();
                for (Map map : uploadImgList) {
                    imgUrlList.add(map.get("url").toString());
                }
                publishImageCircle();
            }
        }
        super.doHandler(msg);
    }

    /**
     * Builds the createAlbum request from the fields set in publish and the ordered imgUrlList. It
     * is reached either directly, with nothing uploaded, or after every upload has reported.
     */
    private void publishImageCircle() {
        Quanzi quanzi = new Quanzi();
        quanzi.setUid(TrStatic.getUuid());
        quanzi.setSummary(content);
        RequestParams params = getDParams(TrStatic.API + "/createAlbum");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", summary);

        // albumMId is sent only when present, so a missing value leaves the parameter out rather
        // than sending it empty.
        if (StringUtils.isNotEmpty(albumMId)) {
            params.addQueryStringParameter("albumMId", albumMId);
        }
        params.addQueryStringParameter("name", content);
        params.addQueryStringParameter("cunId", TrStatic.getNowCunMId() + "");
        params.addQueryStringParameter("secondCategoryMId", mId);

        // Video mode relies on the sorted order: index 0 is the video key and index 1 is the cover
        // key, matching the order publish added them.
        if (selectMode == 1) {
            params.addQueryStringParameter("cover", imgUrlList.get(1));
            params.addQueryStringParameter("videoUrl", imgUrlList.get(0));
        } else {
            // Joins the image keys with commas and no trailing separator. For example, [a, b, c]
            // becomes "a,b,c". An empty list, as in mode -1 or with no paths, gives an empty
            // sImages value.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imgUrlList.size(); i++) {
                sb.append(imgUrlList.get(i));
                if (i < imgUrlList.size() - 1) {
                    sb.append(",");
                }
            }
            params.addQueryStringParameter("sImages", sb.toString());
        }

        TrStatic.getWebData(params, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String txt, int type) {
                // Only callback type 2 is handled here. Responses of any other type set no result,
                // and the deferred finish in onFinished closes the screen.
                if (type == 2) {
                    ResultBean retBean = ResultUtil.getData(txt, SquareBean.class);
                    // typeCode 1 sets the success result; any other typeCode reports failure
                    // through fail().
                    if (retBean.getTypeCode() == 1) {
                        SquareBean ret = (SquareBean) retBean.getData();
                        if (popupView != null) {
                            popupView.dismiss();
                        }
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("result", true);
                        intent.putExtra("commentBean", ret);
                        intent.putExtras(bundle);
                        // Success returns the created SquareBean under "commentBean" next to
                        // result=true. The hasAlter event lets other EventBus subscribers learn
                        // that the data changed.
                        setResult(2003, intent);
                        EventBus.getDefault().post(new EventUtil().setMsg("hasAlter"));
                    } else {
                        fail();
                    }
                }
            }

            @Override
            public void onFinished() {
                // Finishing is deferred by 200 ms rather than done right away.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A request error sets result=false but does not call finish itself.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", false);
                intent.putExtras(bundle);
                setResult(2003, intent);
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the loading popup is showing, back asks for confirmation instead of leaving.
        // Otherwise the screen finishes at once. Back is handled here without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupView != null && popupView.isShow()) {
                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传图片", "取消上传", "继续等待",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The confirm choice keeps the upload running and shows the
                                // loading popup again after a short delay.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupView.show();
                                    }
                                }, 200);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                // The cancel choice closes the popup and ends with a failed
                                // result. Uploads already started are not stopped here.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupView.dismiss();
                                        fail();
                                    }
                                }, 200);
                            }
                        }, false)
                        .show();
                return false;
            } else {
                finish();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared failure exit, used by upload errors, missing tokens, a non-1 typeCode and a cancel
     * from the back dialog. It can be called once per failing upload task.
     */
    public void fail() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("result", false);
        intent.putExtras(bundle);
        setResult(2003, intent);
        finish();

    }


    /**
     * Reads every publish setting from paramBundle, then starts the upload path for the chosen
     * mode. A null bundle does nothing, so the screen stays open with no popup.
     */
    public void publish() {
        if (paramBundle == null) {
            return;
        }
        fun = paramBundle.getInt("fun");
        // When "publish_circle_mode" is absent, the mode defaults to 1, the video path, not to the
        // field's initial -1.
        selectMode = paramBundle.getInt("publish_circle_mode", 1);
        content = paramBundle.getString("publish_pic_content");
        summary = paramBundle.getString("publish_pic_summary");
        albumMId = paramBundle.getString("albumMId");
        selectTags = paramBundle.getString("publish_circle_tags");
        mToGrowthPhotoFlag = paramBundle.getBoolean("publish_circle_to_growthphoto", false);
        String picList = paramBundle.getString("publish_pic_list");
        localvideoPath = paramBundle.getString("publish_video_path");
        localVideoCover = paramBundle.getString("publish_video_cover");
        mId = paramBundle.getString("mId");
        // Mode -1 skips the popup and all uploads and sends the request with an empty image list.
        if (selectMode == -1) {
            publishImageCircle();
            return;
        } else if (selectMode == 1) {
            popupView = new XPopup.Builder(thisActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asLoading("视频上传中");
            popupView.show();
            // The order matters: the video is added first and the cover second, and
            // publishImageCircle later reads them back by those positions.
            mLocalPicPathList.add(localvideoPath);
            mLocalPicPathList.add(localVideoCover);
        } else {
            popupView = new XPopup.Builder(thisActivity)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asLoading("图片上传中");
            popupView.show();
            // With no paths, nothing is uploaded and uploadQiniu publishes at once.
            if (picList == null || picList.equals("")) {

            } else {
                // Splits the comma-separated paths in order. For example, "a.jpg,b.jpg" gives two
                // entries with indices 0 and 1.
                String[] ops = picList.split(",");
                for (String localPath : ops) {
                    mLocalPicPathList.add(localPath);
                }
            }
        }


        if (selectMode == 1) {
            uploadQiniuVideo();
        } else {
            uploadQiniu();
        }

    }

    /**
     * Starts one background task per image and returns without waiting. Each task gets a token,
     * uploads its file and reports success through message 2002.
     */
    public void uploadQiniu() {
        // Resets the completion list for this pass, so the count in doHandler starts from zero.
        uploadImgList.clear();
        uploadImgList = new ArrayList<Map<String, Object>>();
        SHOULD_UPLOAD = mLocalPicPathList.size();
        if (SHOULD_UPLOAD == 0) {
            publishImageCircle();
            return;
        }
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String localPath = mLocalPicPathList.get(i);
            String imgurl = localPath;
            // The index is captured per iteration, so each completion can report which selection
            // slot it belongs to.
            int finalI = i;
            String finalUploadImgUrl = imgurl;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.d("imgurl:" + finalUploadImgUrl);
                    // up to three attempts to obtain an upload token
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
                        // The object key is the article folder plus the MD5 of the local path, so
                        // the same path always maps to the same key.
                        String key = TrStatic.getQiniuFolder("article") + "/" + StringUtils.toMd5(finalUploadImgUrl);
                        TrStatic.getUploadManager().put(finalUploadImgUrl, key,
                                qiniuToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info,
                                                         JSONObject response) {
                                        // What is kept is the response's "key" field, not a full
                                        // URL. That value is what publishImageCircle sends to the
                                        // server.
                                        if (info.isOK()) {
                                            String url = response.optString("key");
                                            Map<String, Object> retMap = new HashMap<String, Object>();
                                            retMap.put("key", finalI);
                                            retMap.put("url", url);
                                            sendMsg(2002, retMap);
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
     * Same flow as uploadQiniu, with three differences: it uses the article1 folder, it adds a
     * progress handler, and it has no zero-file shortcut, because video mode always queues two
     * files.
     */
    public void uploadQiniuVideo() {
        uploadImgList.clear();
        uploadImgList = new ArrayList<>();
        SHOULD_UPLOAD = mLocalPicPathList.size();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String localPath = mLocalPicPathList.get(i);

            String imgurl = localPath;
            int finalI = i;
            String finalUploadImgUrl = imgurl;
            x.task().run(new Runnable() {
                @Override
                public void run() {
                    Logger.d("imgurl:" + finalUploadImgUrl);
                    // up to three attempts to obtain an upload token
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
                        TrStatic.getUploadManager().put(finalUploadImgUrl, key,
                                qiniuToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info,
                                                         JSONObject response) {
                                        // When both uploads succeed, two 2002 messages arrive.
                                        // doHandler then skips the percentage update for mode 1
                                        // and publishes after the second one.
                                        if (info.isOK()) {
                                            String url = response.optString("key");
                                            Map<String, Object> retMap = new HashMap<String, Object>();
                                            retMap.put("key", finalI);
                                            retMap.put("url", url);
                                            sendMsg(2002, retMap);
                                        } else {
                                            fail();
                                        }
                                    }
                                }, new UploadOptions(null, null, false,
                                        new UpProgressHandler() {

                                            @Override
                                            public void progress(String key, double percent) {
                                                // Progress arrives as a fraction and is shown as a
                                                // whole percentage. For example, 0.375 is shown as
                                                // 37%. Each update is posted with a 200 ms delay.
                                                x.task().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // only the video itself (index 0) reports progress
                                                        if (finalI == 0) {
                                                            popupView.setTitle("视频上传中 " + (int) (percent * 100) + "%");
                                                        }
                                                    }
                                                }, 200);
                                            }

                                        }, null)
                        );

                    } else {
                        fail();
                    }
                }
            });
        }
    }


    /**
     * Formats a file's last-modified time as a year-month-day string using the device's default
     * time zone.
     */
    private String getImageDate(String localPath) {
        File file = new File(localPath);
        Date date = new Date(file.lastModified());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(date).toString();
    }

}
