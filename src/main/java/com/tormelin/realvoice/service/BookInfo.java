package com.tormelin.realvoice.service;

/**
 * The audiobook the service is playing, filled from the 1009 answer: payType 1 buys the whole book
 * at fullPrice, 2 means bought.
 */
public class BookInfo {
    public String bookId;
    public String bookName;
    public String sounder;
    public String author;
    public String coin;
    public String status;
    public String cover;
    public String desc;
    public String toReadUrl;
    public String coverImgUrl;
    public int payType;
    public int fullPrice;
    public int fullPriceOriginal;
    public String source;
}
