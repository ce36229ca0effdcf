package com.tormelin.changdulib.ebook;

import com.tormelin.changdulib.parser.umd.DownloadCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;

/**
 * Common state of an e-book parser: book properties, chapter titles and offsets, and the data
 * blocks (text or images) found in the file.
 */
public abstract class BookParserBase implements BookType {

	protected String path;
	protected BookStream stream = new BookStream();
	protected int bookType;
	protected String title;
	protected String author;
	protected String publisher;
	protected String series;
	protected String summary;
	protected String language;
	protected String intro;
	protected String rights;
	protected int pageCount;
	public int[] chapterOffsets = new int[0];
	protected DownloadCallback chapters = new DownloadCallback();
	protected List<Chunk> chunks = new ArrayList<Chunk>();
	protected Chunk pendingChunk = new Chunk();

	public abstract boolean open(String path) throws IOException;

	public abstract boolean exportChapter(String exportPath, int chapterIndex) throws IOException, DataFormatException;

	/**
	 * Clears what an earlier parse found, so a header can be read again from the start.
	 */
	protected void reset() throws IOException {
		chapters.clear();
		chunks.clear();
		chapterOffsets = new int[0];
		pendingChunk = new Chunk();
		stream.seek(0, 0);
	}

	public int getBookType() {
		return bookType;
	}

	public String getTitle() {
		return title;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Number of data blocks; for a comic, its pages.
	 */
	public int getImageCount() {
		return chunks.size();
	}

	public DownloadCallback getChapters() {
		return chapters;
	}

	public int getChapterCount() {
		return chapters.size();
	}

	/**
	 * Start offset of a chapter; 0 for an index without one.
	 */
	public long getChapterLocation(int index) {
		if (chapterOffsets == null || index < 0 || index >= chapterOffsets.length) {
			return 0;
		}
		return chapterOffsets[index];
	}

	/**
	 * Writes the cover block to exportPath + ".jpg"; false when the book has none.
	 */
	public boolean exportCover(String exportPath) throws IOException {
		if (pendingChunk.getSize() <= 0 || !stream.open(path)) {
			return false;
		}
		try {
			stream.seek(pendingChunk.getOffset(), 0);
			stream.copyToFile(exportPath + ".jpg", pendingChunk.getSize());
		} finally {
			stream.close();
		}
		return true;
	}

	/**
	 * Reads block chunkIndex as raw bytes, or null when there is no such block.
	 */
	public byte[] readChunk(int chunkIndex) throws IOException {
		if (chunkIndex < 0 || chunkIndex >= chunks.size() || !stream.open(path)) {
			return null;
		}
		try {
			Chunk chunk = chunks.get(chunkIndex);
			byte[] data = new byte[chunk.getSize()];
			stream.seek(chunk.getOffset(), 0);
			stream.readBytes(data.length, data);
			return data;
		} finally {
			stream.close();
		}
	}

	/**
	 * Little-endian reader over the book file; readUnsignedShort reads the two bytes in file
	 * order, as the magic number is compared.
	 */
	public static class BookStream {
		private RandomAccessFile file;

		public boolean open(String path) {
			close();
			try {
				file = new RandomAccessFile(path, "r");
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		public void close() {
			if (file != null) {
				try {
					file.close();
				} catch (IOException ignored) {
				}
				file = null;
			}
		}

		/**
		 * whence 0 seeks from the start, 1 from the current position.
		 */
		public void seek(long offset, int whence) throws IOException {
			if (file != null) {
				file.seek(whence == 1 ? file.getFilePointer() + offset : offset);
			}
		}

		public long getPosition() throws IOException {
			return file.getFilePointer();
		}

		public byte readByte() throws IOException {
			return file.readByte();
		}

		public byte peekByte() throws IOException {
			long pos = file.getFilePointer();
			int b = file.read();
			file.seek(pos);
			return (byte) b;
		}

		public byte readMarker() throws IOException {
			int b = file.read();
			return (byte) b;
		}

		public short readShort() throws IOException {
			int b0 = file.read();
			int b1 = file.read();
			return (short) ((b0 & 0xff) | ((b1 & 0xff) << 8));
		}

		public int readUnsignedShort() throws IOException {
			return file.readUnsignedShort();
		}

		public int readInt() throws IOException {
			byte[] b = new byte[4];
			file.readFully(b);
			return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
		}

		public void readBytes(int size, byte[] buffer) throws IOException {
			file.readFully(buffer, 0, size);
		}

		/**
		 * A UTF-16LE string of length bytes.
		 */
		public String readString(int length) throws IOException {
			if (length <= 0) {
				return "";
			}
			byte[] b = new byte[length];
			file.readFully(b);
			return new String(b, StandardCharsets.UTF_16LE);
		}

		public void copyToFile(String path, int size) throws IOException {
			byte[] b = new byte[size];
			file.readFully(b);
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(b);
			} finally {
				out.close();
			}
		}
	}
}
