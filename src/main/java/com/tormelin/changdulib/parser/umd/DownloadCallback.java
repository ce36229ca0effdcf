package com.tormelin.changdulib.parser.umd;

import com.tormelin.changdulib.ebook.TitledText;

import java.util.ArrayList;

/**
 * The chapter titles of a UMD book, in file order.
 */
public class DownloadCallback extends ArrayList<TitledText> {
}
