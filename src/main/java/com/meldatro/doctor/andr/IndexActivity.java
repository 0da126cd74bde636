/*
 * Main screen with three bottom tabs that switch among three fragments, plus logout, password
 * change and a double-back exit. onCreate checks for a new version when online, registers push and
 * EventBus handlers, preloads brief user data when online and logged in, then builds the tab bar
 * and attaches the fragments. Fragments are reused by tag after recreation, so index 0..2 in
 * fragments always matches tab01..tab03 and the index each tab button passes to switchFragment.
 * initData sends the user to LoginActivity when no login info exists and otherwise toggles the red
 * dot on the answer tab from unread asks stored in the app. Logout, from the button or from
 * Event_Index_Logout, clears KApplication data and returns to LoginActivity.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.IcallBack.ICallBack_Other;
import com.meldatro.andr.doctor.event.Event_Index;
import com.meldatro.andr.doctor.event.Event_Index_Logout;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.common.UpdateManager;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.app.KApplication;
import com.meldatro.doctor.andr.push.UserReg;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexActivity extends BaseActivity {

	private RelativeLayout mTabBtn_Index, mTabBtn_Answer, mTabBtn_My;

	ImageButton image_foot_index, image_foot_answer, image_foot_my;
	TextView text_foot_index, text_foot_index2;
	TextView text_foot_answer, text_foot_answer2, text_foot_my, text_foot_my2;

	private CircleSmartImageView image_red_foot_answer;

	private TextView txt_logout, txt_updatepassword;

	private NetUtil netUtil;

	/**
	 * Tags let onCreate find fragments the FragmentManager restored after recreation instead of
	 * creating duplicates.
	 */
	String tagA = "A";
	String tagB = "B";
	String tagC = "C";

	private List<UserBriefInfo> bsBriefInfos;

	private Context ctx;

	/**
	 * Order here is the tab index used by switchFragment: 0 index tab, 1 answer tab, 2 my tab.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	FragmentManager fragmentManager;
	FragmentTransaction fragmentTransaction;

	private MainTab_Index tab01;
	private MainTab_Answer tab02;
	private MainTab_My tab03;

	private LinearLayout llay_other;

	/**
	 * 初始选择状态，所有Tab都不选择
	 */
	protected void resetTabBtn() {
		// Each set_*_View and first() call this before highlighting their own tab, so exactly one
		// tab ends up highlighted.
		llay_other.setVisibility(View.INVISIBLE);

		ColorStateList csl1 = getBaseContext().getResources()
				.getColorStateList(R.color.foot_color_out);
		image_foot_index.setImageResource(R.drawable.ico_index_out);
		text_foot_index.setTextColor(csl1);
		text_foot_index2.setVisibility(View.INVISIBLE);

		image_foot_answer.setImageResource(R.drawable.ico_answer_out);
		text_foot_answer.setTextColor(csl1);
		text_foot_answer2.setVisibility(View.INVISIBLE);

		image_foot_my.setImageResource(R.drawable.ico_my_out);
		text_foot_my.setTextColor(csl1);
		text_foot_my2.setVisibility(View.INVISIBLE);

	}

	void set_First_View() {
		resetTabBtn();

		ColorStateList csl1 = getBaseContext().getResources()
				.getColorStateList(R.color.text_black);
		image_foot_index.setImageResource(R.drawable.ico_index_on);
		text_foot_index.setTextColor(csl1);
		text_foot_index2.setVisibility(View.VISIBLE);
		showOther("");
		SetTitle("咨询广场");
	}

	void set_Second_View() {
		resetTabBtn();

		ColorStateList csl1 = getBaseContext().getResources()
				.getColorStateList(R.color.text_black);
		image_foot_answer.setImageResource(R.drawable.ico_answer_on);
		text_foot_answer.setTextColor(csl1);
		text_foot_answer2.setVisibility(View.VISIBLE);
		showOther("");
		SetTitle("我的问答");
	}

	void set_Third_View() {
		resetTabBtn();

		ColorStateList csl1 = getBaseContext().getResources()
				.getColorStateList(R.color.text_black);
		image_foot_my.setImageResource(R.drawable.ico_my_on);
		text_foot_my.setTextColor(csl1);
		text_foot_my2.setVisibility(View.VISIBLE);
		showOther("");
		SetTitle("个人中心");
		// The edit action is offered only when logged in; its callback opens MyProfileActivity.
		if (KApplication.hasLoginInfo()) {
			showOther("编辑");
			setCallBack_Other(new ICallBack_Other() {
				@Override
				public void postExec() {
					Intent intent = new Intent(ctx, MyProfileActivity.class);
					startActivity(intent);
				}
			});
		} else {
			showOther("");
		}

	}

	/**
	 * 切换Fragment
	 * 
	 * @param index
	 */
	public void switchFragment(int index) {
		// 创建切换事务
		fragmentTransaction = fragmentManager.beginTransaction();
		// 设置切换动画
		fragmentTransaction
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// 显示当前Fragment，隐藏其余的Fragment
		for (int i = 0; i < fragments.size(); i++) {
			// At the chosen index the loop updates the tab bar and title before showing that
			// fragment, and it hides all others; any index other than 0 or 1 is treated as the
			// third tab.
			if (index == i) {
				if (index == 0) {
					set_First_View();
				} else if (index == 1) {
					set_Second_View();
				} else {
					set_Third_View();
				}
				fragmentTransaction.show(fragments.get(index));
			} else {
				fragmentTransaction.hide(fragments.get(i));
			}
		}
		// Unlike the commitAllowingStateLoss used in onCreate, commit() throws
		// IllegalStateException if called after the activity state has been saved.
		fragmentTransaction.commit();
	}

	/** EventBus事件 */
	@SuppressWarnings("unused")
	public void updateFlagMainThread(Event_Index event) {

		// Rescans unread asks for the red dot, or redirects to login if the login info is gone.
		initData();
	}

	/** EventBus事件 */
	@SuppressWarnings("unused")
	public void logoutFlag(Event_Index_Logout event) {
		// Ignored when no login info remains, so a repeated event does not open another login
		// screen.
		if (KApplication.hasLoginInfo()) {
			Intent in = new Intent(ctx, LoginActivity.class);

			KApplication.resetData();
			in.putExtra("logout", "logout");
			startActivity(in);
			finish();
		}
	}

	public void initData() {
		if (!KApplication.hasLoginInfo()) {
			Intent intent = new Intent(ctx, LoginActivity.class);
			startActivity(intent);
			finish();
		} else if (KApplication.hasLoginInfo()) {
			// Any ask with is_read of 0 or less counts as unread; for is_read values [1, 0] the
			// loop stops at the second item and the red dot is shown.
			Boolean hasAskNoRead = false;
			List<AskInfo> stus = AskDataManager.getInstance().getListFromApp(
					KApplication.loginInfo.getUser_id());
			if (stus != null && stus.size() > 0) {
				for (int i = 0; i < stus.size(); i++) {
					if (stus.get(i).getIs_read() <= 0) {
						hasAskNoRead = true;
						break;
					}
				}
			}
			if (hasAskNoRead) {
				image_red_foot_answer.setVisibility(View.VISIBLE);
			} else {
				image_red_foot_answer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears isExit two seconds after the first back press, which sets the window for the second
	 * press.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};
	boolean isExit;

	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// A second press inside the window opens the home screen and moves this task to the
			// back; the activity is not finished.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			moveTaskToBack(false);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			exit();
			// super.onKeyDown is skipped for BACK, so the default back handling never finishes
			// this activity.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		ctx = this;

		// 检查新版本
		if (NetUtil.isNetworkConnected(ctx)) {
			UpdateManager ud = new UpdateManager(ctx);
			ud.checkUpdateInfo();
		}

		UserReg userReg = new UserReg(ctx.getApplicationContext());
		userReg.regServerUser(ctx.getApplicationContext());

		// With this register(subscriber, methodName, eventType) form EventBus finds handlers by
		// name prefix; the MainThread suffix of updateFlagMainThread delivers Event_Index on the
		// main thread, while logoutFlag runs on the posting thread.
		EventBus.getDefault().register(this, "updateFlag", Event_Index.class);
		EventBus.getDefault().register(this, "logoutFlag",
				Event_Index_Logout.class);

		// loadBriefData and the logout button both set their callback on this instance right
		// before sending their request.
		netUtil = new NetUtil();

		// Brief user data is requested only when online and logged in.
		if (NetUtil.isNetworkConnected(ctx)) {
			if (KApplication.hasLoginInfo()) {
				loadBriefData();
			}
		}

		initView();
		initEvent();
		initData();

		SetTitle("咨询广场");

		// 重建时沿用恢复出来的Fragment
		tab01 = (MainTab_Index) getSupportFragmentManager().findFragmentByTag(tagA);
		tab02 = (MainTab_Answer) getSupportFragmentManager().findFragmentByTag(tagB);
		tab03 = (MainTab_My) getSupportFragmentManager().findFragmentByTag(tagC);
		if (tab01 == null) {
			tab01 = new MainTab_Index();
		}

		if (tab02 == null) {
			tab02 = new MainTab_Answer();
		}

		if (tab03 == null) {
			tab03 = new MainTab_My();
		}

		fragments.add(tab01);
		fragments.add(tab02);
		fragments.add(tab03);

		// 获取Fragment管理者
		fragmentManager = getSupportFragmentManager();
		// 开启事务
		fragmentTransaction = fragmentManager.beginTransaction();
		// 先将切换的Fragment添加到View中（恢复出来的已在其中）
		if (savedInstanceState == null) {
			fragmentTransaction.add(R.id.fragment_container, tab01, tagA);
			fragmentTransaction.add(R.id.fragment_container, tab02, tagB);
			fragmentTransaction.add(R.id.fragment_container, tab03, tagC);
		}
		// 先显示Fragment1，隐藏剩余的Fragment
		fragmentTransaction.show(tab01).hide(tab02).hide(tab03);
		// 提交事务
		fragmentTransaction.commitAllowingStateLoss();

	}

	void loadBriefData() {

		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("user_id", KApplication.loginInfo.getUser_id());

		String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
				R.string.json_user_loadRefUsersWithNoDoctor, maps);

		LogTM.I("test", JSONDataUrl);

		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) {
				if (_JsonModel.get_resultCode() == 1000) {
					// On success the parsed list is also written to the app DB; on failure only a
					// message is shown and nothing is stored.
					bsBriefInfos = UserDataManager.getInstance()
							.loadUserBriefList(_JsonModel.get_data());
					UserDataManager.getInstance().setUserBriefListToAppDB(
							bsBriefInfos);

					LogTM.I("获取bsBriefInfos：" + bsBriefInfos.size());
				} else {
					MessageShow("操作失败：" + _JsonModel.get_error());
				}
			}
		});

		netUtil.TransferData_Get(ctx, JSONDataUrl);

	}

	private void initView() {
		llay_other = (LinearLayout) findViewById(R.id.llay_other);
		llay_other.setVisibility(View.INVISIBLE);
		mTabBtn_Index = (RelativeLayout) findViewById(R.id.ll_ico_index);
		mTabBtn_Answer = (RelativeLayout) findViewById(R.id.ll_ico_answer);
		mTabBtn_My = (RelativeLayout) findViewById(R.id.ll_ico_my);
		image_foot_index = (ImageButton) mTabBtn_Index
				.findViewById(R.id.image_foot_index);
		text_foot_index = (TextView) mTabBtn_Index
				.findViewById(R.id.text_foot_index);
		text_foot_index2 = (TextView) mTabBtn_Index
				.findViewById(R.id.text_foot_index2);

		image_foot_answer = (ImageButton) mTabBtn_Answer
				.findViewById(R.id.image_foot_answer);
		text_foot_answer = (TextView) mTabBtn_Answer
				.findViewById(R.id.text_foot_answer);
		text_foot_answer2 = (TextView) mTabBtn_Answer
				.findViewById(R.id.text_foot_answer2);
		image_red_foot_answer = (CircleSmartImageView) mTabBtn_Answer
				.findViewById(R.id.image_red_foot_answer);

		image_foot_my = (ImageButton) mTabBtn_My
				.findViewById(R.id.image_foot_my);
		text_foot_my = (TextView) mTabBtn_My.findViewById(R.id.text_foot_my);
		text_foot_my2 = (TextView) mTabBtn_My.findViewById(R.id.text_foot_my2);

		txt_logout = (TextView) findViewById(R.id.txt_logout);
		txt_updatepassword = (TextView) findViewById(R.id.txt_updatepassword);

		// Highlights the index tab with foot_color_on, while set_First_View uses text_black.
		first();
	}

	void first() {
		resetTabBtn();

		ColorStateList csl1 = getBaseContext().getResources()
				.getColorStateList(R.color.foot_color_on);
		image_foot_index.setImageResource(R.drawable.ico_index_on);
		text_foot_index.setTextColor(csl1);
		text_foot_index2.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		txt_updatepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(IndexActivity.this,
						Update_PasswordActivity.class);
				startActivity(in);
			}
		});
		txt_logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!NetUtil.isNetworkConnected(ctx)) {
					MessageShow("没有网络，请稍后再试");
				} else {
					// With no login info there is nothing to log out on the server, so the local
					// reset runs directly.
					if (!KApplication.hasLoginInfo()) {
						afterLogout();
						return;
					}

					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("anycode", "1234");
					maps.put("user_id", KApplication.loginInfo.getUser_id());

					String JSONDataUrl = netUtil.spellUrl(ctx,
							R.string.json_root, R.string.json_user_logout,
							maps);
					LogTM.I(JSONDataUrl);

					netUtil.setCallBack(new INetCallBack() {
						@Override
						public void postExec(JsonModel _JsonModel) {
							if (_JsonModel.get_resultCode() == 1000) {
								afterLogout();
							} else {
								MessageShow("注销失败");
							}
						}
					});

					netUtil.TransferData_Get(ctx, JSONDataUrl);
				}
			}
		});

		mTabBtn_Index.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchFragment(0);
			}
		});
		mTabBtn_Answer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchFragment(1);
			}
		});
		mTabBtn_My.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchFragment(2);
			}
		});
	}

	private void afterLogout() {
		// App data is cleared before LoginActivity starts and this activity finishes.
		KApplication.resetData();
		MessageShow("注销成功");

		Intent mIntent = new Intent(ctx, LoginActivity.class);
		startActivity(mIntent);

		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the two registrations made in onCreate so the bus keeps no reference to the
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
