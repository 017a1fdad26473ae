/*
 * Holds one local video path and uploads it on an xUtils background task, keeping the resulting
 * key for later reads. Callers set the path, call uploadVideo, then read getCloudVideoPath, which
 * stays empty until the upload succeeds; clearVideoPath resets both paths.
 */
package com.example.threelibrary.manager.QiniuManager;

import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;

import org.xutils.x;

/** Uploads one local video to Qiniu (folder "article1", key = md5 of the path). */
public class UploadVideoManager {
    private static UploadVideoManager instance;
    private String localvideoPath = "";
    /**
     * volatile because the background task writes it while other threads read it; empty means no
     * finished upload yet.
     */
    private volatile String cloudVideoPath = "";

    public static synchronized UploadVideoManager getInstance() {
        if (instance == null) instance = new UploadVideoManager();
        return instance;
    }

    public void clearVideoPath() {
        localvideoPath = "";
        cloudVideoPath = "";
    }

    public void setLocalvideoPath(String path) {
        localvideoPath = path;
    }

    public String getCloudVideoPath() {
        return cloudVideoPath;
    }

    public void uploadVideo() {
        // Copied into a final local so the running task keeps the path it started with, even if
        // setLocalvideoPath is called again meanwhile.
        final String path = localvideoPath;
        if (StringUtils.isEmpty(path)) return;
        cloudVideoPath = "";
        x.task().run(new Runnable() {
            @Override
            public void run() {
                String token = "";
                // Asks for a token up to three times and stops at the first non-empty one; for
                // example, empty, empty, then a token ends after the third call.
                for (int i = 0; i < 3 && StringUtils.isEmpty(token); i++) token = TrStatic.getQiniuToken();
                if (StringUtils.isEmpty(token)) {
                    Logger.e("视频上传失败：没有上传凭证");
                    return;
                }
                String key = TrStatic.getQiniuFolder("article1") + "/" + StringUtils.toMd5(path);
                ResponseInfo info = TrStatic.getUploadManager().syncPut(path, key, token, null);
                if (info.isOK()) {
                    // Uses the key the server sends back, or the key that was sent if the response
                    // has none.
                    cloudVideoPath = info.response.optString("key", key);
                    Logger.d("视频上传成功 " + cloudVideoPath);
                } else {
                    Logger.e("视频上传失败 " + info);
                }
            }
        });
    }
}
