/*
 * Reads typed values from an org.json object without throwing. Each getter falls back to a
 * caller-given default, or to null for dates, when the key is missing, holds JSON null or fails to
 * convert, and it prints any error's stack trace. getInstance lazily creates one shared instance,
 * and the getters keep no state.
 */
package com.meldatro.andr.lib.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtil {
	private static JsonUtil jsonUtil;

	public static synchronized JsonUtil getInstance() {
		if (jsonUtil == null) {
			jsonUtil = new JsonUtil();
		}
		return jsonUtil;
	}

	/**
	 * A missing key or JSON null fails the isNull test. A string getInt can coerce, such as "12",
	 * gives 12, while one it cannot, such as "abc", throws and yields nullValue.
	 */
	public int getInt(JSONObject jsonObject, String key, int nullValue) {
		int returnValue = nullValue;
		try {
			if (!jsonObject.isNull(key) && jsonObject.has(key)
					&& jsonObject.get(key) != null) {
				returnValue = jsonObject.getInt(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	public long getLong(JSONObject jsonObject, String key, long nullValue) {
		long returnValue = nullValue;
		try {
			if (!jsonObject.isNull(key) && jsonObject.has(key)
					&& jsonObject.get(key) != null) {
				returnValue = jsonObject.getLong(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Works like getInt, and on a conversion error it also logs the key under the tag "test".
	 */
	public String getString(JSONObject jsonObject, String key, String nullValue) {
		String returnValue = nullValue;
		try {
			if (!jsonObject.isNull(key) && jsonObject.has(key)
					&& jsonObject.get(key) != null) {
				returnValue = jsonObject.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogTM.I("test", "error" + key);
		}
		return returnValue;
	}

	/**
	 * 时间是yyyy-MM-dd HH:mm时使用
	 *
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public Date getDateNoss(JSONObject jsonObject, String key) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		if (!jsonObject.isNull(key)) {
			try {
				String dateString = jsonObject.get(key).toString();
				if (!dateString.equals("")) {
					try {
						date = sdf.parse(dateString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return date;
	}

	/**
	 * 时间是yyyy-MM-dd HH:mm:ss时使用
	 *
	 * @param jsonObject
	 * @param key
	 * @return
	 */
	public Date getDate(JSONObject jsonObject, String key) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (!jsonObject.isNull(key)) {
			try {
				String dateString = jsonObject.get(key).toString();
				if (!dateString.equals("")) {
					try {
						date = sdf.parse(dateString);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return date;
	}
}
