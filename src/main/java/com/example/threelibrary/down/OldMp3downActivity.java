/*
 * Lists the records held by Mp3downDBController and, on a tap, turns the whole list into a play
 * queue. play converts every Mp3downModel into an XimaMp3 and stores the list and the tapped
 * position in TrStatic. It then starts the music service and opens the player screen. Records are
 * loaded once in onCreate, so records added later appear only after the activity is created again.
 */
package com.example.threelibrary.down;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.model.XimaMp3;
import com.example.threelibrary.mysqlMp3.Mp3downDBController;
import com.example.threelibrary.mysqlMp3.Mp3downModel;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.zujian.WrapRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** 以前的下载 (action d.OldMp3downActivity): the older downloader's records; a tap plays the file. */
public class OldMp3downActivity extends DActivity {
    private List<Mp3downModel> modelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mp3_xima);
        Minit(this, true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("以前的下载");
        // The adapter is built on this same list object, so play walks the rows in the order they
        // are shown.
        modelList = new Mp3downDBController(thisActivity).getAllTasks();
        WrapRecyclerView recyclerView = findViewById(R.id.musiclist_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(thisActivity));
        recyclerView.setEmptyMsg("没有以前下载的音乐");
        recyclerView.setAdapter(new BaseRecyclerAdapter<Mp3downModel>(modelList) {
            @Override
            protected int getMyItemViewType(Mp3downModel model) {
                return R.layout.listitem_mp3_xima_detail;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, Mp3downModel model, final int position, int viewPosition) {
                holder.text(R.id.item_title, model.getName());
                // The number shown is 1-based, e.g. position 0 is shown as 1.
                holder.text(R.id.index, (position + 1) + "");
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(position);
                    }
                });
            }
        });
    }

    /**
     * The queue holds every record, not only the tapped one, and position indexes into that queue,
     * e.g. tapping the third row queues all rows and starts at position 2.
     */
    private void play(int position) {
        List<XimaMp3> list = new ArrayList<>();
        for (Mp3downModel model : modelList) {
            XimaMp3 ximaMp3 = new XimaMp3();
            ximaMp3.setTitle(model.getName());
            // The stored file path goes where XimaMp3 keeps its play URL, and the record's url is
            // used as its mId.
            ximaMp3.setPlayUrl64(model.getPath());
            ximaMp3.setmId(model.getUrl());
            list.add(ximaMp3);
        }
        // The queue and position are put into TrStatic before the service is started and the
        // player screen is opened.
        TrStatic.putMusicList(list);
        TrStatic.putMusicPosition(position);
        startService("down", 1, "ximaMp3", "", TrStatic.BASE_MP3URL, position);
        TrIntent.toMp3Activity();
    }
}
