/*
 * Lets the user pick a position from a list fetched from the server and either saves it to a
 * logged-in doctor's profile or hands it back to registration. onCreate calls setupView, which
 * requests the list through addDataForListView; its callback stores positionInfos and lvBind shows
 * either the list or the empty panel. Tapping a row sets selected. Logged-in users then send an
 * update request whose success path saves the returned doctor locally and finishes. Otherwise the
 * screen finishes at once. finish always posts a sticky event, so the caller learns the outcome.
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
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.data.PositionDataManager;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.PositionInfo;
import com.meldatro.doctor.andr.adapter.Position_Adapter;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Position_ListActivity extends BaseActivity {

	private ListView lv_any;
	private Position_Adapter position_Adapter;
	Context ctx;
	RelativeLayout layout_empty;
	TextView txt_empty;
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_position_list);
		ctx = this;
		
		layout_empty=(RelativeLayout)findViewById(R.id.layout_empty); 
		txt_empty=(TextView)findViewById(R.id.txt_empty);
		// The empty panel's text doubles as a retry: tapping it repeats the list request.
		txt_empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDataForListView();
			}
		});	
		

		SetTitle("职称");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {

			@Override
			public void postExec() {

			}
		});

		setupView();

	}


	private void setupView() {

		lv_any = (ListView) findViewById(R.id.lv_any);
		// Kept hidden until lvBind receives a non-empty list, so no stale or empty list shows
		// while the request is pending.
		lv_any.setVisibility(View.GONE);

		addDataForListView();

		lv_any.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before either branch because finish() reads selected to build the
				// registration event.
				selected=positionInfos.get(position);
				// Login info decides the path: a stored profile is updated on the server, while
				// registration or guest use only returns the choice through finish.
				if(KApplication.hasLoginInfo()){
					update();
				}else{// 注册或游客
					finish();
				}


			}
		});
		

	}
	
	void update(){

		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", KApplication.loginInfo.getUser_id());
		// The id is converted through its string form, so getPosition_id must print as plain
		// digits or Long.valueOf throws.
		maps.put("position_id", Long.valueOf(selected.getPosition_id().toString()));

		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_doctor_update, maps);
		LogTM.I(JSONDataUrl);

		// The callback is set on the shared netUtil just before the request. A later setCallBack
		// replaces it.
		netUtil.setCallBack(new INetCallBack() {
			public void postExec(JsonModel jsonModel) {

				// Only result code 1000 counts as success; any other code shows the server's error
				// text.
				if (jsonModel.get_resultCode() == 1000) {
					JSONArray jsonArray = (JSONArray) jsonModel.get_data();
					JSONObject jsonObj = null;
					try {
						// The first array element is taken as the updated doctor. If parsing
						// fails, jsonObj stays null and is still passed to loadDoctor.
						jsonObj = jsonArray.getJSONObject(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					DoctorInfo doInfo = DoctorDataManager.getInstance().loadDoctor(
							jsonObj);
					
					if(doInfo!=null&&doInfo.getId()>0){
						
						// The parsed record's id is overwritten with the current login record's id
						// before saving, so the stored row uses that id.
						doInfo.setId(KApplication.loginInfo.getId());
						
						DoctorDataManager.getInstance().setInfoToAppDB(doInfo);
						
						KApplication.initLoginUser();
					}
					
					
					// finish posts Event_MyProfile because login info exists, so the profile
					// screen can refresh.
					finish();
					
					MessageShow("修改成功");
				} else {
					// 处理结果为异常
					MessageShow("修改失败："+jsonModel.get_error());
				}

			}
		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	
	}
	
	PositionInfo selected;// 选择
	List<PositionInfo> positionInfos;
	private void addDataForListView() {
		// Without login info, user_id stays 0 and the list is requested for no particular user.
		Long user_id = 0L;
		if (KApplication.hasLoginInfo()) {
			user_id = KApplication.loginInfo.getUser_id();
		} else {// 注册
			
		}

		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", user_id);

		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_position_list, maps);
		LogTM.I(JSONDataUrl);

		netUtil.setCallBack(new INetCallBack() {
			public void postExec(JsonModel jsonModel) {
				if (jsonModel.get_resultCode() == 1000) {
					positionInfos = PositionDataManager.getInstance()
							.loadList(jsonModel.get_data());
					lvBind(positionInfos);	
				} else {
					Toast.makeText(ctx,"操作失败：" + jsonModel.get_error(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}
	
	void lvBind(List<PositionInfo> list){
		// An empty result shows the empty panel with its tappable text and hides the list.
		if(list.size()>0){
			position_Adapter = new Position_Adapter(ctx, list);
			lv_any.setAdapter(position_Adapter);
			lv_any.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		}else{
			txt_empty.setText(R.string.empty);
			layout_empty.setVisibility(View.VISIBLE);
			lv_any.setVisibility(View.GONE);
		}
		
		
	}
	
	/**
	 * Every exit posts a sticky event so a screen that subscribes later still gets it. Without
	 * login info the chosen position goes out in Event_Reg; selected stays null if the user leaves
	 * without picking a row.
	 */
	@Override
	public void finish() {
		if(KApplication.hasLoginInfo()){
			EventBus.getDefault().postSticky(new Event_MyProfile());
			
		}else{
			EventBus.getDefault().postSticky(new Event_Reg(null,selected));
		}
		// The sticky event is posted first, so it is already queued when the previous screen
		// resumes.
		super.finish();
	}

}
