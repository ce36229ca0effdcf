/*
 * Reads a run of TextLayer children from a fixed region of the stream, given by an offset and a
 * byte size, then puts the stream back where it was so the caller's read position is unchanged.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;

import java.io.IOException;
import java.util.ArrayList;

public class ChildrenBlock extends Layer {
    private long childrenOffset;
    private int size;

    public ChildrenBlock(long offset, int size) {
        this.childrenOffset = offset;
        this.size = size;
    }

    @Override
    public boolean parseBody(DataStream reader, int front, boolean isAnalyze) throws IOException {
        // Saved so the position can be restored after reading out of line.
        long oldOffset = reader.getPosition();
        reader.seek(childrenOffset);
        long offset = childrenOffset;
        long endOffset = offset + size;
        children = new ArrayList<>();
        // Stops once 16 or fewer bytes remain: with childrenOffset 100 and size 40, a child ending
        // at 124 gives 124 + 16 = 140, which is not less than 140, so no further child is read.
        while (offset + 16 < endOffset) {
            TextLayer textLayer = new TextLayer();
            textLayer.parseBody(reader, front, isAnalyze);
            children.add(textLayer);
            offset = reader.getPosition();
        }
        reader.seek(oldOffset);
        // Returns false in every case, even when children were read.
        return false;
    }


    @Override
    public void skipBody(DataStream reader) throws IOException {
        // Skips only the recorded size; the children are not walked.
        reader.skip(size);
    }


}
