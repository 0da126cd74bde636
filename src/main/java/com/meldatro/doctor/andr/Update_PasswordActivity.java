/*
 * Changes the signed-in user's password. The user must fill in the old password, a new one and its
 * confirmation, and the two new entries must match. user_id and both passwords are then posted to
 * the update endpoint. On result 1000, bindData clears the app's login state through
 * KApplication.resetData and sends the user to LoginActivity. It relies on KApplication.loginInfo
 * holding the signed-in doctor when the button is pressed.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.StringUtil;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.HashMap;
import java.util.Map;

public class Update_PasswordActivity extends BaseActivity {
	 EditText ext_user_newpwd1;
	 EditText ext_user_newpwd2;
	 EditText ext_user_oldpwd  ;
	DoctorInfo login_doctor;
	 Button btn_forget;
	 Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		ctx = this;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		ext_user_newpwd1 = (EditText) findViewById(R.id.ext_user_newpwd1);
		ext_user_newpwd2 = (EditText) findViewById(R.id.ext_user_newpwd2);
		ext_user_oldpwd = (EditText) findViewById(R.id.ext_user_oldpwd);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		
		SetTitle("修改密码");
		showReturn();
	}

	private void initEvent() {
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
				finish();
			}
		});
		
		btn_forget.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The login info is read at click time, not when the screen opens.
				DoctorInfo mUserInfo = KApplication.loginInfo;
				mUserInfo.getMobile();
				// All three inputs are trimmed, so spaces around a password are dropped before
				// checking and sending.
				String str_oldPassword = ext_user_oldpwd.getText().toString().trim();
				String str_newPassword1 = ext_user_newpwd1.getText().toString().trim();
				String str_newPassword2 = ext_user_newpwd2.getText().toString().trim();
				
				if (StringUtil.isEmpty(str_oldPassword)) {
					MessageShow("请输入旧密码");
					return;
				}
				if (StringUtil.isEmpty(str_newPassword1)) {
					MessageShow("请输入新密码");
					return;
				}
				if (StringUtil.isEmpty(str_newPassword2)) {
					MessageShow("请输入确认新密码");
					return;
				}
				// The equality check runs only after all three emptiness checks pass.
				if(! str_newPassword1.equals(str_newPassword2)){
					MessageShow("新密码和确认密码不一致,请重新输入");
					return;
				}
				
				Map<String, Object> maps = new HashMap<String, Object>(); // 参数
				 maps.put("anycode",  "1234");
				 maps.put("user_id",  KApplication.loginInfo.getUser_id() );
				 maps.put("oldpassword", str_oldPassword);
				 // The confirm value is sent, which is equal to the first new password once the
				 // check above has passed.
				 maps.put("newpassword",  str_newPassword2);
				
				// 请求：参数放在POST正文里，密码不进URL
				String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
						R.string.json_user_updatepassword, new HashMap<String, Object>());
				
				// The passwords go in the POST body built from maps, not in the URL.
				showRoundProcessDialog(ctx);
				netUtil.setCallBack_Error(new INetCallBack_Error() {
					public void postExec(String exString) {
						dismissRoundProcessDialog();
					}
				});
				netUtil.setCallBack(new INetCallBack() {
					public void postExec(JsonModel _JsonModel) {
						if(_JsonModel.get_resultCode()==1000){
							MessageShow("操作成功");
							// A successful change logs the user out through bindData instead of
							// staying on this screen.
							bindData();
							
						}else{
							MessageShow("操作失败："+ _JsonModel.get_error());
						}
						dismissRoundProcessDialog();
						
					}
				});
				netUtil.TransferData_Post(ctx, maps, JSONDataUrl);

			}
		});
		
	}

	private void initData() {

	}
	void bindData() {
		// Clears the stored login so the user must sign in again with the new password.
		KApplication.resetData();
		MessageShow("注销成功");
		Intent mIntent = new Intent(ctx, LoginActivity.class);
		startActivity(mIntent);
		// Finishing removes this screen, so going back from the login screen does not reopen it.
		finish();
	}
}
