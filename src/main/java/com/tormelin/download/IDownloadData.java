/*
 * Binder-style interface for the fields of one download task, each with a getter and setter: ids,
 * name, path, URL, descriptive data, sizes as strings, progress, status, error code, priority and
 * retry count. Stub.asInterface turns a binder back into this interface without creating any
 * proxy.
 */
package com.tormelin.download;

import android.os.IBinder;
import android.os.IInterface;

/**
 * 下载任务数据的Binder接口；DownloadData 即其本地实现
 */
public interface IDownloadData extends IInterface {

    String getId();

    void setId(String id);

    String getName();

    void setName(String name);

    String getPath();

    void setPath(String path);

    String getUrl();

    void setUrl(String url);

    String getCategory();

    void setCategory(String category);

    String getAuthor();

    void setAuthor(String author);

    int getType();

    void setType(int type);

    String getTypeName();

    void setTypeName(String typeName);

    String getSize();

    void setSize(String size);

    String getCurrentSize();

    void setCurrentSize(String size);

    int getProgress();

    void setProgress(int progress);

    int getStatus();

    void setStatus(int status);

    int getErrorCode();

    void setErrorCode(int code);

    int getPriority();

    void setPriority(int priority);

    int getRetryCount();

    void setRetryCount(int retryCount);

    abstract class Stub {
        /**
         * Descriptor that the local interface lookup is keyed on.
         */
        static final String DESCRIPTOR = "com.tormelin.download.IDownloadData";

        /**
         * 同进程内传递的就是任务对象本身
         */
        public static IDownloadData asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder that registered a local interface under this descriptor returns it here.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDownloadData) {
                return (IDownloadData) local;
            }
            // Otherwise the binder itself is used if it implements the interface; anything else
            // gives null, as a null binder does.
            return binder instanceof IDownloadData ? (IDownloadData) binder : null;
        }
    }
}
