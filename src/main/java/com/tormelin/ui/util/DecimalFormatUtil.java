/*
 * Formats an amount held in hundredths as a decimal with at most two fraction digits, trailing
 * zeros dropped: 12345 gives 123.45, 1230 gives 12.3, 1200 gives 12.
 */
package com.tormelin.ui.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalFormatUtil {
	static DecimalFormat formatter = new DecimalFormat("0.##");
	
	public static String formatInt(int price) {
		BigDecimal p = BigDecimal.valueOf(price, 2);
		return formatter.format(p);
	}
	
	public static String formatLong(long price)
	{
		BigDecimal p = BigDecimal.valueOf(price, 2);
		return formatter.format(p);
	}
}
