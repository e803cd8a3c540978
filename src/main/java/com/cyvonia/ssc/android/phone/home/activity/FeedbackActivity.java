/*
 * Collects up to 200 characters of feedback and submits them through FeedbackCommitTask.
 * Navigation bar messages reach naviHandler: 1 hides the keyboard and closes the activity, and 2
 * checks the text and starts the task. The task reports back to commitHandler, which clears
 * isCommiting and hides the waiting overlay. isCommiting stops a second submission while one is
 * still running. A TextWatcher keeps the remaining-character label in step with the field.
 */
package com.cyvonia.ssc.android.phone.home.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.NavigationViewCommon;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;
import com.cyvonia.ssc.android.phone.home.task.FeedbackCommitTask;
import com.cyvonia.ssc.android.phone.utils.EmojiFilter;

public class FeedbackActivity extends Activity {

	private final String TITLE_FEEDBACK = "　意见反馈　";
	private final String COMMIT = "发送";

	private final String WORD_COUNT_DEFAULT = "200字以内";
	private final String TIP_EMPTY = "请输入反馈内容";
	private final String TIP_SUCCESS = "反馈成功";
	private final String TIP_FAIL = "反馈失败，请稍后再试";

	private final int MAX_WORD = 200;
	private NavigationViewCommon navView;
	private EditText feedbackEdt;
	private TextView wordCount;
	private RelativeLayout waitLay;

	/**
	 * Set to true only when a task starts and back to false only in commitHandler. If the task
	 * never posts a message, later sends stay blocked.
	 */
	private boolean isCommiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
		setListener();
	}

	private void setListener() {
		// setFilters replaces the whole filter list, so only EmojiFilter and the length limit apply to this field.
		feedbackEdt.setFilters(new InputFilter[] { new EmojiFilter(),
				new InputFilter.LengthFilter(MAX_WORD) });
		feedbackEdt.addTextChangedListener(new FeedbackOnChangeListener());
	}

	private void initView() {
		LayoutProportion lp = SSCApp.getInstance().getProportion();
		RelativeLayout naviLay = (RelativeLayout) findViewById(R.id.navigation_layout);
		navView = new NavigationViewCommon(this, naviHandler, null,
				TITLE_FEEDBACK);
		naviLay.addView(navView);
		navView.showRightTv(COMMIT);

		feedbackEdt = (EditText) findViewById(R.id.feedback);
		wordCount = (TextView) findViewById(R.id.word_count);
		wordCount.setText(WORD_COUNT_DEFAULT);
		waitLay = (RelativeLayout) findViewById(R.id.wait_layout);
		WaitingForView waitView = new WaitingForView(this, null);
		waitLay.addView(waitView);
		// The field is at least 30% of the layout height, e.g. layoutH 1000 gives a 300 px
		// minimum.
		feedbackEdt.setMinHeight((int) (lp.layoutH * 0.3));
	}

	/**
	 * 导航栏事件监听
	 */
	private Handler naviHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Helper.hideInputMethod(FeedbackActivity.this, feedbackEdt);
				// 返回
				finish();
				break;
			case 2:
				// The overlay is shown before the checks, so every early return below has to hide
				// it again.
				waitLay.setVisibility(View.VISIBLE);
				if (isCommiting) {
					// 阻止多次提交
					waitLay.setVisibility(View.GONE);
					return;
				}
				String feedback = feedbackEdt.getText().toString();
				if (StringUtil.isEmpty(feedback)) {
					T.showLong(FeedbackActivity.this, TIP_EMPTY);
					waitLay.setVisibility(View.GONE);
					return;
				} else {
					Helper.hideInputMethod(FeedbackActivity.this, feedbackEdt);
				}
				// 提交反馈
				isCommiting = true;
				// The result goes to commitHandler rather than this handler, so isCommiting is
				// only cleared there.
				FeedbackCommitTask task = new FeedbackCommitTask(
						FeedbackActivity.this, commitHandler, null);
				task.exe(feedback);
				break;
			}
		}
	};

	/**
	 * 提交事件监听
	 */
	private Handler commitHandler = new Handler() {
		// Runs for any result code: it clears the flag and the overlay first, so any outcome
		// allows a new submission.
		public void handleMessage(Message msg) {
			isCommiting = false;
			waitLay.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				T.showShort(FeedbackActivity.this, TIP_SUCCESS);
				finish();
				break;
			// Code 2 expects msg.obj to be a String message. Codes other than 0 and 2 show
			// nothing, and the page stays open.
			case 2:
				T.showLong(FeedbackActivity.this, (String) msg.obj);
				break;
			}
			waitLay.setVisibility(View.GONE);
		}
	};

	private class FeedbackOnChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			String feedback = editable.toString();
			if (StringUtil.isEmpty(feedback)) {
				wordCount.setText(WORD_COUNT_DEFAULT);
			} else {
				// Shows the characters left, e.g. 150 characters typed gives "50". The length
				// filter keeps the count from going below 0.
				wordCount.setText(String
						.valueOf(MAX_WORD - feedback.length()));
			}
		}
	}

}
