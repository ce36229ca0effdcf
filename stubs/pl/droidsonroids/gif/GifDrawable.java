/*
 * Stand-in for android-gif-drawable's GifDrawable (the library ships only native code): a bitmap
 * drawable of the GIF's first frame, decoded with BitmapFactory; start/stop only track the
 * running state, since no later frames are decoded.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable implements Animatable {

    private boolean running;

    public GifDrawable(byte[] bytes) throws IOException {
        super(decode(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
    }

    public GifDrawable(File file) throws IOException {
        super(decode(BitmapFactory.decodeFile(file.getAbsolutePath())));
    }

    private static Bitmap decode(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("not a decodable GIF");
        }
        return bitmap;
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
