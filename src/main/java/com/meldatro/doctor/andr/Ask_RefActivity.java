/*
 * Shows one pending consultation notice passed in the "Ask_NS" intent extra and lets the doctor
 * accept it. On open, the notice is marked read, both sticky events are posted, and the sender's
 * brief is cached with the notice's avatar. Accepting sends a GET request. A success response
 * caches the returned session message, counterpart user and ask info, drops the notice from the
 * local cache, and opens AskingActivity. onCreate runs the init steps in a fixed order because
 * later steps read views and the notice set by earlier ones.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.loopj.android.image.SmartImageView;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.doctor.event.Event_Index;
import com.meldatro.andr.doctor.event.Event_MyAsk;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.StringUtil;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Ask_RefActivity extends BaseActivity {

	Context ctx;
	CircleSmartImageView img_message_head;
	TextView txt_message_info;
	SmartImageView img_message_pic;
	TextView txt_message_date;
	TextView txt_getmessage;
	TextView txt_return;
	Ask_NS_Info ask_NS_Info;
	private Map<Long, UserBriefInfo> userBriefInfos = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_ref);
		ctx = this;
		SetTitle("接诊");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {

			@Override
			public void postExec() {
				finish();
			}
		});
		// initIntentData must run before initData, which reads ask_NS_Info. initView must run
		// before initEvent and initData, which dereference the views and would otherwise throw a
		// NullPointerException.
		this.initIntentData();
		this.initView();
		this.initEvent();
		this.initData();
	}
	
	private void initData(){
		// With a missing extra or an ask id of 0 or less, nothing is filled in, no head click
		// listener is set, and the title stays as set in onCreate.
		if(ask_NS_Info!=null && ask_NS_Info.getAsk_id()>0){
			//已读
			ask_NS_Info.setIs_read(1);
			// The read flag is saved locally before the sticky posts, so the events are posted
			// after the cache change. Sticky events also reach subscribers that register later.
			Ask_NS_DataManager.getInstance().setInfoToApp(ask_NS_Info);
			EventBus.getDefault().postSticky(new Event_Index());
			EventBus.getDefault().postSticky(new Event_MyAsk());
			//设置显示
			txt_message_info.setText(ask_NS_Info.getAsk_content());
			// Without an attachment URL the picture view is removed from layout instead of showing
			// the placeholder.
			if(!StringUtil.isEmpty(ask_NS_Info.getAsk_attachment())){
				img_message_pic.setImageUrl(ask_NS_Info.getAsk_attachment(),R.drawable.bg_noimage);	
			}else{
				img_message_pic.setVisibility(View.GONE);
			}
			//首先获取app缓存的数据
			UserBriefInfo userBriefInfo = UserDataManager.getInstance().getUserBriefFromAppDB(ask_NS_Info.getUser_id());
			// On a cache miss, or a cached brief with a non-positive user id, a new brief holding
			// only the two ids is built. Either way the notice's avatar overwrites the cached one
			// and is written back.
			if(userBriefInfo==null || userBriefInfo.getUser_id()<=0){
				userBriefInfo = new UserBriefInfo();
				userBriefInfo.setId(ask_NS_Info.getUser_id());
				userBriefInfo.setUser_id(ask_NS_Info.getUser_id());
			}
			userBriefInfo.setAvatar(ask_NS_Info.getUser_avatar());
			UserDataManager.getInstance().setUserBriefToAppDB(userBriefInfo);
			
			img_message_head.setImageUrl(userBriefInfo.getAvatar(), R.drawable.bg_noimage);
			img_message_head.setOnClickListener(headOnClickListener);
			// The pattern gives minute precision on a 24-hour clock, formatted with the device's
			// default time zone.
			DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
			String dateStr = sdf.format(ask_NS_Info.getLast_date());
			txt_message_date.setText(dateStr);
			// Replaces the title set in onCreate with the sender's nickname from the brief.
			SetTitle(userBriefInfo.getNickname());
		}
	}
	
	private void initIntentData() {
		userBriefInfos = KApplication.getUserBriefInfos();
		if (getIntent().hasExtra("Ask_NS")) {
			// The extra must be a serialized Ask_NS_Info, or the cast throws. If it is absent the
			// field stays null, which initData and the accept button both check.
			ask_NS_Info = (Ask_NS_Info)getIntent().getSerializableExtra("Ask_NS");
		}
	}
	
	private void initView(){
		img_message_head = (CircleSmartImageView)findViewById(R.id.img_message_head);
		txt_message_info = (TextView) findViewById(R.id.txt_message_info);
		img_message_pic = (SmartImageView) findViewById(R.id.img_message_pic);
		txt_message_date = (TextView) findViewById(R.id.txt_message_date);
		txt_getmessage = (TextView) findViewById(R.id.txt_getmessage);
		txt_return = (TextView) findViewById(R.id.txt_return);
	}

	private void initEvent(){
		txt_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		txt_getmessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(ask_NS_Info!=null && ask_NS_Info.getAsk_id()>0){
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("ask_id", ask_NS_Info.getAsk_id());
					maps.put("user_id", ask_NS_Info.getUser_id());
					maps.put("doctor_id", KApplication.loginInfo.getDoctor_id());
					maps.put("doctor_user", KApplication.loginInfo.getUser_id());
					maps.put("android_support", 1);
					// The request URL is built from the root and session-add string resources plus
					// the parameter map above.
					String JSONDataUrl = netUtil.spellUrl(ctx,
							R.string.json_root, R.string.json_asksession_add,
							maps);
					showRoundProcessDialog(ctx);
					// Both callbacks are set before TransferData_Get so they are in place when the
					// request completes. The error path only closes the dialog, with no message.
					netUtil.setCallBack_Error(new INetCallBack_Error() {

						@Override
						public void postExec(String exString) {
							dismissRoundProcessDialog();
						}
					});
					
					netUtil.setCallBack(new INetCallBack() {

						@Override
						public void postExec(JsonModel _JsonModel) {
							// Only result code 1000 counts as success. get_data holds the session
							// message, get_dataReserve1 the counterpart user and get_dataReserve2
							// the ask info.
							if (_JsonModel.get_resultCode().intValue() == 1000) {
								AskSessionMessageInfo askMessageInfo = AskSessionMessageDataManager
										.getInstance().load(
												(JSONObject) _JsonModel.get_data());
								AskSessionMessageDataManager.getInstance()
										.setAskMsgToApp(askMessageInfo);

								// 解析对方
								UserBriefInfo userBriefInfo = UserDataManager
										.getInstance()
										.loadUserBrief(
												(JSONObject) _JsonModel.get_dataReserve1());

								// 问诊单信息
								AskInfo askInfo = AskDataManager.getInstance()
										.load(
												(JSONObject) _JsonModel
														.get_dataReserve2());
								// 已读
								askMessageInfo.setIs_read(1);
								AskDataManager.getInstance()
										.setInfoToApp(askInfo);
								// The notice becomes a session, so it is removed from the
								// pending-notice cache.
								Ask_NS_DataManager.getInstance().deleteFromApp(ask_NS_Info.getAsk_id());

								
								UserDataManager.getInstance()
										.setUserBriefToAppDB(userBriefInfo);
								
								// 转向聊天页面
								Intent in = new Intent(ctx,
										AskingActivity.class);
								in.putExtra("SessionId",
										askMessageInfo.getSession_id());
								in.putExtra("user_id", askInfo.getUser_id());
								
								// 问诊单信息
								in.putExtra("ask_content", askInfo.getAsk_content());
								in.putExtra("ask_attachment", askInfo.getAsk_attachment());
								startActivity(in);
								// finish removes this screen so Back from the chat does not return
								// here. The toast below still shows because the code continues
								// after finish.
								finish();
								
								MessageShow("操作成功");
							} else {
								MessageShow("操作失败："+_JsonModel.get_error());
							}
							// Runs on both the success and failure branches, so the dialog always
							// closes once a response arrives.
							dismissRoundProcessDialog();
						}
					});
					netUtil.TransferData_Get(ctx, JSONDataUrl);
				}else{
					MessageShow("数据异常");
				}
			}
		});
	}
	/**
	 * Attached only inside initData's guard, so ask_NS_Info is non-null when this runs.
	 */
	View.OnClickListener headOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			Intent in = new Intent(ctx, UserDetailActivity.class);
			in.putExtra("user_id", ask_NS_Info.getUser_id());
			ctx.startActivity(in);
		}
	};

}
