/*
 * Shows a book's cover, details and chapter index, and records reading progress when a chapter is
 * opened. onCreate looks up the shelf Book for this mId, then starts the chapter-list request and
 * the book-detail request side by side. Both success callbacks, and onStart, call muluList, which
 * draws nothing until the chapter list has arrived. Tapping an index item starts the vertical
 * chapter reader at once; 200 ms later it saves or updates the shelf record using the comicBean
 * that the details request filled in.
 */
package com.example.threelibrary.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.threelibrary.BaseApplication;
import com.example.threelibrary.DActivity;
import com.example.threelibrary.R;
import com.example.threelibrary.book.bean.ComicBean;
import com.example.threelibrary.book.view.IndexItemView;
import com.example.threelibrary.database.shelf.Book;
import com.example.threelibrary.model.ResultBean;
import com.example.threelibrary.model.SuperBean;
import com.example.threelibrary.util.MD5Util;
import com.example.threelibrary.util.ResultUtil;
import com.example.threelibrary.util.TrStatic;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 书籍章节目录页
 */
@SuppressWarnings("all")
public class BookDetailActivity extends DActivity implements IndexItemView.onItemClickLinstener {

    /**
     * Shelf record for this book; it stays null until the first chapter tap saves one, and later
     * taps only update its chapter.
     */
    Book book = null;
    ComicBean comicBean = null;
    public List<SuperBean> chaptersList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_detail);
        thisActivity = this;

        dbBook = BaseApplication.dbBook;
        initStatusBar();
        Minit(thisActivity);

        try {
            // Looked up by the MD5 of mId plus the device uuid; this is the same value written to
            // path_md5 when a new record is created.
            book = dbBook.findById(Book.class, MD5Util.md5(mId + TrStatic.getUuid()));
            if (book != null) {
                TrStatic.Dtoast(book.chapter);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        getChapters();
        getWebData();

    }

    /**
     * Fetches the chapter list for mId and then builds the index; the error and cancel callbacks
     * do nothing, so the index stays empty if this request fails.
     */
    public void getChapters() {
        loading.show();
        RequestParams requestParams = TrStatic.getParams(TrStatic.NPI + "/book/getChapters");
        requestParams.addQueryStringParameter("mId", mId);
        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {

            @Override
            public void onSuccess(String result, int code) {
                ResultBean resultBean = ResultUtil.getDataList(result, SuperBean.class);
                chaptersList = new ArrayList<>();
                chaptersList = resultBean.getDataList();
                muluList();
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

    /**
     * Loads the book's details into comicBean and fills the header views; onItemClick also needs
     * comicBean to build the shelf record, and it is passed on to the reader.
     */
    public void getWebData() {

        loading.show();
        RequestParams requestParams = TrStatic.getParams("/itemApi");
        requestParams.addQueryStringParameter("mId", mId);

        TrStatic.getWebData(requestParams, new TrStatic.XCallBack() {
            @Override
            public void onFinished() {
                loading.dismiss();
            }

            @Override
            public void onSuccess(String result, int code) {
                ResultBean resultBean = ResultUtil.getData(result, ComicBean.class);
                comicBean = (ComicBean) resultBean.getData();

                TrStatic.setImageViewByUrl((ImageView) $(R.id.iv_image_bg), comicBean.getHdImg());
                getTextView(R.id.tv_title).setText(comicBean.getName());
                getTextView(R.id.tv_author_tag).setText("" + comicBean.getTags().toString());
                getTextView(R.id.tv_collects).setText(comicBean.getCollections());
                getTextView(R.id.tv_describe).setText(comicBean.getSummary());
                getTextView(R.id.tv_status).setText(comicBean.getStatus());
                getTextView(R.id.tv_popularity).setText(comicBean.getPopularity());
                getTextView(R.id.tv_update).setText("");
                getTextView(R.id.tv_point).setText(comicBean.getPoint());

                muluList();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the index each time the screen becomes visible, so the highlight follows the
        // current book_1 cache value.
        muluList();
    }

    public void muluList() {
        // With a null or empty chapter list there is nothing to draw, and any existing index views
        // are left in place.
        if (null == chaptersList || chaptersList.size() == 0) {
            return;
        }
        // Existing items are removed first, so the repeated calls from onStart and both request
        // callbacks never stack duplicate rows.
        getLinearLayout(R.id.ll_index).removeAllViewsInLayout();
        // 上次阅读的章节
        String bookChapterId = TrStatic.getCacheStr("book_1");
        // Each item gets its index i, which comes back as position in onItemClick and picks both
        // the chapter mId and the chapter URL.
        for (int i = 0; i < chaptersList.size(); i++) {
            IndexItemView itemView = new IndexItemView(this, chaptersList.get(i).name, i);
            itemView.setListener(this);
            // Highlights the chapter whose mId equals the cached book_1 string; if the cached
            // value matches no mId, no item is highlighted.
            if (chaptersList.get(i).mId.equals(bookChapterId)) {
                itemView.setCurrentColor(true);
            }
            getLinearLayout(R.id.ll_index).addView(itemView);
        }
    }

    @Override
    public void dobusiness(Context mContext, int position) {
    }

    /**
     * The progress write is posted as a delayed task while the reader is started straight away, so
     * the write runs after the reader has been launched.
     */
    @Override
    public void onItemClick(View v, final int position) {
        // 延迟记录阅读进度到书架
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With no shelf record yet, a new Book is built from comicBean and saved; if the
                // details request has not filled comicBean, only a toast is shown and nothing is
                // stored.
                if (null == book) {
                    if (comicBean != null) {
                        book = new Book();
                        book.path = "";
                        book.book_id = comicBean.getmId();
                        book.url = "";
                        book.path_md5 = MD5Util.md5(mId + TrStatic.getUuid());
                        book.updated_at = TrStatic.getNowTimestamp();
                        book.created_at = TrStatic.getNowTimestamp();
                        book.uuid = TrStatic.getUuid();
                        book.img_url = comicBean.getCover();
                        book.title = comicBean.getName();
                        // The stored chapter is the URL at the tapped index of comicBean's chapter
                        // URL list, not the chapter mId.
                        book.chapter = comicBean.getChapters_url().get(position);
                        try {
                            dbBook.save(book);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        TrStatic.toasty("comicBean不能为空");
                    }
                } else if (comicBean != null) {
                    book.chapter = comicBean.getChapters_url().get(position);
                    try {
                        // For an existing record only the CHAPTER column is written.
                        dbBook.update(book, "CHAPTER");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                } else {
                    TrStatic.toasty("comicBean不能为空");
                }
            }
        }, 200L);

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The reader receives the tapped chapter's mId, the book's mId as bookMId, and comicBean
        // as an extra, which is null if the details have not loaded.
        bundle.putString("mId", chaptersList.get(position).getmId());
        bundle.putString("bookMId", mId);
        intent.putExtras(bundle);
        intent.putExtra("comicBean", comicBean);
        intent.setClass(thisActivity, BookVerticalChapterActivityM.class);
        thisActivity.startActivity(intent);
    }
}
