/*
 * Lets a user pick up to nine images or one video, shows them in a grid, and hands the file paths,
 * text, tag ids and target album to AddPhotoLoadingActivity for publishing. The album comes from
 * the launch bundle, from a default-album web request, or from event 10011, and initTags copies it
 * into the header views and into mId. Grid taps open a mode dialog once, then go to the image or
 * video picker according to selectMode. Picker results arrive in onActivityResult. A video whose
 * size is large for its duration is re-encoded with FFmpeg, and then a cover frame of the video is
 * added to the grid list. canSubmit stays false from a publish until request 2003 returns.
 */
package com.example.threelibrary.photo.addPhoto;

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
import com.example.threelibrary.model.AlbumBean;
import com.example.threelibrary.model.CircleTagListEntity;
import com.example.threelibrary.model.GrowPhotoBean;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.util.AlertUtils;
import com.example.threelibrary.util.EventUtil;
import com.example.threelibrary.util.FileUtils;
import com.example.threelibrary.util.GlideEngine;
import com.example.threelibrary.util.PathUtils;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.StringUtils;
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
import java.util.List;

import org.xutils.x;

/**
 * Uses members from DActivity, such as loading, paramBundle, mId, queryCunMId, queryUuid,
 * thisActivity, $, sendMsg and canUpload. selectMode and MAX_PIC_COUNT together decide how many
 * grid cells exist and which picker a tap opens.
 */
public class AddPhotoActivity extends DActivity {


    /**
     * Matched in onActivityResult against image-picker results. startMultiImagePicker passes no
     * request code, so image results reach that branch only if TrStatic.selectPictureForQuanzi
     * uses this same value.
     */
    private static final int AC_REQUEST_CODE_MULTI_IMAGE = 3;//多张图片选择
    private static final int AC_REQUEST_CODE_VIDEO_RECORDER = 4;//录像
    private static final int AC_REQUEST_CODE_TAG = 5;
    /**
     * Not a request code. It is the Message.what passed to sendMsg after a video cover is added,
     * and doHandler refreshes the grid when it sees it.
     */
    private static final int FFMPEG_CIRCLE_VIDEO = 6;//视频

    /**
     * Bundle keys read by AddPhotoLoadingActivity from the extras that publishComment builds.
     */
    public static final String PUBLISH_CIRCLE_GROWTHPHOTO = "publish_circle_to_growthphoto";
    public static final String PUBLISH_CIRCLE_MODE = "publish_circle_mode";
    public static final String PUBLISH_CIRCLE_TAGS = "publish_circle_tags";
    public static final String PUBLISH_PIC_CONTENT = "publish_pic_content";
    public static final String PUBLISH_PIC_LIST = "publish_pic_list";
    public static final String PUBLISH_VIDEO_COVER = "publish_video_cover";
    public static final String PUBLISH_VIDEO_PATH = "publish_video_path";

    private GridView mPicGrid;
    private NoticePicAdapter mPicAdapter;
    private TextView mSyncTypeTitle;
    private ImageView mSyncAlbumBox;
    private LinearLayout mSyncAlbumLayout;
    private TextView publishtag;
    private String mTagName;
    /**
     * Local file paths shown in the grid and sent as the comma-joined picture list. In video mode
     * it holds the saved cover frame's path rather than the video's path.
     */
    private List<String> mLocalPicPathList;
    private Bitmap videoBitmap;
    private Bitmap videoPhotoBitmap;
    private long videoDuration;
    private long videoSize;
    private String videoPath;
    /**
     * Cap on list entries and so on grid cells. It is 9 with no mode or in image mode and 1 in
     * video mode, and it goes back to 9 whenever video mode is dropped.
     */
    private int MAX_PIC_COUNT = 9;
    private boolean toGrowthFlag = false;
    /**
     * -1 means no mode chosen yet, and the add cell then opens the mode dialog.
     */
    private int selectMode = -1;    // 选择类型 1 视频，3 图片
    private String videoCoverPath = "";
    private String videoIconPath = "";
    private ArrayList<CircleTagListEntity> tagTextlist = new ArrayList<>();
    public Boolean needSelectTag = false;
    /**
     * Guard against a second publish. publishComment clears it, and the album-check failure and
     * the 2003 result set it again.
     */
    private boolean canSubmit = true;
    BottomSelectDialog bottomSelectDialog;
    public LoadingPopupView popupView;
    /**
     * Target album. Null until the bundle, getDefaultAlbum or event 10011 supplies one, and
     * initTags shows the prompt while it is null.
     */
    public AlbumBean albumBean = null;
    /**
     * Album type from the launch bundle, forwarded unchanged in the publish bundle. A value of 0
     * makes onCreate show an error toast.
     */
    public int fun = 0;
    private EditText circleEdit;
    private RelativeLayout publish_tag_layout;
    private RelativeLayout tagLayout;

    @Override
    public void doEvent(EventUtil ex) {
        // Event 10011 replaces albumBean with its payload, so an album picked later overrides the
        // bundled or default one. Every event still reaches the superclass.
        if (ex.getTypeCode() == 10011) {
            // 选择相册之后返回
            albumBean = (AlbumBean) ex.getData();
            // 初始化标签
            initTags();
        }
        super.doEvent(ex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_photo);
        hasEvenBus = true;
        Minit(AddPhotoActivity.this, false);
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
        // A bundled mId builds albumBean locally with no request. A missing mId falls back to the
        // server default, in which case initTags below first shows the prompt and runs again when
        // the response arrives.
        if (paramBundle != null) {
            mId = paramBundle.getString("mId");
            fun = paramBundle.getInt("fun");
            if (fun == 0) {
                TrStatic.toasty("接口错误，没有返回相册类型");
            }

            String albumName = paramBundle.getString("name");
            if (mId == null){
                getDefaultAlbum();
            }else {
                albumBean = new AlbumBean();
                albumBean.setMId(mId);
                albumBean.setName(albumName);
            }
            initTags();
            needSelectTag = paramBundle.getBoolean("needSelectTag");
        }else{
            getDefaultAlbum();
        }
        // Set after the bundle value is read, so the branch that wires the album row click is the
        // one that runs.
        needSelectTag = true;
        if (needSelectTag) {
            publish_tag_layout = (RelativeLayout) $(R.id.publish_tag_layout);
            // SearchAlbumActivity is started without a request code, so its choice comes back
            // through doEvent and not through onActivityResult.
            publish_tag_layout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, SearchAlbumActivity.class);
                    startActivity(intent);
                }
            });
        }else{
            $(R.id.publish_tag_layout).setVisibility(View.GONE);
        }
        $(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no album the tap goes to album search instead of publishing.
                if (albumBean == null && needSelectTag){
                    // 弹窗搜索选择相册
                    TrStatic.toasty("请选择要发布的相册");
                    Intent intent = new Intent();
                    intent.setClass(thisActivity, SearchAlbumActivity.class);
                    startActivity(intent);
                }else{
                    if (canSubmit) {//防连击
                        publishComment();
                    }
                }
            }
        });
    }

    /**
     * Fetches the server's default album and shows it as the current one. The loading view is
     * shown first and dismissed in onFinished. The error and cancel handlers are empty, so a
     * failure leaves albumBean as it was.
     */
    public void getDefaultAlbum() {
        loading.show();
        TrStatic.getWebData(getDParams(TrStatic.API + "/getDefaultAlbum"), new TrStatic.XCallBack() {
            @Override
            public void onSuccess(String s, int i) {
                // The payload is cast to AlbumBean. If its data is null, albumBean stays null and
                // initTags keeps the select prompt, though the "(当前相册)" note text is still set.
                ResultBean beans = ResultUtil.getData(s, AlbumBean.class);
                albumBean = (AlbumBean)beans.getData();
                initTags();
                ((TextView)(findViewById(R.id.tag_type_title_zhushi))).setText("(当前相册)");
            }

            @Override
            public void onFinished() {
                loading.dismiss();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }
        });
    }

    /**
     * Validates the input, joins the picture paths and the tag ids with commas, prepares the video
     * cover or UploadPhotoManager's list, and then starts AddPhotoLoadingActivity with request
     * 2003. Example: paths a.jpg and b.jpg become "a.jpg,b.jpg", because the comma is added only
     * after items before the last.
     */
    public void publishComment() {
        // In video mode the cover path added after the pick is the entry that gets past this
        // check.
        if (mLocalPicPathList.size() == 0) {
            TrStatic.toasty("你还没有上传图片哦");
            return;
        }
        String content = this.circleEdit.getText().toString();
        if ((content.length() < 1) && (mLocalPicPathList.size() == 0)) {
            if ((videoPath == null) || (videoPath.length() == 0)) {
                TrStatic.toasty("请输入内容");
                return;
            }
        }
        // Same test on trimmed text, so whitespace-only content counts as empty.
        if ((content.trim().length() < 1) && (mLocalPicPathList.size() == 0)) {
            if ((videoPath == null) || (videoPath.length() == 0)) {
                TrStatic.toasty("请输入内容");
                return;
            }
        }
        // length() counts UTF-16 chars, so a character outside the basic plane uses two of the
        // 1200.
        if (content.length() > 1200) {
            TrStatic.toasty("字数过长，请限制在1200字以内");
            return;
        }
        StringBuffer picNames = new StringBuffer();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            picNames.append(mLocalPicPathList.get(i));
            if (i < mLocalPicPathList.size() - 1) {
                picNames.append(",");
            }
        }
        StringBuffer selecedTags = new StringBuffer();
        for (int j = 0; j < tagTextlist.size(); j++) {
            selecedTags.append(tagTextlist.get(j).getId());
            if (j < tagTextlist.size() - 1) {
                selecedTags.append(",");
            }
        }
        // Repeat taps are blocked from here until the 2003 result arrives in onActivityResult, or
        // until the album check below fails.
        canSubmit = false;
        // Runs before the album check, so the cover or upload list is already prepared even when
        // that check then fails.
        if (selectMode == 1) {
            getVideoInfo();
        } else {
            getImageInfo();
        }

        // Catches an album whose mId came back blank. canSubmit is restored so the user can pick
        // an album and try again.
        if (StringUtils.isEmpty(albumBean.getMId())){
            TrStatic.toasty("选择相册有误");
            canSubmit = true;
            return;
        }


        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The picture list travels here as one string, and in image mode it also sits in
        // UploadPhotoManager through getImageInfo.
        bundle.putString(PUBLISH_PIC_LIST, picNames.toString());
        bundle.putString(PUBLISH_PIC_CONTENT, content);
        bundle.putString("albumMId", albumBean.getMId());
        bundle.putString(PUBLISH_CIRCLE_TAGS, selecedTags.toString());
        bundle.putString(PUBLISH_VIDEO_PATH, videoPath);
        bundle.putString(PUBLISH_VIDEO_COVER, videoCoverPath);
        bundle.putBoolean(PUBLISH_CIRCLE_GROWTHPHOTO, toGrowthFlag);
        bundle.putInt(PUBLISH_CIRCLE_MODE, selectMode);

        // Launch context passed through. mId was last set by initTags to the chosen album's mId.
        bundle.putString("mId", mId);
        bundle.putInt("fun", fun);
        bundle.putString("queryCunMId", queryCunMId);
        bundle.putString("queryUuid", queryUuid);

        intent.setClass(thisActivity, AddPhotoLoadingActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2003);
    }

    /**
     * Shows the album name and the current-album note when albumBean is set, or only the select
     * prompt when it is not.
     */
    public void initTags() {
        if (albumBean != null) {
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("");
            ((TextView) findViewById(R.id.tag_type_title)).setText(albumBean.getName());
            // Keeps the inherited mId equal to the chosen album, so the mId extra in
            // publishComment matches albumMId.
            mId = albumBean.getMId();
        }else{
            ((TextView) findViewById(R.id.tag_type_title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_title_zhushi)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tag_type_un_select)).setText("请选择相册");
            ((TextView) findViewById(R.id.tag_type_title)).setText("");
        }
    }

    /**
     * Cuts a 150 by 150 icon and a full-size cover from videoPath, saves the cover and appends its
     * path to the grid list, unless that cover is already listed.
     */
    private void getVideoInfo() {
        // After a pick in onActivityResult or formartFfmpegVideo, the cover is already listed, so
        // this skips making it again.
        if (videoPath != null && !mLocalPicPathList.contains(videoCoverPath)) {
            videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
            videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            // saveBitmapToPath returns an empty string when the frame is null or cannot be
            // written, and that empty string is what gets added to the list.
            videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
            mLocalPicPathList.add(videoCoverPath);
            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills the circle image manager's upload list and date list index by index, so entry i in
     * each describes the same file. The mQiniuPicList list is only cleared. Content and tags are
     * fixed strings.
     */
    private void uplaodPic() {
        UploadCircleImageManager.getInstance().getUploadPicList().clear();
        UploadCircleImageManager.getInstance().getmQiniuPicList().clear();
        UploadCircleImageManager.getInstance().getmPicDateList().clear();
        // The clearing above runs before this return, so an empty selection still wipes earlier
        // manager state.
        if (mLocalPicPathList == null || mLocalPicPathList.size() == 0) return;
        for (String s : mLocalPicPathList) {
            UploadCircleImageManager.getInstance().getUploadPicList().add(s);
            UploadCircleImageManager.getInstance().getmPicDateList().add(getImageDate(s));
        }
        UploadCircleImageManager.getInstance().setContent("相册内容");
        UploadCircleImageManager.getInstance().setSelectTags("相册标签");
        UploadCircleImageManager.getInstance().uploadCircleImages();
    }

    /**
     * The manager's old path is cleared before the new one is set and the upload starts.
     */
    private void uplaodVideo() {
        UploadVideoManager.getInstance().clearVideoPath();
        UploadVideoManager.getInstance().setLocalvideoPath(videoPath);
        UploadVideoManager.getInstance().uploadVideo();
    }

    /**
     * Formats the file's last-modified time as yyyy-MM-dd in the default time zone. A missing file
     * reports 0, which gives the epoch day. A new SimpleDateFormat is made per call.
     */
    private String getImageDate(String path) {
        File file = new File(path);
        Date date = new Date(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strTime = sdf.format(date);
        return strTime;
    }

    /**
     * Rebuilds UploadPhotoManager's list as one GrowPhotoBean per grid path, in grid order. Each
     * bean starts with upload mode 0 and 0.0 percent.
     */
    private void getImageInfo() {
        UploadPhotoManager.getInstance().getUploadPicList().clear();
        for (int i = 0; i < mLocalPicPathList.size(); i++) {
            String imagePath = mLocalPicPathList.get(i);
            String date = getImageDate(mLocalPicPathList.get(i));
            GrowPhotoBean bean = new GrowPhotoBean();
            bean.setPhotoPath(imagePath);
            bean.setPhotoDate(date);
            bean.setUploadMode(0);
            bean.setPercent(0.0);
            UploadPhotoManager.getInstance().getUploadPicList().add(bean);
        }
    }

    /**
     * bottomSelectDialog must already be built. The add-cell tap builds it just before it calls
     * canUpload, which leads here.
     */
    @Override
    public void canUploadCallBack() {
        // 权限验证后回调
        bottomSelectDialog.show();
    }

    /**
     * One cell per path plus a trailing add cell while the list is under MAX_PIC_COUNT. Once the
     * list is full there is no add cell.
     */
    class NoticePicAdapter extends BaseAdapter {
        NoticePicAdapter() {
        }

        public int getCount() {
            // Example: 3 paths with cap 9 give 4 cells, the last being the add cell. 9 paths give
            // 9 cells. A video cover with cap 1 gives 1 cell, which is the cover.
            return mLocalPicPathList.size() + 1 > MAX_PIC_COUNT ? MAX_PIC_COUNT :
                    mLocalPicPathList.size() + 1;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a view is inflated on every call, so each cell gets new
            // listeners that capture its own position.
            View view = getLayoutInflater().inflate(R.layout.publish_circle_grid_item, null);
            SquareImage image = view.findViewById(R.id.notice_pic_grid_item_pic);
            ImageView delBox = view.findViewById(R.id.notice_pic_grid_item_del);
            delBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Deleting in video mode drops the whole video: bitmaps are recycled and
                    // nulled, paths are emptied, and mode and cap are reset so the next add tap
                    // reopens the mode dialog.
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
                    // remove(int) removes by index, which is the tapped cell's position in the
                    // list.
                    mLocalPicPathList.remove(position);
                    // Emptying the list also unchecks the sync box and clears toGrowthFlag.
                    if (mLocalPicPathList.size() == 0) {
                        mSyncAlbumBox.setImageResource(R.drawable.ic_checkbox_uncheckednew);
                        toGrowthFlag = false;
                    }
                    notifyDataSetChanged();
                }
            });
            int i = mLocalPicPathList.size();
            // The add cell is the position equal to the list size, and it exists only below the
            // cap. Example: with 4 paths and cap 9, position 4 is the add cell.
            if ((i < MAX_PIC_COUNT) && (position == i)) {
                image.setImageResource(R.drawable.add_photo_bg_dotted);
                delBox.setVisibility(View.GONE);
            } else {
                delBox.setVisibility(View.VISIBLE);
                Glide.with(thisActivity).load("file://" + mLocalPicPathList.get(position)).into
                        (image);
            }
            image.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The mode dialog is built only while no mode has been chosen. After that,
                    // taps on the add cell go straight to the matching picker, and deleting
                    // pictures does not reset selectMode.
                    if (selectMode == -1) {
                        if (isFinishing()) {
                            return;
                        }
                        final int[] res = {
                                R.string.publish_circle_video, R.string.publish_circle_image
                        };
                        bottomSelectDialog = new BottomSelectDialog(thisActivity, res, new BottomSelectDialog.OnSelectListener() {
                            @Override
                            public void onSelect(int selector) {
                                if (selector == R.string.publish_circle_video) {
                                    // MAX_PIC_COUNT is set to 1 before startVideoRecorder reads it,
                                    // so the picker allows a single video.
                                    selectMode = 1;
                                    MAX_PIC_COUNT = 1;
                                    startVideoRecorder();
                                } else if (selector == R.string.publish_circle_image) {
                                    // The picker opens only if the tapped cell is the add cell.
                                    // Either way the mode becomes image with cap 9.
                                    int j = mLocalPicPathList.size();
                                    if ((j < MAX_PIC_COUNT) && (position == j)) {
                                        startMultiImagePicker();
                                    }
                                    selectMode = 3;
                                    MAX_PIC_COUNT = 9;
                                }
                            }
                        });
                        // The dialog is shown later from canUploadCallBack, not here.
                        canUpload();
                    } else if (selectMode == 1) {
                        int i = mLocalPicPathList.size();
                        if ((i < MAX_PIC_COUNT) && (position == i)) {
                            startVideoRecorder1();
                        }
                    } else if (selectMode == 3) {
                        int j = mLocalPicPathList.size();
                        if ((j < MAX_PIC_COUNT) && (position == j)) {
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

    private void startVideoRecorder() {
        // Video-only gallery with camera capture and 15-second recordings. The selection limit is
        // set below from the free slots.
        PictureSelectionModel pictureSelectionModel = PictureSelector.create(thisActivity)
                .openGallery(PictureMimeType.ofVideo())//选择图片视频格式
                .videoQuality(1)///视频录制质量 0 or 1
                .recordVideoSecond(15)//录制视频秒数
                .isAndroidQTransform(true)//在Android Q 版本中，AndroidQTransform是否需要拷贝内部 非公有的目录下 相机目录的资源到公共可见目录
                .selectionMode(2);
        // Free slots are the cap minus the listed paths. With cap 1 and an empty list this is 1.
        int i = MAX_PIC_COUNT - (mLocalPicPathList == null ? 0 : mLocalPicPathList.size());
        pictureSelectionModel.maxSelectNum(i)
                .isCamera(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .isWeChatStyle(true)
                .videoMaxSecond(1260)
                .setPictureStyle(new PictureParameterStyle())
                .forResult(AC_REQUEST_CODE_VIDEO_RECORDER);
    }

    private void startMultiImagePicker() {
        int j;
        if (mLocalPicPathList == null) {
            j = 0;
        }else{
            j = mLocalPicPathList.size();
        }
        // The picker may add at most the remaining slots. Example: 9 - 4 = 5 with four pictures
        // listed.
        TrStatic.selectPictureForQuanzi(thisActivity, MAX_PIC_COUNT - j);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AC_REQUEST_CODE_MULTI_IMAGE) {
            if (data == null) {
                return;
            }
            // Every selected item is appended, even one whose path resolved to empty.
            List<LocalMedia> selected = PictureSelector.obtainMultipleResult(data);
            List<String> photos = new ArrayList<>();
            for (LocalMedia media : selected) {
                String path = "";
                // When this is true, only the getAndroidQToPath copy is used. Otherwise the
                // compressed path is tried first, then the original path, then that copy.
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

                    if (StringUtils.isEmpty(path)) {//而且还加校验下我硬件路径为空时直接获取 AndroidQ 公有目录路径
                        path = media.getAndroidQToPath();
                    }
                }
                photos.add(path);
            }
            mLocalPicPathList.addAll(photos);
            mPicAdapter.notifyDataSetChanged();
        } else if (requestCode == AC_REQUEST_CODE_VIDEO_RECORDER) {
            // 上传部分处理
            if (data == null) {
                // A cancelled video pick undoes the mode set in the dialog, so the next tap
                // reopens it.
                selectMode = -1;
                MAX_PIC_COUNT = 9;
                return;
            }
            // Cleared so the branch below starts from a fresh path. Duration and size come from
            // the last item in the loop.
            videoPath = "";
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            for (LocalMedia media : selectList) {
                if (TrStatic.isAndroidBigThanP()) {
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

                    if (StringUtils.isEmpty(videoPath)) {//而且还加校验下我硬件路径为空时直接获取 AndroidQ 公有目录路径
                        videoPath = media.getAndroidQToPath();
                    }
                }
                videoDuration = media.getDuration();
                videoSize = media.getSize();
            }
            // The video is kept as it is only if its size is below duration × 105. Example:
            // duration 10000 gives a limit of 1,050,000, so a size of 900,000 keeps the file and a
            // size of 2,000,000 goes to formartFfmpegVideo.
            if (videoSize < videoDuration * 105) {
                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
                    mLocalPicPathList.add(videoCoverPath);
                    // The grid is refreshed through the handler message, as on the FFmpeg path.
                    sendMsg(FFMPEG_CIRCLE_VIDEO);
                }
            } else {
                formartFfmpegVideo();

            }
        } else if (requestCode == 2003) {//发布动态回到发布前的状态
            // Reset before the null check, so a cancelled loading screen also allows another
            // publish.
            canSubmit = true;
            if (data==null)return;
            Bundle extras = data.getExtras();
            if (extras == null) {
                TrStatic.Dtoast("发布取消");
            } else if (extras.getBoolean("result")) {
                TrStatic.Dtoast("发布完毕");
                finish();
            } else {
                TrStatic.Dtoast("发布失败");
            }
        }
    }

    /**
     * Re-encodes videoPath into a new file in the circle video cache while a non-dismissable
     * loading popup is shown. On success, the output replaces videoPath and its cover is added to
     * the list. On error, the mode goes back to none.
     */
    public void formartFfmpegVideo() {
        File mCircleCameraDir = new File(TrStatic.PATH_DOWN_VIDEO_CIRCLE_Cache);
        if (!mCircleCameraDir.exists() || !mCircleCameraDir.isDirectory()) {
            mCircleCameraDir.mkdirs();
        }
        // Emptying the cache first means only the current output is kept there. The folder is
        // recreated below if the delete removed it.
        FileUtils.deleteFileNoFolder(mCircleCameraDir);
        if (!mCircleCameraDir.exists() || !mCircleCameraDir.isDirectory()) {
            mCircleCameraDir.mkdirs();
        }
        final File formatFile = new File(mCircleCameraDir,
                System.currentTimeMillis() + ".mp4");
        final String filePath = videoPath;
        // The source path and output path are whole arguments, so they may contain spaces. -y
        // overwrites the output, scale=480:-2 sets the width to 480 and keeps the aspect ratio
        // with an even height, and -crf 28 trades quality for size.
        final String[] commands = new String[]{"ffmpeg", "-y", "-i", filePath, "-c:v", "libx264", "-c:a", "aac",
                "-vf", "scale=480:-2", "-crf", "28", "-b:a", "128k", formatFile.toString()};

        final long startTime = System.currentTimeMillis();
        popupView = (LoadingPopupView) new XPopup.Builder(thisActivity)
                .dismissOnTouchOutside(false)//点击外部不关闭。默认是点击外部关闭
                .dismissOnBackPressed(false)
                .asLoading("视频转换中...")
                .show();

        // UI changes in these callbacks are posted through x.task(). Thumbnail extraction in
        // onFinish runs on the thread that invokes the callback.
        RxFFmpegInvoke.getInstance().runCommandAsync(commands, new RxFFmpegInvoke.IFFmpegListener() {
            @Override
            public void onFinish() {
                // Dismissal waits 200 ms, the same delay used for the progress title updates.
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                    }
                }, 200);
                Logger.d("成功");
                // From here the re-encoded file, not the original, is used for the cover and the
                // publish bundle.
                videoPath = formatFile.getAbsolutePath();
                final long endTime = System.currentTimeMillis();
                Logger.d("cmdcdm间隔3" + (endTime - startTime));


                if (videoPath != null) {
                    videoBitmap = getVideoThumbnail(videoPath, 150, 150, MediaStore.Images.Thumbnails.MINI_KIND);
                    videoPhotoBitmap = getVideoThumbnail(videoPath, 600, 600, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    videoCoverPath = saveBitmapToPath(videoPhotoBitmap);
                    videoIconPath = saveBitmapToPath(videoBitmap);
                    // Copied to a final local for the runnable, which appends the cover to the
                    // list on the main thread.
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
                        // A progress of 0 keeps the plain title.
                        if (progress > 0) {
                            popupView.setTitle("视频转换中 " + progress + "%");
                        }
                    }
                }, 200);

            }

            @Override
            public void onError(String message) {
                Logger.d("失败");
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        popupView.dismiss();
                        // Like a cancelled pick, the mode and cap are reset so the add cell
                        // reopens the mode dialog.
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
     * Writes the bitmap as PNG to a new gallery path and returns that path. PNG is lossless, so
     * the quality of 100 has no effect. A null bitmap, a parent folder that cannot be made, or a
     * write error each return an empty string.
     */
    public String saveBitmapToPath(Bitmap bm) {
        if (bm == null) {
            return "";
        }
        String localPath = PathUtils.generateGallerySavePath();
        //确保父目录存在
        if (!PathUtils.ensureParentExists(localPath)) {
            AlertUtils.showToastShort(R.string.toast_sdcard_cannot_create_dir);
            return "";
        }
        File myCaptureFile = new File(localPath);
        try {
            FileOutputStream bos = new FileOutputStream(myCaptureFile);
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
            return localPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the conversion popup is up, Back asks for confirmation. The confirm action
            // keeps waiting and re-shows the popup after 200 ms. The cancel action dismisses it
            // and stops FFmpeg with exit.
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
                // Both Back paths return false and so bypass the superclass. When no popup is
                // showing, the screen just finishes.
                return false;
            } else {
                finish();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    private Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                     int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // A null frame yields null, which saveBitmapToPath turns into an empty path.
        if (bitmap == null) {
            return null;
        }

        // A width of 600 means keep the frame's own size, so the 600-by-600 calls return full-size
        // covers and only the 150 calls are center-cropped to 150 by 150.
        if (width == 600) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        // OPTIONS_RECYCLE_INPUT recycles the source frame when a new bitmap is created.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Stops a conversion that is still running when the screen is destroyed.
        RxFFmpegInvoke.getInstance().exit();
        super.onDestroy();
    }

    public void doHandler(Message message) {

        // Refreshes the grid after a cover is appended, whether from a small video or after
        // re-encoding.
        if (message.what == FFMPEG_CIRCLE_VIDEO) {
            if (mPicAdapter != null) {
                mPicAdapter.notifyDataSetChanged();
            }
        }
        super.doHandler(message);
    }
}
