/*
 * Message popup titled with the sneak_preview string, showing content in a light or dark theme.
 * Message alignment is on only when the typeset_chinese boolean resource is false.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;

import com.tormelin.R;
import com.tormelin.frame.popup.MessagePopup;
import com.tormelin.ui.util.ResourceUtil;

public class SneakPreviewDialog extends MessagePopup{

	public SneakPreviewDialog(Context context, boolean lightTheme,String content) {
		super(context, ResourceUtil.getString(R.string.sneak_preview),
				content, lightTheme);
		MessageViewHolder holder = getViewHolder();
		holder.message.setUseAlign(!ResourceUtil.getBoolean2(R.bool.typeset_chinese));
	}
	
}
