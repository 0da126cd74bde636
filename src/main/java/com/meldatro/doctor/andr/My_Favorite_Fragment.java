/*
 * Fragment that inflates the favorites layout; its helper builds a list of five sample message
 * rows in memory without showing them.
 */
package com.meldatro.doctor.andr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldatro.doctor.andr.adapter.My_Favorite_Any_Adapter;

import java.util.ArrayList;
import java.util.HashMap;

public class My_Favorite_Fragment extends Fragment {
	private ListView lv_msg_any;
	private My_Favorite_Any_Adapter my_Favorite_Any_Adapter;
	private View rootView;
	/**
	 * The rows are keyed msg_user, msg_date and msg_desc; the field is null until
	 * addDataForListView runs.
	 */
	ArrayList<HashMap<String, Object>> stus = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.layout_my_favorite, container,
				false);
		return rootView;
	}

	
	public void onStart() {
		super.onStart();
	}

	/**
	 * The loop runs for i from 1 to 5, and each value is prefixed with i, so row 1 gets user "张1".
	 */
	private void addDataForListView() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 1; i <= 5; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("msg_user", "张" + i);
			map.put("msg_date", i + "2014-11-22 22:22");
			map.put("msg_desc", i + "哈哈哈哈哈哈哈哈");

			listItem.add(map);
		}

		stus = listItem;

	}

}
