/*
 * Adapts a list of PositionInfo into single-line rows that show each position's name. The row
 * layout and view ids are shared with the common-words list. getView fills a recycled row and
 * hides the divider under the last entry.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatro.andr.lib.model.PositionInfo;
import com.meldatro.doctor.andr.R;

import java.util.ArrayList;
import java.util.List;

public class Position_Adapter extends BaseAdapter {
	List<PositionInfo> datas;
	private LayoutInflater inflater;
	private Context context = null;

	public Position_Adapter(Context context, List<PositionInfo> datas) {
		// A null list is turned into an empty one by setDatas, so getCount and getView stay free
		// of null checks.
		this.setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDatas(List<PositionInfo> _datas) {
		if (_datas != null) {
			datas = _datas;
		} else {
			datas = new ArrayList<PositionInfo>();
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
		// New rows are inflated only without a recycled view; the holder saved through setTag lets
		// reused rows skip findViewById.
		if (item == null) {
			item = inflater.inflate(R.layout.item_common_words_any, null);
			holder = new ViewHolder();
			// The position name is written into the word-description view and the divider is the
			// word-line view of the shared layout.
			holder.txt_position_name = (TextView) item
					.findViewById(R.id.txt_word_desc);
			holder.txt_position_line = (TextView) item
					.findViewById(R.id.txt_word_line);
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		PositionInfo data = datas.get(position);
		holder.txt_position_name.setText(data.getName());

		// Visibility is reset on every bind; for a list of 2, position 1 hides its divider and
		// position 0 shows it.
		holder.txt_position_line
				.setVisibility(position == datas.size() - 1 ? View.GONE
						: View.VISIBLE);

		return item;
	}

	private class ViewHolder {

		private TextView txt_position_name;
		private TextView txt_position_line;
	}
}
