/*
 * Lists message records for review, either the pending or the reviewed set depending on the
 * "state" extra, with "isaudit" passed to both the request and the adapter. getRecordList sends
 * MessageRecordTask a page request of limit rows starting at offset. RecordListHandler merges each
 * page into allData: the first reply creates the adapter, a pull-refresh replaces the rows, and a
 * load-more appends them. Either way, offset becomes the row count. Rows leave the list when the
 * adapter reports one through MessageItemHandler, or when the detail screen returns a result.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.view.NoDataView;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.MessageRecordAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageRecordTask;

import java.util.ArrayList;

/**
 * 消息中心-消息待审核页面/已审核页面
 */
public class MessageAuditListActivity extends Activity {

	private SSCApp app;
	private LayoutProportion lp;

	private RelativeLayout rl_title;
	private RelativeLayout rl_body;
	private RelativeLayout rl_goback;
	private RelativeLayout rl_baffle;
	private RelativeLayout rl_nodata;
	private WaitingForView waitingForView;
	private NoDataView noDataView;
	private XListView xv_recordlist;
	private TextView tv_titletext;

	private MessageRecordAdapter adapter;
	private int message_type = 0;//0:已审核 1:待审核
	/**
	 * Read from "isaudit" and handed unchanged to the record request and to every adapter built
	 * here.
	 */
	private boolean isAudit = false;

	/**
	 * Starts true, but the first reply takes the isFirst branch, which does not read this flag.
	 */
	private boolean isRefresh = true;
	private boolean isFirst = true;
	private boolean hasMore = false;
	private int limit = 20;
	/**
	 * After every reply this is set to allData.size(). Example: 20 rows are shown, so the next
	 * load-more asks for rows from offset 20.
	 */
	private int offset = 0;
	private ArrayList<MessageBean> allData = new ArrayList<MessageBean>();
	private ArrayList<MessageBean> requestData = new ArrayList<MessageBean>();
	/**
	 * 创建Activity
	 *
	 * @param savedInstanceState
	 *            保存的数据
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagerecordlist);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		isAudit=getIntent().getBooleanExtra("isaudit",false);
		// Both extras are read before initView, which picks the title from message_type; the first
		// request follows initView because it needs rl_baffle.
		message_type=getIntent().getIntExtra("state",0);
		initView();
		getRecordList();
	}


	private void initView() {
		rl_title=(RelativeLayout) findViewById(R.id.rl_title);
		rl_body=(RelativeLayout)findViewById(R.id.rl_body);
		rl_goback=(RelativeLayout)findViewById(R.id.rl_goback);
        rl_baffle=(RelativeLayout)findViewById(R.id.rl_baffle);
		rl_nodata=(RelativeLayout)findViewById(R.id.rl_nodata);
		xv_recordlist = (XListView) findViewById(R.id.xl_recordlist);
		tv_titletext = (TextView) findViewById(R.id.tv_title_text);

		waitingForView = new WaitingForView(MessageAuditListActivity.this);
		noDataView = new NoDataView(MessageAuditListActivity.this);
		rl_baffle.addView(waitingForView);
		rl_nodata.addView(noDataView);
		xv_recordlist.setDivider(getResources().getDrawable(
				R.drawable.divider_bg));
		xv_recordlist.setDividerHeight(1);
		xv_recordlist.setFadingEdgeLength(0);
		xv_recordlist.setCacheColorHint(0);
		// Load-more stays off until a reply reports hasmore.
		xv_recordlist.setPullLoadEnable(false);
		if (message_type == 1) {
			tv_titletext.setText("待审核");
		} else {
			tv_titletext.setText("已审核");
		}
		initProportion();
		initEvent();
	}

	private void initProportion() {
		rl_title.getLayoutParams().height = lp.titleH;
		rl_goback.getLayoutParams().height=lp.title_backH;
		rl_goback.getLayoutParams().width=lp.title_backW;
	}

	private void initEvent() {
		rl_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				MessageAuditListActivity.this.onBackPressed();
				MessageAuditListActivity.this.finish();
			}
		});


		xv_recordlist.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新，从头重新申请
				isRefresh = true;
				// With offset 0 and isRefresh set, the handler replaces the list instead of
				// appending.
				offset = 0;
				getRecordList();
			}

			@Override
			public void onLoadMore() {
				// offset is left unchanged, so the request continues after the last row shown.
				isRefresh = false;
				getRecordList();
			}
		});

	}



	private void getRecordList() {
		// The full-screen overlay appears only before the first reply; later loads use the list's
		// own indicators, which the handler stops.
		if (isFirst) {
			rl_baffle.setVisibility(View.VISIBLE);
		}
		MessageRecordTask mrTask = new MessageRecordTask(
				MessageAuditListActivity.this, new MessageAuditListActivity.RecordListHandler(), null);
		mrTask.getAllRecord(isAudit,limit,offset, message_type);
	}

	/**
	 * Appends the latest page to allData. Example: with 20 rows and a 20-row page, allData grows
	 * to 40.
	 */
	private void getAllData() {
		if (requestData.size() > 0) {
			int count = requestData.size();
			for (int i = 0; i < count; i++) {
				allData.add(requestData.get(i));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen returns the record's id under "id" after a send (1001), an approval or
		// rejection (1002) or a delete (1005); that row leaves the list.
		if (requestCode == 1004) {
			switch (resultCode) {
				case 1001:
				case 1002:
				case 1005:
					adapter.removeMsg(data.getStringExtra("id"));
					adapter.setNewDatas(allData);
					break;
			}
		}
	}

	/**
	 * Receives item events from the adapter. what 0 carries the MessageBean to drop from allData,
	 * matched by equals, before redrawing; what 1 shows a text toast.
	 */
	private class MessageItemHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					MessageBean sendMsg = (MessageBean) msg.obj;
					allData.remove(sendMsg);
					adapter.setNewDatas(allData);
					break;
				case 1:
					Toast.makeText(MessageAuditListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	private class RecordListHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply hides the overlay and ends both the refresh and load-more animations,
			// whatever its code.
			rl_baffle.setVisibility(View.GONE);
			xv_recordlist.stopLoadMore();
			xv_recordlist.stopRefresh();
			switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					// The page is read from "recordlist" and the more-rows flag from "hasmore".
					requestData = (ArrayList<MessageBean>) bundle.getSerializable("recordlist");
					hasMore = bundle.getBoolean("hasmore");
					if (hasMore) {
						xv_recordlist.setPullLoadEnable(true);
					} else {
						xv_recordlist.setPullLoadEnable(false);
					}
					if (isFirst) {
						// The first page list itself becomes allData, and the adapter is bound to
						// it.
						allData = requestData;
						adapter = new MessageRecordAdapter(MessageAuditListActivity.this,new MessageItemHandler(),allData, isAudit);
						xv_recordlist.setAdapter(adapter);
						isFirst = false;
					} else {
						if (isRefresh) {
							// A refresh discards earlier rows and clears the flag so the next load
							// appends.
							allData = requestData;
							isRefresh = false;
						} else {
							getAllData();
						}
						adapter.setNewDatas(allData);
					}
					offset = allData.size();
					if (allData.size() > 0) {
						rl_nodata.setVisibility(View.GONE);
					} else {
						rl_nodata.setVisibility(View.VISIBLE);
					}
					break;
				// On failure the message is shown, the rows already held stay, and offset is
				// recomputed from them.
				case 2:
					Toast.makeText(MessageAuditListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					offset = allData.size();
					if (adapter != null) {
						adapter.setNewDatas(allData);
					} else {
						adapter = new MessageRecordAdapter(MessageAuditListActivity.this,new MessageItemHandler(), allData, isAudit);
					}
					if (allData.size() > 0) {
						rl_nodata.setVisibility(View.GONE);
					} else {
						rl_nodata.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}
}
