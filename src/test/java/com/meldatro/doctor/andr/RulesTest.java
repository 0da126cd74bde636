/*
 * Robolectric tests of the helpers the screens rely on, each driven with hand-built models or JSON
 * rather than through screens: the DbHelper object store, JsonUtil's field and date readers,
 * NetUtil's URL building and Wi-Fi check, the data managers' replace-on-save rules, DateUtil's age
 * and the adapters' text cutting. The static helpers build AskInfo rows and pull out ask ids, so
 * stored order can be compared as plain lists.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatro.andr.lib.common.DateUtil;
import com.meldatro.andr.lib.common.JsonUtil;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.data.UserTestDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.andr.lib.model.UserInfo;
import com.meldatro.doctor.andr.adapter.Answer_Any_Adapter;
import com.meldatro.doctor.andr.adapter.Health_Msg_Any_Adapter;
import com.meldatro.doctor.andr.adapter.My_Test_Any_Adapter;
import com.meldatro.doctor.andr.app.KApplication;
import com.meldatro.doctor.andr.chat.ChatMsgEntity;
import com.meldatro.doctor.andr.chat.ChatMsgViewAdapter;
import com.torsadex.db.DbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class RulesTest extends AppTestBase {

	/**
	 * A null or negative id lets the store assign one; an explicit id is kept, and later ids
	 * continue after it, as finalDb shows.
	 */
	static AskInfo ask(Long id, long askId, String txt, long date) {
		AskInfo a = new AskInfo();
		a.setId(id);
		a.setAsk_id(askId);
		a.setLast_message_txt(txt);
		a.setLast_date(new Date(date));
		return a;
	}

	static List<Long> askIds(List<AskInfo> list) {
		List<Long> ids = new ArrayList<Long>();
		for (AskInfo a : list)
			ids.add(a.getAsk_id());
		return ids;
	}

	static String text(ViewGroup row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// FinalDb through DbHelper: ids, update, where, order, delete, dropTable then save, Date and null
	@Test
	public void finalDb() {
		DbHelper db = DbHelper.getInstance();
		AskInfo a = ask(500L, 1, "a", 1000), b = ask(null, 2, "b", 3000), c = ask(-1L, 3, null, 2000);
		db.save(a);
		db.save(b);
		db.save(c);
		// The explicit 500 is kept; null and -1 both get the next ids, 501 and 502.
		assertEquals(Arrays.asList(500L, 501L, 502L), Arrays.asList(a.getId(), b.getId(), c.getId()));
		// Sorted by last_date desc: b at 3000, c at 2000, a at 1000, giving ask ids 2, 3, 1.
		assertEquals(Arrays.asList(2L, 3L, 1L), askIds(db.findList(AskInfo.class, "ask_id>0", "last_date desc")));
		// An empty where string filters nothing, like the null used further down.
		assertEquals(Arrays.asList(1L, 3L, 2L), askIds(db.findList(AskInfo.class, "", "last_date asc")));
		AskInfo read = db.findList(AskInfo.class, "ask_id=3", null).get(0);
		// The Date reads back to the same millisecond; the null text and the never-set session_id
		// come back null.
		assertEquals(new Date(2000), read.getLast_date());
		assertNull(read.getLast_message_txt());
		assertNull(read.getSession_id());
		b.setLast_message_txt("b2");
		db.update(b);
		// Updating by where clause writes the fields into the matching row yet keeps its id 502,
		// although the passed object has none.
		db.update(ask(null, 3, "c2", 2000), "ask_id=3");
		read = db.findList(AskInfo.class, "ask_id=3", null).get(0);
		assertEquals(Long.valueOf(502), read.getId());
		assertEquals("c2", read.getLast_message_txt());
		// update(b) matched b's own id 501 and left row 500 as it was.
		assertEquals("b2", db.findList(AskInfo.class, "id=501", null).get(0).getLast_message_txt());
		assertEquals("a", db.findList(AskInfo.class, "id=500", null).get(0).getLast_message_txt());
		db.delete(a);
		// After a is deleted by its object, ask ids 3 then 2 remain.
		assertEquals(Arrays.asList(3L, 2L), askIds(db.findList(AskInfo.class, null, "ask_id desc")));
		db.deleteAll(AskInfo.class);
		assertEquals(0, db.getAll(AskInfo.class).size());
		db.save(ask(null, 4, "d", 4000));
		assertEquals(Arrays.asList(4L), askIds(db.findList(AskInfo.class, null, null)));
	}

	// JsonUtil: null values for missing, JSON null and unconvertible; the two date formats
	@Test
	public void jsonUtil() throws Exception {
		// n is JSON null, x is not a number, d is a date without seconds, s has seconds and e is
		// empty; m is missing.
		JSONObject j = new JSONObject("{\"n\":null,\"x\":\"x\",\"d\":\"2015-03-01 10:20\","
				+ "\"s\":\"2015-03-01 10:20:30\",\"e\":\"\"}");
		JsonUtil u = JsonUtil.getInstance();
		// Missing, null and non-numeric values all give the passed default.
		for (String k : new String[] { "m", "n", "x" }) {
			assertEquals(-7, u.getInt(j, k, -7));
			assertEquals(-7L, u.getLong(j, k, -7L));
		}
		assertEquals("z", u.getString(j, "m", "z"));
		assertEquals("z", u.getString(j, "n", "z"));
		// Parsed in the default time zone, so the equalities hold only when JsonUtil parses in
		// that zone too.
		Date noss = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2015-03-01 10:20");
		// getDate needs the seconds: s gives noss plus 30000 ms, and d gives null.
		assertEquals(new Date(noss.getTime() + 30000), u.getDate(j, "s"));
		assertNull(u.getDate(j, "d"));
		assertEquals(noss, u.getDateNoss(j, "d"));
		// getDateNoss reads only up to the minutes, so s comes back as 10:20.
		assertEquals(noss, u.getDateNoss(j, "s"));
		// Empty, missing and JSON null values give null from both readers.
		for (String k : new String[] { "e", "m", "n" }) {
			assertNull(u.getDate(j, k));
			assertNull(u.getDateNoss(j, k));
		}
	}

	// NetUtil.spellUrl: root + path, then ?k=v&k=v
	@Test
	public void spellUrl() {
		// The base is json_root followed by the path; an empty map adds nothing, not even a ?.
		String base = KApplication.context.getString(R.string.json_root)
				+ KApplication.context.getString(R.string.json_doctor_login);
		NetUtil n = new NetUtil();
		assertEquals(base, n.spellUrl(KApplication.context, R.string.json_root, R.string.json_doctor_login,
				new HashMap<String, Object>()));
		// Insertion order fixes the expected query string; Integer, String and Long values print
		// as plain numbers and text.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", 5);
		m.put("p", "2");
		m.put("q", 7L);
		assertEquals(base + "?id=5&p=2&q=7",
				n.spellUrl(KApplication.context, R.string.json_root, R.string.json_doctor_login, m));
	}

	// NetUtil.isWifiConnected: a Wi-Fi radio that is on but not connected is not connected
	@Test
	public void wifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) KApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The fourth argument marks the network available; only the CONNECTED state set later
		// makes the check true.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(NetUtil.isWifiConnected(KApplication.context));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetUtil.isWifiConnected(KApplication.context));
	}

	// Managers: ask by ask_id, brief by user_id, one user row, message by msg_id (unread count), ask deletion
	@Test
	public void managerUpserts() throws Exception {
		AskDataManager asks = AskDataManager.getInstance();
		JSONObject aj = new JSONObject("{\"ask_id\":74,\"session_id\":81,\"last_message_txt\":\"t\","
				+ "\"last_date\":\"2015-03-01 10:20:30\"}");
		asks.setListToApp(Arrays.asList(asks.load(aj)), 0);
		// With its row id cleared, the second copy still replaces the first rather than adding a
		// row, and is_read is now 1.
		AskInfo again = asks.load(aj);
		again.setId(null);
		again.setIs_read(1);
		asks.setInfoToApp(again);
		List<AskInfo> stored = asks.getListFromApp();
		assertEquals(1, stored.size());
		assertEquals(Integer.valueOf(1), stored.get(0).getIs_read());

		UserDataManager users = UserDataManager.getInstance();
		users.setUserBriefToAppDB(users.loadUserBrief(new JSONObject("{\"user_id\":31,\"nickname\":\"小明\"}")));
		// The second save for user 31 overwrites the nickname rather than adding a row.
		UserBriefInfo brief = users.loadUserBrief(new JSONObject("{\"user_id\":31,\"nickname\":\"明\"}"));
		brief.setId(null);
		users.setUserBriefToAppDB(brief);
		List<UserBriefInfo> briefs = users.getUserBriefListFromAppDB();
		assertEquals(1, briefs.size());
		assertEquals("明", briefs.get(0).getNickname());
		users.setUserToAppDB(users.loadUser(new JSONObject("{\"id\":5,\"mobile\":\"13800000005\"}")));
		// Saving user 9 after user 5 leaves only user 9, although the ids differ.
		users.setUserToAppDB(users.loadUser(new JSONObject("{\"id\":9,\"mobile\":\"13800000009\"}")));
		List<UserInfo> one = users.getUserListFromAppDB();
		assertEquals(1, one.size());
		assertEquals("13800000009", one.get(0).getMobile());

		AskSessionMessageDataManager msgs = AskSessionMessageDataManager.getInstance();
		JSONObject mj = new JSONObject("{\"id\":93,\"session_id\":81,\"user_id\":31,\"msg\":\"hi\"}");
		msgs.setAskMsgToApp(msgs.load(mj));
		assertEquals(1, msgs.getMsgListNoReadFromApp(81L).size());
		// mj.put changes mj itself; the reload keeps message id 93, so saving it as read
		// overwrites the row: the unread count drops to 0 and one message remains.
		AskSessionMessageInfo msg = msgs.load(mj.put("msg", "hi2"));
		msg.setIs_read(1);
		msgs.setAskMsgToApp(msg);
		assertEquals(0, msgs.getMsgListNoReadFromApp(81L).size());
		List<AskSessionMessageInfo> list = msgs.getMsgListFromApp(81L);
		assertEquals(1, list.size());
		assertEquals("hi2", list.get(0).getMsg());

		Ask_NS_DataManager open = Ask_NS_DataManager.getInstance();
		open.setListToApp(open.loadList(new JSONArray("[{\"ask_id\":71,\"user_id\":32},{\"ask_id\":72,\"user_id\":33}]")));
		open.deleteFromApp(71L);
		// An ask_id with no row deletes nothing and leaves ask 72 in place.
		open.deleteFromApp(99L);
		assertEquals(1, open.getListFromApp().size());
		assertEquals(Long.valueOf(72), open.getListFromApp().get(0).getAsk_id());
	}

	// DateUtil.getAge: whole years, and a birth date after today throws
	@Test
	public void getAge() throws Exception {
		Calendar birth = Calendar.getInstance();
		// Exactly 30 years back gives 30; moving the birth one day later means this year's
		// birthday is still ahead, giving 29.
		birth.add(Calendar.YEAR, -30);
		assertEquals(Integer.valueOf(30), DateUtil.getAge(birth.getTime()));
		birth.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Integer.valueOf(29), DateUtil.getAge(birth.getTime()));
		Calendar future = Calendar.getInstance();
		future.add(Calendar.DAY_OF_MONTH, 1);
		assertThrows(Exception.class, () -> DateUtil.getAge(future.getTime()));
	}

	// Adapters: 60 / 30 / 28 character cuts and the #99999# split; an empty chat can be shown
	@Test
	public void adapterTextCuts() throws Exception {
		ErrorActivity a = start(ErrorActivity.class);
		FrameLayout parent = new FrameLayout(a);
		// 70 digits, longer than every cut, so each adapter's limit shows in the output.
		String digits = "0123456789".repeat(7);
		JSONObject j = new JSONObject().put("ask_id", 71).put("user_id", 32).put("ask_content", digits)
				.put("last_message_txt", "问#99999#" + digits).put("last_date", "2015-03-01 10:20:30");
		ViewGroup row = (ViewGroup) new Health_Msg_Any_Adapter(a,
				Arrays.asList(Ask_NS_DataManager.getInstance().load(j))).getView(0, null, parent);
		// Characters are counted from the start: 70 go in and 63 come out, the first 60 plus three
		// dots.
		assertEquals(digits.substring(0, 60) + "...", text(row, R.id.txt_msg_desc));
		row = (ViewGroup) new Answer_Any_Adapter(a, Arrays.asList(AskDataManager.getInstance().load(j)))
				.getView(0, null, parent);
		assertEquals(digits.substring(0, 30) + "...", text(row, R.id.txt_msg_desc));
		JSONObject t = new JSONObject().put("id", 1).put("title", "血糖").put("content", digits)
				.put("created_at", "2015-03-01 10:20:30");
		row = (ViewGroup) new My_Test_Any_Adapter(a, Arrays.asList(UserTestDataManager.getInstance().load(t)))
				.getView(0, null, parent);
		// For a test record the content is what gets cut: 70 in, 31 out.
		assertEquals(digits.substring(0, 28) + "...", text(row, R.id.txt_test_desc));
		ArrayList<ChatMsgEntity> chat = new ArrayList<ChatMsgEntity>();
		// '问#99999#看过了' shows as '看过了': everything up to and including the marker is dropped.
		chat.add(new ChatMsgEntity(32L, "", "", "", "问#99999#看过了", R.layout.item_say_sys_any, ""));
		row = (ViewGroup) new ChatMsgViewAdapter(a, chat).getView(0, null, parent);
		assertEquals("看过了", text(row, R.id.messagedetail_row_text));
		new ListView(a).setAdapter(new ChatMsgViewAdapter(a, new ArrayList<ChatMsgEntity>()));
	}
}
