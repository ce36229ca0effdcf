/*
 * Builds, caches and reads shelf cover bitmaps for books and folders. A book cover is decoded from
 * the book's image file or from a given bitmap, scaled to the default cover's size, and written by
 * writeBitmap as a raw-pixel cache file at BookshelfUtils.toCachePath(path); readCoverFile and
 * readBitmap read that format back. A folder cover is drawn from up to four children in a
 * two-by-two layout (drawBookCover, composeCover) and saved under a name from getCoverPath, which
 * hashes the children's state, so a changed child gives a new file name. One lazily created
 * instance holds shared pixel scratch buffers, lazily measured drawable sizes and a cached
 * directory listing. writeBitmap and readBitmap lock on that instance, so getInstance must have
 * run before they are called.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.database.BookShelfDbHelper;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 书架操作工具类
 */
public class BookshelfCoverCache {
	/**
	 * Created on the first getInstance call; it is also the lock object for writeBitmap and
	 * readBitmap.
	 */
	private static BookshelfCoverCache instance;
	/**
	 * Largest pixel-byte length readBitmap accepts from a file header: 2 * 1024 * 1024 = 2,097,152
	 * bytes; a larger value makes it return null.
	 */
	private static final int MAX_CACHE_FILE_SIZE = 2 * 1024 * 1024;
	private Drawable folderCover = null;
	/**
	 * Both folder sizes are filled together from the folder drawable's bitmap; 0 means not yet
	 * measured.
	 */
	private int folderCoverWidth;
	private int folderCoverHeight;
	/**
	 * Size of the default cover drawable; every generated cover is drawn or scaled to this size; 0
	 * means not yet measured.
	 */
	private int defaultCoverWidth = 0;
	private int defaultCoverHeight = 0;
	/**
	 * Scratch storage shared by writeBitmap and readBitmap under the instance lock. It only grows
	 * when a bitmap needs more bytes and is never shrunk.
	 */
	private ByteBuffer pixelBuffer = null;
	private byte[] pixelBytes = null;
	/**
	 * Listing of the covers directory, reset to null after a cover is written so the next lookup
	 * lists the directory again.
	 */
	private String[] coverFileNames = null;
	private BookShelfDbHelper fileIndex = null;

	/**
	 * Reused by loadFileDrawable, which rewrites inSampleSize before every decode.
	 */
	private BitmapFactory.Options decodeOptions;

	private BookshelfCoverCache() {
		this.fileIndex = DatabaseManager.getChapterDatabase();
		decodeOptions = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of each dimension.
		decodeOptions.inSampleSize = 4;
	}

	public static final BookshelfCoverCache getInstance() {
		if (instance == null) {
			instance = new BookshelfCoverCache();
		}
		return instance;
	}

	/**
	 * Title area inside one tile, before the caller shifts it into its slot. Example w=100, h=140:
	 * width=64, left=36/2+1=19, right=83, top=(int)40.6=40, and bottom takes the width value, 64.
	 */
	private Rect createTextRect(int w, int h) {
		Rect r = new Rect(0, 0, 0, 0);
		int width = (int) (w * 0.64);
		r.left = (w - width) / 2 + 1;
		r.right = r.left + width;
		r.top = (int) (h * 0.29);
		r.bottom = width;
		return r;
	}

	/**
	 * flag is the 1-based slot number; odd slots go in the left column. The spare width is split
	 * into three equal gaps. Example: cover width 120 and folder width 50 give
	 * space=(120-100)/3=6, so slots 1 and 3 get 6 and slots 2 and 4 get 50+12=62.
	 */
	private int getCoverOffsetX(int flag) {
		int space = (getCoverWidth() - getInstance().getFolderCoverWidth() * 2) / 3;
		if (flag % 2 == 1)
			return space;
		return getInstance().getFolderCoverWidth() + space * 2;
	}

	/**
	 * Slots 1 and 2 form the top row and slots 3 and 4 the bottom row, with the spare height split
	 * into three gaps as in getCoverOffsetX.
	 */
	private int getCoverOffsetY(int flag) {
		int space = (getCoverHeight() - getInstance().getFolderCoverHeight() * 2) / 3;
		if (flag <= 2)
			return space;
		return getInstance().getFolderCoverHeight() + space * 2;
	}

	/**
	 * Index stored in the cache header; it must stay in step with indexToConfig. A null or
	 * unlisted config gives 0, so it is read back as RGB_565.
	 */
	private int configToIndex(Config config) {
		if (config == Config.RGB_565)
			return 0;
		if (config == Config.ARGB_4444)
			return 1;
		if (config == Config.ALPHA_8)
			return 2;
		if (config == Config.ARGB_8888)
			return 3;
		return 0;
	}

	/**
	 * Inverse of configToIndex; an index outside 0 to 3 falls back to RGB_565.
	 */
	private Config indexToConfig(int index) {
		Config config = Config.RGB_565;
		switch (index) {
		case 0:
			config = Config.RGB_565;
			break;
		case 1:
			config = Config.ARGB_4444;
			break;
		case 2:
			config = Config.ALPHA_8;
			break;
		case 3:
			config = Config.ARGB_8888;
			break;
		}
		return config;
	}

	/**
	 * Lists the directory only while coverFileNames is null. The list stays null when there is no
	 * writable path or when the path is missing or is a regular file.
	 */
	private void loadCoverFileNames() {
		if (coverFileNames == null) {
			String path = StorageUtils.getWritablePath("/covers");
			if (path == null)
				return;

			File dir = new File(path);
			if (!dir.isFile() && dir.exists())
				coverFileNames = dir.list();
		}
	}

	/**
	 * Makes sure the first four children that are files have a cache file, so that loadCachedCover
	 * finds one later. Folders, shelfKind 2 items and items with invalid paths are skipped, and an
	 * empty child list does nothing.
	 */
	private void ensureBookCovers(BookshelfItem folder, ArrayList<BookshelfItem> childs) {

		if (childs == null)
			childs = folder.getChildren();
		if (childs.size() == 0)
			return;

		int len = childs.size();
		for (int index = 0; index < len; index++) {
			if (index >= 4)
				break;

			BookshelfItem item = childs.get(index);
			if (item.isFile()) {
				if (isLocalFormat(item) && isCoverPathValid(item.path))
					createCover(item);
			}
		}
	}

	public Drawable getFolderCover() {
		if (folderCover == null) {
			folderCover = ApplicationInit.appContext.getResources().getDrawable(R.drawable.cover_background_min_folder);
		}
		return folderCover;
	}

	/**
	 * getFolderCoverHeight and getFolderCoverWidth cast the folder drawable to BitmapDrawable and
	 * measure both sides in one pass.
	 */
	public int getFolderCoverHeight() {
		if (folderCoverHeight == 0) {
			BitmapDrawable d = (BitmapDrawable) getFolderCover();
			folderCoverWidth = d.getBitmap().getWidth();
			folderCoverHeight = d.getBitmap().getHeight();
		}
		return folderCoverHeight;
	}

	public int getFolderCoverWidth() {
		if (folderCoverWidth == 0) {
			BitmapDrawable d = (BitmapDrawable) getFolderCover();
			folderCoverWidth = d.getBitmap().getWidth();
			folderCoverHeight = d.getBitmap().getHeight();
		}
		return folderCoverWidth;
	}

	/**
	 * Returns "" for a missing path or a non-regular file. loadFileDrawable looks for "KB" in the
	 * text formatted by AppUtils.formatFileSize.
	 */
	public String getFileSizeText(String filePath) {
		String sizeText = "";
		File f = new File(filePath);
		if (f != null && f.exists() && f.isFile()) {
			sizeText = AppUtils.formatFileSize(f.length());
		}
		return sizeText;
	}

	/**
	 * 获取默认图片
	 */
	public Drawable getDefaultCover(int kind) {
		// Kinds 0 to 5 and 101 map to built-in drawables. Any other kind, such as 102 or -1,
		// returns null.
		Drawable drawble = null;

		switch (kind) {
		case 0:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover);
			break;
		case 1:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover1);
			break;
		case 2:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover2);
			break;
		case 3:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover3);
			break;
		case 4:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover4);
			break;
		case 5:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover5);
			break;
		case 101:
			drawble = ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover101);
			break;
		}
		return drawble;
	}

	public boolean hasCachedCover(BookshelfItem item) {
		// A cover counts as cached only when thumbnailPath is non-empty and the file derived from
		// item.path exists. The file at thumbnailPath itself is not checked.
		if (TextUtils.isEmpty(item.thumbnailPath))
			return false;

		String cachePath = BookshelfUtils.toCachePath(item.path);
		File f = new File(cachePath);
		return f.exists();
	}

	public final boolean isCoverPathValid(String path) {
		return BookshelfUtils.isValidPath(path);
	}

	/**
	 * 是否是本地格式
	 */
	public boolean isLocalFormat(BookshelfItem item) {
		// True for a null item and for any shelfKind other than 2.
		return item == null || item.shelfKind != 2;
	}

	/**
	 * 是否是特殊格式
	 */
	public boolean isSpecialFormat(BookshelfItem item) {
		// Within shelfKind 2 this excludes coverType 6, the case whose image comes from coverUrl
		// in drawBookCover and getCoverDrawable.
		return item != null && item.shelfKind == 2 && item.coverType != 6;
	}
	
	/**
	 * Writes to the path derived from item.path, then recycles coverImage, so the caller must not
	 * use the bitmap afterwards. If the write throws, the error is logged and the bitmap is not
	 * recycled. An empty path does nothing.
	 */
	public void saveCover(BookshelfItem item, Bitmap coverImage) {
		if (!TextUtils.isEmpty(item.path)) {
			DataOutputStream outputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				String cachePath = BookshelfUtils.toCachePath(item.path);
				fileOutputStream = new FileOutputStream(new File(cachePath));
				outputStream = new DataOutputStream(fileOutputStream);
				writeBitmap(coverImage, outputStream);

				if (!coverImage.isRecycled())
					coverImage.recycle();

				coverFileNames = null;
			} catch (IOException e) {
				Logger.logError(e);
			} finally {
				StreamUtil.closeQuietly(outputStream);
				StreamUtil.closeQuietly(fileOutputStream);
			}
			
		}
	}

	/**
	 * Unlike saveCover, this leaves coverImage alive, so the caller still owns it. It returns true
	 * once every byte has been written and flushed; errors while closing are printed and do not
	 * change the result.
	 */
	public boolean saveBitmapToPath(String path, Bitmap coverImage) {
		if (!TextUtils.isEmpty(path)) {
			DataOutputStream outputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(new File(path));
				outputStream = new DataOutputStream(fileOutputStream);
				writeBitmap(coverImage, outputStream);
				
				return true;
			} catch (IOException e) {
				Logger.logError(e);
				return false;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Redraws a folder cover only when the children-hash path differs from the stored
	 * thumbnailPath; equal paths mean the cover is current and the method returns false. It
	 * returns true once it has drawn, whether or not the save succeeded.
	 */
	public boolean drawBookCover(Context context, BookshelfItem item) {	
		if (!item.isFolder())
			return false;
		
		String cachePath = getCoverPath(item, item.getChildren(), false);
		if (cachePath.equals(item.thumbnailPath))
			return false;

		ArrayList<BookshelfItem> childs = item.getChildren();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		// The canvas covers the whole default-cover area; each child gets one tile at its slot
		// offset.
		Bitmap coverImage = Bitmap.createBitmap(getCoverWidth(), getCoverHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(coverImage);
		
		int len = childs.size();
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(AppUtils.spToPxSafe(6));

		int width = getInstance().getFolderCoverWidth();
		int height = getInstance().getFolderCoverHeight();
		// Inset of 3dp on each side of the image inside a book tile.
		int padding = AppUtils.dpToPxInt(3);
		Rect r2 = new Rect(0, 0, width, height);

		for (int index = 0; index < len; index++) {
			if (index >= 4)
				break;

			BookshelfItem son = childs.get(index);			
			String title = BookShelfEditPanel2.getBookTitle(son);
			// Title rectangle built at the tile origin, then shifted by the same offsets as the
			// tile.
			Rect r = createTextRect(width, height);
			r.left += getCoverOffsetX(index + 1);
			r.right += getCoverOffsetX(index + 1);
			r.top += getCoverOffsetY(index + 1);
			r.bottom += getCoverOffsetY(index + 1);
			
			if (son.isFolder()) {						
				// A child folder is drawn as the folder artwork stretched into r2 at its slot,
				// with its title drawn on top.
				Bitmap bitmap = ((BitmapDrawable) getInstance().getFolderCover()).getBitmap();
				c.save();
				c.translate(getCoverOffsetX(index + 1), getCoverOffsetY(index + 1));
				c.drawBitmap(bitmap, null, r2, null);
				c.restore();

				drawWrappedText(c, title, r, p);
			} else {
				Resources rs = ApplicationInit.appContext.getResources();
				// The background is given small rounded corners. The rounded copy is recycled only
				// when it is a new bitmap, because the original belongs to the resource drawable.
				Bitmap bookBackground = ((BitmapDrawable) rs.getDrawable(R.drawable.cover_background_min)).getBitmap();
				c.save();
				c.translate(getCoverOffsetX(index + 1), getCoverOffsetY(index + 1));
				Bitmap tempBitmap = BitmapUtils.roundCornersWithRadius(bookBackground, (int) ResourceUtil.getDimension2(R.dimen.book_cover_corner_small));
				c.drawBitmap(tempBitmap, null, r2, null);
				if(tempBitmap != bookBackground)
					BitmapUtils.recycleBitmap(tempBitmap);
				c.restore();
				
				Bitmap image = null;
				boolean hasDefaultTitle = false;

				// Image sources are tried in order. A shelfKind 2 child uses coverUrl when
				// coverType is 6 and a built-in default (which needs a title) otherwise; then
				// thumbnailPath, then imageUrl, and finally the generic default with a title.
				if (son.shelfKind == 2) {
					if (son.coverType == 6) {
						image = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, son.coverUrl, width, height);
					} else {
						BitmapDrawable draw = (BitmapDrawable) getInstance().getDefaultCover(son.coverType);
						image = draw == null ? null : draw.getBitmap();
						hasDefaultTitle = image != null;
					}
				}
				
				if (image == null)
					image = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, son.thumbnailPath, width, height);

				if (image == null)
					image = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, son.imageUrl, width, height);

				if (image == null) {
					image = ((BitmapDrawable) getDefaultCoverDrawable()).getBitmap();
					hasDefaultTitle = true;
				}

				try {
					// Fits the image into the tile minus padding. Example: a 60x80 tile with 3px
					// padding scales the image to 54x74 and places it 3px inside the slot.
					Matrix m = new Matrix();
					m.postScale((float) (width - padding * 2) / image.getWidth(), (float) (height - padding * 2)
							/ image.getHeight());
					m.postTranslate(getCoverOffsetX(index + 1) + padding, getCoverOffsetY(index + 1) + padding);
					
					tempBitmap = BitmapUtils.roundCornersWithRadius(image, (int)ResourceUtil.getDimension2(R.dimen.book_cover_corner_default));
					c.drawBitmap(tempBitmap, m, null);
					if(tempBitmap != image)
						BitmapUtils.recycleBitmap(tempBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (hasDefaultTitle)
					drawWrappedText(c, title, r, p);
			}
		}
		
		try {
			// coverImage is recycled after the save attempt, whether or not it succeeded.
			boolean saved = saveBitmapToPath(cachePath, coverImage);
			// 回收没用的bitmap
			BitmapUtils.recycleBitmap(coverImage);
			if (saved) {
				// The old thumbnail is deleted only after the new file is saved, so a failed save
				// keeps the previous cover and its database entry.
				if (!StringUtil.isEmpty(item.thumbnailPath))
					 new File(item.thumbnailPath).delete();				
				
				item.thumbnailPath = cachePath;
				this.fileIndex.updateBookCover(item.path, cachePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	public boolean refreshCover(BookshelfItem item) {
		// Acts only on files whose thumbnail is unset or gone. With an imageUrl it calls
		// createCover; otherwise it stores the book file path as the thumbnail. It returns true
		// whenever it acted, even if createCover produced nothing.
		if (item.isFile() && (StringUtil.isEmpty(item.thumbnailPath) || !new File(item.thumbnailPath).exists())) {			
			if (!StringUtil.isEmpty(item.imageUrl))
				createCover(item);
			else {
				item.thumbnailPath = BookshelfUtils.getBookFilePath(item.path);
				this.fileIndex.updateBookCover(item.path, item.thumbnailPath);
			}
			return true;
		}
		return false;
	}
	/**
	 * 创建图书的封面
	 */
	public boolean createCover(BookshelfItem item) {
		try {
			// An item whose name parses as a negative long takes its cover from thumbnailPath with
			// "bpt" replaced by "jpg". For a non-numeric name, parseLong throws and the swallowed
			// exception falls through to the normal path, as does any exception from that branch.
			if (!TextUtils.isEmpty(item.name) && Long.parseLong(item.name) < 0)
				return createCoverFromPath(item, item.thumbnailPath.replace("bpt", "jpg"));
		} catch (Exception e) {
		}

		// Returns true when a cache file already exists or a new one was decoded and saved, and
		// false when decoding yields nothing.
		if (!hasCachedCover(item)) {
			Bitmap image = decodeCover(item);
			if (image != null) {
				saveCover(item, image);
				return true;
			}
		} else
			return true;
		return false;
	}

	public boolean cacheBitmapCover(BookshelfItem item, Bitmap coverBitmap) {
		if(hasCachedCover(item))
			return true;
		
		// scaleBitmap returns coverBitmap itself when its size already matches, and saveCover
		// recycles whatever it receives, so in that case the caller's bitmap is recycled.
		Bitmap image = scaleBitmap(item, coverBitmap);
		if (image != null) {
			saveCover(item, image);
			return true;
		}

		return false;
	}
	
	public boolean createCoverFromPath(BookshelfItem item, String filePath) {
		// Same flow as createCover, but decodes the given file and never updates the database.
		if (!hasCachedCover(item)) {			
			Bitmap image = decodeFileCover(item, filePath);
			if (image != null) {
				saveCover(item, image);
				return true;
			}
		} else
			return true;
		return false;
	}

	/**
	 * 裁剪位图边缘
	 */
	public Bitmap cropToAspect(final Bitmap old) {
		// Centre-crops to the default cover's aspect ratio. Example for a 120x160 cover (0.75): a
		// 300x300 source (1.0) keeps width 300*120/160=225 from x=37, and a 300x600 source keeps
		// height 300*160/120=400 from y=100.
		if (old == null)
			return null;

		int width = old.getWidth();
		int height = old.getHeight();
		Bitmap image = null;

		if ((1.0f * width) / height >= 1.0f * getCoverWidth() / getCoverHeight()) {
			int newWidth = (int) ((1.0f * height) * getCoverWidth() / getCoverHeight());
			image = Bitmap.createBitmap(old, (width - newWidth) / 2, 0, newWidth, height);
		} else {
			int newHeight = (int) ((1.0f * width) * getCoverHeight() / getCoverWidth());
			image = Bitmap.createBitmap(old, 0, (height - newHeight) / 2, width, newHeight);
		}
		return image;
	}

	/**
	 * 将特定路径的图片文件缩放并处理为封面位图
	 */
	public Bitmap decodeCover(final BookshelfItem art) {
		// Decodes from the book file path; a null path gives null. When no thumbnail is recorded,
		// the cache path goes into the database before decoding starts.
		String coverPath = BookshelfUtils.getBookFilePath(art.path);
		if (coverPath == null)
			return null;

		if (TextUtils.isEmpty(art.thumbnailPath)) {
			this.fileIndex.updateBookCover(art.path, BookshelfUtils.toCachePath(art.path));
		}

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inJustDecodeBounds = false;

		Bitmap cover = BitmapFactory.decodeFile(coverPath, op);
		if (cover == null) {
			Logger.log(" null error " + coverPath);
			return null;
		}

		// A bitmap of exactly cover size is returned as is; otherwise a filtered copy scaled to
		// cover size is returned.
		if (cover.getWidth() == getCoverWidth() && cover.getHeight() == getCoverHeight()) {
			return cover;
		} else {
			Bitmap result = Bitmap.createScaledBitmap(cover, getCoverWidth(), getCoverHeight(), true);
			BitmapUtils.ignoreBitmaps(cover, result);
			return result;
		}
	}

	/*缩放图片*/
	public Bitmap scaleBitmap(final BookshelfItem art, Bitmap coverBitmap) {
		if (coverBitmap == null) {
			Logger.log(" null error bimap is null");
			return null;
		}
		// Returns the same object when sizes already match, so callers cannot assume they got a
		// new bitmap.
		if (coverBitmap.getWidth() == getCoverWidth() && coverBitmap.getHeight() == getCoverHeight()) {
			return coverBitmap;
		} else {
			//图片缩放
			return Bitmap.createScaledBitmap(coverBitmap,getCoverWidth(), getCoverHeight(), true);
		}
	}
	
	public Bitmap decodeFileCover(final BookshelfItem art, String coverPath) {
		// A missing file gives null before any decode is attempted.
		if (!new File(coverPath).exists())
			return null;

		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inJustDecodeBounds = false;

		Bitmap cover = BitmapFactory.decodeFile(coverPath, op);
		if (cover == null) {
			Logger.log(" null error " + coverPath);
			return null;
		}

		if (cover.getWidth() == getCoverWidth() && cover.getHeight() == getCoverHeight()) {
			return cover;
		} else {
			Bitmap result = Bitmap.createScaledBitmap(cover, getCoverWidth(), getCoverHeight(), true);
			BitmapUtils.ignoreBitmaps(cover, result);
			return result;
		}
	}

	/**
	 * File layout, all big-endian ints: three zeros, config index, row bytes, height, width,
	 * length, then length raw pixel bytes. The length field holds rowBytes*height.
	 */
	private void writeBitmap(Bitmap image, DataOutputStream outputStream) throws IOException {
		// Locks the shared instance because pixelBuffer and pixelBytes are also used by
		// readBitmap. Example for a 120x160 RGB_565 bitmap: rowBytes 240, length 38,400, plus a
		// 32-byte header gives a 38,432-byte file.
		synchronized (instance) {
			// 文件头：三个保留整数、配置、行字节数、高、宽、像素数据长度
			outputStream.writeInt(0);
			outputStream.writeInt(0);
			outputStream.writeInt(0);
			outputStream.writeInt(configToIndex(image.getConfig()));

			outputStream.writeInt(image.getRowBytes());
			outputStream.writeInt(image.getHeight());
			outputStream.writeInt(image.getWidth());

			int length = image.getRowBytes() * image.getHeight();

			if (pixelBuffer == null || length > pixelBuffer.capacity()) {
				pixelBuffer = ByteBuffer.allocate(length);
			}
			outputStream.writeInt(length);

			// The buffer is reused, so its position is set to 0 before the copy.
			// copyPixelsToBuffer advances the position, so it is reset again before get.
			pixelBuffer.position(0);
			image.copyPixelsToBuffer(pixelBuffer);

			if (pixelBytes == null || length > pixelBytes.length) {
				pixelBytes = new byte[length];
			}

			pixelBuffer.position(0);
			pixelBuffer.get(pixelBytes, 0, length);
			outputStream.write(pixelBytes, 0, length);
			outputStream.flush();
		}
	}
	/**
	 * 在矩形区域内居中绘制最多两行文字，第二行放不下时以省略号结尾
	 */
	public void drawWrappedText(Canvas c, String text, Rect r, Paint p) {
		// Each of up to two lines takes the longest prefix narrower than the rectangle, trying
		// shorter ones from the full text, and centres it. If text is still left after line two's
		// prefix and more than one character fits, the last fitting character becomes "..." and
		// the line starts at the left edge. The loop stops when nothing fits. Baselines are top +
		// (textSize + 1dp) * line.
		for (int line = 0; line < 2; line++) {
			int i = 0;
			int tw = 0;
			for (i = text.length(); i > 0; i--) {
				tw = (int) (p.measureText(text, 0, i));
				if (tw < r.width())
					break;
			}

			int x = (r.width() - tw) / 2;
			int ypos = (int) (r.top + (p.getTextSize() + AppUtils.dpToPxInt(1)) * line);

			{
				String substring = text.substring(0, i);
				if (line == 1 && i < text.length() && i > 1) {
					substring = text.substring(0, i - 1) + "...";
					x = 0;
				} else if (i <= 0)
					break;
				c.drawText(substring, r.left + x, ypos, p);
			}

			text = text.substring(i);
		}
	}

	public Bitmap readCoverFile(File f) {
		// Returns null for a missing file or for any exception while reading, which is printed;
		// both streams are closed either way.
		if (f == null || !f.exists())
			return null;

		DataInputStream inputStream = null;
		FileInputStream fileInputStream = null;

		Bitmap bitmap = null;

		try {
			fileInputStream = new FileInputStream(f);
			inputStream = new DataInputStream(fileInputStream);
			bitmap = readBitmap(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(inputStream);
			StreamUtil.closeQuietly(fileInputStream);
		}

		return bitmap;
	}

	public final Bitmap getCover(BookshelfItem art, int widh, int height) {
		// An empty newBookName means the item's own title is used for any overlay.
		return getCoverBitmap(art, "", widh, height);
	}

	public Bitmap getCoverBitmap(BookshelfItem art, String newBookName, int width, int height) {
		if (art == null)
			return null;

		Bitmap bitmap = null;
		boolean hasDefaultTitle = false;

		// Items that are not shelfKind 2 try the cached cover first, creating it if needed; when
		// that gives nothing, the style drawable is used and flagged for a title.
		if (isLocalFormat(art))
			bitmap = getInstance().loadCachedCover(art, true);

		if (bitmap == null) {
			BitmapDrawable bd = (BitmapDrawable) getCoverDrawable(art);
			if (bd != null)
				bitmap = bd.getBitmap();
			hasDefaultTitle = true;
		}

		try {
			if (bitmap != null) {
				Bitmap button = null;
				// A default bitmap of matching size is copied as a mutable RGB_565 bitmap, so the
				// title is drawn on the copy and not on the resource's bitmap. A size mismatch
				// yields a scaled copy instead.
				if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
					if (hasDefaultTitle)
						button = bitmap.copy(Config.RGB_565, true);
				} else {
					button = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}

				if (button != null)
					bitmap = button;
				// Titles are drawn only on default-sourced covers; a non-empty newBookName
				// replaces the item's title. Any exception makes the method return null.
				if (hasDefaultTitle && ((art != null && art.path != null) || !TextUtils.isEmpty(newBookName))) {
					Paint p = new Paint();
					p.setColor(Color.BLACK);
					p.setAntiAlias(true);
					p.setTextSize(AppUtils.spToPxSafe(9));
					Canvas c = new Canvas(bitmap);
					if (TextUtils.isEmpty(newBookName))
						drawWrappedText(c, BookShelfEditPanel2.getBookTitle(art), createTextRect(bitmap.getWidth(), bitmap.getHeight()), p);
					else
						drawWrappedText(c, newBookName, createTextRect(bitmap.getWidth(), bitmap.getHeight()), p);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bitmap;
	}

	public Bitmap loadCachedCover(BookshelfItem item, boolean create) {
		// With create set, a missing cache file triggers createCover, and existence is checked
		// again before reading.
		String fileName = BookshelfUtils.toCachePath(item.path);
		File coverFile = new File(fileName);

		if (!coverFile.exists()) {
			if (create)
				createCover(item);
			else
				return null;

		}

		return (coverFile.exists()) ? readCoverFile(coverFile) : null;
	}

	public Bitmap loadCoverFromPath(String path) {
		File coverFile = new File(path);
		boolean valid = coverFile.exists();
		if (!valid)
			return null;

		if (valid && coverFile.exists())
			return readCoverFile(coverFile);

		return null;
	}

	public Drawable getCoverDrawable(BookshelfItem item) {
		// For shelfKind 2: coverType 0 to 5 gives a built-in cover, 6 loads the file at coverUrl
		// (which may give null), and above 100 uses getDefaultCover (only 101 gives a drawable).
		// Any other item gets the generic default.
		if (item != null && item.shelfKind == 2) {
			int coverType = item.coverType;
			if (coverType > -1 && coverType <= 5) {
				return getDefaultCover(coverType);
			} else if (coverType == 6/*自定义*/) {
				return loadFileDrawable(item.coverUrl);
			} else if (coverType > 100) {
				return getDefaultCover(coverType);
			}
		}

		return getDefaultCoverDrawable();
	}

	public Bitmap readBitmap(DataInputStream inputStream) throws IOException, ClassNotFoundException {
		Bitmap bitmap = null;
		if (inputStream == null)
			return null;

		// Reads the header written by writeBitmap and ignores row bytes. A single read call fills
		// pixelBytes, and the count it returns is what goes into pixelBuffer. A bitmap wider or
		// taller than three times the target is shrunk by an integer factor; for a target of 100
		// and a 350x450 image, scale = max(3,4) = 4, giving 87x112. Any Throwable is logged and
		// the bitmap built so far is returned.
		synchronized (instance) {
			try {
				// 跳过三个保留整数
				inputStream.readInt();
				inputStream.readInt();
				inputStream.readInt();
				Config config = indexToConfig(inputStream.readInt());
				// 行字节数，不使用
				inputStream.readInt();
				int height = inputStream.readInt();
				int width = inputStream.readInt();
				int archSize = inputStream.readInt();
				if (archSize > MAX_CACHE_FILE_SIZE)
				{
					Logger.log("Cache file size error! + size " + archSize + " max size " + MAX_CACHE_FILE_SIZE);
					return null;
				}

				if (width > 0 && height > 0) {
					if (pixelBytes == null || archSize > pixelBytes.length) {
						pixelBytes = new byte[archSize];
					}

					int pixelBufferSize = inputStream.read(pixelBytes);

					if (pixelBufferSize > 0) {
						if (pixelBuffer == null || archSize > pixelBuffer.capacity()) {
							pixelBuffer = ByteBuffer.allocate(archSize);
						}

						pixelBuffer.position(0);
						pixelBuffer.put(pixelBytes, 0, pixelBufferSize);
						pixelBuffer.position(0);

						bitmap = Bitmap.createBitmap(width, height, config);
						bitmap.copyPixelsFromBuffer(pixelBuffer);

						int targetWidth = (int) ResourceUtil.getDimension2(R.dimen.book_shelf_cover_width);
						int targetHeight = (int) ResourceUtil.getDimension2(R.dimen.book_shelf_cover_width);
						if (width > targetWidth * 3 || height > targetHeight * 3) {
							int scale = Math.max(width / targetWidth, height / targetHeight);
							if (scale > 1) {
								Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width / scale, height / scale, true);
								if (scaledBitmap != null) {
									BitmapUtils.recycleBitmap(bitmap);
									bitmap = scaledBitmap;
								}
							}
						}
					}
				}
			} catch (Throwable e) {
				Logger.log(e);
			}
			return bitmap;
		}
	}

	public int getCoverHeight() {
		// getCoverHeight and getCoverWidth measure the default cover drawable once; those sizes
		// define every generated cover.
		if (defaultCoverHeight == 0) {
			BitmapDrawable d = (BitmapDrawable) getDefaultCoverDrawable();
			defaultCoverWidth = d.getBitmap().getWidth();
			defaultCoverHeight = d.getBitmap().getHeight();
		}
		return defaultCoverHeight;
	}

	public int getCoverStyle(BookshelfItem item) {
		// Gives coverType 0 to 6 for shelfKind 2 and -1 otherwise; getCoverPath puts this value in
		// the folder hash.
		if (item != null && item.shelfKind == 2) {
			int coverType = item.coverType;
			if (coverType > -1 && coverType <= 6) {
				return coverType;
			}
		}
		return -1;
	}

	public int getCoverWidth() {
		if (defaultCoverWidth == 0) {
			BitmapDrawable d = (BitmapDrawable) getDefaultCoverDrawable();
			defaultCoverWidth = d.getBitmap().getWidth();
			defaultCoverHeight = d.getBitmap().getHeight();
		}
		return defaultCoverWidth;
	}

	public Drawable loadFileDrawable(String filePath) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			// Chooses the sample size from the formatted size text: "250KB" gives 4, "80KB" gives
			// 1, and text without "KB" gives 4. The decoded image is centre-cropped to the cover
			// aspect and then scaled to the dp-converted cover size. A failed decode returns null.
			String fileSizeText = getFileSizeText(filePath);
			if (fileSizeText.contains("KB")) {

				float f = Float.valueOf(fileSizeText.replaceAll("KB", ""));

				if (f > 100)
					decodeOptions.inSampleSize = 4;
				else
					decodeOptions.inSampleSize = 1;
			} else
				decodeOptions.inSampleSize = 4;
			Bitmap bitmap = BitmapFactory.decodeFile(filePath, decodeOptions);

			Bitmap newBitmap = cropToAspect(bitmap);
			if (newBitmap == null)
				return null;
			BitmapUtils.ignoreBitmaps(bitmap, newBitmap);
			drawable = new BitmapDrawable(newBitmap);

			drawable = scaleDrawable(drawable, AppUtils.dpToPxInt(getCoverWidth()), AppUtils.dpToPxInt(getCoverHeight()));
		}
		return drawable;
	}

	public final Drawable getDefaultCoverDrawable() {
		// Fetched from resources on every call, not cached.
		return ApplicationInit.appContext.getResources().getDrawable(R.drawable.shelf_default_cover);
	}

	public static Drawable scaleDrawable(Drawable drawable, int w, int h) {
		// Renders the drawable into a bitmap at its intrinsic size, passes the drawable to
		// recycleDrawable, and scales by w/width and h/height. Example: 90x120 to 180x240 uses
		// factors 2 and 2.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldbmp = drawableToBitmap(drawable);
		BitmapUtils.recycleDrawable(drawable);
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(oldbmp, 0, 0, width, height, matrix, true); // 耗时
		BitmapUtils.ignoreBitmaps(oldbmp, newBitmap);
		return new BitmapDrawable(newBitmap);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) { // 获得Drawable对象的宽和高
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Uses ARGB_8888 unless the drawable reports itself opaque, in which case RGB_565 is used.
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	public Bitmap composeCover(BookshelfItem folder, ArrayList<BookshelfItem> childs, boolean createNew) {
		// With createNew, any existing cover file for this folder is returned. Without it, only a
		// file matching the current children hash is returned. Otherwise the cover is drawn,
		// saved, and returned unrecycled, so the caller owns it. An empty child list gives null.
		String folderPath = getCoverPath(folder, childs, createNew);
		if (TextUtils.isEmpty(folderPath))
			return null;
		
		File f = new File(folderPath);
		if (f.exists())
			return readCoverFile(f);

		if (childs == null)
			childs = folder.getChildren();
		ensureBookCovers(folder, childs);
		// 以上保证子文件已生成封面
		// 以下获取合并后的封面
		String cachePath = getCoverPath(folder, childs, false);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		Bitmap coverImage = Bitmap.createBitmap(getCoverWidth(), getCoverHeight(), Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(coverImage);
		
		int len = childs.size();
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(AppUtils.spToPxSafe(6));

		for (int index = 0; index < len; index++) {
			if (index >= 4)
				break;

			BookshelfItem son = childs.get(index);
			String title = BookShelfEditPanel2.getBookTitle(son);
			Bitmap bitmap = ((BitmapDrawable) getInstance().getFolderCover()).getBitmap();;				
			Rect r = createTextRect(bitmap.getWidth(), bitmap.getHeight());
			r.left += getCoverOffsetX(index + 1);
			r.right += getCoverOffsetX(index + 1);
			r.top += getCoverOffsetY(index + 1);
			r.bottom += getCoverOffsetY(index + 1);
			if (son.isFolder()) {
				// Child folder art is drawn at its native size here, not stretched as in
				// drawBookCover.
				c.drawBitmap(bitmap, getCoverOffsetX(index + 1), getCoverOffsetY(index + 1), null);
				drawWrappedText(c, title, r, p);				
			} else {
				Resources rs = ApplicationInit.appContext.getResources();
				Bitmap nbitmap = ((BitmapDrawable) rs.getDrawable(R.drawable.cover_background_min)).getBitmap();
				c.drawBitmap(nbitmap, getCoverOffsetX(index + 1), getCoverOffsetY(index + 1), null);

				Bitmap image = null;
				boolean hasDefaultTitle = false;

				if (isLocalFormat(son))
					image = getInstance().loadCachedCover(son, true);

				try {
					if (image == null) {
						hasDefaultTitle = true;
						BitmapDrawable bd = (BitmapDrawable) getInstance().getCoverDrawable(son);
						image = bd.getBitmap();
					}

					Matrix m = new Matrix();
					// Scales the image to the tile minus 6dp and shifts it 3dp into the slot,
					// leaving a 3dp border on each side.
					m.postScale((float) (bitmap.getWidth() - AppUtils.dpToPxInt(6)) / image.getWidth(), (float) (bitmap.getHeight() - AppUtils.dpToPxInt(6))
							/ image.getHeight());
					m.postTranslate(getCoverOffsetX(index + 1) + AppUtils.dpToPxInt(3), getCoverOffsetY(index + 1) + AppUtils.dpToPxInt(3));

					c.drawBitmap(image, m, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (hasDefaultTitle)
					drawWrappedText(c, title, r, p);
			}
		}
		try {				
			// The listing is cleared and the file found for this folder's prefix is deleted before
			// the new cover is saved under the hashed path.
			coverFileNames = null;
			String cached = getCoverPath(folder, childs, true);
			if (!TextUtils.isEmpty(cached))				
				new File(cached).delete();

			saveBitmapToPath(cachePath, coverImage);
		} catch (Exception e) {				
			e.printStackTrace();
		}
		
		return coverImage;
	}

	public String getCoverPath(BookshelfItem folder, ArrayList<BookshelfItem> childs, boolean older) {
		if (childs == null)
			childs = folder.getChildren();

		// A null or empty child list gives "". The file name prefix is built from the parent
		// path's hash and the folder's file name, so that covers for the same folder can be found
		// by prefix.
		if (childs == null || childs.size() == 0) {
			return "";
		} else {
			String fileName = "_" + folder.parentPath.hashCode() + folder.fileName + "_";
			if (older) {
				loadCoverFileNames();
				String filePath = BookshelfUtils.findFileName(fileName, coverFileNames);
				// Nothing found, or a listed file that no longer exists, means the listing is
				// stale, so it is reloaded once and searched again.
				if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
					coverFileNames = null;
					loadCoverFileNames();
					filePath = BookshelfUtils.findFileName(fileName, coverFileNames);
				}
				return filePath;
			} else {
				StringBuffer tag = new StringBuffer(2048);
				BookshelfCoverCache cache = BookshelfCoverCache.getInstance();
				int len = childs.size();
				// The tag covers the first four children: each path, then "_D" for a directory, or
				// "_O" or the style number plus imageUrl and thumbnailPath for other children.
				// Changing any of these changes the MD5 and therefore the file name.
				for (int index = 0; index < len; index++) {
					if (index >= 4)
						break;

					BookshelfItem art = childs.get(index);

					tag.append(art.path);
					if (art.existsAsDirectory())
						tag.append("_D");
					else {
						if (cache.isLocalFormat(art) && cache.hasCachedCover(art))
							tag.append("_O");
						else
							tag.append(cache.getCoverStyle(art));

						tag.append(art.imageUrl);
						tag.append(art.thumbnailPath);
					}
				}

				return BookshelfUtils.getCoverDir().getAbsolutePath() + "/_" + fileName + BookshelfUtils.md5(tag.toString()) + ".bpt";
			}
		}
	}

}
