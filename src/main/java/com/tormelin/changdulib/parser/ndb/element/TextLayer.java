/*
 * Layer whose body is an int byte count, an int flag, that many GBK text bytes, int start and end
 * positions, and 4 skipped bytes. The header length and the encryption flag are not used while
 * parsing.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;

import java.io.File;
import java.io.IOException;

public class TextLayer extends Layer {
	
	private String text;
	private int flag;
	private int startPos;
	private int endPos;
	
	/**
	 * The byte count is checked against the file size before allocating, so a negative or
	 * oversized count throws InvalidFormatException.
	 */
	@Override
	public boolean parseBody(DataStream stream,int length,boolean encrpty) throws IOException{
		int len = stream.readInt();
		this.flag = stream.readInt();
		checkLength(stream, len);
		final byte[] data = new byte[len];
		stream.read(data);
		this.text = new String(data,"GBK");
		this.startPos = stream.readInt();
		this.endPos = stream.readInt();
		stream.skip(4);
		return true;
	}
	
	@Override
	public void skipBody(DataStream stream) throws IOException {
		// Reads the byte count, then skips the text plus 16 bytes, which must match the flag, both
		// positions and the 4 padding bytes that parseBody reads.
		stream.skip(stream.readInt() + 16);
	}
	
	/**
	 * Same check as Layer.checkLength, which is private there and so cannot be reached from this
	 * class.
	 */
	private static void checkLength(DataStream stream, int length) throws IOException {
		if (length < 0) throw new InvalidFormatException("length: " + length);
		String path = stream.getPath();
		if (path != null) {
			File file = new File(path);
			if (file.isFile() && length > file.length()) {
				throw new InvalidFormatException("length: " + length);
			}
		}
	}
	
	public String getText() {
		return text;
	}
	
	public int getFlag() {
		return flag;
	}
	
	public int getEndPos() {
		return endPos;
	}
	
	public int getStartPos() {
		return startPos;
	}
	
}
