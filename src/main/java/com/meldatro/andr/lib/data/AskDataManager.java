/*
 * Converts server ask records from JSON into AskInfo objects and keeps them in the local database,
 * one row per ask_id. Parsed items start with is_read -1. setListToApp stamps a read flag and
 * passes each item to setInfoToApp, which looks the ask up by ask_id, inserts or updates it, and
 * then posts sticky Event_MyAsk and Event_Index so listeners refresh. Reads go through getList,
 * which orders rows by last_date descending, so single-row lookups return the most recent match.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.doctor.event.Event_Index;
import com.meldatro.andr.doctor.event.Event_MyAsk;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.AskInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskDataManager {

    private static AskDataManager instance = null;
    public static AskDataManager getInstance() {
        if (instance == null) {
            instance = new AskDataManager();
        }

        return instance;
    }

    private AskDataManager() {
    }
    public List<AskInfo> loadList(Object json)
    {
        List<AskInfo> askInfoList=new ArrayList<>();

        // Expects a JSONArray; an element that throws JSONException is printed and left out.
        JSONArray jsonArray=(JSONArray)json;
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
               JSONObject json_say=(JSONObject) jsonArray.get(i) ;
               AskInfo ai=AskDataManager.getInstance().load(json_say);
               askInfoList.add(ai);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return askInfoList;
    }


    public AskInfo load(JSONObject json)
    {
        AskInfo askInfo=new AskInfo();
        // The local id and ask_id are both taken from "ask_id", so a freshly parsed item has its
        // row key equal to the server ask id.
        askInfo.setId(JsonUtil.getInstance().getLong(json, "ask_id", (long) -1));
        askInfo.setAsk_id(JsonUtil.getInstance().getLong(json, "ask_id", (long) -1));
        askInfo.setAsk_content(JsonUtil.getInstance().getString(json, "ask_content", ""));
        askInfo.setAsk_attachment(JsonUtil.getInstance().getString(json, "ask_attachment", ""));
        askInfo.setUser_id(JsonUtil.getInstance().getLong(json, "user_id", (long) -1));
        askInfo.setDoctor_user_id(JsonUtil.getInstance().getLong(json, "doctor_user_id", (long) -1));
        askInfo.setSession_id(JsonUtil.getInstance().getLong(json, "session_id", (long) -1));
        askInfo.setLast_message_id(JsonUtil.getInstance().getLong(json, "last_message_id", (long) -1));
        askInfo.setLast_message_txt(JsonUtil.getInstance().getString(json, "last_message_txt", ""));
        askInfo.setLast_message_img(JsonUtil.getInstance().getString(json, "last_message_img", ""));
        askInfo.setLast_suggest_id(JsonUtil.getInstance().getLong(json, "last_suggest_id", (long) -1));
        askInfo.setLast_date(JsonUtil.getInstance().getDate(json, "last_date"));

        // -1 marks the read state as not yet set; setListToApp overwrites it before storing.
        askInfo.setIs_read(-1);

        return askInfo;
    }


    public void setListToApp(List<AskInfo> mlInfos) {
        // Without an explicit flag, every item is stored with is_read 0.
        setListToApp(mlInfos,0);
    }

    public void setListToApp(List<AskInfo> mlInfos,Integer is_read) {

        // Each item is written separately, so both sticky events are posted once per item.
        for(int i=0;i<mlInfos.size();i++)
        {
            AskInfo askInfo=mlInfos.get(i);
            askInfo.setIs_read(is_read);
            setInfoToApp(askInfo);
        }
    }


    public void setInfoToApp(AskInfo info) {
        AskInfo tempInfo=getInfoFromApp(info.getAsk_id());
        if (tempInfo==null) {
            DbHelper.getInstance().save(info);
        }
        else {
            // Copying the stored row's id makes update target that row instead of the one keyed by
            // the parsed id.
            info.setId(tempInfo.getId());
            DbHelper.getInstance().update(info);
        }

        EventBus.getDefault().postSticky(new Event_MyAsk());
        EventBus.getDefault().postSticky(new Event_Index());
    }

    public void cleanFromApp() {
        DbHelper.getInstance().deleteAll(AskInfo.class);
    }
    public void update_IsRead_FromApp(Long ask_id,Integer is_read) {
        AskInfo info = getInfoFromApp(ask_id);
        // Only an ask already stored with a positive ask_id is changed; otherwise the call does
        // nothing.
        if (info!=null&& info.getAsk_id()>0){
            info.setIs_read(is_read);
            setInfoToApp(info);
        }
    }
    public AskInfo getInfoFromApp(Long ask_id) {
        String strWhere="ask_id="+ask_id;

        AskInfo info=null;
        List<AskInfo> infoList= getList(strWhere);
        if ((infoList!=null)&&(infoList.size()>0))
        {
            info=infoList.get(0) ;
        }
        return info;
    }

    List<AskInfo> getList(String strWhere) {
        // Newest last_date comes first, which getInfoFromApp and getInfoFromAppBysession rely on
        // when they take element 0.
        List<AskInfo> say_nslist = DbHelper.getInstance().findList(AskInfo.class, strWhere, "last_date desc");
        return say_nslist;
    }


    public AskInfo getInfoFromAppBysession(Long session_id) {
        String strWhere="session_id="+session_id;

        AskInfo info=null;
        List<AskInfo> infoList= getList(strWhere);
        if ((infoList!=null)&&(infoList.size()>0))
        {
            info=infoList.get(0) ;
        }
        return info;
    }

    public List<AskInfo> getListFromApp(Long user_id) {
        // Filters on doctor_user_id, so the argument is matched against the doctor side of the
        // ask.
        String strWhere="doctor_user_id="+user_id;
        List<AskInfo> result=getList(strWhere);
        return result;
    }
    public List<AskInfo> getListFromApp() {
        // 1=1 matches every row, returning all stored asks newest first.
        String strWhere=" 1=1 ";
        List<AskInfo> result=getList(strWhere);
        return result;
    }
}
