/*
 * Robolectric tests of the logged-in doctor's own screens: common phrases, the My tab, the
 * profile's edit dialogs, the hospital and position pickers, avatar upload, password and logout,
 * and two fragments. Each test calls login() and then drives the UI by clicking views. Robolectric
 * neither opens the next screen nor returns results by itself, so each test starts the next
 * started intent by hand and hands results back through receiveResult. Outcomes are checked on
 * screen and in the server's state and request counts.
 */
package com.meldatro.doctor.andr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatro.andr.lib.data.DoctorDataManager;
import com.meldatro.doctor.andr.app.KApplication;

import de.greenrobot.event.EventBus;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the list is VISIBLE, so rows are read only once the screen has chosen to show
	 * them.
	 */
	static ListView listShown(Activity a, int id) throws InterruptedException {
		ListView lv = (ListView) a.findViewById(id);
		waitFor(() -> lv.getVisibility() == View.VISIBLE);
		return lv;
	}

	/**
	 * Builds a fresh row from the adapter rather than reading a laid-out child, so any position
	 * can be read, whether or not it is on screen.
	 */
	static String row(ListView lv, int pos, int id) {
		return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Passes the position as both position and id, so a listener that reads the id gets the
	 * position.
	 */
	static void tap(ListView lv, int pos) {
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/**
	 * Returns the newest alert dialog, so the click must show one at once; otherwise an older
	 * dialog, or null, comes back.
	 */
	static AlertDialog dialog(Activity a, int row) {
		a.findViewById(row).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Expects the dialog's whole custom view to be the EditText; idling the main looper runs
	 * posted work before the caller checks toasts or state.
	 */
	static void confirm(AlertDialog d, String text) {
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Treated as the logged-in doctor: the profile edits below land in this record.
	 */
	JSONObject doctor() throws Exception {
		return server.state().getJSONArray("doctors").getJSONObject(0);
	}

	@Test
	public void commonPhrases() throws Exception {
		login();
		CommonWords_ListActivity list = start(CommonWords_ListActivity.class);
		ListView lv = listShown(list, R.id.lv_word_any);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("请按时服药，注意休息。", row(lv, 0, R.id.txt_word_desc));
		list.findViewById(R.id.llay_other).performClick();
		Intent addIntent = nextStarted(list);
		CommonWords_AddActivity add = start(CommonWords_AddActivity.class, addIntent);
		add.findViewById(R.id.llay_other).performClick();
		assertEquals("请输入常用短语", ShadowToast.getTextOfLatestToast());
		// 101 characters are refused; the accepted save below uses three.
		type(add, R.id.edit_content, "字".repeat(101));
		add.findViewById(R.id.llay_other).performClick();
		assertEquals("字符长度太大", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edit_content, "多喝水");
		add.findViewById(R.id.llay_other).performClick();
		waitFor(add::isFinishing);
		// Appended after the seeded phrase in the server's says list, hence index 1.
		assertEquals("多喝水", server.state().getJSONArray("says").getJSONObject(1).getString("content"));
		// Once the result is handed back, the list holds two rows with the new phrase first, so
		// the seeded phrase moves to row 1.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("多喝水", row(lv, 0, R.id.txt_word_desc));

		tap(lv, 1);
		CommonWords_EditActivity edit = start(CommonWords_EditActivity.class, nextStarted(list));
		assertEquals("请按时服药，注意休息。", text(edit, R.id.edit_content));
		type(edit, R.id.edit_content, "按时吃药");
		edit.findViewById(R.id.llay_other).performClick();
		waitFor(edit::isFinishing);
		// The edit rewrote the seeded record in place rather than adding one.
		assertEquals("按时吃药", server.state().getJSONArray("says").getJSONObject(0).getString("content"));

		// The getSayItem extra makes the list a picker: a tap returns the phrase instead of
		// opening the editor.
		Intent pick = new Intent(RuntimeEnvironment.getApplication(), CommonWords_ListActivity.class).putExtra("getSayItem", "getSayItem");
		CommonWords_ListActivity picker = start(CommonWords_ListActivity.class, pick);
		tap(listShown(picker, R.id.lv_word_any), 1);
		assertEquals(2000, shadowOf(picker).getResultCode());
		assertEquals("按时吃药", shadowOf(picker).getResultIntent().getStringExtra("sayItem"));
		// One say_list request in all: neither the reload after adding nor the picker's list asked
		// the server again.
		assertEquals(1, server.hits("say_list"));
	}

	@Test
	public void myTab() throws Exception {
		IndexActivity index = start(IndexActivity.class, login());
		index.findViewById(R.id.ll_ico_my).performClick();
		assertEquals("陈医生", text(index, R.id.txt_doctor_name));
		assertEquals("主任医师", text(index, R.id.txt_position_name));
		assertEquals("朝阳医院", text(index, R.id.txt_hospital_name));
		assertEquals("从事心内科临床工作二十年。", text(index, R.id.txt_description));
		assertEquals("高血压、冠心病", text(index, R.id.txt_skill));
		index.findViewById(R.id.txt_user_common_word).performClick();
		assertEquals(CommonWords_ListActivity.class.getName(), nextStarted(index).getComponent().getClassName());
		index.findViewById(R.id.rlayout_user_profile).performClick();
		MyProfileActivity profile = start(MyProfileActivity.class, nextStarted(index));
		// Mixes digits, Latin letters and spaces into Chinese text; it must come back unchanged
		// both in the label and in the reopened dialog.
		String desc = "建议体重超标 20kg 以上者先减重。";
		confirm(dialog(profile, R.id.rlayout_my_desc), desc);
		waitFor(() -> text(profile, R.id.txt_my_desc).equals(desc));
		assertEquals(desc, ((EditText) shadowOf(dialog(profile, R.id.rlayout_my_desc)).getView()).getText().toString());
		// Returning from the profile must leave the My tab showing the new description.
		profile.findViewById(R.id.layout_return).performClick();
		assertEquals(desc, text(index, R.id.txt_description));
	}

	@Test
	public void profileDialogs() throws Exception {
		login();
		MyProfileActivity p = start(MyProfileActivity.class);
		assertEquals("13800000000", text(p, R.id.txt_my_mobile));
		AlertDialog name = dialog(p, R.id.rlayout_myname);
		assertEquals("陈医生", ((EditText) shadowOf(name).getView()).getText().toString());
		confirm(name, "一二三四五六七八九十一");
		assertEquals("字符过长", ShadowToast.getTextOfLatestToast());
		AlertDialog skill = dialog(p, R.id.rlayout_my_skill);
		// Multi-line text: the flag is OR-ed onto TYPE_CLASS_TEXT.
		int type = ((EditText) shadowOf(skill).getView()).getInputType();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, type);
		confirm(skill, "  ");
		assertEquals("请填充内容", ShadowToast.getTextOfLatestToast());
		confirm(dialog(p, R.id.rlayout_my_desc), "字".repeat(501));
		assertEquals("字符过长", ShadowToast.getTextOfLatestToast());
		// The refused eleven-character name, blank skill and 501-character description sent no
		// update.
		assertEquals(0, server.hits("doctor_update"));
		confirm(dialog(p, R.id.rlayout_myname), "李医生");
		waitFor(() -> text(p, R.id.txt_my_name).equals("李医生"));
		confirm(dialog(p, R.id.rlayout_my_skill), "心律失常");
		waitFor(() -> text(p, R.id.txt_my_skill).equals("心律失常"));
		// Each edit changed only its own field; the untouched description keeps its seeded value.
		assertEquals("李医生", doctor().getString("doctor_name"));
		assertEquals("心律失常", doctor().getString("skill"));
		assertEquals("从事心内科临床工作二十年。", doctor().getString("description"));
	}

	// Hospital and position through the list screens; the destroyed screen leaves the bus
	@Test
	public void profileHospitalAndPosition() throws Exception {
		login();
		// Built with a controller rather than start() so the test can later pause, stop and
		// destroy the screen.
		ActivityController<MyProfileActivity> screen = Robolectric.buildActivity(MyProfileActivity.class).setup();
		MyProfileActivity p = screen.get();
		p.findViewById(R.id.rlayout_myhospital).performClick();
		Address_ListActivity districts = start(Address_ListActivity.class, nextStarted(p));
		tap(listShown(districts, R.id.lv_any), 1);
		Hospital_ListActivity hospitals = start(Hospital_ListActivity.class, nextStarted(districts));
		assertEquals("请选择医院[海淀区]", text(hospitals, R.id.txt_include_Title));
		// Picking a hospital saves at once and closes the list: hospital_id 14 goes into the
		// record and its name appears on the profile.
		tap(listShown(hospitals, R.id.lv_any), 1);
		waitFor(hospitals::isFinishing);
		assertEquals(14, doctor().getLong("hospital_id"));
		assertEquals("北医三院", text(p, R.id.txt_my_hospital));
		p.findViewById(R.id.rlayout_myposition).performClick();
		Position_ListActivity positions = start(Position_ListActivity.class, nextStarted(p));
		tap(listShown(positions, R.id.lv_any), 2);
		waitFor(positions::isFinishing);
		assertEquals(23, doctor().getLong("position_id"));
		assertEquals("主治医师", text(p, R.id.txt_my_position));
		// The default EventBus is process-wide, so a screen left registered would stay reachable
		// after destroy.
		screen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(p));
	}

	// Avatar upload, change password, logout
	@Test
	public void profileAvatarPasswordLogout() throws Exception {
		login();
		MyProfileActivity p = start(MyProfileActivity.class);
		p.findViewById(R.id.rlayout_my_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_info_setting_pic).performClick();
		Intent pick = nextStarted(p);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real 40 by 30 JPEG in the cache dir gives the screen an actual image behind the
		// returned URI.
		File jpeg = new File(p.getCacheDir(), "gallery.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		waitForToast("操作成功");
		String url = doctor().getString("doctor_avatar");
		// The upload is served under the server's files path, and the app's login info holds the
		// same URL.
		assertTrue(url.startsWith("http://localhost:8080/files/"));
		assertEquals(url, KApplication.loginInfo.getDoctor_avatar());

		p.findViewById(R.id.llayout_updatepassword).performClick();
		assertEquals(Update_PasswordActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		// Logout ends in the login screen, with no login info and an empty local doctor table.
		p.findViewById(R.id.txt_lognout).performClick();
		waitForToast("注销成功");
		assertEquals(LoginActivity.class.getName(), nextStarted(p).getComponent().getClassName());
		assertNull(KApplication.loginInfo);
		assertTrue(DoctorDataManager.getInstance().getListFromAppDB().isEmpty());
	}

	@Test
	public void fragmentsHosted() throws Exception {
		login();
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		My_Doctor_Desc_Fragment desc = new My_Doctor_Desc_Fragment();
		My_Favorite_Fragment favorite = new My_Favorite_Fragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, desc).add(android.R.id.content, favorite).commit();
		// Runs the commit now, so getView() below is not null.
		host.getSupportFragmentManager().executePendingTransactions();
		assertEquals("从事心内科临床工作二十年。", ((TextView) desc.getView().findViewById(R.id.txt_description)).getText().toString());
		assertEquals("高血压、冠心病", ((TextView) desc.getView().findViewById(R.id.txt_skill)).getText().toString());
		assertNotNull(favorite.getView());
	}
}
