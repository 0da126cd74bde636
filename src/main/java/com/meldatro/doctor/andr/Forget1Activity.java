/*
 * First step of password recovery. The user enters a phone number, asks the server to send a code,
 * then submits that code for checking. The number is saved into mobile only when the code button
 * is tapped, so the next step checks the last requested number rather than the current field text.
 * After a 1000 reply to the check, the number goes to Forget2Activity in the "mobile" extra and
 * this screen closes. TimeCount locks the code button for 30 seconds after each successful send
 * and is cancelled in onDestroy.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.StringUtil;
import com.meldatro.andr.lib.model.JsonModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取验证码界面
 *
 */
public class Forget1Activity extends BaseActivity {

	Context ctx;
	Button btn_vcode;
	Button btn_next;
	EditText ext_user_forget_phone; 
	EditText ext_user_forget_vcode; 
	/**
	 * Stays empty until the send-code click sets it, and the next button checks it before anything
	 * else.
	 */
	String mobile;
	private TimeCount time;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foget1);
		ctx=this;
		
		SetTitle("忘记密码");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
			}
		});
		
		ext_user_forget_phone=(EditText)findViewById(R.id.ext_user_forget_phone);
		ext_user_forget_vcode=(EditText)findViewById(R.id.ext_user_forget_vcode);
		
		//重新获取验证码
		btn_vcode=(Button)findViewById(R.id.btn_vcode);
		time = new TimeCount(30000, 1000);//倒计时30秒，每秒刷新一次
		btn_vcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = ext_user_forget_phone.getText().toString().trim();
				// Only emptiness is checked here; the number's format is left to the server.
				if(mobile.length()==0)
					MessageShow("手机号不能为空");
				else
				{
					//Get公共参数
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("mobile", mobile);

					String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_app_send_mobilecode, maps);
					LogTM.I("test", JSONDataUrl);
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
							// The countdown starts only after the server accepts the request, so a
							// failed send leaves the button usable at once.
							if (_JsonModel.get_resultCode() == 1000) {
								//获取验证码按钮计时器；验证码由短信发出，由服务端校验
								time.start();
							} else {
								MessageShow("获取验证码失败："+ _JsonModel.get_error());
							}

							dismissRoundProcessDialog();
						}
					});
					netUtil.TransferData_Get(ctx, JSONDataUrl);
				}
			}
		});
		
		btn_next=(Button)findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code=ext_user_forget_vcode.getText().toString().trim();
				// This checks the number saved at send time, not the phone field, so later edits
				// to the field do not change which number is verified.
				if(StringUtil.isEmpty(mobile))
				{
					MessageShow("请输入手机号");
				}
				else if(StringUtil.isEmpty(code))
				{
					MessageShow("请输入验证码");
				}
				else
				{
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("mobile", mobile);
					maps.put("code", code);

					String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_app_check_mobilecode, maps);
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
								Intent in = new Intent(ctx, Forget2Activity.class);
								in.putExtra("mobile", mobile);
								startActivity(in);
								finish();
							} else {
								MessageShow("验证码错误：" + _JsonModel.get_error());
							}

							dismissRoundProcessDialog();
						}
					});
					netUtil.TransferData_Get(ctx, JSONDataUrl);
				}
			}
		});
	}
	
	/**
	 * Drives the code button during the wait: each tick disables it, greys it and shows the
	 * remaining seconds, and onFinish restores its label, clickability and green style.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			//计时完成
			btn_vcode.setText("重新获取\n验证码");
			btn_vcode.setClickable(true);
			btn_vcode.setBackgroundResource(R.drawable.view_button_green_style);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			btn_vcode.setClickable(false);
			// Integer division drops the fraction; for example, 29,950 ms remaining shows
			// "29秒后重试".
			btn_vcode.setText(millisUntilFinished / 1000+"秒后重试");
			btn_vcode.setBackgroundResource(R.drawable.shape_button_gray);
			
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops pending ticks from changing btn_vcode after the activity is destroyed.
		time.cancel();
		super.onDestroy();
	}
	
}
