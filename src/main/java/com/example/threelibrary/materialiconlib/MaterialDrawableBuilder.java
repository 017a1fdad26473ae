package com.example.threelibrary.materialiconlib;

import com.example.threelibrary.R;

public class MaterialDrawableBuilder {
    /** Icons by name, each backed by a drawable resource. */
    public enum IconValue {
        ACCOUNT_CARD_DETAILS(R.drawable.mdi_account_card_details);

        final int drawableRes;

        IconValue(int drawableRes) {
            this.drawableRes = drawableRes;
        }
    }
}
