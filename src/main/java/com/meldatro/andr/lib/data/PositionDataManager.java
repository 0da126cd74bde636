/*
 * Converts server JSON into PositionInfo objects. loadList casts its argument to a JSONArray and
 * passes each element to load, which copies id, name and status and parses created_at and
 * updated_at with a fixed pattern. No state is kept between calls.
 */
package com.meldatro.andr.lib.data;

import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.PositionInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionDataManager {
	private static PositionDataManager instance = null;
	
	public static PositionDataManager getInstance(){
		if(instance==null){
			instance = new PositionDataManager();
		}
		return instance;
	}
	
	private PositionDataManager(){}

	public List<PositionInfo> loadList(Object jsons){
		List<PositionInfo> positionInfos = new ArrayList<PositionInfo>();
		// A non-JSONArray argument throws ClassCastException here. Elements whose lookup raises
		// JSONException are left out of the result.
		JSONArray jsonArray = (JSONArray) jsons;
		for(int i=0;i < jsonArray.length();i++){	
			JSONObject json=null;
			try {
				json=(JSONObject) jsonArray.get(i);
				PositionInfo ai = load(json);
				positionInfos.add(ai);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return positionInfos;
	}
	
	public PositionInfo load(JSONObject json){
		PositionInfo nInfo = new PositionInfo();
		// Both id and position_id come from the same "id" key, with -1 passed as the default.
		nInfo.setId(JsonUtil.getInstance().getInt(json, "id", -1));
		nInfo.setPosition_id(JsonUtil.getInstance().getInt(json, "id", -1));
		nInfo.setName(JsonUtil.getInstance().getString(json, "name", ""));
		nInfo.setStatus(JsonUtil.getInstance().getInt(json, "status", -1));

		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		// A missing or JSON-null timestamp is skipped. A string not in the yyyy-MM-dd HH:mm:ss
		// layout is printed and leaves the date unset.
		if (!json.isNull("created_at")) {
			try {
				nInfo.setCreated_at(sdf.parse(json.getString("created_at")));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!json.isNull("updated_at")) {
			try {
				nInfo.setUpdated_at(sdf.parse(json.getString("updated_at")));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return nInfo;
	}
}
