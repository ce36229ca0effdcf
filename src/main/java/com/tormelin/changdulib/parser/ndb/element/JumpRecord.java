/*
 * Parses a rectangular hotspot inside an image layer: its box, a jump type, then either a layer
 * index (types 1 and 2) or a length-prefixed text (type 3), followed by a length-prefixed block
 * that is skipped. Records sort top-to-bottom, then left-to-right, and contains tests a point
 * against the box.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;

import java.io.IOException;

public class JumpRecord extends PositionedLayer implements Comparable<JumpRecord>{
	// jump types: 1 and 2 carry a layer index, 3 carries text
	public static final int JUMP_TYPE_INDEX = 1;
	public static final int JUMP_TYPE_INDEX_ALT = 2;
	public static final int JUMP_TYPE_TEXT = 3;
	public short jumpIndex;
	public byte jumpType;
	public String jumpText;
	public String label;

	private int sortKey() {
		// Puts y in the high 16 bits so y decides first: y=2, x=5 gives 131077, which sorts before
		// y=3, x=0 (196608).
		return (getY() << 16) + getX();
	}

	@Override
	public boolean parseBody(DataStream reader, int cp, boolean lazy) throws IOException {
		x = reader.readShort();
		y = reader.readShort();

		height = reader.readShort();
		width = reader.readShort();

		jumpType = reader.readByte();

		if (jumpType == JUMP_TYPE_INDEX || jumpType == JUMP_TYPE_INDEX_ALT) {
			jumpIndex = reader.readShort();
		} else if (jumpType == JUMP_TYPE_TEXT) {
			short len = reader.readShort();
			jumpText = readString(reader, len, cp);
		} else {
			throw new InvalidFormatException("invalid jump type: " + jumpType);
		}

		short len = reader.readShort();
		// This trailing block is not stored, so label stays unset after parsing.
		reader.skip(len);

		return true;
	}

	@Override
	public void skipBody(DataStream reader) throws IOException {
		reader.skip(8);

		jumpType = reader.readByte();
		if (jumpType == JUMP_TYPE_INDEX || jumpType == JUMP_TYPE_INDEX_ALT) {
			reader.skip(2);
		} else if (jumpType == JUMP_TYPE_TEXT) {
			short len = reader.readShort();
			reader.skip(len);
		} else {
			throw new InvalidFormatException("invalid jump type: " + jumpType);
		}

		short len = reader.readShort();
		reader.skip(len);
	}

	@Override
	public int compareTo(JumpRecord ni) {
		return sortKey() - ni.sortKey();
	}

	public boolean contains(int px, int py) {
		// Bounds are inclusive on all sides: with x=10 and width=5, px 10 and px 15 both hit.
		return px >= x && py >= y && px <= x + width && py <= y + height;
	}

	public short byteSize() {
		// Starts at 13 (8 for the four coordinate shorts plus 5 fixed bytes), then adds two bytes
		// per character of each string present.
		short bsize = 8 + 5;

		if (jumpType == JumpRecord.JUMP_TYPE_TEXT) {
			if (jumpText != null) {
				bsize += jumpText.length() * 2;
			}
		}

		if (label != null) {
			bsize += label.length() * 2;
		}

		return bsize;
	}

	@Override
	public void release() {
		super.release();

		this.jumpText = null;
		this.label = null;
	}

	@Override
	public String toString() {
		return super.toString() + "[jumpIndex=" + jumpIndex + ",jumpType=" + jumpType + "]";
	}
}
