/*
 * Picks the archive implementation by sniffing a file's leading bytes rather than its extension.
 * getFileType reads the first bytes and bytesToHex turns them into lowercase hex. detectFileType
 * then matches the uppercased hex against two known signatures, and createCompressFile builds a
 * RAR or ZIP reader with its mode set.
 */
package com.tormelin.browser.compressfile;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class CompressFileFactory {

	public static CompressFile createCompressFile(String fileName)
	{
		// Returns null for a missing, empty or unrecognised file. A RAR reader is returned without
		// opening checks; a ZIP reader only when its constructor succeeded and isOpen reports
		// true.
		String type = getFileType(fileName);
		if (type == null)
			return null;
		
		if (type.equals("rar"))
		{
			Logger.info("new RARCompressFile "+fileName);
			CompressFile rar = new RarCompressFile(fileName);
			rar.setMode(CompressFile.TYPE_RAR);
			return rar;
		}
		else if (type.equals("zip"))
		{
			Logger.info("new ZIPCompressFile "+fileName);
			ZipCompressFile zip = null;
			
			try
			{
				zip = new ZipCompressFile(fileName);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (zip != null && zip.isOpen())
			{
				zip.setMode(CompressFile.TYPE_ZIP);
				return zip;
			}
		}
		
		return null;
	}
	
	/**
     * 获取文件类型
     */
    public static final String getFileType(String path)
    {
        File f = new File(path);
        if (f.exists() == false)
            return null;

        FileInputStream fileInputStream = null;
        // Up to 50 bytes are read in one call. A read of 0 or -1 bytes leaves type null, and the
        // stream is closed in finally either way.
        byte[] bytes = new byte[50];

        String type = null;
        try
        {
            fileInputStream = new FileInputStream(f);
            if (fileInputStream.read(bytes) > 0) {
                type = detectFileType(bytes);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
        	StreamUtil.closeQuietly(fileInputStream);
        }
        return type;
    }
    
    public static final String bytesToHex(byte[] bytes)
    {
        StringBuilder builder = new StringBuilder();
        if (bytes != null && bytes.length > 0)
        {
            int v = 0;
            for (int i = 0; i < bytes.length; i++)
            {
                // Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" and
                // -1 becomes "ff". Null or empty input returns null.
                v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2)
                {
                    builder.append(0);
                }
                builder.append(hv);
            }
            return builder.toString();
        }
        return null;
    }
    
    public static final String detectFileType(byte[] bytes)
    {
        String type = null;
        // String.valueOf turns a null hex result into the text "null", which matches no signature.
        String enCodingBytes = String.valueOf(bytesToHex(bytes));
       
        Map<String, String> map = new HashMap<String, String>();
        map.put("zip", "504B0304");
        map.put("rar", "52617221");
        
        Iterator<Entry<String, String>> iter = map.entrySet().iterator();
        // The two signatures differ in their first byte, so at most one can match and HashMap
        // iteration order does not change the result.
        while (iter.hasNext())
        {
            Entry<String, String> entry = iter.next();
            String value = (String) entry.getValue();
            if (enCodingBytes.toUpperCase().startsWith(value))
            {
                return (String) entry.getKey();
            }
        }
        
        return type;
    }
}
