/*
 * Base fragment whose final onCreateView calls the onCreateView(Bundle) hook, where a subclass
 * calls setContentView, and then returns that view. The inflater and container are held only from
 * onCreateView until onDestroyView, so layout inflation has to happen inside that window. When
 * hasEvenBus is true, the fragment registers with the default EventBus as the view is created and
 * unregisters as it is destroyed, passing each EventUtil it receives to doEvent.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.allen.library.SuperTextView;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;


abstract class BaseFragment extends Fragment {

    /**
     * This flag is read in both onCreateView and onDestroyView, so it must not change in between,
     * or the register and unregister calls stop pairing up.
     */
    public boolean hasEvenBus = false;
    public boolean isRunning = false;

    /**
     * EventBus delivers here only while this fragment is registered; subclasses override doEvent
     * instead of this method.
     */
    @Subscribe
    public void onEvent(EventUtil event) {
        doEvent(event);
    }

    protected void onCreateView(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initConfig runs before the context is captured, so an override cannot use
        // getApplicationContext yet.
        isRunning = true;
        initConfig();
        // getActivity must be non-null here; this context is not cleared in onDestroyView.
        context = getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);
        if (hasEvenBus) {
            EventBus.getDefault().register(this);
        }
        if (contentView != null) {
            return contentView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isRunning = false;
        // Dropping these references lets the old view hierarchy go; setContentView(int) then has
        // no inflater until the next onCreateView.
        contentView = null;
        container = null;
        inflater = null;
        if (hasEvenBus) {
            EventBus.getDefault().unregister(this);
        }
    }

    private Context context;

    public Context getApplicationContext() {
        return context;
    }

    private View contentView;
    protected LayoutInflater inflater;
    private ViewGroup container;

    public void doEvent(EventUtil event) {
    }

    public void initConfig() {
    }

    public void setContentView(int layoutResID) {
        // The layout's root must be a ViewGroup or the cast throws; attachToRoot is false because
        // the view is handed back from onCreateView instead of being added here.
        setContentView((ViewGroup) inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        if (contentView != null) {
            return (T) contentView.findViewById(id);
        } else {
            return null;
        }
    }

    public SuperTextView findSuperTextView(int resourcesId) {
        if (contentView != null) {
            return (SuperTextView) contentView.findViewById(resourcesId);
        } else {
            return null;
        }
    }

    public TextView findTextView(int resourcesId) {
        if (contentView != null) {
            return (TextView) contentView.findViewById(resourcesId);
        } else {
            return null;
        }
    }

    public TextView setTextViewWithClick(TextView tv, String content, final TrStatic.OnCommonListener commonListener) {

        // Linkify.ALL also turns plain web, email and phone text into links, and
        // LinkMovementMethod lets the clickable spans receive taps.
        tv.setAutoLinkMask(Linkify.ALL);
        tv.setText(TrStatic.getClickableHtml(content, commonListener));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }


    public TextView setTextViewWithClick(TextView tv, String content, int underlineColor, final TrStatic.OnCommonListener commonListener) {
        // Unlike the other overload, this one does not set an auto-link mask.
        tv.setText(TrStatic.getClickableHtml(content, underlineColor, commonListener));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }

    public ImageView findImageView(int resourcesId) {
        return (ImageView) findViewById(resourcesId);
    }

    public View findView(int resourcesId) {
        if (contentView != null) {
            return contentView.findViewById(resourcesId);
        } else {
            return null;
        }
    }


}
