/*
 * Shows a screen built from the grid video layout, and opens DPWidgetUserProfileActivity when the
 * title bar's right-hand text is tapped. The layout is set before Minit runs and before the title
 * bar is looked up, because findViewById finds views only once the content view exists.
 */
package com.example.threelibrary.mymani.tt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.view.title.CommonTitleBar;

import org.greenrobot.eventbus.Subscribe;

public class DPWidgetGridVideoActivity extends DActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dp_widget_grid_video);
        Minit(this);
        getResources();

        CommonTitleBar  titleBar = (CommonTitleBar)
                findViewById(R.id.commonTitleBar);

        TextView rightText = titleBar.getRightTextView();
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent();
                // thisActivity, an inherited field, serves as the starting Context because inside
                // the anonymous listener plain this refers to the listener, not the activity.
                i.setClass(thisActivity, DPWidgetUserProfileActivity.class);
                startActivity(i);
            }
        });

    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every event delivered here is handed straight to doEvent, as in DActivity.
     */
    @Override
    @Subscribe
    public void onEvent(EventUtil event) {
        doEvent(event);
    }


    /**
     * No request type is handled here, so every call does nothing.
     */
    @Override
    public void dobusiness(Context mContext,int requestType) {


    }
}
