/*
 * Creates a new album or edits an existing one: it takes a name and summary and optionally either
 * up to nine photos or one video, then passes everything in a Bundle to AddAlbumLoadingActivity
 * and finishes when that screen reports success. A non-empty albumMId from the caller switches to
 * edit mode, which fetches the album from /alubumMIdDetail to fill the fields and enables deletion
 * through /delAlbum. The grid adapter, selectMode and MAX_PIC_COUNT share state: the first tap on
 * the add cell offers a choice between video and photos, and that choice fixes the mode and the
 * cell cap until the media is removed. A picked video that is large relative to its duration is
 * re-encoded with RxFFmpeg first. In both video paths a cover PNG is saved, its path is added to
 * mLocalPicPathList, and a FFMPEG_CIRCLE_VIDEO message makes doHandler refresh the grid.
 */
package com.example.threelibrary.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.dialog.BottomSelectDialog;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.manager.QiniuManager.UploadPhotoManager;
import com.example.threelibrary.manager.QiniuManager.UploadVideoManager;
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.Photo;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AlertUtils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.GlideEngine;
import com.example.threelibrary.util.PathUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.orhanobut.logger.Logger;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAlbumActivity extends DActivity {
    /**
     * Cap on grid cells and on how many items a picker may still return. It is 9 in photo mode,
     * becomes 1 once video is chosen, and goes back to 9 when the video is removed, the video pick
     * is cancelled or the conversion fails.
     */
    private int MAX_PIC_COUNT = 9;


    /**
     * Album type read from the caller's bundle; 0 means the caller sent none, which only triggers
     * a toast.
     */
    public int fun = 0;

    // 请求码
    private static final int AC_REQUEST_CODE_MULTI_IMAGE = 3;
    /**
     * Request code for the video picker, matched in onActivityResult.
     */
    private static final int AC_REQUEST_CODE_VIDEO_RECORDER = 4;
    private static final int AC_REQUEST_CODE_TAG = 5;
    /**
     * Used as a Handler message "what", not a request code; it is sent after a video cover path is
     * added so the grid refresh runs through doHandler.
     */
    private static final int FFMPEG_CIRCLE_VIDEO = 6;

    // 待上传到服务器的图像本地路径列表
    private List<String> mLocalPicPathList;
    // 图像适配器
    private NoticePicAdapter mPicAdapter;

    private GridView mPicGrid;
    private EditText circleEdit;
    private EditText summaryEdit;
    private RelativeLayout tagLayout;
    private LinearLayout mSyncAlbumLayout;
    private ImageView mSyncAlbumBox;
    private TextView mSyncTypeTitle;
    // 是否同步相册标记
    private boolean toGrowthFlag = false;
    /**
     * -1 means nothing chosen yet, 1 means video and 3 means photos. It decides what a tap on the
     * add cell does and which of getVideoInfo or getImageInfo publishComment calls.
     */
    private int selectMode = -1;

    /**
     * Thumbnail for the video icon (150x150 crop); it is recycled and cleared when the video cell
     * is deleted.
     */
    private Bitmap videoBitmap;
    /**
     * Full-size video frame saved as the cover PNG whose path sits in mLocalPicPathList.
     */
    private Bitmap videoPhotoBitmap;
    private String videoPath;
    /**
     * Starts as "" rather than null, and is reset to "" when the video is removed, so the Bundle
     * key always holds a string.
     */
    private String videoCoverPath = "";
    private String videoIconPath = "";
    /**
     * Taken from the last LocalMedia in the picker result and used only in the re-encode threshold
     * check.
     */
    private long videoDuration;
    private long videoSize;
    private TextView publishtag;

    /**
     * Entries' ids are joined with commas into PUBLISH_CIRCLE_TAGS.
     */
    private ArrayList<CircleTagListEntity> tagTextlist = new ArrayList<>();


    BottomSelectDialog bottomSelectDialog;

    /**
     * Bundle keys for the data handed to AddAlbumLoadingActivity in publishComment.
     */
    public static final String PUBLISH_CIRCLE_TAGS = "publish_circle_tags";
    public static final String PUBLISH_PIC_LIST = "publish_pic_list";
    public static final String PUBLISH_PIC_CONTENT = "publish_pic_content";
    public static final String PUBLISH_PIC_SUMMARY = "publish_pic_summary";
    public static final String PUBLISH_VIDEO_PATH = "publish_video_path";
    public static final String PUBLISH_VIDEO_COVER = "publish_video_cover";
    public static final String PUBLISH_CIRCLE_GROWTHPHOTO = "publish_circle_to_growthphoto";
    public static final String PUBLISH_CIRCLE_MODE = "publish_circle_mode";

    private String mTagName;
    public Boolean needSelectTag = false;
    private RelativeLayout publish_tag_layout;
    /**
     * A non-empty value switches the screen to edit mode and is forwarded under "albumMId" when
     * submitting.
     */
    public String albumMId = null;
    /**
     * Filled by the detail request in edit mode; its isCanSave and isCanDel flags gate the save
     * and delete buttons. It stays null in create mode, so those checks are skipped there.
     */
    private AlbumBean albumBean;


    /**
     * Only FFMPEG_CIRCLE_VIDEO is handled here: it refreshes the grid after a cover path has been
     * added. Every message is still passed to the parent handler.
     */
    @Override
    public void doHandler(Message msg) {
        if (msg.what == FFMPEG_CIRCLE_VIDEO) {
            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }
        }
        super.doHandler(msg);
    }

    /**
     * Event 10008 carries the community chosen elsewhere as a LunBoItemBean; initTags then shows
     * its title and copies its mId.
     */
    @Override
    public void doEvent(EventUtil event) {
        if (event.getTypeCode() == 10008) {
            selectTagModel = (LunBoItemBean) event.getData();
            initTags();
        }
        super.doEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are bound before the bundle is read, because initTags writes to
        // the tag labels, and the edit-mode request fills circleEdit and summaryEdit, so both must
        // already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        hasEvenBus = true;
        Minit(this,false);
        mTagName = "fadfasdfa";
        publishtag = (TextView) $(R.id.publish_tag_tv);
        mLocalPicPathList = new ArrayList<>();
        mPicGrid = (GridView) $(R.id.publish_circle_grid);
        mPicAdapter = new NoticePicAdapter();
        mPicGrid.setAdapter(mPicAdapter);

        tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);
        mSyncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);

        mSyncAlbumBox = (ImageView) $(R.id.publish_sync_album);
        mSyncTypeTitle = (TextView) $(R.id.sync_type_title);

        circleEdit = (EditText) $(R.id.publish_circle_edit);
        summaryEdit = (EditText) $(R.id.summary);


        //从上个页面获取id
        if (paramBundle != null) {
            // When the caller passes mId, a LunBoItemBean is pre-built from it and the title, so
            // the community counts as chosen and submit does not ask for one.
            mId = paramBundle.getString("mId");
            fun = paramBundle.getInt("fun");
            if (fun == 0) {
                TrStatic.toasty("接口错误，没有返回相册类型");
            }

        String  title  = paramBundle.getString("title");
            if (mId != null) {
                selectTagModel=new LunBoItemBean();
                selectTagModel.setmId(mId);
                selectTagModel.setTitle(title);
            }

            initTags();
            // Read after initTags. When false, the tag row is hidden and both submit buttons skip
            // the "choose a community" check.
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        } else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }

        if (needSelectTag) {
            // Tapping the tag row opens the category search; a choice made there returns as event
            // 10008 in doEvent.
            publish_tag_layout = (RelativeLayout) $(R.id.publish_tag_layout);
            publish_tag_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrIntent.toSearchCategoryActivity();
                }
            });
        } else {
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }


        //编辑相册
        if (paramBundle != null) {
            // A second read of the bundle; a non-empty albumMId turns on edit mode below.
            albumMId = paramBundle.getString("albumMId");
        }
        if (!StringUtils.isEmpty(albumMId)) {
            findTextView(R.id.title).setText("编辑相册");
            $(R.id.del_button).setVisibility(View.VISIBLE);
            // The loading view is dismissed in onFinished, which runs after either a success or an
            // error.
            loading.show();
            RequestParams dParams = getDParams(TrStatic.API + "/alubumMIdDetail");
            dParams.addQueryStringParameter("albumMId", albumMId);
            TrStatic.getWebData(dParams, new TrStatic.XCallBack() {
                @Override
                public void onSuccess(String result, int requestCode) {
                    // Only a non-null name or summary overwrites the inputs, so a missing field
                    // leaves whatever is already in the box.
                    ResultBean<AlbumBean> data = ResultUtil.getData(result, AlbumBean.class);
                    albumBean = data.getData();
                    if (albumBean != null) {
                        if (albumBean.getName() != null) {
                            circleEdit.setText(albumBean.getName());
                        }
                        if (albumBean.getSummary() != null) {
                            summaryEdit.setText(albumBean.getSummary());
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    TrStatic.toasty("相册加载失败");
                    // A failed load closes the screen instead of leaving an empty edit form.
                    finish();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    loading.dismiss();
                }
            });
        } else {
            findTextView(R.id.title).setText("创建相册");
        }


        // Same flow as submit_button but without the default-album check. The canSubmit check
        // blocks a second launch while the loading screen is open, since publishComment clears the
        // flag and only the 2003 result sets it back.
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTagModel == null) {
                    if (needSelectTag) {
                        TrStatic.toasty("请选择要发布的圈子");
                        TrIntent.toSearchCategoryActivity();
                        return;
                    }
                }
                if (canSubmit) {
                    publishComment();
                }
            }
        });

        $(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode, an album whose isCanSave is false stops here with a toast before
                // any validation.
                if(albumBean!=null) {
                    if(!albumBean.isCanSave()) {
                        TrStatic.toasty("默认相册不能修改");
                        return;
                    }
                }

                if (selectTagModel == null) {
                    if (needSelectTag) {
                        TrStatic.toasty("请选择要发布的圈子");
                        TrIntent.toSearchCategoryActivity();
                        return;
                    }
                }
                if (canSubmit) {
                    publishComment();
                }
            }
        });




        $(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused for albums whose isCanDel is false; in create mode albumBean
                // is null and the check is skipped.
                if(albumBean!=null) {
                    if(!albumBean.isCanDel()) {
                        TrStatic.toasty("默认相册不能删除");
                        return;
                    }
                }
                new SweetAlertDialog(thisActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("确定要删除" + (albumBean != null ? albumBean.getName() : ""))
                        .setContentText("一旦删除无法恢复")
                        .setConfirmText("删除")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(final SweetAlertDialog sDialog) {
                                // The confirm dialog stays open while the request runs, and it
                                // closes only on success.
                                loading.show();
                                RequestParams dParams = getDParams(TrStatic.API + "/delAlbum");
                                dParams.addQueryStringParameter("albumMId", albumMId);

                                TrStatic.getWebData(dParams, new TrStatic.XCallBack() {
                                    @Override
                                    public void onSuccess(String result, int requestCode) {
                                        ResultBean<Photo> data = ResultUtil.getData(result, Photo.class);
                                        // Only typeCode 1 counts as deleted: event 10010 is sent,
                                        // then the dialog and the screen close. Any other code or
                                        // an error just hides the loading view.
                                        if (data.getTypeCode() == 1) {
                                            sendEvent(10010);
                                            sDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable ex, boolean isOnCallback) {
                                    }

                                    @Override
                                    public void onCancelled(Callback.CancelledException cex) {
                                    }

                                    @Override
                                    public void onFinished() {
                                        loading.dismiss();
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * 发动态
     */
    public void publishComment() {
        // Validates the name, joins the selected paths and tag ids, fills the upload manager for
        // the chosen mode, and then starts the loading screen that does the real work.
        String circleContent = circleEdit.getText().toString();
        String summary = summaryEdit.getText().toString();

        //去掉两边空格后字数判断
        String trimmedContent = circleContent.trim();
        // Length is checked after trimming, but the untrimmed text is sent. For example "  ab  "
        // passes as 2 characters, and a 16-character name is rejected.
        if (trimmedContent.length() < 1) {
            TrStatic.toasty("请输入相册名称");
            return;
        }

        if (trimmedContent.length() > 15) {
            TrStatic.toasty("字数过长，请限制在15字以内");
            return;
        }
        // 拼接图片路径列表

        StringBuffer picIds = new StringBuffer();
        // Joins paths with commas and no trailing comma, so [a, b, c] gives "a,b,c" and an empty
        // list gives "".
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            picIds.append(mLocalPicPathList.get(i));
            if (i < mLocalPicPathList.size() - 1) {
                picIds.append(",");
            }
        }


        StringBuffer tagIds = new StringBuffer();
        for (int i = 0; i < tagTextlist.size(); i++) {
            tagIds.append(tagTextlist.get(i).getId());
            if (i < tagTextlist.size() - 1) {
                tagIds.append(",");
            }
        }

        //已选图片和文字，开始上传
        canSubmit = false;
        // This runs before the Intent is built so that the cover path added by getVideoInfo is
        // included, and so that the shared UploadPhotoManager list is filled before the next
        // screen starts.
        if (selectMode == 1) {
            getVideoInfo();
        } else {
            getImageInfo();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(PUBLISH_PIC_LIST, picIds.toString());
        bundle.putString(PUBLISH_PIC_CONTENT, circleContent.toString());
        bundle.putString(PUBLISH_PIC_SUMMARY, summary.toString());
        bundle.putString(PUBLISH_CIRCLE_TAGS, tagIds.toString());
        bundle.putString(PUBLISH_VIDEO_PATH, videoPath);
        bundle.putString(PUBLISH_VIDEO_COVER, videoCoverPath);
        if (!StringUtils.isEmpty(albumMId)) {
            bundle.putString("albumMId", albumMId);
        }

        bundle.putBoolean(PUBLISH_CIRCLE_GROWTHPHOTO, toGrowthFlag);
        bundle.putInt(PUBLISH_CIRCLE_MODE, selectMode);

        bundle.putString("mId", mId);
        // fun is read again from the caller's bundle, not from the field. queryCunMId and
        // queryUuid are inherited fields forwarded unchanged.
        bundle.putInt("fun", paramBundle.getInt("fun"));
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);


        intent.setClass(thisActivity, AddAlbumLoadingActivity.class);
        intent.putExtras(bundle);

        // The result comes back to onActivityResult under 2003, which sets canSubmit back to true.
        startActivityForResult(intent, 2003);


    }


    //判断是否点击过类型
    public LunBoItemBean selectTagModel = null;

    /**
     * Shows the chosen community's title or the "please choose" prompt. It also copies the model's
     * mId into mId, so the mId sent on submit follows the latest choice.
     */
    public void initTags() {
        //选中的标签
        if(selectTagModel!=null){
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectTagModel.getTitle());
            mId=selectTagModel.getmId();
        }else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }


    }


    private void getVideoInfo() {
        // The contains check stops the same cover from being added twice when the user submits
        // again after a failure. The cover is only rebuilt when the result path was not already
        // added by onActivityResult or the conversion.
        if (videoPath != null && !mLocalPicPathList.contains(videoCoverPath)) {
            videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
            mLocalPicPathList.add(videoCoverPath);

            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }

        }
    }

    private void uplaodPic() {
        // The three manager lists are parallel by index: path i and date i describe the same file.
        // They are cleared first so an earlier upload's entries do not carry over, even when the
        // list is empty.
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        if (mLocalPicPathList == null || mLocalPicPathList.size() == 0) {
            return;
        }
        for (String s : mLocalPicPathList) {
            UploadCircleImageManager.getInstance().getUploadPicList().add(s);
            UploadCircleImageManager.getInstance().getmPicDateList().add(getImageDate(s));
        }

        UploadCircleImageManager.getInstance().setContent("圈子内容");
        UploadCircleImageManager.getInstance().setSelectTags("圈子标签");
        UploadCircleImageManager.getInstance().uploadCircleImages();
    }

    /**
     * 上传视频
     */
    private void uplaodVideo() {
        // Clears the manager's previous video path before setting the new one and starting the
        // upload.
        UploadVideoManager.getInstance().clearVideoPath();
        UploadVideoManager.getInstance().setLocalvideoPath(videoPath);

        UploadVideoManager.getInstance().uploadVideo();
    }


    private String getImageDate(String path) {
        String messageDate = null;
        File file = new File(path);
        // File.lastModified returns 0 for a missing file, so such a path gets the epoch date in
        // the device's time zone.
        Date d = new Date(file.lastModified());
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        messageDate = format.format(d);
        return messageDate;
    }

    private void getImageInfo() {
        // Cleared and rebuilt on every submit in list order. Each GrowPhotoBean starts with upload
        // mode 0 and a progress of 0.0.
        UploadPhotoManager.getInstance().getUploadPicList().clear();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String s = mLocalPicPathList.get(i);
            String date = getImageDate(mLocalPicPathList.get(i));
            GrowPhotoBean growPhotoBean = new GrowPhotoBean();
            growPhotoBean.setPhotoPath(s);
            growPhotoBean.setPhotoDate(date);
            growPhotoBean.setUploadMode(0);
            growPhotoBean.setPercent(0.0);
            UploadPhotoManager.getInstance().getUploadPicList().add(growPhotoBean);
        }
    }

    @Override
    public void canUploadCallBack() {
        // Expects bottomSelectDialog to have been built already by the grid's add-cell click,
        // which does that just before calling canUpload().
        bottomSelectDialog.show();
    }

    /**
     * Shows one cell per selected path plus a trailing add cell, capped at MAX_PIC_COUNT.
     */
    class NoticePicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For example, 3 photos give 4 cells with the last one for adding, 9 photos give 9
            // cells with no add cell, and one video cover with a cap of 1 gives just the cover.
            return mLocalPicPathList.size() + 1 > MAX_PIC_COUNT ? MAX_PIC_COUNT
                    : mLocalPicPathList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position and convertView is not reused, so each
            // cell gets fresh listeners bound to its position.
            View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item,
                    null);
            SquareImage image = (SquareImage) view
                    .findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delBox = (ImageView) view
                    .findViewById(R.id.notice_pic_grid_item_del);
            delBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the video cell resets all video state and the cap to 9, with
                    // selectMode back to -1, so the next tap offers the video/photo choice again.
                    if (selectMode == 1) {
                        if (videoPhotoBitmap != null) {
                            videoPhotoBitmap.recycle();
                            videoPhotoBitmap = null;
                        }
                        if (videoBitmap != null) {
                            videoBitmap.recycle();
                            videoBitmap = null;
                        }
                        videoPath = "";
                        videoCoverPath = "";
                        videoIconPath = "";
                        selectMode = -1;
                        MAX_PIC_COUNT = 9;
                    }
                    // Removes by cell position, which matches the list index because the add cell
                    // is always last.
                    mLocalPicPathList.remove(position);
                    // With nothing selected, the sync-to-album checkbox is unticked and its flag
                    // cleared.
                    if (mLocalPicPathList.size() == 0) {
                        mSyncAlbumBox.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        toGrowthFlag = false;
                    }
                    notifyDataSetChanged();
                }
            });

            int count = mLocalPicPathList.size();
            // The cell at index count is the add cell only while the cap is not reached.
            if (count < MAX_PIC_COUNT && position == count) {
                image.setImageResource(R.drawable.add_photo_bg_dotted);
                delBox.setVisibility(View.GONE);
            } else {
                delBox.setVisibility(View.VISIBLE);
                Glide.with(thisActivity)
                        .load("file://" + mLocalPicPathList.get(position))
                        .into(image);
            }

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When nothing has been chosen yet, any cell builds the video/photo dialog;
                    // canUpload() is inherited, and canUploadCallBack shows the dialog.
                    if (selectMode == -1) {
                        if (isFinishing()) {
                            return;
                        }
                        int[] res = {R.string.publish_circle_video, R.string.publish_circle_image};
                        bottomSelectDialog = new BottomSelectDialog(thisActivity, res, new BottomSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(int string) {
                                // The mode and cap are set before the recorder opens, so its
                                // maxSelectNum is 1 minus the current count, which is 1 for an
                                // empty list.
                                if (string == R.string.publish_circle_video) {
                                    selectMode = 1;
                                    MAX_PIC_COUNT = 1;
                                    startVideoRecorder();
                                } else if (string == R.string.publish_circle_image) {
                                    // The picker only opens if the tapped cell was the add cell.
                                    // The mode then becomes 3 even if it did not open.
                                    int cou = mLocalPicPathList.size();
                                    if (cou < MAX_PIC_COUNT && position == cou) {
                                        startMultiImagePicker();
                                    }
                                    selectMode = 3;
                                    MAX_PIC_COUNT = 9;
                                }
                            }
                        });
                        canUpload();
                    } else if (selectMode == 1) {
                        // In video mode, taps on cells do nothing.
                        int cont = mLocalPicPathList.size();
                        if (cont < MAX_PIC_COUNT && position == cont) {
                        }
                    } else if (selectMode == 3) {
                        // In photo mode, only the add cell opens the picker again for the
                        // remaining slots.
                        int cont = mLocalPicPathList.size();
                        if (cont < MAX_PIC_COUNT && position == cont) {
                            startMultiImagePicker();
                        }
                    }
                }
            });
            return view;
        }

    }

    private void startVideoRecorder1() {

    }

    /**
     * 录制视频
     */
    private void startVideoRecorder() {
        // Opens the library's video gallery with the camera enabled. The result arrives under
        // AC_REQUEST_CODE_VIDEO_RECORDER, and maxSelectNum is the cap minus the current count.
        PictureSelectionModel pictureSelectionModel = PictureSelector
                .create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())
                .videoQuality(1)
                .recordVideoSecond(15)
                .selectionMode(2)
                .maxSelectNum(MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()))
                .isCamera(true)
                .isAndroidQTransform(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(true)
                .videoMaxSecond(1260)
                .setPictureStyle(new PictureParameterStyle());
        pictureSelectionModel.forResult(AC_REQUEST_CODE_VIDEO_RECORDER);

    }


    /**
     * 打开多图片选取器
     */
    private void startMultiImagePicker() {
        // Requests only the free slots; for example, a cap of 9 with 4 photos allows 5 more.
        TrStatic.selectPictureForQuanzi(thisActivity, MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()));
    }

    /**
     * Cleared when the loading screen starts and set again on its 2003 result, so submit works
     * once per round trip.
     */
    private boolean canSubmit = true;

    /**
     * 图像选择异步回调：其中视频录制选择reqCode==4；多图片选择reqCode==3
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Video and photo results share the same path fallback. When TrStatic.isAndroidBigThanP()
        // is true the AndroidQToPath is used; otherwise the compressed path is tried first, then
        // the real path, then the sandbox path.
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case AC_REQUEST_CODE_VIDEO_RECORDER:
                //视频回调
                if (data != null) {

                    // Cleared before the loop so the empty checks below pick a path from this
                    // result and not from an earlier video.
                    videoPath = "";
                    //获取选择的数据源
                    List<LocalMedia> mSelected = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : mSelected) {
                        // In this branch only the first media item sets videoPath. In the other
                        // branch a later item overwrites it whenever it is compressed or the
                        // earlier path is empty.
                        if (TrStatic.isAndroidBigThanP()) {
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getAndroidQToPath();
                            }
                        } else {
                            //如果开启了压缩，则此字段代表压缩的路径，未开启即使设置给PictureSelector也无效
                            if (media.isCompressed()) {
                                videoPath = media.getCompressPath();
                            }
                            //视频真实路径
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getPath();
                            }
                            //沙盒路径
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getAndroidQToPath();
                            }
                        }

                        // Duration and size come from the last item in the result.
                        videoDuration = media.getDuration();
                        videoSize = media.getSize();
                    }

                    // Files small relative to their duration are used directly, and larger ones
                    // are re-encoded. For example, a duration of 10000 with a size of 800000
                    // passes (800000 < 1050000), while a size of 2000000 goes to
                    // formartFfmpegVideo.
                    if ((videoSize) < (videoDuration * 105)) {
                        if (videoPath != null) {
                            videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                            videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                            videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                            videoIconPath = saveBitmapToPath(videoBitmap);
                            mLocalPicPathList.add(videoCoverPath);
                            sendMsg(FFMPEG_CIRCLE_VIDEO);
                        }

                    } else {
                        formartFfmpegVideo();
                    }
                } else {
                    // A cancelled pick returns no data, so the video mode is dropped and the photo
                    // cap restored.
                    selectMode = -1;
                    MAX_PIC_COUNT = 9;
                }
                break;
            case AC_REQUEST_CODE_MULTI_IMAGE:
                //图片回调
                if (data != null) {
                    // Every picked item's path is appended in picker order, followed by one
                    // refresh.
                    List<LocalMedia> mSelected = PictureSelector.obtainMultipleResult(data);
                    List<String> selectList = new ArrayList<>();
                    String path;
                    for (LocalMedia media : mSelected) {
                        path = "";
                        if (TrStatic.isAndroidBigThanP()) {
                            if (StringUtils.isEmpty(path)) {
                                path = media.getAndroidQToPath();
                            }
                        } else {
                            //如果开启了压缩，则此字段代表压缩的路径，未开启即使设置给PictureSelector也无效
                            if (media.isCompressed()) {
                                path = media.getCompressPath();
                            }
                            if (StringUtils.isEmpty(path)) {
                                //图片真实路径
                                path = media.getPath();
                            }
                            if (StringUtils.isEmpty(path)) {
                                //沙盒路径
                                path = media.getAndroidQToPath();
                            }
                        }

                        selectList.add(path);
                    }
                    mLocalPicPathList.addAll(selectList);
                    mPicAdapter.notifyDataSetChanged();
                }
                break;
            case 2003:
                // Re-enabled first, so a cancel or failure still allows another submit.
                canSubmit = true;
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                // A result without extras is treated as a cancel.
                if (extras == null) {
                    TrStatic.Dtoast("发布取消");
                    return;
                }

                Boolean result = extras.getBoolean("result");
                // Only a true "result" closes the screen; otherwise the user stays and can retry.
                if (result) {
                    if (StringUtils.isNotEmpty(albumMId)) {
                        TrStatic.Dtoast("修改成功");
                    } else {
                        TrStatic.Dtoast("创建成功");
                    }

                    finish();
                } else {
                    TrStatic.Dtoast("发布失败");
                }
        }
    }

    public void formartFfmpegVideo() {
        // The cache folder is created if missing and emptied; it is then created again in case the
        // cleanup removed the folder itself.
        File fileVideoTemp = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache);
        if (!fileVideoTemp.exists() || !fileVideoTemp.isDirectory()) { //不存在
            fileVideoTemp.mkdirs();
        }
        FileUtils.deleteFileNoFolder(fileVideoTemp);
        if (!fileVideoTemp.exists() || !fileVideoTemp.isDirectory()) { //不存在
            fileVideoTemp.mkdirs();
        }


        // Named by the current time in milliseconds so each conversion writes a new file.
        final File formatFile = new File(fileVideoTemp, System.currentTimeMillis() + ".mp4");
        // videoPath and the output path are whole arguments, so they may contain spaces. -y
        // overwrites an existing output. scale=480:-2 sets the width to 480 and keeps
        // the aspect ratio with an even height, e.g. 1920x1080 becomes 480x270.
        String[] cmds = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", formatFile.toString()};
        // Start time used only for the elapsed-time log in onFinish.
        final long d3 = System.currentTimeMillis();

        // The popup cannot be closed by touch or back; the back key is handled in onKeyDown, which
        // offers to stop the conversion.
        popupView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...")
                .show();
        // Each UI change from these callbacks, including the popup, the list and the grid message,
        // is posted through x.task() instead of being done inline.
        RxFFmpegInvoke.getInstance().runCommandAsync(cmds, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                // The popup is dismissed after a 200 ms delay.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                }, 200);

                Logger.d("成功");
                // The encoded file replaces the picked path, so the thumbnails, the Bundle and any
                // upload all use the converted video.
                videoPath = formatFile.getAbsolutePath();
                Logger.d("cmdcdm间隔3" + (System.currentTimeMillis() - d3));

                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
                    // Copied to a final local so the posted runnable adds exactly this cover even
                    // if the field changes later.
                    final String coverPath = videoCoverPath;
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            mLocalPicPathList.add(coverPath);
                            sendMsg(FFMPEG_CIRCLE_VIDEO);
                        }
                    });
                }


            }

            @Override
            public void onProgress(final int progress, long progressTime) {
                Logger.d("progressqq__" + progress);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Progress of 0 or less keeps the previous title.
                        if (progress > 0) {
                            popupView.setTitle("视频转换中 " + progress + "%");
                        }
                    }
                }, 200);
            }

            @Override
            public void onError(String message) {
                Logger.d("失败");
                // On failure the popup closes and the video mode and cap are reset so the user can
                // choose again. videoPath still holds the original pick.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                        selectMode = -1;
                        MAX_PIC_COUNT = 9;
                        TrStatic.toasty("视频转换失败");
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public String saveBitmapToPath(Bitmap bm) {
        // Returns "" for a null bitmap, a folder that cannot be created, or a write error, and the
        // saved path on success.
        if (bm == null) {
            return "";
        }
        String path = PathUtils.generateGallerySavePath();
        if (!PathUtils.ensureParentExists(path)) {
            AlertUtils.showToastShort(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }
        File myCaptureFile = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myCaptureFile);
            // PNG is lossless, so the quality of 100 has no effect.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Shared by formartFfmpegVideo and onKeyDown; while it is showing, a conversion is treated as
     * running.
     */
    public LoadingPopupView popupView;
    /**
     * Back during a conversion asks before stopping it, and back at any other time finishes the
     * screen. Both paths return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听手机键盘
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With XPopup's asConfirm, "取消上传" is the cancel button and "继续等待" the confirm button.
            if(popupView!=null&&popupView.isShow()) {
                new XPopup.Builder(thisActivity)
                        .asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Choosing to keep waiting brings the progress popup back 200 ms
                                // later.
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        popupView.show();
                                    }
                                }, 200);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {

                                //取消FFmpeg转换
                                x.task().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Choosing to cancel dismisses the popup and stops the
                                        // running FFmpeg command.
                                        popupView.dismiss();
                                        RxFFmpegInvoke.getInstance().exit();
                                    }
                                }, 200);
                            }
                        }, false)
                        .show();
                        return false;
            }else {
                finish();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获取视频缩略图与宽高
     *
     * @param videoPath 视频的路径
     * @param width     指定输出视频缩略图的宽度
     * @param height    指定输出视频缩略图的高度度
     * @param kind      参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
     *                  其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
     * @return 指定大小的视频缩略图
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // Null when no frame can be read from the file; callers then save no cover, since
        // saveBitmapToPath returns "".
        if (bitmap == null) {
            return null;
        }

        // 宽度为600时保持原图大小
        if (width == 600) {
            // A width of 600 keeps the frame's own size, so the 600x600 call returns the full
            // frame, for example 1280x720. The 150x150 call is cropped.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        // extractThumbnail scales and center-crops to the given size. OPTIONS_RECYCLE_INPUT lets
        // it recycle the source frame, so that bitmap is not used afterwards.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    @Override
    protected void onDestroy() {
        // Stops any running conversion so its callbacks do not act on a destroyed screen.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }
}
