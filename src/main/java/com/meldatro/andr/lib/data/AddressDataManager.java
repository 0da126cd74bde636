/*
 * Turns server address data, given as a JSON array of objects, into AddressInfo objects that are
 * returned to the caller rather than stored. loadList walks the array and hands each element to
 * load, which fills the fields one by one and parses the two timestamps itself. A single lazily
 * created instance is shared through getInstance.
 */
package com.meldatro.andr.lib.data;

import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.AddressInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDataManager {
    private static AddressDataManager instance = null;
    public static AddressDataManager getInstance() {
        if (instance == null) {
            instance = new AddressDataManager();
        }

        return instance;
    }

    private AddressDataManager() {
    }

    //将服务器接口和本地数据结合在一处

    /*解析服务器传来的地址数据*/

    public List<AddressInfo> loadList(Object jsons)
    {
        List<AddressInfo> askInfoList=new ArrayList<>();

        // The argument must be a JSONArray. Elements that throw JSONException are printed and
        // skipped, so the result can be shorter than the array.
        JSONArray jsonArray=(JSONArray)jsons;
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                JSONObject json=(JSONObject) jsonArray.get(i) ;
                AddressInfo ai=AddressDataManager.getInstance().load(json);
                askInfoList.add(ai);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return askInfoList;
    }

    /*解析JSON文件，返回AddressInfo类的数据结构*/
    public AddressInfo load(JSONObject json)
    {
        AddressInfo nInfo = new AddressInfo();
        // Both id and address_id come from the same "id" key, one read as a long and one as an
        // int, with -1 passed as the default argument.
        nInfo.setId(JsonUtil.getInstance().getLong(json, "id", (long)-1));
        nInfo.setAddress_id(JsonUtil.getInstance().getInt(json,"id",-1));
        nInfo.setName(JsonUtil.getInstance().getString(json, "name", ""));

        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        // isNull is true for an absent key as well as for a JSON null, so either case leaves the
        // date unset. A string that does not match the yyyy-MM-dd HH:mm:ss pattern is printed and
        // also leaves it unset.
        if(!json.isNull("created_at"))
            try {
                nInfo.setCreated_at(sdf.parse(json.getString("created_at")));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        if(!json.isNull("updated_at"))
            try {
                nInfo.setUpdated_at(sdf.parse(json.getString("updated_at")));
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return nInfo;

    }

}
