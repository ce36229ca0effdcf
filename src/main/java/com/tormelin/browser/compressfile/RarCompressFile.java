/*
 * Implements the archive operations for RAR files over RARFile instances obtained per archive
 * path. Entry listings come from getArchivedFiles and are filtered by the image, text and HTML
 * suffix arrays. Extraction writes an entry either to a temp path or to a given destination. Both
 * extraction methods are synchronized on the instance, so concurrent calls on one object run one
 * at a time.
 */
package com.tormelin.browser.compressfile;

import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.unrar.RARFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RarCompressFile extends CompressFile {

	public RarCompressFile(String path) {
		super(path);
	}
	
	/**
	 * Maps an archive path to a cache directory under temp/rar_cache that mirrors the path without
	 * its storage root; empty input logs and returns an empty string.
	 */
	public static String getCacheDir(String srcFilePath){
		if(TextUtils.isEmpty(srcFilePath)){
			Logger.error("input path is empty!");
			return "";
		}
		
		return StorageUtils.getWritablePath("/temp/rar_cache"+StorageUtils.stripBaseRoot(srcFilePath));
	}
	
	public static String getCacheFilePath(String path,String entryPath){
		
		return  StorageUtils.getWritablePath(getCacheDir(path) + "/" + entryPath);
	}

	/**
	 * Returns true without extracting when the destination exists and isOverWrite is false;
	 * otherwise it deletes the old file or creates missing parent directories first. Empty
	 * arguments or any exception give false.
	 */
	public synchronized boolean extractFileTo(String fileName,String destFilePath,boolean isOverWrite) {
		try {
			if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(destFilePath)) {
				File destFile = new File(destFilePath);
				if (destFile.exists()) {
					if(isOverWrite){
						destFile.delete();
					}else {
						return true;
					}
				}else {
					destFile.getParentFile().mkdirs();
				}
				RARFile rar = RARFile.getInstance(this.path);
				rar.extractFile(fileName,destFilePath);
				
				return true;
			}	
		} catch (Exception e) {
			Logger.printException(e);
		}
		
		return false;
	}
	
	@Override
	public synchronized String extractFile2(String fileName,boolean isOverWrite) {
		
		try {
			// Entries with a .. path segment are refused with null before any file is written.
			if (hasParentSegment(fileName)) {
				Logger.error("invalid entry name: " + fileName);
				return null;
			}
			RARFile rar = RARFile.getInstance(this.path);
			// Backslash separators in entry names are turned into the platform separator for the
			// temp path.
			String savedPath = StorageUtils.resolveFile("/temp/"+fileName.replace("\\", File.separator),10L).getPath();
			File saveFile = new File(savedPath);
			if(!saveFile.getParentFile().exists()){
				saveFile.getParentFile().mkdirs();
			}
			
			rar.extractFile(fileName,savedPath);
			
			return savedPath;			
		} catch (Exception e) {
			Logger.printException(e);
		}
		
		return null;
	}


	/**
	 * Splits on forward and back slashes and trims each part, so "a/../b" gives true while "a..b"
	 * gives false because it is a single segment.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ArrayList<String> getEntryNames() {
		try {
			return RARFile.getInstance(this.path).getArchivedFiles();
		} catch (FileNotFoundException e) {
			Logger.printException(e);
		}catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}
	
    @Override
    public ArrayList<String> getReadableFiles()
    {
        ArrayList<String> zippedNames=null;
        ArrayList<String> readableNames = null;
	    try {
			zippedNames = RARFile.getInstance(this.path).getArchivedFiles();
	        if (zippedNames != null && zippedNames.size() > 0) {
	            readableNames = new ArrayList<String>();
	            for (int i = 0; i < zippedNames.size(); i++)
	            {
	                if( AppUtils.endsWithAnySuffix(zippedNames.get(i),R.array.fileEndingImage)
	                    || AppUtils.endsWithAnySuffix(zippedNames.get(i),R.array.fileEndingText)
	                    || AppUtils.endsWithAnySuffix(zippedNames.get(i),R.array.fileEndingHTML) ){
	                    readableNames.add(zippedNames.get(i));
	                }
	            }
	        }
		} catch (FileNotFoundException e) {
			Logger.printException(e);
		} catch (Error e){
			Logger.printException(e);
		}
		 return readableNames;
    }

	@Override
	public ArrayList<String> getImageFiles() {
		try {
			ArrayList<String> zippedNames = RARFile.getInstance(this.path).getArchivedFiles();
			ArrayList<String> imageNames = null;
	       
	        if (zippedNames != null && zippedNames.size() > 0) {
	        	imageNames = new ArrayList<String>();
	            for (int i = 0; i < zippedNames.size(); i++)
	            {
	            	if(AppUtils.endsWithAnySuffix(zippedNames.get(i),R.array.fileEndingImage))
	                	imageNames.add(zippedNames.get(i));
	            }
	        }
	        return imageNames;
		} catch (FileNotFoundException e) {
			Logger.printException(e);
		}
		return null;
	}
	
}
