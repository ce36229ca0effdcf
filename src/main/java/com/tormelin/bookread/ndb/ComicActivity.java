/*
 * Displays the pages of a UMD book or a CBR/CBZ image archive as one image per screen, with swipe,
 * tap and volume-key page turns, pinch zoom, rotation and an orientation-lock panel.
 * loadBookFromIntent picks the source by file extension, builds chapter names and chapter start
 * pages, restores the saved page and loads the first page through showWaiting. loadPage and
 * loadPageInto decode a page into the shared currentDrawable and hand a PageState to PageHandler,
 * whose handlePageMessage places it into one of three ImageViews (current, left, right) and
 * animates the swap. All three views work from the shared pageMatrix, and fitImageToBounds
 * recentres or clamps each image while updating zoomScale, zoomState and the turn flags that the
 * touch code reads. Accelerometer readings reach OrientationHandler through the static
 * SensorRelay, and each lock-panel display starts a three-second timer that hides the panel again
 * through LockHandler.
 */
package com.tormelin.bookread.ndb;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.ReaderActivity;
import com.tormelin.ViewType;
import com.tormelin.bookread.ndb.helper.ChapterListHelper;
import com.tormelin.bookread.ndb.helper.TouchHelper;
import com.tormelin.bookread.ndb.view.AdView;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.browser.compressfile.ZipCompressFile;
import com.tormelin.changdulib.ebook.umd.ChangXiangView;
import com.tormelin.changdulib.ebook.TitledText;
import com.tormelin.changdulib.parser.ndb.BitmapUtils;
import com.tormelin.changdulib.parser.ndb.Callback;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.element.BookInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.StatusBarHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.ReadingDatabase;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.payment.ChangduRunnable;
import com.tormelin.setting.ReadSettings;
import com.tormelin.sort.ChapterPinyinComparator;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Reading screen for image-based books; it keeps one decoded page at a time in currentDrawable and
 * shows it in one of three views whose roles are exchanged as pages turn.
 */
public class ComicActivity extends ReaderActivity implements View.OnClickListener {

    /**
     * Static, so the value survives from one instance to the next; it is set once the sensor
     * reports a hold along the y axis or the orientation setting is 2, and it gates whether
     * configuration changes and sensor messages show the lock panel.
     */
    public static boolean screenRotated;
    /**
     * Updated only by handleOrientationMessage: sensor message 1 sets it false and message 2 sets
     * it true, and the lock panel only appears when a message reverses the previous value.
     */
    public static boolean isPortrait = true;
    /**
     * Upper bounds for a decoded archive image in configureDecodeOptions; any smaller caller limit
     * replaces them for sampling, but the final fit always uses these caps.
     */
    public static final int MAX_IMAGE_WIDTH = 640;
    public static final int MAX_IMAGE_HEIGHT = 640;
    public static final int MODE_NONE = 0;
    /**
     * PageHandler message codes; the handler only compares them with each other, so any distinct
     * values work.
     */
    private static final int MSG_SHOW_PAGE = 1362;
    private static final int MSG_INIT_PAGE = 1462;
    private static final int MSG_SLIDE_FROM_RIGHT = 1562;
    private static final int MSG_SLIDE_FROM_LEFT = 1662;
    private static final int MSG_PREPARE_RIGHT = 1762;
    private static final int MSG_SLIDE_DONE = 1862;
    /**
     * Key under which every page view keeps its PageState tag; fitImageToBounds does nothing for a
     * view without one, and the swipe code uses the tag's pageIndex to decide whether a neighbour
     * must be loaded.
     */
    private static final int TAG_PAGE_INFO = -1000;
    /**
     * Action ids read by handleNavigation, also matched against menu item ids; the values 1 and 2
     * double as the sensor message codes that handleOrientationMessage receives.
     */
    public static final int ACTION_PREVIOUS_PAGE = 1;
    public static final int ACTION_NEXT_PAGE = 2;
    private static final int ACTION_RESERVED_3 = 3;
    private static final int ACTION_RESERVED_4 = 4;
    private static final int ACTION_RESERVED_5 = 5;
    private static final int ACTION_CHAPTER_LIST = 6;
    private static final int ACTION_ROTATE = 7;
    private static final int ACTION_BOOKMARK = 8;
    private static final int DEFAULT_MODE = 3;

    /**
     * Set only for .cbr and .cbz files; UMD books read pages through umdBook instead, so code must
     * test the extension before using either.
     */
    private CompressFile archiveReader = null;
    /**
     * Hand-off slot between decoding and display: loadPage and loadPageInto write it, and
     * applyPageState or applyPendingPage read it, so each decode has to be applied before the next
     * one overwrites it.
     */
    private Drawable currentDrawable;
    private BookInfo progressRecord;
    private ChangduRunnable layoutRunnable;
    private ChangXiangView umdBook;
    private NdbBook ndbBook;
    /**
     * One entry per image in the archive, already in reading order, so a page number is simply an
     * index into this list.
     */
    private ArrayList<ArchiveEntry> imageEntries;

    /**
     * The three views swap roles at runtime: the swap listeners and the swipe snap-back exchange
     * these references, so a field names a role (shown, previous, next), not a fixed layout view.
     */
    private ImageView currentPageView;
    private ImageView leftPageView;
    private ImageView rightPageView;
    private ViewGroup rootLayout;
    private ViewGroup titleLayout;
    private AdView adView;

    /**
     * Target view remembered by loadPageInto and filled by applyPendingPage when its message
     * arrives.
     */
    private ImageView pendingPageView;

    /**
     * Size class of the shown image as set by fitImageToBounds: 1 larger than the screen, -1 fits,
     * 3 or -3 at the zoom limits; the touch code pans only when it is positive.
     */
    private int zoomState = 0;
    private float zoomScale = 1.0f;
    /**
     * Set by fitImageToBounds according to which image edges lie inside the screen; a touch-down
     * arms pendingEdgeTurn only when one of them is true.
     */
    private boolean canTurnNext = false;
    private boolean canTurnPrevious = false;
    private boolean pendingEdgeTurn = false;
    /**
     * First page index of each chapter in ascending order; getChapterIndex scans it linearly and
     * the seek bar measures its range between two neighbouring entries.
     */
    private int[] chapterStarts;

    private String bookTitle;
    private String filePath;
    private String[] chapterNames;
    private int pageCount;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideOutRight;
    private Animation slideInRight;

    /**
     * Copy of the orientation setting taken in onCreate; onPause rewrites it to 0 or 1 while
     * pinning the current orientation, and onResume puts it back to 2.
     */
    private int savedOrientation = 0;
    private StatusBarHelper barManager;

    private View lockPanel = null;
    private ImageButton lockButton = null;
    private ImageButton unlockButton = null;
    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private View jumpBar = null;
    private SeekBar jumpSeekBar = null;
    private TextView jumpLabel = null;
    private View rotateLayout = null;
    private View rotateLeftView = null;
    private View rotateRightView = null;
    /**
     * Accumulated rotation in degrees that every newly loaded page is turned by through
     * getRotatedDrawable; it returns to 0 at each full turn.
     */
    private int rotation;
    private Matrix rotationMatrix;

    private boolean isOversized = false;
    /**
     * Zero-based index of the page on screen; the swipe code also moves it temporarily while
     * relabelling views.
     */
    private int currentPage;

    /**
     * Only one pending auto-hide is kept: every place that shows the lock panel cancels the
     * previous timer before it schedules a new one.
     */
    private Timer autoLockTimer = null;
    private LockHandler lockHandler = new LockHandler(this);

    ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Maps the x,y pairs in the array in place, so the caller reads the transformed coordinates
     * back from the same array.
     */
    private static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }

    /**
     * Inflates the layout, binds the views and registers this activity as click listener for every
     * control that onClick handles.
     */
    private void initViews() {
        rootLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_comic, null);
        setContentView(rootLayout);

        titleLayout = (ViewGroup) findViewById(R.id.main_comic_titleLayout);

        currentPageView = (ImageView) findViewById(R.id.imageView);
        leftPageView = (ImageView) findViewById(R.id.imageViewLeft);
        rightPageView = (ImageView) findViewById(R.id.imageViewRight);
        adView = (AdView) findViewById(R.id.adView);

        findViewById(R.id.main_comic_topbar_back).setOnClickListener(this);
        findViewById(R.id.main_comic_content).setOnClickListener(this);

        lockPanel = findViewById(R.id.comic_lockorientation_panel);
        lockButton = (ImageButton) findViewById(R.id.comic_button_lockorientation);
        lockButton.setOnClickListener(this);
        findViewById(R.id.comic_text_lockorientation).setOnClickListener(this);
        unlockButton = (ImageButton) findViewById(R.id.comic_button_unlockorientation);
        unlockButton.setOnClickListener(this);
        findViewById(R.id.comic_text_unlockorientation).setOnClickListener(this);

        jumpBar = findViewById(R.id.jumpbarlayout);
        jumpSeekBar = (SeekBar) findViewById(R.id.jump_seekbar);
        jumpLabel = (TextView) findViewById(R.id.jump_label);
        findViewById(R.id.jump_next).setOnClickListener(this);
        findViewById(R.id.jump_previous).setOnClickListener(this);
        findViewById(R.id.jump_previous).setOnClickListener(this);
        jumpSeekBar.setOnSeekBarChangeListener(jumpSeekListener);
        ViewHelper.refreshSeekBarOnTouch(jumpSeekBar, jumpSeekListener);

        rotateLayout = findViewById(R.id.rotatelayout);
        rotateLeftView = findViewById(R.id.rotate_left);
        rotateRightView = findViewById(R.id.rotate_right);
        rotateLeftView.setOnClickListener(this);
        rotateRightView.setOnClickListener(this);

        // The padding is applied after a 100 ms delay rather than at once; removing any pending
        // copy first keeps at most one queued on the root view.
        layoutRunnable = new ChangduRunnable() {
            @Override
            public void run() {
                applyNavigationPadding();
            }
        };

        if (rootLayout != null) {
            rootLayout.removeCallbacks(layoutRunnable);
            rootLayout.postDelayed(layoutRunnable, 100L);
        }
    }

    /**
     * Builds four 300 ms slides, each moving a view by one full width of itself; for example
     * slideInLeft starts at -1 width and ends at 0.
     */
    private void initAnimations() {
        slideInLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideInLeft.setDuration(300L);
        slideInLeft.setFillEnabled(false);

        slideOutLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideOutLeft.setDuration(300L);
        slideOutLeft.setFillEnabled(false);

        slideOutRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideOutRight.setDuration(300L);
        slideOutRight.setFillEnabled(false);

        slideInRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        slideInRight.setDuration(300L);
        slideInRight.setFillEnabled(false);

        // Only the two outgoing slides carry listeners; when the current page starts leaving, the
        // listener makes the incoming view the current one, so slideOutRight pairs with the
        // left-side swap.
        slideOutRight.setAnimationListener(leftSwapListener);
        slideOutLeft.setAnimationListener(rightSwapListener);

        zoomState = 0;
    }

    /**
     * Holds the activity weakly so queued page messages do not keep a finished activity in memory;
     * a message arriving after collection is dropped.
     */
    private static class PageHandler extends Handler {
        private final WeakReference<ComicActivity> activityRef;

        public PageHandler(ComicActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handlePageMessage(msg);
            }
        }
    }

    /**
     * Same weak-reference pattern for the accelerometer messages that SensorRelay sends.
     */
    private static class OrientationHandler extends Handler {
        private final WeakReference<ComicActivity> activityRef;

        public OrientationHandler(ComicActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().handleOrientationMessage(msg);
            }
        }
    }

    /**
     * Both handlers are created with the activity, so they are bound to the looper of the thread
     * that constructs it.
     */
    private OrientationHandler orientationHandler = new OrientationHandler(this);
    private PageHandler pageHandler = new PageHandler(this);

    /**
     * Expects options already filled by a bounds-only decode. inSampleSize becomes the larger
     * integer ratio to the target box, and the expected size after sampling, shrunk again to fit
     * 640x640, is written back into outWidth and outHeight for the caller. Example: 2000x1500 with
     * no limits gives inSampleSize max(3, 2) = 3, sampled size 666x500, factor 666/640 = 1.040625,
     * final 640x480.
     */
    public static void configureDecodeOptions(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int targetW = MAX_IMAGE_WIDTH;
        int targetH = MAX_IMAGE_HEIGHT;
        if (maxWidth > 0) {
            targetW = Math.min(maxWidth, MAX_IMAGE_WIDTH);
        }
        if (maxHeight > 0) {
            targetH = Math.min(maxHeight, MAX_IMAGE_HEIGHT);
        }
        // Integer division floors the ratio, so a sampled image can still exceed the caps; the
        // second step below handles that remainder.
        options.inSampleSize = 1;
        if (options.outWidth > targetW || options.outHeight > targetH) {
            options.inSampleSize = Math.max(
                    options.outWidth / targetW,
                    options.outHeight / targetH);
        }
        float scaledW = (float) Math.floor(options.outWidth * 1.0F / options.inSampleSize);
        float scaledH = (float) Math.floor(options.outHeight * 1.0F / options.inSampleSize);
        // The second fit always uses the fixed caps, not a smaller caller limit.
        if (scaledW > MAX_IMAGE_WIDTH || scaledH > MAX_IMAGE_HEIGHT) {
            float factor = Math.max(scaledW / MAX_IMAGE_WIDTH, scaledH / MAX_IMAGE_HEIGHT);
            options.outWidth = (int) Math.floor(scaledW / factor);
            options.outHeight = (int) Math.floor(scaledH / factor);
        } else {
            options.outWidth = (int) scaledW;
            options.outHeight = (int) scaledH;
        }
        // Switches the options from a bounds-only pass to a real decode; RGB_565 takes 2 bytes per
        // pixel and has no alpha channel.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Returns a new bitmap rotated about its origin with filtering; a null source comes back as
     * null and the source bitmap is left as it is.
     */
    public static Bitmap getRotatedBitmap(Bitmap source, int degrees) {
        if (source == null) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads the image header from a stream, then decodes again from the path with the sizes from
     * configureDecodeOptions. Returns null when the file is missing, the header dimensions are not
     * read, or anything is thrown, including an out-of-memory error; the stream is closed in every
     * case.
     */
    public static Bitmap getBitmap(String filePath, int maxWidth, int maxHeight) throws IOException {
        Bitmap result = null;
        BufferedInputStream bis = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            bis = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options = BitmapUtils.decodeBoundsFromStream(bis);
            // A -1 dimension marks a header that could not be read, in which case no decode is
            // attempted.
            if (options.outWidth != -1 && options.outHeight != -1) {
                configureDecodeOptions(options, maxWidth, maxHeight);
                result = BitmapUtils.decodeFile(filePath, options,
                        options.outWidth, options.outHeight);
            }
            return result;
        } catch (Throwable t) {
            Logger.error(t);
            Logger.error("Bitmap getBitmap");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return null;
    }

    /**
     * Reads the book path from the intent's data URI; without one it shows a toast and finishes
     * the activity before anything is loaded.
     */
    private void loadBookFromIntent() {
        Uri uri = getIntent().getData();
        filePath = (uri == null) ? null : uri.getPath();
        if (filePath == null) {
            ToastHelper.queueShortText("invalid parameters");
            finish();
            return;
        }
        // Extension is lowercased and includes the dot, for example "/books/Vol1.CBZ" gives
        // ".cbz"; without a dot the field stays "", neither branch matches and the page load later
        // finds no drawable.
        int dotIndex = filePath.lastIndexOf('.');
        fileExtension = (dotIndex >= 0)
                ? filePath.toLowerCase().substring(dotIndex)
                : fileExtension;
        if (hasExtension(".umd")) {
            umdBook = ChangXiangView.open(filePath);
            if (umdBook == null) {
                ToastHelper.queueLongText(getString(R.string.loading_failed));
                finish();
                return;
            }
            // UMD chapters are read as TitledText; with an empty list chapterNames stays null and
            // showChapterList shows a no-contents toast.
            ArrayList<?> chapterList = umdBook.getChapters();
            int chapterCount = chapterList.size();
            if (chapterCount > 0) {
                chapterNames = new String[chapterCount];
                int idx = 0;
                while (idx < chapterCount) {
                    chapterNames[idx] = ((TitledText) chapterList.get(idx)).getTitle();
                    ++idx;
                }
            }
            // Chapter start pages and page count come from the UMD parser and drive
            // getChapterIndex and the seek bar range.
            chapterStarts = umdBook.getChapterStarts();
            pageCount = umdBook.getPageCount();
            bookTitle = umdBook.getTitle();
            if (StringUtil.isEmpty(bookTitle)) {
                bookTitle = filePath.substring(filePath.lastIndexOf(File.separatorChar));
            }
            restoreSavedPage();
        } else if (hasExtension(".cbr") || hasExtension(".cbz")) {
            archiveReader = CompressFileFactory.createCompressFile(filePath);
            if (archiveReader == null) {
                ToastHelper.queueLongText(getString(R.string.loading_failed));
                finish();
                return;
            }
            // An archive is treated as a single chapter named after the file and starting at page
            // 0.
            chapterNames = new String[1];
            bookTitle = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
            chapterNames[0] = bookTitle;
            chapterStarts = new int[1];
            chapterStarts[0] = 0;
            imageEntries = new ArrayList<>();
            ArrayList<String> fileNames = archiveReader.getEntryNames();
            int i = 0;
            while (i < fileNames.size()) {
                String name = fileNames.get(i);
                // Only entries whose names end in one of the image suffixes from the resource
                // array become pages; archiveIndex keeps the entry's position in the full list,
                // which the zip extraction call needs.
                if (AppUtils.endsWithAnySuffix(name, R.array.fileEndingImage)) {
                    ArchiveEntry entry = new ArchiveEntry();
                    entry.archiveIndex = i;
                    entry.entryName = name;
                    imageEntries.add(entry);
                }
                ++i;
            }
            // Page order is whatever this comparator gives for the entry names, so changing it
            // reorders every archive book.
            Collections.sort(imageEntries, new ChapterPinyinComparator(this));
            pageCount = imageEntries.size();
            // Reset before restoreSavedPage so a book without saved history opens at the first
            // image.
            currentPage = 0;
            restoreSavedPage();
        }
        // The first load uses MSG_INIT_PAGE so the handler also computes the initial fit-to-screen
        // scale.
        showWaiting(
                new ChangduRunnable() {
                    @Override
                    public void run() {
                        loadPage(currentPage, MSG_INIT_PAGE);
                    }
                }
        );
    }

    /**
     * Used by the move handler to ignore drags while the seek bar is on screen.
     */
    private boolean isJumpBarVisible() {
        return jumpBar != null && jumpBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Pairs an image name with its index in the archive's entry list.
     */
    public class ArchiveEntry {
        public int archiveIndex = 0;
        public String entryName = null;
    }

    /**
     * Decodes page pageNum into currentDrawable and posts a PageState for it with code msgWhat;
     * the dimensions copied into the state are those of the previous page and are replaced when
     * the page is applied.
     */
    private void loadPage(int pageNum, int msgWhat) {
        if (hasExtension(".umd")) {
            currentDrawable = umdBook.getPageDrawable(pageNum);
        } else if ((hasExtension(".cbr") || hasExtension(".cbz"))
                && pageNum >= 0 && pageNum < imageEntries.size()) {
            String entryName = imageEntries.get(pageNum).entryName;
            int archiveIdx = imageEntries.get(pageNum).archiveIndex;
            String extractedPath;
            // Zip archives extract by name and entry index; other formats extract by name only.
            if (archiveReader instanceof ZipCompressFile) {
                extractedPath = ((ZipCompressFile) archiveReader)
                        .extractEntry(entryName, archiveIdx);
            } else {
                extractedPath = archiveReader.extractFile2(entryName, false);
            }
            Bitmap bitmap = null;
            if (extractedPath != null) {
                try {
                    long start = System.currentTimeMillis();
                    // Passing -1 for both limits leaves only the 640-pixel caps of
                    // configureDecodeOptions.
                    bitmap = getBitmap(extractedPath,
                            -1, -1);
                    Logger.error("-- load image time: " + (System.currentTimeMillis() - start) + " --");
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            currentDrawable = com.tormelin.common.BitmapUtils.toDrawable(bitmap);
            isOversized = getImageFitScale(bitmap, extractedPath) > 1.0001f;
        }
        PageState state = new PageState();
        state.pageIndex = pageNum;
        state.pageHeight = imageHeight;
        state.pageWidth = imageWidth;
        state.scale = zoomScale;
        state.zoomState = zoomState;
        pageHandler.sendMessage(pageHandler.obtainMessage(msgWhat, state));
    }

    /**
     * Returns 1 when the extracted file's original size is below the screen in both directions,
     * otherwise the larger of the screen-to-bitmap ratios. Example: screen 1080x1920 and a
     * 2000x1500 file decoded to 640x480 give max(1.6875, 4.0) = 4.0.
     */
    private float getImageFitScale(Bitmap bitmap, String filePath) {
        if (bitmap == null || TextUtils.isEmpty(filePath)) {
            return 1.0f;
        }
        BufferedInputStream bis = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return 1.0f;
            }
            bis = new BufferedInputStream(new FileInputStream(file));
            BitmapFactory.Options options = BitmapUtils.decodeBoundsFromStream(bis);
            int[] screenSize = AppUtils.getScreenSizeCached();
            if (options.outWidth < screenSize[0] && options.outHeight < screenSize[1]) {
                return 1.0f;
            }
            float scaleW = ((float) screenSize[0]) / bitmap.getWidth();
            float scaleH = ((float) screenSize[1]) / bitmap.getHeight();
            return scaleW > scaleH ? scaleW : scaleH;
        } catch (Throwable t) {
            Logger.error(t);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    Logger.debug(e);
                }
            }
        }
        return 1.0f;
    }

    /**
     * Reacts to the relayed sensor codes: 1 for a hold along the y axis, 2 for the x axis. The
     * lock panel, in its unlock state, appears only when the orientation setting matches and the
     * hold direction has changed since the last message.
     */
    private void handleOrientationMessage(Message msg) {
        if (msg.what == ACTION_PREVIOUS_PAGE) {
            if (settingContent != null
                    && settingContent.getScreenOrientation() == 1
                    && screenRotated && isPortrait) {
                Logger.error("isLANDSCAPE");
                showLockPanel(false);
                if (autoLockTimer != null) {
                    autoLockTimer.cancel();
                }
                // TimerTask runs on the timer's own thread, so the hide is sent through
                // LockHandler to reach the views on the main thread.
                autoLockTimer = new Timer();
                autoLockTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (lockHandler != null) {
                            lockHandler.sendEmptyMessage(0);
                        }
                    }
                }, 3000L);
            }
            // Both flags are updated even when the panel was not shown, so the next message is
            // compared with this hold.
            screenRotated = true;
            isPortrait = false;
        }
        if (msg.what == ACTION_NEXT_PAGE) {
            if (settingContent != null
                    && settingContent.getScreenOrientation() == 0
                    && screenRotated && !isPortrait) {
                showLockPanel(false);
                if (autoLockTimer != null) {
                    autoLockTimer.cancel();
                }
                autoLockTimer = new Timer();
                autoLockTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (lockHandler != null) {
                            lockHandler.sendEmptyMessage(0);
                        }
                    }
                }, 3000L);
            }
            // Only isPortrait changes here; screenRotated is left as it was.
            isPortrait = true;
        }
    }

    /**
     * Attached to animations where the previous page enters from the left. On start it makes the
     * incoming view the current one; on end it hides the outgoing view and resets the scroll
     * offsets of both views.
     */
    Animation.AnimationListener leftSwapListener = new Animation.AnimationListener() {
        // Makes onAnimationEnd act only after a matching start, so an end callback without a start
        // leaves the views alone.
        private boolean animating = false;

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!animating) {
                return;
            }
            animating = false;
            leftPageView.setVisibility(View.INVISIBLE);
            leftPageView.clearAnimation();
            leftPageView.scrollTo(0, 0);
            currentPageView.setVisibility(View.VISIBLE);
            currentPageView.clearAnimation();
            currentPageView.scrollTo(0, 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
            ImageView temp = currentPageView;
            currentPageView = leftPageView;
            leftPageView = temp;
            // The right view may still be partly scrolled into view from a drag, so it is hidden
            // and reset before the new page settles.
            rightPageView.setVisibility(View.INVISIBLE);
            rightPageView.scrollTo(0, 0);
            hideOverlays();
            updateTitle();
        }
    };

    /**
     * Mirror of leftSwapListener for animations where the next page enters from the right.
     */
    Animation.AnimationListener rightSwapListener = new Animation.AnimationListener() {
        private boolean animating = false;

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!animating) {
                return;
            }
            animating = false;
            rightPageView.setVisibility(View.INVISIBLE);
            rightPageView.clearAnimation();
            rightPageView.scrollTo(0, 0);
            currentPageView.setVisibility(View.VISIBLE);
            currentPageView.clearAnimation();
            currentPageView.scrollTo(0, 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            animating = true;
            ImageView temp = currentPageView;
            currentPageView = rightPageView;
            rightPageView = temp;
            // The left view may still be partly scrolled into view from a drag, so it is hidden
            // and reset here.
            leftPageView.setVisibility(View.INVISIBLE);
            leftPageView.scrollTo(0, 0);
            hideOverlays();
            updateTitle();
        }
    };

    /**
     * Receives the auto-hide message from the lock timers; weak reference as in the other
     * handlers.
     */
    private static class LockHandler extends Handler {
        private final WeakReference<ComicActivity> activityRef;

        public LockHandler(ComicActivity comicActivity) {
            this.activityRef = new WeakReference<>(comicActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() != null) {
                activityRef.get().onLockTimeout();
            }
        }
    }

    /**
     * Called three seconds after the lock panel was last shown.
     */
    private void onLockTimeout() {
        hideLockPanel();
    }

    /**
     * Hides the page label with a 500 ms fade; onProgressChanged reschedules it, so the label goes
     * away 1.5 s after the last seek bar change.
     */
    ChangduRunnable hideJumpLabelTask = new ChangduRunnable() {
        @Override
        public void run() {
            if (jumpLabel != null && jumpLabel.getVisibility() == View.VISIBLE) {
                AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                alpha.setDuration(500L);
                jumpLabel.startAnimation(alpha);
                jumpLabel.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The seek bar counts pages within the current chapter, not within the book, so both callbacks
     * first find the chapter's start and length.
     */
    private SeekBar.OnSeekBarChangeListener jumpSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        @SensorsDataInstrumented
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Example: chapterStarts {0, 10, 25}, pageCount 40 and currentPage 12 give chapter 1,
            // start 10, end 25, 15 pages; releasing at progress 4 loads page 14.
            int chapterIdx = getChapterIndex();
            int start = 0;
            int end = pageCount;
            int chapterPages = pageCount;
            if (chapterIdx != -1) {
                start = chapterStarts[chapterIdx];
                if (start < 0) {
                    start = 0;
                }
                end = (chapterIdx == chapterStarts.length - 1) ? pageCount : chapterStarts[chapterIdx + 1];
                chapterPages = end - start;
            }
            // A chapter of one page, or a progress past its length, loads nothing.
            if (chapterPages > 1 && seekBar.getProgress() < chapterPages) {
                final int offset = start;
                showWaiting(new ChangduRunnable() {
                    @Override
                    public void run() {
                        // The progress is read when the runnable runs, not when the finger lifted.
                        loadPage(seekBar.getProgress() + offset, MSG_SHOW_PAGE);
                    }
                });
            }
            // Analytics click tracking, reached whether or not a page was loaded.
            SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int chapterIdx = getChapterIndex();
            int start = 0;
            int end = pageCount;
            int chapterPages = pageCount;
            if (chapterIdx != -1) {
                start = chapterStarts[chapterIdx];
                if (start < 0) {
                    start = 0;
                }
                end = (chapterIdx == chapterStarts.length - 1) ? pageCount : chapterStarts[chapterIdx + 1];
                chapterPages = end - start;
            }
            // Label is one-based within the chapter, for example progress 2 in a 15-page chapter
            // shows "3/15".
            if (chapterPages > 1 && progress < chapterPages) {
                jumpLabel.setText((progress + 1) + "/" + chapterPages);
                jumpBar.setVisibility(View.VISIBLE);
            }
            jumpLabel.setVisibility(View.VISIBLE);
            pageHandler.removeCallbacks(hideJumpLabelTask);
            pageHandler.postDelayed(hideJumpLabelTask, 1500L);
        }
    };

    /**
     * Static relay between the sensor listener and whichever OrientationHandler was set last;
     * setting it to null stops delivery while paused or unlocked.
     */
    static SensorRelay sensorRelay = new SensorRelay();

    // Sends 1 when the device is held upright along the y axis, 2 when along the x axis
    SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // A reading between 7 and 10 m/s² on an axis, in either sign, means gravity lies mostly
        // along it; the y axis is checked first, and readings in between, such as a device lying
        // flat, send nothing.
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            if (y > 7.0F && y < 10.0F || y > -10.0F && y < -7.0F) {
                sensorRelay.sendSensorMessage(1);
            } else if (x > 7.0F && x < 10.0F || x > -10.0F && x < -7.0F) {
                sensorRelay.sendSensorMessage(2);
            }
        }
    };

    static class SensorRelay {
        Handler handler = null;

        /**
         * Drops the message when no handler is set.
         */
        public void sendSensorMessage(int flag) {
            if (handler != null) {
                handler.sendEmptyMessage(flag);
            }
        }

        public void setHandler(Handler hdr) {
            this.handler = hdr;
        }
    }

    /**
     * Turns the three page bitmaps by 90 degrees: true subtracts 90 from rotation and rotates each
     * view by -90, false does the opposite; reaching +360 or -360 resets rotation to 0 so later
     * loads use the same turn.
     */
    private void rotateImages(boolean clockwise) {
        if (clockwise) {
            rotation -= 90;
        } else {
            rotation += 90;
        }
        if (Math.abs(rotation) % 360 == 0) {
            rotation = 0;
        }
        if (clockwise) {
            rotateView(currentPageView, -90);
            rotateView(leftPageView, -90);
            rotateView(rightPageView, -90);
        } else {
            rotateView(currentPageView, 90);
            rotateView(leftPageView, 90);
            rotateView(rightPageView, 90);
        }
    }

    /**
     * Runs one navigation action and returns true when the id is handled; ids 3 and 4 fall to the
     * default and return false, while 5 is accepted and does nothing.
     */
    private boolean handleNavigation(int actionId) {
        switch (actionId) {
            case ACTION_NEXT_PAGE:
                // While a load is in progress, turn requests are dropped instead of queued.
                if (isWaiting()) {
                    // ignored: processing in progress
                } else if (adView.getVisibility() == View.VISIBLE) {
                    ToastHelper.queueShortRes(R.string.last_page);
                } else if (currentPage >= pageCount - 1) {
                    if (adView.hasAd()) {
                        adView.showAd();
                        hideOverlays();
                        canTurnPrevious = true;
                        zoomState = 0;
                    } else {
                        ToastHelper.queueShortRes(R.string.last_page);
                    }
                } else {
                    showWaiting(new ChangduRunnable() {
                        @Override
                        public void run() {
                            loadPage(currentPage + 1, MSG_SHOW_PAGE);
                        }
                    });
                }
                break;
            case ACTION_PREVIOUS_PAGE:
                if (isWaiting()) {
                    // ignored: processing in progress
                } else if (currentPage == 0) {
                    ToastHelper.queueShortRes(R.string.first_page);
                } else if (currentPage >= pageCount - 1 && adView.getVisibility() == View.VISIBLE) {
                    adView.setVisibility(View.GONE);
                    adView.stop();
                    hideOverlays();
                    fitImageToBounds(currentPageView);
                } else {
                    showWaiting(new ChangduRunnable() {
                        @Override
                        public void run() {
                            loadPage(currentPage - 1, MSG_SHOW_PAGE);
                        }
                    });
                }
                break;
            case ACTION_RESERVED_5:
                break;
            case ACTION_CHAPTER_LIST: {
                int chapterIdx = getChapterIndex();
                // With no current chapter the list opens on the first entry.
                int selectedIdx = chapterIdx == -1 ? chapterIdx + 1 : chapterIdx;
                Callback<Integer> onChapterSelected = new Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer chapterIndex) {
                        if (adView.getVisibility() == View.VISIBLE) {
                            adView.setVisibility(View.GONE);
                            adView.stop();
                        }
                        final int targetIndex = chapterIndex;
                        // Selections outside chapterStarts are ignored.
                        if (targetIndex >= 0 && targetIndex < chapterStarts.length) {
                            showWaiting(new ChangduRunnable() {
                                @Override
                                public void run() {
                                    loadPage(chapterStarts[targetIndex], MSG_SHOW_PAGE);
                                }
                            });
                        }
                    }
                };
                ChapterListHelper.show(this, chapterNames, selectedIdx, onChapterSelected);
                break;
            }
            case ACTION_ROTATE:
                rotateClockwise();
                break;
            case ACTION_BOOKMARK:
                long favoriteId = 0L;
                // Fraction of the book before the current page, for example page 5 of 20 gives
                // 0.25.
                float progress = currentPage * 1.0F / pageCount;
                showAddBookmarkView(filePath, getChapterName(), favoriteId, progress, currentPage);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Opens the chapter list unless a load is running; the picked chapter's start page, clamped at
     * 0, is loaded and any adView page is closed first.
     */
    private void showChapterList() {
        if (isWaiting()) {
            return;
        }
        if (chapterNames != null && chapterNames.length != 0) {
            int chapterIdx = getChapterIndex();
            int selectedIdx = chapterIdx == -1 ? chapterIdx + 1 : chapterIdx;
            Callback<Integer> onChapterSelected =
                    new Callback<Integer>() {
                        @Override
                        public void onSuccess(Integer chapterIndex) {
                            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                                adView.setVisibility(View.GONE);
                                adView.stop();
                            }
                            final int targetIndex = chapterIndex;
                            if (targetIndex >= 0 && targetIndex < chapterStarts.length) {
                                int pageStart = chapterStarts[targetIndex];
                                if (pageStart < 0) {
                                    pageStart = 0;
                                }
                                final int finalPage = pageStart;
                                showWaiting(new ChangduRunnable() {
                                    @Override
                                    public void run() {
                                        loadPage(finalPage, MSG_SHOW_PAGE);
                                    }
                                });
                            }
                        }
                    };
            ChapterListHelper.show(this, chapterNames, selectedIdx, onChapterSelected);
            return;
        }
        ToastHelper.queueLongRes(R.string.no_contents);
    }

    /**
     * Rotates each view's current drawable by a further 90 degrees; unlike rotateView it does not
     * refit the images.
     */
    private void rotateAllImages() {
        currentPageView.setImageDrawable(BitmapUtils.rotateDrawable(currentPageView.getDrawable(), 90));
        leftPageView.setImageDrawable(BitmapUtils.rotateDrawable(leftPageView.getDrawable(), 90));
        rightPageView.setImageDrawable(BitmapUtils.rotateDrawable(rightPageView.getDrawable(), 90));
    }

    /**
     * Adds 90 degrees and keeps rotationMatrix in step, dropping it when the angle comes back to a
     * full turn, for example 270 + 90 gives 360 and resets to 0.
     */
    private void rotateClockwise() {
        rotation += 90;
        if (rotation % 360 == 0) {
            rotation = 0;
            rotationMatrix = null;
        } else {
            Matrix matrix = new Matrix();
            rotationMatrix = matrix;
            matrix.postRotate((float) rotation);
        }
        Logger.debug(rotation);
        rotateAllImages();
    }

    /**
     * Replaces the view's drawable with a rotated copy and rebuilds pageMatrix from identity at
     * the fit scale, never larger than the previous zoomScale. Example: screen 1080x1920 and a
     * rotated 480x640 page give min(2.25, 3.0) = 2.25, capped at 1.5 if that was the zoom before.
     * A fresh PageState is tagged and the image recentred; imageWidth, imageHeight and pageMatrix
     * end up describing the last view rotated.
     */
    private void rotateView(ImageView targetView, int rotationAngle) {
        BitmapDrawable drawable = (BitmapDrawable) getRotatedDrawable(targetView.getDrawable(), rotationAngle);
        if (drawable != null) {
            float previousScale = zoomScale;
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            targetView.setImageDrawable(drawable);
            int[] screenSize = AppUtils.getScreenSizeCached();
            int screenHeight = screenSize[1];
            int screenWidth = screenSize[0];
            Matrix matrix = new Matrix();
            // Resetting to identity drops any pan and zoom the user had applied.
            pageMatrix.set(matrix);
            float fitWidth = (float) screenWidth / imageWidth;
            float fitHeight = (float) screenHeight / imageHeight;
            zoomScale = fitWidth > fitHeight ? fitHeight : fitWidth;
            if (zoomScale > previousScale) {
                zoomScale = previousScale;
            }
            pageMatrix.postScale(zoomScale, zoomScale);
            targetView.setImageMatrix(pageMatrix);
            PageState tempState = new PageState();
            tempState.pageIndex = currentPage;
            tempState.pageHeight = imageHeight;
            tempState.pageWidth = imageWidth;
            tempState.scale = zoomScale;
            tempState.zoomState = zoomState;
            targetView.setTag(TAG_PAGE_INFO, tempState);
            fitImageToBounds(targetView);
        }
    }

    /**
     * Pins the current orientation through setScreen (1 when the configuration is landscape, else
     * 0), starts accelerometer updates at the normal rate and routes them to OrientationHandler,
     * then shows the panel in its unlock state for three seconds.
     */
    private void lockOrientation() {
        int requestedOrientation = 0;
        if (getResources().getConfiguration().orientation == 2) {
            requestedOrientation = 1;
        }
        setScreen(requestedOrientation);
        sensorManager = (SensorManager) getSystemService("sensor");
        accelerometer = sensorManager.getDefaultSensor(1);
        sensorManager.registerListener(sensorListener, accelerometer, 3);
        sensorRelay.setHandler(orientationHandler);
        showLockPanel(false);
        if (autoLockTimer != null) {
            Logger.debug("lock_timer != null");
            autoLockTimer.cancel();
        }
        autoLockTimer = new Timer();
        autoLockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.debug("lock_timer new TimerTask");
                if (lockHandler != null) {
                    lockHandler.sendEmptyMessage(0);
                }
            }
        }, 3000L);
    }

    /**
     * Hands orientation back to setScreen(2), stops the accelerometer and the relay if running,
     * and shows the panel in its lock state for three seconds.
     */
    private void unlockOrientation() {
        setScreen(2);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            sensorManager = null;
            accelerometer = null;
            sensorRelay.setHandler(null);
        }
        showLockPanel(true);
        if (autoLockTimer != null) {
            autoLockTimer.cancel();
        }
        autoLockTimer = new Timer();
        autoLockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lockHandler != null) {
                    lockHandler.sendEmptyMessage(0);
                }
            }
        }, 3000L);
    }

    /**
     * Sets the root layout's top padding to the value SmartBarUtils reports; also rerun each time
     * the toolbar is shown.
     */
    private void applyNavigationPadding() {
        SmartBarUtils.getSystemNavigationBarHeight(this);
        rootLayout.setPadding(0, SmartBarUtils.getNavigationBarPaddingTop(this), 0, 0);
    }

    /**
     * Only books found in the shelf history get a saved position; the stored value is used
     * directly as the starting page index.
     */
    private void restoreSavedPage() {
        ReadingDatabase shelfDb = DatabaseManager.getShelfDatabase();
        if (!shelfDb.isNotInHistory(filePath)) {
            currentPage = shelfDb.getPercentumByFile(filePath);
        }
    }

    /**
     * After the first rotation has been seen, every configuration change shows the lock panel for
     * three seconds, in its lock state when the setting is 2; the current page is then refitted
     * for the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screenRotated) {
            if (settingContent.getScreenOrientation() == 2) {
                showLockPanel(true);
            } else {
                showLockPanel(false);
            }
            if (autoLockTimer != null) {
                autoLockTimer.cancel();
            }
            autoLockTimer = new Timer();
            autoLockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (lockHandler != null) {
                        lockHandler.sendEmptyMessage(0);
                    }
                }
            }, 3000L);
        }
        // With setting 2 the flag is raised here, so the next configuration change shows the
        // panel.
        if (settingContent.getScreenOrientation() == 2) {
            screenRotated = true;
        }
        fitImageToBounds(currentPageView);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }

    /**
     * Views and animations are built before loadBookFromIntent, which can finish the activity; the
     * orientation setting is applied afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initAnimations();
        loadBookFromIntent();
        settingContent = ReadSettings.getInstance();
        int orientation = settingContent.getScreenOrientation();
        savedOrientation = orientation;
        setScreen(orientation);
        try {
            // A failure to set up the status bar helper is only logged; every later use checks
            // barManager for null.
            barManager = StatusBarHelper.create(this);
            barManager.setListener(toolbarListener);
            barManager.setViews(titleLayout);
        } catch (Throwable t) {
            Logger.error(t);
        }
        // The "showdir" extra opens the chapter list 300 ms after creation.
        boolean showContents = getIntent().getBooleanExtra("showdir", false);
        if (showContents) {
            new Handler().postDelayed(new ChangduRunnable() {
                @Override
                public void run() {
                    showChapterList();
                }
            }, 300L);
        }
    }

    /**
     * Stops everything that could call back into the activity: the lock timer, the sensor
     * listener, the status bar helper and all queued handler messages, so no page or lock message
     * runs after destroy.
     */
    @Override
    protected void onDestroy() {
        if (layoutListener != null && rootLayout != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
        if (autoLockTimer != null) {
            autoLockTimer.cancel();
            autoLockTimer = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (barManager != null) {
            barManager.release();
        }
        if (pendingPageView != null) {
            pendingPageView.setImageDrawable(null);
            pendingPageView = null;
        }
        currentDrawable = null;
        if (pageHandler != null) {
            pageHandler.removeCallbacksAndMessages(null);
        }
        if (orientationHandler != null) {
            orientationHandler.removeCallbacksAndMessages(null);
        }
        if (lockHandler != null) {
            lockHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Name of the chapter holding currentPage, or null when there is no chapter or no name for it.
     */
    private String getChapterName() {
        int chapterIdx = getChapterIndex();
        if (chapterIdx != -1 && chapterNames != null && chapterIdx < chapterNames.length) {
            return chapterNames[chapterIdx];
        }
        return null;
    }

    /**
     * Exact comparison with the lowercased extension including its dot, for example ".umd".
     */
    protected boolean hasExtension(String extension) {
        return fileExtension.equals(extension);
    }

    /**
     * Updates the read record when progressRecord is set, then always writes the shelf history;
     * anything thrown is logged so finishing never fails because of the database.
     */
    private void saveProgress() {
        try {
            if (progressRecord != null) {
                String chapterName = getChapterName();
                // Without a chapter name the one-based page number is stored instead.
                if (chapterName == null) {
                    chapterName = String.valueOf(currentPage + 1);
                }
                DatabaseManager.getReadRecordDatabase()
                        .updateBookReadPage(progressRecord.getName(), currentPage, chapterName);
            }
            saveReadingRecord();
        } catch (Throwable t) {
            Logger.error(t);
        }
    }

    /**
     * Stores the position in the shelf history: the existing entry for the path is marked deleted
     * and a new one is saved with the chapter name, the percent read in chapterId and the
     * zero-based page in sortIndex. Example: page index 9 of 40 gives 10/40 = 0.25, stored as 25;
     * with pageCount 0 the float division gives Infinity and the int cast gives Integer.MAX_VALUE.
     */
    private void saveReadingRecord() {
        String path = filePath;
        String chapter = getChapterName();
        int pageIdx = currentPage;
        float progress = (float) (pageIdx + 1) / pageCount;
        ReadingDatabase readingDb = DatabaseManager.getShelfDatabase();
        readingDb.markHistoryDeleted(path);
        LocalFileFavorite favorite = new LocalFileFavorite();
        favorite.setFilePath(path);
        favorite.setModifiedTime(0L);
        favorite.setName(chapter);
        favorite.setChapterId((int) (progress * 100.0F));
        favorite.setCreateTime(System.currentTimeMillis());
        favorite.setSortIndex(pageIdx);
        readingDb.saveHistory(favorite);
    }

    @Override
    public void finish() {
        // Progress is saved after super.finish(), so every path that closes the activity records
        // the page.
        super.finish();
        saveProgress();
    }

    /**
     * Stops the accelerometer and the relay while hidden; with savedOrientation 2 it pins the
     * orientation the screen is in now (portrait requests 1 and records 0, landscape requests 0
     * and records 1) so resuming does not rotate.
     */
    @Override
    protected void onPause() {
        hideWaiting();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            sensorManager = null;
            accelerometer = null;
        }
        sensorRelay.setHandler(null);
        super.onPause();
        if (savedOrientation == 2) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == 1) {
                setRequestedOrientation(1);
                savedOrientation = 0;
            } else if (orientation == 2) {
                setRequestedOrientation(0);
                savedOrientation = 1;
            }
        }
    }

    @Override
    public ViewType getActivityType() {
        return ViewType.comic;
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    /**
     * Full-screen mode follows the setting only while the title bar is hidden. With orientation
     * setting 2, savedOrientation returns to 2 and setScreen(2) runs in both branches; otherwise
     * accelerometer updates resume and go to OrientationHandler.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (titleLayout == null || titleLayout.getVisibility() != View.VISIBLE) {
            if (settingContent.isFullScreen()) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            } else {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(params);
            }
        }
        if (settingContent.getScreenOrientation() == 2) {
            int orientation = getResources().getConfiguration().orientation;
            if ((orientation == 1 && savedOrientation == 1)
                    || (orientation == 2 && savedOrientation == 0)) {
                savedOrientation = 2;
                setScreen(2);
            } else {
                savedOrientation = 2;
                setScreen(2);
            }
        } else {
            sensorManager = (SensorManager) getSystemService("sensor");
            accelerometer = sensorManager.getDefaultSensor(1);
            sensorManager.registerListener(sensorListener, accelerometer, 3);
            sensorRelay.setHandler(orientationHandler);
        }
    }

    /**
     * Hides the seek bar, page label and rotate buttons and asks the status bar helper to hide the
     * toolbar.
     */
    private void hideOverlays() {
        jumpBar.setVisibility(View.GONE);
        jumpLabel.setVisibility(View.GONE);
        rotateLayout.setVisibility(View.GONE);
        if (barManager != null) {
            barManager.hide(true, settingContent.isFullScreen());
        }
    }

    /**
     * Returns the last chapter whose start page is not after currentPage, or -1 before the first
     * start or without chapters. Example: {0, 10, 25} gives 1 for page 12 and 2 for page 30; the
     * early break relies on ascending starts.
     */
    private int getChapterIndex() {
        if (chapterStarts != null) {
            int chapterIdx = -1;
            int idx = 0;
            while (idx < chapterStarts.length) {
                if (currentPage < chapterStarts[idx]) {
                    break;
                }
                chapterIdx = idx;
                ++idx;
            }
            return chapterIdx;
        }
        return -1;
    }

    /**
     * Cancels the pending timer so it cannot fire again after an explicit hide.
     */
    private void hideLockPanel() {
        if (lockPanel != null) {
            if (autoLockTimer != null) {
                autoLockTimer.cancel();
            }
            lockPanel.setVisibility(View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids are passed straight through as navigation action ids.
        boolean handled = handleNavigation(item.getItemId());
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return handled;
    }

    /**
     * Menu toggles the toolbar; the volume keys turn pages and return true, so the key press is
     * consumed by the reader.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    hideOverlays();
                } else {
                    showToolbar();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                handleNavigation(ACTION_NEXT_PAGE);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                handleNavigation(ACTION_PREVIOUS_PAGE);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Wraps a rotated copy of the bitmap in a new drawable; a null or non-bitmap drawable comes
     * back unrotated.
     */
    public Drawable getRotatedDrawable(Drawable drawable, int rotationAngle) {
        if (drawable != null && (drawable instanceof BitmapDrawable)) {
            Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap rotatedBitmap = getRotatedBitmap(originalBitmap, rotationAngle);
            return new BitmapDrawable(getResources(), rotatedBitmap);
        }
        return drawable;
    }

    /**
     * Scale animation pivoting on the centre of the root layout in pixels; fill-after keeps the
     * end scale once it stops.
     */
    public Animation getScaleAnimation(double fromScale, double toScale) {
        int centerRight = rootLayout.getWidth();
        int centerLeft = rootLayout.getHeight();
        ScaleAnimation anim = new ScaleAnimation(
                (float) fromScale, (float) toScale,
                (float) fromScale, (float) toScale,
                centerRight / 2, centerLeft / 2);
        anim.setFillAfter(true);
        anim.setDuration(300L);
        return anim;
    }

    /**
     * Finger position at ACTION_DOWN; every drag distance in the move and up handlers is measured
     * from it.
     */
    PointF downPoint = new PointF();
    PointF pinchCenter = new PointF();
    /**
     * Updated after each pinch step, so each step scales relative to the previous move event
     * rather than to the first touch.
     */
    private float pinchStartDistance;
    /**
     * Offset already applied while panning, so each move event translates only by the new
     * difference; for example moves of 50 then 80 pixels translate by 50 and then 30.
     */
    private float dragOffsetX = 0.0F;
    private float dragOffsetY = 0.0F;
    /**
     * Size of the last drawable placed, after rotation; the initial fit and new PageState
     * snapshots read it.
     */
    private int imageHeight = 0;
    private int imageWidth = 0;
    // 0: idle, 1: single-finger drag, 2: pinch zoom
    private int touchMode = 0;
    /**
     * True while a neighbouring page is being dragged in, which the up handler turns into a page
     * change or snap-back.
     */
    private boolean isSwipingPage = false;
    /**
     * Becomes true once the finger travels more than 20 pixels on either axis, turning a tap into
     * a drag.
     */
    private boolean hasMoved = false;
    /**
     * Stays true from a pinch until the next ACTION_DOWN, so lifting the fingers after a pinch
     * does not count as a tap.
     */
    private boolean isZooming = false;

    /**
     * Routes each button of the layout to its action and then reports the click to analytics
     * tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comic_button_lockorientation:
            case R.id.comic_text_lockorientation:
                lockOrientation();
                break;
            case R.id.comic_button_unlockorientation:
            case R.id.comic_text_unlockorientation:
                unlockOrientation();
                break;
            case R.id.jump_previous:
                handleNavigation(ACTION_PREVIOUS_PAGE);
                break;
            case R.id.jump_next:
                handleNavigation(ACTION_NEXT_PAGE);
                break;
            case R.id.rotate_left:
                rotateImages(true);
                break;
            case R.id.rotate_right:
                rotateImages(false);
                break;
            case R.id.main_comic_topbar_back:
                finish();
                break;
            case R.id.main_comic_content:
                showChapterList();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Shows the seek bar for the current chapter with progress relative to its first page, plus
     * the rotate buttons and toolbar. Example: starts {0, 10, 25}, pageCount 40, currentPage 12
     * give offset 10, end 25, 15 pages, max 14, progress 2 and label "3/15"; chapters of one page
     * hide nothing but show no seek bar.
     */
    private void showToolbar() {
        int totalOffset = 0;
        int chapterIdx = getChapterIndex();
        int pageEnd = pageCount;
        int totalPages = pageCount;
        if (chapterIdx != -1) {
            totalOffset = chapterStarts[chapterIdx];
            if (totalOffset < 0) {
                totalOffset = 0;
            }
            totalPages = (chapterIdx == chapterStarts.length - 1)
                    ? pageCount
                    : chapterStarts[chapterIdx + 1];
            pageEnd = totalPages - totalOffset;
        }
        if (pageEnd > 1) {
            jumpSeekBar.setMax(pageEnd - 1);
            jumpSeekBar.setProgress(currentPage - totalOffset);
            jumpLabel.setText((currentPage - totalOffset + 1) + "/" + pageEnd);
            jumpLabel.setVisibility(View.VISIBLE);
            jumpBar.setVisibility(View.VISIBLE);
        }
        rotateLayout.setVisibility(View.VISIBLE);
        if (barManager != null) {
            barManager.showWithStatusFlag(settingContent.isFullScreen());
        }
        applyNavigationPadding();
    }

    /**
     * Both callbacks are empty; the listener only satisfies the helper's API.
     */
    private StatusBarHelper.VisibilityListener toolbarListener = new StatusBarHelper.VisibilityListener() {
        @Override
        public void onHide(View target) {
        }

        @Override
        public void onShow(View target) {
        }
    };

    /**
     * Reader gestures run only when the view hierarchy did not consume the event; every event is
     * first passed to TouchHelper for its key and spacing queries.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        TouchHelper.trackTouch(event);
        if (super.dispatchTouchEvent(event)) {
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts a possible drag from the current image matrix with all
                // gesture flags cleared.
                touchMode = 1;
                pageMatrix.set(currentPageView.getImageMatrix());
                downPoint.set(event.getX(), event.getY());
                hasMoved = false;
                isZooming = false;
                isSwipingPage = false;
                dragOffsetX = 0.0F;
                dragOffsetY = 0.0F;
                // A touch-down arms an edge turn only when the image edge allows one, as recorded
                // by fitImageToBounds.
                if (canTurnPrevious || canTurnNext) {
                    pendingEdgeTurn = true;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchMode == 1) {
                    touchMode = 0;
                    if (isSwipingPage) {
                        // Swipe release: moving more than a quarter of the view width right turns
                        // back, more than a quarter left turns forward. Example: width 1080 gives
                        // 270, so +300 turns back and -300 forward.
                        if (event.getX() - downPoint.x > currentPageView.getWidth() >> 2) {
                            goToPreviousPage();
                            return true;
                        }
                        if (Math.abs(event.getX() - downPoint.x) > currentPageView.getWidth() >> 2) {
                            goToNextPage();
                            return true;
                        }
                        // A shorter swipe springs back: the views and currentPage are relabelled
                        // so the original page becomes the neighbour, and turning toward it slides
                        // it back into place.
                        if (event.getX() - downPoint.x > 0.0F) {
                            if (currentPage <= 0) {
                                return true;
                            }
                            ImageView swap = currentPageView;
                            currentPageView = leftPageView;
                            leftPageView = rightPageView;
                            rightPageView = swap;
                            --currentPage;
                            goToNextPage();
                            return true;
                        }
                        if (currentPage >= pageCount) {
                            return true;
                        }
                        ImageView swap = currentPageView;
                        currentPageView = rightPageView;
                        rightPageView = leftPageView;
                        leftPageView = swap;
                        ++currentPage;
                        goToPreviousPage();
                        return true;
                    }
                    // With an armed edge turn, TouchHelper's key codes 17 and 66 request the
                    // previous or next page when the matching turn flag allows it.
                    if (pendingEdgeTurn && !isZooming) {
                        pendingEdgeTurn = false;
                        if (TouchHelper.isKeyEvent()) {
                            if (TouchHelper.matchesKey(17)) {
                                if (canTurnPrevious) {
                                    handleNavigation(ACTION_PREVIOUS_PAGE);
                                    TouchHelper.consumeKey();
                                }
                            } else if (TouchHelper.matchesKey(66) && canTurnNext) {
                                handleNavigation(ACTION_NEXT_PAGE);
                                TouchHelper.consumeKey();
                            }
                            return true;
                        }
                    }
                    // Plain taps: the left quarter goes back, the right quarter goes forward and
                    // the middle toggles the toolbar; with width 1080 that is x < 270, x > 810, or
                    // in between.
                    if (!hasMoved && !isZooming) {
                        if (event.getX() < rootLayout.getWidth() >> 2) {
                            handleNavigation(ACTION_PREVIOUS_PAGE);
                            TouchHelper.consumeKey();
                        } else if (event.getX() > rootLayout.getWidth()
                                - (rootLayout.getWidth() >> 2)) {
                            handleNavigation(ACTION_NEXT_PAGE);
                            TouchHelper.consumeKey();
                        } else if (titleLayout.getVisibility() == View.VISIBLE) {
                            hideOverlays();
                        } else {
                            showToolbar();
                        }
                    }
                }
                return false;
            // A second finger starts a pinch only from a drag that is not swiping and only when
            // the fingers are more than 5 pixels apart; the midpoint at that moment stays the zoom
            // pivot.
            case MotionEvent.ACTION_POINTER_DOWN: {
                pinchStartDistance = TouchHelper.getPinchSpacing(event);
                if (pinchStartDistance > 5.0F && touchMode == 1 && !isSwipingPage) {
                    computeMidpoint(pinchCenter, event);
                    isZooming = true;
                    touchMode = 2;
                }
                hasMoved = false;
                return true;
            }
            // Back to single-finger mode; the new zoom is copied to neighbour views that hold a
            // page, so a later swipe shows them at the same scale.
            case MotionEvent.ACTION_POINTER_UP: {
                if (touchMode == 2) {
                    touchMode = 1;
                    pageMatrix.set(currentPageView.getImageMatrix());
                    if (rightPageView.getTag(TAG_PAGE_INFO) != null) {
                        rightPageView.setImageMatrix(pageMatrix);
                        fitImageToBounds(rightPageView);
                    }
                    if (leftPageView.getTag(TAG_PAGE_INFO) != null) {
                        leftPageView.setImageMatrix(pageMatrix);
                        fitImageToBounds(leftPageView);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isJumpBarVisible()) {
                    return true;
                }
                if (touchMode == 2) {
                    if (adView.getVisibility() != View.VISIBLE) {
                        float dist = TouchHelper.getPinchSpacing(event);
                        if (dist > 5.0F) {
                            float scale = dist / pinchStartDistance;
                            // No further zoom in once fitImageToBounds reports the upper limit, or
                            // out at the lower one.
                            if ((scale > 1.0F && zoomState >= 3) || (scale < 1.0F && zoomState <= -3)) {
                                return true;
                            }
                            // Each step is clamped to between half and double, for example fingers
                            // going from 200 to 260 pixels apart scale by 1.3.
                            if (scale > 2.0F) {
                                scale = 2.0F;
                            } else if (scale < 0.5F) {
                                scale = 0.5F;
                            }
                            pageMatrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                            pinchStartDistance = dist;
                            currentPageView.setImageMatrix(pageMatrix);
                            fitImageToBounds(currentPageView);
                        }
                    }
                } else if (touchMode == 1
                        && !isZooming) {
                    // The 20-pixel slop keeps small finger jitter from counting as a drag.
                    if (!hasMoved
                            && (Math.abs(event.getX() - downPoint.x) > 20.0F
                            || Math.abs(event.getY() - downPoint.y) > 20.0F)) {
                        hasMoved = true;
                    }
                    if (hasMoved) {
                        float moveX = event.getX() - downPoint.x;
                        float moveY = event.getY() - downPoint.y;
                        // An image larger than the screen pans inside its bounds instead of
                        // starting a page swipe.
                        if (zoomState > 0) {
                            pageMatrix.postTranslate(
                                    moveX - dragOffsetX, moveY - dragOffsetY);
                            currentPageView.setImageMatrix(pageMatrix);
                            fitImageToBounds(currentPageView);
                        } else if (adView.getVisibility()
                                != View.VISIBLE) {
                            // Negative scrollX means the finger moves right, which brings in the
                            // previous page.
                            float scrollX = -moveX;
                            if (scrollX < 0.0F) {
                                if (currentPage == 0) {
                                    return true;
                                }
                                PageState state = (PageState) leftPageView
                                        .getTag(TAG_PAGE_INFO);
                                // The previous page is decoded synchronously only when the left
                                // view does not already hold it; if the decode fails the gesture
                                // ends here.
                                if (state == null
                                        || state.pageIndex != currentPage - 1) {
                                    isSwipingPage = false;
                                    if (!loadPageInto(currentPage - 1,
                                            leftPageView, Integer.MIN_VALUE)) {
                                        return false;
                                    }
                                    leftPageView.setImageMatrix(pageMatrix);
                                    fitImageToBounds(leftPageView);
                                    leftPageView
                                            .scrollTo(-leftPageView.getWidth(), 0);
                                }
                                isSwipingPage = true;
                                int[] screenSize = AppUtils.getScreenSizeCached();
                                // Example: a 300-pixel drag right on a 1080-pixel screen scrolls
                                // the left view to 780, so its rightmost 300 pixels appear at the
                                // left edge.
                                leftPageView
                                        .scrollTo(screenSize[0] + (int) scrollX, 0);
                                leftPageView.setVisibility(View.VISIBLE);
                                rightPageView.setVisibility(View.INVISIBLE);
                            } else {
                                // Dragging forward on the last page opens adView.showAd() instead
                                // of a page, once per drag.
                                if (currentPage >= pageCount - 1) {
                                    if (adView.getVisibility()
                                            == View.VISIBLE) {
                                        return true;
                                    }
                                    if (adView.hasAd()) {
                                        adView.showAd();
                                        hideOverlays();
                                        canTurnPrevious = true;
                                        zoomState = 0;
                                    }
                                    return true;
                                }
                                PageState state = (PageState) rightPageView
                                        .getTag(TAG_PAGE_INFO);
                                // The next page is decoded synchronously only when the right view
                                // does not already hold it.
                                if (state == null
                                        || state.pageIndex != currentPage + 1) {
                                    isSwipingPage = false;
                                    if (!loadPageInto(currentPage + 1,
                                            rightPageView, Integer.MIN_VALUE)) {
                                        return false;
                                    }
                                    rightPageView
                                            .setImageMatrix(pageMatrix);
                                    fitImageToBounds(rightPageView);
                                    rightPageView
                                            .scrollTo(-rightPageView.getWidth(),
                                                    0);
                                }
                                isSwipingPage = true;
                                int[] screenSize = AppUtils.getScreenSizeCached();
                                // Example: a 300-pixel drag left scrolls the right view to -780,
                                // so its leftmost 300 pixels appear at the right edge.
                                rightPageView.scrollTo((int) scrollX - screenSize[0], 0);
                                rightPageView.setVisibility(View.VISIBLE);
                                leftPageView.setVisibility(View.INVISIBLE);
                            }
                            // The current page follows the finger by the same amount.
                            currentPageView.scrollTo((int) scrollX, 0);
                        }
                        // Stored so the next move event pans only by the difference.
                        dragOffsetX = moveX;
                        dragOffsetY = moveY;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Midpoint of the first two pointers of the event, written into result.
     */
    private void computeMidpoint(PointF result, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2.0F;
        float y = (event.getY(0) + event.getY(1)) / 2.0F;
        result.set(x, y);
    }

    /**
     * Empty until loadBookFromIntent sets it, so hasExtension matches no book type before then.
     */
    protected String fileExtension = "";

    /**
     * Working matrix shared by touch, fit and rotation code; after each fit it holds the last
     * fitted view's matrix, which is then handed to the other views.
     */
    protected Matrix pageMatrix = new Matrix();

    /**
     * Per-page snapshot carried in handler messages and stored as each view's tag; pageIndex -1
     * marks a state with no page yet.
     */
    public static class PageState {
        public int pageIndex;
        public int pageWidth;
        public int pageHeight;
        public float scale;
        public int zoomState;
        public boolean canTurnPrevious;
        public boolean canTurnNext;

        public PageState() {
            pageIndex = -1;
            pageWidth = 0;
            pageHeight = 0;
            scale = 0.0f;
            canTurnPrevious = false;
            canTurnNext = false;
            zoomState = 0;
        }
    }

    /**
     * Decodes like loadPage but aimed at a given view. With Integer.MIN_VALUE it installs the page
     * at once and returns true only on success; any other code posts the state for the handler and
     * returns false. A failed synchronous load clears the view's drawable and tag.
     */
    private boolean loadPageInto(int pageNum, ImageView targetView, int msgWhat) {
        if (hasExtension(".umd")) {
            currentDrawable = umdBook.getPageDrawable(pageNum);
        } else if ((hasExtension(".cbr") || hasExtension(".cbz"))
                && pageNum >= 0 && pageNum < imageEntries.size()) {
            String entryName = imageEntries.get(pageNum).entryName;
            int archiveIdx = imageEntries.get(pageNum).archiveIndex;
            String extractedPath;
            if (archiveReader instanceof ZipCompressFile) {
                extractedPath = ((ZipCompressFile) archiveReader)
                        .extractEntry(entryName, archiveIdx);
            } else {
                extractedPath = archiveReader.extractFile2(entryName, false);
            }
            // Cleared first so a failed archive decode shows up as a missing drawable instead of
            // the previous page.
            currentDrawable = null;
            if (extractedPath != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = getBitmap(extractedPath, -1, -1);
                } catch (Exception e) {
                    Logger.error(e);
                }
                if (bitmap != null) {
                    currentDrawable = new BitmapDrawable(bitmap);
                }
            }
        }
        // Set before either path so the posted message later fills the same view.
        pendingPageView = targetView;
        PageState state = new PageState();
        state.pageIndex = pageNum;
        state.pageHeight = imageHeight;
        state.pageWidth = imageWidth;
        state.scale = zoomScale;
        state.zoomState = zoomState;
        // Integer.MIN_VALUE: apply synchronously instead of posting a message
        if (msgWhat == Integer.MIN_VALUE) {
            if (currentDrawable != null
                    && !com.tormelin.common.BitmapUtils.isDrawableRecycled(currentDrawable)) {
                BitmapDrawable drawable = (BitmapDrawable) getRotatedDrawable(currentDrawable, rotation);
                imageWidth = drawable.getIntrinsicWidth();
                imageHeight = drawable.getIntrinsicHeight();
                state.pageWidth = imageWidth;
                state.pageHeight = imageHeight;
                pendingPageView.setImageDrawable(drawable);
                pendingPageView.setTag(TAG_PAGE_INFO, state);
                pendingPageView.setImageMatrix(pageMatrix);
                fitImageToBounds(pendingPageView);
                return true;
            }
            pendingPageView.setImageDrawable(null);
            pendingPageView.setTag(TAG_PAGE_INFO, null);
        } else {
            pageHandler.sendMessage(pageHandler.obtainMessage(msgWhat, state));
        }
        return false;
    }

    /**
     * Installs currentDrawable, turned by the current rotation, into pendingPageView with the
     * shared matrix and refits it; without a drawable the view is cleared and untagged, so a later
     * swipe reloads it.
     */
    private void applyPendingPage(PageState incomingState) {
        if (currentDrawable != null) {
            BitmapDrawable drawable = (BitmapDrawable) getRotatedDrawable(currentDrawable, rotation);
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            incomingState.pageWidth = imageWidth;
            incomingState.pageHeight = imageHeight;
            pendingPageView.setImageDrawable(drawable);
            pendingPageView.setTag(TAG_PAGE_INFO, incomingState);
            pendingPageView.setImageMatrix(pageMatrix);
            fitImageToBounds(pendingPageView);
            return;
        }
        pendingPageView.setImageDrawable(null);
        pendingPageView.setTag(TAG_PAGE_INFO, null);
    }

    /**
     * Shows a decoded page, choosing the animation by comparing the target index with currentPage
     * before that field changes: a lower target enters from the left, a higher one from the right,
     * and the same index is replaced in place. Without a drawable it shows a first-page, last-page
     * or load-failed toast by the index.
     */
    private void applyPageState(PageState state) {
        if (state == null) {
            return;
        }
        if (currentDrawable != null
                && !com.tormelin.common.BitmapUtils.isDrawableRecycled(currentDrawable)) {
            if (adView != null) {
                adView.setVisibility(View.GONE);
                adView.stop();
            }
            BitmapDrawable drawable = (BitmapDrawable) getRotatedDrawable(currentDrawable, rotation);
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            state.pageWidth = imageWidth;
            state.pageHeight = imageHeight;
            // currentPage is updated only after the animations start, so this comparison sees the
            // old page.
            if (currentPage > state.pageIndex) {
                leftPageView.setImageDrawable(drawable);
                leftPageView.setImageMatrix(pageMatrix);
                leftPageView.setTag(TAG_PAGE_INFO, state);
                fitImageToBounds(leftPageView);
                leftPageView.startAnimation(slideInLeft);
                currentPageView.startAnimation(slideOutRight);
            } else if (currentPage < state.pageIndex) {
                rightPageView.setImageDrawable(drawable);
                rightPageView.setImageMatrix(pageMatrix);
                rightPageView.setTag(TAG_PAGE_INFO, state);
                fitImageToBounds(rightPageView);
                rightPageView.startAnimation(slideInRight);
                currentPageView.startAnimation(slideOutLeft);
            } else {
                currentPageView.setImageDrawable(drawable);
                currentPageView.setTag(TAG_PAGE_INFO, state);
                fitImageToBounds(currentPageView);
            }
            hideOverlays();
            currentPage = state.pageIndex;
            updateTitle();
        } else if (state.pageIndex < 0) {
            ToastHelper.queueLongRes(R.string.first_page);
        } else if (state.pageIndex >= pageCount) {
            ToastHelper.queueLongRes(R.string.last_page);
        } else {
            ToastHelper.queueLongRes(R.string.load_image_fail);
        }
    }

    /**
     * Dispatches page messages from loadPage, loadPageInto, goToNextPage and goToPreviousPage on
     * the main thread.
     */
    private void handlePageMessage(Message msg) {
        int action = msg.what;
        if (action == MSG_SHOW_PAGE) {
            PageState state = null;
            if (msg.obj != null && (msg.obj instanceof PageState)) {
                state = (PageState) msg.obj;
                applyPageState(state);
            }
        } else if (action == MSG_INIT_PAGE) {
            PageState newState = (PageState) msg.obj;
            applyPageState(newState);
            pageMatrix.set(currentPageView.getImageMatrix());
            int[] screenSize = AppUtils.getScreenSizeCached();
            int screenHeight = screenSize[1];
            zoomScale = (float) screenSize[0] / imageWidth;
            float fillRatio = (float) screenHeight / imageHeight;
            if (zoomScale > fillRatio) {
                zoomScale = fillRatio;
            }
            Matrix initMatrix = currentPageView.getImageMatrix();
            initMatrix.postScale(zoomScale, zoomScale);
            currentPageView.setImageMatrix(initMatrix);
            pageMatrix.set(initMatrix);
            fitImageToBounds(currentPageView);
        } else if (action == MSG_SLIDE_DONE) {
            rightPageView.setVisibility(View.VISIBLE);
            Animation slideOut = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE,
                    currentPageView.getScrollX() - currentPageView.getWidth(),
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
            slideOut.setDuration(300L);
            slideOut.setFillEnabled(true);
            Animation slideIn = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    -currentPageView.getScrollX() + currentPageView.getWidth(),
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, 0.0F);
            slideIn.setDuration(300L);
            slideIn.setFillEnabled(true);
            slideIn.setAnimationListener(rightSwapListener);
            rightPageView.scrollTo(0, 0);
            rightPageView.startAnimation(slideIn);
            currentPageView.startAnimation(slideOut);
        } else if (action == MSG_PREPARE_RIGHT) {
            rightPageView.scrollTo(rightPageView.getWidth(), 0);
            applyPendingPage((PageState) msg.obj);
            pageHandler.sendEmptyMessage(MSG_SLIDE_DONE);
        } else if (action == MSG_SLIDE_FROM_LEFT) {
            leftPageView.setVisibility(View.VISIBLE);
            Animation slideIn = new TranslateAnimation(
                    Animation.ABSOLUTE,
                    -currentPageView.getScrollX() - currentPageView.getWidth(),
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE, 0.0F);
            slideIn.setDuration(300L);
            slideIn.setFillEnabled(true);
            Animation slideOut = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0F,
                    Animation.ABSOLUTE,
                    currentPageView.getScrollX() + currentPageView.getWidth(),
                    Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
            slideOut.setDuration(300L);
            slideOut.setFillEnabled(true);
            slideIn.setAnimationListener(leftSwapListener);
            leftPageView.scrollTo(0, 0);
            leftPageView.startAnimation(slideIn);
            currentPageView.startAnimation(slideOut);
        } else if (action == MSG_SLIDE_FROM_RIGHT) {
            leftPageView.scrollTo(-leftPageView.getWidth(), 0);
            applyPendingPage((PageState) msg.obj);
            pageHandler.sendEmptyMessage(MSG_SLIDE_FROM_LEFT);
        }
    }

    /**
     * Maps the page corners (0,0) and (width,height) through the view's matrix to get the
     * displayed rectangle, then per axis centres an image smaller than the screen, pulls back a
     * near edge that left a gap or pushes a far edge out to the screen edge. Example: a 1000x750
     * page drawn at the origin on a 1080x1920 screen moves by dx 40 and dy 585. The horizontal
     * case sets the turn flags, zoomScale becomes displayed width over page width, and zoomState
     * records the size class.
     */
    private void fitImageToBounds(ImageView targetView) {
        Matrix imgMatrix = targetView.getImageMatrix();
        PageState state = (PageState) targetView.getTag(TAG_PAGE_INFO);
        if (state == null) {
            return;
        }
        float[] pts = new float[2];
        pts[0] = 0.0f;
        pts[1] = 0.0f;
        float[] src = new float[2];
        src[0] = state.pageWidth;
        src[1] = state.pageHeight;
        mapPoints(imgMatrix, pts);
        mapPoints(imgMatrix, src);
        float height = src[1] - pts[1];
        float width = src[0] - pts[0];
        int[] screenSize = AppUtils.getScreenSizeCached();
        int screenHeight = screenSize[1];
        int screenWidth = screenSize[0];
        float dy;
        float dx;
        if (height < screenHeight) {
            dy = (screenHeight - height) / 2.0F - pts[1];
        } else if (pts[1] > 0.0f) {
            dy = -pts[1];
        } else if (src[1] < screenHeight) {
            dy = screenHeight - src[1];
        } else {
            dy = 0.0F;
        }
        // A narrow image allows turning both ways; a gap on the left allows only back, a gap on
        // the right only forward, and an image overflowing both sides allows neither.
        if (width < screenWidth) {
            dx = (screenWidth - width) / 2.0F - pts[0];
            canTurnNext = true;
            canTurnPrevious = true;
        } else if (pts[0] > 0.0f) {
            dx = -pts[0];
            canTurnPrevious = true;
            canTurnNext = false;
        } else if (src[0] < screenWidth) {
            dx = screenWidth - src[0];
            canTurnNext = true;
            canTurnPrevious = false;
        } else {
            dx = 0.0F;
            canTurnNext = false;
            canTurnPrevious = false;
        }
        zoomScale = width / state.pageWidth;
        state.scale = zoomScale;
        state.canTurnNext = canTurnNext;
        state.canTurnPrevious = canTurnPrevious;
        // 1: larger than the screen, -1: fits on screen, 3 / -3: zoom limits reached
        if (height > screenHeight || width > screenWidth) {
            zoomState = 1;
        } else {
            zoomState = -1;
        }
        // Four times the screen on either axis is the zoom-in limit; a quarter on both axes is the
        // zoom-out limit.
        if (height >= screenHeight << 2
                || width >= screenWidth << 2) {
            zoomState = 3;
        } else if (height <= screenHeight >> 2
                && width <= screenWidth >> 2) {
            zoomState = -3;
        }
        state.zoomState = zoomState;
        // The correction is applied on top of the view's own matrix and also left in pageMatrix
        // for the next gesture.
        pageMatrix.set(imgMatrix);
        pageMatrix.postTranslate(dx, dy);
        targetView.setImageMatrix(pageMatrix);
    }

    /**
     * Shows the book's display name, taken from the file name after the last separator, in the
     * second child of the title layout; a failure leaves the title empty.
     */
    private void updateTitle() {
        String bookName = "";
        try {
            bookName = filePath.substring(filePath.lastIndexOf(File.separatorChar) + 1);
            bookName = BookshelfUtils.getShowName(bookName);
        } catch (Exception e) {
            Logger.debug(e);
        }
        TextView titleTextView = (TextView) titleLayout.getChildAt(1);
        titleTextView.setText(bookName);
    }

    /**
     * true shows the lock button and its text, false shows the unlock pair; the panel takes focus
     * either way.
     */
    private void showLockPanel(boolean unlockedState) {
        Logger.debug("showLockPanel");
        lockPanel.setVisibility(View.VISIBLE);
        lockPanel.requestFocus();
        if (unlockedState) {
            lockButton.setVisibility(View.VISIBLE);
            findViewById(R.id.comic_text_lockorientation).setVisibility(
                    View.VISIBLE);
            lockButton.setEnabled(true);
            unlockButton.setVisibility(View.GONE);
            findViewById(R.id.comic_text_unlockorientation).setVisibility(
                    View.GONE);
        } else {
            unlockButton.setVisibility(View.VISIBLE);
            findViewById(R.id.comic_text_unlockorientation).setVisibility(
                    View.VISIBLE);
            unlockButton.setEnabled(true);
            lockButton.setVisibility(View.GONE);
            findViewById(R.id.comic_text_lockorientation)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Advances currentPage first, then slides in the right view if it already holds that page, or
     * loads it there through MSG_PREPARE_RIGHT; callers check the upper bound.
     */
    public void goToNextPage() {
        ++currentPage;
        PageState state = (PageState) rightPageView.getTag(TAG_PAGE_INFO);
        if (state == null || state.pageIndex != currentPage) {
            showWaiting(new ChangduRunnable() {
                @Override
                public void run() {
                    loadPageInto(currentPage, rightPageView,
                            MSG_PREPARE_RIGHT);
                }
            });
        } else {
            pageHandler.sendEmptyMessage(MSG_SLIDE_DONE);
        }
    }

    /**
     * Does nothing on the first page; otherwise steps back and slides in the left view, loading it
     * first through MSG_SLIDE_FROM_RIGHT when it holds another page.
     */
    public void goToPreviousPage() {
        if (currentPage > 0) {
            --currentPage;
            PageState leftState = (PageState) leftPageView
                    .getTag(TAG_PAGE_INFO);
            if (leftState != null
                    && leftState.pageIndex == currentPage) {
                pageHandler.sendEmptyMessage(MSG_SLIDE_FROM_LEFT);
            } else {
                showWaiting(new ChangduRunnable() {
                    @Override
                    public void run() {
                        loadPageInto(currentPage, leftPageView, MSG_SLIDE_FROM_RIGHT);
                    }
                });
            }
        }
    }
}
