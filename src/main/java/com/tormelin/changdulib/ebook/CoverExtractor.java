/*
 * Parses the book at the given path and returns its chapter count. When no text export with the
 * same base name exists under /temp, it also writes the cover into a covers directory and then
 * releases the parser.
 */
package com.tormelin.changdulib.ebook;

import java.io.File;
import java.io.IOException;
import com.tormelin.changdulib.storage.PathInfo;
import com.tormelin.changdulib.storage.StorageUtils;

//取封面用
public class CoverExtractor {

	public CoverExtractor(String filePath) {
		path = filePath;
	}
	private NdbBookParser parser = new NdbBookParser();
	private String path = null;	
	private final String coversDir = StorageUtils.getWritablePath("/covers") + "/";
	private int chapterCount = 0;
	public int parseChapters() {
		boolean existTxt = false;
		int startIndex = path.lastIndexOf("/");
		
		int dot = path.lastIndexOf(".");
		// This is the base name without its extension, and a dot only counts after the last slash.
		// So "/b/a.ndb" gives "a" and "/v1.0/book" gives "book".
		String fileName = path.substring(startIndex + 1, dot > startIndex ? dot : path.length());
		String exportTextFilePath = "/temp/" + fileName + ".txt";
		PathInfo exportFile = StorageUtils.resolveFile(exportTextFilePath, 0L);		
		existTxt = exportFile.isFileExists() || exportFile.isFallbackExists();
		
		chapterCount = NdbParser.parse(path,parser);
			
		if (!existTxt)
		{
			//把封面放到covers文件夹下
			File coversDirFile = new File(coversDir);			
			if (! coversDirFile.exists())
			{
				coversDirFile.mkdir();
			}					
			// A failed cover export is ignored, so the chapter count is still returned.
			try {
				parser.exportCover(coversDir + fileName);
			} catch (IOException e) {
			}
			
			NdbParser.release(path, parser);
		}
		
		return chapterCount;
	}
}
