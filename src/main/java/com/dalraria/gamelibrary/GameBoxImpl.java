/*
 * Holds process-wide static state for an embedded game hall. init records the host Application,
 * sets up the file downloader and writes environment-dependent CDN and API base URLs into the
 * "HappyGame_Hall" preferences, while the setters fill the shared GameConfig with app, ad and user
 * details. Account, game uid, orientation and CDN are read back from those preferences. start and
 * createGameFragment build a GameInfoData for the hall package "game_0" and open it in an activity
 * or a fragment. init must run first, because many methods dereference mApplication, which only
 * init assigns.
 */
package com.dalraria.gamelibrary;

import sdk.device.notch.NotchCallbacks;
import sdk.device.notch.NotchChecker;
import sdk.game.core.common.GameConfig;
import sdk.game.core.common.AdInitializer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.umeng.commonsdk.UMConfigure;
import com.dalraria.gamelibrary.activity.MyGameWebViewActivity;
import com.dalraria.gamelibrary.common.FileUtils;
import com.dalraria.gamelibrary.entity.GameInfoData;
import com.dalraria.gamelibrary.fragment.GameFragment;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class GameBoxImpl {
    /**
     * Shared configuration written by init, initAD, initTencentAD, setUser, userPhone and
     * userOpenid, and read by getUserID.
     */
    public static GameConfig mConfig = new GameConfig();
    public static int mGameUid = 0;
    /**
     * Becomes 1 when the notch check in createGameFragment reports a notch and is never reset to 0
     * here.
     */
    public static int mLiuHai = 0;
    public static int mGameID = 0;
    /**
     * Empty until setCDN, start or createGameFragment fills it.
     */
    public static String mCDN = "";
    public static Application mApplication;

    public static boolean SHOW_LOG = true;

    public static  final int VERSION  = 1;

    /**
     * Returns the MD5 of the UTF-8 bytes as lowercase hex, always 32 characters for the 16-byte
     * digest.
     */
    public static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            digest = md.digest(str.getBytes("utf-8"));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }

        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Pads bytes below 0x10 so each byte keeps two digits, e.g. 0x0a gives "0a" rather
            // than "a".
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Prefers the account in mConfig, then the stored one, and otherwise generates "<appId>_<md5
     * of a random UUID>". For example, app id 888 gives "888_" followed by 32 hex digits. A newly
     * generated account is persisted and cached in mConfig, but a stored one is only returned, so
     * later calls read preferences again.
     */
    public static String getUserID(){
        if (mConfig.getAccount().equals("")){  // 账号管理
            SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
            String account = prefs.getString("account", "");
            if (account.equals("")){
                account = String.format("%d_%s", mConfig.getAppId(), md5(UUID.randomUUID().toString()));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("account", account);
                editor.apply();
                mConfig.setAccount(account);

                return account;
            }
            else{
                return  account;
            }
        }
        else{
            return  mConfig.getAccount();
        }
    }

    public static void setUserGameID(final int uid){
        // Zero or negative ids are dropped, so they never overwrite a saved uid.
        if (uid <= 0){
            return;
        }

        SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("uid", uid);  // 用户游戏ID
        editor.apply();
        mGameUid = uid;
    }

    /**
     * Uses the in-memory uid first and falls back to the stored "uid", which is 0 when nothing was
     * saved.
     */
    public static int getUserGameID(){
        if (mGameUid > 0){
            return mGameUid;
        }
        SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        return prefs.getInt("uid", 0);
    }


    public  static  int getLiuHai(){
        return  mLiuHai;
    }

    public static  void setGameID(int game_id){
        mGameID = game_id;
    }

    public static  int getGameID(){
        return  mGameID;
    }

    public  static String getCDN(){
        return  mCDN;
    }

    /**
     * Game id 0, the hall, is always vertical. Any other id reads "game_<id>_landscape" (id 5
     * gives "game_5_landscape"), and a missing or 0 value means vertical.
     */
    public  static boolean  isVertical(){
        if(mGameID == 0){
            return  true;
        }
        else{
            SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
            return  prefs.getInt(String.format("game_%d_landscape",  mGameID), 0)==0;
        }
    }

    /**
     * env 0 selects production hosts and turns logging off; any other value selects test hosts,
     * turns logging on and forces app_id to 888. Always returns 0.
     */
    public static int init(Application application, int app_id, String app_key, int env){
        // The downloader's connect and read timeouts are both 20000 ms.
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(20000)
                        .readTimeout(20000)))
                .commit();

        mApplication = application;

        String cdn = "";
        String url = "";
        if (env == 0){
            cdn = "https://app.cdnhost.example/appgames/updating/happygame/";
            url = "https://api.videohost.example/happy_game/";
            SHOW_LOG = false;
        }
        else{
            cdn = "https://testcdn.videohost.example/other/hg/";
            url = "https://testapi.videohost.example/happy_game/";
            SHOW_LOG = true;
            // Because the caller's id is replaced here, accounts generated under the test
            // environment start with "888_".
            app_id = 888;
        }


        SharedPreferences prefs = application.getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cdn", cdn);
        editor.putString("url", url);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // values for later reads in the same process.
        editor.apply();

        mConfig.setApp(app_key, app_id);

        return  0;
    }

    /**
     * The request id goes into the same name field that setUser fills with real_name, so whichever
     * call runs last wins.
     */
    public static  int initAD(String ad_token, String request_id){
        mConfig.setToken(ad_token);
        mConfig.setName(request_id);

        AdInitializer.init(mApplication, ad_token, request_id);

        return  0;
    }

    public static int initTencentAD(String tencent_app_id){
        mConfig.setTencentAppId(tencent_app_id);
        return  0;
    }

    /**
     * 初始化友盟统计SDK
     */
    public static void initUmeng(Context context,String appKey,String appChannel){
        UMConfigure.init(context, appKey, appChannel, UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    /**
     @param open_id  open_id
     @param real_name real_name
     @param phone phone
     @param avatar_url url
     @return int  0
     */
    public static  int setUser(String open_id, String real_name, String phone,  String avatar_url){
        mConfig.setAccount(open_id);
        mConfig.setName(real_name);
        mConfig.setPhone(phone);
        mConfig.setAvatarUrl(avatar_url);
        return  0;
    }

    public static  int userPhone(String phone){
        // The phone is stored through setToken, the same field initAD fills with the ad token, so
        // a later call overwrites the earlier value.
        mConfig.setToken(phone);
        return  0;
    }

    public static  int userOpenid(String openid){
        mConfig.setOpenid(openid);
        return  0;
    }

    /**
     * The persisted "cdn" is what start and createGameFragment finally read, so this value
     * outlives the process.
     */
    public static void setCDN(String cdn){
        mCDN = cdn;
        // 放到sp里
        SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cdn",mCDN);
        editor.apply();
    }

    public static int start(Context context, boolean full_screen){
        // The string resource is only a fallback. The stored "cdn", which init always writes,
        // replaces it on the next lines whenever it is present.
        if (mCDN.equals("")){
            mCDN = context.getString(R.string.xwz_cdn);
        }
        SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        mCDN = prefs.getString("cdn", mCDN);

        GameInfoData gameinfoData = new GameInfoData();
        gameinfoData.setUrl(String.format("%szip/game_0.zip?tick=%d", mCDN, System.currentTimeMillis()/1000));
        gameinfoData.setGameId(0);
        gameinfoData.setGameType(1);
        gameinfoData.setPlatformId(0);
        gameinfoData.setGameName("game_0");
        gameinfoData.setKey(0);
        gameinfoData.setFullScreen(full_screen);
        gameinfoData.setInFragment(false);
        // Reads "hall_version", which is 0 if nothing has been stored.
        gameinfoData.setVersion(context.getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE).getInt("hall_version", 0));

        MyGameWebViewActivity.newInstance(context, gameinfoData);

        return  0;
    }

    /**
     * Builds the same hall data as start but marks it in-fragment, resolves the fallback CDN
     * through mApplication, prepares file paths and starts a notch check before returning the
     * fragment.
     */
    public static Fragment createGameFragment(Activity activity, boolean full_screen){
        if (mCDN.equals("")){
            mCDN = mApplication.getString(R.string.xwz_cdn);
        }

        SharedPreferences prefs = mApplication.getApplicationContext().getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE);
        mCDN = prefs.getString("cdn", mCDN);

        GameInfoData gameinfoData = new GameInfoData();
        gameinfoData.setUrl(String.format("%szip/game_0.zip?tick=%d", mCDN, System.currentTimeMillis()/1000));
        gameinfoData.setGameId(0);
        gameinfoData.setGameType(1);
        gameinfoData.setPlatformId(0);
        gameinfoData.setGameName("game_0");
        gameinfoData.setKey(0);
        gameinfoData.setFullScreen(full_screen);
        gameinfoData.setInFragment(true);
        gameinfoData.setVersion(mApplication.getSharedPreferences("HappyGame_Hall", Context.MODE_PRIVATE).getInt("hall_version", 0));

        FileUtils.createPath(activity);

        // 检测刘海屏
        NotchChecker.getInstance().check(activity, new NotchCallbacks.Listener() {
            @Override
            public void onResult(NotchCallbacks.Result result) {
                // A null result or a result without a notch leaves mLiuHai unchanged, so getLiuHai
                // keeps returning its previous value.
                if (result != null && result.hasNotch) {
                    mLiuHai = 1;
                }
            }
        });

        return  GameFragment.newInstance(gameinfoData);
    }

    public static Application getApplication(){
        return mApplication;
    }
}
