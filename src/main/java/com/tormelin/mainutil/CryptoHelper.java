/*
 * A lazily created singleton that forwards every string and StringBuffer encrypt, decrypt and
 * cache-clearing call to the StringCipher singleton. It keeps no state of its own apart from its
 * instance.
 */
package com.tormelin.mainutil;

import com.tormelin.changdulib.util.StringCipher;

public class CryptoHelper
{
	private static CryptoHelper instance;

	public static final CryptoHelper getInstance()
	{
		if (null == instance)
		{
			instance = new CryptoHelper();
		}
		return instance;
	}

	public String encrypt(String src)
	{
		return StringCipher.getInstance().encrypt(src);
	}

	public void encryptBuffer(StringBuffer src)
	{
		StringCipher.getInstance().encryptBuffer(src);
	}

	public String decrypt(String src)
	{
		return StringCipher.getInstance().decrypt(src);
	}

	public void decryptBuffer(StringBuffer src)
	{
		StringCipher.getInstance().decryptBuffer(src);
	}

	public void clearCache()
	{
		StringCipher.getInstance().clearCache();
	}
}
