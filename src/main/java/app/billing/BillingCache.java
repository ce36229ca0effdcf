/*
 * Data pull handler whose two constructors, with or without a given Looper, both pass one static
 * RecordParser shared by every instance.
 */
package app.billing;

import android.os.Looper;

import com.tormelin.common.data.DataPullHandler;
import pay.response.RecordParser;

public class BillingCache extends DataPullHandler {
    public static final RecordParser DEFAULT_CACHE = new RecordParser<>();

    public BillingCache() {
        super(DEFAULT_CACHE);
    }


    public BillingCache(Looper looper) {
        super(looper,DEFAULT_CACHE);
    }

}
