/*
 * Plain data holder for one ad page: unit id, title, read mode, type and show index.
 */
package com.tormelin.bookread.text.ad;

import com.tormelin.netprotocol.ProtocolData;

public class AdPageInfo {
    public String adUnitId;
    public String adTitle;
    public ProtocolData.Response_20002_AdReadMode adReadMode;
    public int adType;
    public int adShowIndex;
}
