package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.util.Arrays;

/**
 * The advert page shown after a comic's last page: the first picture of the advert pack that
 * AdResourceUpdater unpacks into adResourceDir.
 */
public class AdView extends ImageView {

    public static String adResourceDir = "/temp/comic_ad/";
    public static String adZipPath = "/temp/comic_ad.zip";

    /**
     * Version and time of the advert pack last unpacked.
     */
    public static class AdSettings {
        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("comic_ad", Context.MODE_PRIVATE);
        }

        public static void saveVersion(Context context, String version) {
            prefs(context).edit().putString("version", version).apply();
        }

        public static void saveUpdateTime(Context context, long time) {
            prefs(context).edit().putLong("update_time", time).apply();
        }
    }

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private File findAdImage() {
        String path = StorageUtils.getAbsolutePath(adResourceDir);
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg"))) {
                return f;
            }
        }
        return null;
    }

    public boolean hasAd() {
        return findAdImage() != null;
    }

    public void showAd() {
        File image = findAdImage();
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeFile(image.getPath());
        if (bitmap != null) {
            setImageBitmap(bitmap);
            setVisibility(View.VISIBLE);
        }
    }

    public void stop() {
        setImageDrawable(null);
        setVisibility(View.GONE);
    }
}
