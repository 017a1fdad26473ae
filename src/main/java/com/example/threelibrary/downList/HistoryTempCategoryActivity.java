/*
 * Shows the temporary-category layout and a toast saying there is no browsing history yet. The
 * activity stays registered on the default EventBus from onCreate until onDestroy, receiving
 * EventUtil events through onEvent.
 */
package com.example.threelibrary.downList;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HistoryTempCategoryActivity extends DActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_category);
        Minit(this);
        Resources resources = getResources();
        // EventBus accepts registration only because onEvent carries @Subscribe. This registration
        // is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        TrStatic.toasty("暂时没有浏览记录");

    }

    @Override
    public void dobusiness(Context mContext, int id) {

    }

    @Override
    @Subscribe
    public void onEvent(EventUtil eventUtil) {
        String message =eventUtil.getMsg();

    }


    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching the activity once it is
        // torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
