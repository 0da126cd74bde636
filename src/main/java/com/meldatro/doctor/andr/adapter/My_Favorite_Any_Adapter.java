/*
 * Adapts a list of string-keyed maps into message-style rows showing a user, a date and a
 * description. setDatas holds the list, getCount reports its size, and getView binds one map to a
 * recycled row by fixed keys, hiding the divider on the last row.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meldatro.doctor.andr.R;

import java.util.ArrayList;
import java.util.HashMap;

public class My_Favorite_Any_Adapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> datas;
	private LayoutInflater inflater;
	private Context context = null;

	public My_Favorite_Any_Adapter(Context context,
			ArrayList<HashMap<String, Object>> datas) {
		// setDatas replaces null with an empty list, so getCount returns 0 instead of throwing.
		this.setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDatas(ArrayList<HashMap<String, Object>> _datas) {
		if (_datas != null) {
			datas = _datas;
		} else {
			datas = new ArrayList<HashMap<String, Object>>();
		}
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View item, ViewGroup parent) {
		final ViewHolder holder;
		// The holder is created once per inflated row and kept with setTag; recycled rows reuse it
		// without new findViewById lookups.
		if (item == null) {
			item = inflater.inflate(R.layout.item_my_favorite_any, null);
			holder = new ViewHolder();
			holder.txt_msg_user = (TextView) item
					.findViewById(R.id.txt_msg_user);
			holder.txt_msg_date = (TextView) item
					.findViewById(R.id.txt_msg_date);
			holder.txt_msg_desc = (TextView) item
					.findViewById(R.id.txt_msg_desc);

			holder.txt_msg_line = (TextView) item
					.findViewById(R.id.txt_msg_line);
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		Log.i("info", "position:" + position);
		Log.i("info", "item:" + item);

		HashMap<String, Object> data = datas.get(position);
		// Each map must hold non-null values under "msg_user", "msg_date" and "msg_desc"; a
		// missing key gives null and the toString call throws NullPointerException.
		holder.txt_msg_user.setText(data.get("msg_user").toString());
		holder.txt_msg_date.setText(data.get("msg_date").toString());
		holder.txt_msg_desc.setText(data.get("msg_desc").toString());

		// With 4 rows, only position 3 gets GONE; setting it on every bind clears state left over
		// from a recycled row.
		holder.txt_msg_line
				.setVisibility(position == datas.size() - 1 ? View.GONE
						: View.VISIBLE);

		return item;
	}

	private class ViewHolder {
		private TextView txt_msg_user;
		private TextView txt_msg_date;
		private TextView txt_msg_desc;
		private ImageButton imgbtn_msg_file;
		private TextView txt_msg_line;
	}
}
