package com.tormelin.bookread.epub;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens an EPUB chapter only when its file is in the archive; a missing chapter of a store book
 * goes to the purchase page first, and the reader opens once the book has been bought.
 */
public class EpubReadHelper {

	public static final int REQUEST_RECHARGE = 6533;

	public interface EpubReadCallback {
		/**
		 * path is the bought book's file, where its download was saved.
		 */
		void onReady(String path);
	}

	private static EpubReadCallback pendingCallback;

	/**
	 * Returns false when the chapter can be read now (the caller opens it). Returns true when the
	 * purchase page was started; callback runs after a successful purchase.
	 */
	public static boolean openWithCallback(Activity activity, EpubBook book, int chapterIndex, EpubReadCallback callback) {
		if (book == null || book.hasChapterFile(chapterIndex)) {
			return false;
		}
		pendingCallback = callback;
		Intent intent = new Intent(activity, EpubRechargeActivity.class);
		intent.putExtra("BookId", book.getMetadata().getBookId());
		activity.startActivityForResult(intent, REQUEST_RECHARGE);
		return true;
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_RECHARGE) {
			return;
		}
		EpubReadCallback callback = pendingCallback;
		pendingCallback = null;
		if (resultCode == Activity.RESULT_OK && callback != null) {
			callback.onReady(data.getStringExtra("absolutePath"));
		}
	}
}
