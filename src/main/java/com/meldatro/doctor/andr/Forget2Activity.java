/*
 * Second step of password recovery. It reads the phone number from the "mobile" extra, asks for
 * the new password twice, and posts the password with the number to the reset endpoint. On a 1000
 * reply, bindData clears the stored login data through KApplication.resetData, opens LoginActivity
 * and finishes this screen.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.StringUtil;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入两次新密码
 *
 */
public class Forget2Activity extends BaseActivity {

	Context ctx;
	EditText ext_user_forget_newpwd1; 
	EditText ext_user_forget_newpwd2; 
	Button btn_forget;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foget2);
		ctx=this;
		
		SetTitle("忘记密码");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
			}
		});
		
		ext_user_forget_newpwd1=(EditText)findViewById(R.id.ext_user_forget_newpwd1);
		ext_user_forget_newpwd2=(EditText)findViewById(R.id.ext_user_forget_newpwd2);
		
		btn_forget=(Button)findViewById(R.id.btn_forget);
		btn_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number starts as "" and is replaced only when the extra exists, so without
				// the extra the click does nothing and shows no message.
				String mobile="";
				Intent intent=getIntent();
				if(intent.hasExtra("mobile"))
				{
					mobile=intent.getStringExtra("mobile");
				}
				if(mobile.length()!=0)
				{
					// Both fields are trimmed, so leading or trailing spaces are dropped before
					// the empty checks and the comparison.
					String str_newPassword1 =ext_user_forget_newpwd1.getText().toString().trim();
					String str_newPassword2 =ext_user_forget_newpwd2.getText().toString().trim();
					if (StringUtil.isEmpty(str_newPassword1)) {
						MessageShow("请重新输入新密码");
					} else if (StringUtil.isEmpty(str_newPassword2)) {
						MessageShow("请重新输入确认新密码");
					} else if (!str_newPassword1.equals(str_newPassword2)) {
						MessageShow("两次密码不一致，请重新输入");
					} else {
						//获取公共参数
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("anycode", "1234");
						maps.put("mobile",mobile);
						maps.put("password",str_newPassword1);

						// 参数放在POST正文里，密码不进URL
						String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_user_resetpassword, new HashMap<String, Object>());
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
									MessageShow("操作成功");
									// bindData runs before the dialog is dismissed on the line
									// after this branch.
									bindData();
								} else {
									MessageShow("操作失败：" + _JsonModel.get_error());
								}
								dismissRoundProcessDialog();
							}
						});
						netUtil.TransferData_Post(ctx, maps, JSONDataUrl);
					}
				}
			}
		});
	}
	
	/**
	 * Runs only after a successful reset. The login data is cleared before LoginActivity opens,
	 * and this screen is then finished.
	 */
	void bindData()
	{
		//重置登录数据并跳转到登录页
		KApplication.resetData();
		MessageShow("注销成功");
		Intent mIntent = new Intent(ctx, LoginActivity.class);
		startActivity(mIntent);
		finish();
	}
}
