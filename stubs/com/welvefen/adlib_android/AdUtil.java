package com.welvefen.adlib_android;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad library's network helpers: ad requests are plain HTTP GETs answered with a
 * JSON object, and report addresses are the ad address with the report kind and values appended.
 */
final class AdUtil {
	/** 1 wifi, 2 mobile, 3 mobile through the carrier's proxy. */
	static int networkType = 1;
	static String extraData = null;
	/** true: the ad address itself is fetched and shown (AdLoadThread); false: through the JSON request. */
	static boolean directLoad = false;

	static boolean isDirectLoad() {
		return directLoad;
	}

	static JSONObject requestAdJson(Context context, String adUrl) {
		try (InputStream in = new URL(adUrl).openStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			AdLog.warn("Ad request failed: " + adUrl);
			return null;
		}
	}

	static String buildReportUrl(Context context, int kind, JSONObject json, boolean encode) {
		return "report?kind=" + kind + "&data=" + json;
	}

	static String buildReportUrlFromMap(Context context, int kind, HashMap<String, String> values, boolean encode) {
		StringBuilder url = new StringBuilder("report?kind=" + kind);
		for (Map.Entry<String, String> value : values.entrySet()) {
			url.append('&').append(value.getKey()).append('=').append(value.getValue());
		}
		return url.toString();
	}
}
