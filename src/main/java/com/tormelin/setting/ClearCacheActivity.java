/*
 * Confirmation screen that deletes the app's cache folders and shows progress while it runs. The
 * static calculateCacheSize must run before this activity is created, because onCreate only
 * formats whatever totalSize already holds into the notice. On confirm, a background thread closes
 * the connection and clears the plugin temp and book caches. It then walks each configured cache
 * root and deletes through FileUtils with the filter from getCacheFilter. Both the size pass and
 * the delete pass fill keptPaths with files still on the bookshelf before filtering and drop the
 * map afterwards. Deletion progress, the cancel flag and completion flow through progressListener
 * and the static counters.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.cache.BookCacheUtils;
import com.tormelin.bookshelf.BookshelfUtils;
import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.connection.Connection;
import com.tormelin.connection.ConnectionManager;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.storage.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;

public class ClearCacheActivity extends BaseActivity 
{
	private static File tempFile = null;
	
	private String absolutePath;
	
	private String realPath;
	
	private TextView clearOkButton;
	
	private TextView cancelButton;
	
	/**
	 * Only key presence matters (keys equal values); it is null outside a
	 * collectKeptPaths/clearKeptPaths pair.
	 */
	private static HashMap<String, String> keptPaths;
	
	/**
	 * Filled by calculateCacheSize and used as the progress denominator during deletion.
	 */
	public static long totalSize;
	
	public static long clearedSize;
	
	/**
	 * Resets both counters and the deleteCancelled flag that the progress cancel button sets, so
	 * each run starts fresh.
	 */
	public static void calculateCacheSize(String absolutePath, String realPath) 
	{
		totalSize = 0;
		clearedSize = 0;
		
		FileUtils.deleteCancelled = false;
		FileUtils.cleanupEnabled = true;
		
		LinkedList<String> cachePath = getCachePath();
		
		collectKeptPaths();
		
		while (!cachePath.isEmpty()) 
		{
			String pathname = cachePath.removeFirst();
			
			// StorageUtils may give back an empty path for a root, which is skipped rather than
			// measured.
			if (StringUtil.isEmpty(pathname))
				continue;
			
			File file = new File(pathname);
			
			// Sized with the same filter builder the delete pass uses, so kept files are left out
			// of the total.
			totalSize += FileUtils.computeSize(file, getCacheFilter(pathname, absolutePath, realPath));
		}
		
		clearKeptPaths();
	}
	
	/**
	 * The rules depend on which configured root path ends with: root 0 keeps a few named
	 * directories, .apk and .so files and two specific files; root 1 keeps bookshelf files; root 2
	 * keeps default.jpg; roots 3 and 4 accept everything; any other root accepts nothing. The root
	 * 1 rule reads keptPaths, so the filter must only be used after collectKeptPaths and before
	 * clearKeptPaths.
	 */
	public static FileFilter getCacheFilter(final String path, final String absolutePath, final String realPath) 
	{
		final String[] cachePaths = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);
		return new FileFilter() {
			
			@Override
			public boolean accept(File file) 
			{
				if (file == null)
					return false;
				
				// 不删除传入的文件本身
				if (!TextUtils.isEmpty(absolutePath) && absolutePath.equals(file.getAbsolutePath()))
					return false;
				
				// realPath may contain doubled slashes, which are collapsed before comparing with
				// the file's absolute path.
				if (!TextUtils.isEmpty(realPath) && realPath.replace("//", "/").equals(file.getAbsolutePath()))
					return false;
				
				if (file.exists() && file.isFile()) 
				{
					if (!TextUtils.isEmpty(absolutePath) || !TextUtils.isEmpty(realPath)) 
					{
						String directory = null;
						
						if (!TextUtils.isEmpty(absolutePath)) 
						{
							tempFile = new File(absolutePath);
							directory = tempFile.getParent();
							
							tempFile = null;
						}
						else if (!TextUtils.isEmpty(realPath)) 
						{
							tempFile = new File(realPath.replace("//", "/"));
							directory = tempFile.getParent();
							
							tempFile = null;
						}
						
						// 同目录下的NDE文件不删除
						if (!TextUtils.isEmpty(directory) && directory.equals(file.getParent()))
						{
							// Example: with absolutePath /sd/books/a.txt, a file named NDE or
							// starting with /sd/books/a.NDE in /sd/books is kept.
							if (file.getName().equals("NDE")
									|| (!TextUtils.isEmpty(absolutePath) && file.getAbsolutePath().startsWith(absolutePath.replace(".txt", ".NDE")))
									|| (!TextUtils.isEmpty(realPath) && file.getAbsolutePath().startsWith(realPath.replace("//", "/").replace(".txt", ".NDE"))))
							{
								return false;
							}
						}
					}
				}
				
				// The array length checks keep the filter from indexing past a shorter configured
				// cachePath array.
				if (cachePaths.length > 0 && path.endsWith(cachePaths[0])) 
				{	
					if (file.isDirectory() && (file.getAbsolutePath().endsWith("/colorscheme") || file.getAbsolutePath().endsWith("/magazineAd") || file.getAbsolutePath().endsWith("/backup")))
						return false;
					else if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".apk"))
						return false;
					else if (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(".so"))
						return false;
					else if (file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv"))
						return false;
					else if (file.isFile() && file.getAbsolutePath().endsWith("/download/adv/91xmks.adv.img"))
						return false;
					else
						return true;
				}
				else if (cachePaths.length > 1 && path.endsWith(cachePaths[1])) 
				{	
					String fileName = BookshelfUtils.getShowName(file.getName());
					// 书架上仍在使用的文件不删除
					return null == keptPaths.get(fileName) && null == keptPaths.get(file.getAbsolutePath());
				}
				else if (cachePaths.length > 2 && path.endsWith(cachePaths[2])) 
					return !file.getAbsolutePath().endsWith("/default.jpg");
				else if (cachePaths.length > 3 && path.endsWith(cachePaths[3])) 
				{	
					return true;
				}
				else if (cachePaths.length > 4 && path.endsWith(cachePaths[4])) 
				{	
					return true;
				}
				
				// A path under none of the configured roots is never accepted.
				return false;
			}
		};
	}
	
	public static LinkedList<String> getCachePath() 
	{
		LinkedList<String> cachePathList = new LinkedList<String>();
		String[] cachePath = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);
		
		for (int i = 0; i < cachePath.length; i++) 
		{
			String pathname = StorageUtils.getAbsolutePath(cachePath[i]);
			
			cachePathList.add(pathname);
		}
		
		return cachePathList;
	}
	
	private static void clearKeptPaths() 
	{
		keptPaths = null;
	}
	
	/**
	 * A failure to close is logged and the clearing thread carries on.
	 */
	private void releaseResources()
	{
		Connection conn = ConnectionManager.getConnection();
		
		try 
		{
			conn.close();
		} 
		catch (Exception e) 
		{
			Logger.error(e);
		}
	}
	
	// 收集书架上仍在使用的文件，清理时保留
	private static void collectKeptPaths() 
	{
		try 
		{
			// Replaced on each call, so entries from an earlier pass do not carry over.
			keptPaths = new HashMap<String, String>(1024);
			FileFilter bookshelfFilter = new FileFilter() {
	            @Override
	            public boolean accept(File pathname) 
	            {
	            	String[] bookShelfFilter = ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter);
	            	
	            	for (int i = 0; i < bookShelfFilter.length; i++) 
	            	{
						if (pathname.getAbsolutePath().endsWith(bookShelfFilter[i])) 
							return false;
					}
	            	
	                return true;
	            }
	        };
			
			// Entries whose path ends with a bookShelfFilter suffix are excluded from the walk.
			LinkedList<File> fileList = FileUtils.listFilesBreadthFirst(new File(StorageUtils.ensureSdcardAppDir()), bookshelfFilter);
	        
	        while (!fileList.isEmpty()) 
	        {
	    	  	File file = fileList.removeFirst();
	    	  	
	    	  	if (file.isFile()) 
	    	  	{
					// A bookshelf file keeps two derived paths, its cache path and its cover path.
					String coverFileName = BookshelfUtils.toCachePath(file.getAbsolutePath());
					keptPaths.put(coverFileName, coverFileName);
					
					String dramaFileName = BookshelfUtils.getCoverPath(file.getAbsolutePath());
					keptPaths.put(dramaFileName, dramaFileName);
				}
	    	  	else if (file.isDirectory())
	    	  	{
	    	  		// For a directory, the cover path that the cover cache reports for that item
	    	  		// is kept.
	    	  		String cloudCover = BookshelfCoverCache.getInstance().getCoverPath(new BookshelfItem(file.getAbsolutePath()), null, true);
	    	  		keptPaths.put(cloudCover, cloudCover);
	    	  	}
			}
		} 
		catch (Exception e) 
		{
			// An exception leaves keptPaths only partly filled, so the filter then keeps fewer
			// files.
			Logger.d(e);
		}
	}
	
	private FileUtils.FileDeleteCallback progressListener = new FileUtils.FileDeleteCallback() 
	{
		@Override
		public void onPrepare() 
		{
		}
		
		@Override
		public void onFileDeleted(String path, long size) 
		{
			clearedSize += size;
			
			// Example: totalSize 200 and clearedSize 50 give 25; clearedSize 250 is capped at 100;
			// a totalSize of 0 gives 100 without dividing.
			final int progress = (totalSize == 0 ? 100 : (int) (clearedSize * 100L / totalSize)) >= 100 ? 100 : (int) (clearedSize * 100L / totalSize);
			
			// The callback runs on the deleting thread, so the view updates are posted to the UI
			// thread.
			runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					((ProgressBar) findViewById(R.id.pgb_clear)).setProgress(progress);
					((TextView) findViewById(R.id.tv_clear_pg)).setText(progress + "%");
				}
			});
		}
		
		@Override
		public void onFinish() 
		{
			// Closes the screen from the background thread once every root has been processed.
			ClearCacheActivity.this.finish();
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				case R.id.btn_clear_ok:
					{
						findViewById(R.id.layout_clear_notice).setVisibility(View.INVISIBLE);
						findViewById(R.id.layout_clear_pg).setVisibility(View.VISIBLE);
						
						if (cancelButton != null) 
						{
							// Moves focus to the progress cancel button so key or remote input
							// reaches it.
							cancelButton.requestFocus();
							cancelButton.requestFocusFromTouch();
						}
						
						new Thread(new Runnable() 
						{
							@Override
							public void run() 
							{
								if (progressListener != null)
									progressListener.onPrepare();
								
								releaseResources();

								NdDataHelper.clearPlugInTmp();
								BookCacheUtils.clearCache();

								LinkedList<String> cachePath = getCachePath();
								while (!cachePath.isEmpty()) 
								{
									String pathname = cachePath.removeFirst();
									if (pathname == null) 
										continue;
									// Kept paths are rebuilt for each root because the delete pass
									// can change the bookshelf folders between roots.
									collectKeptPaths();
									
									FileUtils.deleteWithCallback(new File(pathname), getCacheFilter(pathname, absolutePath, realPath), progressListener);
									
									clearKeptPaths();
								}
								
								if (progressListener != null)
									progressListener.onFinish();
							}
						}).start();
					}
					break;
	
				case R.id.btn_clear_cancle:
					finish();
					break;
				
				case R.id.btn_pg_cancel:
					// Only sets the flag; the screen stays until the delete thread calls onFinish.
					FileUtils.deleteCancelled = true;
					break;
			}
		}
	};
	
	@Override
	protected void enterAnimation() 
	{
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	protected void exitAnimation() 
	{
		
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cache_clear);
		
		getWindowManager().getDefaultDisplay();
		
		absolutePath = getIntent().getStringExtra("absolutePath");
		realPath = getIntent().getStringExtra("real_path");
		
		clearOkButton = (TextView) findViewById(R.id.btn_clear_ok);
		clearOkButton.setOnClickListener(clickListener);
		
		findViewById(R.id.btn_clear_cancle).setOnClickListener(clickListener);
		// 取消清理缓存线程。
		cancelButton = (TextView) findViewById(R.id.btn_pg_cancel);
		cancelButton.setOnClickListener(clickListener);
		
		// Shows whatever totalSize holds now, so it reads 0 unless calculateCacheSize ran first.
		String text = String.format(getString(R.string.tv_clear_notice), FileUtils.formatFileSize(totalSize));
		TextView tvNotice = (TextView) findViewById(R.id.tv_clear_notice);
		tvNotice.setText(text);
	}
}
