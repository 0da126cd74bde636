/*
 * Moves SayInfo records between server JSON and the local database. loadList and load build the
 * objects from a JSONArray, and setSayListToApp stores each one. It uses getSayFromApp to find a
 * row with the same say_id, so that row is updated rather than duplicated. Every query goes
 * through the private getSayListFromApp, ordered by say_id descending.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.model.SayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SayDataManager {
	static SayDataManager sayDataManager;
	public static SayDataManager getInstance(){
		if(sayDataManager==null){
			sayDataManager = new SayDataManager();
		}
		return sayDataManager;
	}
	private SayDataManager(){}
	
	public List<SayInfo> loadList(Object json) {
		List<SayInfo> SayInfoList = new ArrayList<SayInfo>();
		JSONArray jsonArray = (JSONArray) json;
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject json_say = (JSONObject) jsonArray.get(i);
				SayInfo si = load(json_say);
				SayInfoList.add(si);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return SayInfoList;
	}

	/**
	 * Any JSONException, such as a missing "content" key, is printed and the partly filled object
	 * is still returned, so callers may get fields left unset.
	 */
	public SayInfo load(JSONObject json) {
		SayInfo sayInfo = new SayInfo();
		try {
			sayInfo.setSay_id(json.getLong("id"));
			// The long id is turned into an int through its decimal text. A value outside the int
			// range makes parseInt throw NumberFormatException, which this method does not catch.
			int id=Integer.parseInt(String.valueOf(json.getLong("id")));
			sayInfo.setId(id);
			sayInfo.setContent(json.getString("content"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sayInfo;
	}
	

	
	public void setSayListToApp(List<SayInfo> saylist) {
		for (int i = 0; i < saylist.size(); i++) {
			SayInfo sayInfo = saylist.get(i);
			setSayToApp(sayInfo);
		}

	}

	public void setSayToApp(SayInfo sayInfo) {
		SayInfo localInfo = getSayFromApp(sayInfo.getSay_id());
		// A stored row counts only if its say_id is positive; otherwise the incoming record is
		// inserted.
		if (localInfo == null || localInfo.getSay_id() <= 0) {
			DbHelper.getInstance().save(sayInfo);
		} else {
			// Copying the local id onto the incoming object makes the update target the existing
			// row.
			sayInfo.setId(localInfo.getId());
			DbHelper.getInstance().update(sayInfo);
		}
	}
	
	public void cleanSayFromApp() {
		DbHelper.getInstance().deleteAll(SayInfo.class);
	}

	private List<SayInfo> getSayListFromApp(String where) {
		List<SayInfo> sayInfoList = null;
		List<SayInfo> list = DbHelper.getInstance().findList(SayInfo.class,
				where, "say_id desc");
		if (list != null) {
			sayInfoList = list;
		}
		return sayInfoList;
	}

	public List<SayInfo> getSayListFromApp() {
		String whereStr = " 1=1 ";
		return getSayListFromApp(whereStr);
	}

	public SayInfo getSayFromApp(Long say_id) {
		SayInfo sayInfo = null;
		String whereStr = " say_id=" + say_id;
		List<SayInfo> list = getSayListFromApp(whereStr);
		if (list != null && list.size() > 0) {
			sayInfo = list.get(0);
		}
		return sayInfo;
	}
}
