/*
 * Renders conversation rows from AskInfo items: the last-message time, the sender's name and
 * avatar, an unread dot and a shortened preview. Sender details come from the application-wide
 * UserBriefInfo map keyed by user id, which is fetched again each time setDatas runs. Rows are
 * recycled through a ViewHolder kept in the row tag.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.R;
import com.meldatro.doctor.andr.app.KApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Answer_Any_Adapter extends BaseAdapter {
	private List<AskInfo> datas;
	private Map<Long, UserBriefInfo> objs;

	private Context context = null;
	private LayoutInflater inflater;

	public Answer_Any_Adapter(Context context, List<AskInfo> datas) {
		setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDatas(List<AskInfo> ds) {
		if (ds != null) {
			this.datas = ds;
		} else {
			this.datas = new ArrayList<AskInfo>();
		}
		// The map is fetched here rather than in getView, so calling setDatas also picks up
		// whatever map KApplication currently returns.
		objs = KApplication.getUserBriefInfos();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must index their
		// own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder holder;
		if (item == null) {
			item = inflater.inflate(R.layout.item_answer_any, null);

			holder = new ViewHolder();

			holder.txt_msg_user_name = (TextView) item
					.findViewById(R.id.txt_msg_user_name);
			holder.txt_msg_date = (TextView) item.findViewById(R.id.txt_msg_date);
			holder.txt_msg_desc = (TextView) item.findViewById(R.id.txt_msg_desc);
			holder.txt_msg_line = (TextView) item.findViewById(R.id.txt_msg_line);
			holder.img_user_head = (CircleSmartImageView) item
					.findViewById(R.id.user_head);
			// 小红点！
			holder.img_user_red = (CircleSmartImageView) item
					.findViewById(R.id.img_user_red);

			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		AskInfo data = this.datas.get(position);
		// 时间
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		/***** 绑定数据 ********/

		String temp = sdf.format(data.getLast_date());
		holder.txt_msg_date.setText(temp);
		// 用户名 与 头像
		UserBriefInfo ub = objs.get(data.getUser_id());

		// A missing entry, or one with a non-positive user_id, clears the name and shows the
		// default image, so a recycled row never keeps the previous sender's details.
		if (ub != null && ub.getUser_id() > 0) {

			holder.txt_msg_user_name.setText(ub.getNickname());
			holder.img_user_head.setImageUrl(ub.getAvatar(),
					R.drawable.bg_noimage);
		} else {
			holder.txt_msg_user_name.setText("");
			holder.img_user_head.setImageResource(R.drawable.bg_noimage);
		}
		Resources resource = context.getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.foot_color_out);

		// 判断是否已读 显示字体样式！
		if (data.getIs_read() != null && data.getIs_read() > 0) { // 已读
			holder.img_user_red.setVisibility(View.GONE);
			csl = resource.getColorStateList(R.color.text_gray);
			holder.txt_msg_desc.setTextColor(csl);
		} else {
			holder.img_user_red.setVisibility(View.VISIBLE);
			csl = resource.getColorStateList(R.color.text_black);
			holder.txt_msg_desc.setTextColor(csl);
		}

		// 内容
		String contentString = data.getLast_message_txt();

		// Only the piece between the first and second "#99999#" markers is kept: "a#99999#b"
		// yields "b", and "a#99999#b#99999#c" also yields "b". Java's split drops trailing empty
		// pieces, so for "a#99999#" there is one piece and the full text stays.
		String[] ms = contentString.split("#99999#");
		if (ms.length > 1) {
			// 取 #99999# 之后的文字

			contentString = ms[1];

		}

		// Previews longer than 30 characters are cut to their first 30 plus "...", so a
		// 45-character message shows as 33 characters.
		if (contentString.length() > 30) {

			contentString = contentString.substring(0, 30) + "...";

		}

		// Text that is empty after extraction is shown as the fixed placeholder label instead of a
		// blank line.
		if (contentString.length() == 0) {
			contentString = "[图片信息]";
		}

		holder.txt_msg_desc.setText(contentString);

		// 分割线
		holder.txt_msg_line
				.setVisibility(position == (this.datas.size() - 1) ? View.GONE
						: View.VISIBLE);

		return item;

	}

	private class ViewHolder {

		CircleSmartImageView img_user_head;
		CircleSmartImageView img_user_red;
		/** 用户昵称 */
		private TextView txt_msg_user_name;
		/** 时间 */
		private TextView txt_msg_date;

		/** 内容 */
		private TextView txt_msg_desc;

		/** 分割线 */
		TextView txt_msg_line;

	}

}
