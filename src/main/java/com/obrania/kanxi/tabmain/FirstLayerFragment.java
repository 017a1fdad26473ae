/*
 * Lazy fragment that inflates a single-text layout once created and shows the tab name passed in
 * its arguments.
 */
package com.obrania.kanxi.tabmain;

import android.os.Bundle;

import com.example.threelibrary.DLazyFragment;
import com.obrania.kanxi.R;

/**
 * 通用 tab 页：显示参数 intent_String_tabname 的 tab 名称。
 */
public class FirstLayerFragment extends DLazyFragment {

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.item_simple_text);
        // With no arguments the title keeps whatever text the layout gives it.
        if (getArguments() != null) {
            findTextView(R.id.title_text).setText(getArguments().getString("intent_String_tabname"));
        }
    }
}
