/*
 * Displays one test result handed over by the patient screen. onCreate reads the serialized
 * UserTestInfo under "test_result_detail", and bindData writes its title, content and update time
 * into three text views. The back button only finishes the screen.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.model.UserTestInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ZTestResultActivity extends BaseActivity {
	Context ctx;
	TextView user_test_title, user_test_content, user_test_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.z_ac_test_result);
		ctx = this;
		SetTitle("体检结果");

		user_test_title = (TextView) findViewById(R.id.user_test_title);
		user_test_content = (TextView) findViewById(R.id.user_test_content);
		user_test_date = (TextView) findViewById(R.id.user_test_date);
		Intent intent = getIntent();
		// Without the extra, the three views keep their layout text.
		if (intent.hasExtra("test_result_detail")) {
			UserTestInfo model = (UserTestInfo) intent
					.getSerializableExtra("test_result_detail");
			bindData(model);
		}

		showReturn();
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
				finish();
			}
		});
	}

	void bindData(UserTestInfo model) {

		// A new formatter per call renders the update time as year-month-day hour:minute, using
		// the device's default locale and time zone.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String temp = sdf.format(model.getUpdated_at());
		user_test_title.setText(model.getTitle());
		user_test_content.setText(model.getContent());
		user_test_date.setText(temp);

	}

}
