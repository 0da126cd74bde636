/*
 * Renders question rows from Ask_NS_Info items: a shortened question, the sender's nickname and
 * avatar taken from the item itself, the last-update time, an attachment icon and a divider. Read
 * rows are drawn gray and unread rows black. setDatas also fetches the user map and an Ask_NS_Info
 * map from KApplication each time it runs, and rows are recycled through a ViewHolder in the tag.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.CircleSmartImageView;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.UserBriefInfo;
import com.meldatro.doctor.andr.R;
import com.meldatro.doctor.andr.app.KApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Health_Msg_Any_Adapter extends BaseAdapter {
	private List<Ask_NS_Info> datas;
	private Map<Long, UserBriefInfo> objs;
	Map<Long, Ask_NS_Info> mlInfos = null;

	private Context ctx = null;
	private LayoutInflater inflater;

	public Health_Msg_Any_Adapter(Context context, List<Ask_NS_Info> datas) {
		setDatas(datas);
		inflater = LayoutInflater.from(context);
		ctx = context;
	}

	/**
	 * A null list is replaced by an empty one; a non-null list is kept by reference.
	 */
	public void setDatas(List<Ask_NS_Info> ds) {
		if (ds != null) {
			this.datas = ds;
		} else {
			this.datas = new ArrayList<Ask_NS_Info>();
		}
		objs = KApplication.getUserBriefInfos();
		mlInfos = KApplication.getAsk_NS_Infos();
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
		// A fresh row is inflated only when no recycled view is offered; its five views are cached
		// in the holder.
		if (item == null) {
			item = inflater.inflate(R.layout.item_index_msg_any, null);
			holder = new ViewHolder();

			holder.txt_msg_user_name = (TextView) item
					.findViewById(R.id.txt_msg_user_name);
			holder.txt_msg_date = (TextView) item.findViewById(R.id.txt_msg_date);
			holder.txt_msg_desc = (TextView) item.findViewById(R.id.txt_msg_desc);
			holder.txt_msg_line = (TextView) item.findViewById(R.id.txt_msg_line);
			holder.img_user_head = (CircleSmartImageView) item
					.findViewById(R.id.user_head);
			holder.imgbtn_msg_file = (ImageView) item
					.findViewById(R.id.imgbtn_msg_file);

			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		Ask_NS_Info data = this.datas.get(position);

		// 内容
		String contentString = data.getAsk_content();

		// Questions longer than 60 characters are cut to 60 plus "...": a 100-character question
		// shows as 63 characters.
		if (contentString.length() > 60) {

			contentString = contentString.substring(0, 60) + "...";

		}

		// An empty question is shown as the fixed placeholder label.
		if (contentString.length() == 0) {
			contentString = "[图片信息]";
		}

		// 问题描述
		holder.txt_msg_desc.setText(contentString);

		// 是否颜色不同
		Resources resource = ctx.getResources();
		ColorStateList csl = resource
				.getColorStateList(R.color.foot_color_out);

		// The description and the name change color together on both branches, so a recycled row
		// always gets gray when is_read is positive and black otherwise.
		if (data.getIs_read() > 0) { // 已读
			csl = resource.getColorStateList(R.color.text_gray);
			holder.txt_msg_desc.setTextColor(csl);
			holder.txt_msg_user_name.setTextColor(csl);
		} else {
			csl = resource.getColorStateList(R.color.text_black);
			holder.txt_msg_desc.setTextColor(csl);
			holder.txt_msg_user_name.setTextColor(csl);

		}
		// 用户名称 与用户头像
		holder.txt_msg_user_name.setText(data.getUser_nickname());
		// The name and avatar come from the item's own fields, not from the user map.
		holder.img_user_head.setImageUrl(data.getUser_avatar(),
				R.drawable.bg_noimage);

		// A new formatter per row renders year-month-day hour:minute in the default locale.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String temp = sdf.format(data.getLast_date());
		holder.txt_msg_date.setText(temp);
		// 附件
		if (data.getAsk_attachment().length() > 0) {
			holder.imgbtn_msg_file.setVisibility(View.VISIBLE);
		} else {
			holder.imgbtn_msg_file.setVisibility(View.GONE);
		}

		// The divider is hidden only on the last row; every other row shows it.
		holder.txt_msg_line.setVisibility(position == (this.datas.size() - 1) ? View.GONE
				: View.VISIBLE);

		return item;
	}

	private class ViewHolder {

		CircleSmartImageView img_user_head;
		/** 文件 */
		ImageView imgbtn_msg_file;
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
