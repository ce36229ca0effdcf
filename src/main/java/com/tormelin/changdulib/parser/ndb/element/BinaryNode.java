/*
 * Reads a positioned node made of four coordinate shorts, a flag byte and a length-prefixed raw
 * payload. parseBody records where the payload starts in cachedIndex, then either skips it (lazy)
 * or loads it at once through checkValid. getData loads the payload on first use through the
 * book's shared reader, and recycle drops the bytes so the next request reads them again.
 */
package com.tormelin.changdulib.parser.ndb.element;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;
import com.tormelin.changdulib.parser.ndb.NdbBook;

import java.io.IOException;

public class BinaryNode extends PositionedLayer{
	private byte[] data;
	private byte flags;
	private int dataLength;
	
	@Override
	public boolean parseBody(DataStream stream, int cp, boolean lazy) throws IOException{
		x = stream.readShort();
		y = stream.readShort();
		height = stream.readShort();
		width = stream.readShort();
		flags = stream.readByte();

		dataLength = stream.readInt();
		// Absolute offset of the payload, kept so checkValid can seek back to it after a lazy
		// skip.
		cachedIndex = (int)stream.getPosition();
		
		if(lazy){
			stream.skip(dataLength);
		}else{
			return checkValid(stream);
		}
		
		return true;
	}
	
	@Override
	public void skipBody(DataStream reader) throws IOException{
		// 9 bytes: the four coordinate shorts (8) plus the flag byte (1).
		reader.skip(9);
		
		int len = reader.readInt();
		reader.skip(len);
	}

	

	public boolean isFlagOne() {
		return (flags & 1) != 0;
	}

	public boolean isFlagTwo() {
		return (flags & 2) != 0;
	}

	public boolean isFlagFour() {
		return (flags & 4) != 0;
	}

	public byte[] getData() {
		if(data == null){
			try{
				loadData(NdbBook.getInstance().getReader());
			}catch(IOException ex){
				data = null;
				// The field stays null, so a later call tries the load again.
				throw new IllegalStateException("failed to load binary data", ex);
			}
		}
		
		return data;
	}
	
	public void setFlagOne(boolean flag) {
		// Clears bit 1 and then sets it only when asked; setFlagTwo and setFlagFour do the same
		// for their own bits.
		flags &= (byte) (flags & ~1);

		if (flag)
			flags |= 1;
	}

	public void setFlagTwo(boolean flag) {
		flags &= (byte) (flags & ~2);

		if (flag)
			flags |= 2;
	}
	
	public void setFlagFour(boolean flag) {
		flags &= (byte) (flags & ~4);

		if (flag)
			flags |= 4;
	}

	@Override
	public void recycle(){
		super.recycle();
		data = null;
	}
	
	@Override
	public boolean checkValid(DataStream stream) throws IOException {
		if(data != null){
			return true;
		}
		
		if(dataLength < 0){
			throw new InvalidFormatException("invalid data length: " + dataLength);
		}
		
		// Needed because after lazy parsing the stream may point anywhere.
		stream.seek(cachedIndex);
		
		data = new byte[dataLength];
		stream.read(data);
		
		return true;
	}
}
