/*
 * Tracks paste events in a chat input so that SmileyView's text watcher can convert pasted text
 * into smiley images after the edit. filter compares each insertion with the clipboard text; an
 * exact match sets skipFilter and records the cursor position after the paste. The watcher then
 * converts the text, clears skipFilter and sets ignoreNext, so the filter pass caused by its own
 * setText is let through once and ignoreNext is cleared.
 */
package com.tormelin.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

public class ChatInputFilter implements InputFilter {

	private int selectionIndex;// 发生改变后光标的位置
	private boolean skipFilter = false;// 是否跳过此次过滤
	private ClipboardManager clipboard;
	private boolean ignoreNext = false;// 是否跳过下次过滤
	
	public ChatInputFilter(Context context) {
		super();
		clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public boolean isIgnoreNext() {
		return ignoreNext;
	}

	public boolean isSkipFilter() {
		return skipFilter;
	}
	
	public int getSelectionIndex() {
		return selectionIndex;
	}

	/**
	 * 设置是否跳过下次过滤
	 */
	public void setIgnoreNext(boolean ignoreNext) {
		this.ignoreNext = ignoreNext;
	}

	/**
	 * 设置是否跳过此次过滤
	 */
	public void setSkipFilter(boolean skipFilter) {
		this.skipFilter = skipFilter;
	}

	public void setSelectionIndex(int selectionIndex) {
		this.selectionIndex = selectionIndex;
	}

	/**
	 * 过滤文字粘贴操作，表情转换在afterTextChange中
	 */
	@Override
	public CharSequence filter(CharSequence source, int start,
			int end, Spanned dest, int dstart, int dend) {
		try {
			CharSequence clipText = this.clipboard.getText();

			/** 当剪切板持有数据 并且没有忽略此次过滤时，解决剪切板与Editext中的数据重复问题 **/
			if ((clipText != null) && !skipFilter) {
				// Consumes the one-shot flag set by the watcher before it replaces the text, so
				// the replacement is accepted untouched.
				if (ignoreNext) {
					ignoreNext = false;
					return source;
				}
				/** 如果两者相同，则执行粘贴操作后，不在进行数据过滤 **/
				if (source.toString().equals(
						clipText.toString())) {
					//跳过过滤
					skipFilter = true;
					//保存光标位置
					selectionIndex = clipText.length()+dstart;
					/** 结束此次过滤 **/
					return source;
				}
				selectionIndex = source.length()+dstart;
				// Returning null tells Android to accept the original insertion, so ordinary
				// typing passes unchanged and only the cursor index is recorded; typing one
				// character at offset 3 stores 4.
				return null;
			} else {
				if(clipText == null) {
					//保存光标位置
					selectionIndex = source.length()+dstart;
				}
				return source;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception also yields null, which accepts the input as typed.
		return null;
	}
}
