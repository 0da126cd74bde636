/*
 * Parses the chat messages of an ask session from JSON into AskSessionMessageInfo objects and
 * stores them locally, keyed by msg_id. loadList feeds each array element to load.
 * setAskMsgListToApp then passes each parsed message to setAskMsgToApp, which saves it if no row
 * with that msg_id exists and updates it otherwise. Reads filter by session or message id and
 * return messages in ascending msg_id order.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskSessionMessageDataManager {


    static AskSessionMessageDataManager askSessionMessageDataManager;
    public static AskSessionMessageDataManager getInstance() {
        if (askSessionMessageDataManager==null) {
            askSessionMessageDataManager=new AskSessionMessageDataManager();
        }
        return askSessionMessageDataManager;
    }
    private AskSessionMessageDataManager(){}

    public List<AskSessionMessageInfo> loadList(Object json)
    {
        List<AskSessionMessageInfo> askSessionMessageInfos=new ArrayList<>();

        // The argument must be a JSONArray; elements raising JSONException are printed and
        // dropped.
        JSONArray jsonArray=(JSONArray)json;
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                JSONObject json_obj=(JSONObject) jsonArray.get(i) ;
                AskSessionMessageInfo info=AskSessionMessageDataManager.getInstance().load(json_obj);
                askSessionMessageInfos.add(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return askSessionMessageInfos;
    }

    public AskSessionMessageInfo load(JSONObject json)
    {
        AskSessionMessageInfo Info=new AskSessionMessageInfo();

        // id and msg_id both come from the server "id", so the row key of a parsed message already
        // equals its msg_id. That is why setAskMsgToApp can update without copying an id from the
        // stored row.
        Info.setId(JsonUtil.getInstance().getLong(json,"id",(long)-1));

        Info.setMsg_id(JsonUtil.getInstance().getLong(json, "id", (long) -1));

        Info.setSession_id(JsonUtil.getInstance().getLong(json, "session_id", (long) -1));

        Info.setUser_id(JsonUtil.getInstance().getLong(json, "user_id", (long) -1));

        Info.setTarget_user(JsonUtil.getInstance().getLong(json, "target_user", (long) -1));

        Info.setMsg(JsonUtil.getInstance().getString(json,"msg",""));

        // status and type are read as ints with -1 as the default argument.
        Info.setStatus(JsonUtil.getInstance().getInt(json,"status",-1));

        Info.setType(JsonUtil.getInstance().getInt(json,"type",-1));

        Info.setImage_url(JsonUtil.getInstance().getString(json,"image_url",""));

        Info.setCreated_at(JsonUtil.getInstance().getDate(json,"created_at"));

        Info.setUpdated_at(JsonUtil.getInstance().getDate(json,"updated_at"));

        return Info;
    }


    public void setAskMsgListToApp(List<AskSessionMessageInfo> mlInfos) {
        for(int i=0;i<mlInfos.size();i++)
        {
            AskSessionMessageInfo info=mlInfos.get(i);
            setAskMsgToApp(info);
        }
    }
    public void setAskMsgToApp(AskSessionMessageInfo info) {

        // The existence check costs one query per message, so storing a list of n messages runs n
        // lookups before the n writes.
        if (getMsgFromApp(info.getMsg_id())==null) {
            DbHelper.getInstance().save(info);
        }
        else DbHelper.getInstance().update(info);
    }
    public void cleanAskMsgFromApp() {
        DbHelper.getInstance().deleteAll(AskSessionMessageInfo.class);
    }

    public List<AskSessionMessageInfo> getMsgListFromApp(Long session_id)
    {
        String strWhere="session_id="+session_id;
        // Ascending msg_id returns the session's messages in server id order.
        List<AskSessionMessageInfo> sayInfoList=DbHelper.getInstance().findList(AskSessionMessageInfo.class, strWhere, "msg_id asc");
        return sayInfoList;
    }
    public AskSessionMessageInfo getMsgFromApp(Long msg_id)
    {
        AskSessionMessageInfo info=null;
        String strWhere="msg_id="+msg_id;
        List<AskSessionMessageInfo> sayInfoList=DbHelper.getInstance().findList(AskSessionMessageInfo.class, strWhere, "msg_id asc");
        if ((sayInfoList!=null)&&(sayInfoList.size()>0)) {
            info=sayInfoList.get(0);
        }
        return info;
    }
    public List<AskSessionMessageInfo> getMsgListNoReadFromApp(Long session_id)
    {
        // is_read<=0 treats 0 and any negative value as unread; only rows with a positive is_read
        // are excluded.
        String strWhere="session_id="+session_id+" and  is_read<=0 ";
        List<AskSessionMessageInfo> sayInfoList=DbHelper.getInstance().findList(AskSessionMessageInfo.class, strWhere, "msg_id asc");
        return sayInfoList;
    }


}
