/*
 * Base of the layer tree read from a book's data stream. Every reader parses the same header,
 * which is a '$' marker, an int id, an int body length and a type byte. createLayer then builds
 * the subclass for that type, and the body is either handed to the subclass's parseBody or skipped
 * with skipBody. Images are decoded through decodeBitmap, which decrypts, sizes with scaleOptions,
 * decodes via BitmapUtils and keeps a JPEG copy on disk keyed by stream position and size.
 * Containers keep children, which release, recycle and the validity checks walk recursively, and
 * loadData runs those checks without moving the stream.
 */
package com.tormelin.changdulib.parser.ndb.element;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.io.ByteUtils;
import com.tormelin.changdulib.parser.ndb.BitmapUtils;
import com.tormelin.changdulib.parser.ndb.InvalidFormatException;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.DeviceInfo;
import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public abstract class Layer {
	
	/**
	 * createLayer maps the type byte from each header to a subclass; for example 5 yields an
	 * ImageNode and 7 a BlankElement.
	 */
	public static final int TYPE_COMPRESSED_TEXT = 1;//文本元素(有压缩)
	public static final int TYPE_IMAGE = 2;//图片元素
	public static final int TYPE_BINARY = 3;//二进制元素  
	public static final int TYPE_POINT_LIST = 4;//点集元素  暂未知
	public static final int TYPE_IMAGE_TABLE = 5;//图象表 
	public static final int TYPE_GROUP = 6;//数组元素（组） 把各个widget集合 
	public static final int TYPE_BLANK = 7; //空元素
	
	/**
	 * FLAG_SHORT has the same bit as FLAG_2 and FLAG_QUAD the same bit as FLAG_4, so a bit test
	 * cannot tell those pairs apart.
	 */
	public static final byte FLAG_1 = 0x1;
	public static final byte FLAG_2 = 0x2;
	public static final byte FLAG_4 = 0x4;
	public static final byte FLAG_8 = 0x8;
	public static final byte FLAG_64 = 0x40;
	public static final byte FLAG_SHORT = 0x2;
	public static final byte FLAG_QUAD = 0x4;
	
	public static final int lowResWidth = 240;
	public static final int lowResHeight = 320;
	public static final int MAX_BYTES = 1024*64;
	
	protected short width;
	protected short height;
	protected int length;
	protected int layerId;
	/**
	 * Stream position of this layer's '$' marker, set by every reader; -1 means the layer was
	 * created but never read.
	 */
	protected int offset = -1;
	
	protected int cachedIndex = -1;
	/**
	 * Filled only by container subclasses; release walks it and then drops it.
	 */
	protected List<Layer> children;
	
	private int index;
	
	/**
	 * Set only by readLayer, just before parseBody. Layers from readLayerAs or skipLayer keep a
	 * null stream, so loadData(null) needs a layer built by readLayer.
	 */
	protected DataStream stream;
	
	/**
	 * Reads one layer fully, decrypting when encrpty is set.
	 */
	public static Layer read(DataStream stream,boolean encrpty) throws Exception{
		return readLayer(stream,encrpty,null,false);
	}
	
	/**
	 * When the created layer is an ImageNode and targetNode is given, the body is skipped and
	 * targetNode itself is returned, so the newly read header values are not copied onto it.
	 * headerMode only matters for an ImageNode, where it turns decryption off. Any other layer is
	 * parsed in full.
	 */
	public static Layer readLayer(DataStream stream,boolean encrpty,ImageNode targetNode,boolean headerMode) throws Exception{
		int startPos = (int) stream.getPosition();
		char key = (char) stream.read();
		if (key != '$') throw new InvalidFormatException();
		int layerId = stream.readInt();
		int length = stream.readInt();
		
		int type = stream.readByte();
		Layer current = createLayer(type);
		
		current.offset = startPos;
		current.layerId = layerId;
		current.length = length;
		if (current instanceof ImageNode) {
			if (targetNode != null) {
				current.skipBody(stream);
				return targetNode;
			}
			if (headerMode) {
				encrpty = false;
			}
		}
		
		// Stored before parseBody so the subclass can use this.stream while it parses.
		current.stream = stream;
		current.parseBody(stream,length,encrpty);
		
		return current;
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100, but only when the file does not exist yet, so an
	 * existing cache entry is never overwritten. If flushing or closing fails, the file is deleted
	 * so no partial image is left behind.
	 */
	public static void saveBitmap(File file,Bitmap bitmap) throws IOException {
		if (file == null || file.exists() || bitmap == null) return;
	    file.createNewFile();
	    FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        try {
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
	
	//读取一层的头部并跳过其内容
	public static Layer skipLayer(DataStream stream) throws IOException {
		// The returned layer holds only header values: its body is skipped unparsed and no stream
		// is stored on it.
		int startPos = (int) stream.getPosition();
		char key = (char) stream.read();
		if (key != '$') throw new InvalidFormatException();
		int layerId = stream.readInt();
		int length = stream.readInt();
		
		int type = stream.readByte();
		
		Layer current = createLayer(type);

		current.offset = startPos;
		current.layerId = layerId;
		current.length = length;
		
		current.skipBody(stream);
		Logger.info("[skipInstance]"+current.toString());
		
		return current;
	}
	
	/**
	 * Reads at most times consecutive layers and parses the first whose class is expectClass or a
	 * subclass of it; each other layer is skipped and released first. For times 3 and the layers
	 * BlankElement then ImageElement, with expectClass ImageElement, the blank is skipped, the
	 * call recurses with times 2 and the image is parsed. If none matches, null is returned and
	 * the stream is left after the skipped layers.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Layer> T readLayerAs(DataStream stream,
			Class<T> expectClass, boolean encrpty, int times) throws Exception {
		if (times <= 0)
			return null;
		
		int startPos = (int) stream.getPosition();
		char key = (char) stream.read();
		if (key != '$')
			throw new InvalidFormatException();
		int layerId = stream.readInt();
		int length = stream.readInt();
			
		int type = stream.readByte();
		Layer current = createLayer(type);

		current.offset = startPos;
		current.layerId = layerId;
		current.length = length;

		if (expectClass.isAssignableFrom(current.getClass())) {
			current.parseBody(stream, length, encrpty);
			return (T) current;
		} else {
			current.skipBody(stream);
			current.release();
			return readLayerAs(stream,expectClass,encrpty,times-1);
		}
	}
	
	/**
	 * Returns the image held in the length bytes at the current position, and always leaves the
	 * stream at startPos + length, whether decoding fails or the image comes from the cache. A
	 * non-empty cached JPEG for the same position and size is decoded instead of the stream bytes.
	 * Otherwise the bytes are decrypted with encrptKey, sized with scaleOptions and decoded, and
	 * the finally block saves the result as the new cache file. Any Throwable is logged, and the
	 * method then returns null or whatever bitmap was already made.
	 */
	public static Bitmap decodeBitmap(DataStream stream,int length,int encrptKey,int targetWidth,int targetHeight) throws IOException{
		long startPos = stream.getPosition();
		// A width of -1 resets the height too, so both fall back to scaleOptions' defaults and
		// share one cache key.
		if (targetWidth == -1) {
			targetHeight = -1;
		}
		Bitmap bitmap = null;
		
		String cacheFile = cachePath(stream,targetWidth,targetHeight);
		File cached = new File(cacheFile);
		try{
			// An empty cache file counts as missing. It is deleted so that saveBitmap, which skips
			// existing files, can write a fresh one.
			if(!cached.exists() || cached.length() == 0){
				if(cached.exists()){
					cached.delete();
				}else if(!cached.getParentFile().exists()){
					cached.getParentFile().mkdirs();
				}
				// Rejects a negative length, or one larger than the book file, before the buffer
				// is allocated.
				checkLength(stream, length);
				if(length <= MAX_BYTES){
					final byte[] bis = new byte[length];
					stream.read(bis);
					byte[] data = BitmapUtils.decrypt(bis,encrptKey);
					Options options = BitmapUtils.decodeBoundsFromBytes(data);
					// The size reads -1 when the bytes cannot be decoded. Returning here still
					// runs the finally block, which moves the stream past the body.
					if (options.outWidth != -1 && options.outHeight != -1) {
						scaleOptions(options,targetWidth,targetHeight);
						// scaleOptions has replaced outWidth and outHeight with the target size,
						// which decodeBytes then uses as its maximum.
						bitmap = BitmapUtils.decodeBytes(data, options, options.outWidth, options.outHeight);
					} else {
						return null;
					}
					
				}else{
					
					final byte[] bis = new byte[length];
					stream.read(bis);
					byte[] data = BitmapUtils.decrypt(bis,encrptKey);
					Options options = BitmapUtils.decodeBoundsFromBytes(data);
					if (options.outWidth != -1 && options.outHeight != -1) {
						scaleOptions(options, targetWidth, targetHeight);
						bitmap = BitmapUtils.decodeBytes(data, options, options.outWidth, options.outHeight);
					} else {
						return null;
					}
				}
			}else{
				// Cached files were already scaled when saved, so they are decoded as is, with the
				// same RGB_565 then ARGB_4444 fallback as decodeBytes.
				Options options = new Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(cacheFile, options);
				if (bitmap == null) {
					options.inPreferredConfig = Bitmap.Config.ARGB_4444;
					bitmap = BitmapFactory.decodeFile(cacheFile, options);
				}
			}
		}catch(Throwable e){
			Logger.error(e);
		} finally {
			if(!cached.exists() && bitmap != null) {
				saveBitmap(cached, bitmap);
			}
			// Seeking from the saved start, rather than relying on how much was read, keeps the
			// caller aligned with the next layer on every path.
			stream.seek(startPos + length);
		}

		return bitmap;
		
	}
	
	/**
	 * Builds a cache file name from the book path, the current stream position (the start of the
	 * image bytes) and the requested size, so each image and size gets its own entry. For
	 * /books/abc.ndb at position 1024 with size -1 by -1, fileName is "/abc" and the path handed
	 * to StorageUtils.getWritablePath is /temp/Mgz//abc/1024_-1_-1.jpg. ndp books get their name
	 * placed beside the book file instead, and any other path yields null.
	 */
	private static String cachePath(DataStream stream,int width,int height){
		long startPos = stream.getPosition();
		StringBuffer sb = new StringBuffer();
		if(stream.getPath().endsWith("ndb")){
			String temp = stream.getPath();
			String fileName = temp.substring(temp.lastIndexOf("/"),temp.lastIndexOf("."));
			return StorageUtils.getWritablePath(sb.append("/temp/Mgz/").append(fileName).append("/").append(startPos).append("_").append(width).append("_").append(height).append(".jpg")
					.toString());
		}else if(stream.getPath().endsWith("ndp")){
			String temp = stream.getPath();
			temp = temp.substring(0, temp.length() - 4);
			String fileName = temp.substring(temp.lastIndexOf('/'));
			return StorageUtils.getWritablePath(stream.getPath().substring(0,stream.getPath().lastIndexOf("/")+1) + sb.append(fileName).append("_").append(startPos).append("_").append(width).append("_").append(height).append(".jpg").toString());
		}
		return null;
	}
	
	/**
	 * Same decode, wrapped with the application context's Resources so the drawable takes that
	 * display density.
	 */
	public static Drawable decodeDrawable(DataStream stream,int length,int encrptKey,int targetWidth,int targetHeight) throws IOException {
		Bitmap src = decodeBitmap(stream,length,encrptKey,targetWidth,targetHeight);
		
		if (src == null) {
			return null;
		} else {
			return new BitmapDrawable(AnalyticsConfig.getContext().getResources(),src);
		}
	}
	
	/**
	 * When needWriteTemp is set, the decoded bitmap is also written to one fixed temporary JPEG,
	 * resolved through StorageUtils with the stream length and replaced on each call. That file is
	 * created even if decoding returned null. Unlike decodeDrawable, the drawable is built without
	 * Resources.
	 */
	public static Drawable decodeDrawableAndSave(DataStream stream,int length,int encrpyKey,int targetWidth,int targetHeight,boolean needWriteTemp) throws IOException {
		
		Bitmap src = decodeBitmap(stream,length,encrpyKey,targetWidth,targetHeight);
		
		if(needWriteTemp){
			String tempPath = StorageUtils.resolveFile("/temp/bitmap.jpg",stream.length()).getPath();
			File jpgFile = new File(tempPath);
			FileOutputStream foutstream = new FileOutputStream(jpgFile);
			try {
				if(src != null)
					src.compress(Bitmap.CompressFormat.JPEG, 100, foutstream);
			} finally {
				foutstream.close();
			}
		}
		if (src == null) {
			return null;
		} else {
			return new BitmapDrawable(src);
		}
	}
	
	
	/**
	 * Returns a new instance for each known type code; any other code throws
	 * InvalidFormatException naming the code.
	 */
	private static Layer createLayer(int type){
		switch (type) {
		case Layer.TYPE_COMPRESSED_TEXT:
			return new CompressedTextNode();
		case Layer.TYPE_IMAGE:
			return new ImageElement();
		case Layer.TYPE_BINARY:
			return new BinaryNode();
		case Layer.TYPE_POINT_LIST:
			return new PointListElement();
		case Layer.TYPE_IMAGE_TABLE:{
			return new ImageNode();
		}
		case Layer.TYPE_GROUP:{
			return new GroupElement();
		}
		case Layer.TYPE_BLANK:{
			return new BlankElement();
		}
		default:
			throw new InvalidFormatException("layer type: " + type);
		}
	}
	
	
  	/**
  	 * Turns the bounds in options into a sample size and a target size, and writes the target back
  	 * into outWidth and outHeight. Limits are capped at 240x320 on tablets and 320x480 otherwise,
  	 * and a non-positive limit means the default. For a 1000x1500 image on a phone with no limit,
  	 * both integer ratios are 3, so inSampleSize is 3 and the sampled size is 333x500. That
  	 * exceeds 320x480, so both sides are divided by the larger ratio, about 1.042, giving roughly
  	 * 319x480.
  	 */
  	public static void scaleOptions(Options options,int maxWidth,int maxHeight){
		
		final boolean isTablet = DeviceInfo.getInstance().isTablet();
		final int defaultWidth = isTablet ? 240 : 320;
		final int defaultHeight = isTablet ? 320 : 480;
		if(maxWidth <= 0){
			maxWidth = defaultWidth;
		}else{
			maxWidth = Math.min(maxWidth, defaultWidth);
		}
		
		if(maxHeight <= 0){
			maxHeight = defaultHeight;
		}else{
			maxHeight = Math.min(maxHeight, defaultHeight);
		}
		
		if(options.outWidth > maxWidth || options.outHeight > maxHeight){
			int xrate = options.outWidth / maxWidth;
			int yrate = options.outHeight / maxHeight;
			// Integer division rounds each ratio down, so the sampled size can still exceed the
			// limit; the step below rescales it against the default box.
			options.inSampleSize = Math.max(xrate, yrate);	
		}
		float resultWidth = (float) Math.floor(options.outWidth * 1.0f / options.inSampleSize);
		float resultHeight = (float) Math.floor(options.outHeight * 1.0f / options.inSampleSize);
		
		float wrate = resultWidth / (float)defaultWidth;
		float hrate = resultHeight / (float)defaultHeight;	
		// On tablets the result is always rescaled to the default box, which can make the target
		// larger than the sampled image; elsewhere only a result over the default is reduced.
		if(resultWidth > defaultWidth || resultHeight > defaultHeight || isTablet){
			float rate = Math.max(wrate, hrate);
			options.outWidth = (int) Math.floor(resultWidth / rate);
			options.outHeight = (int) Math.floor(resultHeight / rate);
		}else{
			options.outWidth = (int) resultWidth;
			options.outHeight = (int) resultHeight;
		}
		options.inJustDecodeBounds = false;
	}
	
	/**
	 * Runs checkValid on this layer, using the stream stored by readLayer when null is passed. The
	 * finally block seeks back to the old position even if a check throws. The logged time is the
	 * thread's CPU time, not wall-clock time.
	 */
	public final boolean loadData(DataStream stream) throws IOException{
		if (stream == null) stream = this.stream;
		
		long oldPosition = stream.getPosition();
		long startTime = SystemClock.currentThreadTimeMillis();
		try {
			return checkValid(stream);
		} finally {
			stream.seek(oldPosition);
			Logger.debug("[loadData2]use "+ (SystemClock.currentThreadTimeMillis() - startTime) +"ms load data of "+toString());
		}
	}
	
	
	/**
	 * Reads exactly length bytes, decrypts them unless encrptKey is 0, and turns them into text
	 * with ByteUtils.decodeText.
	 */
	protected String readString(DataStream stream,int length,int encrptKey) throws IOException {
		checkLength(stream, length);
		byte[] data = new byte[length];
		stream.read(data);
		return ByteUtils.decodeText(BitmapUtils.decrypt(data, encrptKey));
	}
	
	/**
	 * Guards buffer allocation. A negative length always fails, and when the stream's path names
	 * an existing regular file, a length beyond that file's size fails too; for example, 6000
	 * against a 5000-byte file throws. Streams with no path get only the negative check.
	 */
	private static void checkLength(DataStream stream, int length) throws IOException {
		if (length < 0) throw new InvalidFormatException("length: " + length);
		String path = stream.getPath();
		if (path != null) {
			File file = new File(path);
			if (file.isFile() && length > file.length()) {
				throw new InvalidFormatException("length: " + length);
			}
		}
	}
	
	/**
	 * Called with the stream just past the header and given the header's body length. skipBody
	 * must leave the stream just past the body, because readLayerAs and skipLayer keep reading
	 * right after it.
	 */
	public abstract boolean parseBody(DataStream stream,int length,boolean encypt) throws Exception;
	public abstract void skipBody(DataStream stream) throws IOException;
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Releases children first, drops the list, then calls recycle. Because children is already
	 * null by then, the base recycle does nothing more for the subtree.
	 */
	public void release(){
		if (children != null) {
			for (Layer child : children) {
				child.release();
			}
		}
		children = null;
		recycle();
	}
	
	/**
	 * Recycles the whole subtree but keeps the children list, so the tree can still be walked
	 * afterwards.
	 */
	public void recycle(){
		if (children != null) {
			for (Layer child : children) {
				child.recycle();
			}
		}
	}
	
	public List<Layer> getChildren() {
		return children;
	}
	
	public short getHeight() {
		return height;
	}
	
	public int getLength() {
		return length;
	}
	
	public int getLayerId() {
		return layerId;
	}
	
	public int getIndex() {
		return index;
	}
	
	/**
	 * Offset of the '$' marker in the stream, or -1 if the layer was never read.
	 */
	public int getPosition() {
		return offset;
	}
	
	public short getWidth() {
		return width;
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName()+"@"+index+"[width="+width+", height="+height+"]";
	}
	
	/**
	 * Passes for non-containers and for containers without children. Otherwise every child must
	 * pass both its own checkValid and checkChildren, and the first failure stops the walk with
	 * false.
	 */
	protected boolean checkChildren(DataStream stream) throws IOException {
		if(isContainer()){
			if(children != null){
				for(Layer item : children){
					if(!(item.checkValid(stream) && item.checkChildren(stream))){
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * The base check is just the children check; subclasses that hold data can override it.
	 */
	protected boolean checkValid(DataStream stream) throws IOException {
		return checkChildren(stream);
	}
	
	/**
	 * Containers override this to return true, so checkChildren descends into them.
	 */
	public boolean isContainer(){
		return false;
	}
}
