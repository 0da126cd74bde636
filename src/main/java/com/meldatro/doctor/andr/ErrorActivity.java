/*
 * Shows the correction screen titled 纠错, and its title-bar action labelled 提交 opens IndexActivity.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meldatro.andr.IcallBack.ICallBack_Other;

/**
 * 问诊界面--->纠错
 *
 */
public class ErrorActivity extends BaseActivity {

	Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		context=this;
		SetTitle("纠错");
		showReturn();
		showOther("提交");
		setCallBack_Other(new ICallBack_Other() {
			@Override
			public void postExec() {
				// IndexActivity is started without finishing this screen, so this screen stays on
				// the back stack beneath it.
				Intent in=new Intent(context,IndexActivity.class);
				startActivity(in);
			}
		});
	}
}
