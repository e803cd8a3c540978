/*
 * Shows the members tied to one message and group. onCreate reads the message id ("id"), group id
 * ("subid"), type and staff type from the intent. If any of the id, group id or type is missing,
 * it shows the no-data panel and sends no request. Otherwise it shows the waiting overlay and runs
 * MsgMemberListTask, whose reply goes to StaffListHandler. The handler receives a list of staff id
 * strings, resolves them to Staff objects through the tenant's staff map, and binds a new
 * StaffListAdapter to the list.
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
import com.cyvonia.ssc.android.phone.messagetemplate.task.MsgMemberListTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 群成员列表
 */
public class MemberListActivity extends Activity {

    private SSCApp app;              //应用类
    private LayoutProportion lp;     //控件尺寸比例调整类

    private RelativeLayout rl_title;
    private RelativeLayout rl_goback;
    private ImageView iv_goback;
    private RelativeLayout rl_nodata;
    private RelativeLayout rl_baffle;
    private RelativeLayout rl_body;
    private WaitingForView waitingForView;
    private NoDataView noDataView;
    private XListView xl_stafflist;
    private TextView tv_title_text;

    private String title;

    private StaffListAdapter adapter;
    /**
     * Staff objects resolved from the latest reply's ids; replaced as a whole on each successful
     * reply.
     */
    private ArrayList<Staff> staffs = new ArrayList<Staff>();
    /**
     * Lookup from staff id to Staff for the current tenant; ids with no entry are dropped by
     * ids2Staffs.
     */
    private HashMap<String,Staff> staffmap;

    /**
     * The refresh listener resets these paging values, but the member request carries only the
     * message id, type, group id and staff type.
     */
    private int limit = 20;// 返回条数
    private int offset = 0;// 开始条数
    private boolean isFirst=true;
    private boolean isRefresh=false;
    private ArrayList<String> requestData=new ArrayList<String>();
    private ArrayList<String> allData=new ArrayList<String>();
    private boolean hasMore = false;

    private int stafftype;
    private MemberListAdapter memberListAdapter;

    private int type;
    private String msgId,groupId;

    /**
     * Hides the waiting overlay on every message; for what 2 it shows msg.obj as a short toast,
     * and other codes change nothing further.
     */
    private Handler memberHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle!=null){
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what){
                case 2:
                    T.showShort(MemberListActivity.this,(String)msg.obj);
                    break;
                case 0:
                    Bundle bundle=msg.getData();
                    if(null!=bundle){
                        switch (type){
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SystemBarUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stafflist);
        app= SSCApp.getInstance();
        lp=app.getProportion();
        // initView must run before the title extra is applied, because it finds tv_title_text and
        // clears it to "", which the extra then overwrites.
        initView();
        // Must be set before any reply arrives, since ids2Staffs reads it for every id.
        staffmap=SSCApp.getInstance().getStaffMap(SSCApp.getInstance().getTenant());
        title=getIntent().getStringExtra("extra_title");
        msgId=getIntent().getStringExtra("id");
        groupId=getIntent().getStringExtra("subid");
        // Staff type defaults to 1; type defaults to -1, which the next check treats as missing.
        stafftype=getIntent().getIntExtra("stafftype",1);
        type=getIntent().getIntExtra("type",-1);

        if (!StringUtil.isEmpty(title)){
            tv_title_text.setText(title);
        }
        // Example: an intent with "id" but no "subid" shows the no-data panel, and the overlay and
        // request are skipped.
        if (StringUtil.isEmpty(msgId)||StringUtil.isEmpty(groupId)||type==-1){
            rl_nodata.setVisibility(View.VISIBLE);
        }else {
            // Pull-to-refresh is turned off here and load-more in initView, so the list is filled
            // by this single request.
            xl_stafflist.setPullRefreshEnable(false);
            rl_baffle.setVisibility(View.VISIBLE);
            getStaffList();
        }
    }

    private void initView(){
        rl_title=(RelativeLayout) findViewById(R.id.rl_title);
        rl_goback=(RelativeLayout)findViewById(R.id.rl_goback);
        iv_goback=(ImageView)findViewById(R.id.iv_back);
        rl_body=(RelativeLayout)findViewById(R.id.rl_body);
        rl_nodata=(RelativeLayout)findViewById(R.id.rl_nodata);
        rl_baffle=(RelativeLayout)findViewById(R.id.rl_baffle);
        waitingForView=new WaitingForView(MemberListActivity.this);
        noDataView=new NoDataView(MemberListActivity.this);
        xl_stafflist = (XListView) findViewById(R.id.xl_stafflist);
        tv_title_text= (TextView) findViewById(R.id.tv_title_text);
        xl_stafflist.setDivider(getResources().getDrawable(R.drawable.divider_bg));
        xl_stafflist.setDividerHeight(1);
        xl_stafflist.setFadingEdgeLength(0);
        xl_stafflist.setCacheColorHint(0);
        xl_stafflist.setPullLoadEnable(false);
        tv_title_text.setText("");

        // These second instances are the ones attached to the overlay and no-data containers.
        waitingForView=new WaitingForView(MemberListActivity.this);
        noDataView=new NoDataView(MemberListActivity.this);
        rl_baffle.addView(waitingForView);
        rl_nodata.addView(noDataView);
        // initProportion reads lp, which onCreate assigns before calling initView.
        initProportion();
        iniEvent();
    }

    private void initProportion(){
        rl_title.getLayoutParams().height=lp.titleH;
        iv_goback.getLayoutParams().height=lp.title_backH;
        iv_goback.getLayoutParams().width=lp.title_backW;
    }

    private void iniEvent(){
        rl_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberListActivity.this.onBackPressed();
                MemberListActivity.this.finish();
            }
        });

        // Either gesture repeats the same member request; offset and isRefresh do not change its
        // arguments.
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

    private void getStaffList(){
        // A fresh StaffListHandler per request delivers the reply on the main thread; the third
        // argument is passed as null.
        MsgMemberListTask mfTask=new MsgMemberListTask(MemberListActivity.this,new MemberListActivity.StaffListHandler(),null);
        mfTask.exe(msgId,type,groupId,stafftype);
    }

    /**
     * Appends every id of the latest reply to the end of allData in order, without checking for
     * duplicates.
     */
    private void getAllData() {
        if (requestData.size() > 0) {
            int count = requestData.size();
            for (int i = 0; i < count; i++) {
                allData.add(requestData.get(i));
            }
        }
    }

    /**
     * Keeps the order of the ids and skips any id with no staffmap entry; null or empty input
     * gives an empty list. Example: ids a, b, c with b unknown give [staff a, staff c].
     */
    private ArrayList<Staff> ids2Staffs(ArrayList<String> staffids){
        ArrayList<Staff> staffs=new ArrayList<Staff>();
        if (staffids!=null&&staffids.size()>0){
            for (int i=0;i<staffids.size();i++){
                Staff staff=staffmap.get(staffids.get(i));
                if (staff!=null){
                    staffs.add(staff);
                }
            }
        }
        return staffs;
    }

    /**
     * Hides the overlay for every message before acting on its code.
     */
    private class StaffListHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (rl_baffle != null) {
                rl_baffle.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 2:
                    // isFirst is never cleared in this class, so every failure reply sets the
                    // no-data panel from whether allData holds ids.
                    if (isFirst) {
                        if (allData != null && allData.size() > 0) {
                            rl_nodata.setVisibility(View.GONE);
                        } else {
                            rl_nodata.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 0:
                    Bundle bundle = msg.getData();
                    // allData points to the same list as the reply, replacing earlier data rather
                    // than appending to it.
                    requestData = (ArrayList<String>)bundle.getSerializable("staffs");
                    allData = requestData;
                    staffs=ids2Staffs(allData);

                    // A new adapter is built for each reply, with no divider and null for its
                    // other optional arguments.
                    adapter=new StaffListAdapter(MemberListActivity.this,null,lp,staffs,null,null);
                    adapter.setHideDivider(true);
                    xl_stafflist.setAdapter(adapter);
                    // The check counts ids, not resolved staff. Example: two ids that are both
                    // absent from staffmap hide the no-data panel while the list shows no rows.
                    if (allData != null && allData.size() > 0) {
                        rl_nodata.setVisibility(View.GONE);
                    } else {
                        rl_nodata.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        }
    }

}
