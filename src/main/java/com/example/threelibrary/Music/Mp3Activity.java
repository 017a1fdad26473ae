/*
 * Drives a full-screen audio player: it reads the current track from a shared music list and
 * position, shows its name and cover, and lets the user swipe between a cover page and a lyric
 * page. Play, pause, previous, next and seek commands go to the inherited musicService. Progress
 * arrives through doHandler: message 1 redraws the seekbar, the time labels, the lyric highlight
 * and the play/pause icon from the inherited position, duration and playStatus fields. Whenever
 * the track id changes, initActivity fetches that track's permission flags from the server and
 * shows or hides the matching buttons. The collect, share, download and comment actions check
 * those flags first.
 */
package com.example.threelibrary.Music;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.database.down.DownFile;
import com.example.threelibrary.detail.SuperDetailActivity;
import com.example.threelibrary.materialiconlib.MaterialIconView;
import com.example.threelibrary.model.CollectBean;
import com.example.threelibrary.model.Mp3Info;
import com.example.threelibrary.model.Music;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SPUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TimeUtils;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.MultiTouchViewPager;
import com.example.threelibrary.view.PlayPauseView;
import com.example.threelibrary.view.lyric.LyricView;
import com.jgl.baselibrary.model.ShareInfo;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.youth.banner.transformer.DepthPageTransformer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class Mp3Activity extends DActivity implements View.OnClickListener {


    /**
     * Handles messages from the base activity's handler. The codes are checked in two separate
     * ifs, so 2 and 1 are independent. Every message that does not close the screen is then passed
     * on to the super implementation.
     */
    @Override
    public void doHandler(Message msg) {

        // Code 2 only rebuilds the screen from the shared music list; it draws no progress.
        if (msg.what == 2) {
            initActivity();
        }
        if (msg.what == 1) {
            // An empty service queue leaves nothing to show, so the player closes and returns
            // before it touches any view.
            if (musicService.getPlayCollection().size() == 0) {
                finish();
                return;
            }
            // If no track has been resolved yet, the first tick loads one here, and later ticks
            // skip this call.
            if (ximaMp3 == null) {
                initActivity();
            }
            // Progress is drawn only when duration is non-zero, which also guards the divisions
            // below. It is also skipped while seekbarState is false, which the drag listener sets
            // for a second after a seek.
            if (seekbar != null && duration != 0 && seekbarState != false) {
                /*设置当前播放时间和总时间*/
                if (mLyricView != null) {
                    mLyricView.setCurrentTimeMillis(position);
                }
                if (seekbar != null) {
                    // Progress is a percentage on the 0 to 100 bar: a position of 30000 ms in a
                    // duration of 120000 ms gives 30000*100/120000 = 25.
                    seekbar.setProgress((int) (position * 100 / duration));
                }
                // In the final second the label snaps to the total length, so both labels end
                // equal. For example, duration 180500 and position 179800 differ by 700, so both
                // labels show 180 seconds rather than 179 against 180.
                if ((duration - position) < 1000 && duration > position) {
                    position_time.setText(TimeUtils.getSecontTime((int) (duration / 1000)));
                } else {
                    position_time.setText(TimeUtils.getSecontTime((int) (position / 1000)));
                }
                duration_time.setText(TimeUtils.getSecontTime((int) (duration / 1000)));
            }

            // The icon follows playStatus on each tick. The isPlaying checks stop play() or
            // pause() from being called again when the icon already shows that state.
            if (playStatus) {
                if (!playPauseIv.isPlaying()) {
                    playPauseIv.play();
                }
            } else {
                if (playPauseIv.isPlaying()) {
                    playPauseIv.pause();
                }
            }
        }

        super.doHandler(msg);

    }

    private ObjectAnimator coverAnimator;
    PlayPauseView playPauseIv;
    AppCompatImageView backIv;
    MaterialIconView songMore;
    AppCompatImageView collectIv;
    AppCompatImageView collectIvEd;
    AppCompatImageView collectIvIng;
    MaterialIconView shareIv;
    MaterialIconView songCommentTv;
    TextView geci;
    MultiTouchViewPager viewPager;
    SeekBar seekbar;
    TextView position_time;
    TextView duration_time;
    TextView xiqu_name;
    MaterialIconView pr_btn;
    MaterialIconView next_btn;
    MaterialIconView downloadIv;
    private Music playingMusic;
    /**
     * Holds the list last read from TrStatic.getMusicList() in initActivity; the current track is
     * the element at TrStatic.getMusicPosition().
     */
    public List<XimaMp3> playCollection = new ArrayList<XimaMp3>();

    /**
     * The order matters. Views must be found before setupViewPager inflates pages into viewPager.
     * setupViewPager must create civ_cover before initPlayer's initActivity loads the cover image
     * into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_yinyue);
        Minit(this, true);
        // hasGeci defaults to "yes"; only the value "no" hides the lyric button later, in
        // initPlayer.
        if (paramBundle != null) {
            hasGeci = paramBundle.getString("hasGeci", "yes");
        }
        initView();
        setupViewPager();
        initPlayer();
        seekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every control and routes each one to this activity's onClick. pr_btn and next_btn are
     * rebound afterwards in initPlayer, whose listeners replace these.
     */
    public void initView() {
        playPauseIv = (PlayPauseView) findViewById(R.id.playPauseIv);
        backIv = findViewById(R.id.backIv);
        songMore = findViewById(R.id.songMore);
        collectIv = findViewById(R.id.collectIv);
        collectIvEd = findViewById(R.id.collectIvEd);
        collectIvIng = findViewById(R.id.collectIvIng);
        shareIv = findViewById(R.id.shareIv);
        songCommentTv = findViewById(R.id.songCommentTv);
        geci = findViewById(R.id.geci);
        viewPager = findViewById(R.id.viewPager);
        seekbar = findViewById(R.id.progressSb);
        position_time = findViewById(R.id.position_time);
        duration_time = findViewById(R.id.duration_time);
        xiqu_name = findViewById(R.id.xiqu_name);
        pr_btn = findViewById(R.id.pr_btn);
        next_btn = findViewById(R.id.next_btn);
        downloadIv = findViewById(R.id.downloadIv);

        playPauseIv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        songMore.setOnClickListener(this);
        collectIv.setOnClickListener(this);
        collectIvEd.setOnClickListener(this);
        collectIvIng.setOnClickListener(this);
        shareIv.setOnClickListener(this);
        songCommentTv.setOnClickListener(this);
        geci.setOnClickListener(this);
        viewPager.setOnClickListener(this);
        seekbar.setOnClickListener(this);
        position_time.setOnClickListener(this);
        duration_time.setOnClickListener(this);
        xiqu_name.setOnClickListener(this);
        pr_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        downloadIv.setOnClickListener(this);
    }


    public void showNowPlaying(Music paramMusic) {
        if (paramMusic == null) {
            finish();
        }
        playingMusic = paramMusic;
    }

    /**
     * Permission flags for the current track. It starts as an empty object so the click handlers
     * have something to read before any reply. It is later replaced by the track's own Mp3Info or
     * by the mp3detail response.
     */
    Mp3Info mp3Info = new Mp3Info();

    /**
     * A flag equal to 1 shows its control, and any other value hides it. A null info leaves all
     * five controls as they were.
     */
    public void initMp3InfoView(Mp3Info mp3Info) {
        if (mp3Info == null) {
            return;
        }
        if (mp3Info.getCanCommit() == 1) {
            findViewById(R.id.songCommentTv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.songCommentTv).setVisibility(View.GONE);
        }

        if (mp3Info.getCanGeCi() == 1) {
            findViewById(R.id.geci).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.geci).setVisibility(View.GONE);
        }

        if (mp3Info.getCanShare() == 1) {
            findViewById(R.id.shareIv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.shareIv).setVisibility(View.GONE);
        }
        if (mp3Info.getCanDown() == 1) {
            findViewById(R.id.downloadIv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.downloadIv).setVisibility(View.GONE);
        }

        if (mp3Info.getCanCollect() == 1) {
            findViewById(R.id.collect_wrap).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.collect_wrap).setVisibility(View.GONE);
        }

    }

    /**
     * Updates the icons first so the tap shows at once, then sends the request. Type 1 collects
     * and type 2 uncollects, matching chageColectView, where only 1 shows the collected icon.
     * ximaMp3 must already be loaded.
     */
    public void collect(int type) {

        chageColectView(type);
        CollectBean collectBean = new CollectBean();
        // This screen uses the number 4 for audio items in every request it builds: collectType
        // here, and fun in the share, download, comment and song-sheet requests.
        collectBean.setCollectType(4);
        collectBean.setCollectId(mId);
        collectBean.setCoverImg(ximaMp3.getCoverLarge());
        collectBean.setSummary(ximaMp3.getTitle());
        collectBean.setStatus(type);
        collectBean.setDetailType(ximaMp3.getDetailType());
        collectBean.setTitle(ximaMp3.getTitle());
        TrStatic.collect(collectBean);
    }

    /**
     * Requests the flags and collected state for the current track's mId, detailType and fun.
     */
    public void getMp3Info() {
        RequestParams params = TrStatic.getParams(TrStatic.API + "/mp3detail");

        params.addQueryStringParameter("mId", ximaMp3.getmId());
        params.addQueryStringParameter("detailType", ximaMp3.getDetailType());
        params.addQueryStringParameter("fun", ximaMp3.getFun() + "");

        TrStatic.getWebData(params, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String result, int id) {
                ResultBean data = ResultUtil.getData(result, Mp3Info.class);
                findViewById(R.id.collectIvIng).setVisibility(View.GONE);
                // On success the loading icon is hidden, the collected icon is set from the reply,
                // and the buttons are shown or hidden from its flags.
                mp3Info = (Mp3Info) data.getData();
                chageColectView(mp3Info.getCollected());
                initMp3InfoView(mp3Info);

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only the loading icon stays visible; tapping it calls getMp3Info
                // again.
                findViewById(R.id.collectIvIng).setVisibility(View.VISIBLE);
                findViewById(R.id.collectIvEd).setVisibility(View.GONE);
                findViewById(R.id.collectIv).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * ifShare is true when the user taps share. initActivity passes false when a new track loads.
     */
    public void getShareInfo(Boolean ifShare) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setmId(ximaMp3.getmId());
        shareInfo.setFun(4);
        shareInfo.setDetailType(ximaMp3.getDetailType());
        TrStatic.getShareInfo(ifShare, shareInfo, dActivity);
    }

    /**
     * Status 1 shows the collected icon; every other value, including 0 and 2, shows the
     * uncollected one.
     */
    public void chageColectView(int status) {
        if (status == 1) {
            findViewById(R.id.collectIv).setVisibility(View.GONE);
            findViewById(R.id.collectIvEd).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.collectIv).setVisibility(View.VISIBLE);
            findViewById(R.id.collectIvEd).setVisibility(View.GONE);
        }
    }


    public void initPlayer() {
        initActivity();
        startService();
        // hasGeci is never null here, because it starts as "yes" and getString was given the same
        // default.
        if (hasGeci.equals("no")) {
            $(R.id.geci).setVisibility(View.GONE);
        }

        pr_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At index 0 there is no earlier track, so a toast is shown instead of calling
                // playPre. A null service does nothing.
                if (musicService != null && musicService.getIndex() == 0) {
                    TrStatic.Dtoast(thisActivity, "前面没有更多视频了");
                } else if (musicService != null) {
                    musicService.playPre();
                    initActivity();
                }
            }
        });

        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (musicService == null) return;
                // Each skip is followed by initActivity, so the name, cover and flags follow the
                // shared list position.
                musicService.playNext();
                initActivity();
            }
        });

        initActivity();
        super.onStart();

    }

    /**
     * Dispatches by view id. pr_btn and next_btn never reach here, because initPlayer gave them
     * their own listeners.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.playPauseIv) {
            if (musicService != null) {
                // The service command is chosen from the icon's current state, and the icon is
                // then flipped locally. The next message 1 tick resyncs the icon with playStatus.
                if (playPauseIv.isPlaying()) {
                    musicService.pause();
                } else {
                    musicService.play();
                }
            }
            if (playPauseIv.isPlaying()) playPauseIv.pause(); else playPauseIv.play();
        } else if (id == R.id.backIv) {
            finish();
        } else if (id == R.id.songMore) {
            showBottomMenu();
        } else if (id == R.id.downloadIv) {
            canDownLoad();
        } else if (id == R.id.collectIv) {
            // For collect, share and comment, a flag value of 2 blocks the action and shows the
            // server's reason. Any other value lets the action proceed.
            if (mp3Info.getCanCollect() == 2) {
                TrStatic.Dtoast(mp3Info.getCanCollectMsg());
                return;
            }
            collect(1);
            TrStatic.Dtoast("已收藏");
        } else if (id == R.id.collectIvEd) {
            collect(2);
            TrStatic.Dtoast("取消收藏");
        } else if (id == R.id.collectIvIng) {
            // The loading icon is visible only after getMp3Info failed, so tapping it retries the
            // request.
            TrStatic.Dtoast("网络不好,请稍后操作");
            getMp3Info();
        } else if (id == R.id.shareIv) {
            if (mp3Info.getCanShare() == 2) {
                TrStatic.Dtoast(mp3Info.getCanShareMsg());
                return;
            }
            getShareInfo(true);
        } else if (id == R.id.songCommentTv) {
            if (mp3Info.getCanCommit() == 2) {
                TrStatic.Dtoast(mp3Info.getCanCommitMsg());
                return;
            }
            // Opens the shared detail screen as a comment page for this track, with id 0 and fun
            // 4, pointing at the track's comment URL.
            Intent intent = new Intent();
            intent.setClass(thisActivity, SuperDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", 0);
            bundle.putString("mId", ximaMp3.getmId());
            bundle.putString("title", ximaMp3.getTitle() + "的评论");
            bundle.putString("detailType", ximaMp3.getDetailType());
            bundle.putBoolean("progressViewStatus", false);
            bundle.putString("webUrl", ximaMp3.getCommentWebUrl());
            bundle.putInt("fun", 4);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (id == R.id.geci) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    /**
     * Shows a one-option bottom list. Choosing "添加到歌单" builds a SuperBean for the current mId and
     * hands it to addSongSheet.
     */
    public void showBottomMenu() {
        new XPopup.Builder(thisActivity)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .asBottomList("更多操作", new String[]{"添加到歌单"}, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        if ("添加到歌单".equals(text)) {

                            SuperBean superBean = new SuperBean();
                            superBean.setFun(4);
                            superBean.setmId(mId);
                            superBean.setTitle("添加到歌单");
                            superBean.setCreate_title("新建歌单");
                            addSongSheet(superBean);
                        }
                    }
                })
                .show();
    }

    /**
     * Download checks run in order. A flag of 2 blocks the download with the server message. A
     * missing track shows an error toast. Otherwise a login check gates the download info request.
     */
    @Override
    public void canDownLoadCallBack() {
        if (mp3Info.getCanDown() == 2) {
            TrStatic.Dtoast(mp3Info.getCanDownMsg());
            return;
        }
        if (ximaMp3 != null) {
            if (TrStatic.iflogin(true)) {
                apiResult = JSON.toJSONString(ximaMp3);
                DownFile downFile = new DownFile();
                downFile.setmId(mId);
                downFile.setDetailType(ximaMp3.getDetailType());
                downFile.setFun(4);
                TrStatic.addUmengEventSimple("downMp3", "downMp3");
                TrStatic.getDownInfo(downFile, dActivity);
            }
        } else {
            TrStatic.Dtoast("系统错误，请稍后下载");
        }
    }


    /**
     * Id of the track whose server info was last requested. It starts empty, so the first real id
     * triggers a fetch.
     */
    public String oldMId = "";

    /**
     * Runs in two phases. First it refreshes the flags for the track already held, and fetches
     * mp3detail and share info only when that track's id differs from oldMId. Then it reloads the
     * list and position and makes that element the current track.
     */
    public void initActivity() {
        if (ximaMp3 != null) {
            initMp3InfoView(ximaMp3.getMp3Info());
            // Repeated calls for the same track, such as the two calls in initPlayer, send the
            // requests only once.
            if (ximaMp3.getmId() != null && oldMId.equals(ximaMp3.getmId())) {
            } else {
                oldMId = ximaMp3.getmId();
                getMp3Info();
                getShareInfo(false);
            }
        }
        // Clearing the cached lyric makes getLyric download again for whichever track is now
        // current.
        lyric = null;
        playCollection = TrStatic.getMusicList();
        int position = TrStatic.getMusicPosition();
        // The position must be a valid index. A null list, or one whose size is not above the
        // position, only shows a toast and keeps the previous track. For example, position 3 fails
        // with 3 items, since the indices end at 2.
        if (playCollection != null && playCollection.size() > position) {
            ximaMp3 = playCollection.get(position);
            mId = ximaMp3.getmId();
            if (ximaMp3.getMp3Info() != null) {
                mp3Info = ximaMp3.getMp3Info();
            }
            xiqu_name.setText(ximaMp3.getName());
            TrStatic.setImageViewByUrl(civ_cover, ximaMp3.getCoverMiddle());
            // Lyrics are fetched at once only if the lyric page is on screen; otherwise they wait
            // for onPageSelected.
            if (nowViewPosition == 1) {
                getLyric(true);
            }

        } else {
            TrStatic.Dtoast("音乐列表有误");
        }
    }

    /**
     * Pages in adapter order: 0 is the cover and 1 is the lyrics, which the geci button targets.
     */
    private List<View> viewPagerContent = new ArrayList<>();
    private View coverView;
    private View lyricView;
    private CircleImageView civ_cover;
    private LyricView mLyricView;
    private TextView mQualityTv;

    public void setupViewPager() {
        // coverView
        coverView = LayoutInflater.from(this).inflate(R.layout.frag_player_coverview, viewPager, false);
        //将view添加到viewpager的数据源
        viewPagerContent.add(coverView);

        //lyricView
        lyricView = LayoutInflater.from(this).inflate(R.layout.frag_player_lrcview, viewPager, false);
        //将view添加到viewpager的数据源
        viewPagerContent.add(lyricView);

        /*********************************将各控件实例化 *********************/
        // coverView
        civ_cover = (CircleImageView) coverView.findViewById(R.id.civ_cover);
        // lyricView
        mLyricView = (LyricView) lyricView.findViewById(R.id.lyricShow);
        mQualityTv = (TextView) coverView.findViewById(R.id.tv_quality);

        // 音效
        coverView.findViewById(R.id.tv_sound_effect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 设置viewpager适配器
        MyPagerAdapter adapter = new MyPagerAdapter(viewPagerContent);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(false, new DepthPageTransformer());
        // A limit of 2 covers both pages, so neither page is destroyed when the user swipes away
        // from it.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        // 设置viewpager监听器
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // The page index is stored for initActivity, and any page other than the cover loads
            // lyrics.
            @Override
            public void onPageSelected(int position) {
                nowViewPosition = position;
                if (position != 0) {
                    getLyric(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private int nowViewPosition;

    /**
     * Cached lyric text for the current track; null or empty means it must be fetched.
     */
    private String lyric = null;

    /**
     * Sends a request only when the cache is empty; a cached lyric is redrawn directly. Errors are
     * ignored, so the lyric page keeps whatever it showed before.
     */
    public void getLyric(boolean init) {
        if (StringUtils.isEmpty(lyric)) {
            RequestParams params = TrStatic.getParams("/newChangshiLrc");
            params.addQueryStringParameter("mId", ximaMp3.getmId());
            params.addQueryStringParameter("fun", ximaMp3.getFun() + "");
            params.addQueryStringParameter("detailType", ximaMp3.getDetailType());
            TrStatic.getWebData(params, new TrStatic.XCallBack() {

                @Override
                public void onSuccess(String result, int id) {
                    ResultBean data = ResultUtil.getData(result, XimaMp3.class);
                    lyric = data.getMsg();
                    showLyric(init);
                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            showLyric(true);
        }
    }

    /**
     * When init is true, the font size and highlight colour from SPUtils are applied and touch is
     * enabled before the text is set.
     */
    public void showLyric(boolean init) {
        if (init) {
            mLyricView.setTextSize(SPUtils.getFontSize());
            mLyricView.setHighLightTextColor(SPUtils.getFontColor());
            mLyricView.setTouchable(true);
        }
        mLyricView.setLyricContent(lyric);
    }


    public String hasGeci = "yes";//判断是否有歌词的按钮

    /**
     * Seeks only when the user lets go of the thumb; changes in progress during the drag are
     * ignored.
     */
    private class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (musicService != null) {
                // Setting seekbarState to false stops message 1 from moving the bar. The value
                // passed to setDuration is the bar's 0 to 100 progress, not milliseconds.
                seekbarState = false;
                int position = seekBar.getProgress();
                musicService.setDuration(position);
                // 拖动后暂停进度刷新一秒，避免进度条回跳
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A background thread restores seekbarState after one second. An interrupt
                        // skips the reset, so the flag stays false.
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
    }
}
