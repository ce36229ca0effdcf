/*
 * A reader activity base that turns a launch intent, saved state or retained state into a book
 * path and a parsed chapter, and moves between chapters by starting a new viewer and finishing
 * itself. onCreate reads the path and extension and posts STATE_TWO, so recognizeFile resolves
 * bookPath, extracting an archive entry or EPUB chapter to a cache file where needed.
 * recognizeFile then starts loadChapterNeighbors on a background pool and posts STATE_ONE, which
 * calls the subclass parseChapter. Progress goes to the shelf database through saveBookmark,
 * either on a background executor or, before a text-file chapter turn, synchronously. Online
 * novels go through a NovelChapterManager held in novelZone, and subclasses supply parsing,
 * progress snapshots and load-result handling.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.TextReaderActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.epub.EpubReadHelper;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.compressfile.RarCompressFile;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.BookmarkStore;
import com.tormelin.database.ChapterDatabase;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.chapterbuy.ChapterState;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.sort.FileNameComparator;
import com.tormelin.thread.ThreadPools;
import com.tormelin.ui.filter.RequestFilter;
import com.tormelin.zone.ndaction.NdAction.ActionData;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.NovelChapterManager;
import com.tormelin.zone.push.ChapterPushManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewerActivity extends TextReaderActivity {
    /**
     * Value of entryIndex when no entry index is known; with it recognizeFile extracts a zip entry
     * by its name rather than by its position in the archive.
     */
    public static final int INDEX_NONE = -1;

    /**
     * Jump state that openNextChapter passes when it opens an EPUB or CHM chapter;
     * openPreviousChapter passes its caller's resultCode in the same place instead.
     */
    public static final int CHAPTER_PREV_RESULT = -2;
    public static final int PARSE_CHM_FAILED = -3;

    public static final int REQUEST_BOOKMARK = 9990;
    public static final int REQUEST_BOOK_DETAIL = 10000;
    public static final int REQUEST_FONT = 10010;
    public static final int REQUEST_SETTING = 10030;

    public static final int MODE_NONE = 0;
    public static final int MODE_SKIP_NEXT = 3;
    public static final int MODE_PAGE_NEXT = 4;

    /**
     * Message codes for errorHandler. handleParseError maps RESULT_EPUB_FAILED and
     * RESULT_CHM_FAILED to their own toasts, and -1, which recognizeFile sends when archive
     * extraction fails, to the unzip toast.
     */
    public static final int RESULT_NONE = -1;
    public static final int RESULT_EPUB_FAILED = -2;
    public static final int RESULT_CHM_FAILED = -3;
    public static final int RESULT_UNZIP_FAILED = -4;

    public static final String BUNDLE_KEY = "bundle";
    public static String lastEpubPath;

    /**
     * Extras keys shared with the viewers this class starts; ABSOLUTE_PATH_KEY holds the book or
     * archive path and CHAPTER_NAME_KEY the archive entry or chapter title.
     */
    public static final String ABSOLUTE_PATH_KEY = "absolutePath";
    public static final String REAL_PATH_KEY = "real_path";
    public static final String LOCATION_KEY = "location";
    public static final String SECT_OFFSET_KEY = "sectOffset";
    public static final String CHAPTER_NAME_KEY = "chapterName";
    public static final String ACTUAL_OFFSET_KEY = "actualOffset";
    public static final String PRIMEVAL_URL_KEY = "key_primeval_url";
    public static final String EPUB_DSTAT_KEY = "epub_dstat";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String CHAPTER_INDEX_KEY = "chapterIndex";

    public static final String PREVIOUS_CHAPTER_KEY = "previous_chapter";
    public static final String NEXT_CHAPTER_KEY = "next_chapter";
    public static final String ACTION_KEY = "action";
    public static final String IS_LAST_KEY = "isLast";

    public static final String PURCHASE_HINT_KEY = "key_purchase_hint";
    public static final String END_CONTENT_LIST_KEY = "key_end_content_list";

    public static final String AUTO_SCROLL_KEY = "key_auto_scroll";
    public static final String AUTO_PLAYBOOK_KEY = "key_auto_playbook";
    public static final String AUTO_PLAYBOOK_SHOP_KEY = "key_auto_playbook_from_bookshop";

    public static final String JUMP_STATE_KEY = "key_jump_state";

    public static final int TYPE_TXT = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    public static final int ERROR_CODE_NEG = -1430;

    public static final int REQUEST_FILE_PICK = 1654;
    /**
     * Evaluates to 1655; both screens opened by openSettingsPage use it as their request code.
     */
    public static final int REQUEST_SETTING_RESULT = REQUEST_FILE_PICK + 1;

    /**
     * Codes for messageHandler: STATE_TWO runs recognizeFile, STATE_ONE and STATE_SIX run
     * parseChapter without and with a toast, and every other code goes to onLoadResult. That
     * includes MODE_PAGE_NEXT, which has the value 4, the same as STATE_FOUR.
     */
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;

    public static final int OFFSET_LIMIT = 100000;

    public static final int DIRECTION_NONE = 0;
    public static final int DIRECTION_NEXT = 1;
    public static final int DIRECTION_PREV = 2;

    /**
     * Path of the file that is actually parsed. It equals filePath for plain text and HTML, but
     * recognizeFile points it at the extracted cache file for zip, RAR, UMD and EPUB books.
     */
    protected String bookPath;
    /**
     * Path taken from the extras or the data URI. For archives and EPUBs it names the container
     * rather than the chapter, and its lowercased suffix from the last dot becomes fileExtension.
     */
    protected String filePath;
    protected String chapterName;
    protected String prevChapterName;
    protected String nextChapterName;
    /**
     * Starts empty so that isExtensionEquals and isFileTypeOf return false, rather than throwing,
     * when no path could be read.
     */
    protected String fileExtension = "";
    protected Bundle extrasBundle = null;
    protected String fromSource = null;
    protected int filePosition = -1;
    protected String sourceId;
    protected boolean purchaseHint;
    protected String chapterKey;
    protected boolean restoredFlag = false;
    protected boolean retainedFlag = false;
    /**
     * Created at the end of onCreate, after the first messages are posted. The handler only
     * delivers them once onCreate has returned, so the flag exists by the time they run.
     */
    protected AtomicBoolean loadingFlag;
    /**
     * Neighbour list used for chapter turns: sorted absolute paths of sibling text and HTML files,
     * or sorted text entry names inside an archive. It is passed on in the extras so the next
     * viewer reuses the same order.
     */
    protected ArrayList<String> fileList;
    protected ArrayList<String> chapterTitles;
    protected ArrayList<String> filePathList = null;
    /**
     * Index of the current entry. INDEX_NONE makes zip extraction go by name, and recognizeFile
     * copies the chapter index into it for EPUBs.
     */
    protected int entryIndex = -1;
    protected String compressFilePath = null;
    protected String compressEntryPath = null;
    protected int chapterIndex = 0;
    protected int novelIndex = 0;
    /**
     * Chapter names of the online book, refilled from novelZone after each online load that
     * returns chapters.
     */
    protected ArrayList<String> novelZoneNames = null;
    protected ArrayList<String> compressEntryIds = null;
    protected String primevalUrl = null;
    protected NovelChapterManager novelZone;
    protected EpubBook epubBook;
    protected int actualOffset = 0;
    protected String bookId;
    protected String dataUri;
    /**
     * Chapter indexes that openNextChapter and openPreviousChapter pass to openChmChapter; they
     * are only initialised to -1 here.
     */
    protected int nextChapterIndex = -1;
    protected int lastChapterIndex = -1;
    protected boolean epubSkipFlag = false;
    protected String nextFileName;
    protected String prevFileName;
    /**
     * File neighbours for plain text or HTML books and for EPUB chapters, set by
     * loadChapterNeighbors. Archive books clear these and use nextFileName and prevFileName
     * instead.
     */
    protected File nextChapterFile;
    protected File prevChapterFile;
    protected String bookName = "";
    protected int bookType = 0;
    protected Handler messageHandler;
    /**
     * Created with the activity, so failures that recognizeFile reports can be delivered however
     * far start-up got; it holds the activity only weakly.
     */
    private ParseErrorHandler errorHandler = new ParseErrorHandler(this);

    /**
     * Writes the bookmark first. Then, for books opened from a URL while AppUtils reports no user
     * data set, it sets the hint state to 1 for that URL and its book id, inserting a row when
     * getHintState returns -1 and updating the row otherwise. The method is static so the
     * background task in saveProgressThen can pass the activity in explicitly.
     */
    private static void saveReadingProgress(ViewerActivity activity, ProgressParams paramValue) {
        activity.saveBookmark(paramValue.chapterPath, paramValue.offset, paramValue.progress, paramValue.fontIndex, paramValue.readFile);

        String primevalUrl = NdlBookHelper.fixReadUrl(activity.getIntent().getStringExtra(
                PRIMEVAL_URL_KEY));
        if (null != primevalUrl && !AppUtils.isUserDataSet()) {
            primevalUrl = AppUtils.formatJsCall(primevalUrl);
            String bookId = extractBookId(primevalUrl);
            ChapterDatabase db = DatabaseManager.getAnnotationDatabase();
            int hintState = db.getHintState(primevalUrl, bookId);
            if (hintState == -1) {
                db.insertHintState(primevalUrl, bookId, 1);
            }
            else {
                db.updateHintState(primevalUrl, bookId, 1);
            }
        }
    }

    /**
     * Archive cache that RetainedState also carries, so a configuration change reuses the opened
     * archive instead of opening it again.
     */
    protected CompressFileHolder compressHelper = null;

    private void initCompressHelper() {
        if (compressHelper == null) {
            compressHelper = new CompressFileHolder();
        }
    }

    protected RetainedState retainedState = null;
    protected Intent currentIntent = null;

    /**
     * Caches one CompressFile keyed by its path. A call with the same non-empty path returns the
     * cached object. Any other path, an empty path or a null cached object creates a new one
     * through CompressFileFactory and replaces the cache, so switching between two archives opens
     * each one again every time.
     */
    class CompressFileHolder {
        private CompressFile compressFile = null;

        private String cachedName = "";

        public CompressFile getCompressFile(String compressFilePath) {
            if (compressFilePath.length() != 0 && cachedName.equals(compressFilePath)) {
                if (compressFile != null) {
                    Logger.info("get CompressFile" + compressFilePath);
                    return compressFile;
                }
            }

            compressFile = CompressFileFactory.createCompressFile(compressFilePath);
            cachedName = compressFilePath;
            return compressFile;
        }
    }

    /**
     * Runs on the main thread for errorHandler messages. Whatever the code, it hides the waiting
     * view and finishes the activity, so every failure message ends this viewer; a code it does
     * not recognise ends it without a toast.
     */
    private void handleParseError(Message msg) {
        switch (msg.what) {
            case RESULT_EPUB_FAILED:
                ToastHelper.queueLongRes(R.string.epub_parser_fail);
                break;

            case RESULT_CHM_FAILED:
                ToastHelper.queueLongRes(R.string.chm_parser_fail);
                break;

            case -1:
                ToastHelper.queueLongRes(R.string.unzip_fail);
                break;
        }
        this.hideWaiting();
        this.finish();
    }

    private void handleLoadMessage(Message msg) {
        switch (msg.what) {
            case STATE_ONE:
                try {
                    this.parseChapter(false);
                    // parseChapter has set bookPath by this point. An empty or missing path after
                    // parsing counts as a failure and closes the viewer, with the intent's
                    // filePath shown in the message.
                    if (TextUtils.isEmpty(bookPath) || !new File(bookPath).exists()) {
                        this.hideWaiting();
                        ToastHelper.queueLongText(String.format(getString(R.string.parse_error), filePath));
                        finish();
                    }
                }
                catch (Exception e) {
                    // A thrown exception is logged and reported with bookPath instead of filePath,
                    // and it also closes the viewer.
                    Logger.logException(e);
                    this.hideWaiting();
                    ToastHelper.queueLongText(String.format(getString(R.string.parse_error), bookPath));
                    finish();
                }
                break;

            case STATE_SIX:
                try {
                    // STATE_SIX asks for a toast, and on failure it keeps the viewer open, only
                    // hiding the waiting view.
                    this.parseChapter(true);
                }
                catch (Exception e) {
                    this.hideWaiting();
                }
                break;

            case STATE_TWO:
                this.recognizeFile();
                break;

            case STATE_THREE:
            case STATE_FOUR:
            case STATE_FIVE:
            default:
                // The subclass hook gets the code, payload and data bundle unchanged. The
                // MODE_PAGE_NEXT message posted at start-up arrives here after 700 ms with an
                // Integer 0 as its payload.
                this.onLoadResult(msg.what, msg.obj, msg.getData());
                break;
        }
    }

    /**
     * Position snapshot built by the subclass. saveBookmark stores chapterPath as the record name,
     * offset as the modified time, progress as a whole percent and fontIndex as the sort index,
     * and it takes the chapter name, index and, in some cases, the path from readFile.
     */
    protected static class ProgressParams {
        public String chapterPath;
        public long offset;
        public float progress;
        public int fontIndex;
        public ChapterInfo readFile;

        public ProgressParams(String paramValues, long offset, float progress, int fontIndex, ChapterInfo readFile) {
            this.chapterPath = paramValues;
            this.offset = offset;
            this.progress = progress;
            this.fontIndex = fontIndex;
            this.readFile = readFile;
        }
    }

    protected abstract ProgressParams createProgressParams();

    /**
     * Saves progress on ThreadPools.BACKGROUND and then runs callback on the main thread through
     * onPostExecute. If the subclass returns no params or no readFile, or building them throws,
     * nothing is saved and callback never runs, so callers must not rely on it as a completion
     * signal.
     */
    protected synchronized void saveProgressThen(final Runnable callback) {
        ProgressParams paramValue = null;
        try {
            paramValue = createProgressParams();
            if (paramValue == null || paramValue.readFile == null) {
                return;
            }
            // A final copy, so the anonymous task can capture it.
            final ProgressParams paramValue1 = paramValue;
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {
                    saveReadingProgress(ViewerActivity.this, paramValue1);
                    return null;
                }

                @Override
                protected void onPostExecute(Object unused) {
                    super.onPostExecute(unused);
                    if (callback != null) {
                        callback.run();
                    }
                }
            }.executeOnExecutor(ThreadPools.BACKGROUND);

        }
        catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Returns what follows a case-insensitive "bookid=" in the first &-separated field that has
     * one, keeping its original case; for example "a=1&BookId=42&c=3" gives "42". An ActionData
     * URL is unwrapped first. Null, empty or id-less input gives "".
     */
    protected static String extractBookId(String url) {

        if (url == null || url.equals("")) {
            return "";
        }
        ActionData act = ActionData.parse(url);
        if (act != null) {
            url = act.getUrl();
        }
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String[] datas = url.split("&");
        for (int i = 0; i < datas.length; ++i) {
            if (datas[i].toLowerCase().startsWith("bookid=")) {
                // 7 is the length of "bookid=".
                return datas[i].substring(7);
            }
        }
        return "";
    }

    /**
     * State handed across configuration changes by onRetainCustomNonConfigurationInstance and read
     * back in onCreate. onCreate copies isFromOnline, which returns hasBundle, into restoredFlag,
     * and isOnlineFlag, which returns fromOnline, into retainedFlag. The retain method passes
     * restoredFlag and retainedFlag back in those same constructor positions, so both values
     * survive repeated rotations unchanged.
     */
    class RetainedState {
        private CompressFileHolder compressHelper = null;
        private boolean refreshFlag = false;
        private Intent savedIntent = null;
        private boolean hasBundle = false;
        private boolean fromOnline = false;

        public RetainedState(CompressFileHolder compressHelper, boolean refreshFlag, Intent savedIntent,
                boolean hasBundle, boolean fromOnline) {
            this.compressHelper = compressHelper;
            this.refreshFlag = refreshFlag;
            this.savedIntent = savedIntent;
            this.hasBundle = hasBundle;
            this.fromOnline = fromOnline;
        }

        public boolean isOnlineFlag() {
            return fromOnline;
        }

        public CompressFileHolder getCompressHelper() {
            return compressHelper;
        }

        public Intent getSavedIntent() {
            return savedIntent;
        }

        public boolean isRefreshFlag() {
            return refreshFlag;
        }

        public boolean isFromOnline() {
            return hasBundle;
        }
    }

    /**
     * True when text ends with any suffix from any of the given string-array resources.
     */
    private boolean matchesAnyFileType(String text, int[] extensions) {
        for (int i = 0; i < extensions.length; ++i) {
            if (matchesFileType(text, extensions[i])) return true;
        }
        return false;
    }

    /**
     * Fills the neighbour fields according to the book's kind. Online books load the current
     * chapter through loadChapterOffset and clear every neighbour, text and HTML files look at
     * sibling files, zip and RAR books look at entry names, and EPUBs look at adjacent chapters.
     * It runs on ThreadPools.BACKGROUND from recognizeFile, and an exception is only logged,
     * leaving any field not yet written as it was.
     */
    private void loadChapterNeighbors(boolean firstKeep) {
        try {
            if (this.isOnlineRead()) {
                if (novelZone != null) {
                    // firstKeep is passed as the showToast argument, and no handler or callback is
                    // given.
                    loadChapterOffset(0, false, false, firstKeep, true, false, null, null);
                }
                nextChapterFile = null;
                prevChapterFile = null;
                nextFileName = null;
                prevFileName = null;

            }
            else if (isFileTypeOf(R.array.fileEndingText) || isFileTypeOf(R.array.fileEndingHTML)) {
                // A list passed in the extras takes precedence, so successive chapter turns keep
                // the order the first viewer worked out.
                fileList = extrasBundle.getStringArrayList("fileList");
                if (fileList == null) {
                    FileFilter fileFilter = new FileFilter() {
                        @Override
                        public boolean accept(File pathname) {
                            if (pathname.isFile()) {
                                final String filePath = pathname.getName().toLowerCase();
                                return matchesAnyFileType(filePath, new int[] {
                                        R.array.fileEndingText,
                                        R.array.fileEndingHTML
                                });
                            }
                            return false;
                        }
                    };
                    File dir = new File(this.filePath);
                    // Only regular files whose lowercased names match a text or HTML ending are
                    // listed; directories are skipped.
                    File[] childs = dir.getParentFile().listFiles(fileFilter);

                    // 如果没有文件了
                    if (childs == null || childs.length == 0) {
                        nextChapterFile = prevChapterFile = null;
                    }

                    FileNameComparator fileNameComp = new FileNameComparator();
                    // 排序
                    if (childs != null) {
                        // FileNameComparator decides the reading order of the sibling files.
                        Arrays.sort(childs, fileNameComp);
                    }

                    if (fileList == null) {
                        fileList = new ArrayList<String>();
                    }

                    if (childs != null) {
                        for (int i = 0; i < childs.length; i++) {
                            fileList.add(childs[i].getAbsolutePath());
                        }
                    }
                }

                // Neighbours come from the entry equal to filePath: with [a, b, c] and filePath b,
                // previous is a and next is c, and at either end the missing side is null. A
                // one-file list clears both neighbours, while a longer list that lacks filePath
                // leaves them unchanged.
                if (fileList.size() > 1) {
                    for (int i = 0; i < fileList.size(); i++) {
                        if (fileList.get(i).equals(this.filePath)) {
                            if (i == fileList.size() - 1) {
                                nextChapterFile = null;
                            } else {
                                nextChapterFile = new File(fileList.get(i + 1));
                            }
                            if (i == 0) {
                                prevChapterFile = null;
                            } else {
                                prevChapterFile = new File(fileList.get(i - 1));
                            }
                        }
                    }
                } else {
                    nextChapterFile = prevChapterFile = null;
                }
                // Name-based neighbours are only used for archives.
                prevFileName = nextFileName = null;

            } else if (this.isExtensionEquals(".zip") || this.isExtensionEquals(".rar")) {
                // Zip and RAR neighbours are entry names, not files, matched against chapterName.
                // Only text entries are listed; a RAR's list comes from the extras.
                fileList = extrasBundle.getStringArrayList("fileList");
                if (fileList == null) {
                    initCompressHelper();
                    // The archive is opened through the shared holder, so later calls reuse the
                    // same object.
                    ZipCompressFile zipFile = (ZipCompressFile) compressHelper.getCompressFile(this.filePath);
                    ArrayList entries = null;
                    try {
                        entries = zipFile.filterEntries(new RequestFilter() {
                            @Override
                            public boolean accept(f.a.a.a.p entry) {
                                String name = entry.getName();
                                return matchesFileType(name, R.array.fileEndingText);
                            }
                        });

                    } catch (IOException e) {
                        Logger.logException(e);
                        entries = null;
                    }
                    // A failed entry listing leaves an empty list, so no archive neighbours are
                    // found.
                    fileList = new ArrayList<String>();
                    FileNameComparator fileNameComp = new FileNameComparator();
                    if (entries != null) {
                        Collections.sort(entries, fileNameComp);
                        // 将排好序的名字放到FileList中
                        for (int i = 0; i < entries.size(); i++) {
                            fileList.add(((f.a.a.a.p) entries.get(i)).getName());
                        }
                    }
                }

                // Matching is by exact entry name against chapterName: with [c1.txt, c2.txt,
                // c3.txt] and chapterName c1.txt, the previous name is null and the next is
                // c2.txt.
                for (int i = 0; i < fileList.size(); i++) {
                    if (chapterName.equals(fileList.get(i))) {
                        if (i == fileList.size() - 1) {
                            nextFileName = null;
                        } else {
                            nextFileName = fileList.get(i + 1);
                        }

                        if (i == 0) {
                            prevFileName = null;
                        } else {
                            prevFileName = fileList.get(i - 1);
                        }
                    }
                }

                // Clearing the file neighbours makes the chapter-turn methods use the entry names
                // instead.
                prevChapterFile = nextChapterFile = null;

            } else if (this.isExtensionEquals(".epub")) {
                // The range test is on chapterIndex - 1, while the neighbour itself comes from
                // getPrevChapterIndex. At chapter 0 the test fails and the previous fields keep
                // their earlier values.
                if (chapterIndex - 1 >= 0 && chapterIndex - 1 < epubBook.getChapterCount()) {
                    int nextIndex = this.epubBook.getPrevChapterIndex(chapterIndex);
                    EpubChapter epubChapter = this.epubBook.getChapter(nextIndex);
                    if (epubChapter != null) {
                        prevFileName = epubChapter.getFilePath();
                        this.prevChapterName = epubChapter.getTitle();
                        // Chapter files live under temp/, then the book's temp folder, then the
                        // chapter's own path, resolved against writable storage. recognizeFile
                        // uses the same layout.
                        String chapterPath = "temp/" + this.epubBook.getTempFolder() + epubChapter.getFilePath();
                        prevChapterFile = new File(StorageUtils.getWritablePath(chapterPath));
                    } else {
                        prevChapterFile = null;
                    }
                }

                // The next side works the same way: in a 10-chapter book, index 9 fails the test
                // because 10 is not below 10, and the next fields are left as they were.
                if (chapterIndex + 1 >= 0 && chapterIndex + 1 < epubBook.getChapterCount()) {
                    int nextIndex = this.epubBook.getNextChapterIndex(chapterIndex);
                    EpubChapter epubChapter = this.epubBook.getChapter(nextIndex);
                    if (epubChapter != null) {
                        nextFileName = epubChapter.getFilePath();
                        this.nextChapterName = epubChapter.getTitle();
                        String chapterPath = "temp/" + this.epubBook.getTempFolder() + epubChapter.getFilePath();
                        nextChapterFile = new File(StorageUtils.getWritablePath(chapterPath));
                    } else {
                        nextChapterFile = null;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Holds the activity through a WeakReference so that queued failure messages do not keep a
     * destroyed activity alive; a message that arrives after the activity is collected is dropped.
     */
    private static class ParseErrorHandler extends Handler {
        private final WeakReference<ViewerActivity> activityRef;

        public ParseErrorHandler(ViewerActivity activity) {
            activityRef = new WeakReference<ViewerActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {

            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleParseError(msg);
            }
        }

    }

    /**
     * Uses the same weak reference for the load messages and forwards them to handleLoadMessage on
     * the thread whose looper it was created with.
     */
    private static class ViewerHandler extends Handler {
        private final WeakReference<ViewerActivity> activityRef;

        public ViewerHandler(ViewerActivity activity) {
            activityRef = new WeakReference<ViewerActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {

            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleLoadMessage(msg);
            }
        }
    }

    /**
     * Updates the shelf read time for path and writes a history record with zero chapter id and
     * sort index and a modified time of -1; chapterName also becomes the record's entry name.
     */
    protected void addBookmarkEntry(String path, String chapterName) {
        LocalFileFavorite bookmark = new LocalFileFavorite();
        bookmark.setFilePath(path);
        if (chapterName == null) {
            DatabaseManager.getShelfDatabase().updateReadTime(path, null);
        } else {
            DatabaseManager.getShelfDatabase().updateReadTime(path, chapterName);
        }

        bookmark.setModifiedTime(-1);
        bookmark.setName("");
        bookmark.setChapterId(0);
        bookmark.setCreateTime(System.currentTimeMillis());
        bookmark.setSortIndex(0);
        bookmark.setZipName(chapterName);
        DatabaseManager.getShelfDatabase().saveHistory(bookmark);
    }

    /**
     * Writes the shelf record and a read record for the current position. A readFile with a
     * non-empty bookId supplies its own filePath; otherwise, and for an EPUB (kept under the book
     * with its chapter index, as its notes), the activity's filePath is used.
     */
    protected synchronized void saveBookmark(String chapterPath, long offset, float progress, int fontIndex, ChapterInfo readFile) {

        String chapterName, path;
        int chapterIndex;

        // Values from readFile take precedence over the activity's own fields whenever readFile is
        // present.
        chapterName = readFile == null ? this.chapterName : readFile.chapterName;
        chapterIndex = readFile == null ? this.chapterIndex : readFile.chapterIndex;
        path = readFile == null || StringUtil.isEmpty(readFile.bookId) || isExtensionEquals(".epub") ? this.filePath : readFile.filePath;

        // An image entry inside an archive only records its name and index with zero progress
        // under compressFilePath, and no history record is written.
        if (isExtensionEquals(".zip") || isExtensionEquals(".rar")) {
            if (matchesFileType(chapterName, R.array.fileEndingImage)) {
                DatabaseManager.getShelfDatabase().updateReadProgress(compressFilePath, chapterName,
                        chapterIndex, 0);
                return;
            }
        }

        try {
            // Without intent extras nothing is written at all.
            if (getIntent() != null && getIntent().getExtras() != null) {
                final String source = getIntent().getExtras().getString("from");
                if (isFileTypeOf(R.array.fileEndingText)
                        || isFileTypeOf(R.array.fileEndingHTML)
                        || isExtensionEquals(".epub")
                        || isExtensionEquals(".umd")
                        || isExtensionEquals(".zip")
                        || isExtensionEquals(".rar")
                        || isExtensionEquals(".chm")) {
                    // Online text, or text opened with "from" set to "chapteractivity", that has a
                    // book id first marks earlier history of that book deleted and drops the
                    // path's chapter record; the new ones are saved further down.
                    if (isFileTypeOf(R.array.fileEndingText)
                            && (isOnlineRead()
                                    || (source != null && source.equals("chapteractivity")))) {
                        if (bookId != null && !bookId.equals("")) {
                            DatabaseManager.getShelfDatabase().updateReadTime(path, null);
                            DatabaseManager.getShelfDatabase().markHistoryDeletedByTypeAndBook(
                                    bookType, bookName, bookId);
                            DatabaseManager.getShelfDatabase().deleteChapterRecord(path);
                        } else {
                            DatabaseManager.getShelfDatabase().updateReadTime(path, null);
                        }
                    } else {
                        DatabaseManager.getShelfDatabase().updateReadTime(path, null);
                    }

                } else {
                    // Only formats outside the listed ones store the chapter name together with
                    // the read time.
                    DatabaseManager.getShelfDatabase().updateReadTime(path, chapterName);
                }

                LocalFileFavorite bookmark = new LocalFileFavorite();
                bookmark.setFilePath(path);
                bookmark.setModifiedTime(offset);
                bookmark.setName(chapterPath);
                // Progress is a fraction stored as a whole percent, truncated: 0.375 becomes 37.
                bookmark.setChapterId((int) (progress * 100));
                long createTime = System.currentTimeMillis();
                bookmark.setCreateTime(createTime);
                bookmark.setSortIndex(fontIndex);
                bookmark.setPageCount(chapterIndex);
                bookmark.setSeries(bookId);
                bookmark.setPublisher(bookName);
                bookmark.setType(bookType);
                bookmark.setCategory(readFile != null ? readFile.getCategory() : "");

                // The normalised intent URL is stored as the tag and, when no book id is set,
                // supplies one through extractBookId.
                String primevalUrl = AppUtils.formatJsCall(NdlBookHelper.fixReadUrl(getIntent().getStringExtra(
                        PRIMEVAL_URL_KEY)));
                if (bookmark.getSeries() == null || bookmark.getSeries().equals("")) {
                    bookmark.setSeries(extractBookId(primevalUrl));
                }
                bookmark.setTag(primevalUrl);

                // Download state by URL action, matched case-sensitively on the normalised URL: -1
                // for no URL or another action, 0 for online reading or listening, 1 for an online
                // comic, and 2 for book reading or listening.
                int downloadState;
                if (primevalUrl == null || primevalUrl.equals("")) {
                    downloadState = -1;
                } else if (primevalUrl.contains("ndaction:readonline")
                        || primevalUrl.contains("ndaction:listenonline")) {
                    downloadState = 0; // 在线小说
                } else if (primevalUrl.contains("ndaction:readcomic")) {
                    downloadState = 1;// 在线漫画
                } else if (primevalUrl.contains("ndaction:readbook")
                        || primevalUrl.contains("ndaction:listenbook")) {
                    downloadState = 2; // 离线小说
                } else {
                    downloadState = -1; // 其他
                }

                bookmark.setDownloadState(downloadState);
                bookmark.setStatus(1);
                // actualOffset comes from the extras and is stored unchanged as the word count.
                bookmark.setWordCount(this.actualOffset);

                // The entry name is the file name for text and HTML ("/sd/a/ch2.txt" gives
                // "ch2.txt"), the UMD chapter name looked up from offset + fontIndex for UMD
                // books, and otherwise the chapter name.
                if (isFileTypeOf(R.array.fileEndingText)
                        || isFileTypeOf(R.array.fileEndingHTML)) {
                    bookmark.setZipName(path.substring(path.lastIndexOf('/') + 1));
                } else {
                    if (isExtensionEquals(".umd")) {
                        bookmark.setZipName(UMDContents.getChapterName(offset + fontIndex));
                    } else {
                        bookmark.setZipName(chapterName);
                    }
                }
                DatabaseManager.getShelfDatabase().saveHistory(bookmark);
                // A chapter record is kept only for online reading or chapter-list launches, the
                // same cases whose old record is removed above.
                if (isOnlineRead()
                        || (source != null && source
                                .equals("chapteractivity"))) {
                    DatabaseManager.getShelfDatabase().saveChapterRecord(bookmark);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks only at the previous side: it returns true when both prevChapterFile and prevFileName
     * are set.
     */
    protected boolean hasBothNeighbors() {
        if (this.prevChapterFile == null || this.prevFileName == null) {
            return false;
        }
        return true;
    }

    /**
     * Works like extractBookId for a case-insensitive "restype=" field, where 8 is the prefix
     * length; for example "x=1&resType=3" gives "3".
     */
    protected String extractResType(String url) {
        if (url == null || url.equals(""))
            return "";

        ActionData act = ActionData.parse(url);
        if (act != null) {
            url = act.getUrl();
        }

        String[] datas = url.split("&");
        for (int i = 0; i < datas.length; ++i) {
            if (datas[i].toLowerCase().startsWith("restype=")) {
                return datas[i].substring(8);
            }
        }
        return "";
    }

    /**
     * Carries the saved location (column 2) and section offset (column 3) of the target into the
     * next viewer. The second argument is a chapter name (an archive's entry) and selects the
     * chapter record and the entry's index in the archive; null selects the whole-file record.
     */
    protected Bundle buildChapterBundle(String path, String bookName) {
        Bundle bundle = new Bundle();
        bundle.putString(ABSOLUTE_PATH_KEY, path);
        bundle.putString("compressFileAbsolutePath", compressFilePath);
        // On one device model the lists are left out of the bundle, and loadChapterNeighbors in
        // the next viewer then builds fileList again.
        if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
            if (fileList != null) {
                bundle.putStringArrayList("fileList", fileList);
            }

            if (isExtensionEquals(".epub") && chapterTitles != null) {
                bundle.putStringArrayList("cTitleList", chapterTitles);
            }
        }

        Cursor cursor = null;
        if (bookName != null) {
            bundle.putString(CHAPTER_NAME_KEY, bookName);
            initCompressHelper();
            // indexOf gives -1 when bookName is not an entry. path is opened as an archive here,
            // so a non-null name has to come with an archive path.
            bundle.putInt(CHAPTER_INDEX_KEY, compressHelper.getCompressFile(path).getEntryNames().indexOf(bookName));
            cursor = DatabaseManager.getShelfDatabase().queryHistoryByFileAndChapter(path, bookName);
        } else {
            cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(path);
        }

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong(LOCATION_KEY, cursor.getLong(2));
                bundle.putInt(SECT_OFFSET_KEY, cursor.getInt(3));
            }
            cursor.close();
        }
        return bundle;
    }

    /**
     * Looks up history by bookPath, which for archives and EPUBs is the extracted cache file
     * rather than filePath.
     */
    protected LocalFileFavorite getFavoriteForBook() {
        return DatabaseManager.getShelfDatabase().getHistoryRecord(bookPath);
    }

    /**
     * Builds a record of the online book from novelZone. Any exception, including one from a null
     * novelZone, is printed and null is returned.
     */
    protected BookRecord createBookData() {
        try {
            BookRecord retBook = new BookRecord(
                    null,
                    this.novelZone.getResourceId(),
                    this.novelZone.getBookName(),
                    5,
                    NdlBookHelper.getTodayStartTime(),
                    this.getIntent().getStringExtra(
                            ViewerActivity.PRIMEVAL_URL_KEY), false,
                    this.novelZone.getTotalCount(), 0, "");
            return retBook;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tests the intent's PRIMEVAL_URL_KEY extra, ignoring case, for a read-online or listen-online
     * action; a missing extra means the book is not read online.
     */
    protected boolean isOnlineRead() {
        String primevalUrl = this.getIntent().getStringExtra(
                ViewerActivity.PRIMEVAL_URL_KEY);
        if (primevalUrl == null)
            return false;

        if (primevalUrl.toLowerCase().contains("ndaction:readonline")
                || primevalUrl.toLowerCase().contains(
                        "ndaction:listenonline")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With no novelZone the content counts as ended.
     */
    protected boolean isOnlineContentEnded() {
        if (novelZone == null)
            return true;
        return novelZone.isFinished();
    }

    /**
     * A .txt file without a URL, or an HTML path, gives false. Otherwise the result is true only
     * when the format mode is not 1, the extension is not chm, zip, epub, rar or umd, and there is
     * no URL, so any book with a URL gets false.
     */
    protected boolean isChapterSettingAllowed() {
        boolean isFileType = false;
        if ((TextUtils.isEmpty(getIntent().getStringExtra(PRIMEVAL_URL_KEY)) && isExtensionEquals(".txt"))
                || matchesFileType(filePath, R.array.fileEndingHTML))
            isFileType = false;
        else
            isFileType = settingContent.getFormatMode() != 1 && !isExtensionEquals(".chm")
                    && !isExtensionEquals(".zip") && !isExtensionEquals(".epub")
                    && !isExtensionEquals(".rar") && !isExtensionEquals(".umd")
                    && TextUtils.isEmpty(getIntent().getStringExtra(PRIMEVAL_URL_KEY));
        return isFileType;
    }

    /**
     * Tests fileExtension, not a full file name, against the endings in the given array resource.
     */
    protected boolean isFileTypeOf(int endingStringArray) {
        return matchesFileType(this.fileExtension, endingStringArray);
    }

    public boolean isExtensionEquals(String s) {
        return this.fileExtension.equals(s);
    }

    protected boolean matchesFileType(String s, int endingStringArray) {
        return AppUtils.endsWithAnySuffix(s, endingStringArray);
    }

    /**
     * Case-sensitive comparison, and a null filename throws.
     */
    protected boolean endsWithSuffix(String filename, String suffix) {
        return filename.endsWith(suffix);
    }

    /**
     * 加载下一章
     */
    protected boolean openNextChapter(boolean isAutoScroll, int playType) {
        // Saves progress first so the saved position is current. For text files the save runs
        // at once, because the bookmark lookup below reads the shelf record.
        if (this.isExtensionEquals(".txt")) {
            // Text files save synchronously; the other formats save through reloadChapter on the
            // background pool.
            saveProgressNow();
        } else {
            reloadChapter();
        }
        // Text files first try to jump within the file. The file's chapter marks are compared with
        // the location saved in shelf history, and a later mark goes to onBookmarkSaved instead of
        // a file change.
        if (this.isExtensionEquals(".txt")) {
            final ArrayList<FavoriteItem> filePathList = new ArrayList<FavoriteItem>();
            Cursor cursor = null;
            try {
                // Each row becomes a FavoriteItem whose create time holds column 2, which is
                // compared below as an offset.
                cursor = DatabaseManager.getAnnotationDatabase().queryChapters(this.filePath);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        FavoriteItem mark = new FavoriteItem();
                        mark.setPath(cursor.getString(0));
                        mark.setChapterName(cursor.getString(4));
                        mark.setSummary(cursor.getString(1));
                        mark.setCreateTime(cursor.getLong(2));
                        mark.setPercent(cursor.getInt(5));
                        filePathList.add(mark);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (filePathList.size() > 0) {

                // Stays -1 when there is no history, so every positive mark counts as later.
                long lastOffset = -1;
                cursor = null;
                try {
                    cursor = DatabaseManager.getShelfDatabase()
                            .queryHistoryByFile(this.filePath);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        lastOffset = cursor.getLong(2);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // 第一个位于当前阅读位置之后的书签
                long nearOffset = 0;
                // Takes the first mark in query order that lies past the location: marks [100,
                // 200, 300] with location 150 give 200. A result of 0 counts as no mark, so a mark
                // at offset 0 never triggers a jump.
                for (FavoriteItem element : filePathList) {
                    if (element.getCreateTime() > lastOffset) {
                        nearOffset = element.getCreateTime();
                        break;
                    }
                }
                if (nearOffset > 0) {
                    this.onBookmarkSaved(nearOffset);
                    return true;
                }
            }
        }

        // When there is no usable next file and no next entry name, the end of the book is
        // reported and onNoPrevChapter runs.
        if (this.nextChapterFile == null || !this.nextChapterFile.isFile()) {
            if (this.nextFileName == null) {
                ToastHelper.queueLongRes(R.string.textBrowser_label_isEnd);
                this.onNoPrevChapter();
                return false;
            }

        }
        if (nextChapterFile != null) {
            // Resets the shelf state of the target file before it is opened.
            BookshelfManager.resetState(nextChapterFile.getAbsolutePath());
        }
        // Archive books reopen the same archive on the next entry name. An entry that is neither
        // text nor HTML opens nothing, but the viewer still finishes.
        if (this.isExtensionEquals(".zip") || this.isExtensionEquals(".rar")) {
            if (this.nextFileName == null) {
                return false;
            }
            if (this.matchesFileType(this.nextFileName, R.array.fileEndingText)) {
                this.openTextChapter(this.filePath, this.nextFileName, isAutoScroll, MODE_NONE, playType);
            } else if (this.matchesFileType(this.nextFileName, R.array.fileEndingHTML)) {
                this.openHtmlChapter(this.filePath, this.nextFileName, isAutoScroll, MODE_NONE, playType);
            }

            this.finish();
        } else if (this.isExtensionEquals(".epub")) {
            if (this.epubBook == null) {
                this.epubBook = EpubBookFactory.open(this.filePath);
            }
            // The index is worked out before the callback, so onReady opens the same chapter once
            // the helper has prepared the file.
            final int chapterIndex = this.epubBook.getNextChapterIndex(this.chapterIndex);


            EpubReadHelper.EpubReadCallback callback = new EpubReadHelper.EpubReadCallback() {
                @Override
                public void onReady(String path) {
                    filePath = path;
                    openEpubChapter(chapterIndex, isAutoScroll, CHAPTER_PREV_RESULT, playType);
                }

            };
            // The default shouldSkipEpubChapter returns true, so the chapter opens at once; a
            // subclass that returns false leaves the opening to the callback.
            if (shouldSkipEpubChapter(this.epubBook, chapterIndex, callback)) {
                this.openEpubChapter(chapterIndex, isAutoScroll, CHAPTER_PREV_RESULT, playType);
            }

        } else if (this.isExtensionEquals(".chm")) {
            // CHM books go by nextChapterIndex, whose value has to be set by a subclass.
            this.openChmChapter(this.nextChapterIndex, isAutoScroll, CHAPTER_PREV_RESULT, playType);
        } else {
            // Other formats need a next file. A file matching neither the text nor the HTML ending
            // opens nothing and leaves this viewer running, and true is still returned.
            if (this.nextChapterFile == null) {
                ToastHelper.queueLongRes(R.string.textBrowser_label_isEnd);
                this.onNoPrevChapter();
                return false;
            }
            if (this.matchesFileType(this.nextChapterFile.getAbsolutePath(), R.array.fileEndingText)) {
                // Lets the subclass act before the text viewer starts.
                this.onBeforeTextOpen();
                this.openTextChapter(this.nextChapterFile.getAbsolutePath(), null, isAutoScroll, MODE_NONE, playType);
                this.finish();
            } else if (this.matchesFileType(this.nextChapterFile.getAbsolutePath(), R.array.fileEndingHTML)) {
                this.openHtmlChapter(this.nextChapterFile.getAbsolutePath(), null, isAutoScroll, MODE_NONE, playType);
                this.finish();
            }
        }
        return true;
    }

    /**
     * Hook; true by default.
     */
    protected boolean supportsPageTurn() {
        return true;
    }

    /**
     * Decides whether an EPUB chapter opens at once. Returning false leaves the opening to the
     * callback, which also replaces filePath with the path it is given.
     */
    protected boolean shouldSkipEpubChapter(EpubBook book, int chapterIndex, EpubReadHelper.EpubReadCallback callback) {
        return true;
    }

    /**
     * Mirror of openNextChapter: progress is saved first and a text file steps back to an earlier
     * chapter mark when it can. Otherwise the previous file, entry or chapter opens with
     * resultCode as the jump state and with no auto-scroll or playback.
     */
    protected boolean openPreviousChapter(final int resultCode) {
        if (this.isExtensionEquals(".txt")) {
            saveProgressNow();
        } else {
            reloadChapter();
        }

        // 打开上一个书签
        if (this.isExtensionEquals(".txt")) {
            final ArrayList<FavoriteItem> filePathList = new ArrayList<FavoriteItem>();
            Cursor cursor = null;
            try {
                cursor = DatabaseManager.getAnnotationDatabase().queryChapters(this.filePath);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        FavoriteItem mark = new FavoriteItem();
                        mark.setPath(cursor.getString(0));
                        mark.setChapterName(cursor.getString(4));
                        mark.setSummary(cursor.getString(1));
                        mark.setCreateTime(cursor.getLong(2));
                        mark.setPercent(cursor.getInt(5));
                        filePathList.add(mark);
                        cursor.moveToNext();
                    }
                }
            }
            catch (Exception e) {
                Logger.logException(e);
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (filePathList.size() > 0) {
                long lastOffset = -1;

                cursor = null;
                try {
                    cursor = DatabaseManager.getShelfDatabase().queryHistoryByFile(this.filePath);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        lastOffset = cursor.getLong(2);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Traced with marks [100, 200, 300, 400]: location 250 stops at 300 (index 2) and
                // picks index 0, so 100. Location 500 finds no later mark and takes the
                // second-last mark, 300. Location 50 is at or before the first mark, so pre_offset
                // stays -1 and the previous chapter opens. With a single mark and a later
                // location, tailOffset stays -1, so the chapter changes as well.
                long pre_offset = -1;
                long tailOffset = -1;
                int size = filePathList.size();
                int i = 0;
                for (; i < size; ++i) {
                    if (filePathList.get(i).getCreateTime() > lastOffset && i > 1) {
                        pre_offset = filePathList.get(i - 2).getCreateTime();
                        break;
                    }
                    if (lastOffset <= filePathList.get(0).getCreateTime()) {
                        break;
                    }
                    if (lastOffset >= filePathList.get(size - 1).getCreateTime() && size > 1) {
                        tailOffset = filePathList.get(size - 2).getCreateTime();
                    }
                }
                // 遍历完所有书签仍未命中时，取倒数第二个书签
                if (i == size) {
                    pre_offset = tailOffset;
                }
                if (pre_offset >= 0) {
                    this.onBookmarkSaved(pre_offset);
                    return true;
                }
            }
        }

        // With both forms of neighbour missing, the first chapter is already open.
        if (this.prevChapterFile == null && this.prevFileName == null) {
            ToastHelper.queueLongRes(R.string.textBrowser_label_isHead);
            return false;
        }
        if (prevChapterFile != null) {
            BookshelfManager.resetState(prevChapterFile.getAbsolutePath());
        }
        // As in openNextChapter, archive books reopen the archive on the previous entry, and this
        // branch finishes the viewer itself.
        if (this.isExtensionEquals(".zip") || this.isExtensionEquals(".rar")) {
            if (this.prevFileName == null) {
                return false;
            }
            if (this.matchesFileType(this.prevFileName, R.array.fileEndingText)) {
                this.openTextChapter(this.filePath, this.prevFileName, false, MODE_NONE, 0);
            } else if (this.matchesFileType(this.prevFileName, R.array.fileEndingHTML)) {
                this.openHtmlChapter(this.filePath, this.prevFileName, false, MODE_NONE, 0);
            }
            this.finish();
        }
        else if (this.isExtensionEquals(".epub")) {
            if (this.epubBook == null) {
                this.epubBook = EpubBookFactory.open(this.filePath);
            }
            // Computed before the callback so both opening paths use the same index.
            final int chapterIndex = this.epubBook.getPrevChapterIndex(this.chapterIndex);
            EpubReadHelper.EpubReadCallback callback = new EpubReadHelper.EpubReadCallback() {
                @Override
                public void onReady(String path) {
                    filePath = path;
                    openEpubChapter(chapterIndex, false, resultCode, MODE_NONE);
                }
            };

            if (shouldSkipEpubChapter(this.epubBook, chapterIndex, callback)) {
                this.openEpubChapter(chapterIndex, false, resultCode, MODE_NONE);
            }
        }
        else if (this.isExtensionEquals(".chm")) {
            // CHM books go by lastChapterIndex, which has to be set by a subclass.
            this.openChmChapter(this.lastChapterIndex, false, resultCode, MODE_NONE);
        } else {
            // Plain files open the previous text or HTML file without finishing this viewer. Text
            // also shows the file_head_to_pre toast, and any other file type returns false.
            if (this.matchesFileType(this.prevChapterFile.getAbsolutePath(), R.array.fileEndingText)) {
                this.onBeforeTextOpen();
                ToastHelper.queueLongText(this.getString(R.string.file_head_to_pre));
                this.openTextChapter(this.prevChapterFile.getAbsolutePath(), null, false, MODE_NONE, 0);
            } else if (this.matchesFileType(this.prevChapterFile.getAbsolutePath(), R.array.fileEndingHTML)) {
                this.openHtmlChapter(this.prevChapterFile.getAbsolutePath(), null, false, MODE_NONE, 0);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-reads the book fields from a replacement intent, which becomes currentIntent and
     * therefore what getIntent returns from now on. It posts the same start-up messages as
     * onCreate, so messageHandler must already exist when this is called.
     */
    public void initFromIntent(Bundle savedInstanceState, Intent intent) {
        currentIntent = intent;
        extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            this.filePath = extrasBundle.getString(ABSOLUTE_PATH_KEY);
            this.bookPath = this.filePath;
            this.chapterName = extrasBundle.getString(CHAPTER_NAME_KEY);
            this.purchaseHint = extrasBundle.getBoolean(PURCHASE_HINT_KEY);
            // On one device model the list and archive extras are not read, which matches
            // buildChapterBundle and openRarEntry not sending them there.
            if (!"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                filePathList = extrasBundle.getStringArrayList("filePathList");
                compressFilePath = extrasBundle.getString("compressFileAbsolutePath");
                compressEntryIds = extrasBundle.getStringArrayList("compressEntryIdList");
            }
            filePosition = extrasBundle.getInt("filePosition");
            primevalUrl = extrasBundle.getString(PRIMEVAL_URL_KEY);
            fromSource = extrasBundle.getString("from");
            actualOffset = extrasBundle.getInt(ACTUAL_OFFSET_KEY);
        }

        if (this.filePath == null) {
            if (getIntent().getData() != null) {
                this.filePath = getIntent().getData().getPath();
                this.bookPath = this.filePath;
            }
        }

        if (!TextUtils.isEmpty(this.filePath)) {
            int pos = this.filePath.lastIndexOf('.');
            // Extension from the last dot, lowercased: "/sd/Book.TXT" gives ".txt". A path without
            // a dot keeps the previous extension.
            this.fileExtension = pos >= 0 ? this.filePath.toLowerCase().substring(pos) : fileExtension;
        }
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MODE_PAGE_NEXT, Integer.valueOf(0)),
                700);
        // Restarts the load pipeline for the new path, with a fresh 700 ms MODE_PAGE_NEXT message.
        messageHandler.sendEmptyMessage(STATE_TWO);

    }

    /**
     * Uses the "book_name" extra first. Otherwise .txt books try the name in the URL and then the
     * file name, and the other listed formats use the file name. A trailing extension is cut
     * unless the product flag resource is true, so "novel.txt" returns "novel"; with no name at
     * all the result is "".
     */
    public String getCurrentBookName() {

        String bookname = getIntent().getStringExtra("book_name");
        if (StringUtil.isEmpty(bookname)) {
            if (this.isExtensionEquals(".txt")) {
                String url = getIntent().getStringExtra(PRIMEVAL_URL_KEY);

                if (url != null && !url.equals("")) {
                    bookname = AppUtils.getBookNameFromUrl(url);
                }

                if (StringUtil.isEmpty(bookname)) {
                    bookname = this.filePath.substring(this.bookPath.lastIndexOf('/') + 1);
                }
            }
            else {
                if (this.isFileTypeOf(R.array.fileEndingHTML)) {
                    bookname = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                }
                else if (this.isExtensionEquals(".umd")) {
                    bookname = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                }
                else if (this.isExtensionEquals(".chm")) {
                    bookname = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                }
                else if (this.isExtensionEquals(".epub")) {
                    bookname = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                }
                else if (this.isExtensionEquals(".zip") || this.isExtensionEquals(".rar")) {
                    bookname = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                }
            }
        }

        if (bookname != null) {
            if (!ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
                int idx = bookname.lastIndexOf('.');
                return idx != -1 ? bookname.substring(0, idx) : bookname;
            }
            return bookname;
        }

        return "";
    }

    /**
     * Returning currentIntent means every getIntent call in this class sees the retained or
     * replacement intent rather than the one the activity was started with.
     */
    @Override
    public Intent getIntent() {
        if (currentIntent != null) {
            return currentIntent;
        }
        return super.getIntent();
    }

    /**
     * Starts a viewer on the same CHM file at the given chapter with section offset 0, then
     * finishes this one.
     */
    protected void openChmChapter(int chapterIndex, boolean isAutoScroll, int requestCode, int playType) {
        final Intent intent = new TextViewerIntents.Builder(this).build();
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString(ABSOLUTE_PATH_KEY, this.filePath);
        bundle.putInt(SECT_OFFSET_KEY, 0);
        bundle.putInt(CHAPTER_INDEX_KEY, chapterIndex);
        bundle.putBoolean(AUTO_SCROLL_KEY, isAutoScroll);
        bundle.putInt(AUTO_PLAYBOOK_KEY, playType);
        bundle.putInt(JUMP_STATE_KEY, requestCode);
        intent.putExtras(bundle);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Opens the current archive entry in a new viewer for a result, with request code 1000. It
     * does nothing without compressFilePath and only hides the waiting view when no entry is set.
     */
    protected void openRarEntry(boolean isAutoScroll, int requestCode, int playType) {
        if (this.compressFilePath == null) {
            return;
        }
        if (this.compressEntryPath != null) {
            String readingOffset;
            // For a zip archive only the last part of the entry path is kept, so "books/ch1.txt"
            // becomes "ch1.txt"; RAR entries keep their full path.
            if (compressFilePath.endsWith(".zip")) {
                readingOffset = compressEntryPath.substring(compressEntryPath.lastIndexOf("/") + 1);
            }
            else {
                readingOffset = compressEntryPath;
            }
            this.chapterName = readingOffset;
            if (this.matchesFileType(compressEntryPath, R.array.fileEndingText)) {
                // 打开 TXT 文件
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean(AUTO_SCROLL_KEY, isAutoScroll);
                bundle.putInt(AUTO_PLAYBOOK_KEY, playType);
                bundle.putInt(JUMP_STATE_KEY, requestCode);
                bundle.putString(ABSOLUTE_PATH_KEY, compressFilePath);
                bundle.putString(CHAPTER_NAME_KEY, this.chapterName);

                boolean isFromHistory = false;
                // 上次阅读记录
                if (playType == 0 && !isAutoScroll && this.chapterName != null) {
                    Cursor cursor = DatabaseManager.getShelfDatabase().queryHistoryByFileAndChapter(this.compressFilePath,
                            this.chapterName);
                    if (cursor != null && cursor.getCount() > 0) {
                        isFromHistory = true;
                        cursor.moveToFirst();
                        bundle.putLong(LOCATION_KEY, cursor.getLong(2));
                        bundle.putInt(SECT_OFFSET_KEY, cursor.getInt(3));
                        cursor.close();
                    }
                    else if (cursor != null) {
                        cursor.close();
                    }
                }
                // The same device-model exclusion as in buildChapterBundle.
                if(!"SM-N7507".equalsIgnoreCase(Build.MODEL))
                {
                    bundle.putStringArrayList("filePathList", this.filePathList);
                    bundle.putStringArrayList("fileList", this.fileList);
                    bundle.putStringArrayList("compressEntryIdList", this.compressEntryIds);
                }
                bundle.putInt("filePosition", this.filePosition);

                bundle.putString("compressFileAbsolutePath", this.compressFilePath);

                bundle.putInt(CHAPTER_INDEX_KEY, this.chapterIndex);


                final Intent newIntent = new TextViewerIntents.Builder(this).setFromHistory(isFromHistory).build();
                newIntent.putExtras(bundle);
                startActivityForResult(newIntent, 1000);
            }
            else if (this.matchesFileType(compressEntryPath,
                    R.array.fileEndingHTML) && !"SM-N7507".equalsIgnoreCase(Build.MODEL)) {
                // Html
                final Intent intent = new TextViewerIntents.Builder(this).build();
                Bundle bundle = new Bundle();
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean(AUTO_SCROLL_KEY, isAutoScroll);
                bundle.putInt(AUTO_PLAYBOOK_KEY, playType);
                bundle.putInt(JUMP_STATE_KEY, requestCode);
                bundle.putString(ABSOLUTE_PATH_KEY, compressFilePath);
                bundle.putString(CHAPTER_NAME_KEY, this.chapterName);

                if (this.chapterName != null) {
                    try {
                        // Writes a progress record with zeroed fields for the entry under the
                        // archive path before the HTML viewer opens.
                        DatabaseManager.getShelfDatabase().saveHistoryProgress(this.compressFilePath, "", 0L, 0, 0L, 0, 0, 0, this.chapterName);
                    }
                    catch (Exception e) {
                        Logger.logException(e);
                    }
                }

                bundle.putStringArrayList("filePathList", this.filePathList);
                bundle.putInt("filePosition", this.filePosition);

                bundle.putString("compressFileAbsolutePath", this.compressFilePath);
                bundle.putStringArrayList("fileList", this.fileList);

                bundle.putInt(CHAPTER_INDEX_KEY, this.chapterIndex);
                bundle.putStringArrayList("compressEntryIdList", this.compressEntryIds);

                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            }
            else {
                this.matchesFileType(this.compressEntryPath, R.array.fileEndingImage);
            }
        }
        this.hideWaiting();
    }

    /**
     * Opens the EPUB again to read its book id, then starts a viewer at the given chapter with
     * section offset 0 and finishes this one.
     */
    protected void openEpubChapter(int chapterIndex, boolean isAutoScroll, int requestCode, int playType) {
        final Intent intent = new TextViewerIntents.Builder(this).build();
        Bundle bundle = new Bundle();
        bundle.putString("from", fromSource);
        bundle.putString(ABSOLUTE_PATH_KEY, this.filePath);
        bundle.putInt(SECT_OFFSET_KEY, 0);
        bundle.putInt(CHAPTER_INDEX_KEY, chapterIndex);
        bundle.putBoolean(AUTO_SCROLL_KEY, isAutoScroll);
        bundle.putInt(AUTO_PLAYBOOK_KEY, playType);
        bundle.putInt(JUMP_STATE_KEY, requestCode);
        bundle.putString("bookID", EpubBookFactory.open(this.filePath).getMetadata().getBookId());
        intent.putExtras(bundle);
        Logger.debug("chapterIndex:" + chapterIndex);
        this.startActivity(intent);
        this.finish();
    }

    /**
     * 打开 Html 文件
     */
    protected void openHtmlChapter(String path, String name, boolean isAutoScroll, int requestCode, int playType) {

        final Intent intent = new TextViewerIntents.Builder(this).build();

        // Carries the target's saved location and lists. This method does not finish the current
        // viewer; callers decide that.
        intent.putExtras(buildChapterBundle(path, name));

        intent.putExtra(AUTO_SCROLL_KEY, isAutoScroll);
        intent.putExtra(AUTO_PLAYBOOK_KEY, playType);
        intent.putExtra(JUMP_STATE_KEY, requestCode);
        this.startActivity(intent);
    }

    /**
     * 打开 TXT 文件
     */
    protected void openTextChapter(String path, String name, boolean isAutoScroll, int requestCode, int playType) {

        final Intent intent = new TextViewerIntents.Builder(this).build();

        // Same bundle and extras as openHtmlChapter, and it does not finish the caller either.
        intent.putExtras(buildChapterBundle(path, name));

        intent.putExtra(AUTO_SCROLL_KEY, isAutoScroll);
        intent.putExtra(AUTO_PLAYBOOK_KEY, playType);
        intent.putExtra(JUMP_STATE_KEY, requestCode);
        this.startActivity(intent);
    }

    /**
     * When no path was read, it falls back to the intent's data string and keeps that string in
     * dataUri as well.
     */
    protected void initDataFromUri() {

        if (this.filePath == null) {

            this.filePath = getIntent().getDataString();
            this.dataUri = this.filePath;
        } else {
            this.isFileTypeOf(R.array.fileEndingText);
        }

        if (this.filePath == null) {
            return;
        }

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained state exists only after a configuration change. It supplies the archive
        // cache, the intent rebuilt by onRetainCustomNonConfigurationInstance, and both flags.
        Object lastNonConfig = this.getLastCustomNonConfigurationInstance();
        if (lastNonConfig instanceof RetainedState) {
            this.retainedState = (RetainedState) lastNonConfig;
        }

        Intent intent = null;
        if (retainedState != null) {
            this.compressHelper = this.retainedState.getCompressHelper();
            intent = retainedState.getSavedIntent();
            this.restoredFlag = retainedState.isFromOnline();
            this.retainedFlag = retainedState.isOnlineFlag();
        }

        currentIntent = intent != null ? intent : getIntent();

        // With no retained state, a saved "bundle" entry is merged into the intent and becomes the
        // extras; without that entry, the whole saved state is treated as the extras.
        if (this.retainedState == null) {

            if (savedInstanceState != null) {
                Bundle b = savedInstanceState.getBundle(BUNDLE_KEY);

                if (b != null && b instanceof Bundle) {
                    extrasBundle = b;
                    currentIntent.putExtras(extrasBundle);
                    savedInstanceState.remove(BUNDLE_KEY);
                } else {
                    extrasBundle = savedInstanceState;
                }
            }
        }

        // Reached after a configuration change, or when the step above set nothing. The same
        // saved-state rule applies, falling back to the intent's own extras when there is no saved
        // state.
        if (extrasBundle == null) {

            if (savedInstanceState != null) {
                Bundle b = savedInstanceState.getBundle(BUNDLE_KEY);

                if (b != null && b instanceof Bundle) {
                    extrasBundle = b;
                    currentIntent.putExtras(extrasBundle);
                    savedInstanceState.remove(BUNDLE_KEY);
                } else {
                    extrasBundle = savedInstanceState;
                }
            } else {
                extrasBundle = getIntent().getExtras();
            }
        }

        if (extrasBundle != null) {
            this.filePath = extrasBundle.getString(ABSOLUTE_PATH_KEY);
            this.bookPath = this.filePath;
            chapterName = extrasBundle.getString(CHAPTER_NAME_KEY);
            this.purchaseHint = extrasBundle.getBoolean(PURCHASE_HINT_KEY);

            filePathList = extrasBundle.getStringArrayList("filePathList");
            // On one device model a missing path list becomes an empty list.
            if("SM-N7507".equalsIgnoreCase(Build.MODEL))
            {
                if(filePathList == null)
                    filePathList = new ArrayList<String>();
            }
            filePosition = extrasBundle.getInt("filePosition");
            compressFilePath = extrasBundle.getString("compressFileAbsolutePath");
            compressEntryIds = extrasBundle.getStringArrayList("compressEntryIdList");
            primevalUrl = extrasBundle.getString(PRIMEVAL_URL_KEY);
            fromSource = extrasBundle.getString("from");
            actualOffset = extrasBundle.getInt(ACTUAL_OFFSET_KEY);
        }

        if (this.filePath == null) {
            if (getIntent().getData() != null) {
                this.filePath = getIntent().getData().getPath();
                this.bookPath = this.filePath;
            }
        }

        // Without any path the activity stops here, leaving messageHandler and loadingFlag null.
        if (this.filePath == null) {
            return;
        }

        int pos = this.filePath.lastIndexOf('.');
        this.fileExtension = pos >= 0 ? this.filePath.toLowerCase().substring(pos)
                : fileExtension;

        messageHandler = new ViewerHandler(this);

        // Posts MODE_PAGE_NEXT with payload 0 after 700 ms and STATE_TWO at once; both reach
        // handleLoadMessage only after onCreate returns.
        messageHandler.sendMessageDelayed(Message.obtain(messageHandler, MODE_PAGE_NEXT, Integer.valueOf(0)),
                700);
        messageHandler.sendEmptyMessage(STATE_TWO);
        loadingFlag = new AtomicBoolean(false);
    }

    @Override
    protected void onDestroy() {
        // Only the delayed MODE_PAGE_NEXT message is removed, so a viewer closed within 700 ms
        // does not receive it; other queued messages stay queued.
        if (messageHandler != null) {
            messageHandler.removeMessages(MODE_PAGE_NEXT);
        }
        if (errorHandler != null) {
            errorHandler.removeMessages(MODE_PAGE_NEXT);
        }
        super.onDestroy();
    }

    protected void onStopHook() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Packs the current extras, the path and a positive chapter index into a new intent for the
     * recreated activity, together with the archive cache and both flags. Index 0 is not stored,
     * which matches the default that recognizeFile reads.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        this.retainedState = null;
        final Intent intent = new TextViewerIntents.Builder(this).build();

        Bundle bundle = new Bundle();

        if (currentIntent != null && currentIntent.getExtras() != null) {
            bundle = currentIntent.getExtras();
        }

        bundle.putString(ABSOLUTE_PATH_KEY, this.filePath);
        if (chapterIndex > 0) {
            bundle.putInt("chapterIndex", chapterIndex);
        }
        intent.putExtras(bundle);

        this.retainedState = new RetainedState(this.compressHelper, true, intent,
                this.restoredFlag, this.retainedFlag);
        return this.retainedState;
    }

    /**
     * Subclass hook that parses bookPath. It is called on the main thread for STATE_ONE and
     * STATE_SIX, and handleLoadMessage decides whether an exception closes the viewer.
     */
    protected abstract void parseChapter(boolean toast) throws Exception;

    protected abstract void onLoadResult(int what, Object arg1, Bundle arg2);

    protected void onBookmarkSaved(long offset) {
    }

    protected void onBeforeTextOpen() {
    }

    protected void onNoPrevChapter() {
    }

    /**
     * Resolves bookPath for the file's kind, then starts neighbour loading and parsing. Extraction
     * failures send -1 or RESULT_EPUB_FAILED to errorHandler and return before either step starts.
     */
    protected void recognizeFile() {
        Logger.debug("recognizeFile" + this.filePath + ",extension:"
                + this.fileExtension);

        if (this.filePath == null) {
            // With no path, the data string is used for both paths; if that is null too, the
            // method returns below.
            this.filePath = getIntent().getDataString();
            this.bookPath = this.filePath;

        } else {
            if (this.isFileTypeOf(R.array.fileEndingText)) {
                this.bookPath = this.filePath;

            } else if (this.isFileTypeOf(R.array.fileEndingHTML)) {
                this.bookPath = this.filePath;

            } else if (this.isExtensionEquals(".zip")) {

                // Extraction happens only when the cache file is missing, so an entry extracted
                // earlier is reused.
                String zipTempCachePath = ZipCompressFile.getTempCachePath(this.filePath,
                        this.chapterName);
                if (!new File(zipTempCachePath).exists()) {
                    try {
                        this.initCompressHelper();
                        ZipCompressFile zf = (ZipCompressFile) this.compressHelper
                                .getCompressFile(this.filePath);
                        if (this.entryIndex == INDEX_NONE) {
                            zf.extractEntry(this.chapterName,
                                    zipTempCachePath);
                        } else {
                            zf.extractEntryByIndex(this.chapterName,
                                    zipTempCachePath,
                                    this.entryIndex);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                        this.errorHandler.sendEmptyMessage(-1);
                        this.finish();
                        return;
                    }
                }

                // From here on parsing reads the extracted entry, not the archive.
                this.bookPath = zipTempCachePath;

            } else if (this.isExtensionEquals(".rar")) {

                // RAR entries are extracted every time, from compressFilePath rather than
                // filePath, and a false result counts as a failure.
                String rarTempCachePath = RarCompressFile.getCacheFilePath(this.compressFilePath,
                        this.chapterName);
                try {
                    this.initCompressHelper();
                    RarCompressFile rarFile = (RarCompressFile) this.compressHelper
                            .getCompressFile(this.compressFilePath);
                    if (!rarFile.extractFileTo(this.chapterName,
                            rarTempCachePath, false)) {
                        this.errorHandler.sendEmptyMessage(-1);
                        this.finish();
                        return;
                    }
                }
                catch (Exception e) {
                    Logger.logException(e);
                    this.errorHandler.sendEmptyMessage(-1);
                    this.finish();
                    return;
                }

                this.bookPath = rarTempCachePath;

            } else if (this.isExtensionEquals(".umd")) {
                // UMD text is expected at temp/<name>.txt: "/sd/books/tale.umd" gives
                // "temp/tale.txt". The path stays relative when storage resolution returns null.
                String namePart = this.filePath.substring(this.filePath.lastIndexOf("/") + 1, this.filePath.lastIndexOf("."));

                String chapterPath = "temp/" + namePart + ".txt";
                String filePath = StorageUtils.getAbsolutePath(chapterPath);

                if (filePath == null) {
                    filePath = chapterPath;
                }
                this.bookPath = filePath;

            } else if (this.isExtensionEquals(".epub")) {
                try {
                    this.epubBook = EpubBookFactory.open(this.filePath);
                    // The chapter index comes from the intent, so after a rotation the value
                    // stored by onRetainCustomNonConfigurationInstance is used; entryIndex follows
                    // it.
                    this.chapterIndex = this.getIntent().getIntExtra("chapterIndex", 0);
                    this.entryIndex = this.chapterIndex;
                    updateChapterKey();
                    EpubChapter epubChapter = this.epubBook.getChapter(this.chapterIndex);
                    String chapterPath = "temp/" + this.epubBook.getTempFolder() + epubChapter.getFilePath();
                    chapterPath = StorageUtils.getWritablePath(chapterPath);

                    // The EPUB metadata supplies the book id only when none is set yet.
                    if (TextUtils.isEmpty(bookId)) {
                        bookId = this.epubBook.getMetadata().getBookId();
                    }
                    this.chapterName = epubChapter.getTitle();
                    this.bookPath = chapterPath;

                    Logger.debug("realPath:" + this.bookPath
                            + ",chapterIndex:" + this.chapterIndex);
                } catch (Exception e) {
                    lastEpubPath = null;
                    Logger.logException(e);

                    // On failure lastEpubPath is cleared and the viewer ends through errorHandler;
                    // neighbour loading and parsing do not start.
                    this.errorHandler.sendEmptyMessage(RESULT_EPUB_FAILED);
                    return;
                }
            }
        }

        if (this.filePath == null) {
            return;
        }

        // Neighbour loading runs in parallel with the STATE_ONE parse posted next.
        ThreadPools.BACKGROUND.execute(new Runnable() {

            @Override
            public void run() {
                loadChapterNeighbors(true);
            }
        });

        // messageHandler is null if onCreate returned early for lack of a path, and then no parse
        // is posted.
        if (messageHandler != null)
            messageHandler.sendEmptyMessage(STATE_ONE);
    }

    /**
     * Loads relative to the current chapterIndex through loadChapterAt.
     */
    protected ChapterState loadChapterOffset(int pageOffset, boolean scroll,
            boolean fullRefresh, boolean showToast, boolean toastOnNoData, boolean isOnline, Handler messageHandler,
            com.tormelin.bookread.text.ChapterState callback) {
        // 如果是在线小说，读取对应的章节内容
        return loadChapterAt(chapterIndex, pageOffset, scroll, fullRefresh, showToast, toastOnNoData, isOnline, messageHandler,
                callback);
    }

    /**
     * Acts only for online books and returns null for the rest. pageOffset -3 and -1 load
     * baseIndex - 1, -2 loads baseIndex + 1, and 0 loads baseIndex with the toast flag and
     * handler; with baseIndex 5, -1 asks for chapter 4. Any other value loads nothing but still
     * saves the push record and refreshes the names.
     */
    protected ChapterState loadChapterAt(int baseIndex, int pageOffset, boolean scroll,
            boolean fullRefresh, boolean showToast, boolean toastOnNoData, boolean isOnline, Handler messageHandler,
            com.tormelin.bookread.text.ChapterState callback) {
        if (novelZoneNames == null) {
            novelZoneNames = new ArrayList<String>();
        }
        String primevalUrl = this.getIntent().getStringExtra(PRIMEVAL_URL_KEY);
        ChapterState state = null;
        if ((this.isOnlineRead() && this.bookType == 1) || (primevalUrl != null && (primevalUrl.toLowerCase().contains("ndaction:readonline") || primevalUrl.toLowerCase().contains("ndaction:listenonline")))) {
            // 更新当前位置
            syncNovelZoneCurrent();
            switch (pageOffset) {
                case -3:
                case -1:
                    state = novelZone.loadPageChapters(this,
                            baseIndex - 1, false,
                            this.bookType, scroll, this.fromSource,
                            fullRefresh, false, toastOnNoData, isOnline, this.drawablePullover, null, callback, 0);
                    break;
                case -2:
                    state = novelZone.loadPageChapters(this,
                            baseIndex + 1, false,
                            this.bookType, scroll, this.fromSource,
                            fullRefresh, false, toastOnNoData, isOnline, this.drawablePullover, null, callback, 0);
                    break;
                case 0:
                    state = novelZone.loadPageChapters(this, baseIndex,
                            false, this.bookType, scroll, this.fromSource,
                            fullRefresh, showToast, toastOnNoData, isOnline, this.drawablePullover, messageHandler,
                            callback, 0);
                    break;
                default:
                    break;
            }
            // The push record is saved after every online call and marked ended when novelZone is
            // missing or finished.
            ChapterPushManager.saveChapterPush(createBookData(),
                    isOnlineContentEnded());
            if (novelZone != null) {
                try {

                    ChapterItem[] chapters = this.novelZone.getChapters();
                    // An empty or missing chapter list keeps the names from the previous load.
                    if (chapters != null && chapters.length > 0) {
                        this.novelZoneNames.clear();
                        for (ChapterItem item : chapters) {
                            this.novelZoneNames.add(item.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        return state;
    }

    /**
     * Loads the chapter at novelIndex rather than chapterIndex, and creates novelZone with that
     * index if it does not exist yet.
     */
    protected ChapterState loadOnlineChapter(int direction, boolean scroll,
            boolean fullRefresh, boolean showToast, boolean toastOnNoData, boolean isOnline, com.tormelin.bookread.text.ChapterState callback) {
        if (novelZoneNames == null) {
            novelZoneNames = new ArrayList<String>();
        }
        String primevalUrl = this.getIntent().getStringExtra(PRIMEVAL_URL_KEY);
        ChapterState state = null;
        if ((this.isOnlineRead() && this.bookType == 1) || (primevalUrl != null && (primevalUrl.toLowerCase().contains("ndaction:readonline") || primevalUrl.toLowerCase().contains("ndaction:listenonline")))) {
            initNovelZone(true);
            state = this.novelZone.loadPageChapters(this,
                    this.novelIndex, false,
                    this.bookType, scroll, this.fromSource,
                    fullRefresh, showToast, toastOnNoData, isOnline, this.drawablePullover, null, callback, 0);
            ChapterPushManager.saveChapterPush(createBookData(),
                    isOnlineContentEnded());
            if (novelZone != null) {
                ChapterItem[] chapters = this.novelZone.getChapters();
                if (chapters != null && chapters.length > 0) {
                    this.novelZoneNames.clear();
                    for (ChapterItem item : chapters) {
                        this.novelZoneNames.add(item.getName());
                    }
                }
            }
        }
        return state;
    }

    /**
     * chapterKey becomes the current chapter item's getIgnored value, or "" when there is no
     * manager or no item at chapterIndex.
     */
    protected void updateChapterKey() {
        if (novelZone != null) {
            ChapterItem chapterItem = novelZone.getChapterByIndex(chapterIndex);
            if (chapterItem != null)
                chapterKey = chapterItem.getIgnored();
            else
                chapterKey = "";
        } else {
            chapterKey = "";
        }
    }

    protected void onResumeHook() {
    }

    protected void syncNovelZoneCurrent() {
        initNovelZone(false);
    }

    /**
     * Uses novelIndex when the flag is true and chapterIndex otherwise. An existing manager only
     * gets the index. Otherwise one is created or reused from the book id, a chapter URL and two
     * names, reading an "info" file beside filePath ("/sd/book/ch3.txt" gives "/sd/book/info");
     * nothing is created when the intent has no URL.
     */
    protected void initNovelZone(boolean isOnlineRead) {
        int index = isOnlineRead ? novelIndex : chapterIndex;
        if (novelZone != null) {
            novelZone.setCurrentIndex(index);

        } else {
            Book book = Book.fromFile(new File(this.filePath.substring(0, this.filePath.lastIndexOf('/') + 1) + "info"));
            String url = this.getIntent().getStringExtra(PRIMEVAL_URL_KEY);
            if (!TextUtils.isEmpty(url)) {
                url = AppUtils.formatJsCall(url);
                String bookName = this.getCurrentBookName();
                ActionData action = ActionData.parse(this.getIntent().getStringExtra(PRIMEVAL_URL_KEY));
                String bookId = this.bookId;
                String chapterUrl;
                // Chapter URL: the parsed action URL, or else the info file's id when bookId is
                // set and the file loaded, or else "".
                if (action != null) {
                    chapterUrl = action.getUrl();
                } else if (bookId != null && book != null) {
                    chapterUrl = book.getId();
                } else {
                    chapterUrl = "";
                }
                String filePath = this.bookName;
                // An empty name falls back to the info file's name only when it is empty rather
                // than null and the file loaded.
                if (TextUtils.isEmpty(bookName)) {
                    if (bookName == null || book == null)
                        bookName = "";
                    else
                        bookName = book.getName();
                }
                novelZone = NovelChapterManager.createOrReuse(bookId, chapterUrl, filePath, bookName, null);
                novelZone.setCurrentIndex(index);
            }

        }
        String resourceId = novelZone.getResourceId();
        // The index is set again whenever the manager's resource id differs from bookId.
        if (resourceId == null || !resourceId.equals(this.bookId)) {
            final String primevalUrl = AppUtils.formatJsCall(this.getIntent().getStringExtra(
                    PRIMEVAL_URL_KEY));
            String urlFormat = "set currChaptIndex:" + index;
            novelZone.setCurrentIndex(index);
        }
    }

    /**
     * Stores a mark with the offset as its create time, a whole percent (0.5 gives 50), the
     * pagination index as its sort order and the download state in its page count. After a toast
     * it returns false when an equal mark exists, when the insert fails, or when a resource lookup
     * throws.
     */
    protected boolean addBookmark(String title, long offset, float percent, int paginationIndex) {

        BookmarkStore store = DatabaseManager.getProgressDatabase();
        FavoriteItem bookMarkItem = new FavoriteItem();
        bookMarkItem.setCreateTime(offset);
        bookMarkItem.setSummary(title);
        bookMarkItem.setPercent((int) (percent * 100));
        bookMarkItem.setTimestamp(System.currentTimeMillis());
        bookMarkItem.setSortOrder(paginationIndex);

        String primevalUrl = NdlBookHelper.fixReadUrl(getIntent().getStringExtra(PRIMEVAL_URL_KEY));
        int downloadState;
        if (primevalUrl == null || primevalUrl.equals("")) {
            downloadState = -1;
        } else if (primevalUrl.contains("ndaction:readonline")
                || primevalUrl.contains("ndaction:listenonline")) {
            downloadState = 0; // 在线小说
        } else if (primevalUrl.contains("ndaction:readcomic")) {
            downloadState = 1;// 在线漫画
        } else if (primevalUrl.contains("ndaction:readbook")
                || primevalUrl.contains("ndaction:listenbook")) {
            downloadState = 2; // 离线小说
        } else {
            downloadState = -1; // 其他
        }

        bookMarkItem.setPageCount(downloadState);

        bookMarkItem.setStatus(1);
        bookMarkItem.setReadPosition(actualOffset);
        String path = null;
        // The chapter index for reopening the mark is entryIndex for CHM, EPUB, zip and offline
        // text.
        if (this.isExtensionEquals(".chm")) {
            path = this.filePath;
            bookMarkItem.setLastChapterIndex(entryIndex);
            bookMarkItem.setChapterName(this.chapterName);

        } else if (this.isExtensionEquals(".epub")) {
            path = this.filePath;
            bookMarkItem.setLastChapterIndex(entryIndex);
            bookMarkItem.setChapterName(this.chapterName);
        }
        else {
            path = this.filePath;
            // 章节名为文件名
            if (this.isExtensionEquals(".txt")) {
                // A chapter read online is opened again by its index in the book.
                bookMarkItem.setLastChapterIndex(isOnlineRead() ? chapterIndex : entryIndex);
                // A text mark is named after the file, so "/sd/a/ch2.txt" gives "ch2.txt".
                String userName = this.filePath.substring(this.filePath.lastIndexOf('/') + 1);
                bookMarkItem.setChapterName(userName);
            }
            else {
                bookMarkItem.setChapterName(this.chapterName);
            }

            if (this.isExtensionEquals(".zip")) {
                bookMarkItem.setLastChapterIndex(entryIndex);
            }
        }

        bookMarkItem.setPath(path);
        bookMarkItem.setBookId(bookId);
        bookMarkItem.setSourceUrl(primevalUrl);

        primevalUrl = AppUtils.formatJsCall(primevalUrl);
        // When neither the activity nor the URL has a book id, extractBookId returns "" and that
        // empty id is stored.
        if (bookMarkItem.getBookId() == null || bookMarkItem.getBookId().equals("")) {
            bookMarkItem.setBookId(extractBookId(primevalUrl));
        }

        try {
            //防止重复添加
            boolean isTxt = bookMarkItem.getSourceUrl() == null
                    || bookMarkItem.getSourceUrl().equals("");
            // Without a source URL the duplicate check matches local fields including the path;
            // with one it matches by book id and chapter index instead.
            boolean bExist = isTxt
                    ? store.hasLocalMark(path, title,
                                bookMarkItem.getLastChapterIndex(),
                                bookMarkItem.getChapterName(),
                                bookMarkItem.getCreateTime(),
                                bookMarkItem.getSortOrder(),
                                bookMarkItem.getReadPosition())
                    : store.hasOnlineMark(bookMarkItem.getBookId(),
                                bookMarkItem.getLastChapterIndex(),
                                title, bookMarkItem.getCreateTime(),
                                bookMarkItem.getSortOrder(),
                                bookMarkItem.getReadPosition());

            if (bExist) {
                ToastHelper.queueLongRes(R.string.textBrowser_label_bookMarkExistAlready);
                return false;
            }
            if (!store.addBookmark(bookMarkItem)) {
                ToastHelper.queueLongRes(R.string.textBrowser_label_addFail);
                return false;
            }
        } catch (Resources.NotFoundException e) {
            Logger.logException(e);
            return false;
        }

        // If the success toast's resource lookup fails, that is only logged; the mark is already
        // stored.
        try {
            ToastHelper.queueLongRes(R.string.textBrowser_label_addSuccess);
        } catch (Resources.NotFoundException e) {
            Logger.logException(e);
        }

        return true;
    }

    /**
     * Opens the typeface screen when the flag is true and the general settings otherwise. Both get
     * filePath and bookPath and return under REQUEST_SETTING_RESULT.
     */
    protected void openSettingsPage(boolean isEncoding) {
        if (isEncoding) {
            Intent TypefaceIntent = new Intent(this,
                    TypefaceActivity.class);
            TypefaceIntent.putExtra(ABSOLUTE_PATH_KEY, this.filePath);
            TypefaceIntent.putExtra(REAL_PATH_KEY, this.bookPath);
            startActivityForResult(TypefaceIntent,
                    REQUEST_SETTING_RESULT);
        } else {
            final Intent intent = new Intent(this,
                    SettingAll.class);
            intent.putExtra(ABSOLUTE_PATH_KEY, this.filePath);
            intent.putExtra(REAL_PATH_KEY, this.bookPath);
            startActivityForResult(intent, REQUEST_SETTING_RESULT);
        }
    }

    /**
     * Saves progress in the background and returns at once; the chapter-turn methods use it for
     * formats other than .txt.
     */
    protected synchronized void reloadChapter() {
        saveProgressThen(null);
    }

    /**
     * Saves on the calling thread, so the shelf history is already current when the text
     * chapter-mark lookup in the chapter-turn methods reads it.
     */
    private synchronized void saveProgressNow() {
        try {
            ProgressParams paramValue = createProgressParams();
            if (paramValue != null && paramValue.readFile != null) {
                saveReadingProgress(this, paramValue);
            }
        }
        catch (Exception e) {
            Logger.logWarning(e);
        }
    }

    /**
     * Hook; false by default.
     */
    protected boolean needsPreload() {
        return false;
    }
}
