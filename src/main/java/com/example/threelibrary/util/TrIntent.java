/*
 * Opens the app's screens from code that may not hold an Activity, by building Intents and
 * starting them through the shared BaseApplication.app context. Some screens are reached
 * implicitly: formatIntent sets one of the action strings below and adds the
 * TrStatic.INTENTCATEGORY category, so Android picks whichever activity declares a matching intent
 * filter. Other screens are reached by naming their class. Because every start goes through the
 * application context, each launcher sets FLAG_ACTIVITY_NEW_TASK, and several then ask
 * AppManager's current activity to play the slide-from-bottom animation. The video launchers
 * choose a branch from the RemenBean's from and status fields and fill a bundle with the same keys
 * each time.
 */
package com.example.threelibrary.util;

import android.content.Intent;
import android.os.Bundle;

import com.example.JustWebViewActivity;
import com.example.threelibrary.AppManager;
import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.Music.Mp3Activity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.Dialog;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.songSheet.SongSheetActivity;
import com.example.threelibrary.video.VideoHaokanActivity;
import com.example.threelibrary.video.VideoHaokanBetaActivity;
import com.example.threelibrary.video.VideoYouKuActivity;
import com.example.threelibrary.video.VideoYouKuBetaActivity;

import org.xutils.http.RequestParams;

/**
 * Holds only static members, so callers use it without an instance; the action names are read by
 * formatIntent, and the launchers read the shared application object.
 */
public class TrIntent {
    /**
     * Action names for implicit launches. A target activity is found only if its intent filter
     * declares both this exact action and the TrStatic.INTENTCATEGORY category, so renaming a
     * value here must be matched where the filter is declared. The fields are not final, so any
     * code can reassign them before a launch.
     */
    public static String BookInfoActivity = "android.intent.action.d.BookInfoActivity";
    public static String KanxiInfoActivity = "android.intent.action.d.KanxiInfoActivity";
    public static String ChooseLoginActivity = "android.intent.action.d.ChooseLoginActivity";
    public static String SearchCategoryActivity = "android.intent.action.d.SearchCategoryActivity";
    public static String OldMp3downActivity = "android.intent.action.d.OldMp3downActivity";
    public static String TownDetailActivity = "android.intent.action.d.TownDetailActivity";
    public static String ProvinceActivity = "android.intent.action.d.ProvinceActivity";
    public static String MUniWebViewActivity = "android.intent.action.d.MUniWebViewActivity";
    public static String ForFrameActivity = "android.intent.action.d.ForFrameActivity";
    public static String PublichJiaohuiCircleActivity = "android.intent.action.d.PublichJiaohuiCircleActivity";
    public static String WebActivity = "android.intent.action.d.WebActivity";
    public static String HomeActivity = "android.intent.action.d.HomeActivity";




    /**
     * Stamps an intent for implicit launch and returns the same object it was given, so changes
     * are seen by the caller's reference. A null intent is replaced by a new empty one. The
     * category must have at least two dot-separated parts: "com.example" splits into two parts and
     * passes, while "example" or an empty string gives one part and throws SecurityException
     * before the intent is touched.
     */
    public static Intent formatIntent(Intent intent, String actionstring) {
        if (intent == null) intent = new Intent();

        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character and yield an empty array, which would always throw.
        String[] INTENTCATEGORYARRAY = TrStatic.INTENTCATEGORY.split("\\.");
        if (INTENTCATEGORYARRAY.length<2) throw new SecurityException("你还未填写包名");
        // setAction replaces any action already on a caller-supplied intent, so only the action
        // passed here survives.
        intent.setAction(actionstring);
        // Categories are kept as a set, so stamping the same intent twice does not add a second
        // copy.
        intent.addCategory(TrStatic.INTENTCATEGORY);
        return intent;
    }


    /**
     * Starts the OldMp3downActivity action with no extras, then animates the switch.
     */
    public static void toOldMp3downActivity() {
        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.OldMp3downActivity);
        // Starting an activity from the application context rather than an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws at startActivity. setFlags replaces every flag
        // already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(intent);
        // The transition is applied to whatever activity AppManager reports as current, so this
        // must run right after startActivity for the animation to belong to this launch.
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    /**
     * Same steps as toOldMp3downActivity, with the SearchCategoryActivity action and no extras.
     */
    public static void toSearchCategoryActivity() {
        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.SearchCategoryActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(intent);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    /**
     * Reuses the caller's intent, so any extras the caller put on it reach the town detail screen.
     * The caller's action and flags are overwritten, and a null intent is accepted and replaced.
     */
    public static void toTownDetailActivity(Intent intent) {
        Intent townintent = formatIntent(intent, TrIntent.TownDetailActivity);
        townintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(townintent);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);

    }

    /**
     * Rejects the call with a toast and launches nothing when fromWhere is 0 or mId is empty.
     * fromWhere is checked first, so a call missing both shows only the fromWhere toast.
     */
    public static void toBookInfoActivity(String mId, int fromWhere ) {
        if (fromWhere == 0) {
            TrStatic.toasty("缺少fromWhere");
            return;
        }
        if (StringUtils.isEmpty(mId)){
            TrStatic.toasty("缺少mId");
            return;
        }

        Intent intent = formatIntent(new Intent(), TrIntent.BookInfoActivity);
        intent.putExtra("mId", mId);
        // fromWhere is sent as a string (3 becomes "3"), so the receiver has to read it with
        // getStringExtra, not getIntExtra.
        intent.putExtra("fromWhere", fromWhere+"");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(intent);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }


    /**
     * 打开歌单列表
     */
    public static void toSongSheetActivity(int fun) {
        // Explicit launch: the class is named directly, so no action, category or intent filter
        // takes part.
        Intent intent = new Intent();
        // The current activity only supplies the package for the component name; the start still
        // uses the application context, which is why the new-task flag is set below.
        intent.setClass(AppManager.getAppManager().currentActivity(), SongSheetActivity.class);
        Bundle bundle = new Bundle();
        // fun travels as an int inside the bundle, so the song sheet screen reads it with getInt.
        bundle.putInt("fun", fun);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.app.startActivity(intent);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    /**
     * Opens a book chapter inside the web view by building a hash-route URL on
     * BaseApplication.LocalUrl and passing it through TrStatic.goUniWebView. Nothing opens when
     * detailType is empty.
     */
    public static void toBookChapterDetailActivity(String bookMId, String chapterMId, String detailType) {


        // The empty check is done twice: the first shows the error toast and the second leaves the
        // method, so both must keep the same condition.
        if (org.apache.commons.lang3.StringUtils.isEmpty(detailType)) TrStatic.toastyError("缺少detailType");
        if (org.apache.commons.lang3.StringUtils.isEmpty(detailType))return;

        // TrStatic.getParams wraps the base address in an xUtils RequestParams, and the query
        // values below are added to it.
        RequestParams params = TrStatic.getParams(BaseApplication.LocalUrl + "#/pages/book/bookDetail");
        // chapterMId is sent only when non-null, whereas bookMId is always added, even when it is
        // null.
        if (chapterMId != null) params.addQueryStringParameter("chapterMId", chapterMId);
        params.addQueryStringParameter("bookMId", bookMId);
        params.addQueryStringParameter("detailType", detailType + "");
        // The finished URL string comes from RequestParams.toString(), so how the query is joined
        // onto the hash route depends on that method.
        String url = params.toString();



        Bundle bundle = new Bundle();
        bundle.putString("webUrl", url);
        // The title is sent as the string "0", not as a number.
        bundle.putString("title", 0 + "");
        TrStatic.goUniWebView(bundle);
    }

    /**
     * Explicit launch of Mp3Activity with no extras, followed by the slide-from-bottom transition
     * on the current activity.
     */
    public static void toMp3Activity() {
        Intent intent = new Intent();
        // Setting the flags before setClass makes no difference; both only change fields of the
        // intent before it is started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(BaseApplication.app, Mp3Activity.class);
        BaseApplication.app.startActivity(intent);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }


    /**
     * Opens the frame screen with the caller's bundle and an extra Frame_Key int that picks the
     * content. The caller's bundle is changed in place, and any Frame_Key it held is overwritten.
     * A null bundle throws NullPointerException at putInt. No transition animation is played.
     */
    public static void toFrameActivity(int Frame_SquareFragment, Bundle bundle) {

        Intent intent;
        intent = TrIntent.formatIntent(new Intent(), TrIntent.ForFrameActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Frame_Key is put before putExtras so that it is part of the mappings copied onto the
        // intent; putting it afterwards would leave it off the launch.
        bundle.putInt("Frame_Key", Frame_SquareFragment);
        intent.putExtras(bundle);


        BaseApplication.app.startActivity(intent);
    }

    /**
     * Same launch as the overload above, but the bundle it sends holds only Frame_Key.
     */
    public static void toFrameActivity(int Frame_SquareFragment ) {

        Intent intent;
        intent = TrIntent.formatIntent(new Intent(), TrIntent.ForFrameActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("Frame_Key", Frame_SquareFragment);
        intent.putExtras(bundle);

        BaseApplication.app.startActivity(intent);
    }

    /**
     * 打开发布页
     */
    public static void toPublichJiaohuiCircleActivity(Intent intent) {

        // Uses the caller's intent so its extras reach the publish screen; its action and flags
        // are replaced, and null is accepted.
        Intent intenttmp = TrIntent.formatIntent(intent, TrIntent.PublichJiaohuiCircleActivity);
        intenttmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        BaseApplication.app.startActivity(intenttmp);
        AppManager.getAppManager().currentActivity().overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);

    }

    /**
     * Opens the KanxiInfoActivity action with only the bean's mId; a null bean throws
     * NullPointerException before anything starts.
     */
    public static void goKanxiInfo(SuperBean bean) {
        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.KanxiInfoActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle bundle = new Bundle();
        bundle.putString("mId", bean.getmId());
        intent.putExtras(bundle);
        BaseApplication.app.startActivity(intent);
    }

    /**
     * Starts the activity matched by the HomeActivity action in a new task; the bundle it attaches
     * is empty, so no extras are passed.
     */
    public static void goHomeActivity(SuperBean bean) {
        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.HomeActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        BaseApplication.app.startActivity(intent);
    }



    /**
     * Explicit launch of JustWebViewActivity for a dialog's page. The web URL is passed through
     * TrStatic.getParams(...).toString() before it is stored, and id is fixed at -1. A null dialog
     * throws NullPointerException.
     */
    public static void showWebDialog(Dialog dialog) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.app, JustWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putString("webTitle", dialog.getWebTitle());
        bundle.putString("webUrl", TrStatic.getParams(dialog.getWebUrl()).toString());
        bundle.putInt("id",-1);

        intent.putExtras(bundle);
        BaseApplication.app.startActivity(intent);
    }

    /**
     * Launches the ProvinceActivity action; a null bundle is skipped, so the screen then starts
     * with no extras.
     */
    public static void toProvinceActivity(Bundle param) {

        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.ProvinceActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (param!=null) intent.putExtras(param);
        BaseApplication.app.startActivity(intent);



    }

    /**
     * Same pattern as toProvinceActivity, with the MUniWebViewActivity action.
     */
    public static void toMUniWebViewActivity (Bundle param) {

        Intent intent = TrIntent.formatIntent(new Intent(), TrIntent.MUniWebViewActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (param!=null) intent.putExtras(param);
        BaseApplication.app.startActivity(intent);

    }


    /**
     * Opens VideoYouKuActivity for a bean, choosing the branch from the first of these that
     * matches: the first source value, the second source value, status "离线", then the "cctv"
     * source. Because the status test comes before "cctv", a "cctv" bean whose status is "离线"
     * takes the offline branch. The last source test and any bean that matches nothing start no
     * activity. Every branch builds url as TrStatic.API_URL + "/xiquDetail/" + mId, so mId "42"
     * gives API_URL followed by "/xiquDetail/42".
     */
    public static void toVideo(RemenBean bean) {

        // The missing-parentMId toast appears only when BaseApplication.debug is true, and it does
        // not stop the launch; release builds pass a null or empty parentMId through silently.
        if (org.apache.commons.lang3.StringUtils.isEmpty(bean.getParentMId()) && BaseApplication.debug) {
            TrStatic.toasty("缺少parentMId");
        }
        if ("优酷".equals(bean.getFrom())) {
            Intent intent = new Intent();
            // This branch is the only one here that uses the bean's title, not its name, and
            // copies the bean's own status.
            intent.setClass(BaseApplication.app, VideoYouKuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getTitle());
            bundle.putString("status", bean.getStatus());
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            // The whole bean is also sent as "remenBean", so RemenBean has to be Serializable or
            // Parcelable for one of the putExtra overloads to accept it.
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("戏缘".equals(bean.getFrom())) {
            Intent intent = new Intent();
            // Same keys as the branch above, but the title comes from getName and status is fixed
            // to "在线" whatever the bean holds.
            intent.setClass(BaseApplication.app, VideoYouKuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("离线".equals(bean.getStatus())) {
            // The offline branch alone also sends mId as its own key and fixes status to "离线".
            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoYouKuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("mId", bean.getmId());
            bundle.putString("status", "离线");
            bundle.putString("detailType", bean.getDetailType());
            intent.putExtra("remenBean", bean);
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("cctv".equals(bean.getFrom())) {

            Intent intent = new Intent();
            // Same as the second branch: title from getName and status fixed to "在线".
            intent.setClass(BaseApplication.app, VideoYouKuActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtra("remenBean", bean);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("优酷原生".equals(bean.getFrom())) {


        }


    }


    /**
     * Same branch order, keys and debug-only parentMId toast as toVideo, but every branch opens
     * VideoYouKuBetaActivity. Changes to the keys should be made in both methods, since each
     * screen reads the same names.
     */
    public static void toVideoBeta(RemenBean bean) {

        if (org.apache.commons.lang3.StringUtils.isEmpty(bean.getParentMId()) && BaseApplication.debug) {
            TrStatic.toasty("缺少parentMId");
        }
        if ("优酷".equals(bean.getFrom())) {
            Intent intent = new Intent();
            // First branch: title from getTitle and the bean's own status, matching toVideo.
            intent.setClass(BaseApplication.app, VideoYouKuBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getTitle());
            bundle.putString("status", bean.getStatus());
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("戏缘".equals(bean.getFrom())) {
            Intent intent = new Intent();
            // Second branch: title from getName and status fixed to "在线".
            intent.setClass(BaseApplication.app, VideoYouKuBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("离线".equals(bean.getStatus())) {
            Intent intent = new Intent();
            // Offline branch: also sends mId and fixes status to "离线"; it is reached only when
            // neither source test above matched.
            intent.setClass(BaseApplication.app, VideoYouKuBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("mId", bean.getmId());
            bundle.putString("status", "离线");
            bundle.putString("detailType", bean.getDetailType());
            intent.putExtra("remenBean", bean);
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("cctv".equals(bean.getFrom())) {

            Intent intent = new Intent();
            // "cctv" branch: reached only when the status is not "离线".
            intent.setClass(BaseApplication.app, VideoYouKuBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtra("remenBean", bean);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("优酷原生".equals(bean.getFrom())) {


        }


    }

    /**
     * Opens VideoHaokanActivity with the same branch order as toVideo but with no parentMId check,
     * and each bundle also carries the bean's videoUrl. In the second, offline and "cctv" branches
     * the parentMId key is filled with the bean's own mId, not getParentMId; only the first branch
     * sends the real parent id.
     */
    public static void toHaokanVideo(RemenBean bean) {
        if ("优酷".equals(bean.getFrom())) {
            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoHaokanActivity.class);
            Bundle bundle = new Bundle();
            // url still points at the "/xiquDetail/" path built from mId; videoUrl below is sent
            // alongside it as a separate key.
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getTitle());
            bundle.putString("status", bean.getStatus());
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("戏缘".equals(bean.getFrom())) {
            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoHaokanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            // parentMId is taken from getmId here, so the receiving screen gets the item's own id
            // under that key.
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("离线".equals(bean.getStatus())) {
            // Offline branch: sends mId twice, once as parentMId and once as mId, and fixes status
            // to "离线".
            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoHaokanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("mId", bean.getmId());
            bundle.putString("status", "离线");
            bundle.putString("detailType", bean.getDetailType());
            intent.putExtra("remenBean", bean);
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("cctv".equals(bean.getFrom())) {

            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoHaokanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            // parentMId again carries getmId, as in the second and offline branches.
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtra("remenBean", bean);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("优酷原生".equals(bean.getFrom())) {


        }


    }

    /**
     * Same as toHaokanVideo, including videoUrl and parentMId filled from getmId in the later
     * branches, but every branch opens VideoHaokanBetaActivity.
     */
    public static void toHaokanVideoBeta(RemenBean bean) {
        if ("优酷".equals(bean.getFrom())) {
            Intent intent = new Intent();
            intent.setClass(BaseApplication.app, VideoHaokanBetaActivity.class);
            Bundle bundle = new Bundle();
            // First branch: the only one that sends the bean's parentMId, title and status
            // unchanged.
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getParentMId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getTitle());
            bundle.putString("status", bean.getStatus());
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("戏缘".equals(bean.getFrom())) {
            Intent intent = new Intent();
            // Second branch: title from getName, status fixed to "在线".
            intent.setClass(BaseApplication.app, VideoHaokanBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.putExtra("remenBean", bean);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("离线".equals(bean.getStatus())) {
            Intent intent = new Intent();
            // Offline branch, reached only when neither source test above matched.
            intent.setClass(BaseApplication.app, VideoHaokanBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("mId", bean.getmId());
            bundle.putString("status", "离线");
            bundle.putString("detailType", bean.getDetailType());
            intent.putExtra("remenBean", bean);
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);
        } else if ("cctv".equals(bean.getFrom())) {

            Intent intent = new Intent();
            // "cctv" branch: reached only when the status is not "离线".
            intent.setClass(BaseApplication.app, VideoHaokanBetaActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", TrStatic.API_URL + "/xiquDetail/" + bean.getmId());
            bundle.putString("parentMId", bean.getmId());
            bundle.putInt("vIndex", bean.getvIndex());
            bundle.putString("from", bean.getFrom());
            bundle.putString("videoUrl", bean.getVideoUrl());
            bundle.putString("title", bean.getName());
            bundle.putString("status", "在线");
            bundle.putString("detailType", bean.getDetailType());
            bundle.putInt("fun", bean.getFun());
            intent.putExtra("remenBean", bean);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.app.startActivity(intent);

        } else if ("优酷原生".equals(bean.getFrom())) {


        }


    }


    /**
     * Opens the frame screen with Frame_Key 2011 and a personal-centre bundle whose queryUuid is
     * the bean's uuid. isMine and showFrameTitle are the strings "yes" and "true", not booleans,
     * so the receiver has to read them with getString. A null bean throws NullPointerException.
     */
    public static void toSpaceActivity(SuperBean bean) {

        Bundle bundle = new Bundle();
        bundle.putString("title", "个人中心");
        bundle.putString("isMine", "yes");
        bundle.putString("showFrameTitle", "true");
        bundle.putString("queryUuid", bean.getUuid());
        TrIntent.toFrameActivity(2011, bundle);
    }


    /**
     * Opens the frame screen with Frame_Key 2018 and sets title and titleBar to the same text; no
     * other extras are sent.
     */
    public static void toJiaoTangActivity(SuperBean data) {
        Bundle bundle = new Bundle();
        bundle.putString("title", "我的教会");
        bundle.putString("titleBar", "我的教会");
        toFrameActivity(2018, bundle);
    }
}
