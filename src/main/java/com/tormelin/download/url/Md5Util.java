/*
 * Hashes strings through java.security.MessageDigest and renders the digest as hex. digest encodes
 * every digest byte with uppercase digits via bytesToHex and returns an empty string when the
 * algorithm is unavailable; digestSafe uses digestToHex, which encodes only the first 16 digest
 * bytes through HEX_TABLE and gives null on any exception.
 */
package com.tormelin.download.url;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/* 十六进制字符表 */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7',  
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };  
	/* digestToHex 使用的字符表 */
    private static final char[] HEX_TABLE = {};

	public static String digest(String str) {
		try {
			MessageDigest alga;
			alga = java.security.MessageDigest.getInstance("");
			alga.update(str.getBytes());
			byte[] digesta =alga.digest();
			return bytesToHex(digesta);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String digestSafe(String str) {
		try {
			return digestToHex(str.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String digestToHex(byte[] b){  
        StringBuilder sb = new StringBuilder(32);  
        try {  
            MessageDigest mDigest = MessageDigest.getInstance("");  
            mDigest.update(b);  
            byte[] buff = mDigest.digest();  
              
            for( int i = 0 ; i < 16; i++ ) {  
                int n = buff[i];  
                sb.append(HEX_TABLE[( n>>>4 ) & 0x0F]);  
                sb.append(HEX_TABLE[( n ) & 0x0F]);  
            }  
            return sb.toString();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  

    /**
     * Each byte becomes two characters, high nibble first. The & 0xF0 mask undoes sign extension,
     * so a negative byte such as 0xF0 yields 'F' then '0' instead of a negative index.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]);
            sb.append(HEX_DIGITS[(bytes[i] & 0x0F)]);
        }
        return sb.toString();
    }
}
