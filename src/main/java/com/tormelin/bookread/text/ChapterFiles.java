/*
 * Builds and removes chapter file paths, and downloads a full chapter. Every path comes from
 * getBookDir, which nests the sanitized book id under the app's preview root and a per-account
 * folder. The preview (_20002.nd), full (_20018.nd) and .txt files of one book therefore share one
 * directory. The ForTxt helpers and deletePreview convert between .txt and .nd names by string
 * replacement. Because getUserDir reads the current session, the same ids give different paths
 * after the signed-in account changes.
 */
package com.tormelin.bookread.text;

import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.ReadSettings;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;

import java.io.File;

/**
 * 章节文件相关
 */
public class ChapterFiles {

    public static final int PREVIEW_FILE_TYPE=20002;
    public static final int FULL_FILE_TYPE=20018;
    private static final String TEXT_EXTENSION = ".txt";

    /**
     * For chapter c7 these give the file names c7_20002.nd and c7_20018.nd.
     */
    private static final String PREVIEW_SUFFIX = "_" + PREVIEW_FILE_TYPE + ".nd";
    private static final String FULL_SUFFIX = "_" + FULL_FILE_TYPE + ".nd";
    public static final String PREVIEW_DIR = "preview";

    /**
     * Targets the book's whole folder for the current account rather than one chapter file.
     */
    public static void clearPreviewDir(String bookId) {
        String path = getBookDir(bookId);
        FileUtils.deleteFile(new File(path));
    }

    public static void deletePreview(String bookId, String chapterId) {
        String filePath = getPreviewPath(bookId, chapterId);

        File file = new File(filePath);
        file.delete();
        //直接删除原始文件
        String txtFilePath=filePath.replace(PREVIEW_SUFFIX,ChapterFiles.TEXT_EXTENSION);
        File txtFile=new File(txtFilePath);
        txtFile.delete();
    }

    public static void deleteFull(String bookId, String chapterId) {
        String path = getFullPath(bookId, chapterId);
        if (path != null) {
            try {
                new File(path).delete();
            } catch (Throwable e) {
                Logger.d(e);
            }
        }
    }

    @NonNull
    private static String getBookDir(String bookId) {
        String fileName = FileUtils.sanitizeFileName(bookId);
        // For account u1 and book b1 (if sanitizing keeps it), this gives <app dir>/preview/u1/b1/
        // with a trailing separator, so callers append the file name directly.
        return getPreviewRoot() + getUserDir() + fileName + File.separator;
    }

    public static String getPreviewPath(String bookId, String chapterId) {
        return getBookDir(bookId) + chapterId + PREVIEW_SUFFIX;
    }

    //根据txt文件获取_20002.nd
    public static String getPreviewPathForTxt(String cptFilePath){
        if(cptFilePath.endsWith(TEXT_EXTENSION))
            return cptFilePath.replace(TEXT_EXTENSION,PREVIEW_SUFFIX);
        return "";
    }

    private static String getPreviewRoot() {
        return StorageUtils.getSdcardAppDir() + File.separator + PREVIEW_DIR + File.separator;
    }

    public static String getFullPath(String bookId, String chapterId) {
        return getBookDir(bookId) + chapterId + FULL_SUFFIX;
    }
    //根据txt文件获取_20018.nd
    public static String getFullPathForTxt(String cptFilePath){
        if(cptFilePath.endsWith(TEXT_EXTENSION))
            return cptFilePath.replace(TEXT_EXTENSION,FULL_SUFFIX);
        return "";
    }

    /**
     * 获得用户目录，用户目录下面是预览章节
     *
     * @return 用户目录
     */
    public static String getUserDir() {
        UserSession2 user = UserSession.getUser();
        // With no signed-in user the folder is named 0, so every signed-out session shares one
        // directory.
        return (user == null ? "0" : user.getAccount()) + File.separator;
    }

    /**
     * 判断是否是预览文件路径
     */
    public static boolean isPreviewPath(String path) {
        if (path == null) {
            return false;
        }
        String previewRoot = getPreviewRoot();
        return path.contains(previewRoot);
    }

    /**
     * 判断是否是当前用户的预览文件路径
     *
     * @see #getUserDir()
     */
    public static boolean isInPreviewUser(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String previewRoot = getPreviewRoot();
        String userDir = getUserDir();
        // Unlike isPreviewPath, which matches the root anywhere, the path must begin with the root
        // plus this account's folder.
        return path.startsWith(previewRoot + userDir);
    }


    /**
     * 下载章节
     */
    public static ProtocolData.Action_20018_Response fetchChapterInfo(String bookId,
                                                         String chapter, String getBookId, String getSaveId) {
        NetDataManager mNetDataManager = new NetDataManager(Looper.getMainLooper());

        // The file is saved under getBookId and getSaveId, while the request sends bookId and
        // chapter, so the save location need not match the requested ids.
        String savePath = ChapterFiles.getFullPath(getBookId, getSaveId);
        NetWriter hw = new NetWriter();
        hw.append("BookId", bookId);
        hw.append("ChapterId", chapter);
        String url = hw.url(20018);
        ProtocolData.Action_20018_Response data = mNetDataManager.pullSyncWithFlag(DataSourceType.ACT,
                20018, url,
                ProtocolData.Action_20018_Response.class, new DataResult(66), savePath, null, true);
        // ReadSettings is updated only for a non-null response whose resultState is 10000; any
        // other response is still returned as is.
        if (data != null && data.resultState == 10000) {
            ReadSettings.getInstance().setStatues(data.statues);
            // 是否是广告模式
            boolean adMode = data.isAdReadMode;
        }
        return data;
    }

    /**
     * 保存文本为预览文本
     */
    public static String savePreviewText(String bookId, String chapterId, String text) {
        String path = getBookDir(bookId) + chapterId + TEXT_EXTENSION;
        // An empty text is replaced by the chapter id, so the file is never written empty.
        FileUtils.saveTextAsFile(StringUtil.isEmpty(text) ? chapterId : text, path);
        return path;
    }
}
