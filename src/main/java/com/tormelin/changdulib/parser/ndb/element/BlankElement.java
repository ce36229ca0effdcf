/*
 * A layer with no body: parseBody reads nothing and returns false, and skipBody leaves the stream
 * where it is.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;

import java.io.IOException;

public class BlankElement extends Layer {
    @Override
    public boolean parseBody(DataStream reader, int front, boolean isAnalyze) throws IOException {
        return false;
    }

    @Override
    public void skipBody(DataStream reader) throws IOException {
    }

}
