/*
 * A process-wide singleton that holds one pending circle post and drives it through two stages.
 * uploadCircleImages runs on an xUtils background task and uploads the remaining pictures
 * synchronously, one at a time. It then posts publish to the main thread, and publish sends the
 * post request. Callers fill the lists, content, tags and percent through the getters and setters
 * before starting. isUploading blocks a second start until success or failure clears it.
 */
package com.example.threelibrary.manager.QiniuManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.mysql.CacheManagerModel;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a circle post: uploads the pictures of getUploadPicList that have no Qiniu key yet
 * (getmQiniuPicList holds the keys already uploaded, so a retry goes on where it stopped), then
 * posts /postSquare. On success the failed-post cache (TrStatic.getCircleKey()) is cleared and
 * "publishCommentBean" is posted; on failure that cache gets
 * {uploadPicsUrl, qiniuPicsUrl, content, selectTags, percent} for a retry.
 */
public class UploadCircleImageManager {
    private static UploadCircleImageManager instance;
    private final List<String> uploadPicList = new ArrayList<>();
    private final List<String> mQiniuPicList = new ArrayList<>();
    private final List<String> mPicDateList = new ArrayList<>();
    private String content = "";
    private String selectTags = "";
    /**
     * The progress percent saved in the failure cache; callers can restore an earlier value with
     * setFailedPercent.
     */
    private int failedPercent;
    /**
     * volatile because the flag is set on the calling thread and cleared on the background task or
     * in the request callbacks.
     */
    private volatile boolean isUploading;

    public static synchronized UploadCircleImageManager getInstance() {
        if (instance == null) instance = new UploadCircleImageManager();
        return instance;
    }

    public List<String> getUploadPicList() {
        return uploadPicList;
    }

    public List<String> getmQiniuPicList() {
        return mQiniuPicList;
    }

    public List<String> getmPicDateList() {
        return mPicDateList;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelectTags(String selectTags) {
        this.selectTags = selectTags;
    }

    public void setFailedPercent(int percent) {
        failedPercent = percent;
    }

    public boolean getIsUploading() {
        return isUploading;
    }

    public void uploadCircleImages() {
        // A call made while a post is in progress is ignored, not queued.
        if (isUploading) return;
        isUploading = true;
        x.task().run(new Runnable() {
            @Override
            public void run() {
                String token = "";
                // Starting at mQiniuPicList.size() skips pictures already uploaded, e.g. with 5
                // paths and 2 saved keys the loop resumes at index 2. This relies on both lists
                // keeping the same order.
                for (int i = mQiniuPicList.size(); i < uploadPicList.size(); i++) {
                    // The token is fetched up to three times, and only while it is empty; once
                    // obtained it is reused for the remaining pictures.
                    for (int t = 0; t < 3 && StringUtils.isEmpty(token); t++) token = TrStatic.getQiniuToken();
                    String path = uploadPicList.get(i);
                    String key = TrStatic.getQiniuFolder("article") + "/" + StringUtils.toMd5(path);
                    // syncPut blocks this background thread until the upload ends; an empty token
                    // is treated as a failed upload.
                    ResponseInfo info = StringUtils.isEmpty(token) ? null : TrStatic.getUploadManager().syncPut(path, key, token, null);
                    if (info == null || !info.isOK()) {
                        Logger.e("图片上传失败 " + path);
                        failed();
                        return;
                    }
                    // The key the server returns is stored, falling back to the locally built key
                    // when the response has none.
                    mQiniuPicList.add(info.response.optString("key", key));
                    // Share of pictures uploaded, using integer division, e.g. 2 of 3 gives 66.
                    // Math.max keeps the value from dropping below a percent restored earlier.
                    failedPercent = Math.max(failedPercent, mQiniuPicList.size() * 100 / uploadPicList.size());
                }
                // publish is posted to the main thread; when every picture already has a key, the
                // loop is skipped and this runs at once.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        publish();
                    }
                });
            }
        });
    }

    private void publish() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", content);
        params.addQueryStringParameter("secondCategoryMId", selectTags);
        // sImages is the comma-joined key list in upload order.
        params.addQueryStringParameter("sImages", join(mQiniuPicList));
        params.addQueryStringParameter("fun", "2");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only results with type 2 are handled; any other type returns without changing
                // state.
                if (type != 2) return;
                ResultBean resultBean = ResultUtil.getData(result, SquareBean.class);
                if (resultBean.getTypeCode() != 1) {
                    failed();
                    return;
                }
                // Success clears every list and the percent and writes an empty cache entry, so
                // the next post starts from nothing.
                isUploading = false;
                failedPercent = 0;
                uploadPicList.clear();
                mQiniuPicList.clear();
                mPicDateList.clear();
                BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), ""));
                // The data of the new post is sent on EventBus as "publishCommentBean".
                EventBus.getDefault().post(new EventUtil("publishCommentBean").setData(resultBean.getData()));
                TrStatic.toasty("发布成功");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                failed();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * failed can be called from the background upload task, so the toast is posted to the main
     * thread.
     */
    private void failed() {
        JSONObject json = new JSONObject();
        try {
            json.put("uploadPicsUrl", join(uploadPicList));
            // qiniuPicsUrl holds only the keys uploaded so far, in the same order as the paths in
            // uploadPicsUrl.
            json.put("qiniuPicsUrl", join(mQiniuPicList));
            json.put("content", content);
            json.put("selectTags", selectTags);
            json.put("percent", failedPercent);
        } catch (JSONException e) {
            // put with these string and int values does not throw here, so the checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        BaseApplication.cacheController.relace(new CacheManagerModel(TrStatic.getCircleKey(), json.toString()));
        // The lists are kept and the flag is cleared, so the next uploadCircleImages call resumes
        // from the saved keys.
        isUploading = false;
        x.task().post(new Runnable() {
            @Override
            public void run() {
                TrStatic.toasty("发布失败，请重试");
            }
        });
    }

    /**
     * Joins with commas and adds no trailing comma, e.g. [a, b] gives "a,b"; an empty list gives
     * an empty string.
     */
    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) sb.append(',');
            sb.append(s);
        }
        return sb.toString();
    }
}
