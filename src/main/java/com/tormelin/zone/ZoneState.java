/*
 * Keeps process-wide zone flags and the current download data in one lazily created instance.
 * Defaults are enabled true, loaded, updating, pending and paused false, and no download data.
 * Only getInstance is synchronized; the getters and setters read and write plain fields with no
 * locking, and no flag changes any other.
 */
package com.tormelin.zone;

import com.tormelin.download.DownloadData;

public class ZoneState {

	private static ZoneState instance;

	private DownloadData downloadData;
	private boolean isEnabled;
	private boolean isLoaded;
	private boolean isUpdating;
	private boolean isPending;
	private boolean isPaused;

	private ZoneState() {
		isUpdating = false;
		isLoaded = false;
		isEnabled = true;
		isPending = false;
		isPaused = false;
	}

	public synchronized static ZoneState getInstance() {
		if (instance == null) {
			instance = new ZoneState();
		}
		return instance;
	}
	public DownloadData getDownloadData() {
		return downloadData;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	public boolean isPending() {
		return isPending;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public boolean isUpdating() {
		return isUpdating;
	}

	public void setEnabled(boolean enabled) {
		this.isEnabled = enabled;
	}

	public void setDownloadData(DownloadData downloadData) {
		this.downloadData = downloadData;
	}

	public void setLoaded(boolean loaded) {
		this.isLoaded = loaded;
	}

	public void setUpdating(boolean updating) {
		this.isUpdating = updating;
	}

	public void setPending(boolean pending) {
		this.isPending = pending;
	}

	public void setPaused(boolean paused) {
		this.isPaused = paused;
	}

}
