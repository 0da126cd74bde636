/*
 * Parses asks that carry the asking user's nickname and avatar into Ask_NS_Info objects and keeps
 * them in the local database, one row per ask_id. Parsed items start with is_read -1. The two
 * setListToApp variants either force a read flag or keep the stored one, then call setInfoToApp,
 * which upserts by ask_id and posts a sticky Event_Ask_NS. Deletion, read-flag updates and all
 * queries look rows up by column filters, with getList ordering results by last_date descending.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.doctor.event.Event_Ask_NS;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.model.Ask_NS_Info;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ask_NS_DataManager {

    private static Ask_NS_DataManager instance = null;
    public static Ask_NS_DataManager getInstance() {
        if (instance == null) {
            instance = new Ask_NS_DataManager();
        }

        return instance;
    }

    private Ask_NS_DataManager() {
    }
    public List<Ask_NS_Info> loadList(Object json)
    {
        List<Ask_NS_Info> askInfoList=new ArrayList<>();

        // Expects a JSONArray; elements that throw JSONException are printed and skipped.
        JSONArray jsonArray=(JSONArray)json;
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
               JSONObject json_say=(JSONObject) jsonArray.get(i) ;
               Ask_NS_Info ai=Ask_NS_DataManager.getInstance().load(json_say);
               askInfoList.add(ai);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return askInfoList;
    }


    public Ask_NS_Info load(JSONObject json)
    {
        Ask_NS_Info askInfo=new Ask_NS_Info();

        // Both the row id and ask_id come from "ask_id", so a new item is keyed by its server ask
        // id.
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

        askInfo.setUser_nickname(JsonUtil.getInstance().getString(json, "user_nickname", ""));
        askInfo.setUser_avatar(JsonUtil.getInstance().getString(json, "user_avatar", ""));
        // -1 means the read state is unknown; the one-argument setListToApp keeps it for asks not
        // yet stored.
        askInfo.setIs_read(-1);

        return askInfo;
    }

    public void setListToApp(List<Ask_NS_Info> mlInfos ,Integer is_read) {

        for(int i=0;i<mlInfos.size();i++)
        {
            Ask_NS_Info askInfo=mlInfos.get(i);
            // The given flag replaces both the parsed value and whatever was stored, and one
            // sticky event is posted per item.
            askInfo.setIs_read(is_read);
            setInfoToApp(askInfo);
        }
    }
    /**
     * An item already stored keeps its stored is_read; a new one keeps its own (-1 from load).
     */
    public void setListToApp(List<Ask_NS_Info> mlInfos ) {

        for(int i=0;i<mlInfos.size();i++)
        {
            Ask_NS_Info info=mlInfos.get(i);
            // This lookup and the one inside setInfoToApp mean two queries per item before the
            // write.
            Ask_NS_Info tempInfo=getInfoFromApp(info.getAsk_id());
            if (tempInfo!=null) info.setIs_read(tempInfo.getIs_read());
            setInfoToApp(info);
        }
    }
    public void setInfoToApp(Ask_NS_Info info) {
        Ask_NS_Info tempInfo=getInfoFromApp(info.getAsk_id());
        if (tempInfo==null) {
            DbHelper.getInstance().save(info);
        }
        else {
            // Copying the stored id makes update hit the existing row for this ask_id.
            info.setId(tempInfo.getId());
            DbHelper.getInstance().update(info);
        }


        EventBus.getDefault().postSticky(new Event_Ask_NS());
    }

    public void cleanFromApp() {
        DbHelper.getInstance().deleteAll(Ask_NS_Info.class);
    }

    public void deleteFromApp(Long ask_id) {

        // Logs before the lookup and again with the outcome. The sticky event is posted only when
        // a row was actually deleted.
        LogTM.I("准备删除Ask_NS_Info："+ask_id);
        Ask_NS_Info entity =getInfoFromApp(ask_id);
        if (entity!=null) {
            DbHelper.getInstance().delete(entity);
            LogTM.I("成功删除Ask_NS_Info："+ask_id);
            EventBus.getDefault().postSticky(new Event_Ask_NS());
        }
        else LogTM.I("失败删除Ask_NS_Info："+ask_id);


    }
    public void update_IsRead_FromApp(Long ask_id,Integer is_read) {
        Ask_NS_Info info = getInfoFromApp(ask_id);
        // Does nothing when the ask is not stored or its ask_id is not positive. Otherwise the new
        // flag goes through the normal upsert and event.
        if (info!=null&& info.getAsk_id()>0){
            info.setIs_read(is_read);
            setInfoToApp(info);
        }
    }
    public Ask_NS_Info getInfoFromApp(Long ask_id) {
        String strWhere="ask_id="+ask_id;

        Ask_NS_Info info=null;
        List<Ask_NS_Info> infoList= getList(strWhere);
        if ((infoList!=null)&&(infoList.size()>0))
        {
            info=infoList.get(0) ;
        }
        return info;
    }

    List<Ask_NS_Info> getList(String strWhere) {
        // Latest last_date comes first, so the element 0 that getInfoFromApp takes is the most
        // recent row with that ask_id.
        List<Ask_NS_Info> say_nslist = DbHelper.getInstance().findList(Ask_NS_Info.class, strWhere, "last_date desc");
        return say_nslist;
    }


    public List<Ask_NS_Info> getListFromApp(Long user_id) {
        // Unlike the plain ask list, this filters on the asking user_id rather than a doctor id.
        String strWhere="user_id="+user_id;
        List<Ask_NS_Info> result=getList(strWhere);
        return result;
    }
    public List<Ask_NS_Info> getListFromApp() {
        String strWhere=" 1=1 ";
        List<Ask_NS_Info> result=getList(strWhere);
        return result;
    }
}
