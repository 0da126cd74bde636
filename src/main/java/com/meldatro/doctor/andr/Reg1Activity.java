/*
 * Runs the first registration step. It takes a mobile number, asks the server to send a
 * verification code, and has the server check the code the user types. Only when that check passes
 * does it hand the mobile number and password to Reg2Activity. The code button starts a 60-second
 * TimeCount after a successful send, and the button stays disabled until the countdown ends. The
 * next button validates the form locally and then calls checkCode, whose success callback calls
 * next(). The mobile and password fields are written in the next-button handler before checkCode
 * and next read them, so that order must hold.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册1
 */
public class Reg1Activity extends BaseActivity {
	private Context ctx;
	private Button btn_vcode, btn_next;
	private EditText ext_user_reg_phone, ext_user_reg_vcode,ext_user_login_pwd1,ext_user_login_pwd2;
	/**
	 * Countdown built in initView, started only after a send returns 1000, and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	/**
	 * Both fields are overwritten on every button click, so they always hold the values from the
	 * latest click.
	 */
	private String mobile, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg1);
		ctx = this;
		initView();
		// initView must run first, because initEvent attaches listeners to the views found there.
		initEvent();
		initData();
	}

	
	private void initView() {
		SetTitle("注册");
		showReturn();

		ext_user_reg_phone = (EditText) findViewById(R.id.ext_user_reg_phone);
		ext_user_reg_vcode = (EditText) findViewById(R.id.ext_user_reg_vcode);
		ext_user_login_pwd1 = (EditText) findViewById(R.id.ext_user_login_pwd1);
		ext_user_login_pwd2 = (EditText) findViewById(R.id.ext_user_login_pwd2);
		ext_user_login_pwd1.setInputType(InputType.TYPE_CLASS_TEXT | 
                InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		ext_user_login_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | 
                InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		btn_vcode = (Button) findViewById(R.id.btn_vcode);
		btn_next = (Button) findViewById(R.id.btn_next);
		// Runs 60000 ms in total with a tick every 1000 ms. A tick at 45300 ms remaining shows 45,
		// because integer division drops the fraction.
		time = new TimeCount(60000, 1000);

	}

	private void initEvent() {
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
				finish();
			}
		});
		btn_vcode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mobile = ext_user_reg_phone.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and no
				// request is sent.
				if (mobile.length() == 0) {
					MessageShow("手机号不能为空");
					return;
				}
				Map<String, Object> maps = new HashMap<String, Object>(); // 参数
				maps.put("anycode", "1234");
				maps.put("mobile", mobile);

				String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
						R.string.json_app_send_mobilecode, maps);
				LogTM.I("test", JSONDataUrl);

				// Both the error callback and the result callback dismiss this dialog, so it
				// closes whichever way the request ends.
				showRoundProcessDialog(ctx);
				netUtil.setCallBack_Error(new INetCallBack_Error() {
					public void postExec(String exString) {
						dismissRoundProcessDialog();
					}
				});
				netUtil.setCallBack(new INetCallBack() {
					public void postExec(JsonModel _JsonModel) {
						// Only 1000 counts as success. Any other code shows the server error text
						// and leaves the timer off, so the user can ask again at once.
						if (_JsonModel.get_resultCode() == 1000) {
							time.start();
							MessageShow("验证码发送成功");
						} else {

							MessageShow("验证码发送异常："
									+ _JsonModel.get_error());
						}
						dismissRoundProcessDialog();
					}
				});
				netUtil.TransferData_Get(ctx, JSONDataUrl);
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String code = ext_user_reg_vcode.getText().toString().trim();
				String pwd1 = ext_user_login_pwd1.getText().toString();
				String pwd2 = ext_user_login_pwd2.getText().toString();
				mobile = ext_user_reg_phone.getText().toString().trim();
				// The password is not trimmed, unlike the mobile number and code, so leading or
				// trailing spaces stay part of it.
				password = pwd1;

				if (mobile == null || mobile.length() == 0) {
					MessageShow("手机号不能为空");
					return;
				}
				if (code.length() == 0) {
					MessageShow("验证码不能为空");
					return;
				}
				// 验证码由 checkCode 交给服务端校验
				if(pwd1.length()==0||pwd2.length()==0){
					// Both password fields must be filled before they are compared.
					Toast.makeText(ctx, "参数为空，请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The comparison is exact and case-sensitive.
				if(!pwd1.equals(pwd2)){
					Toast.makeText(ctx, "两个密码必须一样", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// The server check happens only after every local check passes. checkCode relies
				// on mobile and password having just been set above.
				checkCode();

			}
		});
	}
	
	void checkCode() {
		Map<String, Object> maps = new HashMap<String, Object>(); // 参数
		maps.put("anycode", "1234");
		maps.put("mobile", mobile);
		// Reads the code field again here rather than taking it as an argument, so any edit made
		// since the click is what gets sent.
		maps.put("code", ext_user_reg_vcode.getText().toString().trim());

		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_app_check_mobilecode, maps);
		LogTM.I("test", JSONDataUrl);

		showRoundProcessDialog(ctx);
		netUtil.setCallBack_Error(new INetCallBack_Error() {
			public void postExec(String exString) {
				dismissRoundProcessDialog();
			}
		});
		netUtil.setCallBack(new INetCallBack() {
			public void postExec(JsonModel _JsonModel) {
				// Only a verified code moves on. On any other result the user stays here and can
				// correct the code.
				if (_JsonModel.get_resultCode() == 1000) {
					next();
					
				} else {
					MessageShow("验证码错误：" + _JsonModel.get_error());
				}
				dismissRoundProcessDialog();
			}
		});
		netUtil.TransferData_Get(ctx, JSONDataUrl);
	}
	void next(){
		Intent in = new Intent(this, Reg2Activity.class);
		in.putExtra("mobile", mobile);
		// The password travels to the next screen as an intent extra; Reg2Activity later sends it
		// in the registration request.
		in.putExtra("password", password);
		startActivity(in);
		// Finishing removes this screen from the back stack, so going back from Reg2Activity does
		// not return here.
		finish();
	}
	private void initData() {

	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// When the countdown ends, the button is clickable again with its green style.
			btn_vcode.setText("重新获取\n验证码");
			btn_vcode.setClickable(true);
			btn_vcode.setBackgroundResource(R.drawable.view_button_green_style);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick disables the button again and redraws the remaining seconds.
			btn_vcode.setClickable(false);
			btn_vcode.setText(millisUntilFinished / 1000 + "秒后重试");
			btn_vcode.setBackgroundResource(R.drawable.shape_button_gray);

		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}

}
