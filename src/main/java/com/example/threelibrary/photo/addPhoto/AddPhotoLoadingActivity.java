/*
 * Finishes a photo or video upload into an album once every file's upload message has arrived.
 * doHandler intercepts message 2002, records the returned key under its upload index and, for
 * pictures, updates the progress title. When the number of keys reaches the expected count it
 * calls uploadPhotos. uploadPhotos sends the keys to /uploadPhotos, posts the returned day groups
 * and sets result 2003 on success, and closes the activity shortly after the request finishes,
 * whatever the outcome.
 */
package com.example.threelibrary.photo.addPhoto;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.example.threelibrary.model.RecentPhoto;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.photo.AddAlbumLoadingActivity;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 上传照片到相册 albumMId：参数、七牛上传、弹窗和返回（2003, "result"）同新建相册，
 * 上传完成后把七牛 key 交给 /uploadPhotos，并把新照片（按天分组）发给相册页（"addPhotoList"）。
 */
public class AddPhotoLoadingActivity extends AddAlbumLoadingActivity {
    /** 上传序号 → 七牛 key，按序号排好即选择时的顺序 */
    private final Map<Integer, String> keys = new TreeMap<>();

    @Override
    public void doHandler(Message msg) {
        // Every other message is left to the parent upload flow.
        if (msg.what != 2002) {
            super.doHandler(msg);
            return;
        }
        Map map = (Map) msg.obj;
        keys.put((Integer) map.get("key"), map.get("url").toString());
        // Mode 1 is treated as video, and so is a missing argument, since 1 is also the default.
        boolean video = paramBundle.getInt("publish_circle_mode", 1) == 1;
        // A video upload expects exactly two keys, the video and its cover. Pictures expect one
        // key per comma-separated entry: "a,b,c" gives 3, and an empty list still splits to 1.
        int count = video ? 2 : paramBundle.getString("publish_pic_list", "").split(",").length;
        if (!video) {
            // Multiplying before dividing keeps the integer progress from rounding to zero: 2 of 3
            // keys gives 200 / 3 = 66%.
            popupView.setTitle("图片上传中 " + keys.size() * 100 / count + "%");
        }
        // A repeated index overwrites its entry without growing the map, so the request goes out
        // only when all distinct indexes have reported.
        if (keys.size() == count) {
            uploadPhotos(video);
        }
    }

    private void uploadPhotos(boolean video) {
        // TreeMap values come in ascending index order, so for video the lower index becomes
        // videoUrl and the higher one the cover.
        List<String> list = new ArrayList<>(keys.values());
        RequestParams params = getDParams(TrStatic.API + "/uploadPhotos");
        params.addQueryStringParameter("albumMId", paramBundle.getString("albumMId"));
        params.addQueryStringParameter("summary", paramBundle.getString("publish_pic_content"));
        if (video) {
            params.addQueryStringParameter("videoUrl", list.get(0));
            params.addQueryStringParameter("cover", list.get(1));
        } else {
            params.addQueryStringParameter("sImages", TextUtils.join(",", list));
        }
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Any type other than 2 leaves the popup and the result untouched, though
                // onFinished still closes the activity.
                if (type != 2) {
                    return;
                }
                ResultBean bean = ResultUtil.getData(result, null);
                if (bean.getTypeCode() != 1) {
                    TrStatic.toasty(bean.getMsg());
                    fail();
                    return;
                }
                List<RecentPhoto> days = ResultUtil.getDataList(result, RecentPhoto.class).getDataList();
                popupView.dismiss();
                EventBus.getDefault().post(new EventUtil().setMsg("addPhotoList").setData(days));
                Intent intent = new Intent();
                intent.putExtra("result", true);
                // Result code 2003 with result=true is set only on this success path.
                setResult(2003, intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                fail();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The 200 ms delayed finish runs after success and after errors alike.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);
            }
        });
    }
}
