/*
 * Screen that loads a list of districts from the server, shows it, and on a tap opens
 * Hospital_ListActivity with the chosen AddressInfo and then closes itself. onCreate wires the
 * views, title and back action, then setupView hides the list and starts the request. The network
 * callback fills addressInfos and lvBind switches between the list and the empty layout. The click
 * handler reads the same addressInfos the adapter was built from, so positions line up only after
 * a successful load.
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
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.AddressDataManager;
import com.meldatro.andr.lib.model.AddressInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.adapter.Address_Adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Address_ListActivity extends BaseActivity {
	
	private Address_Adapter address_Adapter;
	AddressInfo selected = null;
	Context ctx;	
	/**
	 * Filled by the network callback and indexed by position in the click handler.
	 */
	List<AddressInfo> addressInfos;
	RelativeLayout layout_empty;
	TextView txt_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_list);
		
		ctx = this;
		layout_empty = (RelativeLayout)findViewById(R.id.layout_empty);
		txt_empty = (TextView)findViewById(R.id.txt_empty);
		txt_empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		
		SetTitle("请选择县/区");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {

			@Override
			public void postExec() {
				finish();
			}
		});
		setupView();
	}

	@Override
	public void finish() {
		super.finish();
	}
private ListView lv_any;
	
	private void setupView() {
		lv_any = (ListView) findViewById(R.id.lv_any);
		// Stays hidden until lvBind finds at least one row, so a pending or failed load never
		// shows an empty list.
		lv_any.setVisibility(View.GONE);
		addDataForListView();
		
		lv_any.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AddressInfo addressInfo = addressInfos.get(position);
				
				Intent in = new Intent(ctx,Hospital_ListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("address", addressInfo);
				in.putExtras(bundle);
				startActivity(in);
				// Closes this screen after starting the next one, so going back from the hospital
				// list does not return here.
				Address_ListActivity.this.finish();
			}
		});
	}
	private void addDataForListView() {		
		
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		// 进行网络请求
		netUtil = new NetUtil();
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_district_list, maps);
		LogTM.I(JSONDataUrl);
		// The callback dismisses this dialog on both the success and the failure branch.
		showRoundProcessDialog(ctx);
		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) {
				// Only result code 1000 is treated as success; any other code shows the server's
				// error text in a toast and leaves the list unchanged.
				if (_JsonModel.get_resultCode() == 1000) {	
					addressInfos = AddressDataManager.getInstance().loadList(_JsonModel.get_data());
					lvBind(addressInfos);
					
				} else {
					Toast.makeText(ctx, "操作失败：" + _JsonModel.get_error(),
							Toast.LENGTH_SHORT).show();
				}
				dismissRoundProcessDialog();
			}
		});
		netUtil.TransferData_Get(ctx, JSONDataUrl);
	}
	
	void lvBind(List<AddressInfo> list)
	{
		// A non-empty list gets a new adapter on each call; an empty one hides the list and shows
		// the empty layout instead.
		if (list.size() > 0) {	
			address_Adapter = new Address_Adapter(ctx, list);
			lv_any.setAdapter(address_Adapter);
			
			lv_any.setVisibility(View.VISIBLE);
			
			layout_empty.setVisibility(View.GONE);
		} else {
					layout_empty.setVisibility(View.VISIBLE);
					lv_any.setVisibility(View.GONE);
		}
	}
}
