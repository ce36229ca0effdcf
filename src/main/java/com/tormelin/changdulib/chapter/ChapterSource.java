package com.tormelin.changdulib.chapter;

import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * A chapter file read line by line, addressed by byte offset. The code page comes from a
 * byte-order mark, else UTF-8 when the bytes are valid UTF-8, else GBK. An HTML file is read as
 * its text (UTF-16LE), with each image written as 0x1E, its source and 0x17.
 */
public class ChapterSource {

	public static final Pattern HTML_NAME = Pattern.compile(".*\\.(x?html?)$", Pattern.CASE_INSENSITIVE);
	private static final Pattern HTML_SKIP = Pattern.compile("(?is)<head[^>]*>.*?</head>|<style[^>]*>.*?</style>|<script[^>]*>.*?</script>");

	protected final String filePath;
	protected long offset;

	private RandomAccessFile file;
	private byte[] memory;
	private long size = -1;
	private Charset charset;
	private int unit = 1;
	private boolean bigEndian;
	/**
	 * Byte offset at which each line starts; the first line starts after any byte-order mark.
	 */
	private long[] lineStarts;
	private int lineCount;

	public ChapterSource(String filePath, long offset) {
		this.filePath = filePath;
		this.offset = offset;
	}

	public String getFilePath() {
		return filePath;
	}

	public void open() throws IOException {
		if (file != null || memory != null) {
			return;
		}
		if (filePath != null && HTML_NAME.matcher(filePath).matches()) {
			memory = htmlToText(readAll(filePath));
			charset = StandardCharsets.UTF_16LE;
			unit = 2;
			size = memory.length;
			lineStarts = new long[] {0};
		} else {
			file = new RandomAccessFile(filePath, "r");
			size = file.length();
			byte[] head = new byte[(int) Math.min(size, 65536)];
			file.seek(0);
			file.readFully(head);
			detectCharset(head);
		}
		indexLines();
	}

	public void close() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException ignored) {
			}
			file = null;
		}
		memory = null;
		lineStarts = null;
	}

	public long getOffset() {
		return offset;
	}

	public long getSize() {
		try {
			open();
		} catch (IOException e) {
			return 0;
		}
		return size;
	}

	/**
	 * Moves to offset, from the start of the file when absolute, else from the current offset.
	 */
	public void seek(long offset, boolean absolute) {
		this.offset = absolute ? offset : this.offset + offset;
		if (this.offset < 0) {
			this.offset = 0;
		}
	}

	/**
	 * Reads the line at the current offset, without its line break, and moves past it; null at
	 * the end of the file.
	 */
	public String readLine() throws IOException {
		open();
		int line = lineAt(offset);
		if (offset >= size || line < 0) {
			return null;
		}
		long start = Math.max(offset, lineStarts[line]);
		long end = line + 1 < lineCount ? lineStarts[line + 1] : size;
		offset = end;
		return decode(start, end, null).replaceAll("[\\r\\n]+$", "");
	}

	/**
	 * Index of the line holding position; a position before the first line (in a byte-order mark)
	 * counts as the first line.
	 */
	protected int lineAt(long position) {
		int i = Arrays.binarySearch(lineStarts, 0, lineCount, position);
		return Math.max(0, i >= 0 ? i : -i - 2);
	}

	protected long lineStart(int line) {
		return lineStarts[line];
	}

	protected long lineEnd(int line) {
		return line + 1 < lineCount ? lineStarts[line + 1] : size;
	}

	protected int getLineCount() {
		return lineCount;
	}

	/**
	 * Decodes bytes [start, end) and, when offsets is given, fills it with the byte offset of each
	 * decoded char plus the end offset after the last.
	 */
	protected String decode(long start, long end, long[][] offsets) throws IOException {
		byte[] bytes = new byte[(int) (end - start)];
		read(start, bytes, bytes.length);
		String text = new String(bytes, charset);
		if (offsets != null) {
			long[] result = new long[text.length() + 1];
			long pos = start;
			for (int i = 0; i < text.length(); i++) {
				result[i] = pos;
				pos += charLength(bytes, (int) (pos - start), text.charAt(i));
			}
			result[text.length()] = end;
			offsets[0] = result;
		}
		return text;
	}

	private int charLength(byte[] bytes, int at, char c) {
		if (unit == 2) {
			return 2;
		}
		if (at >= bytes.length) {
			return 1;
		}
		int b = bytes[at] & 0xff;
		if (charset == StandardCharsets.UTF_8) {
			if (Character.isLowSurrogate(c)) {
				return 0;
			}
			return b < 0x80 ? 1 : b >= 0xf0 ? 4 : b >= 0xe0 ? 3 : b >= 0xc0 ? 2 : 1;
		}
		return b < 0x81 ? 1 : 2;
	}

	private void read(long start, byte[] bytes, int length) throws IOException {
		if (memory != null) {
			System.arraycopy(memory, (int) start, bytes, 0, length);
		} else {
			file.seek(start);
			file.readFully(bytes, 0, length);
		}
	}

	private void detectCharset(byte[] head) {
		int bom = 0;
		if (head.length >= 3 && (head[0] & 0xff) == 0xef && (head[1] & 0xff) == 0xbb && (head[2] & 0xff) == 0xbf) {
			charset = StandardCharsets.UTF_8;
			bom = 3;
		} else if (head.length >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xfe) {
			charset = StandardCharsets.UTF_16LE;
			bom = 2;
		} else if (head.length >= 2 && (head[0] & 0xff) == 0xfe && (head[1] & 0xff) == 0xff) {
			charset = StandardCharsets.UTF_16BE;
			bigEndian = true;
			bom = 2;
		} else {
			charset = isUtf8(head) ? StandardCharsets.UTF_8 : Charset.forName("GBK");
		}
		unit = charset == StandardCharsets.UTF_16LE || charset == StandardCharsets.UTF_16BE ? 2 : 1;
		lineStarts = new long[] {bom};
	}

	private static boolean isUtf8(byte[] head) {
		// A multi-byte character cut off at the end of the sample is not counted against it.
		int len = head.length;
		while (len > 0 && len > head.length - 4 && (head[len - 1] & 0xc0) == 0x80) {
			len--;
		}
		if (len > 0 && (head[len - 1] & 0xff) >= 0xc0) {
			len--;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(head, 0, len));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}

	private void indexLines() throws IOException {
		long[] starts = new long[1024];
		int count = 0;
		starts[count++] = lineStarts[0];
		byte[] buffer = new byte[65536];
		long pos = lineStarts[0];
		while (pos + unit <= size) {
			int n = (int) Math.min(buffer.length, size - pos);
			n -= n % unit;
			read(pos, buffer, n);
			for (int i = 0; i < n; i += unit) {
				boolean newline = unit == 1 ? buffer[i] == '\n'
						: (bigEndian ? buffer[i] == 0 && buffer[i + 1] == '\n' : buffer[i] == '\n' && buffer[i + 1] == 0);
				if (newline && pos + i + unit < size) {
					if (count == starts.length) {
						starts = Arrays.copyOf(starts, count * 2);
					}
					starts[count++] = pos + i + unit;
				}
			}
			pos += n;
		}
		lineStarts = starts;
		lineCount = count;
	}

	private static byte[] readAll(String path) throws IOException {
		File f = new File(path);
		byte[] data = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		try {
			int off = 0;
			int n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static byte[] htmlToText(byte[] raw) {
		ChapterSource probe = new ChapterSource(null, 0);
		probe.detectCharset(Arrays.copyOf(raw, Math.min(raw.length, 65536)));
		String html = new String(raw, probe.charset);
		if (html.length() > 0 && html.charAt(0) == '\ufeff') {
			html = html.substring(1);
		}
		html = HTML_SKIP.matcher(html).replaceAll("");
		Spanned spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, null, null);
		StringBuilder text = new StringBuilder(spanned);
		ImageSpan[] images = spanned.getSpans(0, spanned.length(), ImageSpan.class);
		for (int i = images.length - 1; i >= 0; i--) {
			int start = spanned.getSpanStart(images[i]);
			int end = spanned.getSpanEnd(images[i]);
			text.replace(start, end, "\n\u001e" + images[i].getSource() + "\u0017\n");
		}
		return text.toString().getBytes(StandardCharsets.UTF_16LE);
	}
}
