/*
 * Loads typed data on executor threads from a cache file, the network or both, decodes it with the
 * supplied DataCodec, and posts each outcome as a Message to this Handler, on the main looper
 * unless another is given. Workers wrap the listener in a PullResult and send 2101 with data or
 * 2102 with a failure; handleMessage calls onPulled or onException unless destroy has run. The
 * codec's cache time decides whether a cached file is fresh and whether downloaded bytes are
 * written back. Every task carries this instance's sourceId so destroy can cancel them together.
 */
package com.tormelin.common.data;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.executor.IdGenerator;
import com.tormelin.common.executor.PriorityConstants;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.HttpDownloader;
import com.tormelin.request.UrlHelper;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Future;

/**
 * The data pull handler
 */
public class DataPullHandler extends Handler implements ErrorCodes, PriorityConstants, DataPuller {

    /**
     * Group id from IdGenerator shared by every task this handler submits; destroy cancels both
     * executor pools by it.
     */
    private final int sourceId;
    /**
     * Set by destroy and checked in handleMessage; once true, queued results are dropped instead
     * of delivered. resetState clears it only during construction.
     */
    private boolean destroyed;

    private DataCodec loader;

    /**
     * Returns -100 when no network is available and 0 otherwise; the type argument is not
     * consulted.
     */
    public static int networkErrorCode(DataSourceType type) {
        if (!DownloadFactory.isNetworkAvailable())
            return -100;

        return 0;
    }

    /**
     * Results are delivered on the main looper; the second constructor lets callers choose another
     * looper.
     */
    public DataPullHandler(DataCodec loader) {
        super(Looper.getMainLooper());
        this.loader = loader;
        sourceId = IdGenerator.getInstance().nextGroupId();
        resetState();
    }

    /**
     * Parses data and returns the object corresponding to data type.
     *
     * @param <T>      data type
     * @param dataType
     * @param bytes    data
     * @return the object corresponding to data type.
     */
    @SuppressWarnings("unchecked")
    private <T> T decodeByType(DataSourceType type, Class<T> dataType, byte[] bytes) {
        Object dataObject = null;
        if (type == null || dataType == null) {
            return null;
        }

        try {
            // Only QT and ACT are decoded; any other type, or a decode exception (logged), yields
            // null, which callers treat as no cached data.
            switch (type) {
                case QT:
                case ACT:
                    dataObject = parseData(dataType, bytes);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return (T) dataObject;
    }

    @SuppressWarnings("unchecked")
    private <T> T parseData(Class<T> dataType, byte[] bytes) throws Exception {
        return (T) loader.decode(dataType, bytes);
    }

    public <T> Future<?> submitPull(final DataSourceType type, final int tag,
                                    final Class<T> dataType, final DataResult dataResult, final String filePath,
                                    final boolean sendResult, DataListener<T> dataListener) {
        // Cache-only pull submitted to the priority pool; it never touches the network.
        DataTask<T> task = new DataTask<T>(sourceId, 2, dataListener) {
            @Override
            public T call() throws Exception {
                T dataObject = loadFromFile(type, dataType, filePath);
                boolean doordiePull = false;
                if (dataObject != null) {
                    long cacheTime = loader.getCacheTime(type, dataObject);
                    // isOverdue records whether the cached file is older than the codec's cache
                    // time.
                    doordiePull = isFileExpired(filePath, cacheTime);
                    if (dataResult != null) {
                        dataResult.isOverdue = doordiePull;
                    }
                    // Example: cache time 60000 ms and a file written 90000 ms ago make
                    // doordiePull true, so with sendResult false the listener gets a 2102 and the
                    // task returns null, while with sendResult true it still gets the stale object
                    // through 2101.
                    if (doordiePull && !sendResult) {
                        obtainMessage(2102, new PullResult<T>(type, tag, null, dataResult,
                                getListener())).sendToTarget();
                    } else {
                        obtainMessage(2101, new PullResult<T>(type, tag, dataObject, dataResult,
                                getListener())).sendToTarget();
                    }
                } else {
                    obtainMessage(2102, new PullResult<T>(type, tag, null, dataResult,
                            getListener())).sendToTarget();
                }

                return (doordiePull && !sendResult) ? null : dataObject;
            }
        };

        return PriorityExecutors.getInstance().getPriorityPool().submit(task);

    }

    public <T> Future<?> submitPullWithFile(final DataSourceType type, final int tag,
                                            final String url, final Class<T> dataType, final DataResult dataResult, final String filePath,
                                            final DataListener<T> dataListener, final boolean forceLoad, final boolean checkNet) {
        Logger.log("tag: " + tag + "; url: " + url + "; dataFilePath: " + filePath);
        // Cache-then-network pull submitted to the data pool; checkNet false treats the device as
        // connected here, though pullSync still checks the network itself.
        DataTask<T> task = new DataTask<T>(sourceId, 1, dataListener) {
            @Override
            public T call() throws Exception {
                boolean connected = true;
                if (checkNet) {
                    connected = DownloadFactory.isNetworkAvailable();
                }
                T dataObject = loadFromFile(type, dataType, filePath);
                boolean doordiePull = true;
                if (dataObject != null) {
                    long cacheTime = loader.getCacheTime(type, dataObject);
                    if (connected) {
                        // Online, the network is used when forceLoad is set or the file has
                        // expired; offline, doordiePull becomes false so the cached object is
                        // delivered even if stale. With no cached object doordiePull stays true
                        // and a network pull is tried regardless.
                        doordiePull = forceLoad || DataPullHandler.this.isFileExpired(filePath, cacheTime);
                    } else {
                        doordiePull = connected;
                    }
                    // A cache time of 0 means the file is not kept: it is deleted, and because
                    // isFileExpired(path, 0) is normally already true the data is pulled again
                    // instead of served.
                    if (connected && cacheTime == 0) {
                        new File(filePath).delete();
                    } else if (!doordiePull) {
                        obtainMessage(2101, new PullResult<T>(type, tag, dataObject, dataResult,
                                getListener())).sendToTarget();
                    }
                }

                if (doordiePull) {
                    // Passing this task lets pullSync post the outcome to the same listener.
                    dataObject = pullSync(type, tag, url, dataType, dataResult, filePath, this);
                }

                return dataObject;
            }
        };

        return PriorityExecutors.getInstance().getDataPool().submit(task);
    }

    @Override
    public <T> T pullSync(DataSourceType type, int tag, String url, Class<T> dataType,
                          DataResult dataResult, String filePath, DataTask<T> task) {
        return pullSyncWithFlag(type, tag, url, dataType, dataResult, filePath, task, false);
    }

    public <T> Future<?> submitPullIfExpired(final DataSourceType type, final int tag,
                                             final String url, final Class<T> dataType,
                                             final DataResult dataResult, final String filePath, DataListener<T> dataListener,
                                             final boolean doordiePull) {
        // Same cache-then-network flow without any connectivity check; doordiePull forces a
        // network pull even when a fresh cached copy exists.
        DataTask<T> task = new DataTask<T>(sourceId, 1, dataListener) {
            @Override
            public T call() throws Exception {
                T dataObject = loadFromFile(type, dataType, filePath);
                boolean justPull = true;
                if (dataObject != null) {
                    long cacheTime = loader.getCacheTime(type, dataObject);
                    justPull = (doordiePull || isFileExpired(filePath, cacheTime));
                    // As in submitPullWithFile, a zero cache time deletes the file, and justPull,
                    // computed with an expiry of 0, is normally already true, so a network pull
                    // follows.
                    if (cacheTime == 0) {
                        new File(filePath).delete();
                    } else if (!justPull) {
                        // pull cache
                        obtainMessage(2101, new PullResult<T>(type, tag, dataObject, dataResult,
                                getListener())).sendToTarget();
                    }
                }
                if (justPull) {
                    dataObject = pullSync(type, tag, url, dataType, dataResult, filePath, this);
                }
                return dataObject;
            }
        };

        return PriorityExecutors.getInstance().getDataPool().submit(task);
    }

    /**
     * Removes result messages still waiting in the queue; tasks already running keep going and may
     * post new ones.
     */
    public void cancel() {
        removeMessages(2100);
        removeMessages(2101);
        removeMessages(2102);
    }

    /**
     * Stops delivery permanently by setting destroyed, and cancels this handler's tasks in both
     * pools by sourceId; exceptions are only printed.
     */
    public void destroy() {
        try {
            destroyed = true;
            PriorityExecutors.getInstance().cancelPriorityByType(sourceId);
            PriorityExecutors.getInstance().cancelDataByType(sourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void resetState() {
        destroyed = false;
    }

    @Override
    public final <T> T pullCached(DataSourceType type, int tag, String url, Class<T> dataType) {
        // With no file path, result holder or task the result is only returned: nothing is cached,
        // and the posted message has no listener, so handleMessage ignores it.
        return pullSync(type, tag, url, dataType, null, null, null);
    }

    @Override
    public <T> T pullSyncWithBytes(final DataSourceType type, final int tag, final String url,
                                   final Class<T> dataType, final DataResult dataResult, final String filePath,
                                   final DataTask<T> task, byte[] bytes) {
        // Passes -1 as the response code to the downloader.
        return pullSyncWithBytesCode(type, tag, url, dataType, dataResult, filePath, task, bytes, -1);
    }

    public void finish() {
        this.cancel();
    }

    /**
     * Signs the request with bytes, adds the default headers, and opens url on the downloader
     * chosen for RequestMethod.post with the given responseCode. Unlike pullSyncWithFlag, bytes
     * are cached only when the codec reports a positive cache time, and always asynchronously
     * through writeBytesTo.
     */
    @Override
    public <T> T pullSyncWithBytesCode(final DataSourceType type, final int tag, final String url, final Class<T> dataType, final DataResult dataResult, final String filePath, final DataTask<T> task, byte[] bytes, final int responseCode) {
        T dataObj = null;
        int errCode;
        // Starts at -104 when url is empty or dataType is null, otherwise at 0 or -100 from
        // networkErrorCode.
        if (!TextUtils.isEmpty(url) && dataType != null) {
            errCode = networkErrorCode(type);
        } else {
            errCode = -104;
        }
        if (errCode == 0) {
            InputStream iStream = null;
            byte[] tempBytes = null;
            HttpDownloader downloader = (HttpDownloader) DownloadFactory.getDownloaderByMethod(DownloadFactory.RequestMethod.post);
            downloader.setSignature(bytes);
            downloader.setHeaders(UrlHelper.defaultHeaders());
            // A throwable here posts its own 2102 with the throwable attached and returns null at
            // once, so the shared failure message below is not sent twice; finally still closes
            // the stream.
            try {
                iStream = downloader.openStream(url, responseCode);
                // 读取数据
                tempBytes = StreamUtil.readBytes(iStream);
            } catch (Throwable th) {
                // 捕获OOM,拉取不到数据,认为是一般网络异常
                errCode = -102;
                th.printStackTrace();
                PullResult<T> result = new PullResult<T>(type, tag, errCode, dataResult, task != null ? task.getListener() : null);
                result.throwable = th;
                obtainMessage(2102, result).sendToTarget();
                return dataObj;
            } finally {
                StreamUtil.closeQuietly(iStream);
            }

            if (tempBytes != null && tempBytes.length > 0) {
                try {
                    dataObj = parseData(dataType, tempBytes);
                    if (!TextUtils.isEmpty(filePath) && loader.getCacheTime(type, dataObj) > 0) {
                        ByteFileUtils.writeBytesTo(tempBytes, filePath);
                    }
                    obtainMessage(2101, new PullResult<T>(type, tag, dataObj, dataResult, task != null ? task.getListener() : null)).sendToTarget();
                } catch (Exception e) {
                    Logger.error(e);
                    errCode = -108;
                }
            } else {
                // -108 covers both an empty body and a decode failure; in either case nothing has
                // been delivered yet.
                errCode = -108;
            }
        }

        // Exactly one failure message per call, reached only for -100, -104 or -108, since -102
        // has already returned.
        if (errCode != 0) {
            obtainMessage(2102, new PullResult<T>(type, tag, errCode, dataResult, task != null ? task.getListener() : null)).sendToTarget();
        }

        // Returns the decoded object, or null on any failure; the listener learns the outcome
        // separately through the handler.
        return dataObj;
    }

    /**
     * Downloader path behind pullSync, using getGetDownloader. Bytes are cached when the codec
     * gives a positive cache time or forceWrite is set.
     */
    @Override
    public <T> T pullSyncWithFlag(DataSourceType type, int tag, String url, Class<T> dataType, DataResult dataResult, String filePath, DataTask<T> task, boolean forceWrite) {
        T dataObj = null;
        int errCode;
        if (!TextUtils.isEmpty(url) && dataType != null) {
            errCode = networkErrorCode(type);
        } else {
            errCode = -104;
        }
        if (errCode == 0) {
            InputStream iStream = null;
            byte[] tempBytes = null;
            try {
                iStream = DownloadFactory.getGetDownloader().openStream(url, -1);
                tempBytes = StreamUtil.readBytes(iStream);
            } catch (Throwable th) {
                errCode = -102;
                th.printStackTrace();
                PullResult<T> result = new PullResult<T>(type, tag, errCode, dataResult, task != null ? task.getListener() : null);
                result.throwable = th;
                obtainMessage(2102, result).sendToTarget();
                return dataObj;
            } finally {
                StreamUtil.closeQuietly(iStream);
            }

            if (tempBytes != null && tempBytes.length > 0) {
                try {
                    dataObj = parseData(dataType, tempBytes);
                    // Without a file path nothing is cached, but the decoded object is still
                    // delivered.
                    if (!TextUtils.isEmpty(filePath)) {
                        if (loader.getCacheTime(type, dataObj) > 0 || forceWrite) {
                            // written synchronously for flag 66
                            ByteFileUtils.writeBytesToPath(tempBytes, filePath,
                                    (dataResult != null && dataResult.flag == 66));
                        }
                    }
                    obtainMessage(2101, new PullResult<T>(type, tag,
                            dataObj, dataResult, task != null ? task.getListener() : null)).sendToTarget();
                } catch (Exception e) {
                    Logger.error(e);
                    errCode = -108;
                }
            } else {
                errCode = -108;
            }
        }

        if (errCode != 0) {
            obtainMessage(2102, new PullResult<T>(type, tag, errCode,
                    dataResult, task != null ? task.getListener() : null)).sendToTarget();
        }

        return dataObj;
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    @Override
    public void handleMessage(Message msg) {
        // Runs on this handler's looper. Listener exceptions are caught and printed so they do not
        // escape the loop; results with a null listener, or arriving after destroy, are dropped.
        switch (msg.what) {
            case 2101:
                Object obj = msg.obj;
                if (obj != null && obj instanceof PullResult) {
                    PullResult result = (PullResult) obj;
                    DataListener listener = result.listener;
                    if (listener != null) {
                        try {
                            if (!destroyed) {
                                listener.onPulled(result.tag, result.data, result.dataResult);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 2102:
                Object obj2 = msg.obj;
                if (obj2 != null && obj2 instanceof PullResult) {
                    PullResult result = (PullResult) obj2;
                    DataListener listener2 = result.listener;
                    if (listener2 != null) {
                        try {
                            if (!destroyed) {
                                listener2.onException(result.tag, result.errorCode, result.dataResult, result.throwable);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;

        }
    }

    /***
     * 异步获取二进制数据
     */
    @Override
    public <T> Future<?> submitPullWithBytes(final DataSourceType type, final int tag,
                                             final String url, final Class<T> dataType, final DataResult dataResult, final String filePath,
                                             DataListener<T> dataListener, final byte[] signature) {
        // Submits pullSyncWithBytes to the data pool; signature becomes the downloader's signature
        // bytes.
        DataTask<T> task = new DataTask<T>(sourceId, 1, dataListener) {
            @Override
            public T call() throws Exception {

                return pullSyncWithBytes(type, tag, url, dataType, dataResult, filePath, this, signature);
            }
        };

        return PriorityExecutors.getInstance().getDataPool().submit(task);
    }

    /**
     * Returns null for a null type or class, an empty path, or a missing or empty file; otherwise
     * it returns the result of decodeByType.
     */
    @Override
    public <T> T loadFromFile(DataSourceType type, Class<T> cls, String filePath) {
        if (type == null || cls == null) {
            return null;
        }

        byte[] bytes = ByteFileUtils.readBytesFromPath(filePath);
        if (bytes != null && bytes.length > 0) {
            return decodeByType(type, cls, bytes);
        }

        return null;
    }

    /**
     * 数据缓存逻辑
     */
    public final boolean isExpired(String filePath) {
        // Default freshness window of 600000 ms, that is ten minutes.
        return isFileExpired(filePath, 600000L);
    }

    public boolean isFileExpired(String filePath, long expiryTime) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Expired when the file is missing or at least expiryTime ms old: with expiryTime
            // 600000, a file modified 700000 ms ago gives true. An empty path always counts as
            // expired.
            return !file.exists() || System.currentTimeMillis() - file.lastModified() >= expiryTime;
        }
        return true;
    }

    @Override
    public void release() {
        // Same effect as cancel: only queued messages are removed.
        cancel();
    }

    /**
     * Lets results be delivered on a caller-chosen looper instead of the main one.
     */
    public DataPullHandler(Looper looper, DataCodec loader) {
        super(looper);
        this.loader = loader;
        sourceId = IdGenerator.getInstance().nextGroupId();
        resetState();
    }

}
