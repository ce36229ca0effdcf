/*
 * Caches splash ads as a JSON array string through AppUtils and reads one back to show.
 * saveSplashAdvertCache converts the protocol list into JSON objects and stores them.
 * loadSplashAdvert parses that string, picks the first entry whose begin/end window contains now
 * and whose splashId is empty, and copies its fields into an ItemInfo.
 */
package com.tormelin.home;

import android.text.TextUtils;

import com.tormelin.advertise.AdvertiseApiStubImpl;
import com.tormelin.advertise.AdvertiseFactory;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdvertHelper {
	/**
	 * 读取缓存的广告
	 */
	public static ItemInfo loadSplashAdvert() {
		// Returns null when nothing is cached or no entry qualifies. It also returns null when an
		// entry lacks a field, because the JSON getters throw and the catch ends the whole scan.
		String jaCacheTemp = AppUtils.getAdInfo();
		if (TextUtils.isEmpty(jaCacheTemp))
			return null;

		JSONArray ja;
		try {
			ja = new JSONArray(jaCacheTemp);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = (JSONObject) ja.get(i);
				String beginTime = jo.getString("beginTime");
				String endTime = jo.getString("endTime");
				long now = System.currentTimeMillis();
				long beginMillis = AppAdvertDialog.parseTime(beginTime);
				long endMillis = AppAdvertDialog.parseTime(endTime);
				// parseTime gives 0 for an empty or bad time, so a missing begin time passes and a
				// missing end time skips the entry.
				if (beginMillis > now || endMillis < now)
					continue;

				ItemInfo item = new ItemInfo();
				// The JSON fields go into ItemInfo fields with unrelated names; readers of the
				// returned item must use this same mapping.
				item.bookName = jo.getString("beginTime");
				item.authorName = jo.getString("endTime");
				item.bookType = jo.getInt("duration");
				item.coverUrl = jo.getString("href");
				item.bookGuid = jo.getString("imgSrc");
				item.summary = jo.getString("imgPath");
				item.updateTime = jo.getLong("id");
				item.chapterCount = jo.getInt("isFllScreen");
				item.sourceKey = jo.getString("splashId");
				item.position = jo.getInt("ShowTimes");
				// 只返回没有 splashId 的广告
				if (TextUtils.isEmpty(item.sourceKey)) {
					return item;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes only when at least one entry survives. An empty or fully filtered list leaves the
	 * previous cache in place.
	 */
	public static void saveSplashAdvertCache(ArrayList<ProtocolData.PandaAdvInfo> adList, String fileFormat) {
		ArrayList<JSONObject> validAdList = new ArrayList<JSONObject>();

		JSONArray ja = new JSONArray();
		for (int i = 0; i < adList.size(); i++) {
			JSONObject jo = new JSONObject();
			try {
				// 如果广告数据是Sdk给的就不处理
				if (!TextUtils.isEmpty(adList.get(i).gdsId)
						&& AdvertiseFactory.getInstance() instanceof AdvertiseApiStubImpl) {
					continue;
				}
				jo.put("beginTime", adList.get(i).beginTime);
				jo.put("endTime", adList.get(i).endTime);
				jo.put("duration", adList.get(i).duration);
				jo.put("href", adList.get(i).href);
				jo.put("imgSrc", adList.get(i).imgSrc);
				// Uses the index in adList, so skipped entries leave gaps: if entries 0 and 2 are
				// kept, their paths use indexes 0 and 2.
				jo.put("imgPath", String.format(fileFormat, i));
				jo.put("id", adList.get(i).id);
				jo.put("isFllScreen", adList.get(i).isFllScreen);
				jo.put("splashId", adList.get(i).gdsId);
				jo.put("ShowTimes", adList.get(i).showTimes);
				ja.put(jo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Joins the array by hand: each element gets a trailing comma, then the last comma is
			// cut and the bracket closed.
			String adstr = "[";
			for (int i = 0; i < ja.length(); i++) {
				adstr += ja.getString(i) + ",";
			}
			// No comma means no entries were kept, so nothing is written.
			if (adstr.indexOf(",") < 0) {
				return;
			}
			adstr = adstr.substring(0, adstr.length() - 1);
			adstr += "]";
			AppUtils.setAdInfo(adstr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
