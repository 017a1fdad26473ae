// Stand-in for ViewPagerIndicator's LazyFragment (com.shizhefei): shows the preview layout until the page is visible, then onCreateViewLazy builds the real content.
package com.shizhefei.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class LazyFragment extends Fragment {
    private FrameLayout layout;
    private LayoutInflater inflater;
    private Bundle savedInstanceState;
    private boolean created;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(inflater.getContext());
        View preview = getPreviewLayout(inflater, layout);
        if (preview != null) layout.addView(preview);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        createIfVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) createIfVisible();
    }

    private void createIfVisible() {
        if (!created && layout != null && getUserVisibleHint()) {
            created = true;
            onCreateViewLazy(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (created) onDestroyViewLazy();
        created = false;
        layout = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onDestroyViewLazy() {
    }

    protected View getPreviewLayout(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void setContentView(int layoutResID) {
        layout.removeAllViews();
        inflater.inflate(layoutResID, layout, true);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return layout == null ? null : (T) layout.findViewById(id);
    }
}
