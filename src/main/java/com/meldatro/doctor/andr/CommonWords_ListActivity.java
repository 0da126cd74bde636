/*
 * Shows the user's saved phrases. It prefers the list held in SayDataManager and sends a GET
 * request only when that list is empty; lvBind caches a non-empty download back into the manager.
 * Tapping a row returns its text with result 2000 when the launching intent carries "getSayItem",
 * and otherwise opens the edit screen. The add and edit screens are started for a result, and a
 * returned 1000 runs addDataForListView again so the current cached list is shown.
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

import com.meldatro.andr.IcallBack.ICallBack_Other;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.data.SayDataManager;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.SayInfo;
import com.meldatro.doctor.andr.adapter.Common_words_Adapter;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的--->常用短语
 *
 */
public class CommonWords_ListActivity extends BaseActivity {

	Context ctx;
	private ListView lv_word_any;
	private Common_words_Adapter word_Any_Adapter;
	RelativeLayout layout_empty;
	TextView txt_empty;
	/**
	 * The adapters and the item click handler all use this list, and a click position indexes into
	 * whichever list was last assigned here.
	 */
	List<SayInfo> sayList;
	
	/**
	 * Only resultCode is checked; the request code (1000 for add, 2000 for edit) plays no part in
	 * the decision.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//增加或编辑常用短语后返回，刷新列表
		if(resultCode==1000)
			addDataForListView();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_words_list);
		ctx=this;
		
		layout_empty=(RelativeLayout)findViewById(R.id.layout_empty);
		txt_empty=(TextView)findViewById(R.id.txt_empty);
		txt_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent(ctx,CommonWords_AddActivity.class);
				startActivityForResult(in, 1000);
			}
		});
		
		SetTitle("常用短语");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
			}
		});
		
		showOther("增加");
		setCallBack_Other(new ICallBack_Other() {
			@Override
			public void postExec() {
				Intent in=new Intent(ctx,CommonWords_AddActivity.class);
				startActivityForResult(in, 1000);
			}
		});
		
		setupView();
	}
	
	private void setupView() {   
		lv_word_any=(ListView)findViewById(R.id.lv_word_any);
		// The list starts hidden until data is known, so an empty server reply leaves only the
		// empty layout visible.
		lv_word_any.setVisibility(View.GONE);
		addDataForListView();
		lv_word_any.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//如果是从问诊页面调过来，则选择一个常用短语填入聊天框
				if(getIntent().hasExtra("getSayItem"))
				{
					getIntent().getExtras().getString("getSayItem");
					Intent in=new Intent(view.getContext(),AskingActivity.class);
					// The chosen phrase text goes back to the caller under "sayItem" with result
					// code 2000, and this screen closes.
					in.putExtra("sayItem", sayList.get(position).getContent());
					setResult(2000,in);
					finish();
				}
				//否则编辑某项
				else
				{
					Intent in=new Intent(view.getContext(),CommonWords_EditActivity.class);
					Bundle bundle=new Bundle();
					// The edit screen works on the SayInfo it reads from its own intent. Its
					// change reaches this list through SayDataManager when the refresh on result
					// 1000 reads the store again.
					bundle.putSerializable("say", sayList.get(position));
					in.putExtras(bundle);
					startActivityForResult(in, 2000);//编辑一项常用短语后返回
				}
			}
		});
	}
	
	private void addDataForListView() {
		// An empty store (size 0) is what triggers the server fetch; any non-empty store is shown
		// without contacting the server.
		sayList=SayDataManager.getInstance().getSayListFromApp();
		//使用内存数据
		if(sayList.size()>0)
		{
			word_Any_Adapter = new Common_words_Adapter(ctx, sayList);
			lv_word_any.setAdapter(word_Any_Adapter);
			lv_word_any.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		}
		//否则从服务器获取
		else
		{
			DoctorInfo doctorInfo = KApplication.loginInfo;

			//获取公共参数
			Map<String, Object> maps = new HashMap<String, Object>();
			maps.put("anycode", "1234");
			maps.put("userid", doctorInfo.getUser_id());

			String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_say_list, maps);
			showRoundProcessDialog(ctx);//显示进度条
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
						// loadList turns the reply's data payload into SayInfo objects, and lvBind
						// then chooses between the list and the empty state.
						sayList = SayDataManager.getInstance().loadList(_JsonModel.get_data());
						lvBind(sayList);
					} else {
						MessageShow("操作失败：" + _JsonModel.get_error());
					}
					dismissRoundProcessDialog();
				}
			});
			netUtil.TransferData_Get(ctx, JSONDataUrl);
		}
	}
	
	void lvBind(List<SayInfo> list)
	{
		// Only a non-empty list is saved to the store, so after an empty server reply the store
		// stays empty and the next load fetches again.
		if(list.size()>0)
		{
			word_Any_Adapter = new Common_words_Adapter(ctx, list);
			lv_word_any.setAdapter(word_Any_Adapter);
			lv_word_any.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
			
			//保存到内存
			SayDataManager.getInstance().setSayListToApp(list);
		}
		else
		{
			// This empty-state text is also the tap target that opens the add screen, through the
			// listener set in onCreate.
			txt_empty.setText("创建常用短语，提高服务效率：）");
			layout_empty.setVisibility(View.VISIBLE);
			lv_word_any.setVisibility(View.GONE);
		}
	}
}
