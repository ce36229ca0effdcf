package com.tormelin.common.data;

public class DataResult {
    /**
     * 正常保存至缓存
     */
    public static final int FLAG_SAVE_CACHE_IMMEDIATELY = 0x42;
    /**
     * Only flag is set by the constructor; isOverdue always starts false.
     */
    public int flag;
    /**
     * judge if the data is overdue or not
     */
    public boolean isOverdue = false;

    public DataResult(int flag) {
        this.flag = flag;
    }
}
