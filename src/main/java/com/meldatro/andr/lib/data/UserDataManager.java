/*
 * Maps user JSON from the server into UserInfo and UserBriefInfo objects and stores them locally
 * through DbHelper. Full user records go through loadUser and setUserToAppDB, which writes over
 * the first stored row once one exists. Brief records go through loadUserBrief, loadUserBriefList
 * and setUserBriefToAppDB, which insert or update by user_id. Every lookup ends in a findList call
 * ordered by id descending, so callers taking index 0 get the row with the highest local id.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.andr.lib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {
	private static UserDataManager instance = null;	
	
	public static UserDataManager getInstance(){
		if(instance==null){
			instance = new UserDataManager();
		}
		return instance;
	}
	
	private UserDataManager(){		
	}
	
	/**
	 * Every field is read through JsonUtil, with -1 or an empty string passed as the default. Both
	 * id and user_id take the server's "id", and push_user_id is stored as bd_userid.
	 */
	public UserInfo loadUser(JSONObject json){	
		UserInfo userInfo = new UserInfo();
		userInfo.setId(JsonUtil.getInstance().getLong(json, "id", -1l));
		userInfo.setUser_id(JsonUtil.getInstance().getLong(json, "id", -1l));
		userInfo.setMobile(JsonUtil.getInstance().getString(json, "mobile", ""));
		userInfo.setName(JsonUtil.getInstance().getString(json, "name", ""));
		userInfo.setNickname(JsonUtil.getInstance().getString(json, "nickname", ""));
		userInfo.setAvatar(JsonUtil.getInstance().getString(json, "avatar", ""));
		userInfo.setAge(JsonUtil.getInstance().getInt(json, "age", -1));
		userInfo.setGender(JsonUtil.getInstance().getInt(json, "gender", -1));
		userInfo.setStatus(JsonUtil.getInstance().getInt(json, "status", -1));
		userInfo.setType(JsonUtil.getInstance().getInt(json, "type", -1));
		userInfo.setHeight(JsonUtil.getInstance().getInt(json, "height", -1));
		userInfo.setWeight(JsonUtil.getInstance().getInt(json, "weight", -1));
		userInfo.setHistory(JsonUtil.getInstance().getString(json, "history", ""));
		userInfo.setCanSee(JsonUtil.getInstance().getInt(json, "can_see", -1));
		userInfo.setCreated_at(JsonUtil.getInstance().getDate(json, "created_at"));
		userInfo.setUpdated_at(JsonUtil.getInstance().getDate(json, "updated_at"));
		userInfo.setBd_userid(JsonUtil.getInstance().getString(json, "push_user_id", ""));
		userInfo.setBirth_date(JsonUtil.getInstance().getDateNoss(json, "birth_date"));
		return userInfo;
	}
	
	/**
	 * Brief records take their ids from "user_id" rather than "id". They also carry doctor_id and
	 * the position and hospital names.
	 */
	public UserBriefInfo loadUserBrief(JSONObject json){	
		UserBriefInfo info = new UserBriefInfo();
		info.setId(JsonUtil.getInstance().getLong(json, "user_id", -1l));
		info.setUser_id(JsonUtil.getInstance().getLong(json, "user_id", -1l));
		info.setNickname(JsonUtil.getInstance().getString(json, "nickname", ""));
		info.setAvatar(JsonUtil.getInstance().getString(json, "avatar", ""));
		info.setType(JsonUtil.getInstance().getInt(json, "type", -1));
		info.setUpdated_at(JsonUtil.getInstance().getDate(json, "updated_at"));
		
		info.setDoctor_id(JsonUtil.getInstance().getLong(json, "doctor_id", -1l));
		info.setPosition_name(JsonUtil.getInstance().getString(json, "position_name", ""));
		info.setHospital_name(JsonUtil.getInstance().getString(json, "hospital_name", ""));
		
		return info;
	}
	
	public List<UserBriefInfo> loadUserBriefList(Object object){
		List<UserBriefInfo> bsBriefInfos = new ArrayList<UserBriefInfo>();
		// The argument must be a JSONArray, or the cast throws ClassCastException.
		JSONArray jsArray = (JSONArray) object;
		UserBriefInfo userBriefInfo = null;
		for (int i = 0; i < jsArray.length(); i++) {
			try {
				JSONObject json = jsArray.getJSONObject(i);
				userBriefInfo = loadUserBrief(json);
			} catch (JSONException e) {
				// Resetting to null stops the previous element's object from being added a second
				// time when this element fails.
				userBriefInfo = null;
				e.printStackTrace();
			}
			// Entries whose user_id is zero or negative are dropped, for example -1 when the key
			// is absent.
			if (userBriefInfo != null && userBriefInfo.getUser_id() > 0) {
				bsBriefInfos.add(userBriefInfo);
			}
		}
		return bsBriefInfos;
	}
	
	
	public Boolean modifyPassword(String phone, String newpassword){
		return true;
	}

	/**
	 * This method inserts only into an empty table. When any row is present the user takes that
	 * row's local id and overwrites it, so it never adds a second user row.
	 */
	public void setUserToAppDB(UserInfo info) {
		List<UserInfo> userInfos = getUserListFromAppDB();
		if (userInfos == null || userInfos.size() == 0) {
			DbHelper.getInstance().save(info);
		} else {
			// The first row in id-descending order supplies the local id, so the update overwrites
			// the row with the highest id.
			info.setId(userInfos.get(0).getId());
			DbHelper.getInstance().update(info);
		}
	}
	
	public void cleanUserToAppDB() {
		DbHelper.getInstance().deleteAll(UserInfo.class);
	}
	
	public List<UserInfo> getUserListFromAppDB() {
		String strWhere = "";
		List<UserInfo> userInfos = DbHelper.getInstance().findList(
				UserInfo.class, strWhere, "id desc");
		return userInfos;
	}
	
	public void setUserBriefToAppDB(UserBriefInfo info) {
		// Matching uses the server user_id, not the local id, so the same user fetched twice
		// updates a single row.
		UserBriefInfo infoLocal = getUserBriefFromAppDB(info.getUser_id());
		if (infoLocal == null || infoLocal.getUser_id() <= 0) {
			DbHelper.getInstance().save(info);
		} else {
			// Carrying the local id over makes the update hit the stored row instead of creating
			// another.
			info.setId(infoLocal.getId());
			DbHelper.getInstance().update(info);
		}
	}
	
	public void setUserBriefListToAppDB(List<UserBriefInfo> ubs) {
		for (int i = 0; i < ubs.size(); i++) {
			setUserBriefToAppDB(ubs.get(i));
		}
	}
	
	public void cleanUserBriefToAppDB(){
		DbHelper.getInstance().deleteAll(UserBriefInfo.class);
	}
	
	public UserBriefInfo getUserBriefFromAppDB(Long user_id) {
		UserBriefInfo info = null;
		List<UserBriefInfo> userInfoList = getUserBriefListFromAppDB(user_id);
		if (userInfoList != null && userInfoList.size() > 0) {
			info = userInfoList.get(0);
		}
		return info;
	}

	private List<UserBriefInfo> getUserBriefListFromAppDB(String whereStr) {
		List<UserBriefInfo> userInfoList = DbHelper.getInstance().findList(
				UserBriefInfo.class, whereStr, "id desc");
		return userInfoList;
	}
	
	public List<UserBriefInfo> getUserBriefListFromAppDB(Long user_id) {
		// The numeric id goes straight into the where text. If several rows match, the one with
		// the highest local id comes first.
		String strWhere = "user_id=" + user_id;
		return getUserBriefListFromAppDB(strWhere);
	}
	
	public List<UserBriefInfo> getUserBriefListFromAppDB() {
		// " 1=1 " is true for every row, so all brief records are returned, highest id first.
		String strWhere = " 1=1 ";
		return getUserBriefListFromAppDB(strWhere);
	}
}
