/*
 * Lets the doctor add a stock phrase. The header's "完成" button checks the trimmed text, sends it
 * to the server by GET, and on result code 1000 stores the returned phrase locally and closes. The
 * return button also closes, and finish always sets result code 1000, so the caller sees the same
 * code on either exit.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.meldatro.andr.IcallBack.ICallBack_Other;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.StringUtil;
import com.meldatro.andr.lib.data.SayDataManager;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.SayInfo;
import com.meldatro.doctor.andr.app.KApplication;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonWords_AddActivity extends BaseActivity {

	Context ctx;
	SayInfo sayTempInfo;
	EditText edit_content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_words_add);
		ctx = this;
		SetTitle("常用短语");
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
				// Content is trimmed before the checks, so whitespace-only input counts as empty;
				// accepted length is 1 to 100 characters.
				String content = edit_content.getText().toString().trim();
				if (StringUtil.isEmpty(content))
				{
					MessageShow("请输入常用短语");
				}else if (content.length() > 100)
				{
					MessageShow("字符长度太大");
					
				}else{
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("user_id", KApplication.loginInfo.getUser_id());
					// URLEncoder.encode without a charset uses the platform default encoding.
					maps.put("content", URLEncoder.encode(content));
					
					String JSONDataUrl = CommonWords_AddActivity.this.netUtil.spellUrl(ctx,R.string.json_root,
							R.string.json_say_add, maps);
					// The dialog opens before the callbacks are set; both the error and the result
					// callback dismiss it.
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
							
							if (_JsonModel.get_resultCode() == 1000)
							{
								// The server's saved record, not the typed text, is what goes into
								// the app-wide phrase data.
								sayTempInfo = SayDataManager.getInstance().load((JSONObject) _JsonModel.get_data());
								SayDataManager.getInstance().setSayToApp(sayTempInfo);
								MessageShow("操作成功");
								finish();
							}else{
								// On failure the screen stays open, so the text can be edited and
								// sent again.
								MessageShow("操作失败：" + _JsonModel.get_error());
							}
							dismissRoundProcessDialog();
						}
					});
					netUtil.TransferData_Get(ctx,JSONDataUrl);
				}
				
				
			}
		});
		
		// Bound after the callbacks are registered; it is read only when the button is pressed, by
		// which time it is set.
		edit_content = (EditText)findViewById(R.id.edit_content);
	}
	
	
	/**
	 * Every exit, including after a successful save, returns result 1000.
	 */
	public void finish() {
		setResult(1000);
		super.finish();
	}

}
