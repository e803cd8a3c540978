/*
 * Runs an add form: onCreate picks a default parent department, initView binds views and click
 * handlers, and submit validates input before showing the overlay and starting the task with the
 * shared handler. The handler hides the overlay and either finishes with ADD_SUCCESS or shows the
 * error. layoutId, lastDept, saveLastDept and submit are the hooks a subclass overrides.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.task.AddDeptTask;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;

/**
 * 添加部门：填写部门名称、选择上级部门，成功后以 AddressBookActivity.ADD_SUCCESS 返回。
 * AddStaffActivity 沿用此表单，换成员工的布局与提交。
 */
public class AddDeptActivity extends Activity {

	private static final int SELECT_DEPT = 1;
	protected SSCApp app;
	private LayoutProportion lp;
	private RelativeLayout rl_title, rl_goback, rl_parent;
	protected RelativeLayout rl_baffle;
	private ImageView iv_goback;
	private EditText edt_name;
	private TextView tv_parent, tv_confirm;
	/** 上级部门ID（添加员工时为所在部门ID） */
	protected String parentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		// The layout comes from the layoutId hook, so a subclass's layout must still contain every
		// id initView looks up, or findViewById returns null and initView fails.
		setContentView(layoutId());
		app = SSCApp.getInstance();
		lp = app.getProportion();
		// 默认上次选择的上级部门，没有时取第一个可管理的部门
		parentId = lastDept();
		// The first key depends on managedeptIdMap's iteration order; if both sources are empty,
		// parentId stays empty and submit refuses to send.
		if (StringUtil.isEmpty(parentId) && !app.managedeptIdMap.isEmpty()) {
			parentId = app.managedeptIdMap.keySet().iterator().next();
		}
		initView();
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
		iv_goback = (ImageView) findViewById(R.id.iv_back);
		rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
		rl_baffle.addView(new WaitingForView(this));
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent_dept);
		edt_name = (EditText) findViewById(R.id.edt_name);
		tv_parent = (TextView) findViewById(R.id.tv_parent_dept);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goback.getLayoutParams().height = lp.title_backH;
		iv_goback.getLayoutParams().width = lp.title_backW;
		// If parentId has no entry in deptNameMap, get returns null and the label shows empty.
		tv_parent.setText(app.deptNameMap.get(parentId));

		rl_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(parentId)) {
					T.showShort(AddDeptActivity.this, "没有可管理的部门");
					return;
				}
				Intent intent = new Intent(AddDeptActivity.this, SelectDeptAtManageActivity.class);
				// The current parentId is sent under the key deptid, and the picker's choice comes
				// back under the same key in onActivityResult.
				intent.putExtra("deptid", parentId);
				startActivityForResult(intent, SELECT_DEPT);
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed, so an entry of only spaces counts as empty in submit.
				submit(edt_name.getText().toString().trim());
			}
		});
	}

	protected int layoutId() {
		return R.layout.activity_add_dept;
	}

	protected String lastDept() {
		return app.getLastParentDeptOfDept();
	}

	protected void saveLastDept(String id) {
		app.setLastParentDeptOfDept(id);
	}

	protected void submit(String name) {
		if (name.length() == 0) {
			T.showShort(this, "部门名称不能为空");
		} else if (StringUtil.isEmpty(parentId)) {
			T.showShort(this, "请选择上级部门");
		} else {
			rl_baffle.setVisibility(View.VISIBLE);
			new AddDeptTask(this, handler, null).addDept(name, parentId);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a SELECTDEPT_SUCCESS result changes parentId; any other result keeps the previous
		// choice.
		if (requestCode == SELECT_DEPT && resultCode == SelectDeptAtManageActivity.SELECTDEPT_SUCCESS) {
			parentId = data.getStringExtra("deptid");
			tv_parent.setText(app.deptNameMap.get(parentId));
		}
	}

	/** 0 添加成功（部门树或员工列表已更新），2 失败（obj为原因） */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The overlay is hidden for every message, including what codes other than 0 and 2,
			// which are otherwise ignored.
			rl_baffle.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// Only a successful add remembers the parent, so the next form opens with it
				// through lastDept.
				saveLastDept(parentId);
				setResult(AddressBookActivity.ADD_SUCCESS);
				finish();
				break;
			case 2:
				T.showShort(AddDeptActivity.this, (String) msg.obj);
				break;
			}
		}
	};
}
