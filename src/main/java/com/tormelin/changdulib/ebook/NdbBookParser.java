/*
 * Reads a binary book file that starts with a two-short signature and holds either text or image
 * pages. It collects metadata, chapter offsets, chapter titles and the file offsets of content
 * chunks. open records the path, and parseHeader picks readTextHeader or parseCartoon by a type
 * byte; these fill chunks, chapterOffsets and chapters. exportChapter later reopens the file and
 * reads those chunks by offset to write the text or an image. The static findPosition and
 * buildChapterEntry convert between a byte offset in the file and a chapter index with an offset
 * inside it.
 */
package com.tormelin.changdulib.ebook;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import com.tormelin.changdulib.parser.ndb.ChunkEntry;
import com.tormelin.changdulib.parser.ndb.Segment;

public class NdbBookParser extends BookParserBase {

	private short version;
	private int bookCount;
	private int textChunkType;

	/**
	 * Text books are written as one UTF-16LE file built from every content chunk in order, so
	 * chapterIndex only decides whether anything is written. Image books copy the single chunk at
	 * chapterIndex. An out-of-range index returns true without touching the disk.
	 */
	@Override
	public boolean exportChapter(String exportPath, int chapterIndex) throws IOException, DataFormatException
	{
		switch (bookType) {
		case BookType_Text:
			{
				// Appends .txt unless the path already ends in a txt extension, in any case. A dot
				// at index 0, or no dot at all, counts as no extension, so "/out/book" becomes
				// "/out/book.txt" while "a.TXT" stays as is.
				if (exportPath.lastIndexOf('.') <= 0  || !exportPath.substring(exportPath.lastIndexOf('.') + 1).toLowerCase().equals("txt")) {
					exportPath += ".txt";
				}
				
				if (chapterIndex >= chapterOffsets.length || chapterIndex < 0) {
					// A book with no chapter offset table but with content chunks is still
					// exported when index 0 is asked for. Every other out-of-range index returns
					// early.
					if (chapterIndex == 0 && chapterOffsets.length == 0 && chunks.size() > 0) {
						//需要解压全部内容到一个txt文件
					} else {
						return true;
					}
				}
				
				RandomAccessFile f = null;
				boolean streamOpened = false;
				
				try 
				{
					f = new RandomAccessFile(exportPath, "rw");
					// Truncates any earlier export so a shorter result does not leave old bytes at
					// the end.
					f.setLength(0);
					// 写入UTF-16LE字节序标记
					f.writeChar(0xfffe);
					
					if (!stream.open(path))
					{
						return false;
					}
					// This is set only after a successful open, so the finally block closes the
					// stream just when it was opened.
					streamOpened = true;
					
					for (int i=0; i<chunks.size(); i++)
					{
						Chunk ch = chunks.get(i);
						// Each chunk is a separate deflate stream, read whole from its recorded
						// offset and inflated on its own.
						stream.seek(ch.getOffset(), 0);
						int size = ch.getSize();
						byte[] chunkBytes = new byte[size];
						stream.readBytes(size, chunkBytes);
						
						Inflater decompresser = new Inflater();
				        decompresser.setInput(chunkBytes);
				        // Output starts at four times the compressed size and grows to twice plus
				        // one whenever it fills. For example, a 100-byte chunk starts with 400
				        // bytes, then 801, then 1603.
				        byte[] result = new byte[size * 4];
				        int resultLength = 0;
				        while (!decompresser.finished())
				        {
				        	if (resultLength == result.length)
				        	{
				        		result = Arrays.copyOf(result, result.length * 2 + 1);
				        	}
				        	int n = decompresser.inflate(result, resultLength, result.length - resultLength);
				        	// A call that produces nothing while the inflater wants more input or
				        	// a dictionary cannot progress. The loop stops there and keeps what
				        	// was already inflated instead of spinning forever.
				        	if (n == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
				        	{
				        		break;
				        	}
				        	resultLength += n;
				        }
				        // Frees the native zlib memory held by this Inflater; a new one is made
				        // for each chunk.
				        decompresser.end();
				        // Only the last chunk is trimmed, dropping trailing pairs of zero bytes.
				        // With resultLength 10 and bytes 6 to 9 zero but byte 5 nonzero, two
				        // passes set actualLength to 8 and then 6, and 6 bytes are written. If
				        // every pair is zero, actualLength ends at 0 and the full length is kept.
				        if (i == chunks.size() - 1)
				        {
				        	int actualLength = 0;
				        	int checkTerminator = 0;
				        	while (checkTerminator + 1 < resultLength)
				        	{
				        		if (result[resultLength - 1 - checkTerminator] != 0 || result[resultLength - 2 - checkTerminator] != 0)
				        		{
				        			break;
				        		}
				        		actualLength = resultLength - checkTerminator - 2;
				        		checkTerminator += 2;
				        	}
				        	
				        	if (actualLength > 0)
				        	{
				        		resultLength = actualLength;
				        	}
				        }
				        
				        // 把段落分隔符(U+2029)替换为换行
				        for (int c=0; c<resultLength -1; c++)
				        {
				        	// ')' is 0x29 and ' ' is 0x20, the little-endian byte pair of U+2029.
				        	// It becomes 0x0A 0x00, a little-endian line feed, so the length is
				        	// unchanged.
				        	if (result[c] == ')' && result[c + 1] == ' ')
				        	{
				        		result[c] = 0x0a;
				        		result[c + 1] = 0x00;
				        	}
				        }
				        f.write(result, 0, resultLength);
					}
				} 
				catch (Exception ex)
				{
					// Any failure, including one from inflating corrupt data, is printed and
					// reported as false. The partly written file is left in place.
					ex.printStackTrace();
					return false;
				} 
				finally 
				{
					if (f != null)
					{
						try 
						{
							f.close();
						} 
						catch (IOException e) 
						{
							e.printStackTrace();
						}
					}
					if (streamOpened)
					{
						stream.close();
					}
				}
			}
			break;
		case BookType_Cartoon:
			{
				String ext = ".jpg";
				String imagePath = exportPath + ext;
				// Here chapterIndex indexes chunks directly, and that chunk's bytes are copied
				// unchanged to exportPath plus .jpg.
				if (chapterIndex >= chunks.size() || chapterIndex < 0)
				{
					return true;
				}
				
				if (!stream.open(path))
				{
					return false;
				}
				try
				{
					stream.seek(chunks.get(chapterIndex).getOffset() ,0);
					stream.copyToFile(imagePath, chunks.get(chapterIndex).getSize());
				}
				finally
				{
					stream.close();
				}
				break;
			}
		}
		return true;
	}

	@Override
	public boolean open(String path) throws IOException
	{
		// The path is kept for the reopenings in exportChapter and for the file-size check in
		// checkLength. A stream that cannot be opened, or a failed signature check, gives false.
		this.path = path;
		boolean b = true;
		if (stream.open(this.path)) 
		{
			b = parseHeader();
			stream.close();
		}
		else
		{
			b = false;
		}
		return b;
	}
	
	/**
	 * Reads the value of one '#' property whose payload is length bytes. IDs 2 to 9 are strings,
	 * 10 and 11 are ints, and 1 skips a byte and then reads the version short. IDs 129 to 132 each
	 * set textChunkType, with 130 skipping a byte first. Unknown IDs skip their payload so the
	 * next marker lines up.
	 */
	protected void readProperty(short propertyID, byte pv, byte length) throws IOException
	{
		switch (propertyID)
		{
		case 1:
			{
				stream.readByte();
				version = stream.readShort();
				break;
			}
		
		case 2:
			{
				title = stream.readString(length);
				break;
			}
		case 3:
			{
				author = stream.readString(length);
				break;
			}
		case 4:
			{
				publisher = stream.readString(length);
				break;
			}
		case 5:
			{
				series = stream.readString(length);
				break;
			}
		case 6:
			{
				summary = stream.readString(length);
				break;
			}
		case 7:
			{
				language = stream.readString(length);
				break;
			}
		case 8:
			{
				intro = stream.readString(length);
				break;
			}
		case 9:
			{
				rights = stream.readString(length);
				break;
			}
		case 10:
			{
				bookCount = stream.readInt();
				break;
			}
		case 11:
			{
				pageCount = stream.readInt();
				break;
			}
		case 12:
			{
				stream.readInt();
				break;
			}
		case (short)129:
			{
				textChunkType = stream.readInt();
				break;
			}
		case (short)130:
			{
				stream.readByte();
				textChunkType = stream.readInt();
				break;
			}
		case (short)131:
			{
				textChunkType = stream.readInt();
				break;
			}
		case (short)132:
			{
				textChunkType = stream.readInt();
				break;
			}
		default:
			stream.seek(length, 1);
			break;
		}
	}

	protected boolean readTextHeader() throws IOException
	{
		reset();
		// Both signature shorts must match before any property is read; the property list then
		// starts right after them at offset 4.
		if (stream.readUnsignedShort() != 0x899b || stream.readUnsignedShort() != 0x9ade)
		{
			return false;
		}
		stream.seek(4, 0);
		byte type = stream.peekByte();
		while(type == '#')
		{
			stream.readMarker();
			short propertyID = stream.readShort();
			byte pv = stream.readByte();
			// The stored length counts the 5-byte property header (marker, 2-byte ID, pv and the
			// length byte), so 5 is taken off to get the payload size.
			byte length = (byte)(stream.readByte() - 5);
			readProperty(propertyID, pv, length);
			
			type = stream.peekByte();
			// Chunks that follow property 10 or 0xf1 are handled as text chunks (0x84) by
			// readChunk. After any other property, the property ID itself is the chunk type, so
			// 0x81 to 0x84 mean skip, pendingChunk, chapter offsets and text.
			if (propertyID == 10 || propertyID == 0xf1)
			{
				propertyID = (short)0x84;
			}
			while (type == '$')
			{
				stream.readMarker();
				int ChunkID = stream.readInt();
				// The 9 taken off covers the '$' marker and the two ints of the chunk header.
				int ChunkLength = stream.readInt() - 9;
				readChunk(propertyID, ChunkID, ChunkLength);
				type = stream.peekByte();
			}
		}

		stream.close();
		return true;
	}

	/**
	 * Skips the 4 signature bytes, then reads records one after another until readRecord meets a
	 * byte other than '#'.
	 */
	protected boolean parseCartoon() throws IOException
	{
		reset();
		stream.readInt();
		while (readRecord())
		{
				;
		}
		return true;
	}

	private boolean parseHeader() throws IOException
	{
		
		// The type byte sits at offset 9: the two shorts take 4 bytes and 5 more are skipped. The
		// stream is then rewound to 0 because both parsers read the signature again from the
		// start.
		if (stream.readUnsignedShort() == 0x899b && stream.readUnsignedShort() == 0x9ade)
		{
			stream.seek(5, 1);
			byte bookFileType = stream.readByte();
			stream.seek(0,0);
			switch (bookFileType)
			{
			case 1:
				readTextHeader();
				bookType = BookType.BookType_Text;
				break;
			case 2:
				parseCartoon();
				bookType = BookType.BookType_Cartoon;
				break;
			// An unknown type byte parses nothing and leaves bookType unchanged, yet still returns
			// true.
			default:
				break;
			}
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Reads one '#' record of an image book and returns false only when the next marker is not
	 * '#'. Type 0 records hold metadata strings or runs of '$' chunks, which are stored in chunks.
	 * Type 1 records hold one '$' block for IDs 129 to 132: skipped, noted in pendingChunk, read
	 * as chapter offsets, or read as titles.
	 */
	protected boolean readRecord() throws IOException
	{
		if (stream.readMarker() != '#')
		{
			return false;
		}
		short recordID = stream.readShort();
		byte propertyOrType = stream.readByte();
		if (propertyOrType == 0)
		{
			// As with a text property, the length byte includes the 5-byte record header.
			int length = stream.readByte() - 5;
			
			// Records 14 and 15 are followed by a run of '$' chunks, and each chunk's offset and
			// size go into chunks while its body is skipped. The final seek of -1 steps back over
			// the marker that ended the run, so the next readRecord reads it.
			if (recordID == 14 || recordID == 15)
			{
				stream.readByte();
				byte marker = stream.readMarker();
				while (marker == '$')
				{
					stream.readInt();
					int size = stream.readInt() - 9;
					checkLength(size);
					Chunk ch = new Chunk();
					ch.setOffset(stream.getPosition());
					ch.setSize(size);
					chunks.add(ch);
					stream.seek(size, 1);
					marker = stream.readMarker();
				}
				stream.seek(-1,1);
				return true;
			}
			
			switch (recordID)
			{
			case 1:
				{
					stream.readByte();
					stream.readByte();
					stream.readByte();
					break;
				}
			case 2:
			{
				title = stream.readString(length);
				break;
			}
			case 3:
			{
				author = stream.readString(length);
				break;
			}
			case 4:
			{
				publisher = stream.readString(length);
				break;
			}
			case 5:
			{
				series = stream.readString(length);
				break;
			}
			case 6:
			{
				summary = stream.readString(length);
				break;
			}
			case 7:
			{
				language = stream.readString(length);
				break;
			}
			case 8:
			{
				intro = stream.readString(length);
				break;
			}
			case 9:
			{
				rights = stream.readString(length);
				break;
			}
			case 10:
			{
				stream.readInt();
				// Record 10 has two layouts. If a '$' follows the first int, only the marker is
				// stepped back over. Otherwise the 5 bytes just read are stepped back over and a
				// 10-byte block (int, byte, byte, int) is skipped before the chunk run.
				byte marker = stream.readMarker();
				if (marker == '$')
				{
					stream.seek(-1,1);
				}
				else
				{
					stream.seek(-5,1);
					stream.readInt();
					stream.readByte();
					stream.readByte();
					stream.readInt();
				}
				marker = stream.readMarker();
				while (marker == '$')
				{
					stream.readInt();
					int size = stream.readInt() - 9;
					checkLength(size);
					Chunk ch = new Chunk();
					ch.setOffset(stream.getPosition());
					ch.setSize(size);
					chunks.add(ch);
					stream.seek(size, 1);
					marker = stream.readMarker();
				}
				stream.seek(-1,1);
				break;
			}
			default:
				break;
			}
		}
		else if (propertyOrType == 1)
		{
			// Type 1 records carry one more byte before their ID-specific block.
			stream.readByte();
			switch (recordID)
			{
			case (short)129:
				{
					stream.readInt();
					stream.readMarker();
					stream.readInt();
					int size = stream.readInt() - 9;
					stream.seek(size, 1);
					break;
				}
			case (short)130:
			{
				stream.readByte();
				stream.readInt();
				stream.readMarker();
				stream.readInt();
				int size = stream.readInt() - 9;
				// Record 130 only notes where its block lies; the bytes themselves are skipped,
				// not read.
				pendingChunk.setOffset(stream.getPosition());
				pendingChunk.setSize(size);
				stream.seek(size, 1);
				break;
			}
			case (short)131:
			{
				stream.readInt();
				stream.readMarker();
				stream.readInt();
				int size = stream.readInt() - 9;
				checkLength(size);
				// The block is a table of ints, so a 40-byte block yields 10 chapter offsets.
				size = size / 4;
				chapterOffsets = new int[size];
					
				for (int i=0; i< size; i++)
				{
					chapterOffsets[i] = stream.readInt();
				}
				
				break;
			}
			case (short)132:
			{
				stream.readInt();
				stream.readMarker();
				stream.readInt();
				int size = stream.readInt() - 9;
				checkLength(size);
				int c = 0;
				while(c < size)
				{
					// Each entry is a length byte, a title of that value minus 2 bytes, and two
					// trailing bytes. So length byte 7 means a 5-byte title and 8 bytes of the
					// block used. A negative length ends the list early.
					int len = stream.readByte() - 2;
					if (len < 0)
					{
						break;
					}
					String title = stream.readString(len);
					TitledText tt = new TitledText(title, 0);
					chapters.add(tt);
					stream.readByte();
					stream.readByte();
					c += len + 3;
				}
				break;
			}
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * Handles one '$' chunk of a text book, by the type readTextHeader passes. Type 0x81 and
	 * unknown types are skipped, and 0x82 is only noted in pendingChunk without being read.
	 */
	protected void readChunk(short ChunkType, int ChunkID, int length) throws IOException
	{
		switch (ChunkType)
		{
		case 0x81:
			{
				stream.seek(length, 1);
				break;
			}
		case 0x82:
		{
			pendingChunk.setOffset(stream.getPosition());
			pendingChunk.setSize(length);
			stream.seek(length, 1);
			break;
		}
		case 0x83:
		{
			checkLength(length);
			chapterOffsets = null;
			// length/4 offsets replace any earlier table; for example, 12 bytes give 3 offsets.
			chapterOffsets = new int[length/4];
				
			for (int i=0; i< chapterOffsets.length; i++)
			{
				chapterOffsets[i] = stream.readInt();
			}
			
			break;
		}
		case 0x84: 
		{	
			// text
			checkLength(length);
			// The 0x84 chunk whose ID matches textChunkType holds chapter titles. Any other 0x84
			// chunk is compressed content, recorded in chunks for exportChapter to inflate.
			if (textChunkType == ChunkID)
			{
				byte[] chapterBytes = null;
				chapterBytes = new byte[length];
				stream.readBytes(length, chapterBytes);

				byte[] tempBytes = new byte[128];
				int i = 0;

				while (i < length)
				{
					// Each title is a length byte, read as 0 to 255, followed by that many bytes
					// of little-endian UTF-16. A title that would run past the chunk ends the
					// loop.
					int len = (int) chapterBytes[i];
					if (len < 0) len += 256;
					if (i + 1 + len > length) {
						break;
					}
					// The buffer is kept at least one byte longer than len, so the swap below can
					// write index len when len is odd.
					if (tempBytes.length <= len){
						tempBytes = new byte[len + 1];
					}

					// Even k goes to k+1 and odd k to k-1, which puts each byte pair high byte
					// first for the "unicode" decoder; bytes past len are zeroed. For example, the
					// bytes 4, 'A', 0, 'B', 0 decode to "AB", and i moves on by 5.
					for (int k = 0; k < tempBytes.length; k++) {
						if (k < len) {
							//交换每对字节的顺序
							tempBytes[k + 1 - k % 2 * 2] = chapterBytes[i + 1 + k];
						} else {
							tempBytes[k] = 0;
						}	
					}

					String title = new String(tempBytes, 0, len, "unicode");
					TitledText tt = new TitledText(title, 0);
					chapters.add(tt);
					i += len + 1;
				}
			}
			else
			{
				Chunk ch = new Chunk();
				ch.setOffset(stream.getPosition());
				ch.setSize(length);
				chunks.add(ch);
				stream.seek(length, 1);
			}
			break;
		}
		default:
			stream.seek(length, 1);
			break;
		}
	}

	/**
	 * Rejects a negative length, or one that would reach past the end of the file from the current
	 * position. At position 100 in a 150-byte file, 60 throws and 50 passes. Without a path, only
	 * the sign is checked.
	 */
	private void checkLength(long length) throws IOException
	{
		if (length < 0 || (path != null && stream.getPosition() + length > new File(path).length()))
		{
			throw new IOException("Invalid length: " + length);
		}
	}

	/**
	 * Starts as a text book with empty metadata strings and zero counts; parsing overwrites these.
	 */
	public NdbBookParser()
	{
		title = "";
		author = "";
		language = "";
		rights = "";
		version = 0;
		bookType = BookType.BookType_Text;
		bookCount = 0;
		textChunkType = 0;
		pageCount = 0;
		intro = "";
	}
	
	/**
	 * Maps an absolute byte offset to a chapter index, an offset inside that chapter and a percent
	 * through it. It uses the type NdbParser.parse returns, 1 for text and 2 for images as the
	 * case comments mark. The progress argument is used only for image books. Null comes back for
	 * other types, or for a text book without chapter offsets.
	 */
	public static ChunkEntry findPosition(String ndf, long offset, int progress)
	{
		ChunkEntry position = null;
		NdbBookParser parser = new NdbBookParser();
		
		
		switch (NdbParser.parse(ndf,parser))
		{
		case 1://text
			{
				if (parser.chapterOffsets == null || parser.chapterOffsets.length <= 0)
				{
					break;
				}
				
				//返回章节在章节组中的位置和章节内的偏移
				
				for (int wi = 0; wi< parser.chapterOffsets.length; wi++)
				{
					// Any chapter but the last, or the last when offset lies before its start, is
					// tested here. The first chapter start at or past the target marks the spot,
					// stepping back one unless it matches exactly. With offsets 0, 100, 250 and
					// offset 150, index 2 is reached, wi drops to 1, offset becomes 50, and
					// progress is 50/150*100 = 33.
					if (wi + 1 < parser.chapterOffsets.length || (wi > 0 && offset < parser.chapterOffsets[wi]))
					{
						if (offset > parser.chapterOffsets[wi])
						{
							continue;
						}
						if (offset != parser.chapterOffsets[wi])
						{
							wi--;
						}
						offset -= parser.chapterOffsets[wi];
						progress = (int) ((float) offset / (long) (parser.chapterOffsets[wi+1] - parser.chapterOffsets[wi])*100);
						
						position = new ChunkEntry(ndf,wi,offset,progress);
						break;
					}
					else
					{
						// Past the last chapter start, the rest of the file counts as the last
						// chapter's length. Offset 300 with a last start of 250 gives offset 50,
						// and progress is 50 out of the file length minus 250.
						offset -= parser.chapterOffsets[wi];
						progress = (int) ((float) offset / (new File(ndf).length() -  parser.chapterOffsets[wi])*100);
						position = new ChunkEntry(ndf,wi,offset,progress);
						break;
					}
				}
				
				break;
			}
		case 2://cartoon
			{
				// For image books the offset is taken as the page index, with 0 as the inner
				// offset and progress passed through.
				position = new ChunkEntry(ndf,(int)offset,0,progress);
				break;
			}
		}
		return position;
	}
	
	/**
	 * Reverses findPosition for text books. The absolute offset is the chapter's start plus the
	 * inner offset, and progress is that offset measured against the file size; start 100, offset
	 * 50 and a 1000-byte file give 150 and 15. Image books pass the index and size straight
	 * through. An out-of-range index, or any other type, gives null.
	 */
	public static Segment buildChapterEntry(ChunkEntry position)
	{
		NdbBookParser parser = new NdbBookParser();
		switch (NdbParser.parse(position.getKey(), parser))
		{
		case 1://text
			{
				if (parser.chapterOffsets == null || position.getIndex() < 0 || parser.chapterOffsets.length <= position.getIndex()){
					break;
				}

				long chapterIndex = parser.chapterOffsets[position.getIndex()];
				long index = chapterIndex + position.getOffset();
				int progress = (int) (((float) index / (new File(position.getKey()).length()))*100f );
				
				return new Segment(position.getKey(),index,progress);
			}
		case 2://cartoon
			{
				return new Segment(position.getKey(),position.getIndex(),position.getSize());
				
			}
		}
		return null;
	}
}
