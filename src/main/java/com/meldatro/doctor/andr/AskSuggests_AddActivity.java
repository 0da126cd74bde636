/*
 * Screen where the logged-in doctor writes a suggestion for a session and sends it to the server.
 * onCreate reads session_id and user_id from the launching intent. The title-bar 完成 action checks
 * the text, then sends a GET request carrying the session, doctor and target user ids. On result
 * code 1000 the callback parses the new message, a user brief and the updated ask, marks the
 * message and ask as read, stores them through the data managers and closes the screen. finish()
 * hands the ask's latest message text back as result 1021 only when a send succeeded.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.meldatro.andr.IcallBack.ICallBack_Other;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.AskSuggestInfo;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.app.KApplication;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AskSuggests_AddActivity extends BaseActivity {

	EditText edit_content;
	/**
	 * Set only after a successful send; finish() uses it to decide whether to return a result.
	 */
	String content;
	Long doctor_user;
	Long doctor_id;
	AskSuggestInfo askSuggestInfo;
	Context ctx;
	Long session_id;
	Long target_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_suggests_add);

		ctx = this;

		SetTitle("调理建议");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {

			@Override
			public void postExec() {
				finish();
			}
		});
		showOther("完成");
		setCallBack_Other(new ICallBack_Other() {

			@Override
			public void postExec() {
				// A missing or negative session_id means the launching intent carried no usable
				// session, so nothing is sent.
				if (session_id == null || session_id < 0) {
					Toast.makeText(ctx, "数据错误", Toast.LENGTH_SHORT).show();
				} else {
					// The doctor's ids are read from the login info at send time, not from the
					// intent.
					DoctorInfo doctorInfo = KApplication.loginInfo;
					doctor_user = doctorInfo.getUser_id();
					doctor_id = doctorInfo.getDoctor_id();

					String text = edit_content.getText().toString().trim();

					// The text is trimmed first, so whitespace-only input counts as empty; the 250
					// limit applies after trimming, so 251 characters shows 文字太长 and nothing is
					// sent.
					if (text.length() == 0) {
						MessageShow("请输入内容");
					} else if (text.length() > 250) {
						MessageShow("文字太长");
					} else {
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("anycode", "1234");
						maps.put("session_id", session_id);
						maps.put("doctor_id", doctor_id);
						maps.put("doctor_user", doctor_user);
						maps.put("target_user", target_user);
						maps.put("content",
								URLEncoder.encode(text));
						maps.put("android_support", 1);
						String JSONDataUrl = netUtil.spellUrl(ctx,
								R.string.json_root,
								R.string.json_asksuggest_add_get, maps);
						LogTM.I("test", JSONDataUrl);
						showRoundProcessDialog(ctx);
						// On a transport error only the dialog is dismissed; the screen stays open
						// with the text, so the doctor can send again.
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

									// The reply carries three objects: the new message in data, a
									// user brief in dataReserve1 and the updated ask in
									// dataReserve2, each cast to JSONObject.
									AskSessionMessageInfo askMessageInfo = AskSessionMessageDataManager
											.getInstance().load(
													(JSONObject) _JsonModel.get_data());

									UserDataManager.getInstance().loadUserBrief(
											(JSONObject) _JsonModel.get_dataReserve1());

									AskInfo askInfo = AskDataManager
											.getInstance().load(
													(JSONObject) _JsonModel.get_dataReserve2());
									// Both are marked read before they are stored, so the copies
									// kept by the data managers count as read.
									askMessageInfo.setIs_read(1);
									askInfo.setIs_read(1);
									AskSessionMessageDataManager
											.getInstance()
											.setAskMsgToApp(askMessageInfo);
									AskDataManager.getInstance().setInfoToApp(
											askInfo);

									// Keeps the ask's latest message text for finish() to return
									// to the caller.
									content = askInfo.getLast_message_txt();

									MessageShow("操作成功");
									finish();
								} else {
									MessageShow("操作失败："
											+ _JsonModel.get_error());
								}
								dismissRoundProcessDialog();
							}
						});
						netUtil.TransferData_Get(ctx, JSONDataUrl);
					}
				}
			}
		});

		edit_content = (EditText) findViewById(R.id.edit_content);

		// Both extras must be present; otherwise session_id stays null and the send action shows
		// 数据错误 and sends nothing.
		if (getIntent().hasExtra("session_id")
				&& getIntent().hasExtra("user_id")) {
			session_id = getIntent().getLongExtra("session_id", -1);
			target_user = getIntent().getLongExtra("user_id", -1);
		}
	}

	@Override
	public void finish() {
		Intent in = new Intent();
		// Returns result 1021 with the text only after a successful send that left non-empty text;
		// a plain back press sets no result.
		if (content != null && content.length() > 0) {
			in.putExtra("content", content);
			this.setResult(1021, in);
		}
		super.finish();
	}
}
