/*
 * Plays one MediaPlayer at a time over playCollection, with index naming the current entry.
 * onStartCommand copies the shared list from TrStatic and calls playIndex, which builds a fresh
 * player, prepares it asynchronously and starts it in onPrepared. A finished track goes to
 * playNext, which steps forward or, past the last entry, has loadNextPage fetch more entries and
 * append them before playing on. The flag prepared guards the start, pause, seek and query calls,
 * because a MediaPlayer rejects them before preparation ends. A main-looper ticker reports the
 * position once a second to the single listener field.
 */
package com.example.threelibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.R;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.orhanobut.logger.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Background player. A start with the extra "index" takes the playlist handed over through
 * TrStatic.putMusicList and plays that entry (playUrl64); at the end of the list it loads the next
 * page of "listUrl" (albumId, page). Each started track is kept in the music history
 * (hType 4). Bound activities get a MyBinder and follow the player through OnProgressListener.
 */
public class BaseMusicService extends Service {
    /**
     * Callbacks for a bound screen; the service keeps one listener, so setting a new one replaces
     * the last.
     */
    public interface OnProgressListener {
        void onStatus(boolean playing);

        /**
         * Both values are in milliseconds, sent by the ticker each second while the player is
         * playing.
         */
        void onDuration(long duration, long position);

        /**
         * Sent after playNext, playPre or a loaded page switches the entry, including the
         * automatic step when a track completes.
         */
        void onPlayNext();

        void begin();

        void onProgress(int value);

        /**
         * Sent at the end of every start command, after any new track has begun preparing.
         */
        void onStartCommand();
    }

    /**
     * A local binder: a bound component in the same process calls the service's methods directly.
     */
    public class MyBinder extends Binder {
        public BaseMusicService getService() {
            return BaseMusicService.this;
        }
    }

    /**
     * Replaced by a new copy on each start that carries an index; loadNextPage only appends, so
     * earlier indexes stay valid.
     */
    public List<XimaMp3> playCollection = new ArrayList<>();
    /**
     * Null before the first track and after onDestroy; each playIndex call makes a new instance.
     */
    private MediaPlayer player;
    /**
     * True only from onPrepared until the next playIndex, a player error or onDestroy.
     */
    private boolean prepared;
    private int index;
    /**
     * The highest page of listUrl already in playCollection; loadNextPage asks for page + 1.
     */
    private int page = 1;
    private String albumId, listUrl;
    /**
     * Set while a page request runs, so repeated playNext calls at the end of the list send one
     * request.
     */
    private boolean loadingPage;
    private OnProgressListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // The order of these checks matters: player is null until the first track, and
            // prepared is false until then.
            if (prepared && player.isPlaying() && listener != null) {
                listener.onDuration(player.getDuration(), player.getCurrentPosition());
                listener.onStatus(true);
            }
            // Reposts itself unconditionally, so it runs from onCreate until onDestroy removes it,
            // also while paused.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(ticker, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; then only the notification and listener steps below run.
        Bundle extras = intent == null ? null : intent.getExtras();
        // Needs both the index extra and a list in TrStatic; otherwise the current queue and track
        // stay as they are.
        if (extras != null && extras.containsKey("index") && TrStatic.getMusicList() != null) {
            // A copy, so later changes to TrStatic's list do not touch the queue; playIndex writes
            // this copy back.
            playCollection = new ArrayList<>(TrStatic.getMusicList());
            albumId = extras.getString("albumId");
            // Without a page extra the queue counts as page 1, so the first load asks for page 2.
            page = extras.getInt("page", 1);
            listUrl = extras.getString("listUrl");
            playIndex(extras.getInt("index"));
        }
        // Runs on every start command, even when no track was chosen.
        showForeground();
        if (listener != null) listener.onStartCommand();
        return START_NOT_STICKY;
    }

    /** Started as a foreground service (startForegroundService), so it shows a notification at once. */
    private void showForeground() {
        // Notification channels exist only from Android 8.0; creating an existing channel again
        // leaves it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class)
                    .createNotificationChannel(new NotificationChannel("music", "音乐播放", NotificationManager.IMPORTANCE_LOW));
        }
        XimaMp3 mp3 = getMp3Detail();
        // The title is the entry's name, else its title, else the generic text when no entry is
        // current.
        Notification notification = new NotificationCompat.Builder(this, "music").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mp3 == null ? "音乐播放" : StringUtils.isNotEmpty(mp3.getName()) ? mp3.getName() : mp3.getTitle())
                .setContentText("正在播放").build();
        // Uses the same id each time, so a later call replaces the one notification instead of
        // adding another.
        startForeground(1001, notification);
    }

    public List<XimaMp3> getPlayCollection() {
        return playCollection;
    }

    public XimaMp3 getMp3Detail() {
        // Null when index is outside the list, e.g. index 0 on an empty list.
        return index >= 0 && index < playCollection.size() ? playCollection.get(index) : null;
    }

    public int getIndex() {
        return index;
    }

    /**
     * listener must not be null, since begin is called on it; it then gets the current state at
     * once instead of waiting up to a second for the ticker.
     */
    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
        listener.begin();
        listener.onStatus(prepared && player.isPlaying());
    }

    /**
     * When nothing is prepared, as before the first track or after an error, the current entry is
     * loaded again from its start.
     */
    public void play() {
        if (prepared) {
            player.start();
            if (listener != null) listener.onStatus(true);
        } else {
            playIndex(index);
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) player.pause();
        // Reports paused even when nothing was playing.
        if (listener != null) listener.onStatus(false);
    }

    /**
     * With 20 entries at index 19 the first branch fails; a non-empty listUrl then loads page + 1,
     * otherwise a toast says this is the last track.
     */
    public void playNext() {
        if (index + 1 < playCollection.size()) {
            playIndex(index + 1);
            if (listener != null) listener.onPlayNext();
        } else if (StringUtils.isNotEmpty(listUrl)) {
            loadNextPage();
        } else {
            TrStatic.Dtoast("已经是最后一首了");
        }
    }

    /**
     * Does nothing at the first entry; earlier pages are never loaded.
     */
    public void playPre() {
        if (index > 0) {
            playIndex(index - 1);
            if (listener != null) listener.onPlayNext();
        }
    }

    /** Seeks to a point given in percent of the track (the player's 0–100 seek bar). */
    public void setDuration(int percent) {
        // The long cast keeps duration × percent from overflowing int on long tracks; 240000 ms at
        // 50 gives 120000 ms.
        if (prepared) player.seekTo((int) ((long) player.getDuration() * percent / 100));
    }

    private void playIndex(int i) {
        // Out-of-range indexes are ignored and leave index unchanged.
        if (i < 0 || i >= playCollection.size()) return;
        // Set before preparation, so a source that fails below still counts as the current entry.
        index = i;
        TrStatic.putMusicList(playCollection);
        TrStatic.putMusicPosition(i);
        XimaMp3 mp3 = playCollection.get(i);
        // The old player is released first so two tracks never sound together, and prepared stays
        // false until the new one reports ready.
        releasePlayer();
        prepared = false;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                if (listener != null) listener.onStatus(true);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion advances exactly as the next button does, including loading the next
                // page.
                playNext();
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (listener != null) listener.onProgress(percent);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("播放出错 " + what + "/" + extra);
                prepared = false;
                if (listener != null) listener.onStatus(false);
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion; playback stops instead of skipping on.
                return true;
            }
        });
        try {
            player.setDataSource(mp3.getPlayUrl64());
            player.prepareAsync();
        } catch (Exception e) {
            Logger.e("无法播放 " + mp3.getPlayUrl64());
            TrStatic.Dtoast("无法播放");
            // Returns before the history and notification steps, so a track that cannot be set is
            // not recorded.
            return;
        }
        // Recorded once preparation has begun, not once sound starts.
        saveHistory(mp3);
        showForeground();
    }

    private void loadNextPage() {
        if (loadingPage) return;
        loadingPage = true;
        RequestParams params = TrStatic.getParams(listUrl);
        params.addQueryStringParameter("albumId", albumId);
        params.addQueryStringParameter("page", "" + (page + 1));
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only a callback of type 2 is used; any other type returns with nothing changed.
                if (type != 2) return;
                List<XimaMp3> more = ResultUtil.getDataList(result, XimaMp3.class).getDataList();
                if (more == null || more.isEmpty()) {
                    TrStatic.Dtoast("已经是最后一首了");
                    return;
                }
                // page moves on only when entries arrived, so an empty page can be requested again
                // later.
                page++;
                playCollection.addAll(more);
                // After appending, index + 1 is the first new entry: 20 entries at index 19 plus
                // 10 more plays entry 20.
                playIndex(index + 1);
                if (listener != null) listener.onPlayNext();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                TrStatic.Dtoast("加载下一页失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Cleared here rather than in onSuccess, so the guard is also reset after that
                // method's early returns.
                loadingPage = false;
            }
        });
    }

    /** The play history that MusicPresent reads: hType 4, yuliu1 "normal", yuliu2 "4". */
    private void saveHistory(XimaMp3 mp3) {
        // Any failure is only logged, so playback goes on without a history row.
        try {
            History h = new History();
            h.mId = mp3.getmId();
            h.uuid = TrStatic.getUuid();
            h.hType = 4;
            h.yuliu1 = "normal";
            h.yuliu2 = "4";
            h.title = mp3.getTitle();
            h.url = mp3.getPlayUrl64();
            h.coverImg = mp3.getCoverMiddle();
            h.duration = mp3.getDuration() + "";
            h.created_at = h.updated_at = System.currentTimeMillis();
            BaseApplication.dbHistory.replace(h);
        } catch (Exception e) {
            Logger.e("播放记录保存失败 " + e);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending post, which stops the ticker for good.
        handler.removeCallbacksAndMessages(null);
        // true also removes the notification.
        stopForeground(true);
        releasePlayer();
        prepared = false;
        super.onDestroy();
    }
}
