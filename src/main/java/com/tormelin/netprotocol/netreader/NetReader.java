/*
 * Parses a little-endian binary response held in one byte array by moving a single read cursor
 * forward. check reads the header first: a total length that must equal the array length, then the
 * result code, rmId, message, actionId and SID, so it must run while the cursor is at the start.
 * Each read method checks the bytes left and, when too few remain, returns 0 or an empty string
 * without moving the cursor; otherwise it advances past what it read. recordBegin and recordEnd
 * bracket nested length-prefixed records on a stack, so a caller can skip any unread tail of a
 * record.
 */
package com.tormelin.netprotocol.netreader;

import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.common.AppGlobals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Stack;

public class NetReader {
    private String SID;
    private byte[] data;
    /**
     * Set to the length error by check, or overwritten with the message string read from the
     * header.
     */
    private String errorMsg;
    private int actionId = 0;
    private int _result;

    private int rmId;
    /**
     * Index of the next unread byte in data; only the read methods, recordEnd and reset move it.
     */
    private int position;

    private boolean debugMode;
    /**
     * Open records, innermost on top; its depth also sets the debug indentation.
     */
    private Stack<RecordInfo> recordInfoStack = new Stack<RecordInfo>();

    /**
     * Prints only in debug mode, indented four spaces per open record and prefixed with '['; a
     * null or empty text prints as Data NULL.
     */
    private void debugOutput(String string) {
        if (string == null || string.equals("")) {
            string = "Data NULL";
        }
        if (debugMode) {
            for (int i = 0; i < recordInfoStack.size(); i++) {
                string = "    " + string;
            }
            string = "[" + string;
            System.out.println(string);
        }
    }

    /**
     * True when fewer than recordLength bytes remain after the cursor; callers then return a
     * default and leave the cursor where it is. Example: a 6-byte array at position 4 asked for 4
     * gives 8 > 6, so true.
     */
    private boolean errorLength(int recordLength) {
        if (position + recordLength > data.length) {
            debugOutput(ERROR_DATA_LENGTH);
            return true;
        }
        return false;
    }

    /**
     * Span of one record, starting at its 4-byte length prefix; the length covers the prefix too,
     * so the end is start plus length.
     */
    private class RecordInfo {
        private int position;
        private int length;

        public RecordInfo(int pos, int length) {
            this.position = pos;
            this.length = length;
        }

        public int getRecordPositionBegin() {
            return this.position;
        }

        public int getRecordPositionEnd() {
            return this.position + this.length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * The array is kept, not copied; reset starts reading at index 0 with debug output off.
     */
    public NetReader(byte[] b) {
        data = b;
        reset();
    }

    /**
     * Returns true only when the length field matches and the result code is 10000. An empty array
     * reads length 0, which matches, then every field reads as 0 or empty, so the result test
     * fails.
     */
    public boolean check() {
        if (data == null) {
            debugOutput(ERROR_DATA_EMPTY);
            return false;
        }

        if(readInt() != data.length) {
            errorMsg = ERROR_LENGTH;
            debugOutput(ERROR_LENGTH);
            return false;
        }

        this._result = readInt();
        this.rmId = readInt();
        this.errorMsg = readString();
        this.actionId = readInt();
        this.SID = readString();
        // On success a non-empty SID is passed to the global callback unless actionId is 10011.
        if (_result != 10000) {
            return false;
        } else if ((this.SID != null && this.SID.length() > 0)
                && (this.actionId != 10011)) {
            if (AppGlobals.getCallback() != null) {
                AppGlobals.getCallback().setText(this.SID);
            }
        }
        return true;

    }

    public int getActionId() {
        return actionId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getResult() {
        return _result;
    }

    public int getRmId() {
        return rmId;
    }

    public String getSid() {
        return SID;
    }

    /**
     * 打开调试信息
     */
    public void openDebugMode() {
        // reset turns this off again, so call it after any reset.
        debugMode = true;
    }

    /**
     * Returns the raw byte as an int; 0 when no byte remains.
     */
    public int readBool() {
        return readByte();
    }

    public byte readByte() {
        if (errorLength(1)) {
            return 0;
        }
        byte ret = data[position++];
        debugOutput("" + ret);
        return ret;
    }

    public char readChar() {
        // The byte is masked before the cast, so bytes of 0x80 and above map to 0x80 to 0xFF.
        return (char) (readByte() & 0xff);
    }

    public double readDouble() {
        if (errorLength(8)) {
            return 0;
        }
        // The wire order is little-endian; the 8 bytes are reversed because DataInputStream reads
        // big-endian.
        byte[] b = new byte[8];
        b[0] = data[position + 7];
        b[1] = data[position + 6];
        b[2] = data[position + 5];
        b[3] = data[position + 4];
        b[4] = data[position + 3];
        b[5] = data[position + 2];
        b[6] = data[position + 1];
        b[7] = data[position];
        DataInputStream ds;
        ds = new DataInputStream(new ByteArrayInputStream(b));
        double ret = 0;
        try {
            ret = ds.readDouble();
            ds.close();
        } catch (Exception e) {
        }
        // Advances even if the stream read failed, in which case ret stays 0.
        position += 8;
        debugOutput("" + ret);
        return ret;
    }

    public float readFloat() {
        if (errorLength(4)) {
            return 0;
        }
        // Same byte reversal as readDouble, for a 4-byte float.
        byte[] b = new byte[4];
        b[0] = data[position + 3];
        b[1] = data[position + 2];
        b[2] = data[position + 1];
        b[3] = data[position];

        DataInputStream ds;
        ds = new DataInputStream(new ByteArrayInputStream(b));
        float ret = 0;
        try {
            ret = ds.readFloat();
            ds.close();
        } catch (Exception e) {
        }
        position += 4;
        debugOutput("" + ret);
        return ret;
    }

    public int readInt() {
        if (errorLength(4)) {
            return 0;
        }

        // The byte at position is least significant. Example: 10 00 00 00 reads as 16.
        int ret = (data[position + 3] & 0xff) << 24;
        ret += (data[position + 2] & 0xff) << 16;
        ret += (data[position + 1] & 0xff) << 8;
        ret += (data[position] & 0xff);
        position += 4;

        debugOutput("" + ret);
        return ret;
    }

    public long readInt64() {
        if (errorLength(8)) {
            return 0l;
        }
        long ret = 0l;
        // Walks from the most significant byte at position+7 down, shifting left by 8 each step.
        // Example: 01 02 00 00 00 00 00 00 gives 2 then 2<<8|1 = 513.
        for (int i = 7; i >= 0; i -= 1) {
            ret = ret << 8 | (data[position + i] & 0xff);
        }
        position += 8;
        debugOutput("" + ret);
        return ret;
    }

    public short readShort() {
        if (errorLength(2)) {
            return 0;
        }

        // little-endian, like readInt
        short ret = (short) ((data[position] & 0xff) | ((data[position + 1] & 0xff) << 8));
        position += 2;
        debugOutput("" + ret);
        return ret;
    }

    /**
     * A 4-byte length, then that many bytes decoded as UTF-8 and passed through
     * LocaleHelper.localizeText. A length of 0 or less yields an empty string and reads nothing
     * more.
     */
    public String readString() {
        int len = readInt();
        String ret = "";
        if (len > 0) {
            try {
                ret = LocaleHelper.localizeText(new String(data, position, len, "utf8"));
                position += len;
                debugOutput(ret);
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
                position += len;
            }
        }
        debugOutput(ret);
        return ret;
    }

    public void recordBegin() {
        // With fewer than 4 bytes left nothing is read or pushed.
        if (errorLength(4)) {
            return;
        }
        int len = readInt();
        // position - 4 is where the prefix began. Example: a prefix at 10 holding 20 gives a
        // record ending at 30.
        RecordInfo info = new RecordInfo(position - 4, len);
        recordInfoStack.push(info);
    }

    /**
     * Jumps to the end of the innermost record, skipping any fields not read inside it; with no
     * open record it does nothing.
     */
    public void recordEnd() {
        RecordInfo info = recordInfoStack.isEmpty() ? null : recordInfoStack.pop();
        if (info != null) {
            position = info.getRecordPositionEnd();
        }
    }

    /**
     * Rewinds to the start but keeps the record stack and the header fields.
     */
    public void reset() {
        position = 0;
        debugMode = false;
    }

    private static final String ERROR_DATA_EMPTY = "input binary data is empty!";// 输入数据是空的
    private static final String ERROR_DATA_LENGTH = "data length error!";// 数据长度错误
    private static final String ERROR_LENGTH = "binary length error!";// 二进制长度错误
}
