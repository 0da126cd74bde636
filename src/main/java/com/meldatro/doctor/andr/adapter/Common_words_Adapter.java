/*
 * Lists each SayInfo's content text, one per row, for a ListView. The caller's list is held by
 * reference, and recycled rows are reused through a ViewHolder in the row tag.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatro.andr.lib.model.SayInfo;
import com.meldatro.doctor.andr.R;

import java.util.ArrayList;
import java.util.List;

public class Common_words_Adapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater;
	List<SayInfo> datas;

	public Common_words_Adapter(Context context, List<SayInfo> datas) {
		setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * A null list is replaced by an empty one, so getCount returns 0 instead of failing; a
	 * non-null list is kept, not copied.
	 */
	public void setDatas(List<SayInfo> ds) {
		if (ds != null) {
			this.datas = ds;
		} else {
			this.datas = new ArrayList<SayInfo>();
		}
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must use their
		// own list with the clicked position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; otherwise the holder saved in
		// the tag supplies both TextViews.
		if (item == null) {
			item = inflater.inflate(R.layout.item_common_words_any, null);

			holder = new ViewHolder();

			holder.word_desc = (TextView) item.findViewById(R.id.txt_word_desc);
			holder.word_line = (TextView) item.findViewById(R.id.txt_word_line);

			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}
		SayInfo data = this.datas.get(position);

		/***** 绑定数据 ********/
		holder.word_desc.setText(data.getContent());
		// The divider is hidden only on the last row, so a one-item list shows none.
		holder.word_line.setVisibility(position == (this.datas.size() - 1) ? View.GONE
				: View.VISIBLE);
		return item;
	}

	private class ViewHolder {

		/** 描述 */
		private TextView word_desc;

		/** 分割线 */
		private TextView word_line;

	}
}
