/*
 * Fragment base that waits to build its real content until the fragment is visible to the user,
 * and shows a FrameLayout placeholder with an optional preview until then. BaseFragment's
 * onCreateView calls the hook here, which reads the arguments and then either calls
 * onCreateViewLazy at once or installs the placeholder. A later setUserVisibleHint(true) builds
 * the content, and the setContentView overrides swap it into the placeholder, which is already
 * attached. The isInit and isStart flags keep the lazy callbacks from firing before the content
 * exists, and make start and stop alternate.
 */
package com.example.threelibrary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrStatic;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.http.RequestParams;

/**
 * 懒加载的Fragment：在对用户可见之前只显示预览布局，<br>
 * 可见后再调用onCreateViewLazy创建真正的内容。<br>
 */
public class DLazyFragment extends BaseFragment {
    public Toolbar toolbar;
    /**
     * Argument key; passing false builds the content straight away in onCreateView.
     */
    public static final String INTENT_BOOLEAN_LAZYLOAD = "intent_boolean_lazyLoad";

    /**
     * 是否已经创建了懒加载的内容
     */
    private boolean isInit = false;
    private boolean isLazyLoad = true;


    /**
     * This field hides BaseFragment's flag of the same name, so BaseFragment's own registration
     * stays off and registration happens in onCreateViewLazy instead. Overrides must call super
     * there and in onDestroyViewLazy to keep register and unregister paired.
     */
    public boolean hasEvenBus = true;
    private Bundle savedInstanceState;
    public Context thisActivity;
    public Bundle paramBundle;
    public String mId = null;
    public int fun = 0;

    public LoadingPopupView loading;
    public String queryCunMId, queryUuid;

    /**
     * Each instance gets its own value from TrStatic.getUuidString when it is constructed.
     */
    public String currentClassSuijizhi = TrStatic.getUuidString();

    /**
     * Runs inside BaseFragment's final onCreateView while the inflater and container are held; the
     * content view chosen here is the view that method returns.
     */
    @Override
    @Deprecated
    public void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        thisActivity = getContext();
        // Assumes the host is a DActivity; with any other host this cast throws.
        loading = TrStatic.getLoading((DActivity) getContext());
        this.savedInstanceState = savedInstanceState;
        paramBundle = getArguments();
        if (paramBundle != null) {
            // Missing keys fall back to defaults: lazy loading stays on, the two ids stay null and
            // fun becomes 0.
            isLazyLoad = paramBundle.getBoolean(INTENT_BOOLEAN_LAZYLOAD, isLazyLoad);
            queryCunMId = paramBundle.getString("queryCunMId");
            queryUuid = paramBundle.getString("queryUuid");
            fun = paramBundle.getInt("fun");
        }

        // A state of VISIBLE_STATE_NOTSET means setUserVisibleHint has not been called yet, so the
        // current hint is read instead.
        boolean visible = isVisibleToUserState == VISIBLE_STATE_NOTSET ? getUserVisibleHint() : isVisibleToUserState == VISIBLE_STATE_VISIABLE;
        if (isLazyLoad) {
            if (visible && !isInit) {
                isInit = true;
                onCreateViewLazy(savedInstanceState);
            } else {
                LayoutInflater layoutInflater = this.inflater;
                // Falls back to the application context when no inflater is held.
                if (layoutInflater == null) layoutInflater = LayoutInflater.from(getApplicationContext());
                layout = new FrameLayout(layoutInflater.getContext());
                View view = getPreviewLayout(layoutInflater, layout);
                if (view != null) {
                    layout.addView(view);
                }
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Calls BaseFragment directly, so the placeholder becomes the content view without
                // the toolbar wiring. It has no parent until the returned view is attached, and
                // the setContentView overrides test for that parent later.
                super.setContentView(layout);
            }
        } else {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }


        if (paramBundle != null) {
            // Any non-null showFrameTitle shows the title bar, and its absence hides the bar;
            // without arguments nothing changes.
            if (paramBundle.getString("showFrameTitle") != null) {
                if (findView(R.id.title_layout) != null) {
                    findView(R.id.title_layout).setVisibility(View.VISIBLE);
                }
                String title = null;
                try {
                    title = paramBundle.getString("title");
                    if (StringUtils.isNotEmpty(title)) {
                        findTextView(R.id.title).setText(title);
                        // Shows only the text after the first "·", so "A·B" displays "B". Without
                        // that separator the index access throws, the catch swallows it, and the
                        // full title set on the line above stays.
                        findTextView(R.id.title).setText(title.split("·")[1]);

                    }
                } catch (Exception e) {

                }
            } else {
                if (findView(R.id.title_layout) != null) {

                    findView(R.id.title_layout).setVisibility(View.GONE);
                }
            }
        }

    }

    // 以前保留的 setUserVisibleHint的原始状态
    private int isVisibleToUserState = VISIBLE_STATE_NOTSET;
    private static final int VISIBLE_STATE_NOTSET = -1;
    private static final int VISIBLE_STATE_GONE = 0;
    private static final int VISIBLE_STATE_VISIABLE = 1;

    @Override
    public void setUserVisibleHint(final boolean isFragmentVisible) {
        super.setUserVisibleHint(isFragmentVisible);
        // Recorded so that a hint delivered before the view exists is used when onCreateView runs.
        isVisibleToUserState = isFragmentVisible ? VISIBLE_STATE_VISIABLE : VISIBLE_STATE_GONE;

        // Content is built here only if the placeholder exists. onResumeLazy is called by hand
        // because onResume may already have run while isInit was false.
        if (isFragmentVisible && !isInit && getContentView() != null) {

            isInit = true;
            onCreateViewLazy(savedInstanceState);
            onResumeLazy();

        }

        if (isInit && getContentView() != null) {
            // isStart makes start and stop strictly alternate: showing an already started
            // fragment, or hiding one that never started, does nothing.
            if (isFragmentVisible && !isStart) {
                isStart = true;
                onFragmentStartLazy();
            } else if (!isFragmentVisible && isStart) {
                isStart = false;
                onFragmentStopLazy();
            }
        }
    }

    private boolean isStart = false;

    @Override
    @Deprecated
    public final void onStart() {
        super.onStart();
        // Only content that is built and marked visible starts here; a fragment hidden by its hint
        // waits for setUserVisibleHint.
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    @Deprecated
    public final void onStop() {
        super.onStop();
        if (isInit && isStart && getUserVisibleHint()) {
            isStart = false;
            onFragmentStopLazy();
        }

    }

    @Deprecated
    @Override
    public final void onResume() {
        super.onResume();
        // Until the content is built, resume and pause are not passed on.
        if (isInit) {
            onResumeLazy();
        }
    }

    @Deprecated
    @Override
    public final void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }


    @Override
    @Deprecated
    public final void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        // Resetting isInit makes a recreated view go through the lazy path again;
        // onDestroyViewLazy runs only for content that was built, which keeps its unregister
        // paired with the register.
        isInit = false;
    }


    /**
     * 这里等于Fragment的onCreateView方法
     *
     * @param savedInstanceState
     */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        if (hasEvenBus) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 以fragment显示时做的一些事情 <br>
     * 比如：onResume() 或者onStart()做的功能
     */
    protected void onFragmentStartLazy() {

    }

    /**
     * 以fragment隐藏时做的一些事情
     */
    protected void onFragmentStopLazy() {

    }

    /**
     * 已创建内容时，在onResume中调用
     */
    protected void onResumeLazy() {

    }

    /**
     * 以fragment暂停时做的一些事情 <br>
     * 比如：onPause() 或者onStop()做的功能
     */
    protected void onPauseLazy() {

    }

    // 返回懒加载前显示的预览布局
    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /**
     * 已创建内容时，在onDestroyView中调用
     */
    protected void onDestroyViewLazy() {
        if (hasEvenBus) {
            EventBus.getDefault().unregister(this);
        }
    }

    private FrameLayout layout;

    @Override
    public void setContentView(int layoutResID) {
        // Once the placeholder is attached, its children are swapped instead, because the fragment
        // manager already holds layout as the root view.
        if (isLazyLoad && getContentView() != null && getContentView().getParent() != null) {
            // The new view is inflated with the placeholder as parent, for its layout params, but
            // it is not attached here.
            layout.removeAllViews();
            View layoutView = inflater.inflate(layoutResID, layout, false);
            // This reaches the View override below, which adds the view to the placeholder and
            // wires the toolbar.
            setContentView(layoutView);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        if (isLazyLoad && getContentView() != null && getContentView().getParent() != null) {
            // getContentView still returns the placeholder afterwards, so the lookups below search
            // through it into the new child.
            layout.removeAllViews();
            layout.addView(view);
        } else {
            super.setContentView(view);
        }

        // setContentView(int) reaches this method through BaseFragment on its non-placeholder
        // path and directly on its placeholder path, so the toolbar and back button get wired
        // either way.
        toolbar = findViewById(R.id.toolbar);

         if (toolbar != null) {
            // Both the toolbar navigation icon and a view with the id back finish the host
            // activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }

        if (findViewById(R.id.back) != null) {
            findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * 接收EventBus事件，交给doEvent处理
     *
     * @param event
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        doEvent(event);
    }

    @Override
    public void doEvent(EventUtil event) {

    }

    public void sendEvent(final int TypeCode) {
        // Posts to the default EventBus, so any registered subscriber to EventUtil receives it,
        // including this fragment while it is registered.
        EventUtil EventUtil = new EventUtil().setTypeCode(TypeCode);
        EventBus.getDefault().post(EventUtil);
    }

    public void sendEvent(final int TypeCode, Object data) {
        EventUtil EventUtil = new EventUtil().setTypeCode(TypeCode).setData(data);
        EventBus.getDefault().post(EventUtil);
    }

    public RequestParams getDParams(String uri) {
        // Adds fun and both query ids from the arguments; the ids are null when the arguments
        // lacked them.
        RequestParams params = TrStatic.getParams(uri);

        params.addQueryStringParameter("fun", fun + "");
        params.addQueryStringParameter("queryCunMId", queryCunMId);
        params.addQueryStringParameter("queryUuid", queryUuid);
        return params;
    }

    public Boolean isCunAdmin() {
        if (StringUtils.isEmpty(queryCunMId)) {
            TrStatic.Dtoast("queryId 为 空");
            return false;
        }
        // Compares as strings: a queryCunMId of "12" matches an entry whose getmId() is 12.
        for (SuperBean superBean : TrStatic.getCunList()) {
            if (queryCunMId.equals(superBean.getmId() + "")) {
                return true;
            }
        }
        return false;

    }

    /**
     * Returns true only when queryUuid equals TrStatic.getUuid(). It returns false first for an
     * empty queryUuid, a current uuid of "-1" or a queryCunMId of "-1".
     */
    public Boolean isAdmin() {
        if (StringUtils.isEmpty(queryUuid)) {
            TrStatic.Dtoast("queryUuid为空");
            return false;
        }

        if ("-1".equals(TrStatic.getUuid())) {
            return false;
        }

        if ("-1".equals(queryCunMId)) {
            return false;
        }

        if (queryUuid.equals(TrStatic.getUuid())) {

            return true;
        }

        return false;
    }

}
