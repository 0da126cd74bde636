/*
 * Runs a doctor's chat session with one patient: it shows the patient's question in a header that
 * folds open and shut, lists the session's messages, and sends new text, stock phrases or pictures
 * to the server. The session id, patient id, question text and attachment URL arrive as intent
 * extras. The stored history is bound once, then a CountDownTimer ticking every 3 seconds binds
 * only unread messages from the app-wide store. Every displayed message passes through
 * refreshChatList, which appends to one shared list and creates the adapter on first use.
 * sendMessage uploads by POST when an image map is set and otherwise sends text by GET after
 * length checks; on success the server's records are stored as read and echoed into the list.
 */
package com.meldatro.doctor.andr;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.meldatro.andr.IcallBack.ICallBack_PicturePicker;
import com.meldatro.andr.IcallBack.ICallBack_Return;
import com.meldatro.andr.doctor.event.Event_Index;
import com.meldatro.andr.doctor.event.Event_MyAsk;
import com.meldatro.andr.lib.common.FileUtil;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.data.AskSessionMessageDataManager;
import com.meldatro.andr.lib.data.UserDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.AskSessionMessageInfo;
import com.meldatro.andr.lib.model.DoctorInfo;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.app.KApplication;
import com.meldatro.doctor.andr.chat.ChatMsgEntity;
import com.meldatro.doctor.andr.chat.ChatMsgViewAdapter;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AskingActivity extends BaseActivity {

	private static final String TAG = AskingActivity.class.getSimpleName();
	Context ctx;
	String flagCode;
	/**
	 * Filled from intent extras, with -1 when a long extra is absent; req_session_id is also
	 * overwritten with the server's session id after each successful send.
	 */
	Long req_user_id, req_session_id, req_ask_id;
	String req_ask_content,req_ask_attachment, req_user_name;
	TextView txt_ask_content;
	private ListView talkView;
	private EditText edit_content;
	private ImageButton imgbtn_inputimage;
	private TextView txt_send;
	RelativeLayout layout_msg_ico,llayout_hint,layout_foot;
	LinearLayout layout_suggest, layout_photo, layout_camera, layout_say;
	ImageButton imgbtn_suggest;
	/**
	 * Becomes true once refreshChatList has attached myAdapter to talkView; after that, appends
	 * only notify the adapter.
	 */
	Boolean is_setAdapter = false;
	ChatMsgViewAdapter myAdapter;
	/**
	 * Backing list shared with myAdapter; entries are only appended, so rows appear in arrival
	 * order.
	 */
	private ArrayList<ChatMsgEntity> list = new ArrayList<ChatMsgEntity>();
	TextView txt_getmessage;
	String msgText_Temp;// 暂存聊天记录
	SmartImageView img_ask_pic;
	String userAvatar;// 病患者头像
	/**
	 * Set by the picture callback to a single "image" entry; a non-null, non-empty map makes
	 * sendMessage upload by POST, and every server answer or error resets it to null.
	 */
	private Map<String, File> files = null;
	String textValue;
	private TimeCount time;// 计时器
	Boolean flag_ask_content_show = false;// 问题是否显示
	/**
	 * Shared map from KApplication keyed by user id, used to look up the patient's avatar and
	 * nickname.
	 */
	private Map<Long,UserBriefInfo> userBriefInfos = null;// 记录用户数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_ing);
		ctx = this;
		userBriefInfos = KApplication.getUserBriefInfos();
		// 倒计时获取最新聊天记录
		this.time = new TimeCount(10000000, 3000);
		// 返回
		showReturn();
		// The back action stops the polling timer before finishing, so no further ticks bind
		// messages.
		setCallBack_Return(new ICallBack_Return() {
			@Override
			public void postExec() {
				time.cancel();
				AskingActivity.this.finish();
			}
		});
		// 选择图片后发送
		setCallBack_PicturePicker(new ICallBack_PicturePicker() {
			@Override
			public void postExec(File pictureFile, Bitmap smallBitmap) {
				FileUtil fl = new FileUtil();
				 // The reduced bitmap is saved and sent, not pictureFile. A fresh map replaces any
				 // earlier attachment, so sendMessage with empty text takes the upload path.
				 File file = fl.save(ctx, smallBitmap);
				files = new HashMap<String, File>();
				files.put("image", file);
				sendMessage("");
			}
		});
		talkView = (ListView) findViewById(R.id.list);
		imgbtn_inputimage = (ImageButton) findViewById(R.id.imgbtn_inputimage);
		// 显示提问内容
		txt_ask_content = (TextView) findViewById(R.id.txt_ask_content);
		// 发送信息
		txt_send = (TextView) findViewById(R.id.txt_send);
		llayout_hint = (RelativeLayout) findViewById(R.id.llayout_hint);
		layout_foot = (RelativeLayout) findViewById(R.id.layout_foot);
		img_ask_pic = (SmartImageView) findViewById(R.id.img_ask_pic);
		edit_content = (EditText) findViewById(R.id.edit_content);
		txt_getmessage = (TextView) findViewById(R.id.txt_getmessage);
		layout_msg_ico = (RelativeLayout) findViewById(R.id.include_msg_ico);
		layout_camera = (LinearLayout) layout_msg_ico
				.findViewById(R.id.layout_camera);
		layout_photo = (LinearLayout) layout_msg_ico
				.findViewById(R.id.layout_photo);
		layout_say = (LinearLayout) layout_msg_ico
				.findViewById(R.id.layout_say);
		layout_suggest = (LinearLayout) layout_msg_ico
				.findViewById(R.id.layout_suggest);

		// 常用短语
		layout_say.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(ctx, CommonWords_ListActivity.class);
				Bundle bundle = new Bundle();
				// This extra is only a marker; the chosen phrase is read back in onActivityResult
				// from "sayItem" under result code 2000.
				bundle.putString("getSayItem", "getSayItem");
				in.putExtras(bundle);
				// Both pickers use request code 2000; onActivityResult branches on resultCode
				// only.
				startActivityForResult(in, 2000);
			}
		});

		// 建议
		layout_suggest.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(ctx, AskSuggests_AddActivity.class);
				in.putExtra("session_id", req_session_id);
				in.putExtra("user_id", req_user_id);
				startActivityForResult(in, 2000);
			}
		});

		// 拍照
		layout_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 TAKE_PICTURE(false);
			}
		});

		// 图片
		layout_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 CHOOSE_PICTURE(false);
			}
		});

		// 悬浮窗口点击事件
		llayout_hint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The collapsed form shows at most 10 characters plus "...", so a 14-character
				// question shows its first 10 characters and "...". The picture appears only when
				// expanded and the attachment URL is non-empty.
				if (flag_ask_content_show) {
					txt_getmessage.setText("查看提问问题↓");
					txt_ask_content
							.setText(req_ask_content.length() > 10 ? req_ask_content
									.subSequence(0, 10) + "..."
									: req_ask_content);
					flag_ask_content_show = false;
					img_ask_pic.setVisibility(View.GONE);
				} else {
					txt_getmessage.setText("收起↑");
					txt_ask_content.setText(req_ask_content);
					flag_ask_content_show = true;
					if (req_ask_attachment != null
							&& req_ask_attachment.length() > 0) {
						img_ask_pic.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		edit_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 关闭图标选择器
				layout_msg_ico.setVisibility(View.GONE);

			}
		});

		// 输入文本改变
		edit_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
					int arg3) {
				// Non-empty input swaps the picture button for the send text, and empty input
				// swaps back, so only one of the two is visible.
				if (text.length() > 0) {
					// 文字框
					imgbtn_inputimage.setVisibility(View.INVISIBLE);
					txt_send.setVisibility(View.VISIBLE);

				} else {
					// 图片
					imgbtn_inputimage.setVisibility(View.VISIBLE);
					txt_send.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable edit) {

			}
		});

		// 发送信息
		OnClickListener SendMessageListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendMessage(getText());
			}
		};
		txt_send.setOnClickListener(SendMessageListener);

		// Session data is read only when the SessionId extra is present; without it nothing is
		// bound and the timer never starts.
		if (getIntent().hasExtra("SessionId")) {
			req_session_id = getIntent().getLongExtra("SessionId", -1);
			req_user_id = getIntent().getLongExtra("user_id", -1);
			req_ask_content = getIntent().getStringExtra("ask_content");
			req_ask_attachment = getIntent().getStringExtra("ask_attachment");
			// Uses the same 10-character truncation as the header toggle.
			txt_ask_content
					.setText(req_ask_content.length() > 10 ? req_ask_content
							.subSequence(0, 10) + "..." : req_ask_content);
			img_ask_pic.setImageUrl(req_ask_attachment,
					R.drawable.bg_noimage);
			// If the patient is not in the shared map, userAvatar and req_user_name stay null, and
			// the title below is set from null.
			if (userBriefInfos.containsKey(req_user_id))
			{
				UserBriefInfo info = userBriefInfos.get(req_user_id);
				userAvatar = info.getAvatar();
				req_user_name = info.getNickname();
			}else{
				MessageShow("没有会话数据" + req_user_id);
			}
			// The whole stored history is bound first, then polling starts and adds only messages
			// still marked unread.
			BindLocalMessage();
			time.start();
		}
		// This is independent of SessionId. A positive ask_id marks that ask read and posts sticky
		// events, so subscribers that register later still receive them.
		Long ask_id = getIntent().getLongExtra("ask_id", -1);
		if (ask_id > 0) {
			AskDataManager.getInstance().update_IsRead_FromApp(ask_id, 1);
			EventBus.getDefault().postSticky(new Event_Index());
			EventBus.getDefault().postSticky(new Event_MyAsk());
		}

		SetTitle(req_user_name);

		// 图标选择器
		imgbtn_inputimage.setOnClickListener(inputimage_OnClickListener);

	}

	/**
	 * 图标选择
	 */
	OnClickListener inputimage_OnClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			// Showing the icon panel also closes the keyboard; a second tap hides the panel again.
			if (layout_msg_ico.getVisibility() == View.GONE) {
				layout_msg_ico.setVisibility(View.VISIBLE);
				closeInput();
			} else {
				layout_msg_ico.setVisibility(View.GONE);
			}
		}
	};

	void showOther() {
	}

	private String getName() {
		return "my";
	}

	/**
	 * Months and days are not zero-padded, so the fifth day of the third month gives "Y-3-5".
	 * Calendar.MONTH is zero-based, hence the +1.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH 从0开始
		String date = String.valueOf(c.get(Calendar.YEAR)) + "-"
				+ String.valueOf(c.get(Calendar.MONTH) + 1) + "-"
				+ String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		return date;
	}

	private String getText() {
		return edit_content.getText().toString();
	}

	/**
	 * Cancels the timer so no tick runs against a destroyed activity.
	 */
	public void onDestroy() {
		Log.v(TAG, "onDestroy>>>>>>");
		time.cancel();
		super.onDestroy();
	}

	/**
	 * 发送消息
	 */
	void sendMessage(String msgText) {
		// Kept in a field because the success callback runs later and echoes this text into the
		// list.
		msgText_Temp = msgText;
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("anycode", "1234");
		maps.put("session_id", req_session_id);
		maps.put("userid", KApplication.loginInfo.getUser_id());
		maps.put("target_user", req_user_id);// 病人user_id
		maps.put("android_support", 1);
		try {
			// The text is URL-encoded before it goes into the query map; if encoding throws, the
			// "msg" key is simply absent.
			maps.put("msg", URLEncoder.encode(msgText, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Callbacks go on the shared netUtil before the request is issued, and each send replaces
		// the previous ones.
		netUtil.setCallBack_Error(new INetCallBack_Error() {
			@Override
			public void postExec(String exString) {
				files = null;
				dismissRoundProcessDialog();
			}
		});
		netUtil.setCallBack(new INetCallBack() {
			@Override
			public void postExec(JsonModel _JsonModel) {
				// Result 1000 means success. The message comes in data, the sender's brief in
				// dataReserve1 and the ask in dataReserve2, and each is stored locally as read, so
				// the unread poll does not list the message again.
				if (_JsonModel.get_resultCode() == 1000) {
					AskSessionMessageInfo askMessageInfo = AskSessionMessageDataManager
							.getInstance().load(
									(JSONObject) _JsonModel.get_data());
					UserDataManager.getInstance().loadUserBrief(
							(JSONObject) _JsonModel.get_dataReserve1());
					AskInfo askInfo = AskDataManager.getInstance().load(
							(JSONObject) _JsonModel.get_dataReserve2());
					askMessageInfo.setIs_read(1);
					askInfo.setIs_read(1);

					// 设置基本信息
					AskSessionMessageDataManager.getInstance().setAskMsgToApp(
							askMessageInfo);
					AskDataManager.getInstance().setInfoToApp(askInfo);
					// Later sends use the session id returned by the server.
					req_session_id = askMessageInfo.getSession_id();

					// Echoed as the doctor's own message (_RSID 1) with the image URL the server
					// returned.
					refreshChatList(KApplication.loginInfo.getUser_id(),
							KApplication.loginInfo.getDoctor_avatar(),
							msgText_Temp, 1, askMessageInfo.getImage_url());
					// The input box is cleared and the attachment dropped (as on any answer or
					// failure), so the next send is plain text.
					edit_content.setText("");
					files = null;
					MessageShow("操作成功");
				} else {
					files = null;
					MessageShow("操作失败：" + _JsonModel.get_resultCode() + "-"
							+ _JsonModel.get_error());
				}
				dismissRoundProcessDialog();
			}
		});
		// A picture upload skips the text checks: it is posted with maps in the URL even when
		// msgText is empty.
		if (files != null && files.size() > 0) {
			showRoundProcessDialog(ctx);
			String JSONDataUrl = this.netUtil.spellUrl(ctx, R.string.json_root,
					R.string.json_asksessionmessage_add_post, maps);
			netUtil.TransferData_Post(ctx, files, JSONDataUrl);
		} else {
			// Text-only sends must be 1 to 250 characters after trimming, although the untrimmed
			// text is what gets sent. For example, "   " is rejected as empty, and no dialog or
			// request follows.
			if (msgText_Temp.trim().length() == 0 ) {
				MessageShow("内容不能为空");
			} else if (msgText_Temp.trim().length() > 250) {
				MessageShow("字数过多");
			} else {
				showRoundProcessDialog(ctx);
				String JSONDataUrl = this.netUtil.spellUrl(ctx,
						R.string.json_root,
						R.string.json_asksessionmessage_add_get, maps);
				LogTM.I(JSONDataUrl);
				netUtil.TransferData_Get(ctx, JSONDataUrl);
			}

		}
	}

	/**
	 * 绑定本地数据源
	 */
	void BindLocalMessage() {
		// 获取本地数据源
		List<AskSessionMessageInfo> listData = AskSessionMessageDataManager
				.getInstance().getMsgListFromApp(req_session_id);
		// With an empty history the adapter stays unset; refreshChatList creates it on the first
		// message.
		if (listData.size() > 0) {
			BindData(listData);
		}
	}

	/**
	 * 绑定本地未读数据源
	 */
	void BindLocalMessageNoRead() {
		// 获取本地未读数据源
		List<AskSessionMessageInfo> listMsg = AskSessionMessageDataManager
				.getInstance().getMsgListNoReadFromApp(req_session_id);
		// BindData marks each of these messages read in the store, so the next tick's unread query
		// no longer returns it.
		if (listMsg.size() > 0) {
			BindData(listMsg);
		}
	}

	/**
	 * 绑定数据
	 * 
	 * @param askSessionMessageInfoList
	 */
	void BindData(List<AskSessionMessageInfo> askSessionMessageInfoList) {
		DoctorInfo doctorInfo = KApplication.loginInfo;
		// 绑定本地数据源
		for (int i = 0; i < askSessionMessageInfoList.size(); i++) {
			AskSessionMessageInfo _msgInfo = askSessionMessageInfoList.get(i);
			Long _userId;
			String _avatar;
			int _RSID;

			// 用户对比
			String _imageUrl;
			String msgText;
			// Messages from the logged-in doctor use the doctor's avatar and _RSID 1. All other
			// messages use the patient avatar and _RSID 0, and they also clear that sender's
			// notification.
			if (_msgInfo.getUser_id().equals(doctorInfo.getUser_id())) {
				_userId = doctorInfo.getUser_id();
				_avatar = doctorInfo.getDoctor_avatar();
				_RSID = 1;
				_imageUrl = _msgInfo.getImage_url();
				msgText = _msgInfo.getMsg();
			} else {
				_userId = _msgInfo.getUser_id();
				_avatar = userAvatar;
				_RSID = 0;
				_imageUrl = _msgInfo.getImage_url();
				msgText = _msgInfo.getMsg();
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification id is the sender's user id plus 20000, so user 37 gives 20037.
				mNotificationManager.cancel(_userId.intValue() + 20000);
			}

			// 刷新聊天列表
			refreshChatList(_userId, _avatar, msgText, _RSID, _imageUrl);

			// 修改已读状态
			if (_msgInfo.getIs_read() <= 0) {
				_msgInfo.setIs_read(1);
				// 更新本地数据源
				AskSessionMessageDataManager.getInstance().setAskMsgToApp(
						_msgInfo);
			}
			// The session's ask is fetched again and marked read on every pass through the loop.
			AskInfo askInfo = AskDataManager.getInstance()
					.getInfoFromAppBysession(req_session_id);
			if (askInfo.getIs_read() <= 0) {
				askInfo.setIs_read(1);
				AskDataManager.getInstance().setInfoToApp(askInfo);
			}
		}
	}

	/**
	 * 刷新聊天列表
	 * 
	 * @param _userId
	 * @param _avatar
	 * @param msgText
	 * @param _RSID
	 */
	void refreshChatList(Long _userId, String _avatar, String msgText,
			int _RSID, String us_pic) {
		// 解析用户名
		String _nickname = getName();
		// 解析发送时间
		String date = getDate();
		// 记录缓冲数据
		ChatMsgEntity newMessage = null;
		// Text containing the marker #99999# gets the system layout with no image, whoever sent
		// it. Otherwise _RSID 0 selects item_say_me and any other value selects item_say_he_list.
		// The nickname is always "my".
		if (msgText.contains("#99999#")) {
			newMessage = new ChatMsgEntity(_userId, _avatar, _nickname, date,
					msgText, R.layout.item_say_sys_any,
					"");
		} else {
			if (_RSID == 0) {
				newMessage = new ChatMsgEntity(_userId, _avatar, _nickname,
						date, msgText,
						R.layout.item_say_me, us_pic);
			} else {
				newMessage = new ChatMsgEntity(_userId, _avatar, _nickname,
						date, msgText,
						R.layout.item_say_he_list, us_pic);
			}
		}

		list.add(newMessage);
		if (!is_setAdapter) {
			myAdapter = new ChatMsgViewAdapter(ctx, list);
			talkView.setAdapter(myAdapter);
			is_setAdapter = true;
		} else {
			myAdapter.notifyDataSetChanged();
		}
		// 刷选后滚动到最后
		if (myAdapter.getCount() > 0) {
			// Scrolls to the last row; with 8 messages, position 7 is selected.
			talkView.setSelection(myAdapter.getCount() - 1);
		}
	}

	/**
	 * Activity返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result 1021 only appends the returned content locally as a doctor message; sendMessage
		// is not called for it.
		if (resultCode == 1021) {
			LogTM.I("test", "返回");
			String content = data.getStringExtra("content");
			refreshChatList(KApplication.loginInfo.getUser_id(),
					KApplication.loginInfo.getDoctor_avatar(), content, 1, "");
		}
		// Result 2000 with "sayItem" sends the chosen phrase through the normal text path,
		// including the 250-character limit.
		if (resultCode == 2000) {
			if (data.hasExtra("sayItem")) {
				// 短语
				String sayItemString = data.getStringExtra("sayItem");
				sendMessage(sayItemString);
			}
		}
		// For any result, the icon panel is hidden and the keyboard closed.
		layout_msg_ico.setVisibility(View.GONE);
		closeInput();
		super.onActivityResult(requestCode, resultCode, data);
	}

	void alertDialog(String title, TextView sourceTextview, int inputType,
			String flag) {
		// Stores flag in flagCode and, on confirm, the edited text in textValue; sourceTextview
		// only seeds the input and is not updated.
		flagCode = flag;
		final EditText inputServer = new EditText(ctx);
		inputServer.setInputType(inputType);
		// The equality test matches only when inputType is exactly the multi-line flag; that case
		// gives a left-aligned box six lines tall.
		if (inputType == InputType.TYPE_TEXT_FLAG_MULTI_LINE) {
			inputServer.setGravity(Gravity.LEFT); // 设置显示文字位置方向
			inputServer.setLines(6);
			inputServer.setHorizontallyScrolling(false);
		}
		inputServer.setText(sourceTextview.getText());
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputServer).setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				textValue = inputServer.getText().toString();
			}
		});
		builder.show();
	}

	@Override
	public void finish() {
		// Cancels polling on every path that ends in finish, not only the back button.
		time.cancel();
		super.finish();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
		}

		/**
		 * Each tick, every 3 seconds over the 10,000,000 ms set in onCreate (about 3333 ticks,
		 * close to 2.8 hours), binds unread messages. onFinish does nothing, so polling just stops
		 * after that.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// 每次计时绑定本地未读消息
			BindLocalMessageNoRead();
		}
	}

}
