/*
 * Carries click track positions between screens and into reports. It appends or splits a
 * ",TrackPosition=" parameter on ndaction URLs and reads a "track_position" long from an
 * activity's launching intent. It also builds and parses small JSON position objects and reports
 * click positions through AnalyticsReporter, optionally offset by the intent value. An instance
 * also holds a settable position field for the activity it wraps.
 */
package com.tormelin.analytics;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.util.ActivityUtils;
import com.tormelin.changdulib.util.UrlEncoder;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackPositionHelper {
	private Activity activity;
	/**
	 * Only set, reset and returned here; the submit methods do not read it.
	 */
	public long position;
	public static final String TRACK_POSITION_KEY = "TrackPosition";
	public static final String TRACK_POSITION_SUFFIX = "," + TRACK_POSITION_KEY + "=";
	
	public TrackPositionHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Only "ndaction:" URLs without the suffix change: the encoded position goes before the last
	 * ")", so "ndaction:read(id=5)" with "7" becomes "ndaction:read(id=5,TrackPosition=7)". The
	 * url must be non-null, and such a URL must contain ")" or substring throws.
	 */
	public static String appendTrackPosition(String url, String position) {
		if(url.startsWith("ndaction:")) {
			if(!url.contains(TRACK_POSITION_SUFFIX)) {
				int index = url.lastIndexOf(")");
				return url.substring(0, index) + TRACK_POSITION_SUFFIX +
						UrlEncoder.encode(position) + url.substring(index);
			}
		}
		return url;
	}

	public long getPosition() {
		return position;
	}
	
	public void resetPosition() {
		position = 0;
	}

	public void submitPosition(int actionType) {
		AnalyticsReporter.reportClickPositionTime(actionType);
	}
	
	/**
	 * Adds the launching intent's track_position, which is 0 when the activity or intent is
	 * missing, to actionType; e.g. 100 plus 3 reports 103.
	 */
	public void submitPositionOffset(int actionType) {
		AnalyticsReporter.reportClickPositionTime(TrackPositionHelper.getTrackPositionFromIntent(activity) + actionType);
	}
	
	public void setPosition(long position) {
		this.position = position;
	}
	
	public static long getTrackPositionFromIntent(Activity activity) {
		if(activity == null) {
			return 0;
		}
		Intent intent = activity.getIntent();
		if (intent == null) {
			return 0;
		}
		return intent.getLongExtra("track_position", 0);
	}

	public static long getTrackPosition(View view) {
		return getTrackPositionFromIntent(ActivityUtils.getActivity(view));
	}
	
	/**
	 * 解析位置。
	 * @param json 如{"position":33}
	 */
	public static long parseTrackPosition(String json) {
		JSONObject j;
		// Invalid JSON is logged and, like a missing key, gives 0.
		try {
			j = new JSONObject(json);
			return j.optLong("position", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String buildPositionJson(long position, String serial) {
		// Type 1. The module key is left out, e.g. {"position":5,"type":1,"serial":"a"}.
		return buildPositionJsonWithType(position, 1, serial);
	}

	public static String buildPositionJsonWithModule(long position, String serial,
			String modulename) {
		return buildPositionJsonFull(position, 1, serial, modulename);
	}

	public static String buildModuleJson(String modulename) {
		JSONObject j = new JSONObject();
		try {
			j.put("modulename", modulename);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	public static String buildPositionJsonWithType(long position, int type, String serial) {
		return buildPositionJsonFull(position, type, serial, "");
	}

	/**
	 * An empty or null modulename is omitted, and a null serial is left out because JSONObject.put
	 * with null removes the name.
	 */
	public static String buildPositionJsonFull(long position, int type, String serial, String modulename) {
		JSONObject j = new JSONObject();
		try {
			j.put("position", position);
			j.put("type", type);
			j.put("serial", serial);
			if (!TextUtils.isEmpty(modulename)) {
				j.put("modulename", modulename);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	public static String buildPositionModuleJson(long position, String modulename) {
		JSONObject j = new JSONObject();
		try {
			j.put("position", position);
			j.put("modulename", modulename);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	public static String buildPositionJsonType4(long position, String serial) {
		return buildPositionJsonWithType(position, 4, serial);
	}

	/**
	 * Reverses appendTrackPosition's suffix: "book,TrackPosition=7" gives ["book", "7"], with the
	 * tail URL-decoded; without the suffix, parts[1] stays null.
	 */
	public static String[] splitTrackPosition(String position) {
		String[] parts = new String[2];
		int pos = position.indexOf(TRACK_POSITION_SUFFIX);
		if (pos > -1) {
			parts[1] = URLDecoder.decode(position.substring(pos + TRACK_POSITION_SUFFIX.length()));
			position = position.substring(0, pos);
		}
		parts[0] = position;
		return parts;
	}
}
