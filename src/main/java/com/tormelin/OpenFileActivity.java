/*
 * Takes an intent from outside the app, turns it into something to open, and always finishes
 * without showing its own screen. onCreate is the single path through the class. A non-empty
 * READ_NDACTION_KEY extra or a game_id extra ends the flow early. A chapter-notification action is
 * rebuilt into an NdAction.ActionData and dispatched. VIEW or MAIN intents, or any intent with a
 * uri extra, are resolved to a local file path from a file, network or content URI, and that file
 * is handed to FileBrowserHelper. Each start-activity override tags the outgoing intent with the
 * from_the_outside flag.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ResultMessage2;
import com.tormelin.common.ToastHelper;
import com.tormelin.download.DownloadHelper;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.xwebview.XBrowserActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

public class OpenFileActivity extends Activity {
    public static final String CHAPTER_NOTIFICATION_ACTION = "com.tormelin.zone.chapter.push.ChapterNotification";

    /**
     * 以外部入口的方式进入应用
     */
    public static final String FROM_THE_OUTSIDE_EXTRA = "from_the_outside";

    /**
     * Returns the "changdu_uri" extra if it is non-empty, otherwise the "uri" extra if that is
     * non-empty, otherwise null, so an empty string in either key counts as absent.
     */
    private String getUriExtra() {
        final String EXTEND_ARGS = "changdu_uri";
        String extraUri = getIntent().getStringExtra(EXTEND_ARGS);
        if (!TextUtils.isEmpty(extraUri)) {
            return extraUri;
        }
        final String ARGS = "uri";
        extraUri = getIntent().getStringExtra(ARGS);
        if (!TextUtils.isEmpty(extraUri)) {
            return extraUri;
        }
        return null;
    }

    /**
     * Called by the four start-activity overrides below, so every intent started from this
     * activity carries the outside-entry flag; a null intent is skipped.
     */
    public void putFromOutsideFlag(Intent intent) {
        if (intent != null) {
            intent.putExtra(FROM_THE_OUTSIDE_EXTRA, true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read once and compared against 24 in both the file and the content branches.
        int sdk = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String uriExtra = getUriExtra();
        boolean hasUri = !TextUtils.isEmpty(uriExtra);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A non-empty READ_NDACTION_KEY is rejected with the no-feature toast before any URI
            // handling happens.
            String readNdaction = extras.getString("READ_NDACTION_KEY");
            if (!TextUtils.isEmpty(readNdaction)) {
                ToastHelper.queueLongRes(R.string.no_feature);
                finish();
                return;
            }
            String game_id = extras.getString("game_id");
            if (!TextUtils.isEmpty(game_id)) {
                // 进入游戏中心
                Intent browserIntent = new Intent(this, XBrowserActivity.class);
                // All extras are copied over, so the browser receives game_id together with
                // everything else the sender attached.
                browserIntent.putExtras(getIntent().getExtras());
                startActivity(browserIntent);
                finish();
                return;
            }
        }
        Uri uri = null;
        String argsUri = getIntent().getStringExtra("changdu_uri");
        // The chapter-notification action is checked before the view branch, so it wins even when
        // a uri extra is present; the original url is re-parsed, and the chapter index plus an
        // optional need_to_jump_next="1" are added.
        if (CHAPTER_NOTIFICATION_ACTION.equals(action)) {
            String primeval_url = intent.getStringExtra("key_primeval_url");
            String index = intent.getStringExtra("chapterIndex");
            final boolean needToJumpNext = intent.getBooleanExtra("need_to_jump_next", false);
            NdAction.ActionData actionData = NdAction.ActionData.parse(primeval_url);
            if (actionData != null) {
                actionData.setIndex(index);
                if (needToJumpNext) {
                    actionData.putParam("need_to_jump_next", "1");
                }
                // The top activity of the app stack is used when there is one, because this
                // activity finishes right after dispatching.
                Activity activity = ActivityStack.getInstance().top();
                NdActionDispatcher.create(activity != null ? activity : this).dispatchAction(actionData);
            }
        } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_MAIN.equals(action) || hasUri) {
            uri = getIntent().getData();
            // Neither a uri extra nor intent data exists, so there is nothing to open.
            if (TextUtils.isEmpty(uriExtra) && uri == null) { // 处理uri为空的情况
                finish();
                return;
            }
            String path = null;
            if (!TextUtils.isEmpty(uriExtra)) {
                path = uriExtra;
                uri = Uri.fromFile(new File(path));
            }
            String uriString = uri.toString();
            if (URLUtil.isFileUrl(uriString)) {// 如果是本地文件路径
                // On API 24 and up the extra string is used as given if present; otherwise the
                // decoded path of the file URI is used.
                if (sdk >= 24) {
                    String uriExtra2 = getUriExtra();
                    path = uriExtra2 != null ? uriExtra2 : uri.getPath();
                } else {
                    path = uri.getPath();
                }
            } else if (URLUtil.isNetworkUrl(uriString)) { // 网络文件
                int pos = uriString.lastIndexOf("/") + 1;
                String file = "";
                if (pos > 0) {
                    file = uriString.substring(pos);
                }
                // 缓存路径
                path = StorageUtils.getWritablePath("temp/" + file);
                // Blocks onCreate until the download finishes; a non-zero result code clears the
                // path so nothing is opened, while a null result leaves the path as it is.
                ResultMessage2 r = DownloadHelper.getGetDownloader().fetchSync(uriString, path, -1);
                if (r != null && r.getCode() != 0) {
                    ToastHelper.queueLongText(getResources().getString(R.string.common_message_fileReadError, uriString));
                    path = null;
                }
            } else if (URLUtil.isContentUrl(uriString)) { // 内容文件
                boolean findPath = false;
                // On API 24 and up, looks for an installed provider whose authority matches the
                // URI; if that provider is a FileProvider, the real file is reached through its
                // private getPathStrategy and PathStrategy.getFileForUri by reflection.
                if (sdk >= 24) {
                    List<PackageInfo> packinfos = getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
                    if (packinfos != null) {
                        String providerName = FileProvider.class.getName();
                        for (PackageInfo pInfo : packinfos) {
                            ProviderInfo[] provider = pInfo.providers;
                            if (provider != null) {
                                for (ProviderInfo providerInfo : provider) {
                                    if (uri.getAuthority().equals(providerInfo.authority)) {
                                        if (providerInfo.name.equalsIgnoreCase(providerName)) {
                                            // FileProvider 通过反射取得 uri 对应的文件
                                            try {
                                                final String METHOD_NAME = "getPathStrategy";
                                                Class<?> clz = FileProvider.class;
                                                Method getPath = clz.getDeclaredMethod(METHOD_NAME, Context.class, String.class);
                                                getPath.setAccessible(true);
                                                Object pathStrategy = getPath.invoke(null, OpenFileActivity.this, uri.getAuthority());
                                                if (pathStrategy != null) {
                                                    clz = Class.forName(FileProvider.class.getName() + "$PathStrategy");
                                                    getPath = clz.getDeclaredMethod("getFileForUri", Uri.class);
                                                    getPath.setAccessible(true);
                                                    Object file = getPath.invoke(pathStrategy, uri);
                                                    if (file instanceof File) {
                                                        path = ((File) file).getAbsolutePath();
                                                        findPath = true;
                                                    }
                                                }
                                            } catch (NoSuchMethodException e) {
                                                e.printStackTrace();
                                            } catch (InvocationTargetException e) {
                                                e.printStackTrace();
                                            } catch (IllegalAccessException e) {
                                                e.printStackTrace();
                                            } catch (ClassNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            // Only the inner loop over this package's providers
                                            // ends here, whether or not resolution succeeded; the
                                            // loop over the remaining packages keeps going.
                                            break;
                                        }
                                        // The authority matches but the provider is not a
                                        // FileProvider, so it is logged and the rest of this
                                        // package's providers are skipped.
                                        Logger.logError(providerInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Fallback whenever reflection gave no file, which includes every device below API
                // 24.
                if (!findPath) {
                    // For the html file provider the URI path is used directly; for the email
                    // attachment provider the activity shows an error toast and finishes.
                    if (uri.getHost().contains("com.android.htmlfileprovider")) {
                        path = uri.getPath();
                    } else {
                        if (uri.getHost().contains("com.android.email.AttachmentProvider")) {
                            ToastHelper.queueLongText(getString(R.string.common_message_emailReadError, uriString));
                            finish();
                            return;
                        }
                        Logger.logDebug("uri:" + uri);
                        // The MIME type only confirms that the resolver knows the URI; a null type
                        // ends the activity with a read-error toast.
                        String type = getContentResolver().getType(uri);
                        if (type != null) {
                            Logger.logDebug("type:" + type);
                            // 处理给定的uri，读取uri映射关系的文件内容到本地，并通知阅读模块读取文件
                            long timeInMillis = System.currentTimeMillis();
                            // 缓存路径
                            path = uri.getPath();
                            // The temp name comes from the last path segment, e.g.
                            // "/docs/note.txt" gives "temp/note.txt"; with no slash after index 0,
                            // or with a trailing slash, the name becomes the current millis
                            // followed by "temp.txt".
                            if (!TextUtils.isEmpty(path)) {
                                int f = path.lastIndexOf("/");
                                if (f > 0 && f < path.length() - 1) {
                                    path = StorageUtils.getWritablePath("temp/" + path.substring(f + 1, path.length()));
                                } else {
                                    path = StorageUtils.getWritablePath("temp/" + timeInMillis + "temp.txt");
                                }
                            } else {
                                path = StorageUtils.getWritablePath("temp/" + timeInMillis + "temp.txt");
                            }
                            BufferedInputStream is = null;
                            BufferedOutputStream os = null;
                            // Copies the content stream into the temp file; any exception shows a
                            // toast and clears the path so nothing is opened, and both streams are
                            // closed quietly in every case.
                            try {
                                is = new BufferedInputStream(getContentResolver().openInputStream(uri));
                                File newFile = new File(path);
                                if (!newFile.exists()) {
                                    newFile.getParentFile().mkdirs();
                                    newFile.createNewFile();
                                }
                                os = new BufferedOutputStream(new FileOutputStream(newFile));
                                byte[] buffer = new byte[1024];
                                int length;
                                // The loop stops at end of stream (-1) and also on a read of 0.
                                while ((length = is.read(buffer)) > 0) {
                                    os.write(buffer, 0, length);
                                }
                                os.flush();
                            } catch (Exception e) {
                                // 文件转换后写不出来，失败的情况下提示文件操作失败
                                ToastHelper.queueLongText(getString(R.string.common_message_fileReadError, uriString));
                                path = null;
                            } finally {
                                StreamUtil.closeQuietly(is);
                                StreamUtil.closeQuietly(os);
                            }
                        } else {
                            ToastHelper.queueLongText(getString(R.string.common_message_fileReadError, uriString));
                            finish();
                            return;
                        }
                    }
                }
            } else {
                // Unsupported scheme: the toast shows the URL-decoded URI, the path stays null,
                // and the activity just finishes.
                ToastHelper.queueLongText(getString(R.string.hint_type_other, URLDecoder.decode(uriString)));
            }
            // The file is opened only when a path was resolved and the file exists on disk;
            // otherwise the activity ends without further notice.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                Logger.logDebug(file.getAbsolutePath());
                if (file.exists()) {
                    FileBrowserHelper.create(OpenFileActivity.this).openFile(
                            file);
                }
            }
        }
        // Every branch reaches finish, so this activity never stays on screen.
        finish();
    }

    @Override
    public void startActivity(Intent intent) {
        putFromOutsideFlag(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        putFromOutsideFlag(intent);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
        putFromOutsideFlag(intent);
        super.startActivityFromChild(child, intent, requestCode);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        putFromOutsideFlag(intent);
        return super.startActivityIfNeeded(intent, requestCode);
    }

    /**
     * Forwards the new intent to the push tracking helper only; the open logic lives in onCreate
     * and does not run again here.
     */
    @Override
    @SensorsDataInstrumented
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this,intent);

    }
}
