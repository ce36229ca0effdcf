/*
 * Limits an EditText to maxLength characters. The text is recorded before and after each change,
 * and when the new text is too long the characters added by that edit are removed, a toast is
 * shown and the cursor moves to the end. Length is counted in Java chars.
 */
package com.tormelin.common.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;

public class WordLimitWatcher implements TextWatcher {

	private int maxLength;
	private String currentText;
	private String beforeText;
	private EditText editText;

	public WordLimitWatcher(EditText et, int maxLength) {
		this.editText = et;
		this.maxLength = maxLength;
	}

	/**
	 * 获取输入框中超出的部分的字符个数
	 * 当超出时返回正值，否则返回负值或0
	 */
	private int getExcessLength(String after, String before) {
		// Equals the number of characters added by the last edit, for example 3 when a 3-character
		// paste is made into 9 characters.
		return getLength(after) - getLength(before);
	}

	/**
	 * 获取字符串长度（精准计数）
	 */
	private int getLength(String text) {
		int length = 0;
		if (!TextUtils.isEmpty(text)) {
			length = text.length();
		}
		return length;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (editText == null) {
			return;
		}
		// With maxLength 10 and 9 characters, pasting 3 at the end gives 12, so the whole
		// 3-character paste is removed, not only the 2 over the limit.
		if (getLength(currentText) > maxLength) {
			ToastHelper.showShortFormatRes(R.string.note_word_exceed, maxLength);
			int excessLen = getExcessLength(currentText, beforeText);
			// 获取当前光标位置
			int selectionStart = editText.getSelectionStart();
			int selectionEnd = editText.getSelectionEnd();
			// This assumes the cursor sits right after the inserted text. With the cursor at 12,
			// this deletes 9 to 12.
			s.delete(selectionStart - excessLen, selectionEnd);
			editText.setText(s);
			// 移动光标到最后
			ViewHelper.moveCursorToEnd(editText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Saved so the size of each edit can be worked out in afterTextChanged.
		beforeText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		currentText = s.toString();
	}

}
