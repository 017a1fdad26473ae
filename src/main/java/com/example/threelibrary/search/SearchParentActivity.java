/*
 * Hosts a search screen with a row of category tabs built from tabNames and a search field in the
 * title bar. Submitting with the right-hand button or the keyboard action stores the trimmed text
 * and calls showResult, and tapping a tab calls it too. showResult swaps a new child fragment for
 * the current tab into search_content, passing the encoded text, the category type and the tab's
 * second type. Typing alone triggers nothing, and a 10009 event closes the screen.
 */
package com.example.threelibrary.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.DLazyFragment;
import com.example.threelibrary.R;
import com.example.threelibrary.search.child.SearchBookFragment;
import com.example.threelibrary.search.child.SearchCunDetailFragment;
import com.example.threelibrary.search.child.SearchXiangZhenDetailFragment;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.view.title.CommonTitleBar;

/**
 * 搜索页：搜索框 + 分类标签（村庄、乡镇、书籍），结果由子页面按 searchContent/cType/cSecondType 请求。
 * categoryTypes 10002（找村庄）只搜村庄和乡镇。
 */
public class SearchParentActivity extends DActivity {
    private String[] tabNames = {"村庄", "乡镇", "书籍"};
    /**
     * Indexed by tab alongside tabNames; when tabNames is cut to two entries, only "cun" and
     * "xiangzhen" can be reached.
     */
    private String[] secondTypes = {"cun", "xiangzhen", "book"};
    private LinearLayout tabs;
    /**
     * Index of the selected tab, also used as the child index of the tab views inside tabs.
     */
    private int tab = 0;
    private String searchContent;
    /**
     * Passed to every child fragment as the cType string, for example "10002".
     */
    private int categoryTypes;

    @Override
    public void doEvent(EventUtil event) {
        // 入村成功后关闭
        if (event.getTypeCode() == 10009) {
            finish();
        }
        super.doEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_parent);
        hasEvenBus = true;
        Minit(this);
        categoryTypes = getParamInt("categoryTypes");
        if (categoryTypes == 10002) {
            tabNames = new String[]{"村庄", "乡镇"};
        }
        tabs = findViewById(R.id.search_tabs);
        for (int i = 0; i < tabNames.length; i++) {
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.tab_top, tabs, false);
            textView.setText(tabNames[i]);
            textView.setSelected(i == tab);
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselects the previous tab by index, which relies on the tab views being the
                    // only children of tabs, in tabNames order.
                    tabs.getChildAt(tab).setSelected(false);
                    tab = index;
                    v.setSelected(true);
                    // Before the first search, searchContent is null, so showResult returns and
                    // the tap only moves the selection.
                    showResult();
                }
            });
            tabs.addView(textView);
        }

        commonTitleBar = findViewById(R.id.commonTitleBar);
        // All three callbacks are empty, so results change only on an explicit search.
        commonTitleBar.setTextChangeListener(new CommonTitleBar.OnTitleBarTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        commonTitleBar.etSearchHint.setHint(categoryTypes == 10002 ? "输入要加入的村庄名字" : "输入要搜索的内容");
        commonTitleBar.tvRight.setText("搜索");
        commonTitleBar.setListener(new CommonTitleBar.OnTitleBarListener() {
            @Override
            public void onClicked(View v, int action, String extra) {
                // 3：右侧“搜索”，6：键盘上的搜索
                if (action == 3 || action == 6) {
                    search(commonTitleBar.etSearchHint.getText().toString().trim());
                }
            }
        });
    }

    public void search(String text) {
        // Blank input is ignored, and the previous results stay on screen.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        searchContent = text;
        showResult();
    }

    /** 用当前标签的子页面显示 searchContent 的结果 */
    public void showResult() {
        if (searchContent == null) {
            return;
        }
        // Tab 0 gets SearchCunDetailFragment, tab 1 gets SearchXiangZhenDetailFragment, and any
        // other index gets SearchBookFragment; for example, tab 1 is sent cSecondType "xiangzhen".
        DLazyFragment fragment = tab == 0 ? new SearchCunDetailFragment()
                : tab == 1 ? new SearchXiangZhenDetailFragment() : new SearchBookFragment();
        Bundle bundle = new Bundle();
        // 搜索词是请求路径的一段，先编码
        bundle.putString("searchContent", Uri.encode(searchContent));
        bundle.putString("cType", "" + categoryTypes);
        bundle.putString("cSecondType", secondTypes[tab]);
        fragment.setArguments(bundle);
        // A new fragment replaces the old one on each call. commitAllowingStateLoss lets the swap
        // go through even after state has been saved, at the cost of possibly losing it on
        // restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, fragment).commitAllowingStateLoss();
    }
}
