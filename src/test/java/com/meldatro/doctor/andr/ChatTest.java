/*
 * Drives the doctor's chat screen for one session against the JSON server. openChat logs in and
 * builds the screen for session 81 of ask 74 with patient 31. The tests cover the question strip,
 * sending text, pictures, common phrases and care suggestions, and patient messages picked up by
 * the screen's poll. Each result is checked both in the visible rows and in the server's messages
 * array. push stores a patient message as the server would and returns the envelope for
 * MessageManager. Screens that return results are fed back to the chat by hand with receiveResult.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.doctor.andr.push.MessageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.JsonServer;

@Config(qualifiers = "w360dp-h1280dp")
public class ChatTest extends AppTestBase {
	/**
	 * These are the question the chat opens with and the session's one stored message, the first
	 * two rows of every chat.
	 */
	static final String ASK = "胸口偶尔发闷，是心脏的问题吗？", M92 = "建议先做心电图和心脏彩超。";

	/**
	 * Kept so a test can later pause, stop and destroy the screen.
	 */
	ActivityController<AskingActivity> chatScreen;

	AskingActivity openChat() throws Exception {
		// Logging in first gives the screen a logged-in doctor. The intent that login returns is
		// not used here.
		login();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), AskingActivity.class).putExtra("SessionId", 81L)
				.putExtra("user_id", 31L).putExtra("ask_id", 74L).putExtra("ask_content", ASK).putExtra("ask_attachment", "");
		chatScreen = Robolectric.buildActivity(AskingActivity.class, in).setup();
		return chatScreen.get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<String> rows(Activity a) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) a.findViewById(R.id.list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.messagedetail_row_text);
			// A row whose text view isn't visible is a picture row and is recorded as the marker
			// "图", so a whole chat compares as one list.
			out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "图");
		}
		return out;
	}

	static JSONObject lastMessage(JsonServer server) throws Exception {
		JSONArray m = server.state().getJSONArray("messages");
		// The last entry is the most recently stored message, which makes this the message just
		// sent.
		return m.getJSONObject(m.length() - 1);
	}

	static String push(JsonServer server, String text) throws Exception {
		// asks index 3 is the ask behind session 81. Its last-message fields are updated below.
		JSONObject st = server.state(), ask = st.getJSONArray("asks").getJSONObject(3);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// The id is 2000 plus the current message count, so each push gets a new id; with three
		// stored messages it is 2003. The message goes from user 31 to doctor 41.
		JSONObject m = new JSONObject().put("id", 2000 + st.getJSONArray("messages").length()).put("session_id", 81).put("user_id", 31)
				.put("target_user", 41).put("msg", text).put("status", 0).put("type", 1).put("image_url", "").put("created_at", now).put("updated_at", now);
		// The message is stored before the envelope is returned, so a later poll of the server
		// finds it.
		st.getJSONArray("messages").put(m);
		ask.put("last_message_id", m.get("id")).put("last_message_txt", text).put("last_date", now);
		JSONObject brief = new JSONObject().put("user_id", 31).put("nickname", "小明").put("avatar", "").put("type", 1);
		// The envelope carries the message in data, the patient brief in dataReserve1 and the
		// updated ask in dataReserve2. Nothing is delivered here; the caller passes the string to
		// MessageManager.
		return new JSONObject().put("resultCode", 1000).put("data", m).put("dataReserve1", brief).put("dataReserve2", ask).toString();
	}

	/**
	 * Provider registered for the media authority. call returns its arg path as a file Uri under
	 * EXTRA_STREAM, and the other operations return null or 0.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static File jpeg(File f) throws Exception {
		// Writes an all-black 64 by 40 RGB JPEG. The width 64 is what the picture viewer check
		// later waits for.
		ImageIO.write(new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	// Question strip, local messages, patient avatar
	@Test
	public void chatShowsQuestionAndMessages() throws Exception {
		AskingActivity chat = openChat();
		assertEquals("小明", text(chat, R.id.txt_include_Title));
		// The long question is cut with an ellipsis until the hint bar is tapped, and a second tap
		// collapses it again.
		assertEquals("胸口偶尔发闷，是心脏...", text(chat, R.id.txt_ask_content));
		chat.findViewById(R.id.llayout_hint).performClick();
		assertEquals(ASK, text(chat, R.id.txt_ask_content));
		assertEquals("收起↑", text(chat, R.id.txt_getmessage));
		chat.findViewById(R.id.llayout_hint).performClick();
		assertEquals("胸口偶尔发闷，是心脏...", text(chat, R.id.txt_ask_content));
		assertEquals("查看提问问题↓", text(chat, R.id.txt_getmessage));
		assertEquals(Arrays.asList(ASK, M92), rows(chat));
		ListView lv = (ListView) chat.findViewById(R.id.list);
		// Row 0 is the patient's question, so its avatar opens the detail screen for patient 31.
		lv.getChildAt(0).findViewById(R.id.messagegedetail_rov_icon).performClick();
		Intent detail = nextStarted(chat);
		assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(31L, detail.getLongExtra("user_id", 0));
	}

	// Text checks, send, a pushed patient message through the 3 s poll; every row shows in
	// order; a destroyed chat polls no more
	@Test
	public void sentAndPolledMessagesShowInOrder() throws Exception {
		AskingActivity chat = openChat();
		// Blank text is refused with a toast.
		type(chat, R.id.edit_content, "  ");
		chat.findViewById(R.id.txt_send).performClick();
		assertTrue(ShadowToast.showedToast("内容不能为空"));
		// 251 characters is over the limit and is refused too. The zero hits below prove neither
		// attempt reached the server.
		type(chat, R.id.edit_content, new String(new char[251]).replace('\0', '字'));
		chat.findViewById(R.id.txt_send).performClick();
		assertTrue(ShadowToast.showedToast("字数过多"));
		assertEquals(0, server.hits("asksessionmessage_add_get"));
		type(chat, R.id.edit_content, "请多喝水");
		chat.findViewById(R.id.txt_send).performClick();
		// The sent text becomes the third row after the server replies, and the input is cleared.
		waitFor(() -> rows(chat).size() == 3);
		assertEquals("", text(chat, R.id.edit_content));
		JSONObject sent = lastMessage(server);
		assertEquals("请多喝水", sent.getString("msg"));
		// The message is stored as written by doctor 41 in session 81.
		assertEquals(41, sent.getInt("user_id"));
		assertEquals(81, sent.getInt("session_id"));
		MessageManager.getInstance().analyseMessage(chat, push(server, "好的，谢谢医生"));
		// Three seconds of looper time let the chat's poll run and fetch the pushed message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitFor(() -> rows(chat).size() == 4);
		type(chat, R.id.edit_content, "明天复查");
		chat.findViewById(R.id.txt_send).performClick();
		waitFor(() -> rows(chat).size() == 5);
		// Six more seconds allow further polls, which must add no duplicate rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(Arrays.asList(ASK, M92, "请多喝水", "好的，谢谢医生", "明天复查"), rows(chat));
		// After destroy, the chat must no longer poll.
		chatScreen.pause().stop().destroy();
		MessageManager.getInstance().analyseMessage(RuntimeEnvironment.getApplication(), push(server, "还在吗"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The message pushed after destroy stays the one unread message of session 81, because no
		// poll fetched it.
		assertEquals(1, AskSessionMessageDataManager.getInstance().getMsgListNoReadFromApp(81L).size());
	}

	// Camera and gallery pictures are posted, shown, and open in the picture viewer
	@Test
	public void picturesAreSentAndViewed() throws Exception {
		// The provider must be registered before the chat opens.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		AskingActivity chat = openChat();
		chat.findViewById(R.id.imgbtn_inputimage).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.include_msg_ico).getVisibility());
		chat.findViewById(R.id.layout_camera).performClick();
		// The camera intent must carry EXTRA_OUTPUT. The test writes the JPEG to that path in
		// place of a camera and then returns RESULT_OK with no data.
		Intent camera = nextStarted(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> rows(chat).size() == 3);
		String cameraUrl = lastMessage(server).getString("image_url");
		chat.findViewById(R.id.imgbtn_inputimage).performClick();
		chat.findViewById(R.id.layout_photo).performClick();
		Intent pick = nextStarted(chat);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The bytes behind this gallery Uri come from the stream registered over a fresh JPEG.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(chat.getContentResolver()).registerInputStream(uri, new FileInputStream(jpeg(new File(chat.getCacheDir(), "g.jpg"))));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> rows(chat).size() == 4);
		// Both pictures were uploaded through the post endpoint; text goes through the get
		// endpoint counted in sentAndPolledMessagesShowInOrder.
		assertEquals(2, server.hits("asksessionmessage_add_post"));
		String galleryUrl = lastMessage(server).getString("image_url");
		// The server returns an absolute URL for each picture, and the two URLs differ.
		assertTrue(cameraUrl.startsWith("http") && galleryUrl.startsWith("http") && !cameraUrl.equals(galleryUrl));
		assertEquals(Arrays.asList(ASK, M92, "图", "图"), rows(chat));
		((ListView) chat.findViewById(R.id.list)).getChildAt(3).findViewById(R.id.messagedetail_row_img).performClick();
		Intent show = nextStarted(chat);
		assertEquals(galleryUrl, show.getStringExtra("imageUrl"));
		ImageView picture = (ImageView) start(ImageQueryActivity.class, show).findViewById(R.id.imageView);
		// The viewer loads the URL from its intent. The wait ends when the decoded bitmap is 64
		// wide, the uploaded JPEG's width.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
		ImageView none = (ImageView) start(ImageQueryActivity.class, new Intent(chat, ImageQueryActivity.class).putExtra("imageUrl", ""))
				.findViewById(R.id.imageView);
		// An empty URL shows the no-image drawable instead.
		assertEquals(R.drawable.bg_noimage, shadowOf(none.getDrawable()).getCreatedFromResId());
		// With the server down, the camera upload fails with a toast. The count of 5 rows after
		// the next text shows the failed picture added no row.
		server.stop();
		chat.findViewById(R.id.imgbtn_inputimage).performClick();
		chat.findViewById(R.id.layout_camera).performClick();
		camera = nextStarted(chat);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitForToast("请求失败！");
		// The new server on the same port is stored in the field so reset() stops it.
		server = JsonServer.start(8080);
		type(chat, R.id.edit_content, "收到");
		chat.findViewById(R.id.txt_send).performClick();
		waitFor(() -> rows(chat).size() == 5);
		// The text is stored with an empty image_url, so the failed picture is not attached to it.
		assertEquals(Arrays.asList("收到", ""), Arrays.asList(lastMessage(server).getString("msg"), lastMessage(server).getString("image_url")));
		assertEquals("收到", rows(chat).get(4));
	}

	// A common phrase picked from the list is sent
	@Test
	public void commonPhraseIsSent() throws Exception {
		AskingActivity chat = openChat();
		chat.findViewById(R.id.layout_say).performClick();
		Intent in = nextStarted(chat);
		CommonWords_ListActivity words = start(CommonWords_ListActivity.class, in);
		ListView lv = (ListView) words.findViewById(R.id.lv_word_any);
		// The server holds one phrase.
		waitFor(() -> lv.getChildCount() == 1);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(words.isFinishing());
		// Picking a phrase finishes the list with result code 2000 and the phrase in the result
		// intent, which is passed to the chat below.
		assertEquals(2000, shadowOf(words).getResultCode());
		shadowOf(chat).receiveResult(in, 2000, shadowOf(words).getResultIntent());
		waitFor(() -> rows(chat).size() == 3);
		// The chat sends the phrase as an ordinary message.
		assertEquals("请按时服药，注意休息。", lastMessage(server).getString("msg"));
		assertEquals("请按时服药，注意休息。", rows(chat).get(2));
	}

	// Care suggestion checks, json_asksuggest_add_get, result 1021 shown in the chat
	@Test
	public void careSuggestionIsSentAndShown() throws Exception {
		AskingActivity chat = openChat();
		chat.findViewById(R.id.layout_suggest).performClick();
		Intent in = nextStarted(chat);
		AskSuggests_AddActivity add = start(AskSuggests_AddActivity.class, in);
		type(add, R.id.edit_content, " ");
		// llay_other submits, and blank text is refused.
		add.findViewById(R.id.llay_other).performClick();
		assertTrue(ShadowToast.showedToast("请输入内容"));
		// 251 characters is refused as too long, and neither refusal sends a request.
		type(add, R.id.edit_content, new String(new char[251]).replace('\0', '字'));
		add.findViewById(R.id.llay_other).performClick();
		assertTrue(ShadowToast.showedToast("文字太长"));
		assertEquals(0, server.hits("asksuggest_add_get"));
		// Return finishes with RESULT_CANCELED. A fresh screen from the same intent is then used
		// for the real submit.
		add.findViewById(R.id.layout_return).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		add = start(AskSuggests_AddActivity.class, in);
		type(add, R.id.edit_content, "少吃盐，多运动");
		add.findViewById(R.id.llay_other).performClick();
		// The screen finishes only after the server has replied.
		waitFor(add::isFinishing);
		JSONObject m = lastMessage(server);
		// The stored message text carries a marker prefix ahead of the typed text.
		assertEquals("#99999#少吃盐，多运动", m.getString("msg"));
		assertEquals(81, m.getInt("session_id"));
		JSONArray suggests = server.state().getJSONArray("suggests");
		// The server also records a suggestion carrying doctor_id 51.
		assertEquals(51, suggests.getJSONObject(suggests.length() - 1).getInt("doctor_id"));
		// Result code 1021 returns the prefixed text in the content extra, and the chat row shows
		// the text without the prefix.
		assertEquals(1021, shadowOf(add).getResultCode());
		assertEquals("#99999#少吃盐，多运动", shadowOf(add).getResultIntent().getStringExtra("content"));
		shadowOf(chat).receiveResult(in, 1021, shadowOf(add).getResultIntent());
		assertEquals(Arrays.asList(ASK, M92, "少吃盐，多运动"), rows(chat));
	}
}
