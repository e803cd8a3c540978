/*
 * Shows a paged list of message templates in two tabs, the user's own and those shared by others,
 * and opens a detail or create screen for an entry. Every load goes through getFormat, which gives
 * a MessageFormatTask a new FormatListHandler. The handler's reply does one of three things: it
 * builds a new adapter on the first load after startup or a tab switch, appends a page for
 * load-more, or replaces the list for a refresh or a return from the create screen. The fields
 * offset, type, isFirst and isLoadMore are shared by the click listeners, the list listener and
 * the handler, so they must be set before getFormat is called.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.view.NoDataView;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.adapter.TemplateAdapter;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageFormatTask;

import java.util.ArrayList;

public class MessageTemplateListActivity extends Activity
{
	public final static String			TITLE_TEXT_SHARE	= "他人共享";
	public final static String			TITLE_TEXT_MINE		= "我的";
	/**
	 * Page size sent with every request. offset is the start index of the next page and goes back
	 * to 0 whenever the list reloads from the top.
	 */
	private int							limit				= 20;
	private int							offset				= 0;
	private int							type				= 0;
	/**
	 * Set from the reply's arg1 and used to turn pull-to-load-more on or off.
	 */
	private boolean						hasMore				= false;
	/**
	 * True until the first reply after startup or a tab switch is handled. While it is set,
	 * getFormat shows the waiting overlay and the handler builds a fresh adapter.
	 */
	private boolean						isFirst				= true;

	/**
	 * These values match the literal request codes passed to startActivityForResult below: 2 for a
	 * shared template's detail, 1 for creating a template, and 0 for one of the user's own.
	 */
	public final static int				REQUEST_SHARE		= 2;

	public final static int				REQUEST_ADD			= 1;

	public final static int				REQUEST_MINE		= 0;

	/**
	 * Tab values sent as the request type. setShowType maps them to bean types 0 and 2.
	 */
	public final static int				FORMAT_SHARE		= 0;
	public final static int				FORMAT_MINE			= 1;
	private RelativeLayout				rl_title;
	private RelativeLayout				rl_goback;
	private RelativeLayout				rl_select;
	// 中间的选择选项：我的、他人共享
	private RelativeLayout				rl_mine;
	private RelativeLayout				rl_share;
	// 中间选择状态
	private RelativeLayout				rl_mine_selector;
	private RelativeLayout				rl_share_selector;

	private RelativeLayout				rl_body;
	private RelativeLayout				rl_baffle;
	private RelativeLayout				rl_nodata;
	private RelativeLayout				rl_add;

	private TextView					tv_mine;
	private TextView					tv_share;

	private XListView					xlv_templatelist;
	private NoDataView					noDataView;

	private ImageView					iv_goback;
	private ImageView					iv_add;

	private TemplateAdapter				adapter;
	private WaitingForView				waitingForView;
	// 所有的消息模板
	private ArrayList<MessageTemplateBean>	allDatas			= new ArrayList<MessageTemplateBean>();
	// 本次请求得到的消息模板
	private ArrayList<MessageTemplateBean>	requestDatas		= new ArrayList<MessageTemplateBean>();

	private SSCApp						app;
	private LayoutProportion			lp;

	private boolean						isLoadMore;

	/**
	 * Result code checked in onActivityResult for request 0. A result of 125 reloads the user's
	 * own tab.
	 */
	public final static int				REQUEST_SAVESUCCESS	= 125;
	public final static int				REQUEST_MODIFYSUCCESS	= 125;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagetemplatelist);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		// The screen always opens on the user's own tab.
		type = FORMAT_MINE;
		initView();
		getFormat(limit, offset, type);

	}

	private void initView()
	{
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
		rl_select = (RelativeLayout) findViewById(R.id.rl_center_title);
		rl_mine = (RelativeLayout) findViewById(R.id.rl_mine);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		rl_add = (RelativeLayout) findViewById(R.id.rl_add);
		rl_share_selector = (RelativeLayout) findViewById(R.id.rl_shareTag);
		rl_mine_selector = (RelativeLayout) findViewById(R.id.rl_mineTag);

		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);

		xlv_templatelist = (XListView) findViewById(R.id.xlv_templatelist);
		iv_goback = (ImageView) findViewById(R.id.iv_back);
		iv_add = (ImageView) findViewById(R.id.iv_add);

		tv_mine = (TextView) findViewById(R.id.tv_mine_text);
		tv_share = (TextView) findViewById(R.id.tv_share);

		xlv_templatelist.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		xlv_templatelist.setDividerHeight(1);
		xlv_templatelist.setFadingEdgeLength(0);
		xlv_templatelist.setCacheColorHint(0);
		// Load-more starts disabled and is enabled only once a reply reports more data.
		xlv_templatelist.setPullLoadEnable(false);

		xlv_templatelist.setXListViewListener(new XListView.IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				// Pull-to-refresh restarts from the first page. The adapter is emptied at once so
				// old rows are not shown while the request runs.
				offset = 0;
				allDatas.clear();
				if (adapter != null)
				{
					adapter.setNewData(allDatas);
				}
				getFormat(limit, offset, type);
			}

			@Override
			public void onLoadMore()
			{
				// This flag tells the handler to append the next page at the current offset
				// instead of replacing the list.
				isLoadMore = true;
				getFormat(limit, offset, type);
			}

		});

		waitingForView = new WaitingForView(this);
		noDataView = new NoDataView(this);
		rl_nodata.addView(noDataView);
		rl_baffle.addView(waitingForView);
		initProportion();
		initEven();
	}

	private void initProportion()
	{
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goback.getLayoutParams().width = lp.title_backW;
		iv_goback.getLayoutParams().height = lp.title_backH;
		// The centre selector is half of submitW and each tab is a quarter, so the two tabs fill
		// the selector.
		rl_select.getLayoutParams().width = lp.submitW / 2;
		rl_share.getLayoutParams().width = lp.submitW / 4;
		rl_mine.getLayoutParams().width = lp.submitW / 4;

		iv_add.getLayoutParams().height = (int) (lp.titleH * 0.4);
		iv_add.getLayoutParams().width = (int) (lp.titleH * 0.4);
	}

	private void initEven()
	{
		rl_goback.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
				finish();
			}
		});

		rl_mine.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rl_mine_selector.setVisibility(View.VISIBLE);
				rl_share_selector.setVisibility(View.GONE);
				// Switching tabs resets paging and sets isFirst, so the reply builds a new adapter
				// for the new list.
				offset = 0;
				isFirst = true;
				type = FORMAT_MINE;
				allDatas.clear();
				getFormat(limit, offset, FORMAT_MINE);

			}
		});
		rl_share.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				rl_mine_selector.setVisibility(View.GONE);
				rl_share_selector.setVisibility(View.VISIBLE);
				offset = 0;
				isFirst = true;
				type = FORMAT_SHARE;
				allDatas.clear();
				getFormat(limit, offset, FORMAT_SHARE);
			}
		});
		rl_add.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent createMsgTpIntent = new Intent();
				createMsgTpIntent.setClass(MessageTemplateListActivity.this, CreateMessageTemplateActivity.class);
				// These extras open the create screen in input mode for a new template of the
				// user's own.
				createMsgTpIntent.putExtra("isinput", true);
				createMsgTpIntent.putExtra("type", 0);
				createMsgTpIntent.putExtra("ismine", true);
				createMsgTpIntent.putExtra("isadd", true);
				startActivityForResult(createMsgTpIntent, 1);

			}
		});

		if (type == FORMAT_SHARE)
		{
			xlv_templatelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					adapter.closeAllExcept(null);
					// Item positions are one past the allDatas index, so position - 1 picks the
					// bean.
					startActivityForResult(gotoFormatDetail(allDatas.get(position - 1)), 2);
				}
			});
		}
		else
		{
			xlv_templatelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{

					adapter.closeAllExcept(null);
					startActivityForResult(gotoFormatDetail(allDatas.get(position - 1)), 0);
				}
			});
		}

	}

	private void getFormat(int limit, int offset, int type)
	{
		// The overlay is shown only for first loads. Refresh and load-more use the list's own
		// indicators, and the handler hides the overlay on every reply.
		if (isFirst)
		{
			rl_baffle.setVisibility(View.VISIBLE);
		}
		MessageFormatTask mfTask = new MessageFormatTask(MessageTemplateListActivity.this,
				new FormatListHandler(), null);
		mfTask.getFormat(limit, offset, type);
	}

	private class FormatListHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every reply, whatever its code, ends the overlay and both list loading indicators.
			super.handleMessage(msg);
			rl_baffle.setVisibility(View.GONE);
			xlv_templatelist.stopLoadMore();
			xlv_templatelist.stopRefresh();
			switch (msg.what)
			{
				case 0:
					// An arg1 of 0 means there is no further page. Any other value enables
					// load-more.
					if (msg.arg1 == 0)
					{
						hasMore = false;
					}
					else
					{
						hasMore = true;
					}
					requestDatas = (ArrayList<MessageTemplateBean>) msg.obj;
					// Bean types are set before the page is merged, so every row from this reply
					// carries the current tab's type.
					setShowType();
					if (isFirst)
					{

						allDatas = getAllDatas();
						adapter = new TemplateAdapter(MessageTemplateListActivity.this, allDatas);
						xlv_templatelist.setAdapter(adapter);

						isFirst = false;
					}
					else
					{
						if (isLoadMore)
						{
							allDatas = getAllDatas();
							isLoadMore = false;
						}
						else
						{
							// On a refresh or a return from the create screen, the reply replaces
							// the list, so only the first page is kept.
							allDatas = requestDatas;
						}
						adapter.setNewData(allDatas);
					}
					if (allDatas.size() > 0)
					{
						rl_nodata.setVisibility(View.GONE);
					}
					else
					{
						rl_nodata.setVisibility(View.VISIBLE);
					}
					// The next request starts after the rows now shown. For example, two pages of
					// 20 give an offset of 40.
					offset = allDatas.size();
					xlv_templatelist.setPullLoadEnable(hasMore);
					break;
				// Code 2 redraws the current list without new data and updates the no-data view.
				case 2:
					if (adapter != null)
					{
						adapter.setNewData(allDatas);
					}
					else
					{
						adapter = new TemplateAdapter(MessageTemplateListActivity.this, allDatas);
					}
					if (allDatas.size() > 0)
					{
						rl_nodata.setVisibility(View.GONE);
					}
					else
					{
						rl_nodata.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Appends the latest page to allDatas in place and returns that same list, so callers that
	 * assign the result back to allDatas still hold one list. For example, 20 rows plus a page of
	 * 15 gives 35.
	 */
	private ArrayList<MessageTemplateBean> getAllDatas()
	{

		ArrayList<MessageTemplateBean> allData = allDatas;
		if (requestDatas.size() > 0)
		{
			int count = requestDatas.size();
			for (int i = 0; i < count; i++)
			{
				allData.add(requestDatas.get(i));
			}
		}
		return allData;
	}

	/**
	 * Marks each bean of the latest page with 2 on the user's own tab and 0 on the shared tab.
	 */
	private void setShowType()
	{
		if (requestDatas.size() > 0)
		{
			int count = requestDatas.size();
			for (int i = 0; i < count; i++)
			{
				if (type == FORMAT_MINE)
				{
					requestDatas.get(i).setType(2);
				}
				else
				{
					requestDatas.get(i).setType(0);
				}
			}
		}
	}

	/**
	 * Builds the intent for one template's detail screen: type 1 with input off, ismine taken from
	 * the current tab, plus the bean's share flag, content and id.
	 */
	private Intent gotoFormatDetail(MessageTemplateBean bean)
	{
		Intent gotoFormat = new Intent();
		gotoFormat.setClass(MessageTemplateListActivity.this, CreateMessageTemplateActivity.class);
		gotoFormat.putExtra("type", 1);
		if (type == FORMAT_MINE)
		{
			gotoFormat.putExtra("ismine", true);
		}
		else
		{
			gotoFormat.putExtra("ismine", false);
		}
		gotoFormat.putExtra("isinput", false);
		gotoFormat.putExtra("isshare", bean.isShare());
		gotoFormat.putExtra("content", bean.getContent());
		gotoFormat.putExtra("id", bean.getId());
		return gotoFormat;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// On return from an own template's detail screen, only a result of 125 reloads the own
			// tab from the first page.
			case 0:
				if (resultCode == REQUEST_SAVESUCCESS)
				{
					offset = 0;
					isFirst = true;
					type = FORMAT_MINE;
					allDatas.clear();
					getFormat(limit, offset, FORMAT_MINE);
				}
				break;
			// A return from the create screen reloads from index 0 whatever the result. isLoadMore
			// is cleared so the reply replaces the list instead of appending to it.
			case 1:
				isLoadMore = false;
				getFormat(limit, 0, type);
				break;
		}
	}

	/**
	 * Lets other code show or hide the waiting overlay.
	 */
	public void isShowBaffle(boolean show)
	{
		if (show)
		{
			rl_baffle.setVisibility(View.VISIBLE);
		}
		else
		{
			rl_baffle.setVisibility(View.GONE);
		}
	}

}
