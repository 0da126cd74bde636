/*
 * Feeds a ListView with address names from a list it holds by reference. Recycled rows are reused
 * through a ViewHolder stored in each row's tag.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatro.andr.lib.model.AddressInfo;
import com.meldatro.doctor.andr.R;

import java.util.ArrayList;
import java.util.List;

public class Address_Adapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater inflater;
	List<AddressInfo> datas;

	public Address_Adapter(Context context, List<AddressInfo> datas) {
		setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * A null list is replaced by an empty one, so getCount never meets null. A given list is kept
	 * by reference, so later changes to it appear on the next redraw.
	 */
	public void setDatas(List<AddressInfo> ds) {
		if (ds != null) {
			this.datas = ds;
		} else {
			this.datas = new ArrayList<AddressInfo>();
		}
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always returns 0, so callers must look items
		// up in their own list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View item, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a new row: it is inflated and its two TextViews are cached in
		// the tag. Otherwise the cached holder is reused and findViewById is skipped.
		if (item == null) {
			item = inflater.inflate(R.layout.item_address_any, null);

			holder = new ViewHolder();

			holder.txt_address_name = (TextView) item
					.findViewById(R.id.txt_address_name);
			holder.txt_address_line = (TextView) item
					.findViewById(R.id.txt_address_line);

			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}
		AddressInfo data = this.datas.get(position);

		/***** 绑定数据 ********/
		holder.txt_address_name.setText(data.getName());
		// The divider is hidden only on the last row: with three addresses, positions 0 and 1 show
		// it and position 2 does not.
		holder.txt_address_line.setVisibility(position == (this.datas.size() - 1) ? View.GONE
				: View.VISIBLE);
		return item;
	}

	private class ViewHolder {

		/** 名称 */
		private TextView txt_address_name;

		/** 分割线 */
		private TextView txt_address_line;

	}
}
