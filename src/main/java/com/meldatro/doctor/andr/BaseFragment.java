/*
 * Base class for the app's fragments: supplies a NetUtil instance and a short toast helper that
 * must be called only while the fragment is attached, since the toast uses getActivity() as its
 * context.
 */
package com.meldatro.doctor.andr;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.meldatro.andr.lib.common.NetUtil;

public class BaseFragment extends Fragment {

	protected NetUtil netUtil = new NetUtil();

	public void MessageShow(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
}
