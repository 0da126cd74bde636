/*
 * Keeps login flag records in the local database through DbHelper, matched by their flag_msg text.
 * setInfoToApp looks up a flag by message through getInfoFromApp and getList, then either saves it
 * as new or updates the matching row. The no-argument getInfoFromApp returns the row with the
 * highest id.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.model.Login_Flag_Info;

import java.util.List;

public class Login_Flag_DataManager {
	private static Login_Flag_DataManager instance = null;	
	
	public static Login_Flag_DataManager getInstance(){
		if(instance==null){
			instance = new Login_Flag_DataManager();
		}
		return instance;
	}
	
	private Login_Flag_DataManager(){
	}

	
	public void setListToApp(List<Login_Flag_Info> mlInfos,Integer is_read) {
		
		for (int i = 0; i < mlInfos.size(); i++) {
			Login_Flag_Info info = mlInfos.get(i);
			// Entries that are null, or whose id is zero or less, are skipped.
			if(info!=null&&info.getId()>0){
				setInfoToApp(info);
			}
		}
	}
	

	public void setInfoToApp(Login_Flag_Info info) {
		// Matching goes by message, not by id, so the incoming id only decides whether the entry
		// passes setListToApp's filter.
		Login_Flag_Info tempInfo =getInfoFromApp(info.getFlag_msg());
		if (tempInfo == null) {
			// A flag with no stored match is saved with local id 100.
			info.setId(100L);
			DbHelper.getInstance().save(info);
		} else {
			info.setId(tempInfo.getId());
			DbHelper.getInstance().update(info);
		}
	}

   public void cleanFromApp(){
	   DbHelper.getInstance().deleteAll(Login_Flag_Info.class);
   }
	
	
	public Login_Flag_Info getInfoFromApp(String msg) {
		Login_Flag_Info info = null;
		// escape quotes so the message cannot break out of the SQL literal
		String strWhere = " flag_msg='" + String.valueOf(msg).replace("'", "''") + "'";
		List<Login_Flag_Info> infoList = getList(strWhere);
		if (infoList != null && infoList.size() > 0) {
			info = infoList.get(0);
		}
		return info;
	}
	
	List<Login_Flag_Info> getList(String strWhere) {
		List<Login_Flag_Info> infoList = DbHelper.getInstance().findList(
				Login_Flag_Info.class, strWhere, "id desc");
		return infoList;
	}
	
	public List<Login_Flag_Info> getListFromApp(){
		String strWhere = " 1=1 ";
		return getList(strWhere);
	}
	public Login_Flag_Info getInfoFromApp() {
		Login_Flag_Info info = null;
		List<Login_Flag_Info> infoList = getListFromApp();
		if (infoList != null && infoList.size() > 0) {
			info = infoList.get(0);
		}
		return info;
	}
}
