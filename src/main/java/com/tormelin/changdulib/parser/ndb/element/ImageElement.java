/*
 * A positioned image layer whose body carries placement, attribute and flag fields, a text string,
 * and a length-prefixed block of encoded image data. parseBody records where the image data starts
 * and then either skips it or decodes it at once through checkValid. getDrawable decodes lazily,
 * from this layer's own stream or from the book's shared reader, and getScaledDrawable decodes a
 * fresh copy at the requested size on every call.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.BitmapUtils;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.Logger;

import java.io.IOException;

public class ImageElement extends PositionedLayer {
    /**
     * Shared upper bounds for the declared size; larger sizes are reduced through
     * BitmapUtils.fitSize during parsing, and changing these values affects every ImageElement
     * parsed afterwards.
     */
    public static int maxWidth = 640;
    public static int maxHeight = 960;

    protected short refIndex = -1;
    protected short attribute;
    protected byte kind;
    protected byte flags;
    protected int extraX;
    public int extraY;
    protected String text;
    private Drawable drawable;
    private int dataLength;

    private short imageWidth;
    private short imageHeight;

    /**
     * Bits tested against the flags byte read from the stream.
     */
    private static final int FLAG_HIDDEN = 0x1;
    private static final int FLAG_LOCKED = 0x2;
    private static final int FLAG_BORDERED = 0x4;

    @Override
    public boolean parseBody(DataStream reader, int front, boolean isAnalyze) throws IOException {
        x = reader.readShort();
        y = reader.readShort();
        height = reader.readShort();
        width = reader.readShort();
        attribute = reader.readShort();
        kind = reader.readByte();
        flags = reader.readByte();
        extraX = reader.readInt();
        extraY = reader.readInt();
        refIndex = reader.readShort();
        short length = reader.readShort();
        text = readString(reader, length, front);

        dataLength = reader.readInt();
        // Start of the image data, used later to seek back for decoding.
        cachedIndex = (int) reader.getPosition();
        if (width > maxWidth || height > maxHeight) {
            int[] sizes = BitmapUtils.fitSize(width, height, maxWidth, maxHeight);
            width = (short) sizes[0];
            height = (short) sizes[1];
        }
        // Provisional sizes from the header; checkValid replaces them with the decoded bitmap's
        // dimensions.
        imageWidth = width;
        imageHeight = height;

        if (isAnalyze) {
            reader.skip(dataLength);
            return true;
        } else {
            return checkValid(reader);
        }
    }

    @Override
    public void skipBody(DataStream reader) throws IOException {
        // The 22 bytes cover the four position shorts, attribute, kind, flags, both extra integers
        // and refIndex: 8 + 2 + 1 + 1 + 8 + 2.
        reader.skip(22);
        short length = reader.readShort();
        // The string is skipped as length bytes.
        reader.skip(length);
        dataLength = reader.readInt();
        reader.skip(dataLength);
    }

    public Drawable getDrawable() {
        // Only IOException is caught here; anything else thrown while loading reaches the caller.
        if (drawable == null) {
            try {
                loadData(stream == null ? NdbBook.getInstance().getReader() : stream);
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
        return drawable;
    }

    public short getImageHeight() {
        return imageHeight;
    }

    public short getImageWidth() {
        return imageWidth;
    }

    public Drawable getScaledDrawable(int reqW, int reqH) {
        Drawable scaled = null;
        try {
            (stream == null ? NdbBook.getInstance().getReader() : stream).seek(cachedIndex);
            scaled = decodeDrawableAndSave(stream == null ? NdbBook.getInstance().getReader() : stream,
                    dataLength, length, reqW, reqH, false);
        } catch (Throwable t) {
            Logger.logException(t);
        }

        return scaled;
    }

    //判断是否被锁住
    public boolean isLocked() {
        // flags is a byte, but the masks are small positive bits, so the sign of the byte does not
        // affect the test.
        return (flags & FLAG_LOCKED) > 0;
    }

    //判断是否隐藏
    public boolean isHidden() {
        return (flags & FLAG_HIDDEN) > 0;
    }

    //判断是否有边框
    public boolean isBordered() {
        return (flags & FLAG_BORDERED) > 0;
    }

    public void release() {
        super.release();
        text = null;
    }

    public void recycle() {
        super.recycle();
        // Clearing the cached drawable makes the next getDrawable decode again.
        drawable = null;
    }

    public String toString() {
        return super.toString() + "imageWidth=" + imageWidth + ", imageHeight=" + imageHeight;
    }

    @Override
    public boolean checkValid(DataStream stream) throws IOException {
        if (drawable != null) {
            return true;
        }
        try {
            stream.seek(cachedIndex);
            drawable = decodeDrawable(stream, dataLength, length, -1, -1);
            // The decoded image's real size overrides the size from the header.
            imageWidth = (short) ((BitmapDrawable) drawable).getBitmap().getWidth();
            imageHeight = (short) ((BitmapDrawable) drawable).getBitmap().getHeight();
            return true;
        } catch (Throwable t) {
            Logger.logException(t);
        }
        return false;
    }

}
