package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PointListElement extends Layer {
    protected byte type;
    protected short count;
    public NodeHeader params;
    public List<ShortPair> points;
    protected short extra;
    protected String text;

    @Override
    public boolean parseBody(DataStream reader, int front, boolean isAnalyze) throws IOException {
        type = reader.readByte();
        count = reader.readShort();
        if (count < 0) {
            throw new IOException("invalid point count: " + count);
        }
        if (type == 1) {
            params.attribute = reader.readShort();
            params.position = reader.readShort();
            params.offset = reader.readShort();
        } else if (type == 2) {
            points = new ArrayList<>(count);
            ShortPair pair;
            for (int i = 0; i < count; i++) {
                pair = new ShortPair();
                pair.low = reader.readShort();
                pair.high = reader.readShort();
                points.add(pair);
            }
        }
        extra = reader.readShort();
        short length = reader.readShort();
        text = readString(reader, length, front);
        return true;
    }


    @Override
    public void skipBody(DataStream reader) throws IOException {
        type = reader.readByte();
        count = reader.readShort();
        if (count < 0) {
            throw new IOException("invalid point count: " + count);
        }
        if (type == 1) {
            reader.skip(6);
        } else if (type == 2) {
            reader.skip(count * 4);
        }
        reader.skip(2);
        short length = reader.readShort();
        reader.skip(length);// Skip text
    }

    public void release() {
        super.release();

        points = null;
        text = null;
    }
}
