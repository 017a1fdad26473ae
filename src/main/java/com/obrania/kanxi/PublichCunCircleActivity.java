/*
 * Lets the user compose a post for a village from text and either up to nine pictures or one
 * video, then hands the post to PublichLoadingActivity. Tapping the grid's add cell builds a
 * video-or-pictures dialog, calls canUpload(), and canUploadCallBack shows the dialog; the picker
 * results come back through onActivityResult, which appends local paths to mLocalPicPathList and
 * refreshes the grid. A video whose size is large for its duration is first re-encoded with
 * FFmpeg, and its cover frame is saved as a PNG and shown as the only grid item. selectMode,
 * MAX_PIC_COUNT, mLocalPicPathList and the video paths are shared by grid clicks, activity results
 * and FFmpeg callbacks. Submitting checks the content, joins paths and tag ids into comma strings
 * and starts request 2003, whose result closes the screen on success.
 */
package com.obrania.kanxi;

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
import com.example.threelibrary.circle.PublichLoadingActivity;
import com.example.threelibrary.dialog.BottomSelectDialog;
import com.example.threelibrary.manager.QiniuManager.UploadCircleImageManager;
import com.example.threelibrary.manager.QiniuManager.UploadPhotoManager;
import com.example.threelibrary.manager.QiniuManager.UploadVideoManager;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.LunBoItemBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.AlertUtils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.GlideEngine;
import com.example.threelibrary.util.PathUtils;
import com.example.threelibrary.util.StringUtils;
import com.example.threelibrary.util.TrIntent;
import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.view.SquareImage;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.obrania.kanxi.cun.NearByCunActivity;
import com.orhanobut.logger.Logger;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

/**
 * 发布页面
 */

public class PublichCunCircleActivity extends DActivity {


    /**
     * Keys under which publishComment puts its values into the bundle it passes to
     * PublichLoadingActivity.
     */
    public static final String PUBLISH_PIC_LIST = "publish_pic_list"; //图片
    public static final String PUBLISH_PIC_CONTENT = "publish_pic_content"; //文字
    public static final String PUBLISH_CIRCLE_TAGS = "publish_circle_tags"; //选择标签
    public static final String PUBLISH_VIDEO_PATH = "publish_video_path";  //视频路径
    public static final String PUBLISH_VIDEO_COVER = "publish_video_cover"; //视频封面
    public static final String PUBLISH_CIRCLE_GROWTHPHOTO = "publish_circle_to_growthphoto"; //同步成长相册标记
    /**
     * Its values match those of selectMode, which is sent under this key.
     */
    public static final String PUBLISH_CIRCLE_MODE = "publish_circle_mode"; //-1.未选择 1.视频 3.图片

    private static final int AC_REQUEST_CODE_TAG = 5;
    /**
     * A Handler message code handled in doHandler, not an activity request code, though it sits
     * beside them.
     */
    private static final int FFMPEG_CIRCLE_VIDEO = 6;

    /**
     * Caps both the grid's cell count and the number the pickers may return. It is 9 for pictures
     * and 1 once video is chosen. It goes back to 9 when the video is deleted, the video picker
     * returns no data or FFmpeg conversion fails.
     */
    private int MAX_PIC_COUNT = 9;
    /**
     * Sent as PUBLISH_CIRCLE_GROWTHPHOTO. It is cleared whenever the last grid item is deleted.
     */
    private boolean toGrowthFlag = false;
    private GridView mPicGrid;
    private TextView publishtag;
    private EditText circleEdit;
    private int selectMode = -1;  //-1.未选择 1.视频 3.图片
    /**
     * Holds the full-size frame saved as a PNG. The same path is appended to mLocalPicPathList so
     * the grid shows the video as its cover.
     */
    private String videoCoverPath = "";// 视频封面路径
    private String videoIconPath = "";// 视频截图路径

    /**
     * Each entry's id is joined with commas into PUBLISH_CIRCLE_TAGS.
     */
    private ArrayList<CircleTagListEntity> tagTextlist = new ArrayList<>();

    /**
     * Grid positions index this list directly. In video mode it holds only the cover path.
     */
    private List<String> mLocalPicPathList;
    private String mTagName;
    private String videoPath;
    /**
     * Both thumbnails are recycled and nulled when the video item is deleted from the grid.
     */
    private Bitmap videoBitmap;
    private Bitmap videoPhotoBitmap;
    /**
     * Both come from the last selected media item and are compared when choosing whether to
     * re-encode the video.
     */
    private long videoDuration;
    private long videoSize;

    private static final int AC_REQUEST_CODE_MULTI_IMAGE = 3;
    private static final int AC_REQUEST_CODE_VIDEO_RECORDER = 4;
    private ImageView mSyncAlbumBox;
    private LinearLayout mSyncAlbumLayout;
    private TextView mSyncTypeTitle;
    private NoticePicAdapter mPicAdapter;
    private RelativeLayout tagLayout;

    /**
     * Sent as fromCunMId. initTags overwrites it with selectTagModel's id, so it tracks whichever
     * village is currently chosen.
     */
    public String fromCunId = null;

    public LunBoItemBean selectTagModel = null;

    /**
     * Read from the launch bundle. Bundle.getBoolean yields false when the key is absent, so the
     * village row stays hidden unless the caller asks for it.
     */
    public Boolean needSelectTag = false;

    private RelativeLayout publish_tag_layout;


    BottomSelectDialog bottomSelectDialog; //选择类型

    public LoadingPopupView popupView; //进度框

    /**
     * Stays false from the moment the loading screen is started until request 2003 returns, so a
     * second tap on submit cannot launch a second publish.
     */
    private boolean canSubmit = true;

    @Override
    public void doHandler(Message msg) {
        // FFMPEG_CIRCLE_VIDEO is sent after a video cover is added to the picture list.
        if (msg.what == FFMPEG_CIRCLE_VIDEO) {
            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }

        }
        super.doHandler(msg);
    }

    @Override
    public void doEvent(EventUtil event) {

        if (event.getTypeCode() == 10012) {//选择标签后
            // The event data is cast to SuperBean, and its id is turned into a string by
            // concatenation, e.g. 42 becomes "42".
            SuperBean selectBean = (SuperBean) event.getData();
            if (selectTagModel == null) {
                selectTagModel = new LunBoItemBean();
            }
            selectTagModel.setCunMId(selectBean.getId() + "");
            selectTagModel.setTitle(selectBean.getName());
            // Refreshes the village labels and copies the new id into fromCunId.
            initTags();
        }


        super.doEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publich_circle);
        hasEvenBus = true; // 事件总线
        Minit(this, false);
        mTagName = "fadfasdfa";
        publishtag = (TextView) $(R.id.publish_tag_tv);
        // The list must exist before the adapter is set, because getCount reads its size as soon
        // as the grid asks.
        mLocalPicPathList = new ArrayList<>();
        mPicGrid = (GridView) $(R.id.publish_circle_grid);
        mPicAdapter = new NoticePicAdapter();
        mPicGrid.setAdapter(mPicAdapter);
        tagLayout = (RelativeLayout) $(R.id.publish_tag_layout);


        mSyncAlbumLayout = (LinearLayout) $(R.id.publish_sync_album_layout);
        mSyncAlbumBox = (ImageView) $(R.id.publish_sync_album);
        mSyncTypeTitle = (TextView) $(R.id.sync_type_title);

        circleEdit = (EditText) $(R.id.publish_circle_edit);


        // initTags runs even when fromCunId is null; the labels then show the "请选择村庄" prompt.
        if (paramBundle != null) {
            fromCunId = paramBundle.getString("fromCunId");
            String cunName = paramBundle.getString("title");
            if (fromCunId != null) {
                selectTagModel = new LunBoItemBean();
                selectTagModel.setCunMId(fromCunId);
                selectTagModel.setTitle(cunName);
            }
            initTags();
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        }

        // needSelectTag is a Boolean and is unboxed here; it is never null because it is
        // initialised to false and only set from getBoolean.
        if (needSelectTag) {
            publish_tag_layout = (RelativeLayout) $(R.id.publish_tag_layout);
        } else {//不需要标签时直接隐藏
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }

        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a village is required but none is chosen, submit opens the nearby villages,
                // whose rows answer with event 10012, instead of publishing.
                if (selectTagModel == null && needSelectTag) {
                    TrStatic.toasty("请选择要发布在哪个村庄");
                    startActivity(new Intent(thisActivity, NearByCunActivity.class));
                    return;
                }
                // A tap while a publish is still in progress does nothing.
                if (canSubmit)
                    publishComment();

            }
        });
    }


    /**
     * Rejects empty or over-long posts. It builds comma-joined strings of picture paths and tag
     * ids, prepares the upload manager for the chosen mode, and starts PublichLoadingActivity for
     * request code 2003.
     */
    public void publishComment() {
        String content = circleEdit.getText().toString();
        if (content.length() < 1 && mLocalPicPathList.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.toasty("请输入内容");
            return;
        }

        // The first check uses the raw length and this one the trimmed length. Text made only of
        // spaces, with no pictures and no video, is therefore rejected here.
        if (content.trim().length() < 1 && mLocalPicPathList.size() == 0 && (videoPath == null || videoPath.length() == 0)) {
            TrStatic.toasty("请输入内容");
            return;
        }


        // The limit counts Java chars, so 1201 characters are rejected and 1200 pass.
        if (content.length() > 1200) {
            TrStatic.toasty("字数过长，请限制在1200字以内");
            return;
        }


        // Joins paths with commas and no trailing comma, e.g. ["/a.jpg", "/b.jpg"] gives
        // "/a.jpg,/b.jpg"; an empty list gives "".
        StringBuffer picBuffer = new StringBuffer();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            picBuffer.append(mLocalPicPathList.get(i));
            if (i < mLocalPicPathList.size() - 1) {
                picBuffer.append(",");
            }
        }

        // 拼接标签
        StringBuffer tagBuffer = new StringBuffer();
        for (int i = 0; i < tagTextlist.size(); i++) {
            tagBuffer.append(tagTextlist.get(i).getId());
            if (i < tagTextlist.size() - 1) {
                tagBuffer.append(",");
            }
        }
        // picBuffer is already built at this point, so a cover path that getVideoInfo appends now
        // is not part of PUBLISH_PIC_LIST.
        canSubmit = false;
        if (selectMode == 1) {//缓存视频
            getVideoInfo();
        } else {//缓存图片
            // Any mode other than 1, including -1 for text only, fills UploadPhotoManager from the
            // current picture list.
            getImageInfo();
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(PUBLISH_PIC_LIST, picBuffer.toString());
        bundle.putString(PUBLISH_PIC_CONTENT, content.toString());
        bundle.putString(PUBLISH_CIRCLE_TAGS, tagBuffer.toString());
        bundle.putString(PUBLISH_VIDEO_PATH, videoPath);
        bundle.putString(PUBLISH_VIDEO_COVER, videoCoverPath);
        bundle.putBoolean(PUBLISH_CIRCLE_GROWTHPHOTO, toGrowthFlag);
        bundle.putInt(PUBLISH_CIRCLE_MODE, selectMode);
        // This key is a literal, not one of the class constants.
        bundle.putString("fromCunMId", fromCunId);

        intent.setClass(thisActivity, PublichLoadingActivity.class);
        intent.putExtras(bundle);
        // The result is handled under case 2003 in onActivityResult.
        startActivityForResult(intent, 2003);

    }


    /**
     * Shows the chosen village's title with its note and hides the prompt, or does the reverse
     * when no village is chosen.
     */
    public void initTags() {
        if (selectTagModel != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectTagModel.getTitle());
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setText("（当前选择的村庄）");
            // Keeps the id sent on submit equal to the displayed village.
            fromCunId = selectTagModel.getCunMId();
        } else {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择村庄");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }

    }


    /**
     * The grid shows one cell per path plus a trailing add cell while there is room for more.
     */
    private class NoticePicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // For example, 3 paths with MAX_PIC_COUNT 9 give 4 cells, and 9 paths give 9 cells
            // with no add cell. In video mode with MAX_PIC_COUNT 1, an empty list gives one add
            // cell and a cover path gives one cover cell.
            if ((mLocalPicPathList.size() + 1) > MAX_PIC_COUNT) {
                return MAX_PIC_COUNT;
            }
            return mLocalPicPathList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // getView reads mLocalPicPathList by position directly, so getItem and getItemId are
            // not used.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated for each position, so the listeners below capture exactly
            // that cell's position.
            View v = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage pic = v.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delBtn = v.findViewById(R.id.notice_pic_grid_item_del);
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting in video mode also drops both bitmaps and all video paths, so the
                    // next tap on the add cell offers the type dialog again.
                    if (selectMode == 1) {//删除视频资源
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
                    // The delete button is hidden on the add cell, so position always indexes an
                    // existing path here.
                    mLocalPicPathList.remove(position);
                    if (mLocalPicPathList.size() == 0) {
                        mSyncAlbumBox.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        toGrowthFlag = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int size = mLocalPicPathList.size();
            // A cell is the add cell only when there is still room and it is the one just past the
            // last path.
            if (size < MAX_PIC_COUNT && position == size) {
                pic.setImageResource(R.drawable.add_photo_bg_dotted);
                delBtn.setVisibility(View.GONE);
            } else {
                delBtn.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + mLocalPicPathList.get(position)).into(pic);
            }

            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no mode yet, the dialog is only built here and is shown later by
                    // canUploadCallBack.
                    if (selectMode == -1) {//选择视频或者照片
                        if (isFinishing()) {
                            return;
                        }
                        int[] itemList = {
                                R.string.publish_circle_video,
                                R.string.publish_circle_image
                        };

                        bottomSelectDialog = new BottomSelectDialog(thisActivity, itemList, new BottomSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(int resId) {
                                // The video picker is launched after selectMode and MAX_PIC_COUNT
                                // are set; the picture picker is launched before they are set,
                                // so it reads the count as it was before this choice.
                                if (resId == R.string.publish_circle_video) {
                                    selectMode = 1;
                                    MAX_PIC_COUNT = 1;
                                    startVideoRecorder();
                                } else if (resId == R.string.publish_circle_image) {
                                    int size = mLocalPicPathList.size();
                                    if (size < MAX_PIC_COUNT && position == size) {
                                        startMultiImagePicker();
                                    }
                                    selectMode = 3;
                                    MAX_PIC_COUNT = 9;
                                }
                            }
                        });

                        // canUploadCallBack shows bottomSelectDialog, so the dialog must be
                        // assigned before this call.
                        canUpload();//判断权限


                    } else if (selectMode == 1) {//视频已选择，不再添加
                    } else if (selectMode == 3) {//图片
                        int size = mLocalPicPathList.size();
                        // Tapping a picture cell does nothing; only the add cell opens the picker
                        // again.
                        if (size < MAX_PIC_COUNT && position == size) {
                            startMultiImagePicker();
                        }
                    }


                }
            });

            return v;
        }
    }

    /**
     * Opens the PictureSelector gallery for video only, with recording allowed up to 15 seconds
     * and a chosen video up to 21 * 60 = 1260 seconds. The count passed is the room left, e.g.
     * MAX_PIC_COUNT 1 minus 0 paths gives 1. Results arrive under AC_REQUEST_CODE_VIDEO_RECORDER.
     */
    private void startVideoRecorder() {
        PictureSelector.create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())
                .videoQuality(1).recordVideoSecond(15)
                .selectionMode(2)
                .maxSelectNum(MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()))
                .isCamera(true)
                .isAndroidQTransform(true)//解决Android Q 上配置等比例缩放裁剪压缩 androidQToPath 还是原图的问题
                .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .isWeChatStyle(true)
                .videoMaxSecond(21 * 60)
                .setPictureStyle(new PictureParameterStyle())
                .forResult(AC_REQUEST_CODE_VIDEO_RECORDER);
    }

    private void startVideoRecorder1() {
    }

    private void startMultiImagePicker() {
        // Passes only the number of free slots, e.g. 9 − 3 existing paths gives 6.
        TrStatic.selectPictureForQuanzi(thisActivity, MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()));
    }

    private void uplaodVideo() {
        // The manager is reset before the new path is set, so an earlier video path cannot be
        // uploaded with this one.
        UploadVideoManager.getInstance().clearVideoPath();
        UploadVideoManager.getInstance().setLocalvideoPath(videoPath);
        UploadVideoManager.getInstance().uploadVideo();

    }

    private void uplaodPic() {
        // All three lists are cleared even when there is nothing to upload. Paths and dates are
        // then appended in pairs, so the same index in both lists refers to the same image.
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        if (mLocalPicPathList == null || mLocalPicPathList.size() == 0)
            return;
        for (String pach :
                mLocalPicPathList) {//添加本地图片，用于上传,先保存在内存中
            UploadCircleImageManager.getInstance().getUploadPicList().add(pach);
            UploadCircleImageManager.getInstance().getmPicDateList().add(getImageDate(pach));
        }
        UploadCircleImageManager.getInstance().setContent("圈子内容");
        UploadCircleImageManager.getInstance().setSelectTags("圈子标签");
        UploadCircleImageManager.getInstance().uploadCircleImages();//开启七牛上传

    }


    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the device's default time zone.
     * File.lastModified gives 0 for a missing file, which formats as the epoch day.
     */
    private String getImageDate(String imagePath) {
        String imageDate = "";

        File file = new File(imagePath);
        Date data = new Date(file.lastModified());
        SimpleDateFormat datetime = new SimpleDateFormat("yyyy-MM-dd");
        imageDate = datetime.format(data);
        return imageDate;
    }

    /**
     * Replaces the manager's list with one GrowPhotoBean per local path, each starting at upload
     * mode 0 and 0 percent.
     */
    private void getImageInfo() {
        UploadPhotoManager.getInstance().getUploadPicList().clear();

        String mIMGPath, mIMGData;
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            mIMGPath = mLocalPicPathList.get(i);
            mIMGData = getImageDate(mLocalPicPathList.get(i));
            GrowPhotoBean mBean = new GrowPhotoBean();
            mBean.setPhotoPath(mIMGPath);
            mBean.setPhotoDate(mIMGData);
            mBean.setUploadMode(0);
            mBean.setPercent(0d);
            UploadPhotoManager.getInstance().getUploadPicList().add(mBean);
        }

    }


    /**
     * Makes both thumbnails and saves the cover, adding its path to the picture list unless it is
     * already there.
     */
    private void getVideoInfo() {
        // The check on the cover path keeps a cover that is already in the list, as after a normal
        // selection, from being added a second time.
        if (!StringUtils.isEmpty(videoPath) && !mLocalPicPathList.contains(videoCoverPath)) {
            videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

            videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
            mLocalPicPathList.add(videoCoverPath);
            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }
        }
    }

    // 处理选择图片、选择视频及发布结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case AC_REQUEST_CODE_MULTI_IMAGE:
                if (data != null) {
                    List<String> imageList = new ArrayList<>();
                    // Each selected item is turned into one local path, chosen by the Android
                    // version check below.
                    List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : mSelectList) {
                        String path = "";
                        // When the check is true only the Android Q copy path is used. Otherwise
                        // the compressed path is preferred, then the original path, then the Q
                        // copy path.
                        if (TrStatic.isAndroidBigThanP()) {
                            if (StringUtils.isEmpty(path)) {
                                path = media.getAndroidQToPath();
                            }
                        } else {
                            if (media.isCompressed()) {
                                path = media.getCompressPath();
                            }

                            if (StringUtils.isEmpty(path)) {
                                path = media.getPath();
                            }

                            if (StringUtils.isEmpty(path)) {
                                path = media.getAndroidQToPath();
                            }
                        }

                        // The path is added even if every source was empty.
                        imageList.add(path);

                    }
                    mLocalPicPathList.addAll(imageList);
                    mPicAdapter.notifyDataSetChanged();
                }
                break;
            case AC_REQUEST_CODE_VIDEO_RECORDER:

                if (data != null) {
                    // Cleared first so the version-specific checks below start from empty.
                    videoPath = "";
                    List<LocalMedia> mSelectList = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia media : mSelectList) {


                        if (TrStatic.isAndroidBigThanP()) { //大于等于安卓Q
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getAndroidQToPath();
                            }
                        } else {
                            if (media.isCompressed()) {
                                videoPath = media.getCompressPath();
                            }
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getPath();
                            }
                            if (StringUtils.isEmpty(videoPath)) {
                                videoPath = media.getAndroidQToPath();
                            }
                        }
                        // With several items, duration and size are those of the last item.
                        videoDuration = media.getDuration();
                        videoSize = media.getSize();

                    }
                    // Re-encodes when the size is large for the duration. For example, with
                    // duration 10000 the limit is 1,050,000: size 900,000 keeps the file as is,
                    // while 2,000,000 goes to formartFfmpegVideo.
                    if (videoSize < (videoDuration * 105)) {
                        if (videoPath != null) {
                            // The 150 × 150 icon is center-cropped; the cover keeps the frame's
                            // own size (see getVideoThumbnail).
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
                    // No data means the picker was left without a choice, so the screen returns to
                    // the no-mode state and the type dialog is offered again.
                    selectMode = -1;
                    MAX_PIC_COUNT = 9;
                }
                break;
            case 2003:
                // Reset before the null check so that submit works again even when the loading
                // screen returns no data.
                canSubmit = true;
                if (data == null) {
                    return;
                }
                Bundle b = data.getExtras(); //发布页回传的结果
                if (b == null) {
                    TrStatic.Dtoast("发布取消");
                } else {
                    // getBoolean gives false when "result" is absent, which shows the failure
                    // toast.
                    Boolean result = b.getBoolean("result");
                    if (result) {
                        TrStatic.Dtoast("发布完毕");
                        finish();
                    } else {
                        TrStatic.Dtoast("发布失败");
                    }
                }

                break;
        }
    }


    /**
     * Re-encodes videoPath into a fresh MP4 in the circle video cache folder while a loading popup
     * shows progress. On success it replaces videoPath with the output, saves both thumbnails and
     * adds the cover to the grid. On error it resets the mode.
     */
    public void formartFfmpegVideo() {
        //设置保存路径
        File dirsFile = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache);

        if (!dirsFile.exists() || !dirsFile.isDirectory()) {
            dirsFile.mkdirs();
        }

        // The folder is emptied before each conversion, so only the newest output is kept. The
        // existence check is repeated afterwards so the folder is there for the output whatever
        // the delete removed.
        FileUtils.deleteFileNoFolder(dirsFile);

        if (!dirsFile.exists() || !dirsFile.isDirectory()) {
            dirsFile.mkdirs();
        }


        // The name is the current time in milliseconds, e.g. 1700000000000.mp4.
        final File formatFile = new File(dirsFile, "" + System.currentTimeMillis() + ".mp4");

        // videoPath and the output path are whole arguments, so they may contain spaces. -y
        // overwrites the output, scale=480:-2 sets the width to 480 and keeps the aspect ratio with
        // an even height, crf 28 sets video quality, and audio goes to AAC at 128k.
        final String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", formatFile.getPath()};
        final long startTime = System.currentTimeMillis();
        // Touch-outside and back-press dismissal are both off; a back press is handled in
        // onKeyDown instead.
        popupView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...").show();

        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                // UI work in these callbacks is posted through x.task() rather than done directly.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                }, 200);
                Logger.d("成功");
                // From here on the converted file, not the picked one, is the video that gets
                // published.
                videoPath = formatFile.getAbsolutePath();
                Logger.d("cmdcdm间隔3" + (System.currentTimeMillis() - startTime));
                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
                    // Copied into a final local so the posted task appends the path computed here.
                    final String coverPath = videoCoverPath;
                    x.task().post(new Runnable() {
                        @Override
                        public void run() {
                            mLocalPicPathList.add(coverPath);
                            // FFMPEG_CIRCLE_VIDEO makes doHandler refresh the grid after the cover path has been
                            // appended.
                            sendMsg(FFMPEG_CIRCLE_VIDEO);
                        }
                    });
                }
            }

            @Override
            public void onProgress(final int progress, final long progressTime) {//进度条  progress  % progressTime毫秒
                Logger.d("progressqq__" + progress);
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Updates run 200 ms late, and a progress of 0 leaves the title as it is.
                        if (progress > 0)
                            popupView.setTitle("视频转换中 " + progress + "%");
                    }
                }, 200);
            }

            @Override
            public void onError(String message) {//执行失败
                Logger.d("失败");
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing videoPath and resetting the mode and cap lets the user pick
                        // again from the add cell.
                        popupView.dismiss();
                        videoPath = "";
                        selectMode = -1;
                        MAX_PIC_COUNT = 9;
                        TrStatic.toasty("视频转换失败");
                    }
                });
            }

            @Override
            public void onCancel() {//执行取消

            }
        });
    }


    /**
     * Returns "" when the bitmap is null, the folder can't be created or writing fails. PNG is
     * lossless, so the quality value 100 has no effect.
     */
    public String saveBitmapToPath(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        // The file path comes from PathUtils; the parent folder is created if needed before
        // writing.
        String path = PathUtils.generateGallerySavePath();
        if (!PathUtils.ensureParentExists(path)) {
            AlertUtils.showToastShort(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }
        File file = new File(path);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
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
        // While the conversion popup is showing, back asks whether to stop. "取消上传" fires the
        // cancel listener, which closes the popup and stops FFmpeg. "继续等待" fires the confirm
        // listener, which shows the popup again after 200 ms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupView != null && popupView.isShow()) {
                new XPopup.Builder(thisActivity)
                        .asConfirm("提示", "是否取消上传视频"
                                , "取消上传", "继续等待", new OnConfirmListener() {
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
                // Returning false in both branches means the back key is reported as not consumed
                // after this method has acted on it.
                return false;

            } else
                finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);

    }


    /**
     * Takes a frame with ThumbnailUtils and resizes it with extractThumbnail, which center-crops
     * to the target and recycles the first bitmap. A width of 600 is treated as "keep the frame
     * size". For example, a 1280 × 720 frame gives a 150 × 150 crop for width 150 and stays 1280 ×
     * 720 for width 600. Returns null when no frame can be read.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
        if (bitmap == null) {
            return null;
        }

        // 封面图保持原始尺寸
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    /**
     * 有上传权限时回调，弹出类型选择框
     */
    @Override
    public void canUploadCallBack() {

        // bottomSelectDialog is built in the grid click handler just before canUpload() is called
        // there.
        bottomSelectDialog.show();

    }


    @Override
    protected void onDestroy() {
        // Stops any running conversion so its callbacks no longer touch this closing screen.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }
}
