/*
 * Browses external storage one folder at a time. showDir lists a folder into the adapter, with
 * folders first and then sorted by name ignoring case. Tapping a folder calls showDir on it, while
 * tapping a file calls pick. nowDir tracks the folder on screen, and onKeyDown uses it to climb to
 * the parent until rootDir is reached. pick wraps the file's absolute path in a single LocalMedia
 * and finishes with RESULT_OK.
 */
package com.example.threelibrary.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.adapter.BaseRecyclerAdapter;
import com.example.threelibrary.adapter.SmartViewHolder;
import com.example.threelibrary.zujian.WrapRecyclerView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 从手机存储里选一个文件：点文件夹进入，返回键回上一级；选中的文件按 PictureSelector 的结果格式
 * 交回调用页（请求码 3）。
 */
public class FilePickerActivity extends DActivity {
    /**
     * rootDir is where browsing starts and where the back key stops climbing; nowDir is the folder
     * on screen, updated by every showDir call.
     */
    File rootDir;
    File nowDir;
    BaseRecyclerAdapter<File> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        Minit(this);
        WrapRecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyMsg("这个文件夹是空的");
        // The adapter starts with no data and is filled by the showDir call at the end of
        // onCreate; showDir needs mAdapter set before it runs.
        recyclerView.setAdapter(mAdapter = new BaseRecyclerAdapter<File>(null) {
            @Override
            protected int getMyItemViewType(File file) {
                return R.layout.item_file_picker;
            }

            @Override
            protected void onBindViewHolder(SmartViewHolder holder, final File file, int position, int viewPosition) {
                // A trailing slash marks folders, e.g. Music/ next to song.mp3.
                holder.text(R.id.item_title, file.isDirectory() ? file.getName() + "/" : file.getName());
                holder.viewGroup(R.id.parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (file.isDirectory()) {
                            showDir(file);
                        } else {
                            pick(file);
                        }
                    }
                });
            }
        });
        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    public void showDir(File dir) {
        nowDir = dir;
        // The title bar shows 选择文件 at the root and the folder's own name in any folder below it.
        commonTitleBar.getCenterTextView().setText(dir.equals(rootDir) ? "选择文件" : dir.getName());
        File[] list = dir.listFiles();
        // listFiles returns null when the folder cannot be read, and that case is shown as an
        // empty folder.
        List<File> files = list == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(list));
        // Folders sort before files, then by name ignoring case, e.g. [b.txt, Zed/, a.txt, docs/]
        // becomes [docs/, Zed/, a.txt, b.txt].
        Collections.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                : a.getName().compareToIgnoreCase(b.getName()));
        mAdapter.refresh(files);
    }

    public void pick(File file) {
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        List<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // The result intent uses PictureSelector's format, so the caller reads the chosen path the
        // same way it reads picked pictures.
        setResult(RESULT_OK, PictureSelector.putIntentResult(result));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back climbs one level while below rootDir and a parent exists; at the root it falls
        // through to the inherited key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !nowDir.equals(rootDir) && nowDir.getParentFile() != null) {
            showDir(nowDir.getParentFile());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
