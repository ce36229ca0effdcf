/*
 * Drives the bookshelf's bottom edit panel in three modes: editing one book (name, a horizontal
 * strip of cover choices and push toggles), listing a folder's children as grid rows, and picking
 * a move target from a folder list. showBookEdit, showFolderContents and hideEditPanel open and
 * close it, toggling many activity views by id and running slide and fade animations. The open
 * book or folder lives in bookItem; showBookEdit must set it before the setup helpers run, and
 * hideEditPanel clears it only after syncCurrentPage has read it. In the cover strip, index 0 is
 * the book's own thumbnail, later indices are built-in styles, the second-to-last shows a custom
 * image from coverUrl, and the last opens an image browser.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tormelin.AnalyticsHelper;
import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookshelf.contract.BookshelfPresenter;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.ClearButtonBinder;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.dialog.ViewDialog;
import com.tormelin.zone.push.ChapterPushManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit panel controller that also serves as the drag host, so drag code can ask whether the panel
 * is open, which item it holds and which view it covers, and can close it.
 */
public class BookShelfEditPanel2 implements BookShelfDragController.DragHost {
    private BookShelfActivity activity;
    /**
     * Shared presenter taken from the activity at construction; renames, moves, folder creation
     * and cover page changes all go through it.
     */
    BookshelfPresenter presenter;
    private BookShelfActivity.ShelfGridConfig config;
    private ItemPickListener listener;
    /**
     * The book or folder being edited; null while the panel is closed, and every setup and click
     * handler reads it.
     */
    private BookshelfManager.BookshelfItem bookItem;
    private HorizontalScrollView coverScrollView;
    /**
     * Inflated cover strip; null until the first book is opened, then reused on each later open.
     */
    private ViewGroup coverContainer = null;
    /**
     * Row of hint markers; its i-th child is assumed to match the i-th cover cell in
     * coverContainer.
     */
    private ViewGroup hintLayout;
    private BookListAdapter folderAdapter;
    /**
     * Cover strip index now chosen; -1 until a book is opened.
     */
    private int selectedIndex = -1;
    /**
     * Cover strip index the book had when opened; syncCurrentPage pushes a change only when
     * selectedIndex differs from it.
     */
    private int originalIndex = -1;

    private View editPanel;
    private ViewGroup editMainView;

    private String bookName;

    private View.OnLongClickListener longClickListener;

    /**
     * Replaces the long-click handler that BookListAdapter puts on each cell it builds afterwards;
     * rows already built keep the old handler.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Looks up the main edit view and the sliding panel once, so the activity's layout with these
     * ids must already be set when this runs.
     */
    public BookShelfEditPanel2(BookShelfActivity activity, ItemPickListener listener, BookShelfActivity.ShelfGridConfig config, View.OnLongClickListener longClickListener){
        this.activity = activity;
        this.presenter = activity.getPresenter();
        this.editMainView = (ViewGroup) activity.findViewById(R.id.shelf_edit_main_view);
        this.listener = listener;
        this.config = config;
        this.longClickListener = longClickListener;
        editPanel = activity.findViewById(R.id.edit_panel);
    }

    /**
     * Shows the cover strip for a file and preselects its current cover. showBookEdit assigns
     * coverScrollView first, because this method reads it right away.
     */
    private void showCoverEditPanel() {
        coverScrollView.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.VISIBLE);

        // The strip layout is inflated only on the first open; later opens reuse the same child so
        // the cells are not stacked twice.
        if (coverScrollView.getChildCount() == 0) {
            coverContainer = (ViewGroup) View.inflate(activity, R.layout.shelf_edit_cover_panel_layout, null);
            coverScrollView.addView(coverContainer);
        } else {
            coverContainer = (ViewGroup) coverScrollView.getChildAt(0);
        }

        hintLayout = (ViewGroup) activity.findViewById(R.id.cover_edit_hint_layout);
        coverScrollView.setVisibility(View.VISIBLE);
        editMainView.setVisibility(View.VISIBLE);
        hintLayout.setVisibility(View.VISIBLE);

        ImageView coverView = (BookShelfImageView) coverContainer.findViewById(R.id.shelf_book_originl_cover);
        ImageView hintView = hintLayout.findViewById(R.id.hint_select_drfault);

        // The thumbnail cell appears only when thumbnailPath points to a file that exists on disk;
        // otherwise that cell and its hint are hidden.
        String defaultCoverUrl = bookItem.thumbnailPath;
        if (defaultCoverUrl != null && new File(defaultCoverUrl).exists()) {
            // 显示原图封面
            ((View)coverView.getParent()).setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            DrawablePulloverHolder.getPuller().pullForImageView(defaultCoverUrl, coverView);
            // Sizes the thumbnail cell to the intrinsic size of the default cover drawable so it
            // lines up with the style cells.
            ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
            Drawable localDrawableCover = ContextCompat.getDrawable(ApplicationInit.appContext, R.drawable.shelf_default_cover);
            layoutParams.width = localDrawableCover.getIntrinsicWidth();
            layoutParams.height = localDrawableCover.getIntrinsicHeight();
            hintView.setVisibility(View.VISIBLE);

            // Books in a local format start on the thumbnail cell (index 0); the rest start on
            // their stored style shifted by one, e.g. style 2 selects cell 3.
            if (BookshelfCoverCache.getInstance().isLocalFormat(bookItem)) {
                originalIndex = 0;
            } else {
                originalIndex = BookshelfCoverCache.getInstance().getCoverStyle(bookItem) + 1;
            }
        } else {
            coverView.setVisibility(View.GONE);
            // 隐藏原图封面
            ((View)coverView.getParent()).setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            // With no thumbnail, cell 0 is hidden, so a style of -1 would point at it; the check
            // below moves that case to cell 1, the first built-in style.
            originalIndex = BookshelfCoverCache.getInstance().getCoverStyle(bookItem) + 1;
            if (originalIndex == 0) {
                // 设置默认封面
                originalIndex = 1;
            }
        }

        // Both indices start equal, so closing without a tap sends no page change.
        selectedIndex = originalIndex;
        // Hints are refreshed before scrolling so the selected cell is marked and each visible
        // cell carries its index tag and click handler.
        refreshCoverHints();
        scrollToSelected();
    }

    /**
     * Fills the title label and the hidden edit box with the localized name and wires
     * tap-to-rename and keyboard commit.
     */
    private void setupNameEditor() {
        activity.findViewById(R.id.edit_with_clean).setVisibility(View.GONE);
        EditText edit = (EditText) activity.findViewById(R.id.edit_view);
        final TextView text = (TextView) activity.findViewById(R.id.book_edit_name);

        text.setText(LocaleHelper.localizeText(bookName));
        text.setVisibility(View.VISIBLE);

        edit.setText(LocaleHelper.localizeText(bookName));
        activity.findViewById(R.id.edit_with_clean).setVisibility(View.INVISIBLE);

        final View cleanView = activity.findViewById(R.id.edit_with_clean);

        ClearButtonBinder.bindClearButton(cleanView);

        // Files for which AppUtils.isNdlFile is false get a white title; the rest get gray, and
        // tapping a gray title shows a toast instead of opening the editor.
        if (!AppUtils.isNdlFile(bookItem.getFile())) {
            text.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            text.setTextColor(activity.getResources().getColor(R.color.common_gray));
        }

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtils.isFrameEnabled rejects the tap (checked against a 500 ms window
                // for this view), neither the toast nor the rename runs; only tracking does.
                if (AppUtils.isFrameEnabled(v.hashCode(), 500)) {
                    if (bookItem == null || AppUtils.isNdlFile(bookItem.getFile())) {
                        ToastHelper.queueShortRes(R.string.hint_rename_bookonline);
                    } else {
                        startRename();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The IME_NULL and IME_ACTION_DONE actions hide the keyboard and commit the rename; true
        // is returned for every action, so none is passed on.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    AppUtils.hideKeyboard(view);
                    finishRename();
                }

                return true;
            }
        });

    }

    /**
     * Shows the two push toggles only for a book file whose record has resType 5 and whose chapter
     * push is not muted; in every other case both panels stay hidden.
     */
    private void setupPushPanel() {
        if (bookItem == null || editMainView == null)
            return;

        final View pushShelfPanel = editMainView.findViewById(R.id.panel_push_book_shelf);
        final View pushChapterPanel = editMainView.findViewById(R.id.panel_push_chapter);

        // Both panels are hidden first, so a book opened after one that showed them starts hidden
        // too.
        pushShelfPanel.setVisibility(View.GONE);
        pushChapterPanel.setVisibility(View.GONE);

        if (NdlBookHelper.isNdlFile(bookItem.path)) {
            final BookRecord record = NdlBookHelper.readBookShelfItem(bookItem.path);
            if (record != null && record.resType == 5 && !ChapterPushManager.isChapterPushMuted(record.bookId)) {

                pushShelfPanel.setVisibility(View.VISIBLE);
                pushChapterPanel.setVisibility(View.VISIBLE);

                // A missing push entry resets the record's pushState to 0 and defaults the shelf
                // toggle on and the chapter toggle off.
                BookRecord chapterPush = ChapterPushManager.findChapterPush(record.bookId);
                if (chapterPush == null)
                    record.pushState = 0;
                boolean autoPushBookShelf = chapterPush == null || chapterPush.pushToShelf;
                boolean autoPushChapter = chapterPush != null && chapterPush.notifyChapterPush;

                final View btnPushBookShelf = editMainView.findViewById(R.id.btn_push_shelf);
                btnPushBookShelf.setSelected(autoPushBookShelf);
                // Shelf toggle: each tap computes the opposite of the button's current state
                // (selected gives 0, unselected gives 1), saves it through ChapterPushManager and
                // updates the button at once.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    // Last value sent; starting at -1 lets the first tap through, and a repeat of
                    // the same value is skipped.
                    private int tempShelfTag = -1;
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        if (btnPushBookShelf != null){
                            int temp = btnPushBookShelf.isSelected() ? 0 : 1;
                            if (tempShelfTag != temp) {
                                ChapterPushManager.updateChapterPush(record, temp ==1);
                                if (btnPushBookShelf != null) {
                                    btnPushBookShelf.setSelected(temp ==1);
                                }
                                tempShelfTag = temp;
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                };

                // The panel row and its button share one listener, and therefore one tempShelfTag,
                // so tapping either toggles the same setting.
                editMainView.findViewById(R.id.panel_push_book_shelf).setOnClickListener(onClickListener);
                btnPushBookShelf.setOnClickListener(onClickListener);

                final View btnPushChapter = editMainView.findViewById(R.id.btn_push_chapter);
                btnPushChapter.setSelected(autoPushChapter);
                // Chapter toggle: unlike the shelf toggle, the button changes only after the
                // server accepts the new state.
                View.OnClickListener onClickListener1 = new View.OnClickListener() {

                    private int tempChapterTag = -1;

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {

                        // Taps rejected by AppUtils.isFrameEnabled within a 2000 ms window for
                        // this view still get tracked but send no request.
                        if(!AppUtils.isFrameEnabled(view.hashCode(), 2000)){
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }

                        if (btnPushChapter != null){
                            int temp = btnPushChapter.isSelected() ? 0 : 1;
                            if(tempChapterTag != temp){
                                // Builds a request carrying the book id and the wanted state (0
                                // off, 1 on) and sends it through NetDataManager.
                                NetWriter netWriter = new NetWriter();
                                netWriter.append("BookIDS", record.bookId);
                                netWriter.append("StateType", temp);
                                String url = netWriter.url(70006);
                                NetDataManager net = new NetDataManager();
                                net.requestData(DataSourceType.ACT, 7001, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                                    @Override
                                    public void onPulled(int forwardType, ProtocolData.BaseResponse resultData, DataResult dataResult) {
                                        // A null response returns silently: no toast, no saved
                                        // state, button unchanged.
                                        if (resultData == null)
                                            return;

                                        // Only a resultState of 10000 saves the state locally,
                                        // reschedules, flips the button and records
                                        // tempChapterTag; any other value leaves everything as it
                                        // was and shows an error toast.
                                        if(resultData.resultState == 10000){
                                            ChapterPushManager.saveChapterPushAndReschedule(record, temp ==1);
                                            if (btnPushChapter != null) {
                                                btnPushChapter.setSelected(temp ==1);
                                            }
                                            tempChapterTag = temp;
                                        }else{
                                            ToastHelper.queueShortRes(R.string.notify_me_by_new_chapter_error);
                                        }
                                        return;
                                    }

                                    @Override
                                    public void onError(int sourceType, int dataType, DataResult dataResult) {
                                        ToastHelper.queueShortRes(R.string.notify_me_by_new_chapter_error);
                                        return;
                                    }

                                    @Override
                                    public void onException(int sourceType, int dataType, DataResult dataResult, Throwable throwable) {
                                        // Exceptions go to DataListenerHelper instead of being
                                        // handled here.
                                        DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, throwable);
                                    }
                                }, true);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                };

                editMainView.findViewById(R.id.panel_push_chapter).setOnClickListener(onClickListener1);
                btnPushChapter.setOnClickListener(onClickListener1);
            }
        } else {
            pushShelfPanel.setVisibility(View.GONE);
            pushChapterPanel.setVisibility(View.GONE);
        }

        // When this product flag is set, the chapter toggle is always hidden, whatever the earlier
        // checks chose.
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
            pushChapterPanel.setVisibility(View.GONE);
        }

        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
            pushChapterPanel.setVisibility(View.GONE);
        }

        // Shrinks the shelf label on one device model; see adjustPushLabelSize.
        adjustPushLabelSize();

    }

    /**
     * Redraws the selection state of each cover cell and binds its index tag and click handler;
     * cells whose image is GONE get neither.
     */
    private void refreshCoverHints() {
        // Style names, where entry i-1 labels cell i; cell 0 is the thumbnail and gets no label.
        final String[] styleHints = ApplicationInit.appContext.getResources().getStringArray(R.array.book_cover_name_list);

        int count = coverContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each cell is a container whose first child is the image view.
            BookShelfImageView imageView = (BookShelfImageView) ((ViewGroup) coverContainer.getChildAt(i)).getChildAt(0);
            hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_normal);
            hintLayout.getChildAt(i).setVisibility(View.GONE);
            if (imageView.getVisibility() != View.GONE) {
                if (selectedIndex == i) {
                    hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_selected);
                    imageView.setSelected(true);
                } else {
                    imageView.setSelected(false);
                }
                if (i != 0) {
                    imageView.setText(styleHints[i - 1]);
                }
                imageView.setTag(i);
                imageView.setOnClickListener(coverClickListener);
                imageView.invalidate();
            }

            // The second-to-last cell holds the custom cover: it is shown with the image from
            // coverUrl when that URL is non-empty and hidden otherwise.
            if (i == count-2) {
                if (!TextUtils.isEmpty(bookItem.coverUrl)) {
                    coverContainer.getChildAt(i).setVisibility(View.VISIBLE);
                    Drawable drawable = BookshelfCoverCache.getInstance().loadFileDrawable(bookItem.coverUrl);
                    imageView.setImageDrawable(drawable);
                } else {
                    coverContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Checks the ".ndl" extension on the lower-cased path, so ".NDL" is caught too.
     */
    private boolean isNotNdl() {
        String fileName = this.bookItem.path.toLowerCase();
        return !fileName.endsWith(".ndl");
    }

    /**
     * 适配部分机型(meizu_m9)标签显示不完整问题
     */
    private void adjustPushLabelSize() {
        // Only when Build.MODEL equals this exact string is the shelf push label set to 13sp.
        if ("meizu_m9".equals(Build.MODEL)) {
            TextView shelfPushLabel = (TextView) editMainView.findViewById(R.id.label_push_shelf);
            shelfPushLabel.setTextSize(13);
        }
    }

    /**
     * Closes the panel; animated false skips the slide and top fade, but the main view still fades
     * out because that animation is always started.
     */
    public void hideEditPanel(boolean animated) {
        // Closing a folder calls the activity's onBeforeShelfLoad, unless touch is locked at that
        // moment.
        if (bookItem != null && bookItem.isFolder()) {
            if (!activity.isTouchLocked()) {
                activity.onBeforeShelfLoad();
            }
        }

        activity.setTouchLocked(false);

        // Must run before bookItem is cleared below, because it reads bookItem to decide whether a
        // cover change should be sent.
        syncCurrentPage();

        bookItem = null;
        // Dropping the adapter makes the next folder open build a fresh one.
        folderAdapter = null;

        final Animation anim = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
        anim.setDuration(300);
        // Clearing first stops any running open animation so the close animation starts from a
        // known state.
        editPanel.clearAnimation();
        if (animated) editPanel.startAnimation(anim);
        editPanel.setVisibility(View.GONE);

        final Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        fadeOut.setDuration(600);
        activity.findViewById(R.id.edit_book_top).clearAnimation();
        if (animated) activity.findViewById(R.id.edit_book_top).startAnimation(fadeOut);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.GONE);

        activity.findViewById(R.id.shelf_edit_main_view).clearAnimation();
        activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeOut);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
    }

    /**
     * Title shown for an item: folders use fileName, files use their file name up to the last dot,
     * and null gives an empty string.
     */
    public static String getBookTitle(BookshelfManager.BookshelfItem book) {
        if (book == null)
            return "";

        if (book.isFolder()) {
            return book.fileName;
        } else {
            String fileName = book.getFile().getName();
            int dot = fileName.lastIndexOf('.');
            // Requiring dot > 0 keeps names that start with a dot whole; "novel.v2.txt" becomes
            // "novel.v2" and ".hidden" stays ".hidden".
            if (dot > 0) {
                fileName = fileName.substring(0, dot);
            }
            return fileName;
        }
    }

    /**
     * Binds one cell in a folder row: name, card-sized background, remark, tag and cover. position
     * is the item's index in the full list, not the row index.
     */
    public void bindBookView(View view, final BookshelfManager.BookshelfItem book, final int position) {
        BookshelfUtils.bindBookName(book, (TextView) view.findViewById(R.id.book_name), calcCoverWidth());

        BookShelfImageView imageView = (BookShelfImageView) view.findViewById(R.id.shelf_cover);

        View bgView = view.findViewById(R.id.book_cover_bg);

        if (null != bgView) {
            bgView.getLayoutParams().width = config.cardWidth;
            bgView.getLayoutParams().height = config.cardHeight;
        }

        imageView.setCurrentBookShelfItem(book);
        imageView.setText(getBookTitle(book));

        TextView remark = (TextView) view.findViewById(R.id.supportDes);
        if (!TextUtils.isEmpty(book.remark)) {
            remark.setText(book.remark);
            remark.setVisibility(View.VISIBLE);
        } else {
            remark.setVisibility(View.GONE);
        }

        // A ShelfEntry tag already on the view is updated in place; a new one is created only for
        // a fresh view.
        Object tag = imageView.getTag();
        if (tag instanceof ShelfEntry) {
            ShelfEntry coverEntry = (ShelfEntry) tag;
            coverEntry.setPosition(position);
            coverEntry.setBook(book);
        } else {
            imageView.setTag(new ShelfEntry(position, book, ""));
        }

        // Folders hide the title overlay on the image; files show it unless a cached cover bitmap
        // replaces it.
        if (book.isFolder()) {
            imageView.setTextShow(false);
        } else {
            imageView.setTextShow(true);

            // Local formats use a cached cover bitmap when there is one; with no bitmap they fall
            // back to the generic cover drawable, title still shown.
            if (BookshelfCoverCache.getInstance().isLocalFormat(book)) {
                Bitmap cover = BookshelfCoverCache.getInstance().loadCachedCover(book, true);
                if (cover != null) {
                    imageView.setImageBitmap(cover);
                    imageView.setTextShow(false);
                } else {
                    imageView.setImageDrawable(BookshelfCoverCache.getInstance().getCoverDrawable(book));
                }
            } else {
                imageView.setImageDrawable(BookshelfCoverCache.getInstance().getCoverDrawable(book));

                // Other books show the generic drawable first, then a ShelfImageTarget is created
                // for this view and book and enabled.
                ShelfImageTarget imageTarget = new ShelfImageTarget(imageView, null);
                imageTarget.setBook(book);
                imageTarget.setEnabled(true);
            }
        }
    }

    /**
     * Folder mode of the edit view: hides the cover strip, push toggles, hints, title and shortcut
     * button, then lists bookItem's children two rows high.
     */
    public void showFolderList() {
        if (coverScrollView != null) {
            coverScrollView.setVisibility(View.GONE);
        }

        if (editMainView != null) {
            editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
            editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
        }

        activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.GONE);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);

        // The adapter is kept between calls so getFolderAdapter and refreshFolderList work on the
        // same instance.
        if (folderAdapter == null) {
            folderAdapter = new BookListAdapter();
        }

        ArrayList<BookshelfManager.BookshelfItem> children = bookItem.getChildren();

        folderAdapter.setItems(children);

        final ListView listView = (ListView) activity.findViewById(R.id.folder_file_list);
        listView.setAdapter(folderAdapter);

        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list is set to exactly two rows of config.itemHeight, whatever the number of
        // children.
        param.height = config.itemHeight * 2;
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;

        listView.setLayoutParams(param);

        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);

    }

    /**
     * Maximum width for a book name: a third of the screen width less two side margins, less a
     * gap, capped. If dpToPxInt(10) is 30, dpToPxInt(6) is 18 and dpToPx(110) is 330, a 1080 px
     * screen gives (1080 - 60) / 3 - 18 = 322, below the 330 cap.
     */
    private int calcCoverWidth() {
        int width = (activity.getResources().getDisplayMetrics().widthPixels - AppUtils.dpToPxInt(10) * 2) / 3 - AppUtils.dpToPxInt(6);
        return width > AppUtils.dpToPx(110) ? (int) AppUtils.dpToPx(110) : width;
    }

    @Override
    public boolean isPanelShowing() {
        return isEditMainVisible();
    }

    @Override
    public BookshelfManager.BookshelfItem getEditingItem() {
        return bookItem;
    }

    @Override
    public View getEditPanel() {
        return editPanel;
    }

    @Override
    public void hidePanel() {
        hideEditPanel(true);
    }

    /**
     * Callback for the shortcut button; it receives the item that was being edited.
     */
    interface ItemPickListener {
        void onBookSelected(BookshelfManager.BookshelfItem book);
    }

    /**
     * Opens the panel for a book or folder. bookItem and bookName are set first because
     * setupNameEditor and the cover and push setup read them.
     */
    public void showBookEdit(BookshelfManager.BookshelfItem book) {
        this.bookItem = book;
        this.bookName = getBookTitle(book);

        setupNameEditor();

        // Files get the cover strip and push toggles; anything else gets the folder child list.
        if (bookItem.isFile()) {
            // coverScrollView is assigned here, before showCoverEditPanel uses it.
            coverScrollView = (HorizontalScrollView) editMainView.findViewById(R.id.container_view_edit_cover);
            showCoverEditPanel();
            setupPushPanel();
        } else {
            showFolderList();
        }

        activity.findViewById(R.id.no_book).setVisibility(View.GONE);

        final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn.setDuration(600);
        activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeIn);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.add_foder).setVisibility(View.GONE);
        activity.findViewById(R.id.up_level).setVisibility(View.GONE);
        activity.findViewById(R.id.to_home).setVisibility(View.GONE);
        activity.findViewById(R.id.title_bg_center).setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        anim.setDuration(300);
        editPanel.startAnimation(anim);
        editPanel.setVisibility(View.VISIBLE);

        final Animation fadeIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn2.setDuration(600);
        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn2);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.edit_book_top).setOnClickListener(editTopClickListener);
        EditText editText = (EditText) activity.findViewById(R.id.edit_view);
        // Runs after setupNameEditor, so the edit box ends up holding the raw title while the
        // label keeps the localized one.
        editText.setText(bookName);

        // Registering a listener makes the main view clickable, so taps on its empty area stop
        // there instead of reaching views beneath.
        activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(blankClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(newShortcutClickListener);
        activity.findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.book_edit_name).setVisibility(View.VISIBLE);

    }

    /**
     * Sends the chosen cover to the presenter as a page index, only for files whose selection
     * moved from the opening one. Both branches pass selectedIndex - 1, so cell 3 sends 2 and cell
     * 0 sends -1.
     */
    private void syncCurrentPage() {
        if (bookItem != null && bookItem.isFile() && selectedIndex != originalIndex) {
            if (BookshelfCoverCache.getInstance().hasCachedCover(bookItem)) {
                presenter.onPageChanged(selectedIndex == 0 ? -1 : selectedIndex - 1);
            } else {
                presenter.onPageChanged(selectedIndex - 1);
            }
        }
    }

    /**
     * Move-target mode: shows the given folders as grid rows, where tapping one asks to move
     * there, plus add-folder, up-level and home controls.
     */
    public void showFolderContents(List<BookshelfManager.BookshelfItem> list, boolean isRootFolder) {
        if (coverScrollView != null) {
            coverScrollView.setVisibility(View.GONE);
        }

        if (editMainView != null) {
            editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
            editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
        }

        activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text).setVisibility(View.GONE);
        activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.title_bg_center).setVisibility(View.GONE);

        activity.findViewById(R.id.add_foder).setVisibility(View.VISIBLE);

        View rightView = activity.findViewById(R.id.tab_right);
        // Below the root, the up and home buttons appear and the right tab takes the remaining
        // width (weight 1, width 0); at the root the tab wraps its content.
        if (!isRootFolder) {
            activity.findViewById(R.id.up_level).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.up_level).setOnClickListener(upLevelClickListener);

            activity.findViewById(R.id.to_home).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.to_home).setOnClickListener(toHomeClickListener);

            if (rightView != null) {
                LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                rightParams.weight = 1;
                rightParams.width = 0;
            }

        } else {
            activity.findViewById(R.id.up_level).setVisibility(View.GONE);
            activity.findViewById(R.id.to_home).setVisibility(View.GONE);
            if (rightView != null) {
                LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rightView.getLayoutParams();
                rightParams.weight = 0;
                rightParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        activity.findViewById(R.id.add_foder).setOnClickListener(addFolderClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);

        // A local adapter, separate from the folderAdapter field, so getFolderAdapter and
        // refreshFolderList do not see this list.
        BookGridAdapter folderAdapter = new BookGridAdapter();

        folderAdapter.setItems(list);

        final ListView listView = (ListView) activity.findViewById(R.id.folder_file_list);
        listView.setAdapter(folderAdapter);

        final LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) listView.getLayoutParams();
        param.height = config.itemHeight * 2;
        param.width = ViewGroup.LayoutParams.MATCH_PARENT;

        listView.setLayoutParams(param);

        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);

        final Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn.setDuration(600);
        activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeIn);
        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.in_from_bottom);
        anim.setDuration(300);
        editPanel.startAnimation(anim);
        editPanel.setVisibility(View.VISIBLE);

        final Animation fadeIn2 = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        fadeIn2.setDuration(600);
        activity.findViewById(R.id.edit_book_top).startAnimation(fadeIn2);
        activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

        // An empty list hides the list view and gives the no-book view the same two-row layout
        // params, so it fills the same space.
        if (list.size() == 0) {
            activity.findViewById(R.id.no_book).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_book).setLayoutParams(param);
            listView.setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.no_book).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        activity.findViewById(R.id.edit_book_top).setOnClickListener(editTopClickListener);
        // The name label and edit box are hidden here; showBookEdit makes them visible again.
        activity.findViewById(R.id.edit_view).setVisibility(View.GONE);
        activity.findViewById(R.id.book_edit_name).setVisibility(View.GONE);

        activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(blankClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(newShortcutClickListener);

    }

    /**
     * Visibility of the main edit view is the only state used to tell whether the panel is open.
     */
    public boolean isEditMainVisible() {
        return activity.findViewById(R.id.shelf_edit_main_view).getVisibility() == View.VISIBLE;
    }

    /**
     * True only while the panel is open and the shortcut button is visible, which happens in book
     * mode.
     */
    public boolean isShortcutVisible() {
        return isEditMainVisible() && activity.findViewById(R.id.btn_create_book_shortcut).getVisibility() == View.VISIBLE;
    }

    /**
     * Only a RESULT_OK result with request code 1020, the code coverClickListener uses when it
     * opens the image browser, is handled; other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1020: {
                    // Reads the updated item from the "newItem" extra, shows its coverUrl through
                    // the presenter and then refreshes the custom cover cell.
                    BookshelfManager.BookshelfItem newBook = (BookshelfManager.BookshelfItem) data.getExtras().getSerializable("newItem");
                    presenter.showToast(newBook.coverUrl);
                    refreshCover();
                    break;
                }
            }
        }
    }

    /**
     * Rebinds the current folder's children and notifies the list; does nothing unless a folder is
     * open.
     */
    public void refreshFolderList() {
        if (bookItem != null && bookItem.isFolder()) {
            ArrayList<BookshelfManager.BookshelfItem> children = bookItem.getChildren();
            if (folderAdapter == null) {
                folderAdapter = new BookListAdapter();
            }
            folderAdapter.setItems(children);
            folderAdapter.notifyDataSetChanged();
        }
    }

    public BookListAdapter getFolderAdapter() {
        return folderAdapter;
    }

    /**
     * Refreshes the custom cover cell (second-to-last) from bookItem.coverUrl while the panel is
     * visible. It assumes the cover strip was built, since coverContainer is read without a null
     * check.
     */
    public void refreshCover() {
        if (activity.findViewById(R.id.shelf_edit_main_view).getVisibility() == View.VISIBLE) {
            int child = coverContainer.getChildCount();
            BookShelfImageView imageView = (BookShelfImageView) ((ViewGroup) coverContainer.getChildAt(child - 2)).getChildAt(0);
            if (!TextUtils.isEmpty(bookItem.coverUrl)) {
                coverContainer.getChildAt(child - 2).setVisibility(View.VISIBLE);

                imageView.setImageDrawable(BookshelfCoverCache.getInstance().getCoverDrawable(bookItem));

                // A programmatic click runs coverClickListener, which selects this cell, updates
                // the book's cover fields and notifies the presenter.
                imageView.performClick();
            } else {
                coverContainer.getChildAt(child - 2).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation before moving to the folder at path. The first button only dismisses;
     * the second asks the presenter to save there and closes the panel on success.
     */
    public void showMoveDialog(final String path) {
        //弹出提示对话框
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        final TextView tv = new TextView(activity);
        tv.setTextColor( activity.getResources().getColor(R.color.common_black));
        tv.setTextSize(  20);

        tv.setPadding(20, 10, 10, 10);
        tv.setText(R.string.move_hite);

        LinearLayout.LayoutParams param1 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        param1.leftMargin = AppUtils.getFrameDpInt(15.0f);
        param1.rightMargin = AppUtils.getFrameDpInt(15.0f);

        layout.addView(tv, param1);

        final ViewDialog dialog = new ViewDialog(activity, R.string.download_title, layout,
                R.string.cancel, R.string.common_btn_confirm);
        dialog.setListener(new ViewDialog.ResultListener() {

            @Override
            public void onButton1(int which) {
                dialog.dismiss();

            }
            @Override
            public void onButton2(int which) {

                // With no presenter, the confirm button does nothing and the dialog is left as it
                // is.
                if (presenter != null) {
                    presenter.saveBook(path, new BookshelfPresenter.ActionCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess() {
                            //保存成功后关闭编辑窗口。
                            hideEditPanel(true);
                        }
                    });

                }

            }
        });

        dialog.show();

    }

    /**
     * Reports an analytics event with a fixed id and label, then opens the folder-name dialog.
     */
    View.OnClickListener addFolderClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "SJ-WJJ-001", "书架-生成文件夹");

            createFolderDialog().show();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }


    };

    /**
     * Moves the item to the shelf root, after confirmation.
     */
    View.OnClickListener toHomeClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            showMoveDialog(AppConfig2.rootBookClass);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Asks the presenter to reload the shelf's books.
     */
    View.OnClickListener upLevelClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            presenter.loadBooks();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Tapping the top bar commits the rename if the edit box is open and closes the panel
     * otherwise; taps rejected by isFrameEnabled within 1000 ms do neither.
     */
    private View.OnClickListener editTopClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            View view = activity.findViewById(R.id.edit_with_clean);
            if (view.getVisibility() == View.VISIBLE) {
                finishRename();
            } else {
                hideEditPanel(true);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener blankClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Hands the item being edited to the ItemPickListener; the shortcut button showing it is
     * visible only in book mode.
     */
    private View.OnClickListener newShortcutClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            listener.onBookSelected(bookItem);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Tapping a cover cell: every cell but the last selects that cover; the last opens the image
     * browser to choose a custom one.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            BookShelfImageView imageView = (BookShelfImageView) v;
            // The index comes from the tag that refreshCoverHints set, so cells whose image was
            // GONE during that pass have no usable tag.
            selectedIndex = (Integer) imageView.getTag();
            if (selectedIndex < coverContainer.getChildCount() - 1) {
                int count = coverContainer.getChildCount();
                for (int i = 0; i < count; i++) {
                    View hintView = hintLayout.getChildAt(i);
                    ViewGroup group = (ViewGroup) coverContainer.getChildAt(i);
                    BookShelfImageView child = (BookShelfImageView) group.getChildAt(0);
                    hintView.setBackgroundResource(R.drawable.hint_normal);
                    hintView.setVisibility(View.GONE);
                    if (child.getVisibility() != View.GONE) {
                        if (selectedIndex == i) {
                            hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_selected);
                            child.setSelected(true);

                            // Cell 0 sets shelfKind 0 and coverType -1; any other cell k sets
                            // shelfKind 2 and coverType k - 1, e.g. cell 3 gives coverType 2.
                            if (selectedIndex == 0) {
                                bookItem.shelfKind = 0;
                                bookItem.coverType = -1;
                            } else {
                                bookItem.shelfKind = 2;
                                bookItem.coverType = selectedIndex - 1;
                            }
                        } else {
                            child.setSelected(false);
                        }
                        child.invalidate();
                    }
                }

                hintLayout.invalidate();
                // Sends the new page to the presenter and then redraws the shelf grid so it shows
                // the changed cover fields.
                syncCurrentPage();

                activity.adapter.notifyDataSetChanged();
            } else {
                // The current item goes in the "curBookShelfItem" extra; the result comes back to
                // onActivityResult with request code 1020.
                Intent intent = new Intent(activity, FileImageBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("curBookShelfItem", bookItem);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 1020);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Scrolls the strip so the selected cell is at its left edge; an index outside the cells
     * leaves the scroll position alone.
     */
    private void scrollToSelected() {
        final int count = coverContainer.getChildCount();
        if (selectedIndex >= 0 && selectedIndex < count) {
            // Posting waits until layout has run, so getLeft returns real positions and not zeros.
            coverScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // The offset is measured from the first cell, so any padding before it is not
                    // scrolled past.
                    int scrollX = coverContainer.getChildAt(selectedIndex).getLeft() - coverContainer.getChildAt(0).getLeft();
                    coverScrollView.scrollTo(scrollX, 0);
                }
            });
        }
    }

    /**
     * Swaps the name label for the edit box, seeded with the label's current text. A second call
     * while the box is visible only reseeds the text and starts no animation.
     */
    private void startRename() {
        final View cleanView = activity.findViewById(R.id.edit_with_clean);
        final TextView label = (TextView) activity.findViewById(R.id.book_edit_name);
        label.setVisibility(View.GONE);

        final EditText edit = (EditText) cleanView.findViewById(R.id.edit_view);
        edit.setText(label.getText());

        if (cleanView.getVisibility() == View.VISIBLE) {
            return;
        }

        // The box grows horizontally from 1% to full width around its center over 200 ms, shown as
        // soon as the animation starts.
        ScaleAnimation anim = new ScaleAnimation(
                0.01F, 1.0F, 1.0F, 1.0F,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

        anim.setDuration(200);
        anim.setFillAfter(false);
        anim.setInterpolator(activity, android.R.anim.decelerate_interpolator);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                cleanView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                EditText edit = (EditText) cleanView.findViewById(R.id.edit_view);
                edit.requestFocus();
                // After the animation, the edit box is focused with the cursor after the last
                // character; AppUtils.clearViewFocusState is then called on it.
                edit.setSelection(edit.getText().length());// 把光标定位末尾
                AppUtils.clearViewFocusState(edit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        cleanView.startAnimation(anim);
    }

    /**
     * Ends editing: a non-empty entry replaces the label text and the label is shown again. An
     * empty entry keeps the old label text and is never sent.
     */
    private void finishRename() {
        final View cleanView = activity.findViewById(R.id.edit_with_clean);

        final TextView label = (TextView) activity.findViewById(R.id.book_edit_name);

        EditText edit = (EditText) cleanView.findViewById(R.id.edit_view);
        String newName = edit.getText().toString();
        if (!TextUtils.isEmpty(newName)) {
            label.setText(newName);
        }

        label.setVisibility(View.VISIBLE);

        // Collapse and rename run only when the edit box is visible, so a repeat call with the box
        // already closed changes only the label.
        if (cleanView.getVisibility() == View.VISIBLE) {
            AppUtils.hideKeyboard(cleanView.findViewById(R.id.edit_view));

            ScaleAnimation anim = new ScaleAnimation(
                    1.0F, 0.01F, 1.0F, 1.0F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);

            anim.setDuration(200);
            anim.setFillAfter(false);
            anim.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only when the collapse ends, so the shrinking box stays on
                    // screen while it animates.
                    cleanView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            cleanView.startAnimation(anim);

            // The move is requested only for a non-empty name that differs from bookName; newText
            // is read from the label, which now holds that name.
            if (!TextUtils.isEmpty(newName) && !newName.equals(bookName)) {
                final String newText = (String) label.getText();
                try {
                    // onStart puts the previous bookName back on the label, and onSuccess stores
                    // newText as bookName, which the next rename compares against.
                    presenter.moveBook(this.bookItem, newText, new BookshelfPresenter.ActionCallback() {
                        @Override
                        public void onSuccess() {
                            bookName = newText;
                        }

                        @Override
                        public void onStart() {
                            label.setText(bookName);
                        }
                    });
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a dialog that asks for a new folder name, checks it, and passes it to
     * presenter.downloadBook, closing the panel on success. The keyboard is requested for the
     * field before the dialog is shown.
     */
    private Dialog createFolderDialog() {
        LinearLayout createbook = (LinearLayout) View.inflate(activity, R.layout.createfolderview, null);
        EditText newfoldername = (EditText) createbook.findViewById(R.id.newfoldername);
        AppUtils.showKeyboard(activity, newfoldername, true);
        final ViewDialog dialog = new ViewDialog(activity, R.string.new_group, createbook, R.string.cancel, R.string.common_btn_confirm);
        dialog.setListener(new ViewDialog.ResultListener() {

            @Override
            public void onButton1(int which) {
                AppUtils.hideKeyboard(newfoldername);
            }

            @Override
            public void onButton2(int which) {
                AppUtils.hideKeyboard(newfoldername);

                String name = newfoldername.getText().toString();
                // Checks run in order: blank or whitespace-only, then forbidden characters or a
                // leading space, then more than 50 characters. Each failure shows its own toast
                // and stops, so "   " gets the empty-name toast.
                if (name.trim().equals("")) {
                    ToastHelper.queueLongText(activity.getString(R.string.Filenameempty));
                    return;
                }

                if (name.contains("/") || name.contains("\"") || name.contains("*") || name.startsWith(" ")) {
                    ToastHelper.queueLongText(activity.getString(R.string.filename_contain_special_word));
                    return;
                }

                if (name.length() > 50) {
                    String tips = activity.getString(R.string.filename_over_length);
                    ToastHelper.queueLongText(tips);
                    return;
                }

                presenter.downloadBook(name, new BookshelfPresenter.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        hideEditPanel(true);
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        });
        return dialog;
    }

    /**
     * Adapter for a folder's children in book mode: each row holds config.columnCount cells, and
     * each cell carries its book as tag for the long-click handler.
     */
    public class BookListAdapter extends BaseAdapter {

        /**
         * Starts as an empty list so getCount works before setItems is called.
         */
        private List<BookshelfManager.BookshelfItem> items = new ArrayList<>();
        private LinearLayout.LayoutParams itemLayoutParams = null;

        /**
         * One params object with weight 1 is shared by every cell, so the cells in a row split its
         * width evenly.
         */
        private LinearLayout.LayoutParams getItemLayoutParams() {
            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1;
            }

            return itemLayoutParams;
        }

        public String getString(int resId) {
            return activity.getString(resId);
        }

        public void setItems(List<BookshelfManager.BookshelfItem> items) {
            // A null list keeps the current items.
            this.items = items == null ? this.items : items;
        }

        private boolean allSelected = true;

        private TextView checkBox = null;


        @Override
        public int getCount() {
            // Row count is the item count divided by columns, rounded up: 7 items in 3 columns
            // give 2 + 1 = 3 rows.
            int count = items.size() / config.columnCount;
            if (items.size() % config.columnCount != 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items here are rows, so the row index stands in for both item and id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        View.OnClickListener checkListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (allSelected == true) {
                    checkBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
                    allSelected = false;
                } else {
                    checkBox.setBackgroundResource(R.drawable.checkbox_2_sel);
                    allSelected = true;
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row is built on every call; convertView is not reused.
            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setBackgroundColor(activity.getResources().getColor(R.color.common_background));

            // Row p covers items columnCount * p up to, but not including, columnCount * (p + 1);
            // for 7 items in 3 columns, row 2 binds item 6 and adds two invisible cells.
            for (int i = config.columnCount * position; i < (position + 1) * config.columnCount; i++) {
                View cellView = View.inflate(activity, R.layout.shelf_book_layout, null);
                if (i < items.size()) {
                    final BookshelfManager.BookshelfItem book = items.get(i);
                    cellView.setVisibility(View.VISIBLE);
                    cellView.setLayoutParams(getItemLayoutParams());
                    bindBookView(cellView, book, i);

                    cellView.setTag(book);
                } else {
                    cellView.setLayoutParams(getItemLayoutParams());
                    cellView.setVisibility(View.INVISIBLE);

                    cellView.setTag(null);
                }
                cellView.setOnLongClickListener(longClickListener);

                view.addView(cellView);

            }
            return view;
        }

    }

    /**
     * Adapter for the move-target list: the same row layout as BookListAdapter, but tapping a
     * cover asks to move into that item, and cells get no tag and no long-click handler.
     */
    public class BookGridAdapter extends BaseAdapter {

        /**
         * Null until setItems; showFolderContents sets it before attaching the adapter, because
         * getCount reads it directly.
         */
        private List<BookshelfManager.BookshelfItem> items;
        private LinearLayout.LayoutParams itemLayoutParams = null;

        public LinearLayout.LayoutParams getItemLayoutParams() {
            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1;
            }

            return itemLayoutParams;
        }

        public String getString(int resId) {
            return activity.getString(resId);
        }

        /**
         * Unlike BookListAdapter, a null list is stored as given.
         */
        public void setItems(List<BookshelfManager.BookshelfItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Rounds the row count up as in BookListAdapter, e.g. 4 items in 3 columns give 2
            // rows.
            int count = items.size() / config.columnCount;
            if (items.size() % config.columnCount != 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The ShelfEntry tag set in bindGridItem supplies the target's full path; a view without
         * that tag does nothing.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof ShelfEntry) {
                    ShelfEntry entry = (ShelfEntry) tag;
                    showMoveDialog(entry.getBook().getFullPath());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Binds remark, name and title like bindBookView, but loads no cover image and leaves the
         * background size as inflated.
         */
        private void bindGridItem(View view, final BookshelfManager.BookshelfItem book, final int position) {
            TextView remark = (TextView) view.findViewById(R.id.supportDes);
            if (!TextUtils.isEmpty(book.remark)) {
                remark.setText(book.remark);
                remark.setVisibility(View.VISIBLE);
            } else {
                remark.setVisibility(View.GONE);
            }

            BookshelfUtils.bindBookName(book, (TextView) view.findViewById(R.id.book_name), calcCoverWidth());

            BookShelfImageView imageView = (BookShelfImageView) view.findViewById(R.id.shelf_cover);
            imageView.setCurrentBookShelfItem(book);
            imageView.setText(getBookTitle(book));
            imageView.setOnClickListener(clickListener);

            Object tag = imageView.getTag();
            if (tag instanceof ShelfEntry) {
                ShelfEntry coverEntry = (ShelfEntry) tag;
                coverEntry.setPosition(position);
                coverEntry.setBook(book);
            } else {
                imageView.setTag(new ShelfEntry(position, book, ""));
            }

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LinearLayout view = new LinearLayout(activity);
            view.setOrientation(LinearLayout.HORIZONTAL);
            view.setBackgroundColor(activity.getResources().getColor(R.color.common_background));

            // Same slicing as BookListAdapter: row p takes items columnCount * p up to columnCount
            // * (p + 1), with invisible cells filling the rest of the last row.
            for (int i = config.columnCount * position; i < (position + 1) * config.columnCount; i++) {
                View cellView = View.inflate(activity, R.layout.shelf_book_layout, null);
                if (i < items.size()) {
                    final BookshelfManager.BookshelfItem book = items.get(i);
                    cellView.setVisibility(View.VISIBLE);
                    cellView.setLayoutParams(getItemLayoutParams());
                    bindGridItem(cellView, book, i);
                } else {
                    cellView.setLayoutParams(getItemLayoutParams());
                    cellView.setVisibility(View.INVISIBLE);
                }

                view.addView(cellView);

            }
            return view;
        }

    }
}
