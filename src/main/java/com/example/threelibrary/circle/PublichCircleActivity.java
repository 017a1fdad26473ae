/*
 * Composes a circle post from text, up to nine pictures or one video, and an optional circle tag,
 * then hands everything to PublichLoadingActivity and waits for its result. The grid adapter and
 * the picker results share mLocalPicPathList, selectMode and MAX_PIC_COUNT. selectMode is -1
 * before any media is chosen, 1 for a video and 3 for images, and MAX_PIC_COUNT drops to 1 while a
 * video is chosen. A picked video that is large for its duration is first re-encoded with RxFFmpeg
 * behind a loading popup. Its cover frame is then saved as a PNG and added to the grid, and a
 * FFMPEG_CIRCLE_VIDEO message redraws the grid. The post starts only after publishComment
 * validates the input and stages the upload managers, and a result with request code 2003 unlocks
 * the submit button again.
 */
package com.example.threelibrary.circle;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.dialog.BottomSelectDialog;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.manager.QiniuManager.UploadPhotoManager;
import com.example.threelibrary.manager.QiniuManager.UploadVideoManager;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.util.AlertUtils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.GlideEngine;
import com.example.threelibrary.util.PathUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.xutils.x;

public class PublichCircleActivity extends DActivity {

    /**
     * Receives messages queued with sendMsg. FFMPEG_CIRCLE_VIDEO arrives after a video cover path
     * has been appended to mLocalPicPathList, so the grid redraws to show it. Every message,
     * including this one, still goes on to the base handler.
     */
    @Override
    public void doHandler(Message msg) {
        if (msg.what == FFMPEG_CIRCLE_VIDEO) {
            if (mPicAdapter != null)
                mPicAdapter.notifyDataSetChanged();
        }
        super.doHandler(msg);
    }

    @Override
    public void doEvent(EventUtil event) {
        // Event 10008 carries the circle picked on the tag search screen. Storing it before
        // initTags lets initTags show its title and copy its id into mId, which is later sent with
        // the post.
        if (event.getTypeCode() == 10008) {
            selectTagModel = (LunBoItemBean) event.getData();
            initTags();
        }
        super.doEvent(event);
    }

    /**
     * Feeds the picture grid from mLocalPicPathList and adds one trailing "add" cell while there
     * is room below MAX_PIC_COUNT.
     */
    class NoticePicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Cell count is list size plus the add cell, capped at MAX_PIC_COUNT. For example, 3
            // images with a cap of 9 give 4 cells, and 9 images give 9 cells with no add cell. In
            // video mode the cap is 1, so the grid shows only the cover once it has been added.
            return mLocalPicPathList.size() + 1 > MAX_PIC_COUNT ? MAX_PIC_COUNT : mLocalPicPathList.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("CheckResult")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every call and convertView is ignored, so each cell's
            // listeners are always bound to its current position.
            View picView = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage photoImage = picView.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delView = picView.findViewById(R.id.notice_pic_grid_item_del);
            // For a video, the grid's only cell is its cover, so deleting it resets the whole
            // video state. The mode goes back to -1, the cap back to 9, both thumbnails are
            // recycled and all video paths are cleared, which makes the next tap offer the video
            // or image choice again.
            delView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectMode == 1) {
                        selectMode = -1;
                        MAX_PIC_COUNT = 9;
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
                    }

                    // Only image cells reach this point, because the add cell hides its delete
                    // button. Removing the last entry also unticks the sync-album box and clears
                    // toGrowthFlag.
                    mLocalPicPathList.remove(position);
                    if (mLocalPicPathList.size() == 0) {
                        mSyncAlbumBox.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        toGrowthFlag = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int mLocalPicListCount = mLocalPicPathList.size();
            // With 2 images and a cap of 9, position 2 is the add cell and positions 0 and 1 show
            // pictures.
            if (mLocalPicListCount < MAX_PIC_COUNT && position == mLocalPicListCount) { // the first free slot shows the add button
                photoImage.setImageResource(R.drawable.add_photo_bg_dotted);
                delView.setVisibility(View.GONE);
            } else { // others will display as normal
                delView.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + mLocalPicPathList.get(position)).into(photoImage);
            }
            photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing has been chosen yet, so the dialog offers a video or images. This
                    // handler only builds the dialog; canUploadCallBack below is what shows it.
                    if (selectMode == -1) {
                        if (isFinishing()) {
                            return;
                        }
                        int[] types = new int[]{R.string.publish_circle_video, R.string.publish_circle_image};
                        bottomSelectDialog = new BottomSelectDialog(thisActivity, types, new BottomSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(int select_resouce) {
                                if (select_resouce == R.string.publish_circle_video) {
                                    // MAX_PIC_COUNT is set to 1 before startVideoRecorder runs, so
                                    // the picker's maxSelectNum is 1 - 0 = 1.
                                    selectMode = 1;
                                    MAX_PIC_COUNT = 1;
                                    startVideoRecorder();
                                } else if (select_resouce == R.string.publish_circle_image) {
                                    // The picker opens only when the tapped cell is the add slot.
                                    // startMultiImagePicker reads MAX_PIC_COUNT at call time, and
                                    // it is already 9 here because every path that sets the mode
                                    // to -1 also sets the cap to 9.
                                    int count = mLocalPicPathList.size();
                                    if (count < MAX_PIC_COUNT && position == count) {
                                        startMultiImagePicker();
                                    }
                                    MAX_PIC_COUNT = 9;
                                    selectMode = 3;
                                }
                            }
                        });
                        canUpload();
                    } else if (selectMode == 1) { // 选的视频
                    } else if (selectMode == 3) {
                        // In image mode, only a tap on the add cell opens the picker, and it asks
                        // for the slots that remain. Taps on existing pictures do nothing.
                        int count = mLocalPicPathList.size();
                        if (count < MAX_PIC_COUNT
                                && position == count) {
                            startMultiImagePicker();
                        }
                    }

                }
            });
            return picView;
        }
    }

    /**
     * Keys under which publishComment puts the post into the Bundle it passes to
     * PublichLoadingActivity.
     */
    public static final String PUBLISH_PIC_LIST = "publish_pic_list";
    public static final String PUBLISH_CIRCLE_TAGS = "publish_circle_tags";
    public static final String PUBLISH_CIRCLE_MODE = "publish_circle_mode";// 模式，视频还是照片
    public static final String PUBLISH_VIDEO_PATH = "publish_video_path"; // 视频路径
    public static final String PUBLISH_VIDEO_COVER = "publish_video_cover"; // 视频封面路径
    public static final String PUBLISH_PIC_CONTENT = "publish_pic_content";
    public static final String PUBLISH_CIRCLE_GROWTHPHOTO = "publish_circle_to_growthphoto";
    /**
     * Request code that onActivityResult matches for image picks started through
     * TrStatic.selectPictureForQuanzi.
     */
    private static final int AC_REQUEST_CODE_MULTI_IMAGE = 3;
    /**
     * Request code passed to forResult in startVideoRecorder and matched in onActivityResult.
     */
    private static final int AC_REQUEST_CODE_VIDEO_RECORDER = 4;
    private static final int AC_REQUEST_CODE_TAG = 5;
    /**
     * A handler message code rather than a request code; doHandler refreshes the grid when it
     * arrives.
     */
    private static final int FFMPEG_CIRCLE_VIDEO = 6;
    private EditText circleEdit;
    private GridView mPicGrid;
    private TextView publishtag;
    private LinearLayout mSyncAlbumLayout;
    private ImageView mSyncAlbumBox;
    private TextView mSyncTypeTitle;
    private NoticePicAdapter mPicAdapter;
    private List<String> mLocalPicPathList;
    /**
     * The grid cap is 9 with no media or in image mode and 1 in video mode. Both pickers compute
     * how many more items may be chosen as this cap minus the list size.
     */
    private int MAX_PIC_COUNT = 9;
    /**
     * Sent as PUBLISH_CIRCLE_GROWTHPHOTO, and cleared whenever the grid becomes empty.
     */
    private boolean toGrowthFlag = false;
    /**
     * Mode values: -1 means nothing is chosen, 1 means a video and 3 means images. The value is
     * sent as PUBLISH_CIRCLE_MODE.
     */
    private int selectMode = -1;
    /**
     * Holds the picked video, or the re-encoded file after ffmpeg runs. The cover path also sits
     * in mLocalPicPathList as the grid's only cell, and the icon path holds the small 150x150
     * thumbnail.
     */
    private String videoPath;
    private String videoCoverPath = "";
    private String videoIconPath = "";
    private String mTagName; //标签名称
    private Bitmap videoBitmap;
    private Bitmap videoPhotoBitmap;
    /**
     * Duration and size come from the last picked LocalMedia and feed the re-encode threshold in
     * onActivityResult.
     */
    private long videoDuration;//视频时长
    private long videoSize;

    private RelativeLayout publish_tag_layout;
    private RelativeLayout tagLayout;
    /**
     * The ids of these entries are comma-joined into PUBLISH_CIRCLE_TAGS.
     */
    private ArrayList<CircleTagListEntity> tagTextlist = new ArrayList<>();

    /**
     * Both flags come from the launch bundle. When canSelectTag is false, the tag row is greyed
     * and tapping it only shows a toast.
     */
    public Boolean needSelectTag = false;
    public Boolean canSelectTag = true; // 是否可选择社区 其他社区来的不可
    /**
     * Blocks a second submit while PublichLoadingActivity is open; the 2003 result sets it back to
     * true.
     */
    private boolean canSubmit = true;
    public LunBoItemBean selectTagModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        hasEvenBus = true;
        Minit(this, false);

        // Bundle.getBoolean returns false for a missing key, so a bundle without "canSelectTag"
        // also disables tag changes.
        if (paramBundle != null) {
            needSelectTag = paramBundle.getBoolean("needSelectTag");
            canSelectTag = paramBundle.getBoolean("canSelectTag");
        }
        mTagName = "fadfasdfa";
        publishtag = $(R.id.publish_tag_tv);
        mLocalPicPathList = new ArrayList<>();
        mPicGrid = $(R.id.publish_circle_grid);
        mPicAdapter = new NoticePicAdapter();
        mPicGrid.setAdapter(mPicAdapter);
        this.tagLayout = $(R.id.publish_tag_layout);
        mSyncAlbumLayout = $(R.id.publish_sync_album_layout);
        mSyncAlbumBox = $(R.id.publish_sync_album);
        mSyncTypeTitle = $(R.id.sync_type_title);
        circleEdit = $(R.id.publish_circle_edit);

        // A preset circle is built only when the bundle carries an mId. initTags still runs for
        // any bundle, so without an mId the tag row shows its "please choose" state.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            String str = paramBundle.getString("title");
            if (mId != null) {
                selectTagModel = new LunBoItemBean();
                selectTagModel.setmId(mId);
                selectTagModel.setTitle(str);
            }
            initTags();
        }

        // The tag row is clickable only when a tag is required and is hidden otherwise.
        if (needSelectTag) {
            publish_tag_layout = $(R.id.publish_tag_layout);
            publish_tag_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canSelectTag) {
                        TrIntent.toSearchCategoryActivity();
                    } else {
                        TrStatic.toasty("当前标签不可更改");
                    }
                }
            });
        } else {
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }

        // When a tag is required but missing, the user is sent to pick one instead of posting.
        // canSubmit then stops repeat taps while a post is in progress.
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectTagModel == null && needSelectTag) {
                    TrStatic.toasty("请选择要发布的圈子");
                    TrIntent.toSearchCategoryActivity();
                    return;
                }
                if (canSubmit) {
                    publishComment();
                }
            }
        });
    }

    /**
     * Validates the input, flattens pictures and tags into strings, stages the upload managers and
     * launches PublichLoadingActivity with request code 2003.
     */
    public void publishComment() {
        String content = circleEdit.getText().toString();
        // A post needs text, at least one picture or a video. The trimmed check below also rejects
        // text made only of spaces, such as "   ".
        if (content.length() < 1 && (mLocalPicPathList.size() == 0)) {
            if (videoPath == null || videoPath.length() == 0) {
                TrStatic.toasty("请输入内容");
                return;
            }
        }
        if (content.trim().length() < 1 && (mLocalPicPathList.size() == 0)) {
            if (videoPath == null || videoPath.length() == 0) {
                TrStatic.toasty("请输入内容");
                return;
            }
        }
        // The limit counts characters of the untrimmed text, so leading and trailing spaces count
        // too.
        if (content.length() > 1200) {
            TrStatic.toasty("字数过长，请限制在1200字以内");
            return;
        }
        // Paths are joined with commas and no trailing comma, so [a.jpg, b.jpg] becomes
        // "a.jpg,b.jpg". In video mode the list holds the cover path.
        StringBuffer picNames = new StringBuffer();
        for (int index = 0; index < mLocalPicPathList.size(); index++) {
            picNames.append(mLocalPicPathList.get(index));
            if (index < mLocalPicPathList.size() - 1) {
                picNames.append(",");
            }
        }
        // 在这里填写TAGS
        StringBuffer selecedTags = new StringBuffer();
        for (int index = 0; index < tagTextlist.size(); index++) {
            selecedTags.append(tagTextlist.get(index).getId());
            if (index < tagTextlist.size() - 1) {
                selecedTags.append(",");
            }
        }

        // Submit is locked here and unlocked only by the 2003 result.
        canSubmit = false;
        // This runs after picNames is built, so a cover that getVideoInfo appends here is not part
        // of PUBLISH_PIC_LIST for this post.
        if (selectMode == 1) {
            getVideoInfo();
        } else {
            getImageInfo();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(PUBLISH_PIC_LIST, picNames.toString());
        bundle.putString(PUBLISH_PIC_CONTENT, content.toString());
        bundle.putString(PUBLISH_CIRCLE_TAGS, selecedTags.toString());
        bundle.putString(PUBLISH_VIDEO_PATH, videoPath);
        bundle.putString(PUBLISH_VIDEO_COVER, videoCoverPath);
        bundle.putBoolean(PUBLISH_CIRCLE_GROWTHPHOTO, toGrowthFlag);
        bundle.putInt(PUBLISH_CIRCLE_MODE, selectMode);
        bundle.putString("mId", mId);

        intent.setClass(thisActivity, PublichLoadingActivity.class);
        intent.putExtras(bundle);
        // onActivityResult matches this request code to unlock submit and either finish or report
        // a failure.
        startActivityForResult(intent, 2003);
    }


    /**
     * Switches the tag area between the chosen circle's title and the "please choose" prompt. It
     * also copies the chosen id into mId, which publishComment sends.
     */
    public void initTags() {
        if (selectTagModel != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectTagModel.getTitle());
            // A preset circle that cannot be changed is drawn in dark grey.
            if (!canSelectTag) {
                ((TextView) findViewById(R.id.tag_type_title)).setTextColor(getResources().getColor(R.color.darkgrey));
            }
            mId = selectTagModel.getmId();
        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择社区");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    /**
     * Rebuilds the cover only when it is not already in the grid. Unlike the picker path, it does
     * not refresh videoIconPath.
     */
    private void getVideoInfo() {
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

    /**
     * The manager's three lists are cleared before the empty check, so an empty grid still leaves
     * no earlier selection behind. Each path is paired with its file date at the same index.
     */
    private void uplaodPic() {
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        if (mLocalPicPathList == null || mLocalPicPathList.size() == 0) {
            return;
        }
        Iterator iter = mLocalPicPathList.iterator();
        while (iter.hasNext()) {
            String item = (String) iter.next();
            UploadCircleImageManager.getInstance().getUploadPicList().add(item);
            UploadCircleImageManager.getInstance().getmPicDateList().add(getImageDate(item));
        }
        UploadCircleImageManager.getInstance().setContent("圈子内容");
        UploadCircleImageManager.getInstance().setSelectTags("圈子标签");
        UploadCircleImageManager.getInstance().uploadCircleImages();
    }

    /**
     * Clears the manager's old video path before setting the current one and starting the upload.
     */
    private void uplaodVideo() {
        UploadVideoManager.getInstance().clearVideoPath();
        UploadVideoManager.getInstance().setLocalvideoPath(videoPath);
        UploadVideoManager.getInstance().uploadVideo();
    }

    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the default time zone.
     * File.lastModified returns 0 for a missing file, so such a path gets the epoch date.
     */
    private String getImageDate(String path) {
        String date;
        File file = new File(path);
        Date d = new Date(file.lastModified());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        date = format.format(d);
        return date;
    }

    /**
     * Replaces UploadPhotoManager's list with one GrowPhotoBean per grid path, in grid order. Each
     * bean starts with upload mode 0 and 0 percent.
     */
    private void getImageInfo() {
        UploadPhotoManager.getInstance().getUploadPicList().clear(); // 将之前的数据先清除
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String path = mLocalPicPathList.get(i);
            String date = getImageDate(mLocalPicPathList.get(i));
            GrowPhotoBean growPhotoBean = new GrowPhotoBean();
            growPhotoBean.setPhotoPath(path);
            growPhotoBean.setPhotoDate(date);
            growPhotoBean.setUploadMode(0);
            growPhotoBean.setPercent(0);

            UploadPhotoManager.getInstance().getUploadPicList().add(growPhotoBean);
        }
    }

    /**
     * Shows the dialog built in the grid's click handler, so it depends on that handler having run
     * first.
     */
    @Override
    public void canUploadCallBack() {
        bottomSelectDialog.show();
    }

    BottomSelectDialog bottomSelectDialog;

    /**
     * Opens the gallery for video only, with a camera button that records up to 15 seconds.
     * MAX_PIC_COUNT is already 1 and the list is empty here, so at most one video can be picked.
     * The result comes back under AC_REQUEST_CODE_VIDEO_RECORDER.
     */
    private void startVideoRecorder() {
        PictureSelectionModel pictureSelectionModel =
                PictureSelector.create(thisActivity)
                        .openGallery(PictureMimeType.ofVideo())
                        .videoQuality(1) // 视频录制质量 0 or 1
                        .recordVideoSecond(15) // 视频录制秒数
                        .selectionMode(2)
                        .maxSelectNum(MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size())) // 最大图片选择数量
                        .isCamera(true)
                        .isAndroidQTransform(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .isWeChatStyle(true)
                        .videoMaxSecond(1260)
                        .setPictureStyle(new PictureParameterStyle());
        pictureSelectionModel.forResult(AC_REQUEST_CODE_VIDEO_RECORDER);

    }

    /**
     * Asks the picker for the remaining slots; with 4 pictures and a cap of 9, up to 5 more can be
     * picked.
     */
    private void startMultiImagePicker() {
        TrStatic.selectPictureForQuanzi(this.thisActivity, MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()));
    }


    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A null Intent means the picker was cancelled, and the grid stays as it was.
            case AC_REQUEST_CODE_MULTI_IMAGE:
                if (data == null) {
                    return;
                }
                List<String> imagePickerList = new ArrayList<String>();
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia : selectList) {
                    String path = "";
                    // On newer Android versions only the sandbox-copied path is used. Otherwise
                    // the compressed path is preferred, then the original path, then the copied
                    // path. If every one is empty, an empty path is still added.
                    if (TrStatic.isAndroidBigThanP()) {
                        if (StringUtils.isEmpty(path)) {
                            path = localMedia.getAndroidQToPath();
                        }
                    } else {
                        if (localMedia.isCompressed()) {
                            path = localMedia.getCompressPath();
                        }
                        if (StringUtils.isEmpty(path)) {
                            path = localMedia.getPath();
                        }
                        if (StringUtils.isEmpty(path)) {
                            path = localMedia.getAndroidQToPath();
                        }
                    }
                    imagePickerList.add(path);
                }

                mLocalPicPathList.addAll(imagePickerList);
                mPicAdapter.notifyDataSetChanged();
                break;
            // A cancelled video pick restores the no-media state, so the next tap on the grid
            // offers the choice again.
            case AC_REQUEST_CODE_VIDEO_RECORDER:
                // 结果回调
                if (data == null) {
                    selectMode = -1;
                    MAX_PIC_COUNT = 9;
                    return;
                }
                // Cleared before the loop so that the emptiness checks pick up this result's path
                // rather than one from an earlier pick.
                videoPath = "";
                List<LocalMedia> videoList = PictureSelector.obtainMultipleResult(data);
                for (LocalMedia localMedia : videoList) {
                    if (TrStatic.isAndroidBigThanP()) {
                        if (StringUtils.isEmpty(videoPath)) {
                            videoPath = localMedia.getAndroidQToPath();
                        }
                    } else {
                        if (localMedia.isCompressed()) {
                            videoPath = localMedia.getCompressPath();
                        }
                        if (StringUtils.isEmpty(videoPath)) {
                            videoPath = localMedia.getPath();
                        }
                        if (StringUtils.isEmpty(videoPath)) {
                            videoPath = localMedia.getAndroidQToPath();
                        }
                    }
                    videoDuration = localMedia.getDuration();
                    videoSize = localMedia.getSize();
                }

                // larger videos are re-encoded with ffmpeg first
                long maxSize = videoDuration * 105;
                // A small enough video is used as is: both thumbnails are saved, the cover joins
                // the grid and a message triggers the redraw.
                if (videoSize < maxSize) {
                    if (videoPath != null) {
                        videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                        videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                        videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                        videoIconPath = saveBitmapToPath(videoBitmap);
                        mLocalPicPathList.add(videoCoverPath);
                        sendMsg(FFMPEG_CIRCLE_VIDEO);
                    }
                } else {
                    // A large video is re-encoded asynchronously. Its cover is added only from the
                    // ffmpeg finish callback.
                    formartFfmpegVideo();
                }

                break;
            case AC_REQUEST_CODE_TAG:
                break;
            // canSubmit is reset before any early return, so every way back from the loading
            // screen unlocks submit. A missing "result" key reads as false and reports a failure.
            // This case then falls into default, which only breaks.
            case 2003:
                canSubmit = true;
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    TrStatic.Dtoast("发布取消");
                    return;
                }
                Boolean isScuess = bundle.getBoolean("result");
                if (isScuess) {
                    TrStatic.Dtoast("发布完毕");
                    finish();
                } else {
                    TrStatic.Dtoast("发布失败");
                }
            default:
                break;

        }
    }


    /**
     * Shared between formartFfmpegVideo, which shows it and updates it, and onKeyDown, which
     * decides what Back does while it is showing.
     */
    public LoadingPopupView popupView;

    // 异步FFMpeg处理
    public void formartFfmpegVideo() {
        // The cache directory is created, emptied of files by deleteFileNoFolder and then ensured
        // again, so only the new output remains. The output is named after the current time in
        // milliseconds.
        final File destDir = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache);
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        FileUtils.deleteFileNoFolder(destDir);
        if (!destDir.exists() || !destDir.isDirectory()) {
            destDir.mkdirs();
        }
        final File formatFile = new File(destDir, System.currentTimeMillis() + ".mp4");

        // 极限压缩
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", formatFile.toString()};
        final long startTime = System.currentTimeMillis();

        // Touching outside and pressing Back cannot dismiss the popup, so only the ffmpeg
        // callbacks or the Back confirm dialog in onKeyDown can close it.
        popupView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...").show();

        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                // The popup closes after a 200 ms delay. The thumbnails are built right in the
                // callback, but the list change and redraw message are posted through x.task().
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                }, 200);

                Logger.d("成功");

                // From here on the post uses the re-encoded file, not the picked one.
                videoPath = formatFile.getAbsolutePath();
                // Logs the conversion time in milliseconds, measured from startTime.
                Logger.d("cmdcdm间隔3" + (System.currentTimeMillis() - startTime)); //后的时间 -前的时间 = 耗时
                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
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
            public void onProgress(final int progress, final long progressTime) {
                Logger.d("progressqq__" + progress);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progress > 0) {
                            popupView.setTitle("视频转换中 " + progress + "%");
                        }
                    }
                }, 200);
            }

            @Override
            public void onError(String message) {
                // On error the popup closes and the video choice is cleared so a new pick can start.
                Logger.d("失败");
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                        videoPath = "";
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

    /**
     * Writes the bitmap as a PNG to a new gallery path; PNG is lossless, so the quality value of
     * 100 has no effect. It returns "" rather than null for a null bitmap, a directory that cannot
     * be created or an IO error.
     */
    public String saveBitmapToPath(Bitmap bm) {
        if (bm == null) {
            return "";
        }
        String path = PathUtils.generateGallerySavePath();
        if (!PathUtils.ensureParentExists(path)) {
            AlertUtils.showToastShort(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }
        File file = new File(path);
        try {
            FileOutputStream fos;
            fos = new FileOutputStream(file);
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While a conversion is running, Back opens a confirm dialog instead of leaving.
            // "继续等待" shows the loading popup again, and "取消上传" closes it and stops RxFFmpeg. With
            // no popup showing, Back finishes the activity; both branches return false, and every
            // other key goes to the superclass.
            if (popupView != null && popupView.isShow()) {
                new XPopup.Builder(thisActivity)
                        .asConfirm("提示", "是否取消上传视频",
                                "取消上传", "继续等待",
                                new OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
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
                                        x.task().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                popupView.dismiss();
                                                RxFFmpegInvoke.getInstance().exit();
                                            }
                                        }, 200);
                                    }
                                }, false)
                        .show();
                return false;
            } else {
                finish();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // 获取视频封面图
    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {

        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // A null frame is returned as null, and saveBitmapToPath then turns it into an empty path.
        if (bitmap == null) {
            return null;
        }

        // A width of 600 means keep the frame's own size. A 1280x720 frame stays 1280x720, while a
        // request for 150 center-crops it to 150x150.
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // OPTIONS_RECYCLE_INPUT recycles the source frame, so only the returned bitmap may be used
        // afterwards.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Stops any running conversion before the activity goes away.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }

    private void startVideoRecorder1() {
    }

}
