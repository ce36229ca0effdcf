/*
 * Holds shared constants for the reading and magazine screens, plus mutable static fields for
 * screen metrics and a pixel cache that any caller can read or overwrite.
 */
package com.tormelin.bookread.ndb;

import android.content.Intent;
import android.graphics.Rect;

public class NdbConstants {
	/**阅读页达人秀缩略图 宽(像素)*/
	public static final int ITEM_WIDTH = 60;
	/**阅读页达人秀缩略图 高(像素)*/
	public static final int ITEM_HEIGHT = 80;
	/**阅读页周期杂志封面图 高(像素)*/
	public static final int COVER_HEIGHT = 64;
	
	/**阅读页访问网络错误最大重试次数*/
	public static final int MAX_RETRY_COUNT = 3; 	
	/** 缓存过期时间(毫秒) */
	public static final long CACHE_EXPIRE_MILLIS = 400;	
	
	/**分类单个子项是否可见 1:可见;0:不可见*/
	public static final int FLAG_ENABLED = 1;
	/** 最低位标志 */
	public static final int FLAG_BIT0 = 1;
	/**杂志内容项是否锁定(可下载).0默认,1锁定*/
	public static final int FLAG_LOCKED = 1 << 1;
	/**杂志目录定义 */
	public static final String MAGAZINE_PATH = "/magazine/";
	/**
	 * Resolves to "/magazine/face/", built on MAGAZINE_PATH, so changing that constant moves both
	 * directories.
	 */
	public static final String MAGAZINE_FACE_PATH = MAGAZINE_PATH + "face/";
	public static final String MAGAZINE_TYPE = "E-ZINE";
	/**Cache 目录定义*/
	public static final String NDB_DATA_DIR = "nd.android.file" + "/" + "ndb";
	
	/**空字符串*/
	public static final String EMPTY_STRING = "";
	/**Bundle参数bookId*/
	public static final String EXTRA_BOOK_ID = "bookId";
	/**Bundle参数bookTitle*/
	public static final String EXTRA_BOOK_TITLE = "bookTitle";
	
	/**每页显示的条目个数*/
	public static final int LIST_PAGE_SIZE = 20;
	/**缩略图尺寸(宽高大小一样)*/
	public static final int THUMB_SIZE = 70;
	/**预览图尺寸*/
	public static final int PREVIEW_WIDTH  = 120;
	public static final int PREVIEW_HEIGHT = 90;
	
	/**自定义Action列表*/
	public static final String ACTION_VIEW = Intent.ACTION_VIEW;
	public static final String ACTION_SHELF = "nd.android.magazine.SHELF";
	public static final String ACTION_WELCOME = "nd.android.magazine.WELCOME";
	public static final String ACTION_CONFIG = "nd.android.magazine.CONFIG";
	public static final String ACTION_EFFECT_CONFIG = "nd.android.magazine.EFFECT_CONFIG";
	
	/**
	 * Screen size defaults to 320 by 480 until real metrics are assigned; density and
	 * statusBarHeight start at 0.
	 */
	public static int screenWidth = 320; 
	public static int screenHeight= 480; 
	public static int density; 
	public static int statusBarHeight;

	public static final int ICON_SIZE = 56;
	/** 标题文字长度上限 */
	public static final int TITLE_MAX_LENGTH = 75;
	public static final int THUMB_HEIGHT_SMALL = 70;
	
	/**
	 * Unlike the two fields below, clipRect is not reset by clearCache.
	 */
	public static Rect clipRect;
	public static int[] pixelBuffer = null;
	public static Rect cachedRect = null;
	
	/**
	 * Drops the references to the pixel buffer and cached rectangle so they can be garbage
	 * collected; callers must then expect both to be null.
	 */
	public static void clearCache(){
		pixelBuffer = null;
		cachedRect = null;
	}
}
