/*
 * An AppCompatEditText subclass with no extra behaviour; its two constructors only forward the
 * context and XML attributes.
 */
package com.example.threelibrary.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The comment input of the music list presenters. */
public class TextEditTextView extends AppCompatEditText {
    public TextEditTextView(Context context) {
        super(context);
    }

    public TextEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
