/*
 * Collects a rejection opinion for one message and submits it. The message id comes from the "id"
 * extra. Confirming with non-blank text shows the waiting overlay and sends the trimmed text to
 * MessageAuditTask with action value 1. RejectMessageHandler then hides the overlay and handles
 * the reply. On success the activity returns result 1002 with the same id and closes; on failure
 * it stays open and shows the error text.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageAuditTask;
import com.cyvonia.ssc.android.phone.messagetemplate.view.InstantAutoComplete;
import com.cyvonia.ssc.android.phone.utils.EmojiFilter;

public class RejectOpinionActivity extends Activity {

	private SSCApp							app;
	private LayoutProportion				lp;
	private RelativeLayout					rl_title;
	private RelativeLayout					rl_goback;
	private RelativeLayout					rl_baffle;

	private WaitingForView waitingForView;
	private ImageView						iv_goback;
	
	private InstantAutoComplete				edt_content;
	
	private TextView						tv_title_text,tv_confirm,tv_goback;

	private int								function = 0;
	private String							msgId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rejectopninion);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		msgId = getIntent().getStringExtra("id");
		function = getIntent().getIntExtra("type", 0);
		initView();
	}
	
	private void initView()
	{
		waitingForView = new WaitingForView(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
		iv_goback = (ImageView) findViewById(R.id.iv_back);
		waitingForView = new WaitingForView(this);
		rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
		rl_baffle.addView(waitingForView);
		edt_content = (InstantAutoComplete) findViewById(R.id.edt_content);
		tv_title_text = (TextView)findViewById(R.id.tv_title_text);
		tv_confirm = (TextView)findViewById(R.id.tv_confirm);
		tv_goback = (TextView)findViewById(R.id.tv_backtext);
		initProportion();
		initEvent();
	}

	private void initProportion()
	{
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goback.getLayoutParams().height = lp.title_backH;
		iv_goback.getLayoutParams().width = lp.title_backW;
	}
	
	private void initEvent()
	{
		// Typed input passes through EmojiFilter before it reaches the field.
		edt_content.setFilters(new InputFilter[] { new EmojiFilter() });
		rl_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				onBackPressed();
				finish();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Input that is only whitespace counts as empty, so a toast is shown and nothing
				// is sent.
				if(edt_content.getText().toString().trim().length() >0)
				{
					rl_baffle.setVisibility(View.VISIBLE);
					rejectMessage();
				}else {
					T.showShort(RejectOpinionActivity.this, "意见不能为空");
				}
				
			}
		});
	}
	
	private void rejectMessage()
	{
		MessageAuditTask maTask = new MessageAuditTask(RejectOpinionActivity.this, new RejectMessageHandler(), null);
		// The text is trimmed again here, so the server gets the same value that passed the empty
		// check.
		maTask.auditMessage(msgId, edt_content.getText().toString().trim(), 1);
	}
	
	
	
	private class RejectMessageHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The overlay is hidden before the reply code is checked, so it never stays up after a
			// reply.
			if (rl_baffle != null)
			{
				rl_baffle.setVisibility(View.GONE);
			}
			switch (msg.what)
			{
				// Reply code 0 means success: the caller gets result code 1002 and the id of the
				// rejected message. The toast uses the application context because the activity
				// finishes right after.
				case 0:
					Intent intent = new Intent();
					intent.putExtra("id", msgId);
					RejectOpinionActivity.this.setResult(1002, intent);
					T.showShort(SSCApp.getInstance(), "审批成功");
					finish();
					break;
				// Code 2 carries an error string in msg.obj. Any other code only hides the
				// overlay.
				case 2:
					T.showShort(RejectOpinionActivity.this, (String) msg.obj);
					break;
			}
		}

	}
}
