/*
 * Result of StorageUtils.resolveFile: the chosen path, null when no area has room, plus whether
 * the file exists externally (fileExists) and internally (fallbackExists). All three path getters
 * return the same value.
 */
package com.tormelin.changdulib.storage;

public class PathInfo {
	private String path;
	public boolean fileExists = true;
	public boolean fallbackExists = false;

	public PathInfo(String path, boolean fileExists, boolean fallbackExists) {
		super();
		this.path = path;
		this.fileExists = fileExists;
		this.fallbackExists = fallbackExists;
	}

	public String getPath() {
		return this.path;
	}

	public String getFullPath() {
		return this.path;
	}

	public String getDisplayPath() {
		return this.path;
	}

	public boolean isFileExists() {
		return this.fileExists;
	}

	public boolean isFallbackExists() {
		return this.fallbackExists;
	}
}
