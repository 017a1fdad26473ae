/*
 * Runs the video player page. onCreate resolves the item (mId and remenBean) and mounts the
 * more-videos list. It then either plays a downloaded file or fetches the address from the server.
 * Both paths end in play, which starts the VideoView and writes a history row. Subclasses change
 * behaviour through historyType and by overriding getVideoUrl, while collect and
 * canDownLoadCallBack build request beans from remenBean for TrStatic.
 */
package com.example.threelibrary.video;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.downList.DownImgFragment;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;

import java.io.File;

/**
 * 戏曲视频播放页（TrIntent.toVideo）：在线时向 "url"（/xiquDetail/{mId}）取视频地址，"离线"时播放已下载的文件。
 * 可收藏、下载；每次播放记入视频历史；下方列出更多视频。
 */
public class VideoYouKuActivity extends DActivity {
    public VideoView videoView;
    /**
     * The item being shown; it is never null after onCreate, because a missing extra is replaced
     * with an empty bean.
     */
    public RemenBean remenBean;
    public String title, status;
    /** 视频历史里记下用哪个播放页重新打开 */
    public String historyType = "youku";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Minit(this);
        remenBean = (RemenBean) getIntent().getSerializableExtra("remenBean");
        if (remenBean == null) remenBean = new RemenBean();
        // Keeps mId and remenBean's id in step: whichever is set fills the other, and mId wins
        // when both are present.
        if (mId == null) mId = remenBean.getmId();
        else if (remenBean.getmId() == null) remenBean.setmId(mId);
        title = getParamString("title");
        status = getParamString("status");
        TrStatic.initToolbar(this, R.id.toolbar, true, title);
        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        findViewById(R.id.video_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collect();
            }
        });
        findViewById(R.id.video_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canDownLoad();
            }
        });
        // Mounted in both modes, including offline playback.
        showMore();
        if ("离线".equals(status)) {
            playLocal();
        } else {
            getVideoUrl();
        }
    }

    public void getVideoUrl() {
        TrStatic.getWebData(TrStatic.getParams(getParamString("url")), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only callbacks with type 2 are processed; any other type returns without effect.
                if (type != 2) return;
                ResultBean<RemenBean> resultBean = ResultUtil.getData(result, RemenBean.class);
                RemenBean data = resultBean.getData();
                // Success needs typeCode 1 and a data object. Otherwise the toast shows the server
                // message, or "视频不存在" when that message is empty.
                if (resultBean.getTypeCode() != 1 || data == null) {
                    TrStatic.toasty(StringUtils.isEmpty(resultBean.getMsg()) ? "视频不存在" : resultBean.getMsg());
                    return;
                }
                // Keeps a cover passed in the intent; the server's cover is used only when none
                // was given, so history and collections still get an image.
                if (remenBean.getCoverImg() == null) remenBean.setCoverImg(data.getCoverImg());
                // videoUrl is preferred; when it is empty, the youkuId value is passed to play as
                // the address.
                play(StringUtils.isEmpty(data.getVideoUrl()) ? data.getYoukuId() : data.getVideoUrl());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.toasty("网络异常");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 离线：按 mId 找下载记录里的本地文件 */
    public void playLocal() {
        DownFile downFile = null;
        try {
            // Download records are looked up by the same mId; a database error is logged and
            // treated as a missing record.
            downFile = BaseApplication.dbDown.findById(DownFile.class, mId);
        } catch (DbException e) {
            Logger.e(e.toString());
        }
        // A record whose file no longer exists on disk also counts as missing.
        if (downFile == null || StringUtils.isEmpty(downFile.getPath()) || !new File(downFile.getPath()).exists()) {
            TrStatic.toasty("本地文件不存在，请重新下载");
            return;
        }
        play(Uri.fromFile(new File(downFile.getPath())).toString());
    }

    public void play(String url) {
        // Empty addresses stop here, so no history row is written for them.
        if (StringUtils.isEmpty(url)) {
            TrStatic.toasty("视频地址为空");
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
        saveHistory();
    }

    public void saveHistory() {
        History h = new History();
        // The key combines the video id with the user uuid, so replaying the same video replaces
        // its row instead of adding one. created_at is reset along with updated_at each time.
        h.mId = MD5Util.md5(remenBean.getmId() + TrStatic.getUuid());
        h.uuid = TrStatic.getUuid();
        h.hType = 2;
        h.cateGory = "video";
        h.yuliu3 = historyType;
        // yuliu4 carries the whole bean as JSON next to the player type in yuliu3.
        h.yuliu4 = new Gson().toJson(remenBean);
        h.title = title;
        h.coverImg = remenBean.getCoverImg();
        h.updated_at = TrStatic.getNowTimestamp();
        h.created_at = h.updated_at;
        try {
            BaseApplication.dbHistory.replace(h);
        } catch (DbException e) {
            Logger.e(e.toString());
        }
    }

    public void collect() {
        CollectBean collectBean = new CollectBean();
        collectBean.setCollectType(1);
        collectBean.setCollectId(remenBean.getmId());
        collectBean.setTitle(title);
        collectBean.setCoverImg(remenBean.getCoverImg());
        collectBean.setDetailType(detailType);
        // collectType 1 and status 1 are fixed for this page; detailType is the inherited field.
        collectBean.setStatus(1);
        TrStatic.collect(collectBean);
    }

    @Override
    public void canDownLoadCallBack() {
        // Overrides DActivity's hook; no download info is requested unless iflogin(true) passes.
        if (!TrStatic.iflogin(true)) return;
        DownFile downFile = new DownFile();
        downFile.setmId(remenBean.getmId());
        downFile.setDetailType(detailType);
        downFile.setFun(1);
        TrStatic.getDownInfo(downFile, this);
    }

    /** 更多视频：/getHaokanList 的列表 */
    public void showMore() {
        // replace swaps out whatever is already in fragment_container, so running onCreate again
        // does not stack a second list.
        DownImgFragment fragment = new DownImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DownImgFragment.INTENT_STRING_TABNAME, "更多视频");
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Stops playback before super.onDestroy tears the page down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
