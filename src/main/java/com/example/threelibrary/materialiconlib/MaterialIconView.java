/*
 * setIcon replaces the shown image with the drawable resource held by the given IconValue; a null
 * icon throws when its field is read, and both constructors only pass through to
 * AppCompatImageView.
 */
package com.example.threelibrary.materialiconlib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view showing one of the MaterialDrawableBuilder icons. */
public class MaterialIconView extends AppCompatImageView {
    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        setImageResource(icon.drawableRes);
    }
}
