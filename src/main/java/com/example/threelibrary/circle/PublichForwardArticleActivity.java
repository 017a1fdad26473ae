/*
 * Reuses the circle-post layout with the image grid, tag section and album-sync section hidden,
 * leaving only the text box and submit button. A tap on submit is gated first by canSubmit and
 * then by a login check. publishForward checks the length, clears canSubmit and sends the text
 * with the target mId and fun=2. canSubmit is restored in onFinished, which blocks a second submit
 * while a request is in flight.
 */
package com.example.threelibrary.circle;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SquareBean;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 分享到我的动态（ShareMenuPopup）：把内容 mId 转发成自己的一条圈子动态，可附一段话；
 * /postSquare 带 articleMId，成功后与发布一样发出 "publishCommentBean"。
 */
public class PublichForwardArticleActivity extends DActivity {
    private EditText circleEdit;
    private boolean canSubmit = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        Minit(this, false);
        // mId is taken from the launching bundle when one is present; otherwise the inherited
        // value stays.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
        }
        circleEdit = $(R.id.publish_circle_edit);
        $(R.id.publish_circle_grid).setVisibility(View.GONE);
        $(R.id.publish_tag_layout).setVisibility(View.GONE);
        $(R.id.publish_sync_album_layout).setVisibility(View.GONE);
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // canSubmit is tested first, so while a request is pending the login check is
                // skipped as well.
                if (canSubmit && TrStatic.iflogin(true)) {
                    publishForward();
                }
            }
        });
    }

    public void publishForward() {
        String content = circleEdit.getText().toString();
        // The length is counted in UTF-16 units: 1200 passes and 1201 is rejected. This check
        // comes before canSubmit is cleared, so a rejected text leaves the button usable.
        if (content.length() > 1200) {
            TrStatic.toasty("字数过长，请限制在1200字以内");
            return;
        }
        // Set back only in onFinished, so taps during the request do nothing.
        canSubmit = false;
        RequestParams params = TrStatic.getParams(TrStatic.API + "/postSquare");
        params.addQueryStringParameter("uuid", TrStatic.getUuid());
        params.addQueryStringParameter("summary", content);
        params.addQueryStringParameter("articleMId", mId);
        params.addQueryStringParameter("fun", "2");
        TrStatic.getWebData(params, new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String result, int type) {
                // Only callbacks with type 2 are handled. Any other type returns silently and the
                // screen stays open.
                if (type != 2) {
                    return;
                }
                ResultBean resultBean = ResultUtil.getData(result, SquareBean.class);
                // Type code 1 posts the parsed data on the default EventBus and closes the screen.
                // Any other code shows the server msg and keeps the screen open so the user can
                // try again.
                if (resultBean.getTypeCode() == 1) {
                    EventBus.getDefault().post(new EventUtil("publishCommentBean").setData(resultBean.getData()));
                    TrStatic.Dtoast("发布完毕");
                    finish();
                } else {
                    TrStatic.Dtoast(resultBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a toast; canSubmit is restored in onFinished.
                TrStatic.Dtoast("发布失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                canSubmit = true;
            }
        });
    }
}
