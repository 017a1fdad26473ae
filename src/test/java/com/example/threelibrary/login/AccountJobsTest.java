/*
 * Robolectric tests of the account screens, each run against the local server: registering,
 * logging in, the forgotten password, editing the profile, binding accounts, logging out, changing
 * the phone number and cancelling the account. setUp puts its own handlers on the server's
 * password paths. Each handler notes the query of every request carrying an "app" header and then
 * passes the exchange on to the server's handle method, so tests can assert that the app never
 * puts a password in a URL. tearDown removes these handlers and clears screens left over from
 * earlier tests. Screens are driven by typing and clicking, SMS codes are read back from the
 * SMSSDK log, and until polls conditions while idling the main looper; picture is also used by
 * WebPageBridgeTest.
 */
package com.example.threelibrary.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.AppManager;
import com.example.threelibrary.PickerUi;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.UserInfo;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.SharedPreferenceUtil;
import com.example.threelibrary.util.TrStatic;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrania.kanxi.ForFrameActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.obrania.kanxi.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** J11–J16: login, register with the SMS code, forgotten password, profile, account settings, the "me" page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Base of the test's own direct requests in get; these send no "app" header, so they are never
     * recorded.
     */
    static final String API = "http://127.0.0.1:" + LocalServer.PORT + "/appapi";
    /** The paths that take a password. */
    static final String[] PASSWORD_PATHS = {"/appapi/tellogin", "/appapi/userinfo", "/appapi/reRegister"};
    /** The raw query of each of the app's own requests (they carry the "app" header) to those paths. */
    private final List<String> appQueries = new CopyOnWriteArrayList<>();
    /**
     * The running server instance, taken reflectively in setUp; contexts created on it must be
     * removed in tearDown.
     */
    private HttpServer http;

    @Before
    public void setUp() {
        LocalServer.ensureStarted();
        // Loaded through the system class loader so that the static field read below is the one
        // the running server set, not a fresh copy in Robolectric's own loader.
        Class<?> server = ReflectionHelpers.loadClass(ClassLoader.getSystemClassLoader(), "kanxiserver.KanxiServer");
        http = ReflectionHelpers.getStaticField(server, "server");
        for (String path : PASSWORD_PATHS) {
            // The JDK server sends a request to the context with the longest matching path, so
            // these exact paths take precedence over any broader one; createContext refuses a path
            // that already has a context.
            http.createContext(path, exchange -> {
                // Only requests carrying the "app" header are recorded, which leaves out the
                // test's own get calls that do put passwords in URLs; a missing query is recorded
                // as "null".
                if (exchange.getRequestHeaders().containsKey("app")) appQueries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                // Passes the exchange to the server's static handle, so the app gets the same
                // reply it would get without the recording.
                ReflectionHelpers.callStaticMethod(server, "handle", ReflectionHelpers.ClassParameter.from(HttpExchange.class, exchange));
            });
        }
    }

    /** The app's requests to the password paths reached the server, none with the password in its URL. */
    private void assertThePasswordStaysOutOfTheUrl() {
        // An empty list would let the loop pass without checking anything, so at least one app
        // request is required.
        assertFalse(appQueries.isEmpty());
        for (String query : appQueries) assertFalse(query, query.contains("password"));
    }

    /** Screens of earlier tests stay registered on the app-wide EventBus and AppManager: drop them. */
    @After
    public void tearDown() {
        // Without this, the next setUp's createContext would hit paths that already have contexts.
        for (String path : PASSWORD_PATHS) http.removeContext(path);
        for (Activity a : AppManager.getAppManager().getActivityStack()) {
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
        // Cleared only after the loop, which needs the stack to find the registered screens.
        AppManager.getAppManager().getActivityStack().clear();
    }

    @Test
    public void registerWithTheLoggedSmsCodeThenSetANickname() throws Exception {
        String tel = newTel();
        RegisterActivity reg = registerUpToTheNicknameDialog(tel);
        // The registration toast is read before the nickname is typed, because later toasts
        // replace it.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.characterEditText, "王大爷");
        reg.findViewById(R.id.dialog_sure).performClick();
        until(reg::isFinishing);
        assertEquals("起名成功", ShadowToast.getTextOfLatestToast());
        // Both the stored login bean and the server's record carry the new nickname.
        assertEquals("王大爷", me().getNickname());
        // login is a direct request that is not recorded, so the URL check below still sees only
        // the app's own requests.
        assertEquals("王大爷", login(tel, "pw1234").get("nickname").getAsString());
        assertThePasswordStaysOutOfTheUrl();
    }

    @Test
    public void registerThenCloseTheNicknameDialogLeavesTheRegisterScreen() throws Exception {
        RegisterActivity reg = registerUpToTheNicknameDialog(newTel());
        reg.findViewById(R.id.dialog_close).performClick();
        until(reg::isFinishing);
        // Closing the dialog also ends the register screen, and the dialog no longer shows.
        assertFalse(reg.dialogPlus.isShowing());
    }

    /** Registers a new number with the SMS code the app logged (password pw1234); the nickname dialog shows. */
    private RegisterActivity registerUpToTheNicknameDialog(String tel) throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        type(reg, R.id.tel, tel);
        // smsCode taps the code button with the number already typed, so it must come after the
        // tel field is filled.
        type(reg, R.id.code, smsCode(reg, tel));
        type(reg, R.id.password, "pw1234");
        reg.findViewById(R.id.registerpost).performClick();
        // The nickname dialog's input appears only after registration succeeds.
        until(() -> reg.findViewById(R.id.characterEditText) != null);
        return reg;
    }

    @Test
    public void registerChecksItsFields() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The checks come in this order: the agreement box, an empty number, the number's format
        // when a code is asked for, and then the code itself.
        reg.findViewById(R.id.registerpost).performClick();
        assertEquals("请先勾选同意后再进行注册", ShadowToast.getTextOfLatestToast());
        ((CheckBox) reg.findViewById(R.id.checkBox)).setChecked(true);
        reg.findViewById(R.id.registerpost).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.tel, "12345");
        reg.findViewById(R.id.btn_djs).performClick();
        // Five digits fail the format check, so no code is requested.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        String tel = newTel();
        type(reg, R.id.tel, tel);
        smsCode(reg, tel);
        // Picks a code that differs from the logged one: "0000", unless the logged code is "0000",
        // in which case "1111".
        type(reg, R.id.code, "0000".equals(lastCode(tel)) ? "1111" : "0000");
        type(reg, R.id.password, "pw");
        reg.findViewById(R.id.registerpost).performClick();
        until(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A failed registration leaves nobody logged in.
        assertFalse(TrStatic.iflogin(false));
    }

    @Test
    public void loginWithThePasswordAndTheServersMessageForAWrongOne() throws Exception {
        String tel = newTel();
        get("/userinfo?uuid=-1&tel=" + tel + "&password=right1");
        // The account already exists from the direct request above, so the screen only sends login
        // requests.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        type(login, R.id.tel, tel);
        type(login, R.id.password, "wrong1");
        login.findViewById(R.id.submit).performClick();
        // The server's own message for a wrong password is shown on the screen.
        waitFor(login, "密码错误");
        assertFalse(TrStatic.iflogin(false));
        type(login, R.id.password, "right1");
        login.findViewById(R.id.submit).performClick();
        until(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The stored uuid matches the one the server returns for this number.
        assertEquals(login(tel, "right1").get("uuid").getAsString(), TrStatic.getUuid());
        assertThePasswordStaysOutOfTheUrl();
    }

    @Test
    public void forgottenPasswordIsChangedWithTheSmsCode() throws Exception {
        String tel = newTel();
        get("/userinfo?uuid=-1&tel=" + tel + "&password=old111");
        // The password was set to old111 by the direct request above; the screen changes it to
        // new222 with a fresh SMS code.
        FogetpasswordActivity forget = Robolectric.buildActivity(FogetpasswordActivity.class).setup().get();
        type(forget, R.id.tel, tel);
        type(forget, R.id.code, smsCode(forget, tel));
        type(forget, R.id.password, "new222");
        forget.findViewById(R.id.submit).performClick();
        until(forget::isFinishing);
        assertEquals("密码修改成功,去登录", ShadowToast.getTextOfLatestToast());
        // After the change the screen starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        // The new password now logs in on the server with typeCode 1.
        assertEquals(1, JsonParser.parseString(get("/tellogin?tel=" + tel + "&password=new222")).getAsJsonObject().get("typeCode").getAsInt());
        assertThePasswordStaysOutOfTheUrl();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the crop screen maps its picture with Matrix; the legacy shadow's set(itself) resets it
    public void profileIsEditedWithAnUploadedAvatar() throws Exception {
        UserInfo user = registered();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // The nickname, the spinner's second entry and the date are all sent together by the tap
        // on send below.
        type(info, R.id.nickname, "李婶");
        ((Spinner) info.findViewById(R.id.sp)).setSelection(1);
        info.findViewById(R.id.daySelect).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field shows 1970-5-8.
        date.updateDate(1970, 4, 8);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the date callback posted by the click.
        ShadowLooper.idleMainLooper();
        assertEquals("1970-5-8", ((TextView) info.findViewById(R.id.daySelect)).getText().toString());

        // The upload token is private, so it is read through reflection.
        java.lang.reflect.Field token = InfoActivity.class.getDeclaredField("token");
        token.setAccessible(true);
        until(() -> token.get(info) != null); // the upload token from /qiniuToken has arrived
        info.findViewById(R.id.header).performClick();
        PickerUi.pick(info, 188, "image/png", 0, new File(picture())); // 64×48, cropped to a square
        until(() -> String.valueOf(info.findViewById(R.id.header).getTag(R.id.imageloader_uri)).contains("/avatar/"));
        info.findViewById(R.id.send).performClick();
        until(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The password is the "pw" that registered sets.
        JsonObject stored = login(user.getTel(), "pw");
        assertEquals("李婶", stored.get("nickname").getAsString());
        // Spinner position 1 is stored as sex 1.
        assertEquals(1, stored.get("sex").getAsInt());
        assertEquals("1970-5-8", stored.get("birthday").getAsString());
        // Downloads the stored avatar from its URL and decodes it.
        try (InputStream in = new URL(stored.get("avatar").getAsString()).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(avatar.getWidth(), avatar.getHeight()); // the crop's square
        }
    }

    @Test
    public void qqIsBoundAndOnlyUnboundWhileWeChatStaysBound() throws Exception {
        UserInfo user = registered();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping the unbound QQ entry binds it, after which the bound row shows.
        setting.findViewById(R.id.no_qq).performClick();
        until(() -> setting.findViewById(R.id.qq_wrap).isShown());
        // The QQ binding fills unionID on the server.
        assertFalse(login(user.getTel(), "pw").get("unionID").getAsString().isEmpty());
        setting.findViewById(R.id.qq_wrap).performClick();
        // With QQ as the only binding, the unbind tap is refused with this toast.
        assertEquals("微信和QQ必须绑定一个哦", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.no_weixin).performClick();
        until(() -> setting.findViewById(R.id.weixin_wrap).isShown());
        // With the other account now bound, the QQ row unbinds.
        setting.findViewById(R.id.qq_wrap).performClick();
        until(() -> setting.findViewById(R.id.no_qq).isShown());
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = login(user.getTel(), "pw");
        // Unbinding clears only unionID; openid from the other binding and the nickname stay.
        assertEquals("", stored.get("unionID").getAsString());
        assertFalse(stored.get("openid").getAsString().isEmpty());
        assertEquals(user.getNickname(), stored.get("nickname").getAsString());
    }

    @Test
    public void logOutFromTheSettingsResetsTheMePage() throws Exception {
        UserInfo user = registered();
        // The me page shows the stored user's nickname once its data loads.
        Activity mePage = frame(2029);
        waitFor(mePage, user.getNickname());
        // next taps the settings entry and builds the screen that the tap starts.
        SettingActivity setting = (SettingActivity) next(mePage, R.id.mine_app_setting);
        setting.findViewById(R.id.login_out).performClick();
        // Logging out finishes the settings screen at once, with no wait.
        assertTrue(setting.isFinishing());
        assertFalse(TrStatic.iflogin(false));
        // The open me page drops the nickname without being rebuilt.
        assertNull(find(mePage.getWindow().getDecorView(), user.getNickname()));
        mePage.findViewById(R.id.avatar).performClick();
        // When logged out, a tap on the avatar starts the choose-login action.
        assertEquals("android.intent.action.d.ChooseLoginActivity", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void phoneIsReboundThenTheAccountIsCancelledWithTheSmsCode() throws Exception {
        registered();
        String tel = newTel();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tel_wrap).performClick();
        // Built from the intent the settings screen started, so its extras set the toolbar title
        // checked below.
        ActivityController<BindTelActivity> bind = Robolectric.buildActivity(BindTelActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        assertEquals("修改绑定的手机号", ((Toolbar) bind.get().findViewById(R.id.toolbar)).getTitle());
        type(bind.get(), R.id.tel, tel);
        // The code is requested for the new number.
        type(bind.get(), R.id.code, smsCode(bind.get(), tel));
        bind.get().findViewById(R.id.registerpost).performClick();
        until(bind.get()::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The stored login bean now carries the new number.
        assertEquals(tel, me().getTel());
        // Takes the bind screen through pause, stop and destroy before the cancel screen is built.
        bind.pause().stop().destroy();

        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class).setup().get();
        type(cancel, R.id.tel, tel);
        type(cancel, R.id.code, smsCode(cancel, tel));
        // Cancelling uses the rebound number and a code sent to it.
        cancel.findViewById(R.id.registerpost).performClick();
        until(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TrStatic.iflogin(false));
        // The server no longer knows the number.
        assertEquals("该手机号还没有注册", JsonParser.parseString(get("/tellogin?tel=" + tel + "&password=pw")).getAsJsonObject().get("msg").getAsString());
    }

    @Test
    public void mePageHeaderComesFromNewMyinfoAndChoosingQqLogsIn() throws Exception {
        // Nobody is logged in here, so the me page offers the login entry.
        Activity mePage = frame(2029);
        ((View) waitFor(mePage, "去登陆").getParent()).performClick();
        // The login entry's parent handles the tap and starts the choose-login action.
        Intent choose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.d.ChooseLoginActivity", choose.getAction());
        ChooseLoginActivity chooser = Robolectric.buildActivity(ChooseLoginActivity.class, choose).setup().get();
        chooser.findViewById(R.id.login_qq).performClick();
        // QQ login is refused until the agreement box is ticked.
        assertEquals("请先勾选同意后再进行登录", ShadowToast.getTextOfLatestToast());
        ((CheckBox) chooser.findViewById(R.id.checkBox)).setChecked(true);
        chooser.findViewById(R.id.login_qq).performClick();
        until(chooser::isFinishing);
        String uuid = TrStatic.getUuid();
        // A QQ login gets a default nickname starting with QQ用户.
        assertTrue(me().getNickname().startsWith("QQ用户"));

        get("/userinfo?uuid=" + uuid + "&nickname=" + URLEncoder.encode("戏迷老赵", "UTF-8"));
        // A new me page reads the nickname changed on the server above and writes it into the
        // stored login bean.
        Activity again = frame(2029);
        waitFor(again, "戏迷老赵");
        assertEquals("戏迷老赵", me().getNickname());
        // The update check answers with the up-to-date toast.
        again.findViewById(R.id.mine_app_update).performClick();
        until(() -> "已经是最新版本，有好的意见可以联系我们哦".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Register, log in, then /newMyinfo, each through the app's own TrStatic.getWebData. */
    @Test
    public void registerLoginAndNewMyinfoThroughGetWebData() {
        String tel = newTel();
        // A new number with a password registers, with typeCode 1.
        ResultBean registered = fetch("/userinfo?tel=" + tel + "&password=pw9");
        assertEquals(1, registered.getTypeCode());
        ResultBean loggedIn = fetch("/tellogin?tel=" + tel + "&password=pw9");
        UserInfo user = (UserInfo) loggedIn.getData();
        // Logging in returns the uuid the registration created.
        assertEquals(((UserInfo) registered.getData()).getUuid(), user.getUuid());
        // Stored as logged in before /newMyinfo is requested.
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
        String[] mine = new String[1];
        TrStatic.getWebData(TrStatic.getParams("/newMyinfo"), callback(mine));
        until(() -> mine[0] != null);
        // The reply is a list whose first entry is this user.
        List<UserInfo> list = ResultUtil.getDataList(mine[0], UserInfo.class).getDataList();
        assertEquals(user.getUuid(), list.get(0).getUuid());
        assertEquals(tel, list.get(0).getTel());
    }

    // ---- helpers ----

    static ResultBean fetch(String path) {
        // A one-element array that the callback fills and until polls.
        String[] reply = new String[1];
        TrStatic.getWebData(TrStatic.getParams(path), callback(reply));
        until(() -> reply[0] != null);
        // An error reply fails here, with its text as the message.
        assertFalse(reply[0], reply[0].startsWith("error: "));
        // Parsed with UserInfo as the data type, which both /userinfo and /tellogin return.
        return ResultUtil.getData(reply[0], UserInfo.class);
    }

    static TrStatic.XCallBack callback(String[] reply) {
        return new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only results delivered with type 2 are kept; other types leave the holder empty,
                // so the wait goes on.
                if (type == 2) reply[0] = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors fill the holder too, so the wait ends and fetch fails on the prefix.
                reply[0] = "error: " + ex;
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
    }

    static String newTel() {
        // "136" plus the nanoTime remainder padded to eight digits gives eleven digits: a
        // remainder of 12345 yields 13600012345.
        return "136" + String.format("%08d", System.nanoTime() % 100000000L);
    }

    /** A phone user with a nickname, stored as logged in the way LoginActivity stores it. */
    static UserInfo registered() throws Exception {
        String tel = newTel();
        // uuid=-1 with a number and a password registers a new phone account; its uuid comes from
        // the reply's data.
        String uuid = JsonParser.parseString(get("/userinfo?uuid=-1&tel=" + tel + "&password=pw")).getAsJsonObject()
                .getAsJsonObject("data").get("uuid").getAsString();
        get("/userinfo?uuid=" + uuid + "&nickname=" + URLEncoder.encode("张" + tel.substring(7), "UTF-8"));
        // The data in the login reply is the full user record, nickname included.
        UserInfo user = ResultUtil.getData(get("/tellogin?tel=" + tel + "&password=pw"), UserInfo.class).getData();
        // Stored under "userinfo" so the screens see this user as logged in.
        SharedPreferenceUtil.putBean(RuntimeEnvironment.getApplication(), "userinfo", user);
        return user;
    }

    static UserInfo me() {
        // Reads back the login bean that the screens and helpers keep under "userinfo".
        return SharedPreferenceUtil.getBean(RuntimeEnvironment.getApplication(), "userinfo", UserInfo.class);
    }

    static JsonObject login(String tel, String password) throws Exception {
        // A direct request without the "app" header, so it is never recorded as an app query.
        return JsonParser.parseString(get("/tellogin?tel=" + tel + "&password=" + password)).getAsJsonObject().getAsJsonObject("data");
    }

    /** Taps "获取验证码" and reads the code the SMS stand-in logged for the number. */
    static String smsCode(Activity screen, String tel) {
        screen.findViewById(R.id.btn_djs).performClick();
        // The code is logged only after the tap's request, so it is polled for.
        until(() -> lastCode(tel) != null);
        return lastCode(tel);
    }

    static String lastCode(String tel) {
        // Scans every SMSSDK line and keeps the last one naming this number, so a later code
        // replaces an earlier one: a line ending " 13600012345: 4821" gives 4821, and the result
        // is null when no line matches.
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.contains(" " + tel + ": ")) code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
        }
        return code;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static Activity frame(int key) {
        Bundle bundle = new Bundle();
        // The key chooses which page ForFrameActivity hosts.
        bundle.putInt("Frame_Key", key);
        return Robolectric.buildActivity(ForFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForFrameActivity.class).putExtras(bundle)).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Activity next(Activity from, int id) throws Exception {
        // Taps the view, takes the intent the tap started, then builds and starts that activity
        // class with it.
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    public static String picture() throws Exception {
        // The nanoTime in the name keeps each call's file in the cache dir from overwriting
        // another.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar" + System.nanoTime() + ".png");
        // 64×48 is not square, so a square avatar shows the crop ran.
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    interface Check {
        /**
         * Like a BooleanSupplier, but allowed to throw checked exceptions.
         */
        boolean ok() throws Exception;
    }

    static void until(Check done) {
        LocalServer.waitUntil(() -> {
            // Each poll first lets up to 100 ms of main-looper work run, so posted UI updates and
            // callbacks happen between checks.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                return done.ok();
            } catch (Exception e) {
                // A check that throws fails the wait at once instead of being retried.
                throw new AssertionError(e);
            }
        });
    }

    static TextView find(View root, String text) {
        // Matches only a shown TextView whose whole text equals the given string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            // Children are searched from last to first, so a view added later in a group is found
            // before an earlier one with the same text.
            for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static TextView waitFor(Activity activity, String text) {
        until(() -> find(activity.getWindow().getDecorView(), text) != null);
        // Searches once more to return the view found.
        return find(activity.getWindow().getDecorView(), text);
    }

    static String get(String path) throws Exception {
        // Sends the path as it is, with no uuid and no "app" header.
        try (InputStream in = new URL(API + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
