/*
 * Keeps the current doctor's profile as a single local DoctorInfo row. loadDoctor builds the
 * object from server JSON. setInfoToAppDB saves it when the table is empty and otherwise
 * overwrites the first row returned by getListFromAppDB, so repeated calls keep updating one row
 * instead of adding new ones.
 */
package com.meldatro.andr.lib.data;

import com.torsadex.db.DbHelper;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.model.DoctorInfo;

import java.util.List;

import org.json.JSONObject;

public class DoctorDataManager {

    static DoctorDataManager dmDataManager;
    public static DoctorDataManager getInstance() {
        if (dmDataManager==null) {
            dmDataManager=new DoctorDataManager();
        }
        return dmDataManager;
    }
    private DoctorDataManager(){}

    public DoctorInfo loadDoctor(JSONObject json_doctor){//根据服务器返回的医生数据json生成实体

        DoctorInfo doctorInfo=new DoctorInfo();
        // id and doctor_id are both read from "id", so the local row key starts as the server
        // doctor id.
        doctorInfo.setId(JsonUtil.getInstance().getLong(json_doctor,"id",(long)-1));
        doctorInfo.setDoctor_id(JsonUtil.getInstance().getLong(json_doctor,"id",(long)-1));
        doctorInfo.setUser_id(JsonUtil.getInstance().getLong(json_doctor,"user_id",(long)-1));
        doctorInfo.setMobile(JsonUtil.getInstance().getString(json_doctor,"mobile",""));
        doctorInfo.setDoctor_name(JsonUtil.getInstance().getString(json_doctor,"doctor_name",""));
        doctorInfo.setDescription(JsonUtil.getInstance().getString(json_doctor,"description",""));
        doctorInfo.setSkill(JsonUtil.getInstance().getString(json_doctor,"skill",""));
        doctorInfo.setHospital_name(JsonUtil.getInstance().getString(json_doctor,"hospital_name",""));
        doctorInfo.setPosition_name(JsonUtil.getInstance().getString(json_doctor,"position_name",""));
        doctorInfo.setGender(JsonUtil.getInstance().getInt(json_doctor,"gender",-1));
        doctorInfo.setFollow_count(JsonUtil.getInstance().getInt(json_doctor,"follow_count",-1));
        doctorInfo.setDoctor_avatar(JsonUtil.getInstance().getString(json_doctor,"doctor_avatar",""));
        // The bd_userid field is filled from the "push_user_id" key.
        doctorInfo.setBd_userid(JsonUtil.getInstance().getString(json_doctor,"push_user_id",""));
        return doctorInfo;
    }

    /*设置保存到本地数据用户信息！*/
    public void setInfoToAppDB(DoctorInfo info) {
        List<DoctorInfo> infos=getListFromAppDB();
        if ((infos==null)||(infos.size()==0)) {
            DbHelper.getInstance().save(info);
        }
        else {
            // getListFromAppDB sorts by id descending, so this takes the id of the row with the
            // highest id, and update replaces that row with the new profile.
            info.setId(infos.get(0).getId());
            DbHelper.getInstance().update(info);
        }
    }

    //清理用户
    public void cleanUserToAppDB(){
        List<DoctorInfo> ds = getListFromAppDB();
        // deleteAll runs only when at least one row exists.
        if (ds.size()>0) {
            DbHelper.getInstance().deleteAll(DoctorInfo.class);
        }
    }

    public List<DoctorInfo> getListFromAppDB(){

        // 1=1 selects every row, and sorting by id desc puts the highest id first.
        String strWhere=" 1=1 ";
        List<DoctorInfo> userInfos=DbHelper.getInstance().findList(DoctorInfo.class, strWhere,"id desc");

        return userInfos;
    }

}
