/*
 * Shows a screen using the video item category layout, setting the content view before calling
 * Minit. Otherwise it only forwards bus events to doEvent and leaves dobusiness empty.
 */
package com.example.threelibrary.mymani.tt;

import android.content.Context;
import android.os.Bundle;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.EventUtil;

import org.greenrobot.eventbus.Subscribe;

public class DPWidgetUserProfileActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_item_category);
        Minit(this);
        getResources();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Events are handled as in the grid screen, by calling doEvent.
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        doEvent(event);
    }


    /**
     * Every request type is ignored, so calls have no effect.
     */
    @Override
    public void dobusiness(Context mContext,int requestType) {


    }
}
