/*
 * Lets the user pick an image from the camera or the gallery, optionally runs it through the
 * system crop screen, and hands the resulting Uri to an ImagePickCallback. The host activity calls
 * openCamera or openGallery and must forward its own onActivityResult here. Camera and gallery
 * results both flow into startCrop, which either reports the source Uri at once or launches a crop
 * that writes to a temp file. startCrop sets tempUri and the crop result reads it, so the host
 * should call saveState and restoreState across activity recreation. The camera file name is
 * rebuilt from the static ApplicationInit.launchTime that openCamera sets.
 */
package com.tormelin.mvp.personal;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    /**
     * File Uri of tempFilePath, set by startCrop and reported to the callback once a crop
     * completes.
     */
    private Uri tempUri;
    private static final String TEMP_URI_KEY = "KEY_TEMP_URI";
    /**
     * Request codes the host must pass back unchanged through onActivityResult; any other code is
     * ignored there.
     */
    public static final int REQUEST_GALLERY = 11;
    public static final int REQUEST_CAMERA = 12;
    public static final int REQUEST_CROP = 13;


    public static final String IMAGE_MIME_TYPE = "image/*";

    private Activity activity;
    private ImagePickCallback callback;
    /**
     * The two-argument constructor leaves this true, so cropping is on by default.
     */
    private boolean cropEnabled = true;

    /**
     * Used both as the relative path under writable storage and as the MediaStore display name on
     * API 30+.
     */
    String imageFileName = "/temp/imagehead.jpg";
    private String tempFilePath = StorageUtils.getWritablePath(imageFileName);

    public ImagePicker(Activity activity, ImagePickCallback callback) {
        this(activity, callback, true);
    }

    public ImagePicker(Activity activity, ImagePickCallback callback, boolean cropEnabled) {
        this.activity = activity;
        this.callback = callback;
        this.cropEnabled = cropEnabled;
    }

    /**
     * Only RESULT_OK is handled; a cancelled or failed activity result does nothing and the
     * callback is not called.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        InputStream in = null;
        Bitmap bmp = null;
        OutputStream out = null;
        final  int version = Build.VERSION.SDK_INT;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // A launchTime of 0 skips this branch; openCamera sets it to the current time
                    // so the same name can be rebuilt here, for example 123456 gives
                    // temp/123456.jpg.
                    if(ApplicationInit.launchTime != 0){
                        File img = new File(StorageUtils.ensureDirectory("temp"), ApplicationInit.launchTime + ".jpg");
                        if(img != null && img.exists()) {
                            Uri fromFile = null;
                            // Builds the Uri the same way openCamera did: a FileProvider content
                            // Uri on API 24+, a plain file Uri below that.
                            if(version >= 24) {
                                fromFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", img);
                            } else {
                                fromFile = Uri.fromFile(img);
                            }
                            startCrop(fromFile);
                        }
                    }
                    break;
                case REQUEST_GALLERY:
                    // A gallery result without data reports nothing.
                    if (data != null) {
                        Uri uriLogo = data.getData();
                        startCrop(uriLogo);
                    }
                    break;
                case REQUEST_CROP:
                    if (data != null && callback != null) {
                        // On API 30+ the crop wrote into a new MediaStore entry whose Uri comes
                        // back in the result, so the image is decoded from there and then
                        // re-encoded into tempUri.
                        if(version >= 30) {
                            Uri uri = data.getData();
                            try {
                                in = activity.getContentResolver().openInputStream(uri);
                                bmp = BitmapFactory.decodeStream(in);
                            } catch (final Throwable e) {
                                e.printStackTrace();
                            }
                            finally {
                                StreamUtil.closeQuietly(in);
                                //	删除系统的缓存
                                try {
                                    // Runs in the finally block, so the MediaStore entry is
                                    // deleted even when decoding fails.
                                    activity.getContentResolver().delete(uri, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // A failed decode leaves bmp null, and then the callback is never
                            // called.
                            if(bmp != null) {
                                boolean saved = false;
                                try {
                                    out = activity.getContentResolver().openOutputStream(tempUri);
                                    saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                } catch(Throwable t) {
                                    saved = false;
                                    t.printStackTrace();
                                }
                                // The stream is closed and the bitmap recycled before the
                                // callback, which receives only the Uri, never the bitmap.
                                StreamUtil.closeQuietly(out);
                                BitmapUtils.recycleBitmap(bmp);
                                // The callback fires only if compress returned true and no
                                // exception was thrown while writing.
                                if (saved) {
                                    callback.onImagePicked(tempUri);
                                }
                            }
                        } else {
                            // Below API 30 the crop wrote straight to tempUri, so it is reported
                            // without reading it back.
                            callback.onImagePicked(tempUri);
                        }
                    }
            }
        }
    }


    /**
     * Expects a non-null bundle; a missing key reads as an empty string and leaves tempUri null.
     */
    public void restoreState(Bundle savedInstanceState) {
        String temp = savedInstanceState.getString(TEMP_URI_KEY, "");
        tempUri = StringUtil.isEmpty(temp) ? null : Uri.parse(temp);
    }

    public void saveState(Bundle outState) {
        // Nothing is stored while tempUri is null, which restoreState then reads back as null.
        if (tempUri != null)
            outState.putString(TEMP_URI_KEY, tempUri.toString());
    }

    /**
     * 打开相机
     */
    public void openCamera() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Stored statically so onActivityResult can rebuild the same file path after the
            // camera returns.
            ApplicationInit.launchTime = System.currentTimeMillis();
            File img = new File(StorageUtils.ensureDirectory("temp"),  ApplicationInit.launchTime + ".jpg");
            Uri fromFile = null;
            if(Build.VERSION.SDK_INT >= 24) {
                fromFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", img);
                // Grants the camera app read and write access to the content Uri it must write
                // into.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fromFile = Uri.fromFile(img);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            // Any failure, including no app handling the capture intent, is logged and shown as
            // the no-gallery tip.
            Logger.logException(e);
            Logger.log("$$$ No Camera.");
            ToastHelper.queueShortRes(R.string.tip_no_gallery);
        }
    }

    /**
     * 裁剪图片
     */
    public void startCrop(Uri uri) {

        // With cropping off, the picked Uri goes straight to the callback and tempUri stays
        // unchanged.
        if (!cropEnabled) {
            if (callback != null) {
                callback.onImagePicked(uri);
            }
            return;
        }
        try {
            final Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, IMAGE_MIME_TYPE);
            // Requests a square 1:1 crop scaled to 360 by 360 pixels.
            intent.putExtra("crop", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 360);
            Uri imgUri = Uri.parse("file:///" + tempFilePath);
            // tempUri is always the file Uri, even on API 30+ where the crop writes to a
            // MediaStore Uri that onActivityResult later copies into this file.
            tempUri = imgUri;
            if(Build.VERSION.SDK_INT >= 30) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                imgUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (Exception e) {
            // If the crop screen cannot be started, the uncropped source Uri is reported instead.
            Logger.log("$$$ No Gallery.");
            if (callback != null) {
                callback.onImagePicked(uri);
            }
        }
    }

    public void openGallery() {
        try {
            // The result arrives under REQUEST_GALLERY and is passed on to startCrop.
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
            activity.startActivityForResult(galleryIntent, REQUEST_GALLERY);
        } catch (Exception e) {
            Logger.log("$$$ No Gallery.");
            ToastHelper.queueShortRes(R.string.tip_no_gallery);
        }
    }

    /**
     * Receives either tempUri after a crop or the original source Uri when cropping is off or
     * unavailable.
     */
    public interface ImagePickCallback {
        void onImagePicked(Uri uri);
    }
}
