/*
 * Shows a message template's text with its #…# placeholder fields filled by fixed sample values,
 * and offers one action chosen by the "fromtype" extra. Mode 0 labels the button for re-editing.
 * Mode 1 saves the raw text as a new template through MessageModifyFormatTask. Mode 2 reads the
 * sending extras and shows a send button only when sensitive words are present. onCreate reads the
 * extras for that mode and builds the preview, then initView binds the views and initEvent wires
 * the buttons. A save reply reaches SaveFormatHandler, which toasts, sets a result code and closes
 * the screen.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.messagetemplate.task.MessageModifyFormatTask;

import java.util.ArrayList;

/**
 * 消息格式详细内容
 */
public class MessageTemplateDetailActivity extends Activity {
	/**
	 * Equals Activity.RESULT_OK (-1); paired with RESULT_SAVEFAILD, which is 1, so a caller's
	 * onActivityResult can tell the two outcomes apart.
	 */
	public static final int RESULT_SAVESUCCESS = RESULT_OK;
	public static final int RESULT_SAVEFAILD = 1;
	private RelativeLayout rl_title;// 标题
	private RelativeLayout rl_body;// 主界面布局---标题下面
	private RelativeLayout rl_goBack;
	private ImageView iv_goBack;
	private RelativeLayout rl_content;// 消息界面布局
	private LinearLayout rl_btn;// 按钮界面布局
	private RelativeLayout rl_baffle;// 遮挡界面，显示进度条
	private RelativeLayout rl_progress; // 进度条
	private RelativeLayout rl_botttom;// 底部布局
	private TextView tv_titleText;
	private TextView tv_content;// 内容界面
	private Button btn_confirm;
	private Button btn_cancel;

	private SSCApp app;
	private LayoutProportion lp;

	/**
	 * Set in modes 0 and 2; in mode 2 it stays null when the "id" extra is absent.
	 */
	private String formatId; // 消息格式id
	private String content; // 内容
	private String changeContent;
	/**
	 * Read only in mode 1 and passed unchanged to createFormat.
	 */
	private boolean isShare;// 是否是共享格式
	/**
	 * These lists are filled only in mode 2 and only when their extra exists; otherwise they stay
	 * null.
	 */
	private ArrayList<String> deptList;
	private ArrayList<String> staffList;
	private ArrayList<String> groupList;
	private ArrayList<String> audits;
	private ArrayList<String> sensitiveWords;
	private int action;
	private boolean isSave;

	/**
	 * Selects the mode; an absent extra means mode 0.
	 */
	private int fromType = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		fromType = getIntent().getIntExtra("fromtype", 0);
		// The "content" extra must be present, since getPreviewContent reads it without a null
		// check.
		content = getIntent().getStringExtra("content");
		// Only the preview is displayed; the unchanged content is what saveFormat sends.
		changeContent = getPreviewContent(content);
		if (fromType == 0) {
			formatId = getIntent().getStringExtra("id");
		} else if (fromType == 1) {
			isShare = getIntent().getBooleanExtra("isshare", false);
		} else if (fromType == 2) {
			if (getIntent().hasExtra("deptlist")) {
				deptList = getIntent().getStringArrayListExtra("deptlist");
			}
			if (getIntent().hasExtra("stafflist")) {
				staffList = getIntent().getStringArrayListExtra("stafflist");
			}
			if (getIntent().hasExtra("grouplist")) {
				groupList = getIntent().getStringArrayListExtra("grouplist");
			}
			if (getIntent().hasExtra("audits")) {
				audits = getIntent().getStringArrayListExtra("audits");
			}
			if (getIntent().hasExtra("id")) {
				formatId = getIntent().getStringExtra("id");
			} else {
				formatId = null;
			}
			// Read without a hasExtra check, and initEvent calls size() on it in mode 2, so
			// callers using that mode must supply the extra.
			sensitiveWords = getIntent().getStringArrayListExtra(
					"sensitivewords");
			action = getIntent().getIntExtra("action", 0);
			isSave = getIntent().getBooleanExtra("issave", false);
		}
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goBack = (RelativeLayout) findViewById(R.id.rl_goback);
		iv_goBack = (ImageView) findViewById(R.id.iv_back);
		rl_body = (RelativeLayout) findViewById(R.id.rl_body);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
		rl_btn = (LinearLayout) findViewById(R.id.ll_btn);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progressbar);
		rl_botttom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_titleText = (TextView) findViewById(R.id.tv_title_text);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(changeContent);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		initProportion();
		initEvent();
	}

	/**
	 * 比例适配
	 */
	private void initProportion() {
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goBack.getLayoutParams().height = lp.title_backH;
		iv_goBack.getLayoutParams().width = lp.title_backW;
		btn_confirm.getLayoutParams().height = lp.submitH;
		btn_confirm.getLayoutParams().width = lp.submitW;
		btn_cancel.getLayoutParams().height = lp.submitH;
		btn_cancel.getLayoutParams().width = lp.submitW;
	}

	/**
	 * 事件初始化
	 */
	private void initEvent() {
		rl_goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				MessageTemplateDetailActivity.this.onBackPressed();
				MessageTemplateDetailActivity.this.finish();
			}
		});

		// In all three modes the progress bar and cancel button are hidden and only the confirm
		// button's label and listener differ. Any other fromType leaves both buttons as laid out.
		switch (fromType) {
		case 0:
			// 由详情进入，编辑模式。
			btn_confirm.setText("重新编辑");
			rl_progress.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
			break;
		case 1:
			// 新建消息模板进入，可保存。
			btn_confirm.setText("保存");
			rl_progress.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					saveFormat();
				}
			});
			break;
		case 2:
			// 发送消息进入。
			btn_confirm.setText("发送");
			rl_progress.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			// With no sensitive words the confirm button is hidden, so mode 2 then offers no
			// action on this screen.
			if (sensitiveWords.size() > 0) {
				// 如果有敏感词汇，就显示按钮
				btn_confirm.setVisibility(View.VISIBLE);
				btn_confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

					}
				});
			} else {
				btn_confirm.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 保存格式
	 */
	private void saveFormat() {
		MessageModifyFormatTask mmfTask = new MessageModifyFormatTask(this,
				new SaveFormatHandler(), null);
		// The raw content is saved, not the preview, so the #…# placeholders are stored as typed.
		mmfTask.createFormat(content, isShare);
	}

	/**
	 * 获取预览内容
	 * 
	 * @param originContent
	 *            原始内容
	 * @return 预览后的内容
	 */
	private String getPreviewContent(String originContent) {
		// Each known marker is replaced at every occurrence by a fixed sample value; unknown
		// markers are left as written. The checks test the original text, and no sample value
		// contains a marker, so the order of the replacements does not change the result. Example:
		// "#称谓#您好" becomes "先生您好". Both #称谓# and #性别# map to the same sample.
		String changeContent = originContent;
		// 替换姓名
		if (originContent.indexOf("#姓名#") != -1) {
			changeContent = changeContent.replace("#姓名#", "张三");
		}
		// 替换称谓
		if (originContent.indexOf("#称谓#") != -1) {
			changeContent = changeContent.replace("#称谓#", "先生");
		}
		// 替换职位
		if (originContent.indexOf("#职位#") != -1) {
			changeContent = changeContent.replace("#职位#", "设计师");
		}
		// 替换生日
		if (originContent.indexOf("#生日#") != -1) {
			changeContent = changeContent.replace("#生日#", "7月4日");
		}
		// 替换性别
		if (originContent.indexOf("#性别#") != -1) {
			changeContent = changeContent.replace("#性别#", "先生");
		}
		// 替换电话
		if (originContent.indexOf("#电话#") != -1) {
			changeContent = changeContent.replace("#电话#", "13333333333");
		}
		// 替换部门
		if (originContent.indexOf("#部门#") != -1) {
			changeContent = changeContent.replace("#部门#", "研发部");
		}
		// 替换邮箱
		if (originContent.indexOf("#邮箱#") != -1) {
			changeContent = changeContent.replace("#邮箱#", "sample@mail.example");
		}
		return changeContent;
	}

	/**
	 * 保存格式handler
	 * 
	 */
	private class SaveFormatHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 means saved and what 2 carries the failure text in obj; both finish with a
			// distinct result code. Any other what is ignored and the screen stays open.
			switch (msg.what) {
			case 0:
				// 保存成功
				Toast.makeText(MessageTemplateDetailActivity.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_SAVESUCCESS);
				finish();
				break;
			case 2:
				// 保存失败
				Toast.makeText(MessageTemplateDetailActivity.this,
						(String) msg.obj, Toast.LENGTH_SHORT).show();
				setResult(RESULT_SAVEFAILD);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
