package app.pay.reader;

import java.nio.charset.StandardCharsets;
import java.util.Stack;

/**
 * Reads a pay server answer. Little-endian, like the store's own protocol: int code, int success
 * flag (1 = success), string message, string data, then the body. A string is an int byte count
 * and UTF-8 bytes; a record starts with its int length, which counts the length field itself.
 * Reads past the end give 0 or "".
 */
public class PayReader {
	private final byte[] data;
	private int position;
	private final Stack<Integer> recordEnds = new Stack<>();
	private final int code;
	private final boolean success;
	private final String message;
	private final String payload;

	public PayReader(byte[] data) {
		this.data = data == null ? new byte[0] : data;
		code = readInt();
		success = readInt() == 1;
		message = readString();
		payload = readString();
	}

	public int getCode() {
		return code;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getData() {
		return payload;
	}

	/** A successful answer with a body left to read. */
	public boolean canReadRecord() {
		return success && position < data.length;
	}

	public boolean canReadReceipt() {
		return canReadRecord();
	}

	public int readInt() {
		if (position + 4 > data.length) {
			position = data.length;
			return 0;
		}
		int value = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
				| (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
		position += 4;
		return value;
	}

	public long readLong() {
		long low = readInt() & 0xffffffffL;
		long high = readInt() & 0xffffffffL;
		return high << 32 | low;
	}

	public double readDouble() {
		return Double.longBitsToDouble(readLong());
	}

	public String readString() {
		int length = readInt();
		if (length <= 0 || position + length > data.length) {
			return "";
		}
		String text = new String(data, position, length, StandardCharsets.UTF_8);
		position += length;
		return text;
	}

	public void beginRecord() {
		int start = position;
		recordEnds.push(start + readInt());
	}

	/** Skips whatever of the record was not read. */
	public void endRecord() {
		if (!recordEnds.isEmpty()) {
			position = Math.min(recordEnds.pop(), data.length);
		}
	}
}
