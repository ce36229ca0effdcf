/*
 * Decodes response bytes into result objects: nested result classes go through RecordReader's code
 * dispatch, and any other type goes through its byte-array constructor.
 */
package pay.response;

import app.pay.reader.PayReader;

import com.tormelin.common.data.DataCodec;
import com.tormelin.common.data.DataSourceType;

/**
 * 后台返回数据解析
 */
public class RecordParser<D> implements DataCodec<D> {

    public RecordParser() {
    }

    @Override
    public D decode(Class<D> classOfT, byte[] data) throws Exception {
        // The binary name of a nested class contains '$', as in PayRecords$OrderInfo. The type
        // that comes back is then chosen by the code in the data, not by classOfT.
        if (classOfT.getName().contains("$")) {
            //内部类，按协议代码解析
            PayReader reader = new PayReader(data);
            return (D) RecordReader.readTypedRecord(reader);
        }
        return classOfT.getConstructor(byte[].class).newInstance(data);
    }

    @Override
    public long getCacheTime(DataSourceType sourceType, D data) {
        return 0;
    }
}
