package com.tormelin;

import androidx.core.content.FileProvider;

/**
 * Inherits all behaviour from FileProvider unchanged.
 */
public class FileProviderStub extends FileProvider {
	// just stub, no any codes
}
