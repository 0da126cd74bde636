/*
 * getInstance lazily creates one shared, stateless instance. loadList walks a JSONArray and passes
 * each element to load, which copies id, title, content and both dates into a new UserTestInfo
 * through JsonUtil.
 */
package com.meldatro.andr.lib.data;

import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.UserTestInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a patient's test results from server JSON into UserTestInfo; it keeps no local copy.
 */
public class UserTestDataManager {
	private static UserTestDataManager instance = null;

	public static UserTestDataManager getInstance() {
		if (instance == null) {
			instance = new UserTestDataManager();
		}
		return instance;
	}

	private UserTestDataManager() {
	}

	public List<UserTestInfo> loadList(Object jsons) {
		List<UserTestInfo> infos = new ArrayList<UserTestInfo>();
		// The argument must be a JSONArray, such as a list reply's data part; anything else fails
		// the cast.
		JSONArray jsonArray = (JSONArray) jsons;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				infos.add(load(jsonArray.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infos;
	}

	public UserTestInfo load(JSONObject json) {
		UserTestInfo info = new UserTestInfo();
		// The defaults passed to JsonUtil are -1 for id and empty strings for title and content.
		info.setId(JsonUtil.getInstance().getLong(json, "id", -1l));
		info.setTitle(JsonUtil.getInstance().getString(json, "title", ""));
		info.setContent(JsonUtil.getInstance().getString(json, "content", ""));
		info.setCreated_at(JsonUtil.getInstance().getDate(json, "created_at"));
		info.setUpdated_at(JsonUtil.getInstance().getDate(json, "updated_at"));
		return info;
	}
}
