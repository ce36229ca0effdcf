/*
 * Runs a bound Android service that queues, starts, pauses, deletes and finishes file downloads
 * through the shared DownloadEngine, keeping each task's status in memory and in the read-record
 * database. Clients call the binder's methods with a task id. These find the DownloadData in
 * taskList and go through startTask, which submits a request and maps the returned request id to
 * the task in the static runningTasks. The engine reports back through one DownloadCallbacks
 * object, whose listeners look the task up by that id, update status and storage, and notify the
 * registered IDownloadClient. A cancel is handled later by the cancel listener according to
 * lastAction, and onTaskFinished starts the next waiting task or stops the service when nothing is
 * left running.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ServiceHelper;
import com.tormelin.common.ToastHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.download.url.UrlProxyHolder;
import com.tormelin.download.url.UrlProxyListener;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.DownloadNdAction;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import lib.net.http.download.DownloadCallbacks;
import lib.net.http.download.DownloadEngine;

public class DownloadManagerService extends Service {
    public static final String CODE_DOWNLOAD_DATA = "code_download_data";
    public static final String DOWNLOAD_DATA = "download_data";
    /**
     * Task status values as stored with setProgress.
     */
    public static final int STATUS_NEW = -1;
    public static final int STATUS_DOWNLOADING = 0;
    public static final int STATUS_PAUSED = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_WAITING = 3;
    public static final int STATUS_CONNECTING = 4;
    public static final int STATUS_ERROR = 5;
    /**
     * Values for lastAction.
     */
    private static final int ACTION_NONE = -1;
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_WAIT = 2;
    private static final int ACTION_PAUSE = 3;
    private static final int ACTION_RESUME = 4;
    /**
     * Keyed by the request id the engine returned for each submission, which is also stored in the
     * task's retry count, and every engine callback resolves its task here. It is static, so all
     * instances of the service share it, and only onDestroy empties it.
     */
    private static SparseArray<DownloadData> runningTasks = new SparseArray<>();
    /**
     * The single client that receives status callbacks. registerCallback replaces it and onUnbind
     * clears it, so each notification checks it for null first.
     */
    private IDownloadClient taskListener;
    // What to do with a task once the engine reports its cancellation
    private int lastAction = ACTION_NONE;
    /**
     * Every known task, loaded from the database in onCreate. The binder methods find tasks here
     * by id, and finished or deleted tasks are removed from it.
     */
    private ArrayList<DownloadData> taskList;
    /**
     * Taken from UrlProxyHolder in onCreate. When active, it rewrites each URL in
     * submitDownloadRequest.
     */
    UrlProxyListener urlMapper;
    /**
     * One callbacks object is passed with every engine request, so its listeners, set up in
     * onCreate, must resolve the task from the request id.
     */
    private DownloadCallbacks downloader = new DownloadCallbacks();
    /**
     * Request id of the last failure allowed to show a toast, so repeated error reports for one
     * request show at most one toast.
     */
    private int lastErrorCode = -1;
    /**
     * Remote interface handed to clients in onBind. The methods that take a category use it as a
     * task id and act on the matching entry in taskList.
     */
    IDownloadService.Stub binder = new IDownloadService.Stub() {
        @Override
        public void addTask(int type, String category, String url, String filePath) throws RemoteException {
            // Only the second argument is used, as a task id; type, url and filePath are ignored.
            // An unknown id yields null, which startTask ignores, and the game-limit check is
            // skipped.
            DownloadData find = DownloadManagerService.this.findTaskById(category, DownloadManagerService.this.taskList);
            DownloadManagerService.this.startTask(ApplicationInit.appContext, DownloadManagerService.this.taskListener, DownloadManagerService.this.taskList, DownloadManagerService.this.downloader, find, false);
        }

        @Override
        public void registerCallback(IDownloadClient listener) throws RemoteException {
            // Replaces any earlier client, so only one is notified at a time.
            DownloadManagerService.this.taskListener = listener;
        }

        @Override
        public void delete(int type, String category) throws RemoteException {
            DownloadData find = DownloadManagerService.this.findTaskById(category, DownloadManagerService.this.taskList);
            if (find != null) {
                // Set before the engine cancel so the cancel listener, if it still finds this
                // request in runningTasks, treats it as a delete rather than a pause or a requeue.
                DownloadManagerService.this.lastAction = ACTION_DELETE;
                DownloadEngine.getInstance().cancel(find.getRetryCount(), DownloadManagerService.this.downloader);
                // The list entry, database row and partial .temp file are removed at once, without
                // waiting for the cancel callback, and the client's onPause reports the removal.
                DownloadManagerService.this.taskList.remove(find);
                DatabaseManager.getReadRecordDatabase().delete(find.getType(), find.getId(), find.getPath());
                new File(find.getPath() + ".temp").delete();
                if (DownloadManagerService.this.taskListener != null) {
                    DownloadManagerService.this.taskListener.onPause(find.getType(), find.getId());
                }
            }
        }

        @Override
        public boolean exists(String typeName) throws RemoteException {
            if (DownloadManagerService.this.taskList != null) {
                for (int i = 0; i < DownloadManagerService.this.taskList.size(); i++) {
                    // Only tasks in status 0, 4, 1 or 3 count, so a finished (2), errored (5) or
                    // new (-1) task with the same type name does not. Example: one paused task of
                    // that type name gives true.
                    if ((DownloadManagerService.this.taskList.get(i).getProgress() == STATUS_DOWNLOADING || DownloadManagerService.this.taskList.get(i).getProgress() == STATUS_CONNECTING || DownloadManagerService.this.taskList.get(i).getProgress() == STATUS_PAUSED || DownloadManagerService.this.taskList.get(i).getProgress() == STATUS_WAITING) && DownloadManagerService.this.taskList.get(i).getTypeName().equals(typeName)) {
                        return true;
                    }
                }
                return false;
            }
            // A null list, as left after onDestroy cleared a non-empty one, also gives false.
            return false;
        }

        @Override
        public void start(int type, String category) throws RemoteException {
            Logger.error("notifyWaitTask");
            // Same path as addTask: the task id is looked up and restarted without the game-limit
            // check, pre-empting whichever task is downloading.
            DownloadData find = DownloadManagerService.this.findTaskById(category, DownloadManagerService.this.taskList);
            DownloadManagerService.this.startTask(ApplicationInit.appContext, DownloadManagerService.this.taskListener, DownloadManagerService.this.taskList, DownloadManagerService.this.downloader, find, false);
        }

        @Override
        public void pause(int type, String category) throws RemoteException {
            DownloadData find = DownloadManagerService.this.findTaskById(category, DownloadManagerService.this.taskList);
            if (find != null) {
                // The status is set to paused here, and again by the cancel listener if it runs
                // while this id is still mapped. Because the entry is removed from runningTasks
                // below, a cancel callback arriving after that finds no task and does nothing.
                DownloadManagerService.this.lastAction = ACTION_PAUSE;
                DownloadEngine.getInstance().cancel(find.getRetryCount(), DownloadManagerService.this.downloader);
                find.setProgress(STATUS_PAUSED);
                DatabaseManager.getReadRecordDatabase().update(find);
                if (DownloadManagerService.this.taskListener != null) {
                    DownloadManagerService.this.taskListener.onResume(find.getType(), find.getId());
                }
                DownloadManagerService.runningTasks.remove(find.getRetryCount());
                // Frees the slot: the first waiting task is started, or the service stops when
                // none is waiting and no other request is mapped.
                DownloadManagerService.this.onTaskFinished(find.getRetryCount());
            }
        }

        @Override
        public void registerStatusListener(IDownloadData data) throws RemoteException {
            // Locks on the list for the whole registration, so concurrent registrations are
            // handled one at a time.
            synchronized (DownloadManagerService.this.taskList) {
                if (data == null) {
                    return;
                }
                // The cast requires the argument to be a DownloadData instance; any other
                // IDownloadData implementation throws ClassCastException.
                DownloadData task = (DownloadData) data;
                if (DownloadManagerService.this.findTaskById(task.getId(), DownloadManagerService.this.taskList) != null) {
                    // A known id restarts using the passed object rather than the list entry, and
                    // with the game-limit check, so it may end up only marked waiting.
                    DownloadManagerService.this.startTask(ApplicationInit.appContext, DownloadManagerService.this.taskListener, DownloadManagerService.this.taskList, DownloadManagerService.this.downloader, task, true);
                } else {
                    String fileName = task.getPath();
                    // A task without a path gets its full path, used both for the database row and
                    // as the download target.
                    if (TextUtils.isEmpty(task.getPath())) {
                        fileName = task.getFullPath();
                        task.setPath(fileName);
                    }
                    if (task.getProgress() == STATUS_NEW) {
                        Logger.debug("addTask where type=" + task.getType() + ",id=" + task.getId());
                        // Any earlier row with the same type, id and path is deleted before
                        // inserting, so registering a new task twice leaves one row.
                        DatabaseManager.getReadRecordDatabase().delete(task.getType(), task.getId(), task.getPath());
                        DatabaseManager.getReadRecordDatabase().insert(task.getType(), task.getId(), fileName, task.getCategory(),
                                "0", "3", null, "" + System.currentTimeMillis(), task.getName(), task.getTypeName(),
                                task.getUrl(), task.getErrorCode(), task.getChapterOffset(), task.getExtraText(), task.getExtra(), task.getFlags());
                    }
                    DownloadManagerService downloadManagerService = DownloadManagerService.this;
                    // startTask runs before the task is added to the list, so the new task is
                    // never among those searched for a download to pre-empt.
                    downloadManagerService.startTask(ApplicationInit.appContext, downloadManagerService.taskListener, DownloadManagerService.this.taskList, DownloadManagerService.this.downloader, task, true);
                    DownloadManagerService.this.taskList.add(task);
                    // Tasks with chapter offset 1 are the ones the network receiver pauses on
                    // mobile data and restarts on Wi-Fi. If the wizard flag is set, registering
                    // one only clears the flag; otherwise it shows a toast.
                    if (task.getChapterOffset() == 1) {
                        if (AppUtils.isWizardShown()) {
                            AppUtils.setWizardShown(false);
                        } else {
                            ToastHelper.queueShortText(ResourceUtil.getString(R.string.already_download_game));
                        }
                    }
                }
                return;
            }
        }

        @Override
        public void cancel(int type, String category) throws RemoteException {
            DownloadData find = DownloadManagerService.this.findTaskById(category, DownloadManagerService.this.taskList);
            if (find != null) {
                // A downloading or connecting task is only cancelled here. lastAction 1 makes the cancel
                // callback remove its list entry, row and temp file. A task in any other status is
                // removed at once, with no engine cancel.
                if (find.getProgress() == STATUS_DOWNLOADING || find.getProgress() == STATUS_CONNECTING) {
                    DownloadManagerService.this.lastAction = ACTION_DELETE;
                    DownloadEngine.getInstance().cancel(find.getRetryCount(), DownloadManagerService.this.downloader);
                    return;
                }
                DownloadManagerService.this.taskList.remove(find);
                DatabaseManager.getReadRecordDatabase().delete(find.getType(), find.getId(), find.getPath());
                new File(find.getPath() + ".temp").delete();
                if (DownloadManagerService.this.taskListener != null) {
                    DownloadManagerService.this.taskListener.onPause(find.getType(), find.getId());
                }
            }
        }
    };
    /**
     * Reacts to connectivity changes while registered, which is from onCreate until onDestroy.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                // "connectivity" is the system connectivity service name. With no active network,
                // or one not available, nothing changes.
                NetworkInfo activeNetInfo = ((ConnectivityManager) DownloadManagerService.this.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                    return;
                }
                // Wi-Fi resumes the tasks flagged for it, mobile data pauses them
                if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    // Each flagged task, whatever its status, is restarted through addTask with
                    // its id as the second argument. Each restart cancels whichever task is
                    // downloading at that moment.
                    Iterator<DownloadData> it = DownloadManagerService.this.taskList.iterator();
                    while (it.hasNext()) {
                        DownloadData downloadData = it.next();
                        if (downloadData != null) {
                            // Each task is handled on its own, so an exception in one restart is
                            // printed and the loop goes on.
                            try {
                                if (downloadData.getChapterOffset() == 1) {
                                    DownloadManagerService.this.binder.addTask(downloadData.getType(), downloadData.getId(), downloadData.getName(), downloadData.getCategory());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // On mobile data each flagged task is paused through the binder even if it
                    // isn't running, which cancels its request id, saves it as paused and lets
                    // onTaskFinished start a waiting task.
                    Iterator<DownloadData> it = DownloadManagerService.this.taskList.iterator();
                    while (it.hasNext()) {
                        DownloadData downloadData = it.next();
                        if (downloadData != null) {
                            try {
                                if (downloadData.getChapterOffset() == 1) {
                                    DownloadManagerService.this.binder.pause(downloadData.getType(), downloadData.getId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Linear search that returns the first non-null task whose id equals taskId, or null when none
     * matches or the list is null.
     */
    private DownloadData findTaskById(String taskId, ArrayList<DownloadData> taskList) {
        if (taskList != null) {
            Iterator<DownloadData> it = taskList.iterator();
            while (it.hasNext()) {
                DownloadData task = it.next();
                if (task != null && task.getId().equals(taskId)) {
                    return task;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Returns only the first task in list order with the given status, so startTask pre-empts at
     * most one task and startQueuedTask starts at most one per call. Returns null when none
     * matches.
     */
    private DownloadData findTaskByStatus(int status, ArrayList<DownloadData> taskList) {
        if (taskList != null) {
            Iterator<DownloadData> it = taskList.iterator();
            while (it.hasNext()) {
                DownloadData task = it.next();
                if (task != null && task.getProgress() == status) {
                    return task;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * True when any task of type 13 with error code 1 has a status other than paused, finished or
     * error, that is, new, downloading, waiting or connecting. startTask uses it, when asked, to
     * hold more tasks of that kind in waiting.
     */
    private boolean hasActiveGameTask() {
        ArrayList<DownloadData> arrayList = this.taskList;
        if (arrayList != null) {
            Iterator<DownloadData> it = arrayList.iterator();
            while (it.hasNext()) {
                DownloadData downloadData = it.next();
                if (downloadData != null && downloadData.getType() == 13 && downloadData.getErrorCode() == 1 && downloadData.getProgress() != STATUS_PAUSED && downloadData.getProgress() != STATUS_FINISHED && downloadData.getProgress() != STATUS_ERROR) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Rewrites the URL through the active mapper, then submits it. The return value is the
     * engine's request id, which callers store in the task's retry count and use as the
     * runningTasks key. Each caller passes overwrite false and an empty header map.
     */
    private int submitDownloadRequest(String requestUrl, String savePath, boolean overwrite, HashMap<String, String> headers, DownloadCallbacks downloader, Context context) {
        if (this.urlMapper != null && this.urlMapper.isActive()) {
            requestUrl = this.urlMapper.rewriteUrl(requestUrl);
        }
        return DownloadEngine.getInstance().download(requestUrl, savePath, overwrite, headers, downloader, context);
    }

    /**
     * Called from the HTTP status, error and complete listeners with the task found by request id;
     * a null task is ignored.
     */
    private void handleDownloadError(DownloadData data, int errorType, int requestId) {
        if (data != null) {
            Logger.debug("Error download url=" + data.getCategory());
            // Retry once through the mapped host before reporting the failure
            if (AppUtils.isDomainMapped(data.getCategory())) {
                // The failed task is dropped completely (list entry, running entry, row and temp
                // file) before its URL is rewritten and its status reset to new (-1).
                this.taskList.remove(data);
                runningTasks.remove(requestId);
                DatabaseManager.getReadRecordDatabase().delete(data.getType(), data.getId(), data.getPath());
                new File(data.getPath() + ".temp").delete();
                data.setCategory(AppUtils.replaceHostByMapping(data.getCategory()));
                data.setProgress(STATUS_NEW);
                // A fresh DownloadData is built from the rewritten URL and the old task's fields,
                // keeping its id.
                final DownloadData retryData = DownloadNdAction.buildDownloadData(DownloadNdAction.createFullDownloadParams(true, data.getCategory(), data.getName(), data.getType(), data.getSize(), data.getErrorCode(), data.getChapterOffset(), data.getFlags(), data.getExtraText(), data.getExtra(), data.getId()));
                // The retry is registered by binding this service again and calling
                // registerStatusListener. Since the id was removed from the list above, that call
                // takes its new-task branch, which starts the task and adds it to the list.
                DownloadServiceConnection downloadConn = new DownloadServiceConnection() {
                    @Override
                    public void onConnected() {
                        try {
                            IDownloadService downloadService = getService();
                            downloadService.registerCallback(DownloadManagerService.this.taskListener);
                            downloadService.registerStatusListener(retryData);
                        } catch (RemoteException e) {
                            Logger.error(e);
                        }
                    }
                };
                ServiceHelper.getInstance().bindService(ApplicationInit.appContext, DownloadManagerService.class, null, downloadConn, 1, true);
                AppUtils.reportUrlReplace("unknown---download", data.getCategory());
                // Returns without onTaskFinished. When called from the complete listener, the
                // status is then new rather than error, so that listener goes on to release the
                // request and call onTaskFinished itself.
                return;
            }
            // Otherwise the failure is final: status 5 is saved and the client's onFinish is told.
            data.setProgress(STATUS_ERROR);
            DatabaseManager.getReadRecordDatabase().update(data);
            if (this.taskListener != null) {
                try {
                    this.taskListener.onFinish(data.getType(), data.getId());
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            // Error type -7 picks a storage-space toast, using the SD-card wording when external
            // storage is mounted. Any other type shows the task name with the failure text, and
            // only if the task allows toasts. Both show at most once per request id.
            if (errorType == -7) {
                if (this.lastErrorCode != requestId) {
                    int messageRes = R.string.space_insufficient_mem;
                    this.lastErrorCode = requestId;
                    if (StorageUtils.isExternalMounted()) {
                        messageRes = R.string.space_insufficient_sdcard;
                    }
                    ToastHelper.queueLongRes(messageRes);
                }
            } else if (this.lastErrorCode != requestId) {
                this.lastErrorCode = requestId;
                if (data.isShowToast()) {
                    ToastHelper.queueLongText(data.getName() + ":" + getText(R.string.toast_msg_download_index_fail));
                }
            }
            onTaskFinished(requestId);
        }
    }

    /**
     * Called when a request ends or is given up. Example: with one waiting task, that task is
     * submitted and the service keeps running. With none waiting and runningTasks empty after the
     * removal, stopSelf ends the service. With none waiting but another request still mapped, the
     * service keeps running.
     */
    private void onTaskFinished(int requestId) {
        runningTasks.remove(requestId);
        if (!startQueuedTask(ApplicationInit.appContext, null, this.taskList, this.downloader) && runningTasks.size() == 0) {
            Logger.trace();
            try {
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts one task now, cancelling the first downloading task with lastAction 2, so the cancel
     * listener returns that task to waiting. With checkGameLimit set and another active type 13 /
     * error code 1 task, a task of that kind is only marked waiting, in memory, and is left for
     * startQueuedTask.
     */
    private void startTask(Context context, IDownloadClient listener, ArrayList<DownloadData> taskList, DownloadCallbacks downloader, DownloadData task, boolean checkGameLimit) {
        if (task != null) {
            Logger.debug("startTask where type=" + task.getType() + ",id=" + task.getId());
            if (checkGameLimit && hasActiveGameTask() && task.getType() == 13 && task.getErrorCode() == 1) {
                task.setProgress(STATUS_WAITING);
                return;
            }
            DownloadData downloadingTask = findTaskByStatus(STATUS_DOWNLOADING, taskList);
            if (downloadingTask != null) {
                this.lastAction = ACTION_WAIT;
                DownloadEngine.getInstance().cancel(downloadingTask.getRetryCount(), downloader);
            }
            // Status 4 lasts until the connect listener reports success (0) or failure.
            task.setProgress(STATUS_CONNECTING);
            if (TextUtils.isEmpty(task.getPath())) {
                task.setPath(task.getFullPath());
            }
            DownloadEngine.getInstance().setSpeedLimit(0L);
            HashMap<String, String> headers = new HashMap<>();
            // Downloads are written to the task path plus .temp, the same name that delete and
            // cancel remove.
            int requestId = submitDownloadRequest(task.getCategory(), task.getPath() + ".temp", false, headers, downloader, context);
            // The request id overwrites the retry count, so later pause, delete and cancel calls
            // cancel this request.
            task.setRetryCount(requestId);
            runningTasks.put(task.getRetryCount(), task);
            Logger.debug("startTask path=" + task.getPath() + ".temp");
            Logger.debug("url=" + task.getCategory());
        }
    }

    /**
     * Submits the first waiting task, if any, and reports whether one was found. Unlike startTask
     * it cancels nothing, so it can run alongside other requests.
     */
    private boolean startQueuedTask(Context context, IDownloadClient listener, ArrayList<DownloadData> taskList, DownloadCallbacks downloader) {
        DownloadData queuedTask = findTaskByStatus(STATUS_WAITING, taskList);
        if (queuedTask != null) {
            DownloadEngine.getInstance().setSpeedLimit(0L);
            String url = queuedTask.getCategory();
            HashMap<String, String> headers = new HashMap<>();
            int connectingId = submitDownloadRequest(url, queuedTask.getPath() + ".temp", false, headers, downloader, context);
            queuedTask.setProgress(STATUS_CONNECTING);
            queuedTask.setRetryCount(connectingId);
            runningTasks.put(queuedTask.getRetryCount(), queuedTask);
        }
        return queuedTask != null;
    }

    /**
     * Nulling the field makes a second call do nothing, and also stops registerNetworkReceiver
     * from registering again.
     */
    private void unregisterNetworkReceiver() {
        if (this.networkReceiver != null) {
            unregisterReceiver(this.networkReceiver);
            this.networkReceiver = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.trace();
        // Every bind gets the same binder.
        return this.binder;
    }

    @Override
    public void onCreate() {
        Logger.trace();
        // Engine settings are applied each time the service is created, before any request is
        // submitted: progress interval 1000, speed limit 0 and resume enabled.
        DownloadEngine.getInstance().setProgressInterval(1000);
        DownloadEngine.getInstance().setSpeedLimit(0L);
        DownloadEngine.getInstance().setResumeEnabled(true);
        // Tasks from earlier runs are reloaded, and a null result becomes an empty list.
        this.taskList = DatabaseManager.getReadRecordDatabase().loadAll();
        if (this.taskList == null) {
            this.taskList = new ArrayList<>();
        }
        // Stored tasks without a path get their full path, as registerStatusListener does for new
        // ones.
        for (int i = 0; i < this.taskList.size(); i++) {
            if (TextUtils.isEmpty(this.taskList.get(i).getPath())) {
                String fileName = this.taskList.get(i).getFullPath();
                this.taskList.get(i).setPath(fileName);
            }
        }
        registerNetworkReceiver();
        this.urlMapper = UrlProxyHolder.getListener();
        this.downloader.setConnectListener(new DownloadCallbacks.ConnectListener() {
            @Override
            public void onConnect(int id, int status) {
                Logger.debug("sessionId=" + id + ",connectStatus=" + status);
                // Connect status 0 moves the task to downloading (0), saves it and notifies
                // onCancel. Any other status sets it paused, saves "1" and shows a network failure
                // toast. Unknown ids are ignored.
                DownloadData task = DownloadManagerService.runningTasks.get(id);
                if (task != null) {
                    if (status == 0) {
                        task.setProgress(STATUS_DOWNLOADING);
                        DatabaseManager.getReadRecordDatabase().updateStatus(task.getType(), task.getId(), "" + task.getProgress());
                        if (DownloadManagerService.this.taskListener != null) {
                            try {
                                DownloadManagerService.this.taskListener.onCancel(task.getType(), task.getId());
                                return;
                            } catch (Exception e) {
                                Logger.error(e);
                                return;
                            }
                        }
                        return;
                    }
                    task.setProgress(STATUS_PAUSED);
                    DatabaseManager.getReadRecordDatabase().updateStatus(task.getType(), task.getId(), "1");
                    ToastHelper.queueLongRes(R.string.common_message_netConnectFail);
                }
            }
        });
        this.downloader.setHttpStatusListener(new DownloadCallbacks.HttpStatusListener() {
            @Override
            public void onHttpStatus(int id, int statusCode, String message) {
                Logger.error("sessionId" + id + ", httpStatus=" + statusCode);
                // Integer division groups the code by hundreds. Example: 404 gives 4 and 503 gives
                // 5, and both fail the task with error type 5, while 200 or 302 are ignored.
                int code = statusCode / 100;
                if (code == 4 || code == 5) {
                    DownloadData task = DownloadManagerService.runningTasks.get(id);
                    DownloadManagerService.this.handleDownloadError(task, 5, id);
                }
            }
        });
        this.downloader.setMimeTypeListener(new DownloadCallbacks.MimeTypeListener() {
            @Override
            public void onMimeType(int id, String mime) {
                Logger.debug(mime);
                DownloadData task = DownloadManagerService.runningTasks.get(id);
                if (task != null) {
                    // The MIME type is kept in the author field; the complete listener passes it
                    // to DownloadHelper to choose the file type.
                    task.setAuthor(mime);
                }
            }
        });
        this.downloader.setCompleteListener(new DownloadCallbacks.CompleteListener() {
            @Override
            public void onComplete(final int id, int connectStatus) {
                // Status 0 finishes the task on a background thread; any other status goes to
                // handleDownloadError.
                final DownloadData task = DownloadManagerService.runningTasks.get(id);
                if (task != null) {
                    if (connectStatus == 0) {
                        new AsyncTask<String, Integer, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            @Override
                            protected Integer doInBackground(String... params) {
                                String targetPath;
                                if (task != null) {
                                    String filePath = task.getPath();
                                    if (!TextUtils.isEmpty(task.getPath())) {
                                        // Only a task with a path gets its format applied, using
                                        // the extension derived from the MIME type and task type.
                                        String fileType = DownloadHelper.getFileExtension(task.getAuthor(), task.getType());
                                        com.tormelin.bookread.format.FormatHelper.applyFormat(task, fileType);
                                    }
                                    // Give the finished file a proper extension, taken from the URL when the path lacks one
                                    if (!task.isCancelled()) {
                                        int dotIndex = filePath.lastIndexOf(".");
                                        int slashIndex = filePath.lastIndexOf(File.separator);
                                        String urlSuffix = "";
                                        try {
                                            String url = task.getCategory();
                                            int queryIndex = task.getCategory().indexOf("?");
                                            if (queryIndex > -1) {
                                                url = url.substring(0, queryIndex);
                                            }
                                            int urlDotIndex = url.lastIndexOf(".");
                                            if (urlDotIndex > -1) {
                                                urlSuffix = url.substring(urlDotIndex);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // A dot at index 0, or one before the last separator as in
                                        // /sdcard/a.b/file, counts as no extension.
                                        if (dotIndex <= 0 || slashIndex > dotIndex) {
                                            targetPath = DownloadHelper.resolveFileName(task, DownloadEngine.getInstance().getFileName(id));
                                        } else {
                                            targetPath = (TextUtils.isEmpty(urlSuffix) || filePath.toLowerCase().endsWith(urlSuffix.toLowerCase())) ? filePath : filePath + urlSuffix;
                                        }
                                    } else {
                                        // A cancelled task keeps its path unchanged.
                                        targetPath = filePath;
                                    }
                                    try {
                                        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(targetPath)) {
                                            File fileSource = new File(filePath);
                                            File fileTarget = new File(targetPath);
                                            // The rename happens only when the source exists and
                                            // the target doesn't, so an existing file at the
                                            // target is never replaced. Either way, the database
                                            // and the task get the target path.
                                            if (fileSource.exists() && !fileTarget.exists()) {
                                                fileSource.renameTo(fileTarget);
                                            }
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    DatabaseManager.getReadRecordDatabase().updatePath(task.getType(), task.getId(), targetPath);
                                    task.setPath(targetPath);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                // Runs on the main thread after the rename. Status 2 is saved, the
                                // task leaves the list, the client hears onPause, the task's own
                                // onDownloadFinished runs, and then the client hears onFail.
                                DownloadData downloadData = task;
                                if (downloadData != null) {
                                    downloadData.setProgress(STATUS_FINISHED);
                                    DatabaseManager.getReadRecordDatabase().update(task);
                                    if ((DownloadManagerService.this.taskList != null) && DownloadManagerService.this.taskList.contains(task)) {
                                        DownloadManagerService.this.taskList.remove(task);
                                    }
                                    if (DownloadManagerService.this.taskListener != null && task != null) {
                                        try {
                                            DownloadManagerService.this.taskListener.onPause(task.getType(), task.getId());
                                        } catch (Exception e) {
                                            Logger.error(e);
                                        }
                                    }
                                    task.onDownloadFinished();
                                    try {
                                        if (DownloadManagerService.this.taskListener != null) {
                                            DownloadManagerService.this.taskListener.onFail(task.getType(), task.getId());
                                        }
                                    } catch (Throwable e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        DownloadManagerService.this.handleDownloadError(task, connectStatus, id);
                        // Only a final failure (status 5) returns here, because
                        // handleDownloadError already called onTaskFinished. The mapped-host retry
                        // leaves status -1 and falls through.
                        if (task.getProgress() == STATUS_ERROR) {
                            DownloadEngine.getInstance().release(id);
                            return;
                        }
                    }
                }
                // Reached on success, in the retry case and for an unknown id. On success this
                // runs right after the background work is scheduled, not after it ends, so the
                // next waiting task may start before the file is renamed.
                DownloadEngine.getInstance().release(id);
                DownloadManagerService.this.onTaskFinished(id);
            }
        });
        this.downloader.setRateListener(new DownloadCallbacks.RateListener() {
            @Override
            public void onRate(int id, int contentLength) {
                if (DownloadManagerService.this.taskListener != null) {
                    DownloadData task = DownloadManagerService.runningTasks.get(id);
                    if (task != null) {
                        try {
                            // The length is capped at 1000 before it reaches onStart. Example:
                            // 2500 gives 1000, while 640 stays 640.
                            int adjustedLength = contentLength > 1000 ? 1000 : contentLength;
                            DownloadManagerService.this.taskListener.onStart(task.getType(), task.getId(), adjustedLength);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        });
        this.downloader.setErrorListener(new DownloadCallbacks.ErrorListener() {
            @Override
            public void onError(int id, int errorType, Exception e) {
                // Engine errors take the same path as HTTP failures but carry the engine's error
                // type, so -7 can pick the storage toast.
                DownloadData downloadData = DownloadManagerService.runningTasks.get(id);
                DownloadManagerService.this.handleDownloadError(downloadData, errorType, id);
                Logger.error(e);
            }
        });
        this.downloader.setCancelListener(new DownloadCallbacks.CancelListener() {
            @Override
            public void onCancel(int id) {
                // Ids no longer in runningTasks, such as one already removed by pause, are
                // ignored, and lastAction then stays as it was.
                DownloadData task = DownloadManagerService.runningTasks.get(id);
                if (task != null) {
                    try {
                        switch (DownloadManagerService.this.lastAction) {
                            case ACTION_DELETE:
                                DownloadManagerService.this.taskList.remove(task);
                                DatabaseManager.getReadRecordDatabase().delete(task.getType(), task.getId(), task.getPath());
                                new File(task.getPath() + ".temp").delete();
                                if (DownloadManagerService.this.taskListener != null) {
                                    DownloadManagerService.this.taskListener.onPause(task.getType(), task.getId());
                                    break;
                                }
                                break;
                            // This is the case where startTask pre-empted a download. The
                            // cancelled task goes back to waiting (3), and the first task in
                            // connecting state (4) is submitted under a new request id unless
                            // its request is already live.
                            case ACTION_WAIT:
                                task.setProgress(STATUS_WAITING);
                                DatabaseManager.getReadRecordDatabase().update(task);
                                if (DownloadManagerService.this.taskListener != null) {
                                    DownloadManagerService.this.taskListener.onError(task.getType(), task.getId());
                                }
                                DownloadData pending = DownloadManagerService.this.findTaskByStatus(STATUS_CONNECTING, DownloadManagerService.this.taskList);
                                if (pending != null && DownloadManagerService.runningTasks.indexOfValue(pending) < 0) {
                                    DownloadEngine.getInstance().setSpeedLimit(0L);
                                    String url = pending.getCategory();
                                    HashMap<String, String> cookies = new HashMap<>();
                                    int requestId = DownloadManagerService.this.submitDownloadRequest(url, pending.getPath() + ".temp", false, cookies, DownloadManagerService.this.downloader, ApplicationInit.appContext);
                                    pending.setRetryCount(requestId);
                                    DownloadManagerService.runningTasks.put(pending.getRetryCount(), pending);
                                    break;
                                }
                                break;
                            case ACTION_PAUSE:
                                task.setProgress(STATUS_PAUSED);
                                DatabaseManager.getReadRecordDatabase().update(task);
                                if (DownloadManagerService.this.taskListener != null) {
                                    DownloadManagerService.this.taskListener.onResume(task.getType(), task.getId());
                                    break;
                                }
                                break;
                        }
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // A pre-empted task only leaves runningTasks, since startTask has already
                    // submitted its replacement. Delete and pause free the slot through
                    // onTaskFinished, which may start a waiting task or stop the service.
                    if (DownloadManagerService.this.lastAction == ACTION_WAIT) {
                        DownloadManagerService.runningTasks.remove(id);
                    } else {
                        DownloadManagerService.this.onTaskFinished(id);
                    }
                    // Reset so the next cancel starts with no action. With -1 no case matches, and
                    // the task is simply finished.
                    DownloadManagerService.this.lastAction = ACTION_NONE;
                }
            }
        });
        this.downloader.setProgressListener(new DownloadCallbacks.ProgressListener() {
            @Override
            public void onProgress(int id, long downloaded, long total) {
                DownloadData task = DownloadManagerService.runningTasks.get(id);
                if (task != null) {
                    // Sizes are kept on the task as strings and sent raw to onProgress.
                    task.setCurrentSize(Long.toString(downloaded));
                    task.setSize(Long.toString(total));
                    if (DownloadManagerService.this.taskListener != null) {
                        try {
                            DownloadManagerService.this.taskListener.onProgress(task.getType(), task.getId(), downloaded, total);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        });
        // After the listeners are wired, every loaded task not already paused is set to paused (1)
        // and saved, so none runs until a client or the network receiver starts it.
        Iterator<DownloadData> it = this.taskList.iterator();
        while (it.hasNext()) {
            DownloadData data = it.next();
            if (data != null && data.getProgress() != STATUS_PAUSED) {
                data.setProgress(STATUS_PAUSED);
                DatabaseManager.getReadRecordDatabase().update(data);
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.trace();
        // Connectivity handling stops first, so no restart is triggered during teardown.
        unregisterNetworkReceiver();
        Iterator<DownloadData> it = this.taskList.iterator();
        while (it.hasNext()) {
            DownloadData data = it.next();
            if (data != null) {
                int progress = data.getProgress();
                // Running requests are cancelled with lastAction 3, and waiting tasks are reported
                // through onResume, so downloading, connecting and waiting tasks are all stored as
                // paused.
                if (progress == STATUS_DOWNLOADING || progress == STATUS_CONNECTING) {
                    this.lastAction = ACTION_PAUSE;
                    DownloadEngine.getInstance().cancel(data.getRetryCount(), this.downloader);
                    data.setProgress(STATUS_PAUSED);
                    DatabaseManager.getReadRecordDatabase().update(data);
                }
                if (progress == STATUS_WAITING) {
                    data.setProgress(STATUS_PAUSED);
                    DatabaseManager.getReadRecordDatabase().updateStatus(data.getType(), data.getId(), "1");
                    DatabaseManager.getReadRecordDatabase().update(data);
                    if (this.taskListener != null) {
                        try {
                            this.taskListener.onResume(data.getType(), data.getId());
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        }
        // The shared engine is shut down, then the list and the static runningTasks are cleared.
        // The list is nulled only when it held tasks.
        DownloadEngine.getInstance().shutdown();
        ArrayList<DownloadData> arrayList = this.taskList;
        if (arrayList != null && arrayList.size() > 0) {
            this.taskList.clear();
            this.taskList = null;
        }
        runningTasks.clear();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.trace();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        PushAutoTrackHelper.onServiceStart(this, intent, startId);
        super.onStart(intent, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.trace();
        // Dropping the client stops notifications. Returning false means onRebind is not called
        // for later binds.
        if (this.taskListener != null) {
            this.taskListener = null;
        }
        return false;
    }

    /**
     * Called from onCreate. It does nothing once unregisterNetworkReceiver has nulled the
     * receiver.
     */
    public void registerNetworkReceiver() {
        if (this.networkReceiver != null) {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(this.networkReceiver, mFilter);
        }
    }
}
