/*
 * Lists two send-time options and highlights the one passed in through the "action" extra, which
 * defaults to ACTION_NOSELECT. Tapping a row finishes the activity with that row's ACTION_
 * constant as the result code.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;

/**
 * Picks when a message is sent. The choice is returned as the result code, with an empty data
 * intent that tells a choice of 0 from a back press.
 */
public class SelectOpportunityActivity extends Activity
{
	private SSCApp						app;
	private LayoutProportion			lp;

	private ImageView					iv_goback;

	private RelativeLayout				rl_goback;
	private RelativeLayout				rl_auditSend;
	private RelativeLayout				rl_commitSend;

	private RelativeLayout				rl_title;

	private TextView					tv_titleText;
	private TextView					tv_auditSent;
	private TextView					tv_commitSend;

	/**
	 * Read only in initView, to colour the option texts.
	 */
	private int							selected = ACTION_NOSELECT;

	/**
	 * 2 means nothing is chosen. 0 and 1 are also the result codes returned to the caller.
	 */
	public static final int				ACTION_NOSELECT = 2;
	public static final int				ACTION_COMMITERSEND = 1;
	public static final int				ACTION_AUDITBEFORESEND = 0;
	
	/**
	 * Colour strings parsed with Color.parseColor. The chosen option uses TYPE_SELECTED and the
	 * other uses TYPE_UNSELECT.
	 */
	public static final String			TYPE_UNSELECT = "#393939";
	public static final String			TYPE_SELECTED = "#00A1E9";
	
	public static final String			SELECT_ACTION = "选择发送时间";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectopportunity);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		selected = getIntent().getIntExtra("action", ACTION_NOSELECT);
		initView();
	}

	private void initView()
	{
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
		iv_goback = (ImageView) findViewById(R.id.iv_back);
		rl_auditSend = (RelativeLayout) findViewById(R.id.rl_auditbeforesend);
		rl_commitSend = (RelativeLayout) findViewById(R.id.rl_commitersend);
		tv_titleText = (TextView)findViewById(R.id.tv_title_text);
		tv_auditSent = (TextView) findViewById(R.id.tv_auditbeforesend_title);
		tv_commitSend = (TextView) findViewById(R.id.tv_commitersend_title);
		tv_titleText.setText(SELECT_ACTION);
		initProportion();
		initEvent();
		// For example, an "action" extra of 1 colours only the commit option. A value outside 0 to
		// 2 leaves both texts at their layout colours.
		if(selected == ACTION_NOSELECT)
		{
			tv_auditSent.setTextColor(Color.parseColor(TYPE_UNSELECT));
			tv_commitSend.setTextColor(Color.parseColor(TYPE_UNSELECT));
		}
		else if(selected == ACTION_AUDITBEFORESEND)
		{
			tv_auditSent.setTextColor(Color.parseColor(TYPE_SELECTED));
			tv_commitSend.setTextColor(Color.parseColor(TYPE_UNSELECT));
		}else if (selected == ACTION_COMMITERSEND)
		{
			tv_auditSent.setTextColor(Color.parseColor(TYPE_UNSELECT));
			tv_commitSend.setTextColor(Color.parseColor(TYPE_SELECTED));
		}
	}

	private void initProportion()
	{
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goback.getLayoutParams().height = lp.title_backH;
		iv_goback.getLayoutParams().width = lp.title_backW;
		// Both option rows use the shared table row height from LayoutProportion.
		rl_commitSend.getLayoutParams().height = lp.tableRowH;
		rl_auditSend.getLayoutParams().height = lp.tableRowH;

	}
	
	private void initEvent()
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
		
		rl_commitSend.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Result 1 is sent without data. Its value alone is enough, because it differs
				// from the cancel code.
				SelectOpportunityActivity.this.setResult(ACTION_COMMITERSEND);
				finish();
			}
		});
		
		rl_auditSend.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Result 0 has the same value as RESULT_CANCELED, so the caller needs this
				// non-null data to see that a choice was made.
				SelectOpportunityActivity.this.setResult(ACTION_AUDITBEFORESEND, new Intent());
				finish();
			}
		});
	}
	
	
}
