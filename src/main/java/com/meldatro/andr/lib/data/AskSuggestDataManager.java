/*
 * Builds AskSuggestInfo objects from server JSON and can wipe the locally stored suggestions.
 * loadList takes a JSONArray and calls load on each element, skipping any element that raises
 * JSONException. The single shared instance comes from getInstance. Its only database call is
 * cleanAskSuggestFromApp, which deletes every stored suggestion.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.AskSuggestInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskSuggestDataManager {
    static AskSuggestDataManager askSuggestDataManager;
    public static AskSuggestDataManager getInstance() {
        if (askSuggestDataManager==null) {
            askSuggestDataManager=new AskSuggestDataManager();
        }
        return askSuggestDataManager;
    }
    private AskSuggestDataManager(){}

    public void cleanAskSuggestFromApp() {
        // Removes all AskSuggestInfo rows regardless of doctor or status.
        DbHelper.getInstance().deleteAll(AskSuggestInfo.class);
    }


    /**
     * 解析服务器返回的json 生成AskSuggest实体
     * @param json
     * @return
     */
    public List<AskSuggestInfo> loadList(Object json)
    {
        List<AskSuggestInfo> askSuggestInfoList=new ArrayList<>();

        // A non-array argument fails this cast. An unreadable element is printed and left out, so
        // the result may be shorter than the input.
        JSONArray jsonArray=(JSONArray)json;
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                JSONObject json_suggest=(JSONObject) jsonArray.get(i) ;
                AskSuggestInfo si=AskSuggestDataManager.getInstance().load(json_suggest);
                askSuggestInfoList.add(si);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return askSuggestInfoList;
    }

    public AskSuggestInfo load(JSONObject jsonObject)
    {
        AskSuggestInfo askSuggestInfo=new AskSuggestInfo();
        // Numeric fields use -1 and text fields an empty string as the default argument; the two
        // dates are read through getDate with no default.
        askSuggestInfo.setId(JsonUtil.getInstance().getLong(jsonObject,"id",(long)-1));
        askSuggestInfo.setAttachment(JsonUtil.getInstance().getString(jsonObject,"attachment",""));
        askSuggestInfo.setDoctor_id(JsonUtil.getInstance().getLong(jsonObject,"doctor_id",(long)-1));
        askSuggestInfo.setDoctor_user(JsonUtil.getInstance().getLong(jsonObject,"doctor_user",(long)-1));
        askSuggestInfo.setStatus(JsonUtil.getInstance().getInt(jsonObject,"status",-1));
        askSuggestInfo.setContent(JsonUtil.getInstance().getString(jsonObject, "content", ""));
        askSuggestInfo.setCreated_at(JsonUtil.getInstance().getDate(jsonObject,"created_at"));
        askSuggestInfo.setUpdated_at(JsonUtil.getInstance().getDate(jsonObject,"updated_at"));
        return askSuggestInfo;
    }
}
