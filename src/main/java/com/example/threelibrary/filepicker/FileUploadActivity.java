/*
 * Uploads local files to Qiniu one after another and reports the resulting URLs through
 * TrStatic.sendEvent under the caller's EventCode. onCreate reads the bundle, then fetches a token
 * on an xUtils background task and starts upload at index 0. Each completion callback calls upload
 * with the next index, so files go up strictly in order and urlList keeps the input order. A
 * failed upload or an empty token shows a toast and finishes without sending the event.
 */
package com.example.threelibrary.filepicker;

import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.xutils.x;

/**
 * 把 publish_pic_list 里的本地文件逐个传到七牛，全部成功后按原顺序把地址列表
 * 以 EventCode 发回（网页桥 10030），然后关闭。
 */
public class FileUploadActivity extends DActivity {
    private List<String> mLocalPicPathList = new ArrayList<>();
    private final List<String> urlList = new ArrayList<>();
    private int eventCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_loading);
        Minit(this);
        // Without a bundle there is nothing to upload or report to, so the screen closes at once.
        if (paramBundle == null) {
            finish();
            return;
        }
        eventCode = paramBundle.getInt("EventCode");
        String picList = paramBundle.getString("publish_pic_list", "");
        if (StringUtils.isNotEmpty(picList)) {
            // An empty or missing publish_pic_list leaves the list empty, so upload(0) at once
            // sends an empty URL list and finishes.
            mLocalPicPathList = Arrays.asList(picList.split(","));
        }
        x.task().run(new Runnable() {
            @Override
            public void run() {
                // The token is fetched once, off the main thread, and reused for every file.
                upload(0, TrStatic.getQiniuToken());
            }
        });
    }

    // 一个接一个上传，保持选择的顺序
    private void upload(final int index, final String token) {
        if (index == mLocalPicPathList.size()) {
            TrStatic.sendEvent(eventCode, urlList);
            finish();
            return;
        }
        // The token is checked after the end test, so an empty list succeeds even without a token.
        if (StringUtils.isEmpty(token)) {
            fail();
            return;
        }
        String localPath = mLocalPicPathList.get(index);
        // The object key is the article folder plus an MD5 of the local path, so the same path
        // always maps to the same key.
        String key = TrStatic.getQiniuFolder("article") + "/" + StringUtils.toMd5(localPath);
        TrStatic.getUploadManager().put(localPath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (!info.isOK()) {
                    Logger.d(info.toString());
                    fail();
                    return;
                }
                // The URL is built from the key the server returns, not from the locally built
                // one.
                urlList.add(TrStatic.addQiniu(response.optString("key")));
                upload(index + 1, token);
            }
        }, null);
    }

    private void fail() {
        TrStatic.Dtoast("上传失败，请稍后再试");
        finish();
    }
}
