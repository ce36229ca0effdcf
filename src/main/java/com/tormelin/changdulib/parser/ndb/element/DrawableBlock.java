/*
 * A layer whose body is encoded image data, introduced by a '$' marker byte, a size integer and a
 * length integer. parseBody records where the image bytes begin and then either skips them or
 * decodes them at once. The decoded Drawable is held only weakly, so getDrawable decodes it again
 * from the book's shared reader after it has been collected or after recycle has cleared it.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class DrawableBlock extends Layer {
    private WeakReference<Drawable> drawableRef;

    @Override
    public boolean parseBody(DataStream stream, int front, boolean checkValid) throws IOException {
        int endMark = stream.read();
        if ((char) endMark != '$') {
            Logger.error("invalid format");
            return false;
        }
        // layerId serves below as the byte count for skipping past the image data.
        layerId = stream.readInt();
        length = stream.readInt();
        // Position of the image bytes; checkValid seeks back here to decode.
        cachedIndex = (int) stream.getPosition();
        // When the flag is true, the image is not decoded: its bytes plus 4 more are skipped and
        // true is returned.
        if (checkValid) {
            stream.skip(layerId + 4);
            return true;
        } else {
            boolean valid = checkValid(stream);
            stream.skip(4);
            return valid;
        }
    }

    @Override
    public void skipBody(DataStream reader) throws IOException {
        // Skips the marker byte and reads the size, then skips the length integer, the image bytes
        // and 4 trailing bytes.
        reader.skip(1);
        this.layerId = reader.readInt();
        reader.skip(this.layerId + 8);
    }

    public Drawable getDrawable() {
        // Reloads when nothing was loaded yet or the weak reference has been cleared; a failed
        // load is logged and null is returned.
        if (drawableRef == null || drawableRef.get() == null) {
            try {
                NdbBook book = NdbBook.getInstance();
                loadData(book.getReader());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return drawableRef == null ? null : drawableRef.get();
    }

    @Override
    public void recycle() {
        super.recycle();
        drawableRef = null;
    }

    @Override
    public boolean checkValid(DataStream stream) throws IOException {
        if (drawableRef != null) {
            if (drawableRef.get() != null) {
                return true;
            }
        }
        try {
            stream.seek(cachedIndex);
            drawableRef = new WeakReference<>(decodeDrawable(stream, layerId, length, -1, -1));
            return true;
        } catch (Throwable t) {
            Logger.logException(t);
        }
        return false;
    }
}
