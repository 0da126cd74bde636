/*
 * Shows a pull-to-refresh list of asks that a doctor can open. The list is filled from the
 * Ask_NS_DataManager cache and from a paged server request. onCreateView wires the views, then
 * initData checks the network, and addDataForListView chooses between binding the cache and
 * calling getOnlineData. On success, that request stores its page, rereads the cache and calls
 * bindData. Pull-down reloads page 1 and the footer loads page + 1, each from a worker thread that
 * reports back through myHandler, while the shared loading flag and page field keep one request in
 * flight.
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

import com.meldatro.andr.doctor.event.Event_Ask_NS;
import com.meldatro.andr.doctor.view.RTPullListView;
import com.meldatro.andr.lib.common.INetCallBack;
import com.meldatro.andr.lib.common.INetCallBack_Error;
import com.meldatro.andr.lib.common.LogTM;
import com.meldatro.andr.lib.common.NetUtil;
import com.meldatro.andr.lib.data.Ask_NS_DataManager;
import com.meldatro.andr.lib.model.Ask_NS_Info;
import com.meldatro.andr.lib.model.JsonModel;
import com.meldatro.doctor.andr.adapter.Health_Msg_Any_Adapter;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home tab listing open asks. It shows the cached list and fetches it again from the server when
 * the cache is empty, is missing a date or is more than an hour old.
 */
public class MainTab_Index extends BaseFragment {
    Context ctx;
    View rootView;

    /**
     * Message codes for myHandler. The switch below acts only on LOAD_MORE_SUCCESS and
     * LOAD_NEW_INFO.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int INTERNET_FAILURE = -1;
    private static final int LOAD_MORE_SUCCESS = 3;
    private static final int NO_MORE_INFO = 4;
    private static final int LOAD_NEW_INFO = 5;

    List<Ask_NS_Info> ask_NS_Infos;
    /**
     * Read on the worker threads started in initEvent and written in the network callbacks, so
     * volatile makes a change seen across threads.
     */
    private volatile boolean loading = false;
    /**
     * Last page that loaded successfully. It starts at 1 and changes only in the success callback,
     * so a failed "load more" asks for the same page again.
     */
    private int page = 1;

    private RelativeLayout layout_empty;
    private RTPullListView pullListView;
    private Health_Msg_Any_Adapter health_Msg_Any_Adapter;
    private TextView txt_empty;
    private RelativeLayout footerView;
    private ProgressBar moreProgressBar;

    /**
     * Created without a Looper, so it handles messages on the thread that built the fragment. The
     * worker threads in initEvent touch the footer spinner and list only through it.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MORE_SUCCESS:
                    moreProgressBar.setVisibility(View.GONE);
                    pullListView.setSelectionfoot();
                    break;
                case LOAD_NEW_INFO:
                    pullListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.view_index, container, false);
        ctx = rootView.getContext();
        // In EventBus 2, the "updateFlag" prefix matches updateFlagMainThread, and the MainThread
        // suffix delivers Event_Ask_NS on the UI thread.
        EventBus.getDefault().register(this, "updateFlag", Event_Ask_NS.class);

        initView();
        initEvent();
        initData();
        return rootView;
    }

    /**
     * Reruns the network check and cache-or-fetch decision. If a request is already running, the
     * loading guard makes this a no-op.
     */
    public void updateFlagMainThread(Event_Ask_NS event_Ask_NS) {
        initData();
    }

    private void initView() {
        txt_empty = (TextView) rootView.findViewById(R.id.txt_empty);
        layout_empty = (RelativeLayout) rootView.findViewById(R.id.layout_empty);
        pullListView = (RTPullListView) rootView.findViewById(R.id.pullListView);
        // Stays hidden until bindData finds at least one ask.
        pullListView.setVisibility(View.GONE);
        View view_foot = LayoutInflater.from(getActivity()).inflate(R.layout.pulllist_footview, null);
        footerView = (RelativeLayout) view_foot.findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) view_foot.findViewById(R.id.footer_progress);
        pullListView.addFooterView(footerView);
    }

    private void initEvent() {
        layout_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {//添加了页眉，所position-1
                Intent intent = new Intent(view.getContext(), Ask_RefActivity.class);
                // Tapping the first ask gives position 1, which reads index 0 of ask_NS_Infos.
                Ask_NS_Info ask_ns_info = ask_NS_Infos.get(position - 1);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Ask_NS", ask_ns_info);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request only starts after the one-second delay. LOAD_NEW_INFO is sent once
                // the request is issued, and the rows themselves are replaced later by the
                // callback in getOnlineData.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            getOnlineData(1);
                            LogTM.I("test", "下来刷新啦");
                            myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is hidden by LOAD_MORE_SUCCESS. This asks for the page after the
                // last one loaded; its asks join the cached list.
                moreProgressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            // If page 2 was the last loaded, this requests page 3.
                            getOnlineData(page + 1);
                            myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    private void initData() {
        // When offline, the list is hidden and the network message is shown instead, whatever the
        // cache holds.
        if (NetUtil.isNetworkConnected(ctx))
            addDataForListView();
        else {
            pullListView.setVisibility(View.GONE);
            txt_empty.setText("网络异常，请稍后再试~");
            layout_empty.setVisibility(View.VISIBLE);
        }
    }

    private void addDataForListView() {
        // An empty cache is fetched from the server, as a stale one is. While a fetch is under
        // way its reply rebinds the list, so nothing more is done here.
        if (loading) return;
        ask_NS_Infos = Ask_NS_DataManager.getInstance().getListFromApp();
        long now_time = System.currentTimeMillis();
        if (ask_NS_Infos.size() > 0) {
            // Freshness is judged only by the first cached ask's last_date.
            Date last_date = ask_NS_Infos.get(0).getLast_date();
            if (last_date != null) {
                // The limit is 3,600,000 ms. A first ask dated 90 minutes ago gives 5,400,000,
                // which is over the limit, so page 1 is fetched. One dated 30 minutes ago gives
                // 1,800,000, so the cache is bound as is.
                if (now_time - last_date.getTime() > 1000 * 60 * 60)//大于1个小时，就重新读取
                    getOnlineData(1);
                else//小于1个小时，不读取
                    bindData();
            } else
                getOnlineData(1);
        } else
            getOnlineData(1);
    }

    void getOnlineData(final int page) {
        // One request at a time: the asks its reply stores post Event_Ask_NS, which must not
        // fetch again.
        if (loading) return;
        loading = true;
        Map<String, Object> maps = new HashMap<String, Object>();
        // Both query values go into the URL as strings, so page 2 is sent as "2".
        maps.put("anycode", "1234");
        maps.put("page", page + "");
        String JSONDataUrl = netUtil.spellUrl(ctx, R.string.json_root,
                R.string.json_ask_list_no_doctor, maps);
        // Both callbacks are set on netUtil before TransferData_Get is called.
        netUtil.setCallBack(new INetCallBack() {
            @Override
            public void postExec(JsonModel _JsonModel) {
                // Only result code 1000 stores data. Any other code clears the flag and shows the
                // server's error text, leaving the list as it was.
                if (_JsonModel.get_resultCode() == 1000) {
                    List<Ask_NS_Info> _ask_NS_Infos = Ask_NS_DataManager.getInstance().loadList(_JsonModel.get_data());
                    Ask_NS_DataManager.getInstance().setListToApp(_ask_NS_Infos);
                    // The parameter shadows the field, so the qualified name is needed to record
                    // which page succeeded.
                    MainTab_Index.this.page = page;
                    loading = false;
                    // The rows shown are whatever the cache holds after the store, not just the
                    // page that arrived.
                    ask_NS_Infos = Ask_NS_DataManager.getInstance().getListFromApp();
                    bindData();
                } else {
                    loading = false;
                    MessageShow("操作失败：" + _JsonModel.get_error());
                }
            }
        });
        netUtil.setCallBack_Error(new INetCallBack_Error() {
            @Override
            public void postExec(String error) {
                // A transport error only releases the guard. The list, the empty view and page are
                // left unchanged.
                loading = false;
            }
        });
        netUtil.TransferData_Get(ctx, JSONDataUrl);
    }

    void bindData() {
        if (ask_NS_Infos.size() > 0) {
            // getAdapter stays null only until the first setAdapter. Later calls reuse the same
            // adapter and refresh its data.
            if (pullListView.getAdapter() == null) {
                health_Msg_Any_Adapter = new Health_Msg_Any_Adapter(ctx, ask_NS_Infos);
                pullListView.setAdapter(health_Msg_Any_Adapter);
            } else {
                health_Msg_Any_Adapter.setDatas(ask_NS_Infos);
                health_Msg_Any_Adapter.notifyDataSetChanged();
            }
            pullListView.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
        } else {
            // An empty result shows the "no asks" message in the same layout used for the network
            // error.
            pullListView.setVisibility(View.GONE);
            txt_empty.setText("当前没有咨询，可以休息一下啦~");
            layout_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        EventBus.getDefault().unregister(this);//反注册EventBus
    }
}
