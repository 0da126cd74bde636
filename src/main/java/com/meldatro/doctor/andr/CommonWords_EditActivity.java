/*
 * Lets the user change the text of one saved phrase, which arrives in the "say" extra. It sends
 * the new text to the server and, on success, copies it into the in-memory store. onCreate
 * registers the "完成" title-bar callback before it looks up edit_content and reads the extra. That
 * order works only because the callback runs later, on a tap. finish always sets result 1000, so
 * the list screen reloads its data from SayDataManager.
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

/**
 * 我的--->常用短语--->修改
 *
 */
public class CommonWords_EditActivity extends BaseActivity {

	Context ctx;
	/**
	 * Holds the phrase being edited. It is set only when the launching intent carries "say", and
	 * the submit path reads it unconditionally, so that extra is required.
	 */
	SayInfo sayTempInfo;
	EditText edit_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_words_edit);
		ctx=this;
		
		SetTitle("常用短语");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
			}
		});
		
		showOther("完成");
		setCallBack_Other(new ICallBack_Other() {
			@Override
			public void postExec() {
				// The empty check runs on the trimmed text, so input made only of spaces is
				// rejected with a prompt.
				final String content = edit_content.getText().toString().trim();
				if(StringUtil.isEmpty(content))
				{
					MessageShow("请输入常用短语");
				}
				else
				{
					//获取公共参数
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("user_id",KApplication.loginInfo.getUser_id()); 
					maps.put("say_id",sayTempInfo.getSay_id());
					// The content is URL-encoded because spellUrl places it in the query string of
					// a GET request.
					maps.put("content",URLEncoder.encode(content));

					String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root, R.string.json_say_update, maps);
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
							if (_JsonModel.get_resultCode() == 1000) 
							{
								//更新常用短语信息到内存
								sayTempInfo.setContent(edit_content.getText().toString().trim());
								SayDataManager.getInstance().setSayToApp(sayTempInfo);
								
								MessageShow("操作成功");
								finish();
							} 
							else 
							{
								MessageShow("操作失败：" + _JsonModel.get_error());
							}
							// The dialog is dismissed on both result branches; the error callback
							// dismisses it when the request itself fails.
							dismissRoundProcessDialog();
						}
					});
					netUtil.TransferData_Get(ctx, JSONDataUrl);
				}
			}
		});
		
		edit_content = (EditText) findViewById(R.id.edit_content);
		if(getIntent().hasExtra("say"))
		{
			sayTempInfo=(SayInfo)getIntent().getSerializableExtra("say");
			edit_content.setText(sayTempInfo.getContent());
		}
	}	
	
	@Override
	public void finish()
	{
		// Every call to finish reports 1000, whether after a save or on leaving without one, and
		// the list screen treats 1000 as a signal to refresh.
		setResult(1000);
		super.finish();
	}
}
