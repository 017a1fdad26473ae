/*
 * Adds no behaviour to AppCompatTextView; the two constructors let it be created in code or
 * inflated from XML layouts.
 */
package com.example.threelibrary.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** Text view of a comment list row. */
public class CommentListTextView extends AppCompatTextView {
    public CommentListTextView(Context context) {
        super(context);
    }

    public CommentListTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
