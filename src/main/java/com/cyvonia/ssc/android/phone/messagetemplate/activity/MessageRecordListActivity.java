/*
 * Shows a paged list of message records of one state, with pull-to-refresh and load-more. The list
 * is either the audit view or the user's own messages, chosen by intent extras. onCreate reads the
 * extras, builds the views and asks MessageRecordTask for the first page with limit and offset.
 * Each reply reaches RecordListHandler, which replaces or extends allData, sets offset to
 * allData's size and toggles the no-data view. Rows are removed later when a child activity
 * returns a matching result or an item handler reports a successful send.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.NoDataView;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.MessageRecordAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageRecordTask;

import java.util.ArrayList;

public class MessageRecordListActivity extends Activity {
	private RelativeLayout rl_title;
	private RelativeLayout rl_body;// 主界面布局
	private TextView tv_titletext;
	private ImageView iv_back;
	private RelativeLayout rl_goback;// 返回按钮布局
	private RelativeLayout rl_baffle;// 遮挡布局
	private RelativeLayout rl_nodata;// 暂无数据布局
	private XListView xv_recordlist;// 消息记录

	private LayoutProportion lp;
	private WaitingForView waitingForView;// 等待提示
	private NoDataView noDataView;// 暂无数据
	private SSCApp app;// sscapp

	/**
	 * Read from the "state" extra and sent with every request. Audit lists title only states 0 and
	 * 1, own lists states 0 to 3; any other value leaves the title as laid out.
	 */
	private int message_type=0;// 消息状态,待发送，已发送，待修改，以审核
	private boolean isAudit = false;// 是否是有审核权限,若没有，就仅仅是我的消息

	/**
	 * Decides whether the next successful reply replaces allData (true) or appends to it (false);
	 * onRefresh and onLoadMore set it before each request.
	 */
	private boolean isRefresh=true;//是否是刷新
	/**
	 * Stays true until the first successful reply, so the waiting overlay is shown and the adapter
	 * is built only for that reply; a failed first load leaves it true.
	 */
	private boolean isFirst=true;//是否是第一次加载
	private boolean hasMore=false;//是否还有数据
	private int limit=20;//上限
	private int offset=0;//偏移量

	/**
	 * Rows currently shown; after the first load or a refresh it refers to the reply's own list.
	 */
	private ArrayList<MessageBean> allData=new ArrayList<MessageBean>();//所有数据
	private ArrayList<MessageBean> requestData=new ArrayList<MessageBean>();//服务器返回的数据

	private MessageRecordAdapter adapter;//适配器
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);// 设置沉浸式菜单
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagerecordlist);
		app=SSCApp.getInstance();
		lp=app.getProportion();

		// Both extras default to false and 0 when absent, giving the user's own "待发送" list.
		isAudit=getIntent().getBooleanExtra("isaudit", false);
		message_type=getIntent().getIntExtra("state", 0);
		initView();
		getRecordList();
	}

	/**
	 *布局初始化
	 */
	private void initView(){
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rl_goback=(RelativeLayout) findViewById(R.id.rl_goback);
		rl_baffle=(RelativeLayout) findViewById(R.id.rl_baffle);
		rl_nodata=(RelativeLayout) findViewById(R.id.rl_nodata);
		xv_recordlist=(XListView) findViewById(R.id.xl_recordlist);
		tv_titletext=(TextView) findViewById(R.id.tv_title_text);

		waitingForView=new WaitingForView(this);
		noDataView= new NoDataView(this);

		rl_baffle.addView(waitingForView);
		rl_nodata.addView(noDataView);

		xv_recordlist.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		xv_recordlist.setDividerHeight(1);
		xv_recordlist.setFadingEdgeLength(0);
		xv_recordlist.setCacheColorHint(0);
		// Load-more stays off until a reply reports "hasmore".
		xv_recordlist.setPullLoadEnable(false);
		
		if(isAudit){
			//        	根据审核状态设置标题
			switch (message_type) {
			case 0:
				tv_titletext.setText("我的待审");
				break;
			case 1:
				tv_titletext.setText("我的已审");
				break;
			default:
				break;
			}
		}else{
			//        	根据消息类型，设置列表标题
			switch (message_type) {
			case 0:
				tv_titletext.setText("待发送");
				break;
			case 1:
				tv_titletext.setText("待审核");
				break;
			case 2:
				tv_titletext.setText("已发送");
				break;
			case 3:
				tv_titletext.setText("待修改");
				break;
			default:
				break;
			}
		}
		initProportion();
		initEvent();
	}

	/**
	 * 比例适配
	 */
	private void initProportion(){
		rl_title.getLayoutParams().height=lp.titleH;
		iv_back.getLayoutParams().height=lp.title_backH;
		iv_back.getLayoutParams().width=lp.title_backW;
	}
	/**
	 * 事件初始化
	 */
	private void initEvent(){
//		返回主界面
		rl_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MessageRecordListActivity.this.onBackPressed();
				MessageRecordListActivity.this.finish();
			}
		});

//		设置下拉刷新，上拉加载更多
		xv_recordlist.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
//				下拉刷新列表
				isRefresh=true;
				// Restarts from the first row so the reply can replace the whole list.
				offset=0;
				getRecordList();
			}
			
			@Override
			public void onLoadMore() {
//				上拉加载更多
				isRefresh=false;
				// Offset is left as set by the last reply, so this requests the page
				// after the rows already shown.
				getRecordList();
			}
		});
	}
	
//	获取消息列表源数据
	private void getRecordList() {
		// Later refreshes and load-mores show no overlay, only the list's pull state.
		if (isFirst) {
			rl_baffle.setVisibility(View.VISIBLE);
		}
		MessageRecordTask mrTask = new MessageRecordTask(this,
				new RecordListHandler(), null);
		mrTask.getAllRecord(isAudit, limit, offset, message_type);
	}
	
//	获取所有数据
	private void getAllData(){
		// Appends the last reply's rows after the existing ones in order; an empty page leaves
		// allData unchanged.
		if(requestData.size() > 0){
			int count = requestData.size();
			for (int i = 0; i < count; i++) {
				allData.add(requestData.get(i));
			}
		}
	}

	/**
	 * 接收到删除消息，
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to request code 1004 are handled. Result codes 1001, 1002 and 1005 all
		// remove the row whose id came back in the "id" extra. A null intent leaves the id null
		// before removeMsg's emptiness check.
		if(requestCode == 1004){
			String msgid = null;
			if(data != null){
				msgid = data.getStringExtra("id");
			}
			switch (resultCode) {
			case 1001:
				removeMsg(msgid);
				break;
			case 1002:
				removeMsg(msgid);
				break;
			case 1005:
				removeMsg(msgid);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 从列表中移除该条消息
	 */
	private void removeMsg(String msgid){
		// Does nothing without an id or before the adapter exists. Otherwise it shows the no-data
		// view once the adapter's count drops to zero.
		if(!StringUtil.isEmpty(msgid) && adapter != null){
			adapter.removeMsg(msgid);
			if(adapter.getCount() <= 0){
//				表明列表已空
				rl_nodata.setVisibility(View.VISIBLE);
			}else{
				rl_nodata.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 消息条目处理 
	 */
	private class MessageItemHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries a text to toast; what 0 carries the sent MessageBean, whose row is
			// removed by id.
			switch (msg.what) {
			case 1:
				Toast.makeText(MessageRecordListActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 0:
				// 发送成功之后干掉条目。
				MessageBean sendMsg = (MessageBean)msg.obj;
				removeMsg(sendMsg.getId());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 消息记录请求handler
	 */
	private class RecordListHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply, success or failure, hides the overlay and ends both pull animations
			// before branching.
			rl_baffle.setVisibility(View.GONE);
			xv_recordlist.stopLoadMore();
			xv_recordlist.stopRefresh();
			switch (msg.what) {
			case 0:
//				获取列表数据成功
				Bundle bundle=msg.getData();
				
				requestData= (ArrayList<MessageBean>) bundle.getSerializable("recordlist");
				hasMore=bundle.getBoolean("hasmore");
				if(hasMore){
					xv_recordlist.setPullLoadEnable(true);
				}else{
					xv_recordlist.setPullLoadEnable(false);
				}
				if(isFirst){
//					第一次加载列表
					allData=requestData;
					adapter=new MessageRecordAdapter(MessageRecordListActivity.this, new MessageItemHandler(), allData, isAudit);
					xv_recordlist.setAdapter(adapter);
					isFirst=false;
				}else{
//					刷新列表，以及加载更多
					if(isRefresh){
//						刷新
						allData=requestData;
						isRefresh=false;
					}else{
//						加载更多
						getAllData();
					}
					adapter.setNewDatas(allData);
				}
//				加载更多记录，面对的是所有数据源，所以偏移量应为之前全部数据的数量。
				offset=allData.size();
				if(allData.size()>0){
					rl_nodata.setVisibility(View.GONE);
				}else{
					rl_nodata.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
//				获取列表数据失败
				T.showShort(MessageRecordListActivity.this, (String)msg.obj);
				// On failure the rows stay as they were and the offset is unchanged in effect, so
				// a retried load-more asks for the same page again.
				offset=allData.size();
				if(adapter != null){
					adapter.setNewDatas(allData);
				}else{
					adapter=new MessageRecordAdapter(MessageRecordListActivity.this, new MessageItemHandler(), allData, isAudit);
				}
				if(allData.size()>0){
					rl_nodata.setVisibility(View.GONE);
				}else{
					rl_nodata.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

}
