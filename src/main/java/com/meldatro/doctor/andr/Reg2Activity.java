/*
 * Runs the second registration step. It shows the mobile number passed from Reg1Activity, collects
 * name, skill and description through edit dialogs, and lets the user pick hospital and position
 * in list activities. Those picks come back as Event_Reg through EventBus into updateFlag, which
 * fills the hospitalInfo and positionInfo fields. The register button requires every field to be
 * non-empty and posts all values, with the password, to the registration endpoint. On result 1000
 * it opens LoginActivity with the mobile number and closes. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.meldatro.doctor.andr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.doctor.event.Event_Reg;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.model.HospitalInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.PositionInfo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册2
 */
public class Reg2Activity extends BaseActivity {
	private Context ctx;
	private TextView txt_my_mobile, txt_my_name, txt_my_hospital, txt_my_position, txt_my_skill, txt_my_desc;
	private RelativeLayout rlayout_myname, rlayout_myhospital, rlayout_myposition, rlayout_my_skill;
	private RelativeLayout rlayout_my_desc;
	/**
	 * Both start empty but are replaced in onCreate by intent extras, which are null if the caller
	 * did not supply them.
	 */
	private String mobile = "",password="";
	private Button btn_reg;
	/**
	 * Set only by updateFlag. Its id is sent as hospital_id when registering.
	 */
	HospitalInfo hospitalInfo;
	/**
	 * Set only by updateFlag. Its id is sent as position_id when registering.
	 */
	PositionInfo positionInfo;


	/**
	 * 专长提交
	 */
	View.OnClickListener rlayout_myskill_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Passing the multi-line flag makes alertDialog show a six-line, wrapping input box.
			alertDialog("请输入专长", txt_my_skill, InputType.TYPE_TEXT_FLAG_MULTI_LINE, "skill");

		}
	};
	/**
	 * 单位列表
	 */
	View.OnClickListener rlayout_myHospital_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Started without a result request. The chosen hospital comes back only as an
			// Event_Reg delivered to updateFlag.
			Intent intent = new Intent(ctx, Address_ListActivity.class);
			startActivity(intent);
		}
	};
	/**
	 * 职称列表
	 */
	View.OnClickListener rlayout_myPosition_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Like the hospital picker, the chosen position arrives through updateFlag rather than
			// an activity result.
			Intent intent = new Intent(ctx, Position_ListActivity.class);
			startActivity(intent);
			
		}
	};
	
	/**
	 * 个人简介
	 */
	View.OnClickListener rlayout_mydesc_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			alertDialog("请输入简介", txt_my_desc, InputType.TYPE_TEXT_FLAG_MULTI_LINE, "desc");
			
		}
	};
	
	/**
	 * 姓名编辑
	 */
	View.OnClickListener rlayout_myname_OnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// TYPE_CLASS_TEXT is not the multi-line flag, so this dialog shows an ordinary
			// single-line field.
			alertDialog("请输入昵称", txt_my_name,InputType.TYPE_CLASS_TEXT, "name");
		}
	};
	
	/**
	 * Each part of the event is applied on its own, and a null part keeps the earlier choice. An
	 * event carrying only positionInfo leaves a previously picked hospital in place.
	 */
	public void updateFlag(Event_Reg event){
		if(event.hospitalInfo!=null){
			hospitalInfo = event.hospitalInfo;
			txt_my_hospital.setText(hospitalInfo.getName());
		}
		if(event.positionInfo!=null){
			positionInfo = event.positionInfo;
			txt_my_position.setText(positionInfo.getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg2);
		ctx = this;
		// This registers updateFlag by its method name string and Event_Reg type, so renaming the
		// method would stop delivery of picked items.
		EventBus.getDefault().register(ctx,"updateFlag", Event_Reg.class);
		 mobile = getIntent().getStringExtra("mobile");
		SetTitle("注册");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
				finish();
			}
		});

		txt_my_mobile = (TextView) findViewById(R.id.txt_my_mobile);
		rlayout_myname = (RelativeLayout) findViewById(R.id.rlayout_myname);
		txt_my_name = (TextView) findViewById(R.id.txt_my_name);
		rlayout_myname.setOnClickListener(rlayout_myname_OnClickListener);
		
		rlayout_myhospital = (RelativeLayout) findViewById(R.id.rlayout_myhospital);
		txt_my_hospital = (TextView) findViewById(R.id.txt_my_hospital);
		rlayout_myhospital.setOnClickListener(rlayout_myHospital_OnClickListener);
		
		rlayout_myposition = (RelativeLayout) findViewById(R.id.rlayout_myposition);
		txt_my_position = (TextView) findViewById(R.id.txt_my_position);
		rlayout_myposition.setOnClickListener(rlayout_myPosition_OnClickListener);
		
		rlayout_my_skill = (RelativeLayout) findViewById(R.id.rlayout_my_skill);
		txt_my_skill = (TextView) findViewById(R.id.txt_my_skill);
		rlayout_my_skill.setOnClickListener(rlayout_myskill_OnClickListener);
		
		rlayout_my_desc = (RelativeLayout) findViewById(R.id.rlayout_my_desc);
		txt_my_desc = (TextView) findViewById(R.id.txt_my_desc);
		rlayout_my_desc.setOnClickListener(rlayout_mydesc_OnClickListener);
		
		mobile = getIntent().getStringExtra("mobile");
		// The password is taken from the intent extras and later placed in the POST body.
		password = getIntent().getStringExtra("password");
		
		txt_my_mobile.setText(mobile);
		
		
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_reg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
					// 名称
					if (txt_my_name.getText().length() == 0) {
						MessageShow("请输入名称");
						return;
					}
					// 单位
					if (txt_my_hospital.getText().length() == 0) {
						MessageShow("请选择单位");
						return;
					}
					// 职称
					if (txt_my_position.getText().length() == 0) {
						MessageShow("请选择职称");
						return;
					}
					
					// 专长
					if (txt_my_skill.getText().length() == 0) {
						MessageShow("请输入专长");
						return;
					}
					// 简介
					if (txt_my_desc.getText().length() == 0) {
						MessageShow("请输入简介");
						return;
					}

				
				// These values go in the POST body. The URL below is built with an empty parameter
				// map.
				Map<String, Object> maps = new HashMap<String, Object>(); // 参数
				maps.put("anycode", "1234");
				maps.put("mobile", mobile);
				maps.put("password", password);
				maps.put("name", txt_my_name.getText().toString());
				maps.put("hospital_id", hospitalInfo.getId());
				maps.put("position_id", positionInfo.getId());
				maps.put("skill", txt_my_skill.getText().toString());
				maps.put("description", txt_my_desc.getText().toString());

				// 参数放在POST正文里（由正文编码），密码不进URL
				String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_doctor_registe,
						new HashMap<String, Object>());

				// Both callbacks dismiss this dialog, so it closes on error as well as on any
				// server reply.
				showRoundProcessDialog(ctx);
				netUtil.setCallBack_Error(new INetCallBack_Error() {
					@Override
					public void postExec(String exString) {
						dismissRoundProcessDialog();
					}
				});
				netUtil.setCallBack(new INetCallBack() {
					@Override
					public void postExec(JsonModel _JsonModel) {
						// Success opens LoginActivity with the mobile number and finishes this
						// screen. Any other code keeps the form so the user can retry.
						if (_JsonModel.get_resultCode() == 1000) {
						
							Toast.makeText(ctx, "注册成功", Toast.LENGTH_SHORT).show();
							Intent mIntent = new Intent(ctx, LoginActivity.class);
							mIntent.putExtra("mobile", mobile);
							ctx.startActivity(mIntent);
							finish();
						} else {
							Toast.makeText(ctx, "登录失败：" + _JsonModel.get_error(), Toast.LENGTH_SHORT)
							.show();
						}

						dismissRoundProcessDialog();
					}
				});
				netUtil.TransferData_Post(ctx, maps, JSONDataUrl);
			}
			
		});
		
	}

	/**
	 * Edits a TextView through a dialog. The input starts with the view's current text, OK copies
	 * the edited text back, and Cancel leaves the view unchanged.
	 */
	void alertDialog(String title, final TextView sourceTextview, int inputType, final String flag) {
		final  EditText inputServer = new EditText(ctx);
		// The given flag is OR'd onto the text class. For example, the multi-line flag becomes
		// text plus multi-line.
		inputServer.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
		// Only the exact multi-line flag triggers the left-aligned, six-line, wrapping layout.
		if (inputType == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
			inputServer.setGravity(Gravity.LEFT);
			inputServer.setLines(6);
			inputServer.setHorizontallyScrolling(false);
		}
		String sourceText = sourceTextview.getText().toString();
		inputServer.setText(sourceText);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sourceTextview.setText(inputServer.getText().toString());
			}
		});
		builder.show();

	}

	@Override
	protected void onDestroy() {
		// Matches the registration made in onCreate, so a finished screen no longer receives
		// Event_Reg.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
