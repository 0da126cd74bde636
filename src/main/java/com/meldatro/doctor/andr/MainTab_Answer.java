/*
 * Fragment showing the doctor's answered asks, taken from the in-app cache kept by AskDataManager.
 * initData filters the cache into askInfoList, and bindData shows either the list or an empty
 * message; a posted Event_MyAsk runs initData again. Tapping a row marks that ask read, writes it
 * back to the cache and opens AskingActivity with its ids and content. Pull-to-refresh and the
 * footer only run a one-second background sleep and then post to myHandler, which ends the refresh
 * animation or hides the footer spinner without reloading any data.
 */
package com.meldatro.doctor.andr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldatro.andr.doctor.event.Event_MyAsk;
import com.meldatro.andr.doctor.view.RTPullListView;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.AskDataManager;
import com.meldatro.andr.lib.model.AskInfo;
import com.meldatro.doctor.andr.adapter.Answer_Any_Adapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//我的解答
public class MainTab_Answer extends BaseFragment {

	/**
	 * EventBus calls this for Event_MyAsk. The registration uses the method prefix updateFlag, and
	 * the MainThread suffix makes delivery happen on the main thread, so renaming this method
	 * breaks the subscription.
	 */
	public void updateFlagMainThread(Event_MyAsk event) { //更新列表
		// 在主线程里刷新
		initData();
	}

	View rootView;
	Context ctx;
	private TextView txt_empty;
	private RelativeLayout layout_empty;
	private RTPullListView pullListView;
	private Answer_Any_Adapter answer_Any_Adapter;
	// 底部布局
	private RelativeLayout footerView;
	private ProgressBar moreProgressBar;

	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_MORE_SUCCESS = 3;
	private static final int NO_MORE_INFO = 4;
	private static final int LOAD_NEW_INFO = 5;
	private static final int INTERNET_FAILURE = -1;

	List<AskInfo> askInfoList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.view_answer, container, false);
		ctx = rootView.getContext();

		// Registered before initData so that Event_MyAsk posts during the fragment's life reach
		// updateFlagMainThread; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this, "updateFlag", Event_MyAsk.class);

		initView();
		initEvent();
		initData();

		return rootView;
	}

	private void initView() {

		txt_empty = (TextView) rootView.findViewById(R.id.txt_empty);
		layout_empty = (RelativeLayout) rootView
				.findViewById(R.id.layout_empty);

		pullListView = (RTPullListView) rootView.findViewById(R.id.pullListView);
		// The list stays hidden until bindData finds at least one ask.
		pullListView.setVisibility(View.GONE);

		View view_foot = LayoutInflater.from(getActivity()).inflate(
				R.layout.pulllist_footview, null);// 在当前的界面显示
		footerView = (RelativeLayout) view_foot.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) view_foot
				.findViewById(R.id.footer_progress);

		// The footer is added here, before bindData sets an adapter, because older ListView
		// versions require footers to be added before setAdapter.
		pullListView.addFooterView(footerView);

	}

	private void initEvent() {

		// The no-op listener makes the empty layout clickable, so taps on it are consumed there.
		layout_empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent(view.getContext(), AskingActivity.class);
				// Positions are offset by one from askInfoList: position 1 opens
				// askInfoList.get(0).
				AskInfo askInfoTemp = askInfoList.get(position - 1);
				LogTM.I(askInfoTemp.getAsk_content());
				in.putExtra("SessionId", askInfoTemp.getSession_id());
				in.putExtra("user_id", askInfoTemp.getUser_id());
				in.putExtra("ask_id", askInfoTemp.getAsk_id());
				in.putExtra("ask_content", askInfoTemp.getAsk_content());
				in.putExtra("ask_attachment", askInfoTemp.getAsk_attachment());
				// The ask is marked read and written back to the cache, so later reloads of the
				// list see it as read.
				askInfoTemp.setIs_read(1);
				AskDataManager.getInstance().setInfoToApp(askInfoTemp);

				startActivity(in);
			}
		});

		// 下拉刷新
		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							LogTM.I("test", "下来刷新啦");
							myHandler.sendEmptyMessage(LOAD_NEW_INFO);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// 查看更多
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

	}

	public void initData() {

		// Without a network the cached list is not shown; only the network message appears, and
		// the list view keeps its previous state.
		if (NetUtil.isNetworkConnected(ctx)) {
			addDataForListView();
		} else {
			txt_empty.setText("网络异常，请稍后再试");
			layout_empty.setVisibility(View.VISIBLE);
		}
	}

	private void addDataForListView() {
		// A new list is built on every call, keeping only asks whose ask_id is above 0; for
		// example, cached ids 5, 0 and 7 give a list of 5 and 7.
		askInfoList = new ArrayList<AskInfo>();
		List<AskInfo> askInfos = AskDataManager.getInstance().getListFromApp();
		for (int i = 0; i < askInfos.size(); i++) {
			AskInfo ai = askInfos.get(i);
			if (ai.getAsk_id() > 0)
				askInfoList.add(ai);
		}
		bindData();
	}

	/**
	 * A new adapter is built on every reload instead of updating the old one.
	 */
	void bindData() {
		if (askInfoList.size() > 0) {
			//赋值AskInfo列表
			answer_Any_Adapter = new Answer_Any_Adapter(ctx, askInfoList);
			pullListView.setAdapter(answer_Any_Adapter);

			pullListView.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
		} else {
			txt_empty.setText("赶快去“咨询广场”里面抢答问题");
			pullListView.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
		}
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// Only LOAD_MORE_SUCCESS and LOAD_NEW_INFO change the view; every other code falls
			// through to default.
			switch (msg.what) {

			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				pullListView.setSelectionfoot();
				break;

			case LOAD_NEW_INFO: // 刷新
				pullListView.onRefreshComplete();// 通知刷新完成
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
