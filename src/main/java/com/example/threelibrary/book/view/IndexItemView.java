/*
 * Builds one chapter row in code from a single TextView. The constructor pads the text by 12dp,
 * colours it black and makes the whole row clickable. A click reports the index fixed at
 * construction and is ignored until setListener has been called. setCurrentColor switches the text
 * between red and black.
 */
package com.example.threelibrary.book.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.threelibrary.R;

/**
 * 书籍详情页目录里的一行章节，点击回调 onItemClickLinstener
 */
public class IndexItemView extends LinearLayout {

    private final TextView nameView;
    private final int index;
    private onItemClickLinstener listener;

    public interface onItemClickLinstener {
        void onItemClick(View v, int position);
    }

    public IndexItemView(Context context, String name, int index) {
        super(context);
        this.index = index;
        // Converts 12dp to pixels for this display; at density 3.0 that gives 36px on every side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        nameView = new TextView(context);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setText(name);
        setCurrentColor(false);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the index given to the constructor, not a list position, so a
                    // reordered chapter list needs new rows.
                    listener.onItemClick(v, IndexItemView.this.index);
                }
            }
        });
    }

    public void setListener(onItemClickLinstener listener) {
        this.listener = listener;
    }

    // 上次阅读的章节标红
    public void setCurrentColor(boolean current) {
        nameView.setTextColor(getResources().getColor(current ? R.color.red : R.color.black));
    }
}
