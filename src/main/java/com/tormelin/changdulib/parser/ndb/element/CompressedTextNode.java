/*
 * Parses a positioned text node: fixed layout fields, two length-prefixed strings decoded with the
 * code page, then a deflate-compressed text body. parseBody stores the body offset in cachedIndex
 * and either skips the body (lazy) or inflates it through checkValid. getText inflates on first
 * use, preferring the layer's own stream and otherwise the book's shared reader. recycle drops
 * only the text, while release drops label and hint.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.ByteUtils;
import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressedTextNode extends PositionedLayer{
	private String text;
	private int compressedSize;
	private int uncompressedSize;

	protected byte flags;
	protected byte align;
	protected byte style;
	protected String label;
	protected short index2 = -1;
	protected String hint;
	protected short kind;
	
	public int spanStart;
	public int spanEnd;
	public byte level;
		
	@Override
	public boolean parseBody(DataStream reader, int cp, boolean lazy) throws IOException{
		x = reader.readShort();
		y = reader.readShort();
		height = reader.readShort();
		width = reader.readShort();
		kind = reader.readShort();
		style = reader.readByte();
		flags = reader.readByte();

		short len = reader.readShort();
		label = readString(reader, len, cp);
		
		level = reader.readByte();
		align = reader.readByte();
		spanStart = reader.readInt();
		spanEnd = reader.readInt();
		
		index2 = reader.readShort();
		
		len = reader.readShort();
		hint = readString(reader, len, cp);
		
		compressedSize = reader.readInt(); 
		uncompressedSize = reader.readInt();
		cachedIndex = (int)reader.getPosition();
		
		if(lazy){
			reader.skip(compressedSize);
		}else{
			return checkValid(reader);
		}

		return true;
	}
	
	@Override
	public void skipBody(DataStream reader) throws IOException{
		// 12 bytes: x, y, height, width and kind (five shorts) plus style and flags.
		reader.skip(12);
		
		short len = reader.readShort();
		reader.skip(len);
		
		// 12 bytes: level, align, spanStart, spanEnd and index2 (1+1+4+4+2).
		reader.skip(12);
		
		len = reader.readShort();
		reader.skip(len);
		
		int size = reader.readInt();
		// Skips the uncompressed size; only the compressed size decides how far to jump.
		reader.skip(4);
		
		reader.skip(size);
	}
	
	public String getText() {
		if (text == null) {
			DataStream reader = null;
			try {
				reader = stream;
				
				if (reader == null) {
					reader = NdbBook.getInstance().getReader();
				}

				loadData(reader);
			} catch (IOException e) {
				// Errors are only logged, so the returned text may still be null.
				Logger.error(e);
			}
		}

		return text;
	}

	public boolean isFlagOne() {
		return (flags & 1) != 0;
	}
	
	public boolean isFlagTwo() {
		return (flags & 2) != 0;
	}
	
	public boolean isFlagFour(){
		return (flags & 4) != 0;
	}
	
	public boolean isFlagEight(){
		return (flags & 8) != 0;
	}
	
	public boolean isFlagSixtyFour(){
		return (flags & 64) != 0;
	}
	
	@Override
	public void release() {
		super.release();
		this.label = null;
		this.hint = null;
	}
	
	@Override
	public void recycle() {
		super.recycle();
		this.text = null;
	}

	@Override
	public boolean checkValid(DataStream stream) throws IOException {
		if(text != null){
			return true;
		}
		
		if (compressedSize < 0 || uncompressedSize < 0) {
			throw new InvalidFormatException("invalid text size: " + compressedSize + "/" + uncompressedSize);
		}
		
		stream.seek(cachedIndex);
		
		byte[] data = new byte[compressedSize];
		stream.read(data);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		Inflater decompresser = new Inflater();
		decompresser.setInput(data);
		try {
			// Output is capped at uncompressedSize, and the loop also stops when inflate returns 0
			// because it needs more input or a dictionary, so truncated data gives shorter text
			// instead of an endless loop.
			while (out.size() < uncompressedSize && !decompresser.finished()) {
				int n = decompresser.inflate(buffer, 0, Math.min(buffer.length, uncompressedSize - out.size()));
				if (n <= 0) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			// Corrupt data is only logged; whatever was inflated before the error is still decoded
			// below.
			Logger.error(e);
		} finally {
			decompresser.end();
		}
		
		byte[] d = out.toByteArray();
		
		
		// Carriage returns are stripped first, so with flag 64 each line break becomes one <br/>:
		// "a\r\nb" becomes "a<br/>b".
		text = ByteUtils.decodeText(d).replace("\r", "");
		
		if(text != null && isFlagSixtyFour()){
			text = text.replaceAll("\n", "<br/>");
		}

		return true;
	}
}
