/*
 * Lets the user pick a hospital within the area passed in the "address" extra, then either saves
 * the choice to the logged-in doctor's profile or hands it back to registration. onCreate reads
 * the area and wires the return button, setupView hides the list and requests it through
 * addDataForListView, and lvBind shows either the rows or the empty layout. A tap stores the row
 * in selected; with login info present update() sends it to the server, and on success it
 * refreshes the stored login user, while without login info the activity finishes at once. The
 * overridden finish() posts a sticky event for the screen underneath: Event_MyProfile when logged
 * in, otherwise Event_Reg carrying selected.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.doctor.event.Event_MyProfile;
import com.meldatro.andr.doctor.event.Event_Reg;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.data.HospitalDataManager;
import com.meldatro.andr.lib.model.AddressInfo;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.HospitalInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.adapter.Hospital_Adapter;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hospital_ListActivity extends BaseActivity {
	private ListView lv_any;// 列表
	
	List<HospitalInfo> hospitalInfos;
	private Hospital_Adapter hospital_Adapter;
	
	Context ctx;
	/**
	 * Stays null until a row is tapped; finish() passes it unchanged to Event_Reg, so leaving
	 * without a tap posts a null hospital.
	 */
	HospitalInfo selected=null;
	
	RelativeLayout layout_empty;
	TextView txt_empty;
	
	/**
	 * Set only when the intent carries "address"; both the title and the list request call methods
	 * on it.
	 */
	AddressInfo addressInfo=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_hospital_list);
  
		ctx = this;
		
	
		Intent in = this.getIntent();
		
		if (in.hasExtra("address")) {
			addressInfo=(AddressInfo) in.getSerializableExtra("address");
		}
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		txt_empty = (TextView) findViewById(R.id.txt_empty);
		txt_empty.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
			}
		});  
		
		SetTitle("请选择医院["+ addressInfo.getName() +"]");
		showReturn();
		// The callback itself only starts Address_ListActivity and does not call finish(), so no
		// Event_Reg or Event_MyProfile is posted by it.
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() { 
				Intent in = new Intent(ctx, Address_ListActivity.class);
				startActivity(in);
			}
		}); 
		setupView();  
	}

	private void setupView() { 
		
		lv_any = (ListView) findViewById(R.id.lv_any);
		// Kept hidden until lvBind receives a non-empty result.
		lv_any.setVisibility(View.GONE);
		addDataForListView();

		lv_any.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				// position indexes hospitalInfos directly, which lines up because lvBind builds
				// the adapter from that same list.
				selected=hospitalInfos.get(position); 
				//如果没有登录则无法保存
				if (KApplication.hasLoginInfo()) { 
					update();
				}
				else{
 
					// Without a login nothing is sent to the server; the chosen hospital leaves
					// through Event_Reg in finish().
					finish(); 
				}
			} 
		});
	}
	

	void update() {
		 DoctorInfo loginInfo =KApplication.loginInfo;
		 Map<String, Object> maps = new HashMap<String, Object>(); 
		 maps.put("anycode", "1234");
		 maps.put("user_id", KApplication.loginInfo.getUser_id());
		 // hospital_id is converted through toString and Long.valueOf, so its text must be a
		 // decimal number or this throws NumberFormatException.
		 maps.put("hospital_id", Long.valueOf(selected.getHospital_id().toString()));
		
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_doctor_update, maps);

		LogTM.I(JSONDataUrl);

		showRoundProcessDialog(ctx);
		
		// On a network error only the progress dialog is closed; the activity stays open with the
		// list still shown.
		netUtil.setCallBack_Error(new INetCallBack_Error() {
			@Override
			public void postExec(String exString) { 
					dismissRoundProcessDialog(); 
			}
		});
		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) { 
				if (_JsonModel.get_resultCode() == 1000) {  
					JSONObject arr = null;
					try {
						// The updated doctor is taken from element 0 of the data array.
						arr = ((JSONArray) _JsonModel.get_data()).getJSONObject(0);
					} catch (JSONException e) { 
						e.printStackTrace();
					} 
					DoctorInfo doInfo = DoctorDataManager.getInstance().loadDoctor(arr);  
					// The returned doctor takes the id of the current login record before it is
					// stored in the app DB and reloaded through initLoginUser.
					if (doInfo!=null && doInfo.getId()>0) {
						doInfo.setId(KApplication.loginInfo.getId());
						DoctorDataManager.getInstance().setInfoToAppDB(doInfo);
						KApplication.initLoginUser();
					}
					// finish() runs before the toast and, since the user is logged in, posts
					// Event_MyProfile.
					Hospital_ListActivity.this.finish();
					MessageShow("修改成功");
				} else {  
					MessageShow("修改失败：" + _JsonModel.get_error());
				}
				dismissRoundProcessDialog();
			}

		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}
	

	private void addDataForListView() {
		Long user_id;
		if (KApplication.hasLoginInfo()) {
			user_id = KApplication.loginInfo.getUser_id();
		}
		else{
			user_id =Long.valueOf("0");
		}
		Map<String, Object> maps = new HashMap<String, Object>(); 
		maps.put("anycode", "1234");
		maps.put("user_id", user_id);
		maps.put("area_id", addressInfo.getId());
		
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_hospital_list, maps);  
		LogTM.I(JSONDataUrl);

		showRoundProcessDialog(ctx);
		
		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) { 
				if (_JsonModel.get_resultCode() == 1000) {  
					// Kept in the field because the item click handler reads rows from it by
					// position.
					hospitalInfos = HospitalDataManager.getInstance().loadList(_JsonModel.get_data());
					 
					lvBind(hospitalInfos); 
					
				} else {  
					Toast.makeText(ctx, "操作失败：" + _JsonModel.get_error(),
							Toast.LENGTH_SHORT).show();
				}
				dismissRoundProcessDialog();
			}

		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}
 
	void lvBind(List<HospitalInfo> list) {   
		// An empty result clears txt_empty, shows the empty layout and keeps the list hidden.
		if (list.size()>0) {
			hospital_Adapter = new Hospital_Adapter(ctx,  list); 
			lv_any.setAdapter(hospital_Adapter);  
			lv_any.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		}
		else{
			txt_empty.setText("");
			layout_empty.setVisibility(View.VISIBLE);
			lv_any.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		
	}
	
	
	@Override
    public void finish() {
        // Sticky events stay in the bus after posting, so a subscriber that registers later still
        // receives the latest one.
        if (KApplication.hasLoginInfo()) {
        	EventBus.getDefault().postSticky(new Event_MyProfile()); 
		}
        else {
        	EventBus.getDefault().postSticky(new Event_Reg(selected,null)); 
		} 
        super.finish(); 
    }
	
	
}
