/*
 * Callback that receives the path of an image result.
 */
package com.tormelin.bookread.text;

interface ImageResultCallback {
	public void onImageResult(String path);
}
