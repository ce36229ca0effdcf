/*
 * Static helpers for the image path of layer decoding, plus a few general file, stream and view
 * utilities; no state is shared between calls. Layer bytes go through decrypt, then
 * decodeBoundsFromBytes to read the size, then decodeBytes. decodeBytes decodes with the caller's
 * Options and, through scaleBitmap, shrinks a result larger than the requested size. fitRect,
 * fitRectInside and fitSize compute aspect-preserving placements, and rotateBitmap and
 * rotateDrawable rotate images through a Matrix.
 */
package com.tormelin.changdulib.parser.ndb;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
	
	/**
	 * Draws target onto a copy of d's pixels, and d must be a BitmapDrawable. Each target row is
	 * copied to column resId of row rate+j in d's pixel array, so for d 100 pixels wide, rate 2
	 * and resId 5 the rows start at indices 205, 305 and so on. target must fit inside d from that
	 * point or arraycopy throws. d's own bitmap is not modified, and the result is a new ARGB_4444
	 * bitmap.
	 */
	public static Bitmap overlayBitmap(Drawable d,int resId, int rate, Bitmap target) {
		Bitmap targetPic = ((BitmapDrawable) d).getBitmap();
		int bmpWidth = target.getWidth();
		int bmpHeight = target.getHeight();
		
		int[] tpix = new int[bmpWidth*bmpHeight];
		target.getPixels(tpix, 0, bmpWidth, 0,0, bmpWidth, bmpHeight);

		int width = targetPic.getWidth();
		int height = targetPic.getHeight();
		final int dstArea = width*height;
		int[] destPix = new int[dstArea];
		targetPic.getPixels(destPix, 0, width, 0, 0, width, height);
		int position = width*rate + resId;
		// offset added to every overlay pixel before copying
		final int alpha = 0x67 << 24;
		// Adding to the whole int changes only the top byte, and overflow past bit 31 is
		// discarded, so each pixel's alpha rises by 0x67 modulo 256 while its colour bytes stay
		// the same.
		for(int i=0;i<tpix.length;i++) {
			tpix[i] = tpix[i] + alpha;
		}
		// i walks the row starts in target's array and j counts rows, so row j lands width*j past
		// the starting position in the destination.
		for(int i=0,j=0;i<tpix.length;i+=bmpWidth,j++){
			System.arraycopy(tpix, i, destPix, width*j + position, bmpWidth);
		}
		return Bitmap.createBitmap(destPix,0,width, width, height,Config.ARGB_4444);
	}

	/**
	 * Uses the whole array as the length; a null array passes length 0 and comes back as null.
	 */
	public static byte[] decrypt(byte[] data,int sign) {
		return decryptWithLength(data, sign, data == null ? 0 : data.length);
	}
	
	/**
	 * A sign of 0 means the data is not encrypted, and the same array is returned. Null or
	 * zero-length input is also returned as is, so only the remaining cases reach
	 * Encypt.decryptWithLength.
	 */
	public static byte[] decryptWithLength(byte[] data,int sign,int length) {
		if (sign == 0) return data;
		if (data == null || length == 0) return data;
		return Encypt.decryptWithLength(data,sign,length);
	}
	
	/**
	 * Decodes only the header: options.outWidth and outHeight receive the size and no pixel memory
	 * is allocated, but the decode still reads the stream forward.
	 */
	public static Options decodeBoundsFromStream(InputStream bis) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bis , null, options);
		return options; 
	}
	
	/**
	 * Same as the stream form for a byte array; Layer.decodeBitmap treats an outWidth or outHeight
	 * of -1 from here as undecodable data.
	 */
	public static Options decodeBoundsFromBytes(byte[] data) {
		Options options = new Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data,0,data.length, options);
		
		return options; 
	}
	
	/**
	 * Angles that are multiples of 360, including 0 and -360, return the same instance. Other
	 * angles produce a new filtered bitmap and leave src as it was.
	 */
	public static Bitmap rotateBitmap(Bitmap src, int degrees) {
		if (src != null && degrees % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
		}
		return src;
	}
	
	/**
	 * Anything that is not a BitmapDrawable is returned unchanged; otherwise the rotated bitmap is
	 * wrapped in a new drawable built without Resources.
	 */
	public static Drawable rotateDrawable(Drawable src,int degrees){
		if (src == null || !(src instanceof BitmapDrawable)) return src;
		if (degrees % 360 != 0) {
			src = new BitmapDrawable(rotateBitmap(((BitmapDrawable)src).getBitmap(), degrees));
		}
		return src;
	}
	
	/**
	 * Returns the area inside a deviceW by deviceH box where rt, scaled to keep its aspect, is
	 * centred, in the box's own coordinates. For rt 100x200 in 300x300, scale_w is 3 and scale_h
	 * is 1.5, so the side margin is (300 - 150) / 2 = 75 and the result is Rect(75, 0, 225, 300).
	 * In flow mode the whole box is returned with no margins.
	 */
	public static Rect fitRect(Rect rt,int deviceW,int deviceH,boolean flowMode) {
		int scale_x = 0;
		int scale_y = 0;
		
		float scale_w = (float) deviceW / (float) rt.width();
		float scale_h = (float) deviceH / (float) rt.height();
		if (flowMode) {
			scale_x = scale_y = 0;
			deviceW = (short) deviceW;
			deviceH = (short) deviceH;
		} else {
			// A larger width ratio means the fitted image is limited by height, so the margin goes
			// left and right; otherwise it goes top and bottom. Subtracting the margin from the
			// far edge gives right = deviceW - margin.
			if (scale_w >= scale_h) {
				scale_x = (int) (((float) deviceW  - rt.width() * scale_h) / 2f);
				deviceW -= scale_x;
			} else {
				scale_y = (int) (((float) deviceH  - rt.height() * scale_w) / 2f);
				deviceH -= scale_y;
			}
		}
		
		Rect result = new Rect(
				scale_x,
				scale_y, 
				deviceW,
				deviceH
				);
		return result;
	}
	
	
	
	/**
	 * Fits src to fit's size with fitRect, then shifts the result by fit's top-left corner so it
	 * lands in fit's coordinates.
	 */
	public static Rect fitRectInside(Rect src,Rect fit) {
		Rect result = fitRect(src,fit.width(),fit.height(),false);
		result.offset(fit.left, fit.top);
		return result;
	}
	
	/**
	 * op may come from a bounds-only pass, so inJustDecodeBounds is forced off before the real
	 * decode. After decoding, op.outWidth and outHeight hold the decoded size, and when that
	 * differs from the maximum, scaleBitmap may shrink the bitmap. A scaling failure is logged and
	 * the unscaled bitmap is kept.
	 */
	public static Bitmap decodeFile(String path,Options op,int maxWidth,int maxHeight) {

		if (op == null) {
			op = new Options();
		}
		op.inJustDecodeBounds = false;

		Bitmap result = BitmapFactory.decodeFile(path, op);
		
		if(op.outHeight != maxHeight || op.outWidth != maxWidth){
			try{result =  scaleBitmap(result, op,maxWidth,maxHeight);} catch(Exception e){Logger.error(e);}
		}
		return result;
	}
	
	/**
	 * Tries RGB_565 first and decodes again in ARGB_4444 if that returns null. Decoding errors,
	 * including a null data array, are logged and leave the result null. The size check then works
	 * as in decodeFile, and a null bitmap passes through scaleBitmap unchanged.
	 */
	public static Bitmap decodeBytes(byte[] data,Options op,int maxWidth,int maxHeight) {
		if(op == null) op = new Options();
		op.inJustDecodeBounds = false;
		Bitmap result = null;
		op.inPreferredConfig = Config.RGB_565;
		try{
			result = BitmapFactory.decodeByteArray(data, 0, data.length, op);
			if(result == null) {
				op.inPreferredConfig = Config.ARGB_4444;
				result = BitmapFactory.decodeByteArray(data, 0, data.length, op);
			}
		}catch (Exception e) {Logger.error(e);}
		
		if(op.outHeight != maxHeight || op.outWidth != maxWidth){
			try{result =  scaleBitmap(result, op,maxWidth,maxHeight);} catch(Exception e){Logger.error(e);}
		}
		return result;
		
	}
	
	/**
	 * For example, a class named Layer gives "[Layer]".
	 */
	public static String classTag(Class<?> cls) {
		return "["+cls.getSimpleName()+"]";
	}
	
	/**
	 * createNewFile leaves an existing file in place and the stream then truncates it, so the
	 * target ends up holding exactly data. The stream is closed even if the write fails.
	 */
	public static void writeBytes(String target,byte[] data) throws IOException {
	    File file = new File(target); 
	    file.createNewFile();
	    OutputStream fos = new FileOutputStream(file);
	    try{
	    	fos.write(data);
	    }finally{
	    	fos.close();
	    }
	}
	
	/**
	 * Only shrinks. It returns src when src is null, when width is not positive, or when the
	 * decoded size recorded in ops already fits within width by height. Otherwise the bitmap is
	 * stretched to exactly width by height, which can change its aspect.
	 */
	private static Bitmap scaleBitmap(Bitmap src,Options ops,int width,int height){
		if(src == null || width <= 0 || ( (ops.outWidth <= width && ops.outHeight <= height))) return src;
		if (src.getWidth() == width && src.getHeight() == height) return src;
		return Bitmap.createScaledBitmap(src, width, height, true);
	}
	
	/**
	 * An interruption ends the wait early and is swallowed, so callers cannot tell it from a full
	 * sleep.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) { }
	}
	
	/**
	 * Turns the drawing cache on long enough to render v, then copies the cached bitmap into a new
	 * mutable ARGB_4444 bitmap so the copy outlives the cache. The view's cache flag is put back
	 * as it was. Returns null when the cache is missing or already recycled.
	 */
	public static Bitmap captureView(View v) {
		if (v == null) return null;
		
		boolean isDrawCache = v.isDrawingCacheEnabled();
		Bitmap bmp = null;
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		Bitmap cache = v.getDrawingCache();
		if (cache != null && !cache.isRecycled()) {
			bmp = cache.copy(Bitmap.Config.ARGB_4444, true);
		}
		v.setDrawingCacheEnabled(isDrawCache);
		return bmp;
	}
	
	/**
	 * Copies in 1 KB chunks until end of stream; neither stream is closed or flushed here.
	 */
	public static void copyStream(InputStream is,OutputStream os) throws IOException {
		final byte[] buffe = new byte[1024];
		int count = 0;
		while ((count = is.read(buffe)) != -1) {
			os.write(buffe, 0, count);
		}
	}
	
	/**
	 * Returns {width, height} of the largest box with the origin's aspect that fits inside the
	 * destination. For origin 100x200 and destination 300x300, wf is 3 and hf is 1.5, so the
	 * height stays 300 and the width becomes (int)(100 * 1.5) = 150. Results are truncated toward
	 * zero.
	 */
	public static int[] fitSize(int originWidth,int originHeight,int dstWidth,int dstHeight){
		float wf = (float)dstWidth * 1.0f / (float)originWidth;
		float hf = (float)dstHeight * 1.0f / (float)originHeight;
		
		int width = dstWidth;
		int height = dstHeight;
		if (wf >= hf) {
			width = (int) (originWidth * hf);
		} else {
			height = (int) (originHeight * wf);
		}
		
		return new int[]{width,height};
	}
}
