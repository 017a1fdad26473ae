/*
 * Shows the current track of a playlist on a two-page pager, cover on page 0 and lyrics on page 1,
 * with seek, play/pause, previous, next and download controls. initActivity reads the playlist and
 * index from TrStatic and repaints title, cover and, on the lyric page, the lyric; it runs at
 * start-up, after previous/next and on message 2. Message 1 is a tick that copies the inherited
 * position, duration and playStatus into the seek bar, time labels, lyric view and play icon.
 * Downloads ask the server for a file record, save it to the download database and then start the
 * download services.
 */
package com.obrania.kanxi.Music;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obrania.kanxi.MActivity;
import com.obrania.kanxi.R;
import com.obrania.kanxi.util.Static;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.Music;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SPUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.MultiTouchViewPager;
import com.example.threelibrary.view.PlayPauseView;
import com.example.threelibrary.view.lyric.LyricView;
import com.youth.banner.transformer.DepthPageTransformer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class Mp3Activity extends MActivity {
    @ViewInject(R.id.xiqu_name)
    TextView xiqu_name;
    @ViewInject(R.id.progressSb)
    SeekBar seekbar;
    @ViewInject(R.id.playPauseIv)
    PlayPauseView playPauseIv;
    @ViewInject(R.id.pr_btn)
    MaterialIconView pr_btn;
    @ViewInject(R.id.downloadIv)
    MaterialIconView downloadIv;
    @ViewInject(R.id.next_btn)
    MaterialIconView next_btn;
    @ViewInject(R.id.position_time)
    TextView position_time;
    @ViewInject(R.id.viewPager)
    MultiTouchViewPager viewPager;
    @ViewInject(R.id.duration_time)
    TextView duration_time;

    /**
     * Pager pages in order: index 0 is the cover view, index 1 the lyric view; the geci button and
     * onPageSelected rely on that order.
     */
    private List<View> viewPagerContent = new ArrayList<>();
    /**
     * Replaced wholesale by TrStatic.getMusicList() on every initActivity call.
     */
    public List<XimaMp3> playCollection = new ArrayList<>();


    private View coverView, lyricView;
    private CircleImageView civ_cover;
    private ObjectAnimator coverAnimator; // 专辑动画
    private LyricView mLyricView;

    private TextView mQualityTv;
    /**
     * Index of the selected pager page, set by onPageSelected; 1 means the lyric page is visible,
     * so initActivity refreshes the lyric.
     */
    private int nowViewPosition;
    private Music playingMusic;

    /**
     * Lyric text of the current track; null or empty makes getLyric fetch it, and initActivity
     * resets it to null so a track change forces a new fetch.
     */
    private String lyric = null;

    /**
     * "no" hides the geci button; read from paramBundle in onCreate, default "yes".
     */
    public String hasGeci="yes";



    @Override
    public void doHandler(Message msg) {
        // Message 2 only reloads the track shown.
        if (msg.what==2){
            initActivity();
        }
        // Message 1 is the progress tick.
        if (msg.what==1){
            // An empty service playlist leaves nothing to show, so the screen closes.
            if (musicService.getPlayCollection().size()==0){
                finish();
                return;
            }
            if (ximaMp3==null) initActivity();
            // Skipped while seekbarState is false, which the seek listener holds for one second
            // after a drag so this tick does not pull the thumb back; a duration of 0 also skips
            // it, which avoids dividing by zero.
            if (seekbar!=null&&duration!=0 && seekbarState) {
                if (mLyricView!=null)
                    mLyricView.setCurrentTimeMillis(position);
                // Scales position to a percentage, the same scale the seek listener passes back to
                // setDuration: position 45000 and duration 180000 give 25; 100L makes the product
                // long so it cannot overflow int.
                if (null != seekbar) seekbar.setProgress((int) (position * 100L / duration));
                // In the last second the label jumps to the full length: duration 180500 and
                // position 179800 leave 700 ms, so it shows 180 seconds instead of 179.
                if (duration - position<1000 && duration>position){
                    position_time.setText(TimeUtils.getSecontTime((int) (duration / 1000L)));
                }else {
                    position_time.setText(TimeUtils.getSecontTime((int) (position / 1000L)));
                }
                duration_time.setText(TimeUtils.getSecontTime((int) (duration / 1000L)));

            }
            // Keeps the icon in step with playStatus, touching it only when its state differs.
            if (playStatus){
                if (!playPauseIv.isPlaying())playPauseIv.play();
            }else {
                if (playPauseIv.isPlaying())playPauseIv.pause();
            }
        }


        super.doHandler(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_yinyue);
        Minit(this,true);

        if (paramBundle!=null)
            hasGeci = paramBundle.getString("hasGeci", "yes");

        // setupViewPager must run first: it assigns civ_cover and mLyricView, which initActivity
        // and getLyric inside initPlayer use.
        setupViewPager();
        initPlayer();

        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener());

    }

    public void showNowPlaying(Music playingMusic) {
        if (playingMusic == null) {
            finish();
        }
        this.playingMusic = playingMusic;
    }


    @Event({R.id.backIv, R.id.playPauseIv, R.id.geci})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            // The icon's current state decides the service call: while it shows playing, the tap
            // pauses.
            case R.id.playPauseIv:
                if (musicService!=null) {
                    if (playPauseIv.isPlaying()) {
                        musicService.pause();
                    }else {
                        musicService.play();
                    }
                }
                // The icon flips even when musicService is null, so it can differ from the player
                // until the next tick resyncs it from playStatus.
                if (playPauseIv.isPlaying()) playPauseIv.pause(); else playPauseIv.play();
                break;
            case R.id.geci:
                if (this.viewPager != null) {
                    // Page 1 is the lyric view; selecting it fires onPageSelected, which loads the
                    // lyric.
                    this.viewPager.setCurrentItem(1);
                }
                break;
        }

    }

    public void initPlayer() {
        initActivity();
        startService();
        if (hasGeci.equals("no"))
            $(R.id.geci).setVisibility(View.GONE);

        pr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 there is no previous track, so only a toast is shown; with no service
                // the tap does nothing.
                if (musicService!=null && musicService.getIndex()==0){
                    TrStatic.Dtoast(thisActivity,"前面没有更多视频了");
                }else if (musicService!=null) {
                    musicService.playPre();
                    // Repaints title and cover for the new position after the service moves.
                    initActivity();
                }
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService==null) return;
                musicService.playNext();
                initActivity();
            }
        });
        initActivity();


        super.onStart();
    }


    @Event(R.id.downloadIv)
    private void downFunction(View view) {
        getDownInfo();
    }

    /**
     * Asks Static.API + "/downFile" for the download record of the current track's mId with fun=4;
     * a null record gives a toast and network errors are ignored, otherwise newDown queues it.
     */
    public void getDownInfo() {
        RequestParams params = TrStatic.getParams(Static.API + "/downFile");
        params.addQueryStringParameter("mId", ximaMp3.getmId());
        params.addQueryStringParameter("fun", "4");

        Static.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int test) {
                ResultBean<DownFile> data = ResultUtil.getData(result, DownFile.class);
                DownFile downFile = data.getData();
                if (downFile == null) {
                    TrStatic.Dtoast("获取连接失败");
                    return;
                }
                newDown(downFile);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }


            @Override
            public void onFinished() {

            }
        });

    }

    public void newDown(DownFile downFileInfo) {
        String downPath = TrStatic.PATH_DOWN_MP3;
        File filePath = new File(downPath);
        // mkdir creates only the final directory, so its parent must already exist.
        if (!filePath.exists()) {
            filePath.mkdir();
        }
        // The file path is the download directory plus the track mId.
        downPath += downFileInfo.getmId();
        Intent intent = getDownAriaServiceIntent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // A null mId ends here with a toast; the path built above is discarded.
        if (downFileInfo.getmId() == null) {
            TrStatic.Dtoast("获取连接失败");
            return;
        }
        // A fresh record copies the server fields, with category "4" and a new uuid from
        // TrStatic.getUuid().
        DownFile downRK = new DownFile();
        downRK.setUrl(downFileInfo.getUrl());
        downRK.setPath(downPath);
        downRK.setTitle(downFileInfo.getTitle());
        downRK.setFromWhere(downFileInfo.getFromWhere());
        downRK.setmId(downFileInfo.getmId());
        downRK.setFileType(downFileInfo.getFileType());
        downRK.setParentMId(downFileInfo.getParentMId());
        downRK.setCoverImg(downFileInfo.getCoverImg());
        downRK.setCateGory("4");
        downRK.setUuid(TrStatic.getUuid());
        try {
            // The record is saved first; the service start and the download only happen when save
            // does not throw DbException, which instead shows a failure toast.
            BaseApplication.dbDown.save(downRK);
            startService(intent);
            startDownService(downRK);
            TrStatic.Dtoast(thisActivity, "添加为下载任务");

        } catch (DbException e) {
            TrStatic.Dtoast(thisActivity, "下载失败");

            e.printStackTrace();
        }

    }


    public void initActivity() {
        // Cleared so getLyric fetches the lyric of the new track instead of reusing the old one.
        lyric = null;
        playCollection = TrStatic.getMusicList();
        int playPosition = TrStatic.getMusicPosition();
        // TrStatic's list and position decide the track shown, not the service.
        ximaMp3 = playCollection.get(playPosition);
        mId = ximaMp3.getmId();
        xiqu_name.setText(ximaMp3.getName());
        Static.setImageViewByUrl(civ_cover, ximaMp3.getCoverMiddle());
        // Only refreshes the lyric when its page is visible; otherwise onPageSelected loads it on
        // the next swipe.
        if (nowViewPosition == 1) {
            getLyric(true);
        }
    }

    public void setupViewPager() {
        // Inflated with viewPager only for layout parameters and not attached to it;
        // MyPagerAdapter receives the views through viewPagerContent.
        coverView = LayoutInflater.from(this).inflate(R.layout.frag_player_coverview, viewPager, false);
        viewPagerContent.add(coverView);

        lyricView = LayoutInflater.from(this).inflate(R.layout.frag_player_lrcview, viewPager, false);
        viewPagerContent.add(lyricView);

        civ_cover = (CircleImageView) coverView.findViewById(R.id.civ_cover);
        mLyricView = (LyricView) lyricView.findViewById(R.id.lyricShow);
        mQualityTv = (TextView) coverView.findViewById(R.id.tv_quality);

        coverView.findViewById(R.id.tv_sound_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        MyPagerAdapter adapter = new MyPagerAdapter(viewPagerContent);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        // A limit of 2 keeps both pages alive, so neither is recreated on a swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nowViewPosition = position;
                // Any page other than the cover loads the lyric with full styling.
                if (position != 0) {
                    getLyric(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Fetches "/changshiLrc" for the current mId only when no lyric is cached and shows the
     * response as lyric text; with a cached lyric it redisplays it with init true whatever the
     * argument. Failures and cancels are ignored, leaving the view as it was.
     */
    public void getLyric(final boolean init) {
        if (StringUtils.isEmpty(lyric)) {
            RequestParams params = TrStatic.getParams("/changshiLrc");
            params.addQueryStringParameter("mId", ximaMp3.getmId());

            Static.getWebData(params, new TrStatic.XCallBack() {
                @Override
                public void onSuccess(String result, int test) {
                    // The lyric comes from the result's msg field, not its data.
                    ResultBean data = ResultUtil.getData(result, XimaMp3.class);
                    lyric = data.getMsg();
                    showLyric(init);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }


                @Override
                public void onFinished() {

                }
            });
    } else{
            showLyric(true);
        }

}

    public void showLyric(boolean init) {
        // init applies the font size and highlight colour stored in SPUtils and enables touch
        // before the text is set.
        if (init) {
            mLyricView.setTextSize(SPUtils.getFontSize());
            mLyricView.setHighLightTextColor(SPUtils.getFontColor());
            mLyricView.setTouchable(true);
        }
        mLyricView.setLyricContent(lyric);
    }

    //SeekBar监听事件类
    private class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        //SeekBar停止拖拽的时候调用这个方法
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Ignored when there is no service.
            if (musicService != null) {
                // Stops doHandler from moving the bar while the seek takes effect.
                seekbarState = false;
                // Passes the bar's percentage progress, the same scale doHandler writes.
                musicService.setDuration(seekBar.getProgress());
                // After one second on a background thread the tick updates resume.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            seekbarState = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }).start();
            }

        }

        //SeekBar进度条开始拖拽的时候调用这个方法
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        //滚动条的拖拽进度发生变化的时候调用这个方法
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }

    }
}
