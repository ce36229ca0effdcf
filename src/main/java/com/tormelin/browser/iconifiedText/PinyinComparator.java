/*
 * Orders IconifiedFileItem entries by name or by update time, chosen by the sort type passed to
 * the constructor. For name order (type 0) it loads 20902 shorts from a raw resource, one for each
 * character from U+4E00 to U+9FA5, and compares those characters by their table values. Type 2
 * sorts by update time ascending, type 1 descending, and any other type treats every pair as
 * equal.
 */
package com.tormelin.browser.iconifiedText;

import android.content.res.Resources;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Comparator;

public class PinyinComparator implements Comparator<Object> {
	private short[] pinyinTable = null;
	private int sortMode = 0;
	/**
	 * Equals 0x9FA5 − 0x4E00 + 1, one entry for each character that comparePinyin looks up.
	 */
	private static final int PINYIN_COUNT = 20902;

	public PinyinComparator(int sortType) {
		sortMode = sortType;
		if (sortType == 0) {
			try {
				pinyinTable = new short[PINYIN_COUNT];
				loadPinyinTable();
			} catch (Exception e) {
				// If an exception escapes loading, the table is null and mode 0 then treats every
				// pair as equal.
				pinyinTable = null;
			}
		}
	}

	private void loadPinyinTable() {
		DataInputStream dataInput = null;
		try {
			int i = 0;
			dataInput = new DataInputStream(new BufferedInputStream(ApplicationInit.appContext.getResources().openRawResource(R.raw.pinyin)));
			// A short read ends the loop with an IOException that is only printed, and the
			// remaining entries stay 0.
			for (i = 0; i < PINYIN_COUNT; i++) {
				pinyinTable[i] = dataInput.readShort();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(dataInput);
		}
	}

	private int comparePinyin(String str1, String str2) {
		int i;
		int max1 = str1.length();
		int max2 = str2.length();
		int max = (max1 > max2) ? max2 : max1;
		int ch1, ch2;
		// Compares character by character up to the shorter length; when one string is a prefix of
		// the other, the shorter one sorts first.
		for (i = 0; i < max; i++) {
			if (str1.charAt(i) == str2.charAt(i))
				continue;
			ch1 = (int) str1.charAt(i);
			ch2 = (int) str2.charAt(i);
			// Two CJK characters with different table values are ordered by those values, and
			// equal values fall back to the code point difference.
			if (ch1 >= 0x4E00 && ch1 <= 0x9FA5 && ch2 >= 0x4E00 && ch2 <= 0x9FA5)
				return pinyinTable[ch1 - 0x4E00] != pinyinTable[ch2 - 0x4E00]
						? (pinyinTable[ch1 - 0x4E00] > pinyinTable[ch2 - 0x4E00] ? 1 : -1) : ch1 - ch2;
			// 汉字排在非汉字之后
			if ((ch1 >= 0x4E00 && ch1 <= 0x9FA5) && !(ch2 >= 0x4E00 && ch2 <= 0x9FA5)) {
				return 1;
			}
			if (!(ch1 >= 0x4E00 && ch1 <= 0x9FA5) && (ch2 >= 0x4E00 && ch2 <= 0x9FA5)) {
				return -1;
			}
			// Letters compare without regard to case, with uppercase first on a tie. 'B' against
			// 'a' lowers B to 'b' and returns 1, while 'A' against 'a' restores 'A' and returns 65
			// − 97 = −32.
			if (ch1 >= 'A' && ch1 <= 'Z' && ch2 >= 'a' && ch2 <= 'z') {
				ch1 += 32;
				if (ch1 == ch2) {
					ch1 = str1.charAt(i);
				}
			}
			if (ch2 >= 'A' && ch2 <= 'Z' && ch1 >= 'a' && ch1 <= 'z') {
				ch2 += 32;
				if (ch1 == ch2) {
					ch2 = str2.charAt(i);
				}
			}
			return ch1 - ch2;
		}
		return max1 - max2;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		// A null argument makes the pair compare as equal.
		if (obj1 == null || obj2 == null)
			return 0;
		if (obj1 == obj2)
			return 0;
		String filename1 = null;
		String filename2 = null;

		switch (sortMode) {
		case 0:
			if (pinyinTable == null) {
				return 0;
			}
			if (obj1 instanceof IconifiedFileItem && obj2 instanceof IconifiedFileItem) {
				filename1 = ((IconifiedFileItem) obj1).getName();
				filename2 = ((IconifiedFileItem) obj2).getName();
			}
			return comparePinyin(filename1, filename2);
		case 2:
			long time1, time2;
			time1 = ((IconifiedFileItem) obj1).getUpdateTime();
			time2 = ((IconifiedFileItem) obj2).getUpdateTime();
			return Long.compare(time1, time2);
		case 1:
			// The arguments are swapped so that newer update times come first.
			time1 = ((IconifiedFileItem) obj2).getUpdateTime();
			time2 = ((IconifiedFileItem) obj1).getUpdateTime();
			return Long.compare(time1, time2);
		}
		return 0;
	}
}
