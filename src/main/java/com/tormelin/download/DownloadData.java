/*
 * Holds the state of one download item and reacts when that download finishes. The item crosses
 * process boundaries as a Parcel, written and read field by field in one fixed order, and it is
 * also its own binder. Static helpers map type numbers to localized folder labels and back, and
 * build a storage path from a file name and a type. onDownloadFinished picks an action by type:
 * notifying the top activity, installing a package, reloading audio, reporting a font or showing a
 * toast. The bookshelf case is further split by flag bits.
 */
package com.tormelin.download;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NumberParser;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.ExoVoicePlayer;
import com.tormelin.realvoice.RealVoiceManager;
import com.tormelin.realvoice.VoicePlayer;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.TypefaceActivity;
import com.tormelin.speech.PlaySettings;
import com.tormelin.storage.FileUtils;

import java.io.File;

public class DownloadData extends Binder implements Parcelable, IDownloadData {
	
	
    public static final int FLAG_NONE = 0;
    /**
     * FLAG_BOOK is the shared high bit 0x10000000, and each flag below adds one low bit to it,
     * giving 0x10000001, 0x10000010 and 0x10000100. This lets a flag test demand both the book bit
     * and its own bit.
     */
    public static final int FLAG_BOOK = 0x10000000;
    public static final int FLAG_BOOK_SINGLE = FLAG_BOOK | 0x00000001;
    public static final int FLAG_PLUGIN = FLAG_BOOK | 0x00000010;
    public static final int FLAG_READER = FLAG_BOOK | 0x00000100;

    public static final int TYPE_NONE = 0;
    public static final int TYPE_NOVEL = 5;
    public static final int TYPE_BOOK = 8;
    public static final int TYPE_BOOK_SHELF = 9;
    public static final int TYPE_CARTOON = 10;
    public static final int TYPE_FONT = 12;
    public static final int TYPE_FONT_DIR = 11;
    public static final int TYPE_SEPARATOR = 13;
    public static final int TYPE_PLUGIN = 14;
    public static final int TYPE_THIRD_SOFTWARE = 17;
    public static final int TYPE_CARTOON_BOOK_SUB = 6;
    public static final int TYPE_FLAG_FOUR = 4;
    public static final int TYPE_FLAG_THREE = 3;
    public static final int TYPE_FLAG_TWO = 2;
    public static final int TYPE_AUDIO = 19; // 声音文件
    public static final int TYPE_THIRD_PLUG = 16; // 第三方插件
    public static final int FLAG_OPERATION_DELETE = 1;

	/**
	 * Serves directly as the folder label for TYPE_AUDIO instead of a string resource, and
	 * labelToType matches it back exactly.
	 */
	public static final String AUDIO_DIR_NAME = "download/" + "章节阅读音频文件";

    public DownloadData() {
    }

    public static int zero() {
        return 0;
    }

    public static final int STATE_DEFAULT = 0;
    public static final int STATE_DONE = 1;

    /**
     * Exposed through getRetryCount and setRetryCount, and starts at -1 until a value is set or
     * read from a parcel.
     */
    private int state = -1;
    /**
     * 类型
     */
    private int type;
    /**
     * 类型名称
     */
    private String typeName;
    private String downloadId = "";
    /**
     * 下载文件名称
     */
    private String name = "";
    /**
     * Exposed as the category through setCategory and getCategory; onDownloadFinished compares it
     * with the URL of the playing audio.
     */
    private String uri = "";
    /**
     * Exposed through setAuthor and getAuthor.
     */
    private String sizeText = "";
    private String size = "";
    /**
     * 下载文件路径
     */
    private String path = "";
    /**
     * Stays -1 until setProgress is called or a parcel supplies a value.
     */
    private int progress = -1;
    private String currentSize = "";
    /**
     * Exposed as the priority through setPriority and getPriority.
     */
    private int count;
    /**
     * Exposed as the status through setStatus and getStatus, while getRetryCount reads the
     * separate state field.
     */
    private int retryCount = 0;
    /**
     * 下载路径
     */
    private String pageUrl = null;
    /**
     * Exposed as the error code; for TYPE_SEPARATOR, onDownloadFinished treats 1 as the case that
     * only shows the end toast.
     */
    private int finishState = 0;
    private int flags = 0;
    private int chapterOffset = 0;

    private String extraText = "";
    private String extra;

    private boolean showToast = true;

    /**
     * Not written to the parcel, so a copy created from a Parcel starts as not cancelled.
     */
    private boolean cancelled = false; // 是否被取消下载了

	public boolean canResume(){
		return false;
	}

    /**
     * TYPE_NONE maps to the plain folder "download" and every other type uses the label from
     * typeToLabel. Unlisted types such as TYPE_BOOK therefore share the label_other folder.
     */
    public static String typeToFolderName(int type) {
        String filePath = null;

        if (type == TYPE_NONE) {
            filePath = "download";
        } else {
            filePath = typeToLabel(type);
        }

        return filePath;
    }

    /**
     * Labels come from the application context's string resources, so they follow its locale.
     * TYPE_THIRD_SOFTWARE appends "1" to its resource string and TYPE_AUDIO uses AUDIO_DIR_NAME,
     * and labelToType matches both forms exactly.
     */
    public static String typeToLabel(int type) {
        String label;

        switch (type) {
            case DownloadData.TYPE_NOVEL:
                label = ApplicationInit.appContext.getString(R.string.label_novel);
                break;
            case DownloadData.TYPE_BOOK_SHELF:
                label = ApplicationInit.appContext.getString(R.string.label_book);
                break;
            case DownloadData.TYPE_CARTOON:
                label = ApplicationInit.appContext.getString(R.string.label_cartoon);
                break;
            case DownloadData.TYPE_FONT:
                label = ApplicationInit.appContext.getString(R.string.path_font);
                break;
            case DownloadData.TYPE_PLUGIN:
                label = ApplicationInit.appContext.getString(R.string.label_plugin);
                break;
            case DownloadData.TYPE_THIRD_SOFTWARE:
                label = ApplicationInit.appContext.getString(R.string.label_third_software) + "1";
                break;
            case DownloadData.TYPE_THIRD_PLUG:
                label = ApplicationInit.appContext.getString(R.string.label_third_plug);
                break;
            case DownloadData.TYPE_AUDIO:
                label = DownloadData.AUDIO_DIR_NAME;
                break;
            default:
                label = ApplicationInit.appContext.getString(R.string.label_other);
                break;
        }

        return label;
    }

    /**
     * Reverses typeToLabel. A label made only of digits is parsed straight to that number, so "10"
     * gives 10, TYPE_CARTOON, with no check that the number is a known type. Other labels are
     * compared with each resource string in turn. Empty, null or unmatched labels, including the
     * label_other text, give TYPE_NONE.
     */
    public static int labelToType(String label) {
        int type = DownloadData.TYPE_NONE;

        if (!TextUtils.isEmpty(label)) {
            if (NumberParser.isDigits(label)) {
                type = Integer.valueOf(label);
            } else {
                if (ApplicationInit.appContext.getString(R.string.label_novel).equals(label)) {
                    type = DownloadData.TYPE_NOVEL;
                } else if (ApplicationInit.appContext.getString(R.string.label_book).equals(label)) {
                    type = DownloadData.TYPE_BOOK_SHELF;
                } else if (ApplicationInit.appContext.getString(R.string.label_cartoon).equals(label)) {
                    type = DownloadData.TYPE_CARTOON;
                } else if (ApplicationInit.appContext.getString(R.string.path_font).equals(label)) {
                    type = DownloadData.TYPE_FONT;
                } else if (ApplicationInit.appContext.getString(R.string.label_plugin).equals(label)) {
                    type = DownloadData.TYPE_PLUGIN;
                } else if ((ApplicationInit.appContext.getString(R.string.label_third_software) + "1").equals(label)) {
                    type = DownloadData.TYPE_THIRD_SOFTWARE;
                } else if (ApplicationInit.appContext.getString(R.string.label_third_plug).equals(label)) {
                    type = DownloadData.TYPE_THIRD_PLUG;
                }else if(AUDIO_DIR_NAME.equals(label)){
					type = DownloadData.TYPE_AUDIO;
				}
            }
        }

        return type;
    }

    private String resolveText(Activity activity, String tagName) {
        String tagReadValue = "";

        try {
            tagReadValue = DatabaseManager.getDownloadGiftDao().getGiftHref(tagName);
        } catch (Exception e) {
            Logger.d(e);
        }

        return tagReadValue;
    }

    /**
     * Appends the name to what StorageUtils.getFilePath returns for the type's folder, which is
     * only a separator for TYPE_SEPARATOR. The second argument is 20 * 1024 * 1024 = 20971520. An
     * empty or null name is replaced by the current time in milliseconds, so two calls within the
     * same millisecond give the same path.
     */
    public static String buildFilePath(String fileName, int type) {
        String path = "";
        String folder = "";

        if (type == DownloadData.TYPE_SEPARATOR) {
            folder = File.separator;
        } else {
            folder = typeToFolderName(type) + File.separator;
        }

        path = StorageUtils.getFilePath(folder, 20 * 1024 * 1024);

        if (TextUtils.isEmpty(fileName)) {
            path += System.currentTimeMillis();
        } else {
            path += fileName;
        }

        return path;
    }

    @Override
    public void setCategory(String category) {
        uri = category;
    }

    public void setExtraText(String txt) {
        this.extraText = txt;
    }

    public void setChapterOffset(int offset) {
        this.chapterOffset = offset;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public int getErrorCode() {
        return finishState;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public void setErrorCode(int code) {
        this.finishState = code;
    }

    @Override
    public int getPriority() {
        return count;
    }

    @Override
    public void setStatus(int status) {
        this.retryCount = status;
    }

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    public String getCategory() {
        return uri;
    }

    @Override
    public String getAuthor() {
        return sizeText;
    }

    @Override
    public String getUrl() {
        return pageUrl;
    }

    @Override
    public final void setRetryCount(int retryCount) {
        this.state = retryCount;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public void setUrl(String url) {
        this.pageUrl = url;
    }

    @Override
    public int getStatus() {
        return retryCount;
    }

    /**
     * Returns at once while the path is empty; otherwise one branch runs, chosen by type.
     * TYPE_NOVEL and TYPE_SEPARATOR notify the top unfinished activity, TYPE_THIRD_SOFTWARE
     * installs the file and TYPE_AUDIO refreshes matching playback. TYPE_FONT reports to the font
     * screen or toasts, and bookshelf and cartoon items toast and notify. All other types only
     * toast, and only when showToast is set.
     */
    public void onDownloadFinished() {
        if (TextUtils.isEmpty(getPath())) {
            return;
        }

        if (getType() == TYPE_NOVEL || getType() == DownloadData.TYPE_SEPARATOR) {
            // A separator with error code 1 only gets the end toast. A separator with any other
            // code, and every novel, goes to the top unfinished activity if one is still running.
            if (getType() == TYPE_SEPARATOR && getErrorCode() == 1 ) {
                ToastHelper.showShortFormatRes(R.string.software_download_end, getName());
            } else {
                BaseActivity activity = ActivityStack.getInstance().getTopUnfinished();
                if (activity != null && !activity.isFinishing()) {
                    activity.onDownloadComplete(this);
                }
            }
        } else if (getType() == TYPE_THIRD_SOFTWARE) {
            // Makes sure this writable folder exists before the downloaded file is handled.
            File fileDir = new File(StorageUtils.getWritablePath("/" + ApplicationInit.appContext.getString(R.string.label_third_software) + "/"));
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(getPath());
            if (file.exists() && file.isFile()) {
                // The file is moved, not copied, to the APK path given by PlaySettings.
                // Installation starts from that new location, and only when an activity is on top
                // of the stack.
                File fileApk = new File(PlaySettings.getIflytekApkPath());
                file.renameTo(fileApk);
                BaseActivity activity = ActivityStack.getInstance().top();
                if (activity != null) {
                    AppUtils.installApk(activity, fileApk.getAbsolutePath(), TYPE_THIRD_SOFTWARE);
                }
            }
        } else if (getType() == TYPE_AUDIO){
        	VoicePlayer voicePlayer = RealVoiceManager.getInstance();
        	if (voicePlayer instanceof ExoVoicePlayer){
				// Position, URL and playing state are captured before pause, so they reflect
				// playback as it was before this code touched it.
				int position = voicePlayer.getPosition();
				String url = voicePlayer.getUrl();
				boolean isPlaying = voicePlayer.isPlaying();
				// the file currently being played was downloaded: reload it from the new source
        		if (url != null && url.equals(getCategory())){
        			int startPosition = voicePlayer.getStartPosition();
        			voicePlayer.pause();
        			// Removes the "video" folder under the external cache before preparing the
        			// same URL again from its start position. Playback resumes at the captured
        			// position only if it was playing before.
        			FileUtils.deleteByRename(new File(ApplicationInit.appContext.getExternalCacheDir(),"/video"));
        			voicePlayer.prepare(url,startPosition);
        			if (isPlaying){
        				voicePlayer.seekAndPlay(position);
					}
				}
			}
			if (showToast)
				ToastHelper.showShortFormatRes(R.string.software_download_end, getName());
		}else if (getType() == TYPE_FONT) {
            TypefaceActivity typefaceActivity = null;
            // Searches the activity stack for an activity whose type is ViewType.typeface; the
            // result is handed over only if that activity is a TypefaceActivity.
            BaseActivity activity = ActivityStack.getInstance().find(new ActivityStack.ActivityPredicate() {

                @Override
                public boolean test(BaseActivity candidate) {
                    ViewType type = candidate.getActivityType();
                    return ViewType.typeface.equals(type);
                }

            });

            if (activity != null && activity instanceof TypefaceActivity) {
                typefaceActivity = (TypefaceActivity) activity;
            }

            if (typefaceActivity != null) {
                typefaceActivity.onFontDownloaded(this);
            } else {
                // Without that screen, the file counts as a font only if it exists and ends in
                // ".ttf" or ".TTF", or in ".otf" in any letter case. Otherwise the toast shows the
                // download-failed string.
                boolean fontfile = new File(getPath()).exists() && (getPath().endsWith(".ttf") || getPath().endsWith(".TTF") || (getPath().toLowerCase().endsWith(".otf")));
                String msg = ApplicationInit.appContext.getString(R.string.download_fail);
                if (fontfile) {
                    msg = ApplicationInit.appContext.getString(R.string.hite_download_typeface, LocaleHelper.localizeText(getName()));
                }
                // 字体文件下载完成通知。
                ToastHelper.queueShortText(msg);
            }
        } else if (getType() == TYPE_BOOK_SHELF
                || getType() == TYPE_CARTOON) {
            // For book-flagged shelf items, plugin or font flags give the add-to-shelf toast and
            // the reader flag gives the download-complete toast; other flags give none. The path
            // is marked new in every book-flagged case.
            if (getType() == TYPE_BOOK_SHELF) {
                if (isBook()) {
                    if (isPluginFlag() || isFontFlag()) {
                        ToastHelper.queueShortText(String.format(ResourceUtil.getString(R.string.add_to_shelf), getName()));
                    } else if (isReaderFlag()) {
                        ToastHelper.queueShortText(String.format(ResourceUtil.getString(R.string.download_complete), getName()));
                    }
                    BookshelfManager.markNew(getPath());// 保存新书状态
                }
            }

            BaseActivity activity = ActivityStack.getInstance().getTopUnfinished();
            if (activity != null && !activity.isFinishing()) {
                // Shelf items call onDownloadComplete_book, with an extra false argument when
                // book-flagged; cartoons call onDownloadComplete.
                if (getType() == TYPE_BOOK_SHELF) {
                    if (isBook())
                        activity.onDownloadComplete_book(this, false);
                    else
                        activity.onDownloadComplete_book(this);
                } else
                    activity.onDownloadComplete(this);
            }
		}else {
			if (showToast)
				ToastHelper.showShortFormatRes(R.string.software_download_end, getName());
        }



    }

    @Override
    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public void setCurrentSize(String size) {
        this.currentSize = size;
    }

    @Override
    public String getCurrentSize() {
        return currentSize;
    }

    @Override
    public String getId() {
        return downloadId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    public int getFlags() {
        return flags;
    }

    public String getExtraText() {
        return extraText;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * True when the 0x10000000 bit is set, whatever the low bits are.
     */
    public boolean isBook() {
        return (flags & DownloadData.FLAG_BOOK) != 0;
    }

    /**
     * Both bits of FLAG_PLUGIN must be set. Flags of 0x10000010 pass, while 0x00000010 alone masks
     * to 0x10 and fails.
     */
    public boolean isPluginFlag() {
        return (flags & (DownloadData.FLAG_BOOK | DownloadData.FLAG_PLUGIN)) == DownloadData.FLAG_PLUGIN;
    }

    @Override
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Same two-bit test as isPluginFlag, using the reader bit 0x100.
     */
    public boolean isReaderFlag() {
        return (flags & (DownloadData.FLAG_BOOK | DownloadData.FLAG_READER)) == DownloadData.FLAG_READER;
    }

    @Override
    public void setAuthor(String text) {
        this.sizeText = text;
    }

    /**
     * Requires both bits of FLAG_BOOK_SINGLE, 0x10000000 and 0x1.
     */
    public boolean isFontFlag() {
        return (flags & DownloadData.FLAG_BOOK_SINGLE) == DownloadData.FLAG_BOOK_SINGLE;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public boolean isShowToast() {
        return showToast;
    }

    /**
     * Recomputed on each call from the current name and type, including buildFilePath's time-based
     * name when the name is empty.
     */
    public String getFullPath() {
        return buildFilePath(getName(), getType());
    }

    @Override
    public final int getRetryCount() {
        return state;
    }

    /**
     * Writes 20 values in a fixed order that readFromParcel must read back position for position,
     * so a new field has to be added at the same place in both. cancelled is not written, and
     * showToast travels as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(type);
        dest.writeString(typeName);
        dest.writeString(pageUrl);
        dest.writeString(downloadId);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(uri);
        dest.writeString(sizeText);
        dest.writeString(path);
        dest.writeInt(progress);
        dest.writeString(currentSize);
        dest.writeInt(count);
        dest.writeInt(retryCount);
        dest.writeInt(finishState);
        dest.writeInt(this.flags);
        dest.writeString(extraText);
        dest.writeInt(chapterOffset);
        dest.writeString(extra);
        dest.writeInt(showToast ? 1 : 0);
    }

    @Override
    public void setId(String id) {
        downloadId = id;
    }

    @Override
    public void setPriority(int count) {
        this.count = count;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor. Field initializers run first, so a field
     * that readFromParcel does not set, such as cancelled, keeps its default.
     */
    public static final Creator<DownloadData> CREATOR = new Creator<DownloadData>() {
        @Override
        public DownloadData createFromParcel(Parcel in) {
            return new DownloadData(in);
        }

        @Override
        public DownloadData[] newArray(int size) {
            return new DownloadData[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel uses; any mismatch would shift every later value
     * into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        this.state = in.readInt();
        type = in.readInt();
        typeName = in.readString();
        pageUrl = in.readString();
        downloadId = in.readString();
        name = in.readString();
        size = in.readString();
        uri = in.readString();
        sizeText = in.readString();
        path = in.readString();
        progress = in.readInt();
        currentSize = in.readString();
        count = in.readInt();
        retryCount = in.readInt();
        finishState = in.readInt();
        flags = in.readInt();
        extraText = in.readString();
        chapterOffset = in.readInt();
        extra = in.readString();
        showToast = in.readInt() != 0;
    }

    public DownloadData(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Returns this object, which is itself a Binder.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }


    /**
     * Sends the package name and the download and install values as parameters of protocol 80012.
     * The same number builds the URL and tags the request. The request goes through a
     * NetDataManager created on the main looper, and exceptions are passed to DataListenerHelper.
     */
    public void reportInstall(String pkgName, String install, String download) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("PackName", pkgName);
        netWriter.append("Download", download);
        netWriter.append("Install", install);
        String url = netWriter.url(80012);

        NetDataManager manger = new NetDataManager(Looper.getMainLooper());
        manger.requestData(DataSourceType.ACT, 80012, url, ProtocolData.BaseResponse.class, null, null,
                new DataListener<ProtocolData.BaseResponse>() {

                    @Override
                    public void onError(int protocolNumber, int dataPage, DataResult dataResult) {

                    }

                    @Override
                    public void onPulled(int protocolNumber, ProtocolData.BaseResponse data, DataResult dataResult) {
                        if (data != null) {
                            int state = data.resultState;
                        }
                    }

                    @Override
                    public void onException(int protocolNumber, int dataPage, DataResult dataResult, Throwable e) {
                        DataListenerHelper.notifyException(this, protocolNumber, dataPage, dataResult, e);
                    }
                }, true);

    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

}
