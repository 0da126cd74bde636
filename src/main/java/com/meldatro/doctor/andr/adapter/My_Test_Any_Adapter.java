/*
 * Binds UserTestInfo records to rows built from item_my_test_any. setDatas keeps the list, or an
 * empty one when given null, and getView fills a recycled row: the title as is, the creation time
 * formatted as text, and the content cut to a preview. A divider under each row is hidden on the
 * last row when the list has more than one item.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatro.andr.lib.model.UserTestInfo;
import com.meldatro.doctor.andr.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for UserTestInfo rows: title, creation time and shortened content.
 */
public class My_Test_Any_Adapter extends BaseAdapter {
	private List<UserTestInfo> datas;
	private LayoutInflater inflater;
	private Context context = null;

	public My_Test_Any_Adapter(Context context, List<UserTestInfo> datas) {
		// Going through setDatas means a null list becomes empty, so getCount returns 0.
		this.setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDatas(List<UserTestInfo> _datas) {
		if (_datas != null) {
			datas = _datas;
		} else {
			datas = new ArrayList<UserTestInfo>();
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
		// A layout is inflated only when no recycled view is passed in; its holder rides along
		// with setTag for later reuse.
		if (item == null) {
			item = inflater.inflate(R.layout.item_my_test_any, null);
			holder = new ViewHolder();
			holder.test_title = (TextView) item
					.findViewById(R.id.txt_test_title);
			holder.test_date = (TextView) item
					.findViewById(R.id.txt_test_date);
			holder.test_desc = (TextView) item
					.findViewById(R.id.txt_test_desc);
			holder.test_line = (TextView) item
					.findViewById(R.id.txt_test_line);
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}


		UserTestInfo data = datas.get(position);
		holder.test_title.setText(data.getTitle());

		// The formatter is built on each bind and prints created_at as year-month-day with 24-hour
		// time and seconds, in the default locale and time zone.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = sdf.format(data.getCreated_at());
		holder.test_date.setText(dateStr);
		String content = data.getContent();
		// Content longer than 28 characters is cut to its first 28 plus "...", so a 40-character
		// text shows as 31 characters; text of 28 or fewer is shown whole. Null content throws
		// here.
		holder.test_desc
				.setText(content.length() > 28 ? content.subSequence(0, 28)
						+ "..." : content);
		// INVISIBLE keeps the divider's space on the last row. With a single row this branch is
		// skipped, so the divider stays as inflated or as left by the recycled view.
		if (datas.size() > 1)
			holder.test_line
					.setVisibility(position == datas.size() - 1 ? View.INVISIBLE
							: View.VISIBLE);

		return item;
	}

	private class ViewHolder {
		private TextView test_title;
		private TextView test_date;
		private TextView test_desc;
		private TextView test_line;
	}
}
