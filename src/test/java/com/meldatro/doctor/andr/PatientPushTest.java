/*
 * Checks the patient detail screen, the correction screen and push handling. Pushes are sent as
 * app broadcasts with the push receive action and the text in the content extra, then the looper
 * is idled so the receiver's work has run. Results are read from the app's data managers, the
 * index screen's lists, the server's request counts and the notification manager. In the
 * notification manager, each chat notification is looked up by 20000 plus the brief's user id,
 * such as 20031 for user 31.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.doctor.andr.app.KApplication;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

public class PatientPushTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The user id is put as a boxed Long extra.
	 */
	static UserDetailActivity detail(long userId) {
		Application app = RuntimeEnvironment.getApplication();
		return start(UserDetailActivity.class, new Intent(app, UserDetailActivity.class).putExtra("user_id", Long.valueOf(userId)));
	}

	static void push(String content) {
		// Idling after the broadcast means the receiver has run when this returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", content));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String chat(long msgId, long briefUser, String nickname, int type, long askId) {
		// msgId also fills last_message_id through %1$d. briefUser, nickname and type form the
		// sender brief in dataReserve1, and askId goes into dataReserve2. The message itself
		// always goes from 31 to 41 in session 81.
		return String.format("{\"resultCode\":1000,\"data\":{\"id\":%d,\"session_id\":81,\"user_id\":31,\"target_user\":41,\"msg\":\"你好\",\"status\":0,\"type\":1,"
				+ "\"image_url\":\"\",\"created_at\":\"2026-12-16 10:00:00\",\"updated_at\":\"2026-12-16 10:00:00\"},"
				+ "\"dataReserve1\":{\"user_id\":%d,\"nickname\":\"%s\",\"avatar\":\"\",\"type\":%d},"
				+ "\"dataReserve2\":{\"ask_id\":%d,\"user_id\":31,\"ask_content\":\"胸口偶尔发闷，是心脏的问题吗？\",\"ask_attachment\":\"\",\"doctor_user_id\":41,"
				+ "\"session_id\":81,\"last_message_id\":%1$d,\"last_message_txt\":\"你好\",\"last_message_img\":\"\",\"last_suggest_id\":0,\"last_date\":\"2026-12-16 10:00:00\"}}",
				msgId, briefUser, nickname, type, askId);
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	// Patient detail with can_see 0
	@Test
	public void hiddenPatient() throws Exception {
		// Patient 33 has can_see 0. Every detail field shows the same fallback, the empty-test
		// text shows, and the test list is never requested.
		UserDetailActivity d = detail(33);
		waitFor(() -> text(d, R.id.txt_user_name).equals("强子"));
		for (int id : new int[] { R.id.txt_user_sex, R.id.txt_user_age, R.id.txt_user_height, R.id.txt_user_weight, R.id.txt_user_history })
			assertEquals("无", text(d, id));
		assertEquals(View.VISIBLE, d.findViewById(R.id.txt_test_empty).getVisibility());
		assertEquals(0, server.hits("user_test_list"));
	}

	// Patient detail with can_see 1, test list, test result
	@Test
	public void patientAndTestResult() throws Exception {
		UserDetailActivity d = detail(31);
		ListView lv = (ListView) d.findViewById(R.id.lv_my_test_any);
		waitFor(() -> lv.getAdapter() != null && text(d, R.id.txt_user_name).equals("小明"));
		assertEquals("患者信息", text(d, R.id.txt_include_Title));
		assertEquals("小明", text(d, R.id.txt_user_name));
		assertEquals("男", text(d, R.id.txt_user_sex));
		// The age is computed from a fixed birth date to today, so the check holds in any year.
		assertEquals(Period.between(LocalDate.of(1980, 3, 15), LocalDate.now()).getYears() + "岁", text(d, R.id.txt_user_age));
		assertEquals("175cm", text(d, R.id.txt_user_height));
		assertEquals("70kg", text(d, R.id.txt_user_weight));
		assertEquals("高血压三年", text(d, R.id.txt_user_history));
		assertEquals(2, lv.getAdapter().getCount());
		// getView builds a row for position 1 because the click needs a view. That row opens the
		// second test's result screen.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		ZTestResultActivity r = start(ZTestResultActivity.class, nextStarted(d));
		assertEquals("体检结果", text(r, R.id.txt_include_Title));
		assertEquals("血压记录", text(r, R.id.user_test_title));
		assertEquals("收缩压 150，舒张压 95，偏高。", text(r, R.id.user_test_content));
		assertEquals("2024-04-10 09:00", text(r, R.id.user_test_date));
	}

	@Test
	public void correctionScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// getActivityInfo throws NameNotFoundException unless the activity is declared in the
		// manifest, so the declaration is checked before the screen starts.
		app.getPackageManager().getActivityInfo(new ComponentName(app, ErrorActivity.class), 0);
		ErrorActivity e = start(ErrorActivity.class);
		assertEquals("纠错", text(e, R.id.txt_include_Title));
		// llay_other opens the index screen, and return finishes the correction screen.
		e.findViewById(R.id.llay_other).performClick();
		assertEquals(IndexActivity.class.getName(), nextStarted(e).getComponent().getClassName());
		e.findViewById(R.id.layout_return).performClick();
		assertTrue(e.isFinishing());
	}

	// Push messages, with the README's envelopes: rows in the square and answers, notifications per patient
	@Test
	@Config(qualifiers = "w360dp-h1280dp")
	public void pushMessages() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		// Waiting until the square's three asks are loaded makes the pushes below change a loaded
		// list.
		waitFor(() -> Ask_NS_DataManager.getInstance().getListFromApp().size() == 3);
		// The plain-text command form removes ask 71 from the square's data.
		push("#notify#|del_ask|71");
		assertNull(Ask_NS_DataManager.getInstance().getInfoFromApp(71L));
		// In the JSON notify form, the marker sits under "error" and the ask in dataReserve1, and
		// ask 75 is added to the square's rows.
		push("{\"resultCode\":1000,\"error\":\"#notify#\",\"dataReserve1\":{\"ask_id\":75,\"user_id\":31,\"ask_content\":\"头疼\",\"ask_attachment\":\"\",\"doctor_user_id\":0,\"session_id\":0,\"last_message_id\":0,\"last_message_txt\":\"\",\"last_message_img\":\"\",\"last_suggest_id\":0,\"last_date\":\"2026-12-16 10:00:00\",\"user_nickname\":\"小明\",\"user_avatar\":\"\"}}");
		assertTrue(AskFlowTest.texts(AskFlowTest.tab(index, 0), R.id.txt_msg_desc).contains("头疼"));

		View red = index.findViewById(R.id.image_red_foot_answer);
		assertEquals(View.GONE, red.getVisibility());
		// This chat push for ask 74 has a type 1 brief under a different nickname. The message is
		// stored unread with is_read -1 and the answers dot shows. The notification title is the
		// nickname loaded by one user_loadUserBrief request, not the one in the brief.
		push(chat(95, 31, "旧名", 1, 74));
		assertEquals(-1, (int) AskSessionMessageDataManager.getInstance().getMsgFromApp(95L).getIs_read());
		assertEquals(View.VISIBLE, red.getVisibility());
		waitFor(() -> notifications().getNotification(20031) != null);
		Notification n = notifications().getNotification(20031);
		assertEquals("小明", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(1, server.hits("user_loadUserBrief"));
		index.findViewById(R.id.ll_ico_answer).performClick();
		// The first answer row shows the pushed text.
		assertEquals("你好", AskFlowTest.texts(AskFlowTest.tab(index, 1), R.id.txt_msg_desc).get(0));
		// A second patient gets a separate notification, and the first notification still opens
		// the detail for user 31.
		push(chat(100, 32, "娜娜", 2, 74));
		waitFor(() -> notifications().getNotification(20032) != null);
		Intent open = shadowOf(notifications().getNotification(20031).contentIntent).getSavedIntent();
		assertEquals(31L, open.getLongExtra("user_id", 0));

		// The logout push opens the login screen with a logout extra. It also clears the login
		// info, empties both ask lists and removes every notification.
		push("logout");
		Intent next = nextStarted(index);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.hasExtra("logout"));
		assertNull(KApplication.loginInfo);
		assertTrue(Ask_NS_DataManager.getInstance().getListFromApp().isEmpty());
		assertTrue(AskDataManager.getInstance().getListFromApp().isEmpty());
		assertEquals(0, notifications().size());
	}

	// A type 2 brief is used as sent; a bad ask id or an unknown patient shows nothing
	@Test
	public void chatPushBranches() throws Exception {
		// With a type 2 brief, the title is taken from the brief as sent, under id 20041.
		push(chat(96, 41, "陈主任", 2, 74));
		assertEquals("陈主任", notifications().getNotification(20041).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// An ask id of 0 leaves the message unstored.
		push(chat(97, 31, "小明", 1, 0));
		assertNull(AskSessionMessageDataManager.getInstance().getMsgFromApp(97L));
		// For unknown user 99 the message is stored and the brief is requested once. No
		// notification for 99 shows, which is checked after the next push's notification appears,
		// leaving 2 notifications in total.
		push(chat(98, 99, "某人", 1, 74));
		assertNotNull(AskSessionMessageDataManager.getInstance().getMsgFromApp(98L));
		waitFor(() -> server.hits("user_loadUserBrief") == 1);
		push(chat(99, 31, "小明", 1, 74));
		waitFor(() -> notifications().getNotification(20031) != null);
		assertNull(notifications().getNotification(20099));
		assertEquals(2, notifications().size());
	}
}
