/*
 * Creates a new album or edits an existing one. The user enters a name and summary, may pick a
 * community, and adds either up to nine images or one video whose first frame becomes the cover.
 * Submitting packs all of this into a Bundle and starts AddFolderLoadingActivity for request 2003.
 * The screen finishes once that activity reports success. A non-empty albumMId switches to edit
 * mode, which loads the saved name and summary and allows deletion. The grid adapter and the
 * picker callbacks share mLocalPicPathList, selectMode and MAX_PIC_COUNT. Large videos are
 * re-encoded with RxFFmpeg, and the results are posted back before the FFMPEG_CIRCLE_VIDEO message
 * refreshes the grid.
 */
package com.example.threelibrary.add;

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
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Members used here but not declared, such as paramBundle, mId, loading, queryCunMId, queryUuid,
 * thisActivity, $ and sendMsg, are inherited from DActivity.
 */
public class AddFolderActivity extends DActivity {
    /**
     * onActivityResult treats request code 3 as the result of the image picker.
     */
    private final static int AC_REQUEST_CODE_MULTI_IMAGE = 3;
    /**
     * The video picker opened by startVideoRecorder returns its result under this code.
     */
    private final static int AC_REQUEST_CODE_VIDEO_RECORDER = 4;
    /**
     * This is a Handler message code, not a request code; doHandler refreshes the grid when it
     * arrives.
     */
    private final static int FFMPEG_CIRCLE_VIDEO = 6;
    private final static int AC_REQUEST_CODE_TAG = 5;//选择分类标签
    private GridView mPicGrid;
    // note本地图片列表
    private List<String> mLocalPicPathList;
    /**
     * The adapter reads mLocalPicPathList directly, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private NoticePicAdapter mPicAdapter;
    private TextView publishtag;//发布所选择的标签
    private String mTagName;

    private ImageView mSyncAlbumBox;//同步到成长相册
    private LinearLayout mSyncAlbumLayout;//同步到成长相册布局
    private TextView mSyncTypeTitle;
    private EditText summaryEdit;


    public static final String PUBLISH_PIC_LIST = "publish_pic_list";
    public static final String PUBLISH_PIC_CONTENT = "publish_pic_content";
    public static final String PUBLISH_CIRCLE_GROWTHPHOTO = "publish_circle_to_growthphoto";
    public static final String PUBLISH_CIRCLE_MODE = "publish_circle_mode";
    public static final String PUBLISH_VIDEO_PATH = "publish_video_path";
    public static final String PUBLISH_VIDEO_COVER = "publish_video_cover";
    public static final String PUBLISH_PIC_SUMMARY = "publish_pic_summary";

    public static final String PUBLISH_CIRCLE_TAGS = "publish_circle_tags";

    /**
     * This cap is not constant. It is 9 with no mode or in image mode and 1 in video mode. It
     * limits the grid's cell count and the number of items the pickers may return.
     */
    private int MAX_PIC_COUNT = 9;


    private EditText circleEdit;


    /**
     * Read from the launch Bundle; 0 means the caller gave no album type. Passed unchanged to the
     * loading activity.
     */
    public int fun = 0;


    /**
     * Sent as PUBLISH_CIRCLE_GROWTHPHOTO. Here it is only ever reset to false, when the last grid
     * item is deleted.
     */
    private boolean toGrowthFlag = false;

    /**
     * The mode values are -1 for none chosen, 1 for video and 3 for images. The add cell's tap
     * handler branches on this value.
     */
    private int selectMode = -1;//选择的选择模式，多图，视频

    /**
     * Both values are taken from the last picked LocalMedia and compared to decide whether ffmpeg
     * re-encoding is needed.
     */
    private long videoDuration;
    private long videoSize;
    /**
     * Stays null until a video is picked, becomes "" when the video is deleted, and is switched to
     * the ffmpeg output file after a successful conversion.
     */
    private String videoPath;
    private String videoCoverPath = "";//封面路径
    private String videoIconPath = "";//缩略图路径
    /**
     * The full-size video frame, recycled and nulled when the video cell is deleted.
     */
    private Bitmap videoPhotoBitmap;
    private Bitmap videoBitmap;


    /**
     * The ids of these entries are joined with commas into PUBLISH_CIRCLE_TAGS; an empty list
     * yields "".
     */
    private ArrayList<CircleTagListEntity> tagTextlist = new ArrayList<CircleTagListEntity>();//分类标签List


    private RelativeLayout publish_tag_layout;//所属分类
    /**
     * When false, the community row is hidden and submit does not require selectTagModel.
     */
    public Boolean needSelectTag = false;
    private RelativeLayout tagLayout;

    /**
     * Set only by the detail request in edit mode. Until it arrives, submit skips the canSave
     * check and delete does nothing.
     */
    private AlbumBean albumBean;

    /**
     * A non-empty value means edit mode. It is forwarded to the loading activity and used by the
     * delete request.
     */
    public String albumMId = null;
    /**
     * Set to false when publishComment passes validation, and back to true when result 2003
     * returns. This keeps a second tap from starting the loading activity twice.
     */
    private boolean canSubmit = true;//是否能发布

    BottomSelectDialog bottomSelectDialog;
    /**
     * The non-dismissable progress popup shown during ffmpeg conversion. onKeyDown checks it to
     * decide what the back key does.
     */
    public LoadingPopupView popupView;


    /**
     * Only FFMPEG_CIRCLE_VIDEO is handled here; every message is then passed to the superclass.
     */
    @Override
    public void doHandler(Message msg) {

        switch (msg.what) {
            case FFMPEG_CIRCLE_VIDEO:

                if (mPicAdapter != null) {
                    mPicAdapter.notifyDataSetChanged();
                }


                break;
        }
        super.doHandler(msg);
    }

    /**
     * The chosen community. Null means none is chosen yet, and submit is then refused while
     * needSelectTag is true.
     */
    public LunBoItemBean selectTagModel = null;


    /**
     * An event with type code 10008 carries the chosen LunBoItemBean; initTags then shows its
     * title and copies its mId.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_album);
        hasEvenBus = true;
        Minit(this, false);
        mTagName = "fadfasdfa";

        publishtag = findViewById(R.id.publish_tag_tv);


        // 初始化图片列表
        mLocalPicPathList = new ArrayList<String>();


        // 初始化和创建适配器mPicAdapter
        mPicGrid = findViewById(R.id.publish_circle_grid);
        // With an empty list, getCount gives min(0 + 1, 9) = 1, so the grid starts with the single
        // add cell.
        mPicAdapter = new NoticePicAdapter();
        mPicGrid.setAdapter(mPicAdapter);

        tagLayout = findViewById(R.id.publish_tag_layout);


        mSyncAlbumLayout = findViewById(R.id.publish_sync_album_layout);
        mSyncAlbumBox = findViewById(R.id.publish_sync_album);

        mSyncTypeTitle = findViewById(R.id.sync_type_title);
        circleEdit = findViewById(R.id.publish_circle_edit);
        summaryEdit = findViewById(R.id.summary);


        // A non-null mId in the Bundle prefills selectTagModel, so a caller that already knows the
        // community does not force the user to choose one.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            fun = paramBundle.getInt("fun");
            if (fun == 0) {
                TrStatic.toasty("接口错误，没有返回相册类型");
            }
            String titleStr = paramBundle.getString("title");
            if (mId != null) {
                selectTagModel = new LunBoItemBean();
                selectTagModel.setmId(mId);
                selectTagModel.setTitle(titleStr);
            }
            // initTags depends only on selectTagModel, so it can run before needSelectTag is read.
            initTags();
            // A missing key gives false, which hides the community row.
            needSelectTag = paramBundle.getBoolean("needSelectTag");

        } else {
            TrStatic.toasty("接口错误，没有返回相册类型");
        }

        // When selection is required, tapping the row opens the category search; the result is
        // expected back as event 10008.
        if (needSelectTag) {
            publish_tag_layout = findViewById(R.id.publish_tag_layout);
            publish_tag_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrIntent.toSearchCategoryActivity();
                }
            });
        } else {
            findViewById(R.id.publish_tag_layout).setVisibility(View.GONE);
        }

        // albumMId is read separately; without a Bundle it stays null and the screen stays in
        // create mode.
        if (paramBundle != null) {
            albumMId = paramBundle.getString("albumMId");
        }


        // In edit mode the detail request fills the name and summary. loading is dismissed in
        // onFinished, so it closes on success and on failure alike.
        if (!StringUtils.isEmpty(albumMId)) {
            findTextView(R.id.title).setText("编辑相册");
            loading.show();
            RequestParams requestParams = getDParams(TrStatic.API + "/alubumMIdDetail");
            requestParams.addQueryStringParameter("albumMId", albumMId);
            TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
                @Override
                public void onSuccess(String result, int resultType) {
                    // Only non-null name and summary values overwrite the fields, so a missing
                    // value leaves that field empty.
                    ResultBean resultBean = ResultUtil.getData(result, AlbumBean.class);
                    albumBean = (AlbumBean) resultBean.getData();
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
                public void onFinished() {
                    loading.dismiss();
                }

                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                }
            });

        } else {
            findTextView(R.id.title).setText("创建相册");
        }


        // The checks run in a fixed order: a non-saveable album, then a missing required
        // community, then the canSubmit guard against double publishing.
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumBean != null && !albumBean.isCanSave()) {
                    TrStatic.toasty("默认相册不能修改");
                } else if (selectTagModel == null && needSelectTag) {
                    TrStatic.toasty("请选择要发布的圈子");
                    TrIntent.toSearchCategoryActivity();
                } else {
                    if (canSubmit) {
                        publishComment();
                    }
                }
            }
        });

        $(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // albumBean is only set in edit mode, so the canSave check never blocks creating a
                // new album. The submit button applies the same check.
                if (albumBean != null && !albumBean.isCanSave()) {
                    TrStatic.toasty("默认相册不能修改");
                } else {
                    if (selectTagModel == null && needSelectTag) {
                        TrStatic.toasty("请选择要发布的圈子");
                        TrIntent.toSearchCategoryActivity();
                    } else {
                        if (canSubmit) {
                            publishComment();
                        }
                    }
                }

            }
        });


        // The delete button acts only when albumBean has been loaded, so in create mode, or before
        // the detail request returns, a tap does nothing.
        $(R.id.del_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (albumBean != null) {
                    if (!albumBean.isCanDel()) {
                        TrStatic.toasty("默认相册不能删除");
                    } else {

                        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(thisActivity, SweetAlertDialog.WARNING_TYPE);

                        sweetAlertDialog.setTitleText("确定要删除" + albumBean.getName())
                                .setContentText("一旦删除无法恢复")
                                .setConfirmText("删除")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(final SweetAlertDialog sDialog) {
                                        loading.show();
                                        RequestParams requestParams = getDParams(TrStatic.API + "/delAlbum");
                                        // The request uses the albumMId passed in the launch
                                        // Bundle, not an id taken from albumBean.
                                        requestParams.addQueryStringParameter("albumMId", albumMId);
                                        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
                                            @Override
                                            public void onSuccess(String result, int resultType) {
                                                ResultBean resultBean = ResultUtil.getData(result, Photo.class);
                                                // Only type code 1 counts as success. In that case
                                                // event 10010 is sent before the dialog closes and
                                                // the activity finishes. Any other code leaves the
                                                // dialog open with no message.
                                                if (resultBean.getTypeCode() == 1) {
                                                    sendEvent(10010);
                                                    sDialog.dismissWithAnimation();
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onFinished() {
                                                loading.dismiss();
                                            }

                                            @Override
                                            public void onError(Throwable throwable, boolean b) {

                                            }

                                            @Override
                                            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

                                            }
                                        });


                                    }
                                })
                                .show();
                    }
                }


            }
        });


    }


    /**
     * 发布图片
     */
    public void publishComment() {
        // Only the trimmed text is checked for length, but the untrimmed text is what gets sent.
        // For example, "  ab  " passes as 2 characters and is forwarded with its spaces.
        String picContent = circleEdit.getText().toString();
        String picSummary = summaryEdit.getText().toString();
        String trimmedContent = picContent.trim();
        if (trimmedContent.length() < 1) {
            TrStatic.toasty("请输入相册名称");
            return;
        }
        // Any trimmed name of 1 to 15 characters passes; 16 or more stops here with a toast.
        if (trimmedContent.length() > 15) {
            TrStatic.toasty("字数过长，请限制在15字以内");
            return;
        }


        // 获取上传内容
        StringBuffer picContentBuffer = new StringBuffer();
        // The paths are joined with commas and no trailing comma. For example, [a.jpg, b.jpg]
        // gives "a.jpg,b.jpg", and an empty list gives "".
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            picContentBuffer.append(mLocalPicPathList.get(i));
            if (i < mLocalPicPathList.size() - 1) {
                picContentBuffer.append(",");
            }
        }

        // 获取标签列表
        StringBuffer tagContentBuffer = new StringBuffer();
        for (int i = 0; i < tagTextlist.size(); i++) {
            tagContentBuffer.append(tagTextlist.get(i).getId());
            if (i < tagTextlist.size() - 1) {
                tagContentBuffer.append(",");
            }
        }
        // Cleared before launching, and restored in the 2003 branch of onActivityResult.
        canSubmit = false;


        // This runs after the path list was joined. A cover that getVideoInfo adds only now is
        // therefore missing from PUBLISH_PIC_LIST, though it still reaches the bundle through
        // PUBLISH_VIDEO_COVER.
        if (selectMode == 1) {//当前为视频模式
            getVideoInfo();
        } else {//当前为多图模式
            // This fills the shared UploadPhotoManager list, which is not part of the bundle, as a
            // side effect before the loading activity starts.
            getImageInfo();

        }

        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(PUBLISH_PIC_LIST, picContentBuffer.toString());
        bundle.putString(PUBLISH_PIC_CONTENT, picContent.toString());
        bundle.putString(PUBLISH_PIC_SUMMARY, picSummary.toString());
        bundle.putString(PUBLISH_CIRCLE_TAGS, tagContentBuffer.toString());

        // Either value may be null or "" when no video is involved.
        bundle.putString(PUBLISH_VIDEO_PATH, videoPath);
        bundle.putString(PUBLISH_VIDEO_COVER, videoCoverPath);

        // The key is present only when editing, so its absence marks a new album.
        if (!StringUtils.isEmpty(albumMId)) {
            bundle.putString("albumMId", albumMId);
        }


        bundle.putBoolean(PUBLISH_CIRCLE_GROWTHPHOTO, toGrowthFlag);
        bundle.putInt(PUBLISH_CIRCLE_MODE, selectMode);

        bundle.putString("mId", mId);
        bundle.putInt("fun", fun);
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);


        resultIntent.setClass(thisActivity, AddFolderLoadingActivity.class);
        resultIntent.putExtras(bundle);
        // The reply arrives in onActivityResult under the same code 2003, which restores
        // canSubmit.
        startActivityForResult(resultIntent, 2003);


    }


    /**
     * Toggles the three label views between the chosen title and the unselected prompt. Only the
     * selected branch updates mId, so clearing the selection leaves the previous mId in place.
     */
    public void initTags() {

        if (selectTagModel != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(selectTagModel.getTitle());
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
     * 获取视频的基本信息
     */
    private void getVideoInfo() {
        // Adds the cover path to the list once and refreshes the grid. A null videoPath does
        // nothing, but an empty one still reaches the thumbnail calls.
        if (videoPath != null && !mLocalPicPathList.contains(videoCoverPath)) {
            // The 150 request is center-cropped to 150x150. The 600 request keeps the frame's own
            // size, because getVideoThumbnail treats width 600 as meaning no resize.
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
     * 上传图片
     */
    private void uplaodPic() {
        // All three shared lists are cleared before anything is added, so entries from an earlier
        // upload are not resent. They stay cleared even if there are no paths to upload.
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        if (mLocalPicPathList == null || mLocalPicPathList.size() == 0) {
            return;
        }
        // Each path and its date are added at the same index, which keeps the two lists paired.
        for (String str : mLocalPicPathList) {
            UploadCircleImageManager.getInstance().getUploadPicList().add(str);

            UploadCircleImageManager.getInstance().getmPicDateList().add(getImageDate(str));

        }
        UploadCircleImageManager.getInstance().setContent("圈子内容");
        UploadCircleImageManager.getInstance().setSelectTags("圈子标签");
        UploadCircleImageManager.getInstance().uploadCircleImages();

    }

    private void startVideoRecorder1() {
    }

    /**
     * 上传视频
     */
    private void uplaodVideo() {
        // Clearing first keeps an earlier video path from carrying over into this upload.
        UploadVideoManager.getInstance().clearVideoPath();
        UploadVideoManager.getInstance().setLocalvideoPath(videoPath);
        UploadVideoManager.getInstance().uploadVideo();


    }


    /**
     * 获取图片的日期
     */
    private String getImageDate(String imagePath) {
        // Returns the file's last-modified day as year-month-day in the device time zone. A
        // missing file gives lastModified 0, which formats as the epoch day.
        String stringDate = "";
        File f = new File(imagePath);
        long photoTime = f.lastModified();
        Date date = new Date(photoTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        stringDate = sdf.format(date);
        return stringDate;
    }

    /**
     * 获取多图片的信息
     */
    private void getImageInfo() {
        // Rebuilds the shared list from scratch, adding one entry per path in grid order. Each
        // entry starts with upload mode 0 and progress 0.0.
        UploadPhotoManager.getInstance().getUploadPicList().clear();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String photoPath = mLocalPicPathList.get(i);
            String photoDate = getImageDate(mLocalPicPathList.get(i));

            GrowPhotoBean growPhotoBean = new GrowPhotoBean();
            growPhotoBean.setPhotoPath(photoPath);
            growPhotoBean.setPhotoDate(photoDate);
            growPhotoBean.setUploadMode(0);
            growPhotoBean.setPercent(0.0);
            UploadPhotoManager.getInstance().getUploadPicList().add(growPhotoBean);
        }


    }


    /**
     * bottomSelectDialog is assigned in the grid cell's tap handler before canUpload() is called,
     * so it is set by the time this runs.
     */
    @Override
    public void canUploadCallBack() {
        bottomSelectDialog.show();
    }

    /**
     * 打开系统录像
     */
    private void startVideoRecorder() {


        // videoMaxSecond is 21 * 60 = 1260 seconds, and recording is limited to 15 seconds.
        PictureSelector.create(
                thisActivity).
                openGallery(PictureMimeType.ofVideo())
                .videoQuality(1)
                .recordVideoSecond(15)
                .selectionMode(2)
                .maxSelectNum(MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()))
                .isCamera(true)// 是否显示拍照按钮
                .isAndroidQTransform(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(true)// 是否开启微信图片选择风格
                .videoMaxSecond(21 * 60)
                .setPictureStyle(new PictureParameterStyle())// 动态自定义相册主题
                .forResult(AC_REQUEST_CODE_VIDEO_RECORDER);


    }


    /**
     * 打开系统相册，多选
     */
    private void startMultiImagePicker() {


        // Asks only for the free slots. For example, 3 images already chosen under a cap of 9
        // allows 6 more.
        TrStatic.selectPictureForQuanzi(thisActivity, MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size()));


    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three branches below run on the UI thread, and each one that changes the list
        // refreshes the grid.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AC_REQUEST_CODE_MULTI_IMAGE: {
                // Backing out of the image picker returns no data; selectMode stays 3, as set when
                // images were chosen.
                if (data == null) {
                    return;
                }

                List<String> listStr = new ArrayList<String>();

                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);

                for (LocalMedia localMedia : list) {


                    String path = "";
                    // Above Android P only the copied Q path is used. Otherwise the compressed
                    // path is preferred, then the original path, then the Q path. If every
                    // candidate is empty, "" is still added to the list.
                    if (TrStatic.isAndroidBigThanP()) {//安卓版本大于P
                        if (StringUtils.isEmpty(path)) {
                            path = localMedia.getAndroidQToPath();
                        }
                    } else {//安卓版本不大于P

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

                    listStr.add(path);
                }

                mLocalPicPathList.addAll(listStr);
                mPicAdapter.notifyDataSetChanged();

            }
            break;
            case AC_REQUEST_CODE_VIDEO_RECORDER: {// 处理录像数据，第一帧图片显示在GridView
                // 获取视频数据
                if (data == null) {
                    selectMode = -1;
                    MAX_PIC_COUNT = 9;
                    return;
                }
                // The path is reset first, so the "if still empty" checks below refer to this
                // pick. Duration and size are taken from the last item, which is the only one when
                // the cap is 1.
                videoPath = "";
                List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);

                for (LocalMedia localMedia : list) {


                    if (TrStatic.isAndroidBigThanP()) {//安卓版本大于P
                        if (StringUtils.isEmpty(videoPath)) {
                            videoPath = localMedia.getAndroidQToPath();
                        }
                    } else {//安卓版本不大于P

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
                // The threshold is videoSize < videoDuration * 105. For example, with a duration
                // of 10000 the limit is 1050000, so a size of 900000 is used as is while 2000000
                // goes to ffmpeg.
                long big = videoDuration * 105;
                // 体积较小的视频直接使用，否则先用ffmpeg压缩
                if (videoSize < big) {

                    // Both the cover and the small icon are written to files, and only the cover
                    // path goes into the grid list. The message then triggers the grid refresh in
                    // doHandler.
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

            }
            break;

            // canSubmit is restored before any early return, so every way back from the loading
            // activity re-enables submit.
            case 2003://发布结果
                canSubmit = true;
                if (data == null) {
                    return;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    TrStatic.Dtoast("发布取消");
                } else {
                    // A missing "result" key reads as false and is reported as a failure.
                    Boolean result_b = extras.getBoolean("result");
                    if (result_b) {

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

                break;

            default:
                break;
        }
    }

    public void formartFfmpegVideo() {

        // The cache folder is made to exist, emptied of files and made to exist again, so each
        // conversion starts with an empty folder.
        File outFile = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache);
        if (!outFile.exists() || !outFile.isDirectory()) {
            outFile.mkdirs();
        }

        FileUtils.deleteFileNoFolder(outFile);

        if (!outFile.exists() || !outFile.isDirectory()) {
            outFile.mkdirs();
        }

        // Naming the output after the current time in milliseconds gives each run a new file name.
        final File formatFile = new File(outFile,System.currentTimeMillis() + ".mp4");


        // videoPath and the output path are whole arguments, so they may contain spaces. scale=480:-2
        // sets the width to 480 and lets ffmpeg pick an even height that keeps the aspect ratio, and
        // -y overwrites an existing output file.
        String[] commands = new String[]{"ffmpeg", "-y", "-i", videoPath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", formatFile.toString()};

        long startTime = System.currentTimeMillis();

        // Touch and back cannot dismiss this popup; onKeyDown catches back and asks whether to
        // stop the conversion.
        popupView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...")
                .show();

        // The command runs asynchronously. UI work in the listener is posted through x.task(),
        // while the thumbnails and PNG files in onFinish are produced inside the callback itself.
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {

            @Override
            public void onFinish() {

                // Dismissal is delayed by 200 ms, matching the delay on progress updates.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                }, 200);
                Logger.d("成功");

                // From here on, videoPath points to the re-encoded file, and that is the path
                // published later.
                videoPath = formatFile.getAbsolutePath();

                Logger.d("cmd" +
                        "cdm间隔3" + (System.currentTimeMillis() - startTime));

                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
                    // The path is copied into a final local, so the posted runnable adds the value
                    // from this run even if the field changes before it executes.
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
            public void onProgress(int progress, long progressTime) {
                Logger.d("progressqq__" + progress);

                // Each update is posted with a 200 ms delay, and a progress of 0 or less leaves
                // the title as it is.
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
            public void onCancel() {

            }

            // On failure the popup closes and the screen returns to no mode with a cap of 9.
            // Nothing is added to the list, so the user can choose again.
            @Override
            public void onError(String message) {
                Logger.d("失败");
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
        });
    }


    /**
     * Writes the bitmap as PNG to a new gallery path and returns that path, or "" if the bitmap is
     * null, the folder cannot be created or the write fails. The quality argument has no effect for PNG.
     */
    public String saveBitmapToPath(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }

        String saveOutputStr = PathUtils.generateGallerySavePath();
        if (!PathUtils.ensureParentExists(saveOutputStr)) {
            AlertUtils.showToastShort(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }
        File outputFile = new File(saveOutputStr);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            return saveOutputStr;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a conversion popup is showing, back opens a confirm dialog. The confirm listener
        // reshows the progress popup after 200 ms, and the cancel listener dismisses it and stops
        // ffmpeg with exit().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popupView != null && popupView.isShow()) {

                new XPopup.Builder(thisActivity).asConfirm("提示", "是否取消上传视频", "取消上传", "继续等待", new OnConfirmListener() {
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
                }, false).show();

                // Both branches return false without calling the superclass. With no conversion
                // running, back simply finishes the screen.
                return false;

            } else {
                finish();

                return false;
            }

        }
        // Every other key keeps the superclass behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 自定义的图片显示适配器
     */
    class NoticePicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // This equals min(size + 1, MAX_PIC_COUNT). For example, 3 images under a cap of 9
            // give 4 cells, 9 images give 9 cells with no add cell, and one video cover under a
            // cap of 1 gives 1 cell.
            return (mLocalPicPathList.size() + 1) > MAX_PIC_COUNT ? MAX_PIC_COUNT : mLocalPicPathList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The grid never asks for items or ids, so these return fixed values.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so each cell's
            // listeners capture the position it was built for.
            final View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage image = view.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delete = view.findViewById(R.id.notice_pic_grid_item_del);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In video mode the bitmaps are freed, the paths are cleared and the mode
                    // returns to none with a cap of 9. The only cell then holds the cover, which
                    // is removed below.
                    if (selectMode == 1) {//当为视频模式下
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

                    // remove(int) deletes by index, and that index matches the cell because the
                    // views are rebuilt on every refresh.
                    mLocalPicPathList.remove(position);

                    // An empty grid also unchecks the sync-to-album box and clears the flag that
                    // goes out as PUBLISH_CIRCLE_GROWTHPHOTO.
                    if (mLocalPicPathList.size() == 0) {
                        mSyncAlbumBox.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        toGrowthFlag = false;
                    }
                    mPicAdapter.notifyDataSetChanged();

                }
            });
            // 显示添加图片按钮
            int picCount = mLocalPicPathList.size();
            // The add cell is the cell whose index equals the list size, and it exists only while
            // the list is under the cap.
            if (picCount < MAX_PIC_COUNT && position == picCount) {
                image.setImageResource(R.drawable.add_photo_bg_dotted);
                delete.setVisibility(View.GONE);
            } else {// 显示图片
                delete.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + mLocalPicPathList.get(position)).into(image);

            }
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no mode chosen, any tap builds the video or image chooser; canUpload()
                    // then leads to canUploadCallBack, which shows it.
                    if (selectMode == -1) {//当前选择模式为无模式
                        if (isFinishing()) {
                            return;
                        }

                        int[] dataList = {
                                R.string.publish_circle_video,
                                R.string.publish_circle_image
                        };
                        bottomSelectDialog = new BottomSelectDialog(thisActivity, dataList, new BottomSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(int str) {
                                // Choosing video locks the grid to one cell (selectMode 1, cap 1).
                                // Choosing images sets mode 3 and a cap of 9. Once a mode is set,
                                // this dialog is not offered again unless the video is removed or not picked.
                                if (str == R.string.publish_circle_video) {
                                    selectMode = 1;
                                    MAX_PIC_COUNT = 1;
                                    startVideoRecorder();
                                } else if (str == R.string.publish_circle_image) {
                                    // The picker opens only if the tapped cell is the add cell.
                                    // The mode and cap are set afterwards, so they are in place by
                                    // the time the picker's result arrives.
                                    int picCount = mLocalPicPathList.size();
                                    if (picCount < MAX_PIC_COUNT && position == picCount) {//点击添加图片按钮，跳转到系统相册，多选
                                        startMultiImagePicker();
                                    }

                                    selectMode = 3;
                                    MAX_PIC_COUNT = 9;

                                }

                            }
                        });
                        // 弹窗在canUploadCallBack中显示
                        canUpload();

                    } else if (selectMode == 1) {//当前为视频模式
                        // 视频模式下点击不做处理
                    } else if (selectMode == 3) {//当前为图片模式
                        // In image mode, tapping an existing image does nothing; only the add cell
                        // opens the picker.
                        int picCount = mLocalPicPathList.size();
                        if (picCount < MAX_PIC_COUNT && position == picCount) {//点击添加图片按钮，跳转到系统相册，多选
                            startMultiImagePicker();
                        }

                    }

                }
            });
            return view;
        }

    }

    /**
     * Returns null when no frame can be read. The caller then stores "" as the path, because
     * saveBitmapToPath returns "" for a null bitmap.
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // Width 600 stands for keeping the frame's size. For example, a 1280x720 frame stays
        // 1280x720, while width 150 center-crops it to 150x150.
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // OPTIONS_RECYCLE_INPUT tells ThumbnailUtils to recycle the source frame, so only the
        // returned bitmap may be used afterwards.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }


    @Override
    protected void onDestroy() {
        // Stops any ffmpeg run that is still going, so its callbacks do not touch views after the
        // activity is destroyed.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }
}
