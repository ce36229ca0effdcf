/*
 * Parses an image layer: its size, a counted list of JumpRecord hotspots, then a length-prefixed
 * image payload whose offset is kept in cachedIndex. The payload is decoded into a cached Drawable
 * either during a non-lazy parse or on the first getDrawable call. createDrawable decodes a fresh
 * copy at a requested size without caching it. computeRects maps hotspot boxes from image
 * coordinates into view coordinates.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.BitmapUtils;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageNode extends Layer {
    private Drawable drawable;
    private int dataLength;
    private List<JumpRecord> entries = new ArrayList<JumpRecord>();

    /**
     * Seeks to the payload and decodes it, catching every Throwable, including out-of-memory
     * errors, and returning null so callers see a failed decode instead of an exception.
     */
    private Drawable decodeDrawableSafely(DataStream reader, final int tw, final int th) {
        try {
            reader.seek(cachedIndex);

            return Layer.decodeDrawable(reader, dataLength, this.length, tw, th);
        } catch (final Throwable e) {
            Logger.error(e);
        }

        return null;
    }

    @Override
    public boolean parseBody(DataStream stream, int cp, boolean lazy) throws IOException {
        height = stream.readShort();
        width = stream.readShort();

        short count = stream.readShort();
        for (int i = 0; i < count; i++) {
            JumpRecord entry = new JumpRecord();
            entry.parseBody(stream, cp, lazy);

            this.entries.add(entry);
        }

        dataLength = stream.readInt();
        cachedIndex = (int) stream.getPosition();

        if (lazy) {
            stream.skip(dataLength);
        } else {
            return checkValid(stream);
        }

        return true;
    }

    @Override
    public void skipBody(DataStream reader) throws IOException {

        // 4 bytes: height and width, two shorts.
        reader.skip(4);

        short count = reader.readShort();
        for (int i = 0; i < count; i++) {
            // Each record has a variable length, so it must be walked field by field to reach the
            // payload.
            JumpRecord jr = new JumpRecord();
            jr.skipBody(reader);
        }

        dataLength = reader.readInt();
        reader.skip(dataLength);
    }

    public Drawable getDrawable() {
        if (drawable == null) {
            DataStream reader = null;
            try {
                reader = stream;

                if (reader == null) {
                    reader = NdbBook.getInstance().getReader();
                }

                loadData(reader);
            } catch (IOException e) {
                Logger.error(e);
            }
        }

        return drawable;
    }

    public List<JumpRecord> getEntries() {
        return entries;
    }

    public Drawable createDrawable(DataStream reader, int width, int height) {
        return decodeDrawableSafely(reader, width, height);
    }

    public List<Rect> computeRects(int viewWidth, int viewHeight, boolean sysScale) {
        List<Rect> res = new ArrayList<Rect>();

        // With sysScale each axis scales on its own: an 800x600 image in a 400x400 view gives
        // scaleX 2 and scaleY 1.5, so a hotspot at x=100 with width 200 maps to left 50 and right
        // 150.
        float scaleX = 1.0f * width / viewWidth;
        float scaleY = 1.0f * height / viewHeight;

        int left = 0;
        int top = 0;

        // fit the image inside the view, keeping its aspect ratio
        if (!sysScale) {
            Rect imgBound = new Rect(0, 0, width, height);
            Rect viewBound = new Rect(0, 0, viewWidth, viewHeight);

            Rect scaleImgBound = BitmapUtils.fitRectInside(imgBound, viewBound);

            // One factor for both axes, taken from the fitted width, and the fitted rect's left
            // and top shift every hotspot; an 800-wide image fitted to 400 gives factor 2.
            scaleX = 1.0f * width / scaleImgBound.width();
            scaleY = scaleX;

            left = scaleImgBound.left;
            top = scaleImgBound.top;
        }

        Rect r = null;
        JumpRecord entry = null;
        for (int i = 0, len = entries.size(); i < len; i++) {
            entry = entries.get(i);

            r = new Rect();
            r.left = (int) (left + entry.getX() / scaleX);
            r.top = (int) (top + entry.getY() / scaleY);

            r.right = r.left + (int) (entry.getWidth() / scaleX);
            r.bottom = r.top + (int) (entry.getHeight() / scaleY);
            res.add(r);
        }

        return res;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void recycle() {
        super.recycle();

        this.drawable = null;
    }

    @Override
    public boolean checkValid(DataStream stream) throws IOException {
        if (drawable != null) {
            return true;
        }

        // Decodes with -1 for width and height, unlike createDrawable, which passes the caller's
        // size; a null result reports the node as invalid.
        drawable = decodeDrawableSafely(stream, -1, -1);

        if (drawable == null) {
            return false;
        }

        return true;
    }
}
