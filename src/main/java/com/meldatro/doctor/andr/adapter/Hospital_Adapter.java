/*
 * Adapts a list of HospitalInfo into rows for an Android list view. The constructor goes through
 * setDatas, getCount reports the list size, and getView fills a recycled row with the hospital
 * name and hides the divider under the last row.
 */
package com.meldatro.doctor.andr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatro.andr.lib.model.HospitalInfo;
import com.meldatro.doctor.andr.R;

import java.util.ArrayList;
import java.util.List;

public class Hospital_Adapter extends BaseAdapter {
	List<HospitalInfo> datas;
	private LayoutInflater inflater;
	private Context context = null;

	public Hospital_Adapter(Context context, List<HospitalInfo> datas) {
		// setDatas swaps a null list for an empty one, so getCount and getView never meet null; a
		// non-null list is kept by reference, not copied.
		this.setDatas(datas);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setDatas(List<HospitalInfo> _datas) {
		if (_datas != null) {
			datas = _datas;
		} else {
			datas = new ArrayList<HospitalInfo>();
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
		// A row is inflated only when the list view has no recycled view to offer; the holder is
		// stored with setTag so reused rows skip the findViewById lookups.
		if (item == null) {
			item = inflater.inflate(R.layout.item_hospital_any, null);
			holder = new ViewHolder();
			holder.txt_hospital_name = (TextView) item
					.findViewById(R.id.txt_hospital_name);
			holder.txt_hospital_line = (TextView) item
					.findViewById(R.id.txt_hospital_line);
			item.setTag(holder);
		} else {
			holder = (ViewHolder) item.getTag();
		}

		HospitalInfo data = datas.get(position);
		holder.txt_hospital_name.setText(data.getName());

		// Visibility is set on every bind because a recycled row keeps its earlier state; with 3
		// rows, position 2 hides the divider and positions 0 and 1 show it.
		holder.txt_hospital_line
				.setVisibility(position == datas.size() - 1 ? View.GONE
						: View.VISIBLE);

		return item;
	}

	private class ViewHolder {

		private TextView txt_hospital_name;
		private TextView txt_hospital_line;
	}
}
