/*
 * Turns a reply into one true/false outcome. parseData wraps the bytes in a NetReader. When the
 * check passes, it keeps the reader's result code and reads a single string into result. When the
 * check fails, it keeps the result code and the error message instead. A null array leaves every
 * field untouched.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * 通用结果协议
 */
public class NdResultData extends BaseNdData
{

    private static final long serialVersionUID = 1L;

    public boolean result;

    public String resultMessage;

    public NdResultData()
    {
    }

    public NdResultData(byte[] resultArray)
    {
        super(resultArray);
    }

    @Override
    void parseData(byte[] resultArray)
    {
        if (resultArray != null)
        {
            NetReader reader = new NetReader(resultArray);
            // 检验返回的数据是否正确
            if (reader.check())
            {
                resultState = reader.getResult();
                int length = reader.readInt();
                // A zero record length skips the read, so result keeps its default of false;
                // recordBegin and recordEnd bracket the single field.
                if (length != 0)
                {
                    reader.recordBegin();
                    result = parseBoolean(reader.readString());
                    reader.recordEnd();
                }
            }
            else
            {
                resultState = reader.getResult();
                errMsg = reader.getErrorMsg();
            }
        }
    }

    @Override
    public String toString()
    {
        StringBuffer buffer =new StringBuffer();
        buffer.append("result: ").append(result);
        return buffer.toString();
    }
}
