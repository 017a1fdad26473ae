/*
 * Lists the current user's watched videos from the local history database, most recently updated
 * first, and reopens one on tap. Each History row stores a RemenBean as JSON in yuliu4 and a
 * source tag in yuliu3. The click handler rebuilds the bean with Gson, sends "haokan" entries to
 * the Haokan player and all others to the standard video page. onStart queries again each time the
 * screen returns, so new views appear without a restart.
 */
package com.example.threelibrary.history;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.database.history.History;
import com.example.threelibrary.model.RemenBean;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/** 视频观看历史：本机历史表里 hType 2 的记录，点开用原来的播放页再看 */
public class VideoHistoryActivity extends DActivity {
    private BaseRecyclerAdapter<History> mAdapter;
    /**
     * onStart replaces this list with the latest query result and hands it to the adapter.
     */
    List<History> collection = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sannong_item_list);
        Minit(this);
        TrStatic.initToolbar(this, R.id.toolbar, true, "观看历史");
        // Pull-to-refresh is disabled; the data is refreshed in onStart instead.
        TrStatic.noRefresh((SmartRefreshLayout) findViewById(R.id.refreshLayout));
        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyMsg("还没有看过任何视频");
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<History>(collection) {
            @Override
            protected int getMyItemViewType(History model) {
                return R.layout.remen;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final History model, int position, int viewType) {
                // Binding uses only title and coverImg; the stored bean is read only when the row
                // is tapped.
                holder.text(R.id.remen_title, model.title);
                holder.setNormalImg(R.id.remen_img, model.coverImg, thisActivity);
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemenBean remenBean = new Gson().fromJson(model.yuliu4, RemenBean.class);
                        // Comparing from the constant keeps a null yuliu3 on the standard video
                        // branch.
                        if ("haokan".equals(model.yuliu3)) {
                            TrIntent.toHaokanVideo(remenBean);
                        } else {
                            TrIntent.toVideo(remenBean);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        List<History> list = null;
        try {
            // Rows are filtered to hType 2 and the current uuid. The true flag asks xUtils for
            // descending updated_at.
            list = BaseApplication.dbHistory.selector(History.class).where("hType", "=", 2)
                    .and("uuid", "=", TrStatic.getUuid()).orderBy("updated_at", true).findAll();
        } catch (DbException e) {
            Logger.e(e.toString());
        }
        // A query error leaves list null, and the screen then shows an empty list instead of
        // keeping the old rows.
        collection = list == null ? new ArrayList<History>() : list;
        mAdapter.refresh(collection);
    }
}
