/*
 * Shows the chapter list of an EPUB book and lets the user open a chapter in the text viewer.
 * onCreate reads the file path and chapter index from the intent, then onContentReady opens the
 * book on a background thread. PageHandler brings control back to onBookLoaded on the main thread.
 * onBookLoaded counts level-1 chapters, finds the page of the last-read chapter from reading
 * history and builds the list. Paging uses Integer.MAX_VALUE as the page size, so all level-1
 * chapters share page 1. Clicking a chapter starts the viewer and finishes this activity.
 */
package com.tormelin.bookread.epub;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookread.text.TextViewerIntents;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.ui.navbar.NavBarCallbacks;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EpubInfoActivity extends ContentActivity implements NavBarCallbacks.NightModeChecker {
    public static final int STATE_ALL = 0;
    public static final String REQUEST_INFO_CONTENT = "code_request_info_content";

    public static final int STATE_FREE = 1;
    private EpubBook bookInfo = null;

    /**
     * 1-based page number; refreshChapterList, the page buttons and goToPage all read and update
     * it.
     */
    private int currentPage = 1;
    private int chapterCount = 0;
    private EpubChapterAdapter adapter = null;
    private String filePath = null;
    /**
     * Index into bookInfo.getChapters() of the chapter to highlight, first taken from the intent
     * and then replaced by the reading-history match in onBookLoaded.
     */
    private int currentChapterIndex = -1;
    /**
     * For each page, the list index of its first level-1 chapter. onChapterItemClick adds this to
     * a row's chapter offset to get a book-wide index.
     */
    private ArrayList<Integer> pageStartIndexes = new ArrayList<Integer>();

    /**
     * Created while the activity is constructed, so its messages run on the main thread, where
     * onBookLoaded may touch views.
     */
    private PageHandler handler = new PageHandler(this);

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity alive.
     */
    private static class PageHandler extends Handler {
        private final WeakReference<EpubInfoActivity> activityRef;

        public PageHandler(EpubInfoActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Does nothing if the activity has already been collected.
            if (activityRef.get() != null) {
                activityRef.get().onBookLoaded();
            }
        }
    }

    /**
     * Passes the page count rounded up. For example, 5 chapters gives 5 / MAX_VALUE = 0 with a
     * remainder, so the total is 1; 0 chapters gives 0.
     */
    private void updatePageIndicator(int currentPage) {
        if (chapterCount % Integer.MAX_VALUE == 0) {
            /*页码*/
            this.updatePageInfo(currentPage, chapterCount / Integer.MAX_VALUE);
        } else {
            /*页码*/
            this.updatePageInfo(currentPage, chapterCount / Integer.MAX_VALUE + 1);
        }
    }

    /**
     * Runs once the background thread has set bookInfo. If the book has no chapter list, it shows
     * a toast and stops before any list is built.
     */
    private void onBookLoaded() {
        chapterCount = 0;

        if (bookInfo.getChapters() == null) {
            ToastHelper.queueShortText(getString(R.string.epub_resolve_failed));
            return;
        }

        // Only level-1 chapters are counted; a level-1 chapter is recorded as a page start
        // whenever the count so far is a multiple of the page size.
        int count = bookInfo.getChapters().size();
        for (int i = 0; i < count; i++) {
            if (bookInfo.getChapters().get(i).getLevel() == 1) {
                if (chapterCount % Integer.MAX_VALUE == 0) {
                    pageStartIndexes.add(i);
                }
                chapterCount++;
            }
        }

         /*页码*/
        if (chapterCount > Integer.MAX_VALUE) {
            /*有分页*/
            floorLayout.setVisibility(View.VISIBLE);
        } else {
            floorLayout.setVisibility(View.GONE);
        }

        ReadingDatabase database = DatabaseManager.getShelfDatabase();
        Cursor cursor = null;
        try {
            cursor = database.queryHistoryByFile(bookInfo.getFilePath());
            if (cursor != null && cursor.getCount() >= 1) {
                cursor.moveToFirst();
                // Keeps only the text after the last '/' of column 8, then matches it against the
                // ends of the chapter file paths.
                String name = cursor.getString(8);
                name = name.substring(name.lastIndexOf('/') + 1);

                //查找阅读历史对应的章节
                for (int i = 0; i < bookInfo.getChapters().size(); i++) {
                    if (bookInfo.getChapters().get(i).getFilePath().endsWith(name)) {
                        currentChapterIndex = i;
                        // Walks back from the last page start to the first start that is not after
                        // the chapter, then adds one because currentPage is 1-based.
                        if (pageStartIndexes.size() > 1) {
                            //从后往前确定页码
                            for (currentPage = pageStartIndexes.size() - 1;
                                 currentChapterIndex < pageStartIndexes.get(currentPage) && currentPage >= 0; currentPage--) {

                            }

                            /*currentPage在函数中时从0开始计数*/
                            currentPage++;
                        }
                        // Only the first chapter whose path matches is used.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        //更新当前页码信息
        this.updatePageIndicator(currentPage);

        // Passes true so the list scrolls to the restored chapter.
        refreshChapterList(true);

        selectContentTab(0);
        updateEmptyState(0);
    }

    /**
     * The viewer gets the chapter index and file path as extras. This screen then closes, so Back
     * does not return to it.
     */
    private void openChapter(int position, String path) {
        Intent intent = new TextViewerIntents.Builder(this).build();
        intent.putExtra("chapterIndex", position);
        intent.putExtra("absolutePath", path);

        // 打开文件
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds the adapter for currentPage. It adds up to a page's worth of level-1 chapters
     * together with all their sub-chapters, and sets the highlighted row.
     */
    private void refreshChapterList(boolean bScroll) {
        adapter = new EpubChapterAdapter(this, dayTheme);
        int page = currentPage;
        int begin = (page - 1) * Integer.MAX_VALUE;

        // For later pages, begin is first the ordinal of a level-1 chapter; this loop turns it
        // into that chapter's list index.
        if (page > 1) {
            for (int idx = 0, currentBegin = 0, count = bookInfo.getChapters().size(); idx < count; idx++) {
                if (bookInfo.getChapters().get(idx).getLevel() == 1) {
                    if (currentBegin == begin) {
                        begin = idx;
                        break;
                    }
                    currentBegin++;
                }
            }
        }

        // Stays -1 unless currentChapterIndex falls on this page; it is stored as a row offset
        // from begin.
        int selection = -1;
        int next = begin;
        int actualIndex = 0; //应该显示的设置index
        // 子章节不计入每页数量
        for (int shown = 0; shown < Integer.MAX_VALUE; shown++) {
            next++;
            if (next > bookInfo.getChapters().size()) {
                break;
            }
            List<EpubChapter> chapterList = bookInfo.getChapters();
            int idx = next - 1;
            EpubChapter chapter = chapterList.get(idx);
            Logger.debug(chapter.getLevel());
            // Sub-chapters undo the increment, so only level-1 chapters count toward the page
            // size.
            if (chapter.getLevel() > 1) {
                shown--;
            } else {
                // Clears any highlight left over from an earlier rebuild; selectChapter below sets
                // the new one.
                chapter.setSelected(false);
                actualIndex++;
            }
            adapter.addChapter(chapter);

            if (idx == currentChapterIndex) {
                selection = idx - begin;
            }
        }

        // 补全本页末尾的子章节
        EpubChapter chapter;
        // Appends sub-chapters that follow the page's last level-1 chapter, and stops at the next
        // level-1 chapter without adding it.
        do {
            next++;
            if (next > bookInfo.getChapters().size()) {
                break;
            }
            List<EpubChapter> chapterList = bookInfo.getChapters();
            int idx = next - 1;
            chapter = chapterList.get(idx);
            if (chapter.getLevel() > 1) {
                adapter.addChapter(chapter);
                if (idx == currentChapterIndex) {
                    selection = idx - begin;
                }
            }
        } while (chapter.getLevel() > 1);

        // actualIndex is the number of level-1 chapters added, which is what the adapter uses as
        // its chapter count.
        adapter.setChapterCount(actualIndex);
        // The adapter's return value, not the raw offset, is used as the list position.
        selection = adapter.selectChapter(selection);

        chapterListView.setAdapter(adapter);
        // Page buttons pass false, so turning a page does not jump to the highlighted row.
        if (bScroll) {
            chapterListView.setSelection(selection);
            chapterListView.requestFocus();
        }
    }

    /**
     * Must run before onContentReady, whose thread reads both fields.
     */
    private void initData() {
        filePath = getIntent().getStringExtra("absolutePath");
        currentChapterIndex = getIntent().getIntExtra("chapterIndex", -1);
    }

    @Override
    protected void onItemLongPress(AdapterView<?> parent, View view, int position, long id) {
        super.onItemLongPress(parent, view, position, id);
    }

    @Override
    protected boolean handleBackKey() {
        // Passes back the result code the caller put in the intent extra, defaulting to 0.
        setResult(getIntent().getIntExtra("key_end_content_list", 0));
        finish();
        return true;
    }

    /**
     * Opens the book off the main thread. The thread then stores the book in bookInfo and posts an
     * empty message, so onBookLoaded runs on the main thread.
     */
    @Override
    protected void onContentReady() {
        super.onContentReady();

        (new Thread() {
            public void run() {
                EpubBook book = EpubBookFactory.open(filePath);
                book.setChapterIndex(currentChapterIndex);
                bookInfo = book;
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onContentLayoutShown() {
        super.onContentLayoutShown();
        // adapter is null until the first refreshChapterList.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onJumpToChapter(String values) {
        super.onJumpToChapter(values);

        // Empty or non-numeric text is ignored.
        if (values.equals("")) {
            return;
        }
        int page;
        try {
            page = Integer.parseInt(values);
        } catch (NumberFormatException e) {
            return;
        }

        goToPage(page);
    }

    @Override
    protected void onNextPage(View view) {
        super.onNextPage(view);
        // Past the last page it wraps to page 1.
        if (currentPage * Integer.MAX_VALUE < chapterCount) {
            currentPage++;
            updatePageIndicator(currentPage);
            refreshChapterList(false);
        } else {
            currentPage = 1;
            updatePageIndicator(currentPage);
            refreshChapterList(false);
        }
    }

    @Override
    protected void onPrevPage(View view) {
        super.onPrevPage(view);
        if (currentPage > 1) {
            currentPage--;
            updatePageIndicator(currentPage);
            refreshChapterList(false);
        } else {
            // From page 1 it wraps to the last page, which is the level-1 count divided by the
            // page size, rounded up.
            currentPage = chapterCount / Integer.MAX_VALUE;
            if (chapterCount % Integer.MAX_VALUE != 0) {
                currentPage++;
            }
            updatePageIndicator(currentPage);
            refreshChapterList(false);
        }
    }

    @Override
    protected void onListScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onListScrollStateChanged(absListView, scrollState);
    }

    @Override
    protected void onBackPressedAction() {
        super.onBackPressedAction();
        setResult(getIntent().getIntExtra("key_end_content_list", 0));
        finish();
    }

    @Override
    protected void onChapterItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onChapterItemClick(parent, view, position, id);
        // Marks the tapped chapter as selected even when the row is a group, which then returns
        // without opening anything.
        adapter.selectChapter(pageStartIndexes.get(currentPage - 1) + adapter.getChapterIndex(position));
        adapter.notifyDataSetChanged();

        if (adapter.isGroupItem(position)) {
            return;
        }

        final EpubBook book = EpubBookFactory.open(filePath);

        final int index = pageStartIndexes.get(currentPage - 1) + adapter.getChapterIndex(position);

        // If the helper accepts the request (returns true), the chapter opens later through
        // onReady with the path the helper supplies. Otherwise it opens at once with the original
        // file.
        if (EpubReadHelper.openWithCallback(this, book, index, new EpubReadHelper.EpubReadCallback() {
            @Override
            public void onReady(String path) {
                openChapter(index, path);
            }
        })) {
            return;
        }

        openChapter(index, filePath);
    }

    /**
     * Clamps the page into range and rebuilds only when the page changes. For example, with 5
     * chapters a request for page 7 meets 7 >= 1, so it becomes page 1.
     */
    public void goToPage(int page) {
        if (page <= 0) {
            page = 1;
        }
        if (page >= chapterCount / Integer.MAX_VALUE + 1) {
            if (chapterCount % Integer.MAX_VALUE == 0) {
                page = chapterCount / Integer.MAX_VALUE;
            } else {
                page = chapterCount / Integer.MAX_VALUE + 1;
            }
        }

        if (page != currentPage) {
            currentPage = page;

            updatePageIndicator(currentPage);

            refreshChapterList(false);
        }
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.epub_info;
    }

    @Override
    public boolean isNightMode() {
        // Depends only on the inherited isFromBookstore flag.
        return !isFromBookstore;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EpubReadHelper.handleActivityResult(requestCode, resultCode, data);
        // For request code 6533, any result other than RESULT_OK closes this screen too.
        if (resultCode != RESULT_OK && requestCode == 6533) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If inflation fails or memory runs out, the activity finishes and returns before
        // initData, so no book load starts.
        try {
            super.onCreate(savedInstanceState);
        } catch (InflateException e) {
            e.printStackTrace();
            System.gc();
            finish();
            return;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            System.gc();
            finish();
            return;
        }
        // onContentReady is called here directly after initData, not left to the base class.
        initData();
        onContentReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending load message so onBookLoaded does not run after destruction.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected Bundle getLaunchExtras() {
        Bundle extras = new Bundle();
        String bookId;
        extras.putInt("type", 1);
        // This local reads the "filepath" extra and hides the filePath field, which comes from
        // "absolutePath".
        String filePath = getIntent().getStringExtra("filepath");
        extras.putString("bookName", filePath);
        bookId = getIntent().getStringExtra("markBookId");
        extras.putString("bookID", bookId);
        extras.putString("url", getIntent().getStringExtra("key_primeval_url"));
        //章节索引
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        extras.putInt("chapterIndex", chapterIndex);
        //章节名称
        String chapterName = getIntent().getStringExtra("chapterName");
        extras.putString("chapterName", chapterName);

        return extras;
    }

    @Override
    protected Bundle getLaunchArguments() {
        Bundle bundle = new Bundle();

        String filePath = getIntent().getStringExtra("filepath");
        String markBookId = getIntent().getStringExtra("markBookId");
        String primevalUrl = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        //章节名称
        String chapterName = getIntent().getStringExtra("chapterName");

        // With a non-empty "filepath" it builds a type 1 bundle for the book. Otherwise it builds
        // a type 0 bundle named from "booknoteids".
        if (!TextUtils.isEmpty(filePath)) {
            bundle.putInt("type", 1);
            bundle.putString("bookName", filePath);

            bundle.putString("bookID", markBookId);
            bundle.putString("url", primevalUrl);

            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("chapterName", chapterName);

        } else {
            bundle.putInt("type", 0);
            bundle.putString("bookName", getIntent().getStringExtra("booknoteids"));
        }
        return bundle;
    }

    @Override
    protected void initContentLayout() {
        super.initContentLayout();
    }

}
