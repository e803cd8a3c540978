/*
 * Shows the people linked to one message, chosen by intent extras. With an id and no type, it
 * pages through staff ids from MessageFailrecordTask and maps them to Staff objects through the
 * tenant's staff map. With an id and a type, it shows one MemberListAdapter of groups, departments
 * and staff, loaded by MsgStaffListTask. Both tasks answer through Handler messages: what 0
 * carries a result Bundle and what 2 a failure. The paged path keeps limit, offset, isFirst,
 * isRefresh, requestData and allData in step across the first load, pull-to-refresh and load-more.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.NoDataView;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.MemberListAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.StaffListAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgStaffListBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageFailrecordTask;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MsgStaffListTask;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffListActivity extends Activity {
    private LayoutProportion lp;
    private SSCApp app;
    private RelativeLayout rl_title, rl_goback, rl_body, rl_baffle, rl_nodata;
    private ImageView iv_goback;
    private WaitingForView waitingForView;
    private NoDataView noDataView;
    private XListView xl_stafflist;
    private TextView tv_title_text;
    private MemberListAdapter memberListAdapter;
    /**
     * Created on the first successful page and reused afterwards. Later pages only swap its list
     * through setnewList, so it must exist before any non-first page arrives.
     */
    private @Nullable
    StaffListAdapter adapter;
    private ArrayList<Staff> staffs = new ArrayList<Staff>();
    /**
     * Tenant staff lookup keyed by staff id. It is filled in onCreate before any request is sent,
     * and ids2Staffs reads it.
     */
    private HashMap<String, Staff> staffmap;

    private String title, msgId;
    private int type;
    /**
     * Page size sent with every getStaffList request.
     */
    private int limit = 20;
    /**
     * Start index of the next page. It is reset to 0 on refresh and, after each response, set to
     * the number of ids gathered so far, which can be more than the number of Staff rows shown.
     */
    private int offset = 0;
    private boolean isFirst = true;// 是否第一次进入该页面
    private boolean isRefresh = false;// listview是不是刷新
    private ArrayList<String> requestData = new ArrayList<>();// 服务器请求的数据
    private ArrayList<String> allData = new ArrayList<>();// 汇总后的数据
    private boolean hasMore = false;// 是否还有更多的数据

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stafflist);
        app = SSCApp.getInstance();
        lp = app.getProportion();
        // initView sizes views from lp, so the proportion must be read before it.
        initView();

        staffmap = SSCApp.getInstance()
                .getStaffMap(SSCApp.getInstance().getTenant());

        title = getIntent().getStringExtra("extra_title");
        msgId = getIntent().getStringExtra("id");
        // The default -1 marks a missing type and selects the paged staff path below.
        type = getIntent().getIntExtra("type", -1);

        if (!StringUtil.isEmpty(title)) {
            tv_title_text.setText(title);
        }

        // A message id without a type gives the paged list with pull-to-refresh. rl_baffle holds
        // the waiting view and stays visible until a handler hides it.
        if (!StringUtil.isEmpty(msgId) && type == -1) {// 接收人 || 审批人
            xl_stafflist.setPullRefreshEnable(true);
            rl_baffle.setVisibility(View.VISIBLE);
            getStaffList();
        } else if (!StringUtil.isEmpty(msgId) && type != -1) {// 1接收人 2审批人
            // With a type, the whole member set arrives in one response, so pull-to-refresh is
            // turned off.
            xl_stafflist.setPullRefreshEnable(false);
            rl_baffle.setVisibility(View.VISIBLE);
            getMemberList();
        } else {
            // Without a message id no request is made, and only the no-data view is shown.
            rl_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
        iv_goback = (ImageView) findViewById(R.id.iv_back);
        rl_body = (RelativeLayout) findViewById(R.id.rl_body);
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
        waitingForView = new WaitingForView(this);
        noDataView = new NoDataView(this);
        xl_stafflist = (XListView) findViewById(R.id.xl_stafflist);
        tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        xl_stafflist.setDivider(getResources().getDrawable(
                R.drawable.divider_bg));
        xl_stafflist.setDividerHeight(1);
        xl_stafflist.setFadingEdgeLength(0);
        xl_stafflist.setCacheColorHint(0);
        // Load-more starts off and is turned on only when a page reports hasmore.
        xl_stafflist.setPullLoadEnable(false);
        tv_title_text.setText("");
        waitingForView = new WaitingForView(this);
        noDataView = new NoDataView(this);
        // The waiting and no-data views are attached to their containers once; the rest of the
        // code only toggles the containers' visibility.
        rl_baffle.addView(waitingForView);
        rl_nodata.addView(noDataView);

        initProportion();
        iniEvent();
    }

    private void initProportion() {
        rl_title.getLayoutParams().height = lp.titleH;
        iv_goback.getLayoutParams().height = lp.title_backH;
        iv_goback.getLayoutParams().width = lp.title_backW;
    }

    private void iniEvent() {
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        // Refresh restarts from offset 0 and marks the response to replace the list. Load-more
        // keeps the current offset, so the next page is appended.
        xl_stafflist.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                offset = 0;
                getStaffList();
            }

            @Override
            public void onLoadMore() {
                isRefresh = false;
                getStaffList();
            }
        });
    }

    /**
     * 获取接收人或者审批人列表
     */
    private void getStaffList() {
        // A new StaffListHandler is built per request, but all paging state lives in the activity,
        // so every response reads and updates the same fields.
        MessageFailrecordTask mfTask = new MessageFailrecordTask(
                StaffListActivity.this, new StaffListHandler(), null);
        mfTask.getStaffList(msgId, limit, offset);

    }

    /**
     * 获取部门或群组成员列表
     */
    private void getMemberList() {
        // The single memberHandler receives the result; type tells the task which list to fetch.
        MsgStaffListTask mfTask = new MsgStaffListTask(StaffListActivity.this,
                memberHandler, null);
        mfTask.exe(msgId, type);
    }

    /**
     * Built with no arguments, so it delivers on the thread that creates the activity, which lets
     * it touch views directly.
     */
    private Handler memberHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The waiting view is hidden for every outcome, success or failure.
            if (rl_baffle != null) {
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The bundle key depends on type: 1 reads recipients and 2 reads audits.
                        // Any other type leaves the list without an adapter.
                        switch (type) {
                            case 1:// 1.接收人
                                MsgStaffListBean recbean = (MsgStaffListBean) bundle
                                        .getSerializable("recipients");
                                // The stafftype argument maps type 1 to 0 and any other type to 1.
                                // MemberListAdapter passes this value on when a group or
                                // department row is clicked.
                                memberListAdapter = new MemberListAdapter(
                                        StaffListActivity.this,
                                        msgId,
                                        type != 1 ? 1
                                                : 0, recbean.staffs,
                                        recbean.depts, recbean.groups);
                                xl_stafflist.setAdapter(memberListAdapter);
                                break;
                            case 2:// 2.审批人
                                MsgStaffListBean audbean = (MsgStaffListBean) bundle
                                        .getSerializable("audits");
                                memberListAdapter = new MemberListAdapter(
                                        StaffListActivity.this,
                                        msgId,
                                        type != 1 ? 1
                                                : 0, audbean.staffs,
                                        audbean.depts, audbean.groups);
                                xl_stafflist.setAdapter(memberListAdapter);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    // On failure, msg.obj is cast and shown as a toast, so the task must put a
                    // String there.
                    T.showShort(StaffListActivity.this, (String) msg.obj);
                    break;

                default:
                    break;
            }
        }
    };


    private class StaffListHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle != null)
                rl_baffle.setVisibility(View.GONE);
            // Both pull gestures are ended before the result is examined, so the list never stays
            // in a loading state.
            xl_stafflist.stopRefresh();
            xl_stafflist.stopLoadMore();
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    // recordlist holds the staff ids of this page; hasmore decides whether
                    // load-more stays available.
                    requestData = (ArrayList<String>) bundle
                            .getSerializable("recordlist");
                    hasMore = bundle.getBoolean("hasmore");

                    if (hasMore) {
                        xl_stafflist.setPullLoadEnable(true);
                    } else {
                        xl_stafflist.setPullLoadEnable(false);
                    }
                    ArrayList<Staff> staffs = new ArrayList<>();
                    if (isFirst) {
                        // On the first page, allData becomes the same list object as requestData
                        // and the adapter is created. Later responses either replace allData or
                        // append to it.
                        allData = requestData;
                        staffs = ids2Staffs(allData);
                        adapter = new StaffListAdapter(StaffListActivity.this, null,
                                lp, staffs, null, null);
                        xl_stafflist.setAdapter(adapter);
                        isFirst = false;
                    } else {
                        // A refresh replaces the collected ids with the new first page; otherwise
                        // getAllData appends. Example: a first page of 20 ids, then a load-more of
                        // 15, gives 35 ids and offset 35.
                        if (isRefresh) {
                            allData = requestData;
                            staffs = ids2Staffs(allData);
                            isRefresh = false;
                        } else
                            getAllData();
                        // The whole accumulated id list is converted again, so ids missing from
                        // staffmap disappear from the display but still count toward offset.
                        adapter.setnewList(ids2Staffs(allData),null,null);
                    }

                    if (allData != null) {
                        offset = allData.size();
                    }
                    // The no-data view follows the accumulated list, not only this page.
                    if (allData == null || allData.size() <= 0) {
                        rl_nodata.setVisibility(View.VISIBLE);
                    } else {
                        rl_nodata.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // On failure the shown list is kept, and offset is recomputed from what was
                    // already gathered, so the next load-more asks for the same page again.
                    if (allData != null) {
                        offset = allData.size();
                    }
                    // A failure decides the no-data view only before the first successful page.
                    if (isFirst) {
                        if (allData == null || allData.size() <= 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * 刷新或加载更多时，数据汇总
     */
    private void getAllData() {
        // Copies this page's ids onto the end of allData; an empty page changes nothing.
        if (requestData.size() > 0) {
            int count = requestData.size();
            for (int i = 0; i < count; i++) {
                allData.add(requestData.get(i));
            }
        }
    }

    /**
     * 根据id获取staff对象
     */
    private ArrayList<Staff> ids2Staffs(ArrayList<String> staffids) {
        ArrayList<Staff> staffs = new ArrayList<Staff>();

        // Null or empty input returns an empty list. Ids with no entry in staffmap are skipped, so
        // the result keeps input order but can be shorter.
        if (staffids != null && staffids.size() > 0) {
            for (int i = 0; i < staffids.size(); i++) {
                Staff staff = staffmap.get(staffids.get(i));
                if (staff != null)
                    staffs.add(staff);
            }
        }
        return staffs;
    }
}
