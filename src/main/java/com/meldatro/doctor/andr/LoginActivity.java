/*
 * Signs a doctor in and, on success, preloads the data the main screen needs before opening
 * IndexActivity. A login click posts the phone, the password and this screen's login_flag. Each
 * reply handler then starts the next request on the same shared netUtil: first the doctor record,
 * then the brief user list through bindData and loadBriefData, then the asks and session messages
 * through get_ask_list_with_doctor. Because each step swaps in its own callback before sending,
 * the steps must run in this order. One progress dialog stays up through the whole chain and is
 * dismissed at whichever step ends it.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

//登录
public class LoginActivity extends BaseActivity {

	private EditText ext_user_login_phone;// 本机号码
	private EditText ext_user_login_pwd;// 密码
	private Button btn_login;
	private TextView txt_gofoget;
	private TextView txt_goreg;
	private Context ctx;
	/**
	 * A fresh random UUID is made once per onCreate and sent as login_flag, so every login attempt
	 * from one screen instance carries the same value.
	 */
	String login_flag = "";// 唯一标记

	private DoctorInfo doctor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ctx = this;

		// This extra is set by whoever opened this screen after a forced sign-out; the message
		// tells the user the account was signed in on another device.
		if (getIntent().hasExtra("logout")) {
			MessageShow("你的账号在别的机器登陆了");
		}

		// When login info is already stored, the form is skipped and IndexActivity opens directly.
		if (KApplication.hasLoginInfo()) {
			Intent mIntent = new Intent(ctx, IndexActivity.class);
			ctx.startActivity(mIntent);
			finish();
		}

		login_flag = UUID.randomUUID().toString();
		LogTM.I("login_flag:" + login_flag);

		initView();
		initEvent();
		initData();
	}

	private void initView() {

		ext_user_login_phone = (EditText) findViewById(R.id.ext_user_login_phone);
		ext_user_login_pwd = (EditText) findViewById(R.id.ext_user_login_pwd);

		btn_login = (Button) findViewById(R.id.btn_login);

		txt_gofoget = (TextView) findViewById(R.id.txt_gofoget);
		txt_goreg = (TextView) findViewById(R.id.txt_goreg);
	}

	private void initEvent() {

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both fields are trimmed before the empty checks, so input made only of spaces
				// counts as empty and no request is sent.
				String str_phone = ext_user_login_phone.getText().toString()
						.trim();
				String str_pwd = ext_user_login_pwd.getText().toString().trim();
				if (str_phone.length() == 0) {
					Toast.makeText(ctx, "请输入手机号", Toast.LENGTH_SHORT).show();
				} else if (str_pwd.length() == 0) {
					Toast.makeText(ctx, "请输入密码", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("mobile", str_phone);
					maps.put("password", str_pwd);
					maps.put("login_flag", login_flag);

					// 异步请求：参数放在POST正文里，密码不进URL
					String JSONDataUrl = netUtil.spellUrl(ctx,
							R.string.json_root, R.string.json_doctor_login,
							new HashMap<String, Object>());
					// The dialog is shown before the request and stays up through all the chained
					// loads; each failure branch here and in the later steps dismisses it.
					showRoundProcessDialog(ctx);

					// The error callback is set only here, and it only closes the dialog, leaving
					// the form filled in for another try.
					netUtil.setCallBack_Error(new INetCallBack_Error() {

						@Override
						public void postExec(String _error) {
							dismissRoundProcessDialog();
						}
					});

					// setCallBack replaces the handler on the shared netUtil, so each step sets
					// its own handler right before sending its request.
					netUtil.setCallBack(new INetCallBack() {

						@Override
						public void postExec(JsonModel jsonModel) {
							// A result code of 1000 takes the success branch here and in the later
							// steps; on success the data object is turned into a DoctorInfo and
							// bindData decides whether to go on.
							if (jsonModel.get_resultCode() == 1000) {
								JSONObject json = (JSONObject) jsonModel.get_data();
								doctor = DoctorDataManager.getInstance()
										.loadDoctor(json);
								bindData();
							} else {
								MessageShow("登录失败："
										+ jsonModel.get_error());
								dismissRoundProcessDialog();
							}
						}
					});
					netUtil.TransferData_Post(ctx, maps, JSONDataUrl);

					// closeInput runs right after the request is sent and does not wait for the
					// reply.
					closeInput();
				}
			}
		});

		txt_gofoget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(LoginActivity.this, Forget1Activity.class);
				startActivity(in);
			}
		});
		txt_goreg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(LoginActivity.this, Reg1Activity.class);
				startActivity(in);
			}
		});

	}

	/**
	 * The phone field is prefilled when the opening intent carries a mobile extra; the password is
	 * never prefilled.
	 */
	private void initData() {
		if (getIntent().hasExtra("mobile"))
			ext_user_login_phone.setText(getIntent().getStringExtra("mobile"));
	}

	// 保存Doctor数据并加载简要user信息
	private void bindData() {

		// A missing doctor, or a user_id of 0 or less, ends the chain silently: the dialog closes,
		// nothing is stored and loginInfo keeps its old value.
		if (doctor == null || doctor.getUser_id() <= 0) {
			dismissRoundProcessDialog();
		} else {
			// loginInfo must be set before loadBriefData runs, because the next two requests read
			// its user_id.
			KApplication.loginInfo = doctor;
			DoctorDataManager.getInstance().setInfoToAppDB(doctor);
			loadBriefData();
		}
	}

	// 加载简要user信息
	void loadBriefData() {
		// Here the parameters go into the URL through spellUrl and are sent with GET, unlike the
		// login POST.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", KApplication.loginInfo.getUser_id());
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_user_loadRefUsersWithNoDoctor, maps);
		LogTM.I("test", JSONDataUrl);
		netUtil.setCallBack(new INetCallBack() {

			@Override
			public void postExec(JsonModel jsonModel) {

				if (jsonModel.get_resultCode() == 1000) {
					List<UserBriefInfo> bsBriefInfos = UserDataManager
							.getInstance().loadUserBriefList(
									jsonModel.get_data());
					UserDataManager.getInstance().setUserBriefListToAppDB(
							bsBriefInfos);
					// Only a successful brief-user load moves on to the ask list, which is the
					// last step of the chain.
					get_ask_list_with_doctor();
					LogTM.I("获取bsBriefInfos：" + bsBriefInfos.size());
				} else {
					MessageShow("操作失败：" + jsonModel.get_error());
					dismissRoundProcessDialog();
				}
			}
		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);
	}
	private void get_ask_list_with_doctor() {

		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("doctor_user_id", KApplication.loginInfo.getUser_id());
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_ask_list_with_doctor, maps);

		netUtil.setCallBack(new INetCallBack() {

			@Override
			public void postExec(JsonModel jsonModel) {

				if (jsonModel.get_resultCode() == 1000) {
					// The reply carries two lists, the asks in data and their session messages in
					// dataReserve1; both are cached before the screen changes.
					List<AskInfo> askInfos = AskDataManager.getInstance()
							.loadList(jsonModel.get_data());
					AskDataManager.getInstance().setListToApp(askInfos, 1);

					List<AskSessionMessageInfo> askMsgInfos = AskSessionMessageDataManager
							.getInstance().loadList(
									jsonModel.get_dataReserve1());
					AskSessionMessageDataManager.getInstance()
							.setAskMsgListToApp(askMsgInfos);

					// Only this branch opens IndexActivity and finishes the login screen; the
					// dialog is dismissed after either branch.
					MessageShow("登录成功");
					Intent mIntent = new Intent(ctx, IndexActivity.class);
					startActivity(mIntent);
					finish();
				} else {
					MessageShow("操作失败：" + jsonModel.get_error());
				}
				dismissRoundProcessDialog();
			}
		});
		LogTM.I(JSONDataUrl);
		netUtil.TransferData_Get(ctx, JSONDataUrl);
	}
	// ////////双击退出程序

	 boolean isExit;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed: it goes to exit and super is not called, so a single press never
		// closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 双击退出函数
	 */
	public void exit() {
		// For example, a first back press at t=0 sets isExit and schedules a reset at 2000 ms. A
		// second press at 1500 ms finds isExit true, sends the user to the home screen and ends
		// the process with System.exit(0). A press at 2500 ms starts over.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		}
	}

	/**
	 * Clears isExit when the delayed message from exit arrives, which closes the two-second
	 * window.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
