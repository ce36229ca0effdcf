/*
 * Declares a memberless class that implements ParagraphMarkContract.ParagraphMarkCallback.
 */
package com.tormelin.paragraphmark;

public class ParagraphMarkModelImpl implements ParagraphMarkContract.ParagraphMarkCallback {
}
