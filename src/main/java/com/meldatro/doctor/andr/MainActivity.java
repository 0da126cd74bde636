/*
 * Splash screen that decides where the app starts. For a user who is logged in and online, it
 * first makes sure the square ask list (Ask_NS) is cached. Every path then reaches goIndex, which
 * waits two seconds and opens IndexActivity or LoginActivity, depending on the stored login info.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.app.KApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//主Activity
public class MainActivity extends BaseActivity implements Animation.AnimationListener {

	/**
	 * Delay in milliseconds that goIndex waits before leaving the splash.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 2000; // 延迟两秒
	private ImageView welcome_image_view = null;
	private Context ctx;

	private List<UserBriefInfo> bsBriefInfos;
	private DoctorInfo loginUser;

	/**
	 * This activity's own NetUtil instance, created in onCreate before any request is made.
	 */
	private NetUtil netUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ctx = this;
		netUtil = new NetUtil();

		if (NetUtil.isNetworkConnected(ctx) && KApplication.hasLoginInfo()) {
			initAsk_NS();
		} else {
			this.goIndex();
		}
	}

	// 加载最新“综合广场”数据
	private void initAsk_NS() {
		List<Ask_NS_Info> ask_NS_Infos = Ask_NS_DataManager.getInstance()
				.getListFromApp();

		// Ten or more cached items count as enough: with 10 cached the app goes straight on, and
		// with 9 it fetches page 1 from the server.
		if (ask_NS_Infos.size() >= 10) {
			LogTM.I("数据量！！！" + ask_NS_Infos.size());
			goIndex();
		} else {
			LogTM.I("去服务拉数据啊！！！");
			if (!NetUtil.isNetworkConnected(ctx)) {
				MessageShow("网络异常");
			} else {
				Map<String, Object> maps = new HashMap<String, Object>();
				maps.put("anycode", "1234");
				maps.put("page", "1");
				String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
						R.string.json_ask_list_no_doctor, maps);

				netUtil.setCallBack(new INetCallBack() {

					@Override
					public void postExec(JsonModel jsonModel) {

						// Success and failure both go on to goIndex; only success replaces the
						// cached square list.
						if (jsonModel.get_resultCode() == 1000) {
							List<Ask_NS_Info> ask_NS_Infos = Ask_NS_DataManager
									.getInstance()
									.loadList(jsonModel.get_data());
							Ask_NS_DataManager.getInstance().setListToApp(
									ask_NS_Infos);

							goIndex();

						} else {
							MessageShow("操作失败："
									+ jsonModel.get_error());
							// 拉取失败也进入主界面，广场稍后自己再拉
							goIndex();
						}
					}
				});
				// A transport error also goes on to goIndex, so a failed request still leaves the
				// splash.
				netUtil.setCallBack_Error(new INetCallBack_Error() {
					@Override
					public void postExec(String error) {
						goIndex();
					}
				});
				netUtil.TransferData_Get(ctx, JSONDataUrl);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Every key returns false without calling super, so back does nothing during the splash
		// delay.
		return false;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		goIndex();
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
	}

	private Animation alphaAnimation = null;

	/**
	 * Login info is checked when the delayed runnable fires, not when goIndex is called, so any
	 * change made during the two seconds counts.
	 */
	void goIndex() {
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Intent intent = null;
				if (KApplication.hasLoginInfo())
					intent = new Intent(ctx, IndexActivity.class);
				else
					intent = new Intent(ctx, LoginActivity.class);

				startActivity(intent);
				MainActivity.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);

	}
}
