/*
 * Platform fragment that, once initFunActivity has run, reads stored user profile fields from the
 * private "user" preferences file and builds a loading popup. The inner APP class exposes methods
 * to web page JavaScript, and they return fixed strings.
 */
package com.example.threelibrary;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;

public class DFragement extends Fragment {

    public TextView title;
    public Context context;
    protected SharedPreferences sharedPreferences;
    protected SharedPreferences.Editor editor;
    protected LoadingPopupView loading;

    /**
     * One of the initFunActivity overloads must run before any getter is called, or
     * sharedPreferences is still null.
     */
    public void initFunActivity(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        loading = new XPopup.Builder(context).dismissOnTouchOutside(false).asLoading();
    }


    public void initFunActivity() {
        // Keeps a context that was set earlier; otherwise it uses the host activity, which must be
        // attached at this point.
        context = this.context != null ? this.context : getActivity();
        sharedPreferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        loading = new XPopup.Builder(context).dismissOnTouchOutside(false).asLoading();
    }

    public String getUuid() {
        // When no uuid is stored this returns "-1", the value iflogin treats as not logged in.
        return sharedPreferences.getString("uuid", "-1");
    }

    public String getNickname() {
        return sharedPreferences.getString("nickname", "");
    }

    public String getSex() {
        return sharedPreferences.getString("sex", "");

    }

    public String getTel() {
        return sharedPreferences.getString("tel", "");

    }

    public String getPassword() {
        return sharedPreferences.getString("password", "");

    }

    public String getBirthday() {

        return sharedPreferences.getString("birthday", "");

    }

    public String getAvatar() {

        return sharedPreferences.getString("avatar", "");

    }

    public boolean iflogin() {
        // A stored uuid of "-1" and a missing uuid both count as not logged in.
        if ("-1".equals(sharedPreferences.getString("uuid", "-1"))) {
            return false;
        }
        return true;
    }

    public class APP {
        @JavascriptInterface
        public String login() {
            // The result of iflogin is not used; the returned string is always the same.
            iflogin();
            return "sampleuser";
        }

        @JavascriptInterface
        public void ceShi() {
            Log.d("tbtbtb", "测试成功");
        }

        @JavascriptInterface
        public String webToast() {
            return "a";
        }

        @JavascriptInterface
        public String appName() {
            return "sampleuser";
        }

        @JavascriptInterface
        public String getPaiZhaoImg() {
            return "";
        }
    }
}
