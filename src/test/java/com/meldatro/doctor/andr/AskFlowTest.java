/*
 * Exercises the index screen's consult square and my-answers lists against the JSON server. The
 * tests log in, read the visible rows of each tab's pull list and change the server's asks in
 * place. They count the server's list requests to prove that each load, refresh, page load and
 * push asks the server exactly as often as expected. tab and texts are also used by the push
 * tests.
 */
package com.meldatro.doctor.andr;

import static com.meldatro.doctor.andr.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.doctor.andr.push.MessageManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The tall screen lays more rows out as child views, and child views are all that texts can read.
 */
@Config(qualifiers = "w360dp-h1280dp")
public class AskFlowTest extends AppTestBase {

	static ListView tab(IndexActivity index, int i) {
		// Child i of the fragment container is that tab's page, and its pull list is returned.
		return (ListView) ((ViewGroup) index.findViewById(R.id.fragment_container)).getChildAt(i).findViewById(R.id.pullListView);
	}

	static List<String> texts(ListView lv, int id) {
		// Idling first lets pending adapter updates reach the rows. Rows without the given id are
		// skipped, so head_lastUpdatedTextView finds only the pull header.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(id);
			if (t != null)
				out.add(t.getText().toString());
		}
		return out;
	}

	static String date(long minutesAgo) {
		// This is the app's date pattern. For example, date(120) is two hours before now.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
	}

	static JSONObject ask(int id, int user, String content, long minutesAgo) throws Exception {
		// doctor_user_id and session_id are 0, as on the asks shown in the square. Taking an ask
		// writes the doctor's id, as takeAskOpensChat checks.
		return new JSONObject().put("ask_id", id).put("user_id", user).put("ask_content", content).put("ask_attachment", "")
				.put("doctor_user_id", 0).put("session_id", 0).put("last_date", date(minutesAgo));
	}

	static void pull(ListView lv) {
		// All three events share one down time and drag from y 10 to y 1000 within 100 ms, which
		// the pull list treats as pull-to-refresh.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	void settle(int requests) throws Exception {
		// Waits for at least the expected count, then idles one more second so a late extra
		// request would land. The equality then fails on a duplicate: settle(2) after a pull fails
		// if that pull sent two requests.
		waitFor(() -> server.hits("ask_list_no_doctor") >= requests);
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(requests, server.hits("ask_list_no_doctor"));
	}

	// Consult square lists the open asks, pull refresh (one request each, also when stale), more footer -> page 2, Event_Ask_NS reload
	@Test
	public void squareListsRefreshesAndReloads() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		ListView lv = tab(index, 0);
		waitFor(() -> texts(lv, R.id.txt_msg_user_name).size() == 3);
		// Rows keep the server's order.
		assertEquals(Arrays.asList("娜娜", "强子", "小明"), texts(lv, R.id.txt_msg_user_name));
		// The first load makes exactly one list request.
		settle(1);
		// state() is the server's live data, so entries put here are served on the next request.
		JSONArray asks = server.state().getJSONArray("asks");
		// Dated now, this ask is the newest and shows first after the refresh.
		asks.put(ask(75, 33, "晚上总睡不着怎么办？", 0));
		pull(lv);
		waitFor(() -> texts(lv, R.id.txt_msg_user_name).size() == 4);
		assertEquals("晚上总睡不着怎么办？", texts(lv, R.id.txt_msg_desc).get(0));
		// The refresh sets the header's last-updated label.
		waitFor(() -> texts(lv, R.id.head_lastUpdatedTextView).get(0).startsWith("最近更新: "));
		settle(2);
		for (int i = 77; i < 89; i++)
			asks.put(ask(i, 32, "问题" + i, 0));
		// Each ask moves back 120+i minutes, so every ask is over two hours old and array order
		// runs newest first. The refresh must still show them.
		for (int i = 0; i < asks.length(); i++)
			asks.getJSONObject(i).put("last_date", date(120 + i));
		// The list shows dates to the minute, and "yyyy-MM-dd HH:mm" is the first 16 characters.
		String stale = asks.getJSONObject(0).getString("last_date").substring(0, 16);
		pull(lv);
		waitFor(() -> texts(lv, R.id.txt_msg_date).get(0).equals(stale));
		settle(3);
		// The first page holds 12 rows.
		assertEquals(12, lv.getAdapter().getCount());
		View more = lv.findViewById(R.id.list_footview), progress = more.findViewById(R.id.footer_progress);
		more.performClick();
		// The footer's progress shows at once, before the reply.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// Page 2 appended to the first 12 gives 18 rows.
		waitFor(() -> progress.getVisibility() == View.GONE && lv.getAdapter().getCount() == 18);
		assertTrue(texts(lv, R.id.txt_msg_desc).containsAll(Arrays.asList("问题83", "问题88")));
		settle(4);
		JSONObject pushed = ask(76, 31, "孩子发烧两天了", 0).put("user_nickname", "小明");
		asks.put(pushed);
		// A notify envelope carrying the ask in dataReserve1 is handed straight to the message
		// manager, as a push would be.
		MessageManager.getInstance().analyseMessage(index, new JSONObject().put("resultCode", 1000).put("data", "#notify#").put("dataReserve1", pushed).toString());
		// Scrolling to the top brings the pushed ask into the child rows.
		lv.setSelection(0);
		assertEquals(Arrays.asList("孩子发烧两天了", "最近总是头晕乏力，需要做什么检查？"), texts(lv, R.id.txt_msg_desc).subList(0, 2));
		// The push adds its row from its own data, without a new list request.
		settle(4);
	}

	// Take an ask from the square: question, date, patient; opened stays read on refresh; avatar -> detail; 接诊 -> chat; a taken ask leaves the square and is refused; 返回
	@Test
	public void takeAskOpensChat() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		ListView lv = tab(index, 0);
		waitFor(() -> texts(lv, R.id.txt_msg_user_name).size() == 3);
		// Child 0 is the pull header, so child 3 at position 3 is the third ask.
		lv.performItemClick(lv.getChildAt(3), 3, 0);
		Intent in = nextStarted(index);
		assertEquals(73L, ((Ask_NS_Info) in.getSerializableExtra("Ask_NS")).getAsk_id().longValue());
		Ask_RefActivity ref = start(Ask_RefActivity.class, in);
		pull(lv);
		settle(2);
		// Gray description text marks the ask as opened, and the refresh keeps it gray.
		assertEquals(ref.getResources().getColor(R.color.text_gray), ((TextView) lv.getChildAt(3).findViewById(R.id.txt_msg_desc)).getCurrentTextColor());
		// Index 2 of the server's asks is the ask that was opened.
		JSONObject ask = server.state().getJSONArray("asks").getJSONObject(2);
		assertEquals("小明", text(ref, R.id.txt_include_Title));
		assertEquals("降压药吃了一个月，早上血压还是高。", text(ref, R.id.txt_message_info));
		assertEquals(ask.getString("last_date").substring(0, 16), text(ref, R.id.txt_message_date));
		// ask_attachment is empty, so the picture stays hidden.
		assertEquals(View.GONE, ref.findViewById(R.id.img_message_pic).getVisibility());
		ref.findViewById(R.id.img_message_head).performClick();
		Intent detail = nextStarted(ref);
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(31L, detail.getLongExtra("user_id", 0));
		ref.findViewById(R.id.txt_getmessage).performClick();
		Intent chat = nextStarted(ref);
		assertEquals(AskingActivity.class.getName(), chat.getComponent().getClassName());
		// Taking the ask wrote the doctor's id 41 into the server's record and opened the chat for
		// its session.
		assertEquals(41, ask.getInt("doctor_user_id"));
		assertEquals(ask.getLong("session_id"), chat.getLongExtra("SessionId", 0));
		assertTrue(ref.isFinishing());
		assertEquals(Arrays.asList("降压药吃了一个月，早上血压还是高。"), ChatTest.rows(start(AskingActivity.class, chat)));
		// The taken ask leaves the square at once, and the refresh below does not bring it back.
		assertEquals(Arrays.asList("娜娜", "强子"), texts(lv, R.id.txt_msg_user_name));
		pull(lv);
		settle(3);
		assertEquals(Arrays.asList("娜娜", "强子"), texts(lv, R.id.txt_msg_user_name));
		// Reopened with the same intent, the take is refused by the server. The screen stays open
		// until return is tapped.
		Ask_RefActivity again = start(Ask_RefActivity.class, in);
		again.findViewById(R.id.txt_getmessage).performClick();
		waitForToast("操作失败：该问诊已被其他医生接诊");
		assertFalse(again.isFinishing());
		again.findViewById(R.id.txt_return).performClick();
		assertTrue(again.isFinishing());
	}

	// My answers with unread dots; tap -> chat, marked read
	@Test
	public void myAnswersShowUnreadAndOpenChat() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		index.findViewById(R.id.ll_ico_answer).performClick();
		ListView lv = tab(index, 1);
		waitFor(() -> texts(lv, R.id.txt_msg_user_name).size() == 1);
		assertEquals("小明", texts(lv, R.id.txt_msg_user_name).get(0));
		assertEquals("建议先做心电图和心脏彩超。", texts(lv, R.id.txt_msg_desc).get(0));
		// Child 1 is the first answer row below the header, and its unread dot is hidden while the
		// row is read.
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.img_user_red).getVisibility());
		// A new patient message for session 81 replaces the row's text and shows both the row dot
		// and the footer dot.
		MessageManager.getInstance().analyseMessage(index, ChatTest.push(server, "吃完药好多了"));
		assertEquals("吃完药好多了", texts(lv, R.id.txt_msg_desc).get(0));
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.img_user_red).getVisibility());
		assertEquals(View.VISIBLE, index.findViewById(R.id.image_red_foot_answer).getVisibility());
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent chat = nextStarted(index);
		assertEquals(AskingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(81L, chat.getLongExtra("SessionId", 0));
		assertEquals(74L, chat.getLongExtra("ask_id", 0));
		// Idling lets the read marking done on opening reach the views.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.img_user_red).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.image_red_foot_answer).getVisibility());
	}
}
