/*
 * Shows one patient's profile and list of test results. onCreate looks up the views, wires the row
 * click and the back button, then reads the "user_id" extra; without it the screen shows a message
 * and closes. With it, a GET request loads the profile. Only when that profile reports the viewer
 * may see details does a second GET fetch page 1 of test results. Both requests use user_id and
 * the ctx field, and the row click relies on userTestInfos, which only the second request's
 * callback fills.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.lib.common.DateUtil;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.data.UserTestDataManager;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserInfo;
import com.meldatro.andr.lib.model.UserTestInfo;
import com.meldatro.doctor.andr.adapter.My_Test_Any_Adapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {
	Context ctx;
	List<UserTestInfo> userTestInfos;

	/**
	 * Set in initData before either request is built; both request URLs carry it as the user_id
	 * parameter.
	 */
	Long user_id;

	CircleSmartImageView imgbtn_user_haad;
	TextView txt_user_name, txt_user_sex, txt_user_age, txt_user_height,
			txt_user_weight, txt_user_history;

	ListView lv_my_test_any;
	My_Test_Any_Adapter my_test_Any_Adapter;

	TextView txt_test_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_detail);
		// Kept as a field because the anonymous click and network callbacks use it to build
		// intents, toasts and URLs.
		ctx = this;
		// initView must run before initEvent and initData, because both use the views it looks up;
		// initData may close the screen, and the request it starts binds results into those views.
		initNav();
		initView();
		initEvent();
		initData();

	}

	private void initEvent() {
		lv_my_test_any.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// userTestInfos is set only by the test-list callback, in the same step that sets
				// the adapter, so a clickable row always indexes this list.
				UserTestInfo model = userTestInfos.get(position);
				// The whole UserTestInfo travels as a Serializable extra under
				// "test_result_detail", the key ZTestResultActivity reads back.
				Intent intent = new Intent(ctx, ZTestResultActivity.class);
				intent.putExtra("test_result_detail", model);
				startActivity(intent);
			}
		});

	}

	void initNav() {
		SetTitle("患者信息");
		showReturn();
		setCallBack_Return(new ICallBack_Return() {

			@Override
			public void postExec() {
				finish();
			}
		});

	}

	void initData() {
		Intent mIntent = getIntent();
		// hasExtra is checked first, so the -1 default of getLongExtra only applies when the extra
		// exists but is not stored as a long.
		if (!mIntent.hasExtra("user_id")) {
			MessageShow("没有用户信息");
			finish();
		} else {
			user_id = mIntent.getLongExtra("user_id", -1);

			addDataForDetail();

		}

	}

	void initView() {
		imgbtn_user_haad = (CircleSmartImageView) findViewById(R.id.imgbtn_user_haad);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_user_sex = (TextView) findViewById(R.id.txt_user_sex);
		txt_user_age = (TextView) findViewById(R.id.txt_user_age);
		txt_user_height = (TextView) findViewById(R.id.txt_user_height);
		txt_user_weight = (TextView) findViewById(R.id.txt_user_weight);
		txt_user_history = (TextView) findViewById(R.id.txt_user_history);
		lv_my_test_any = (ListView) findViewById(R.id.lv_my_test_any);
		txt_test_empty = (TextView) findViewById(R.id.txt_test_empty);

	}

	/**
	 * Fills the profile views from a parsed user. It returns without touching them when user is
	 * null or its id is not positive, so the layout defaults stay.
	 */
	void bindDataForDetail(UserInfo user) {

		if (user == null) {
			return;
		}
		if (user.getId() > 0) {

			/******************** 基础信息 **************************/
			imgbtn_user_haad.setImageUrl(user.getAvatar(),
					R.drawable.bg_noimage);
			txt_user_name.setText(user.getNickname());
			// 无权查看时详细信息均显示为“无”
			if (user.getCanSee() <= 0) {
				txt_user_sex.setText("无");
				txt_user_age.setText("无");
				txt_user_height.setText("无");
				txt_user_weight.setText("无");
				txt_user_history.setText("无");
				// 设置列表为空
				lv_my_test_any.setVisibility(View.GONE);
				txt_test_empty.setVisibility(View.VISIBLE);
			} else {
				// The test request starts here, before the fields below are filled; its callback
				// runs later and changes only the list and the empty label.
				addTestForListView();

				// Codes 1 and 2 map to the two gender labels; any other value, including 0, shows
				// the third label.
				switch (user.getGender()) {
				case 1:
					txt_user_sex.setText("男");
					break;
				case 2:
					txt_user_sex.setText("女");
					break;
				default:
					txt_user_sex.setText("保密");
					break;
				}

				// This text is provisional. A null birth date replaces it with 无, and otherwise
				// the age DateUtil computes from the birth date, plus the 岁 suffix, replaces it.
				// Only if that computation throws does this getAge text remain.
				txt_user_age.setText(user.getAge().intValue() > 0 ? user.getAge()
						.toString() : "无");
				// 年龄
				if (user.getBirth_date() == null) {
					txt_user_age.setText("无");
				} else {

					try {
						String age = DateUtil.getAge(
								user.getBirth_date()).toString();
						txt_user_age
								.setText(age + "岁");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Height and weight show 无 unless their integer part is positive: a height of 0
				// gives 无, and 175 gives "175cm".
				txt_user_height.setText(user.getHeight().intValue() > 0 ? user
						.getHeight().toString() + "cm" : "无");
				txt_user_weight.setText(user.getWeight().intValue() > 0 ? user
						.getWeight().toString() + "kg" : "无");

				// Null and empty history both fall back to 无.
				if (user.getHistory() != null && user.getHistory().length() != 0) {
					txt_user_history.setText(user.getHistory());
				} else {
					txt_user_history.setText("无");
				}

			}

		}

	}

	private void addDataForDetail() {
		NetUtil netUtil = new NetUtil();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", user_id);
		// spellUrl combines the root and detail-path string resources with the fixed anycode value
		// and user_id to build the request URL.
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_user_loadDetail, maps);

		LogTM.I(JSONDataUrl);

		// The dialog opened here is dismissed by the error callback, or at the end of the success
		// callback on both result-code branches.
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

				// 1000 is the only result code treated as success; any other code shows a toast
				// with the server's error text and leaves the views unfilled.
				if (_JsonModel.get_resultCode() == 1000) {
					UserInfo userinfo = UserDataManager.getInstance().loadUser(
							(JSONObject) _JsonModel.get_data());
					bindDataForDetail(userinfo);
				} else {

					Toast.makeText(ctx,
							"操作失败：" + _JsonModel.get_error(),
							Toast.LENGTH_SHORT).show();
				}
				dismissRoundProcessDialog();

			}

		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}

	// 检查结果
	private void addTestForListView() {
		NetUtil netUtil = new NetUtil();
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", user_id);
		// Only the first page is requested, so the list holds whatever that page returns.
		maps.put("page", 1);
		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_user_test_list, maps);

		LogTM.I(JSONDataUrl);
		netUtil.setCallBack(new INetCallBack() {

			@Override
			public void postExec(JsonModel _JsonModel) {

				if (_JsonModel.get_resultCode() == 1000) {
					// The parsed list replaces userTestInfos, which the row click indexes. A
					// non-empty list gets a new adapter and is made visible; an empty one hides
					// the list and shows txt_test_empty instead.
					userTestInfos = UserTestDataManager.getInstance().loadList(
							_JsonModel.get_data());
					if (userTestInfos.size() > 0) {
						my_test_Any_Adapter = new My_Test_Any_Adapter(ctx,
								userTestInfos);
						lv_my_test_any.setAdapter(my_test_Any_Adapter);
						lv_my_test_any.setVisibility(View.VISIBLE);
						txt_test_empty.setVisibility(View.GONE);
					} else {

						lv_my_test_any.setVisibility(View.GONE);
						txt_test_empty.setVisibility(View.VISIBLE);
					}

				} else {

					// On failure a message is shown and the list and empty-label visibility are
					// left as they were.
					MessageShow(
							"操作失败：" + _JsonModel.get_error());
				}

			}

		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}

	@Override
	public void finish() {
		super.finish();
	}

}
