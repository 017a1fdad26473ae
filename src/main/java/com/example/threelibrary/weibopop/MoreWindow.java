package com.example.threelibrary.weibopop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.threelibrary.R;

/** The publish menu (layout popup_more_window) shown at the bottom; a tap reports the button's id and closes it. */
public class MoreWindow extends PopupWindow {
    public interface PublishCallback {
        void publishMenuClick(int viewId);
    }

    private final Activity activity;

    public MoreWindow(Activity activity) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void init(final PublishCallback callback) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_more_window, null);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.publishMenuClick(v.getId());
            }
        };
        view.findViewById(R.id.publish_circle_btn_lay).setOnClickListener(click);
        view.findViewById(R.id.publish_food_btn_lay).setOnClickListener(click);
        setContentView(view);
    }

    /** Shows the menu at the bottom of the anchor's window, bottomOffset px above the edge. */
    public void showMoreWindow(View anchor, int bottomOffset) {
        if (activity.isFinishing()) return;
        showAtLocation(anchor, Gravity.BOTTOM, 0, bottomOffset);
    }
}
