/*
 * Robolectric tests that drive the doctor app's account flows end to end: launch, login,
 * registration, password reset and change, the main tabs, push binding and the version update.
 * Each test starts activities, types into fields and clicks views through small helpers, then
 * drains the main looper or polls until a toast, a started intent or a server change appears. The
 * server object from the base class exposes mutable JSON state, hit counts and the last query
 * string of each endpoint, so tests both set up responses and check what the app sent. Most tests
 * begin with login(), whose returned intent is the screen reached next.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.doctor.andr.app.KApplication;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {
	/**
	 * Application context used for the package manager and the push client.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Class name of the intent's explicit component; an intent without a component would throw
	 * here.
	 */
	static String started(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * Runs all tasks already queued on the paused main looper without moving the clock, so posted
	 * UI updates land before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills the latest AlertDialog, whose custom view must be a plain-text EditText, presses its
	 * positive button and drains the looper so the value reaches the screen.
	 */
	static void dialogInput(String s) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(d).getView();
		// Masking keeps only the class bits, so text with a multi-line flag still passes while a
		// number or phone field fails.
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
		input.setText(s);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Waits until the shared lv_any list is shown, then clicks row pos, passing pos as the row id
	 * too.
	 */
	static void pick(Activity a, int pos) throws InterruptedException {
		ListView lv = a.findViewById(R.id.lv_any);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		lv.performItemClick(null, pos, pos);
	}

	/**
	 * Fills and submits the login form; the caller inspects the next started intent.
	 */
	static LoginActivity tryLogin(String phone, String pwd) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.ext_user_login_phone, phone);
		type(a, R.id.ext_user_login_pwd, pwd);
		click(a, R.id.btn_login);
		return a;
	}

	/** Volley's network threads: four for each request queue. */
	static long dispatchers() {
		// Counts these threads across the whole JVM, so a before-and-after difference shows how
		// many new queues were made.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	JSONObject user41() throws Exception {
		// The fourth entry of the server's users array, read afresh on each call so later changes
		// are seen.
		return server.state().getJSONArray("users").getJSONObject(3);
	}

	// Start; a failed or unanswered fetch still leads to the index
	@Test
	public void startOpensLoginOrLoadsAsksThenIndex() throws Exception {
		// The package's launch intent, so MainActivity opens as it would from the launcher.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = start(MainActivity.class, launch);
		// Two seconds of paused-clock time let delayed navigation run; with no login the next
		// screen must be LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		login();
		JSONArray asks = server.state().getJSONArray("asks");
		// Seven asks for user 31 are added; the wait then requires the locally stored no-doctor
		// list to reach 10 entries.
		for (int i = 0; i < 7; i++)
			asks.put(new JSONObject().put("ask_id", 100 + i).put("user_id", 31).put("ask_content", "问" + i));
		main = start(MainActivity.class, launch);
		waitFor(() -> Ask_NS_DataManager.getInstance().getListFromApp().size() == 10);
		// Loading alone starts nothing; the next screen opens only after the delay below.
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		main = start(MainActivity.class, launch);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		// The third start finds the list stored and skips the fetch, so the endpoint stays at one
		// hit.
		assertEquals(1, server.hits("ask_list_no_doctor"));
		// After one stored ask is removed, the next start fetches again, and replacing asks with a
		// string makes the server answer with a parameter error; the index still opens.
		Ask_NS_DataManager.getInstance().deleteFromApp(100L);
		server.state().put("asks", "");
		main = start(MainActivity.class, launch);
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败：参数错误"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		// With the server stopped the fetch fails with a network toast, and the index still opens.
		server.stop();
		main = start(MainActivity.class, launch);
		waitForToast("网络或者服务器异常");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(IndexActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
		// the version check, the patient briefs and the push binding fail with a toast, no crash
		int toasts = ShadowToast.shownToastCount();
		start(IndexActivity.class);
		waitFor(() -> ShadowToast.shownToastCount() >= toasts + 3);
	}

	// Log in (a form POST; one request queue for every GET)
	@Test
	public void loginStoresDoctorBriefsAsksAndMessages() throws Exception {
		// Thread count before login, to bound how many request queues login creates.
		long dispatchers = dispatchers();
		assertEquals(IndexActivity.class.getName(), started(login()));
		assertTrue(ShadowToast.showedToast("登录成功"));
		assertEquals(41L, (long) KApplication.loginInfo.getUser_id());
		assertEquals("陈医生", DoctorDataManager.getInstance().getListFromAppDB().get(0).getDoctor_name());
		assertEquals(3, UserDataManager.getInstance().getUserBriefListFromAppDB().size());
		assertEquals(74L, (long) AskDataManager.getInstance().getListFromApp(41L).get(0).getAsk_id());
		assertEquals(2, AskSessionMessageDataManager.getInstance().getMsgListFromApp(81L).size());
		// An empty last query means nothing was sent in the login URL.
		assertEquals("", server.lastQuery("doctor_login"));
		// At most four new dispatchers, one queue's worth, for the whole login sequence.
		assertTrue(dispatchers() - dispatchers <= 4);
		LoginActivity again = start(LoginActivity.class);
		// With login info stored, LoginActivity forwards straight to the index.
		assertEquals(IndexActivity.class.getName(), started(shadowOf(again).getNextStartedActivity()));
	}

	// Log in checks, server error, kicked out, back
	@Test
	public void loginRefusesAndWarns() throws Exception {
		// The logout extra makes the screen show the signed-in-elsewhere warning on arrival.
		LoginActivity a = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("logout", "logout"));
		assertTrue(ShadowToast.showedToast("你的账号在别的机器登陆了"));
		click(a, R.id.btn_login);
		assertTrue(ShadowToast.showedToast("请输入手机号"));
		type(a, R.id.ext_user_login_phone, "13800000000");
		click(a, R.id.btn_login);
		assertTrue(ShadowToast.showedToast("请输入密码"));
		type(a, R.id.ext_user_login_pwd, "000000");
		click(a, R.id.btn_login);
		waitForToast("登录失败：密码错误");
		// The latest dialog is closed once the failure toast shows, and no login info is kept.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(KApplication.hasLoginInfo());
		assertNull(shadowOf(a).getNextStartedActivity());
		// One back press shows the press-again prompt instead of leaving.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
	}

	// Register; the code and the password are checked by the server, never in a URL
	@Test
	public void registerWithHospitalAndPosition() throws Exception {
		// The password holds &, space, + and #, which a URL-encoded query would alter; the final
		// login with it proves the exact value was stored.
		String m = "13800000009", pwd = "a&b c+1#";
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.txt_goreg);
		Reg1Activity r1 = start(Reg1Activity.class, nextStarted(login));
		type(r1, R.id.ext_user_reg_phone, m);
		click(r1, R.id.btn_vcode);
		waitForToast("验证码发送成功");
		// The verification code the server recorded for this number.
		String code = server.sms(m);
		type(r1, R.id.ext_user_reg_vcode, code);
		type(r1, R.id.ext_user_login_pwd1, pwd);
		type(r1, R.id.ext_user_login_pwd2, "abc124");
		click(r1, R.id.btn_next);
		assertTrue(ShadowToast.showedToast("两个密码必须一样"));
		type(r1, R.id.ext_user_login_pwd2, pwd);
		// Matching passwords now, but the code with an extra digit, which the server rejects.
		type(r1, R.id.ext_user_reg_vcode, code + "1");
		click(r1, R.id.btn_next);
		waitForToast("验证码错误：验证码错误");
		type(r1, R.id.ext_user_reg_vcode, code);
		click(r1, R.id.btn_next);
		// Built through a controller rather than start() so the test can destroy it at the end and
		// check that it left the event bus.
		ActivityController<Reg2Activity> reg2 = Robolectric.buildActivity(Reg2Activity.class, nextStarted(r1)).setup();
		Reg2Activity r2 = reg2.get();
		assertEquals(m, text(r2, R.id.txt_my_mobile));
		click(r2, R.id.btn_reg);
		assertTrue(ShadowToast.showedToast("请输入名称"));
		click(r2, R.id.rlayout_myname);
		dialogInput("王医生");
		click(r2, R.id.rlayout_my_skill);
		dialogInput("儿科");
		click(r2, R.id.rlayout_my_desc);
		dialogInput("十年儿科经验");
		click(r2, R.id.rlayout_myhospital);
		Address_ListActivity districts = start(Address_ListActivity.class, nextStarted(r2));
		// Row 1 of the district list; the hospital screen's title then names the chosen district.
		pick(districts, 1);
		Hospital_ListActivity hospitals = start(Hospital_ListActivity.class, nextStarted(districts));
		assertEquals("请选择医院[海淀区]", text(hospitals, R.id.txt_include_Title));
		// Picking a hospital returns its name to the registration screen.
		pick(hospitals, 1);
		assertEquals("北医三院", text(r2, R.id.txt_my_hospital));
		click(r2, R.id.rlayout_myposition);
		pick(start(Position_ListActivity.class, nextStarted(r2)), 2);
		assertEquals("主治医师", text(r2, R.id.txt_my_position));
		JSONArray users = server.state().getJSONArray("users");
		// A server user with the same mobile makes registration fail as already registered;
		// removing it lets the retry succeed.
		users.put(new JSONObject().put("mobile", m));
		click(r2, R.id.btn_reg);
		waitForToast("登录失败：该手机号已注册");
		users.remove(users.length() - 1);
		click(r2, R.id.btn_reg);
		Intent back = nextStarted(r2);
		assertEquals(LoginActivity.class.getName(), started(back));
		assertEquals(m, text(start(LoginActivity.class, back), R.id.ext_user_login_phone));
		JSONArray doctors = server.state().getJSONArray("doctors");
		JSONObject d = doctors.getJSONObject(doctors.length() - 1);
		// One joined string checks every submitted field, including the hospital and position ids
		// the server stored for the picked rows.
		assertEquals("王医生 儿科 十年儿科经验 14 23", d.getString("doctor_name") + " " + d.getString("skill") + " "
				+ d.getString("description") + " " + d.getLong("hospital_id") + " " + d.getLong("position_id"));
		// Registration sent nothing in its URL.
		assertEquals("", server.lastQuery("doctor_registe"));
		// The new account logs in with the awkward password and reaches the index.
		assertEquals(IndexActivity.class.getName(), started(nextStarted(tryLogin(m, pwd))));
		reg2.destroy();
		// Destroying the registration screen must unregister it from EventBus.
		assertFalse(EventBus.getDefault().isRegistered(r2));
	}

	// Forgot password
	@Test
	public void forgotPasswordSetsNewOne() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.txt_gofoget);
		Forget1Activity f1 = start(Forget1Activity.class, nextStarted(login));
		type(f1, R.id.ext_user_forget_phone, "13800000000");
		click(f1, R.id.btn_vcode);
		// The button switching to a countdown shows the code request succeeded.
		waitFor(() -> text(f1, R.id.btn_vcode).endsWith("秒后重试"));
		type(f1, R.id.ext_user_forget_vcode, "x");
		click(f1, R.id.btn_next);
		waitForToast("验证码错误：验证码错误");
		// The real code from the server passes and opens the second step.
		type(f1, R.id.ext_user_forget_vcode, server.sms("13800000000"));
		click(f1, R.id.btn_next);
		Forget2Activity f2 = start(Forget2Activity.class, nextStarted(f1));
		type(f2, R.id.ext_user_forget_newpwd1, "654321");
		type(f2, R.id.ext_user_forget_newpwd2, "654320");
		click(f2, R.id.btn_forget);
		assertTrue(ShadowToast.showedToast("两次密码不一致，请重新输入"));
		type(f2, R.id.ext_user_forget_newpwd2, "654321");
		click(f2, R.id.btn_forget);
		assertEquals(LoginActivity.class.getName(), started(nextStarted(f2)));
		// The new password is stored on the fourth server user, the one with this mobile.
		assertEquals("654321", user41().getString("password"));
		assertEquals("", server.lastQuery("user_resetpassword"));
		assertEquals(IndexActivity.class.getName(), started(nextStarted(tryLogin("13800000000", "654321"))));
	}

	// Main screen tabs, red dot, edit, change password, back, logout
	@Test
	public void indexTabsAndLogout() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		View red = index.findViewById(R.id.image_red_foot_answer);
		assertEquals("咨询广场", text(index, R.id.txt_include_Title));
		assertEquals(View.GONE, red.getVisibility());
		// Setting ask 74's read flag to 0 and draining the looper makes the red dot on the answer
		// tab appear.
		AskDataManager.getInstance().update_IsRead_FromApp(74L, 0);
		idle();
		assertEquals(View.VISIBLE, red.getVisibility());
		click(index, R.id.ll_ico_answer);
		assertEquals("我的问答", text(index, R.id.txt_include_Title));
		// The selected tab shows its on icon while the others switch to their out icons.
		assertEquals(R.drawable.ico_answer_on, shadowOf(((ImageButton) index.findViewById(R.id.image_foot_answer)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ico_index_out, shadowOf(((ImageButton) index.findViewById(R.id.image_foot_index)).getDrawable()).getCreatedFromResId());
		click(index, R.id.ll_ico_my);
		assertEquals("个人中心", text(index, R.id.txt_include_Title));
		assertEquals(R.drawable.ico_my_on, shadowOf(((ImageButton) index.findViewById(R.id.image_foot_my)).getDrawable()).getCreatedFromResId());
		assertEquals("编辑", text(index, R.id.txt_other));
		click(index, R.id.llay_other);
		assertEquals(MyProfileActivity.class.getName(), started(nextStarted(index)));
		click(index, R.id.ll_ico_index);
		assertEquals("咨询广场", text(index, R.id.txt_include_Title));
		// The header's edit action is hidden again on the first tab.
		assertEquals(View.INVISIBLE, index.findViewById(R.id.llay_other).getVisibility());
		click(index, R.id.txt_updatepassword);
		assertEquals(Update_PasswordActivity.class.getName(), started(nextStarted(index)));
		// Back shows the press-again prompt and the activity stays usable for the logout click.
		index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		click(index, R.id.txt_logout);
		assertEquals(LoginActivity.class.getName(), started(nextStarted(index)));
		// Logout calls the server once, clears login info and empties the local doctor and ask
		// tables.
		assertEquals(1, server.hits("user_logout"));
		assertFalse(KApplication.hasLoginInfo());
		assertTrue(DoctorDataManager.getInstance().getListFromAppDB().isEmpty());
		assertTrue(AskDataManager.getInstance().getListFromApp().isEmpty());
	}

	// A recreated main screen keeps one set of tabs; the old ones leave the event bus
	@Test
	public void indexRecreatedKeepsOneSetOfTabs() throws Exception {
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, login()).setup();
		// Holds the fragment tagged C from before recreation to check that it left the event bus.
		Object oldMy = c.get().getSupportFragmentManager().findFragmentByTag("C");
		c.recreate();
		ViewGroup box = c.get().findViewById(R.id.fragment_container);
		// Exactly three tab views after recreation, only the first visible, so the restored
		// fragments were not added twice.
		assertEquals(3, box.getChildCount());
		assertEquals(View.VISIBLE, box.getChildAt(0).getVisibility());
		assertEquals(View.GONE, box.getChildAt(1).getVisibility());
		assertEquals(View.GONE, box.getChildAt(2).getVisibility());
		assertFalse(EventBus.getDefault().isRegistered(oldMy));
	}

	// Change password
	@Test
	public void changePassword() throws Exception {
		login();
		Update_PasswordActivity u = start(Update_PasswordActivity.class);
		click(u, R.id.btn_forget);
		assertTrue(ShadowToast.showedToast("请输入旧密码"));
		type(u, R.id.ext_user_oldpwd, "000000");
		type(u, R.id.ext_user_newpwd1, "111111");
		type(u, R.id.ext_user_newpwd2, "111112");
		click(u, R.id.btn_forget);
		assertTrue(ShadowToast.showedToast("新密码和确认密码不一致,请重新输入"));
		type(u, R.id.ext_user_newpwd2, "111111");
		click(u, R.id.btn_forget);
		waitForToast("操作失败：原密码错误");
		assertTrue(KApplication.hasLoginInfo());
		type(u, R.id.ext_user_oldpwd, "123456");
		click(u, R.id.btn_forget);
		assertEquals(LoginActivity.class.getName(), started(nextStarted(u)));
		assertFalse(KApplication.hasLoginInfo());
		assertEquals("111111", user41().getString("password"));
		assertEquals("", server.lastQuery("user_updatepassword"));
		assertEquals(IndexActivity.class.getName(), started(nextStarted(tryLogin("13800000000", "111111"))));
	}

	// Push binding
	@Test
	public void indexBindsPushId() throws Exception {
		start(IndexActivity.class, login());
		// The push client's registration id must reach the login info, the server user and the
		// stored doctor row, and the account alias must be set.
		String regId = MiPushClient.getRegId(app);
		assertNotNull(regId);
		waitFor(() -> regId.equals(KApplication.loginInfo.getBd_userid()));
		assertEquals(regId, user41().getString("push_user_id"));
		assertEquals(regId, DoctorDataManager.getInstance().getListFromAppDB().get(0).getBd_userid());
		assertTrue(MiPushClient.getAllAlias(app).contains("meldatro_doctor_41"));
	}

	// Version check
	@Test
	public void versionCheckOffersNewerAndInstalls() throws Exception {
		Intent next = login();
		// The first start's check must finish before the version changes; the later count of one
		// AlertDialog shows it offered nothing.
		server.state().getJSONObject("release").put("version_code", 1);
		start(IndexActivity.class, next);
		waitFor(() -> server.hits("app_release") == 1);
		server.state().getJSONObject("release").put("version_code", 2);
		IndexActivity index = start(IndexActivity.class, next);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count());
		assertEquals("有最新的软件包，请下载！", shadowOf(notice).getMessage());
		// Accepting the offer opens a download dialog with a progress view.
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(progress.findViewById(R.id.progress));
		// Once the download ends the dialog is closed and an install intent is started.
		Intent install = nextStarted(index);
		assertFalse(progress.isShowing());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match the server's release package byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/release.apk")), Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}
}
