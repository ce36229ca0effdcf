/*
 * Looks up an installed skin by name under the writable skin folder and caches its SkinInfo once
 * the directory is found, so later calls skip the disk. Names that are not found are not cached,
 * so a skin installed later is found on the next call.
 */
package com.tormelin.setting.skin;

import android.text.TextUtils;

import com.tormelin.changdulib.storage.StorageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the skins installed in the writable skin folder; a skin that is not there has no SkinInfo.
 */
public class SkinInfoManager {
	private static final SkinInfoManager instance = new SkinInfoManager();

	private final Map<String, SkinInfo> infos = new HashMap<String, SkinInfo>();

	public static SkinInfoManager getInstance() {
		return instance;
	}

	public synchronized SkinInfo getSkinInfo(String skinName) {
		if (TextUtils.isEmpty(skinName)) {
			return null;
		}
		SkinInfo info = infos.get(skinName);
		if (info == null) {
			File dir = new File(StorageUtils.getWritablePath("skin/" + skinName));
			if (!dir.isDirectory()) {
				return null;
			}
			info = new SkinInfo();
			info.name = skinName;
			info.folder = dir.getAbsolutePath();
			// The folder is stored as an absolute path.
			infos.put(skinName, info);
		}
		return info;
	}
}
