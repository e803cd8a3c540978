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
import com.cyvonia.ssc.android.phone.addressbook.task.AddStaffTask;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SystemBarUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.WaitingForView;

/**
 * 添加员工：填写姓名、手机号码、选择所在部门，成功后以 AddressBookActivity.ADD_SUCCESS 返回
 */
public class AddStaffActivity extends Activity {

	private static final int SELECT_DEPT = 1;
	private SSCApp app;
	private LayoutProportion lp;
	private RelativeLayout rl_title, rl_goback, rl_baffle, rl_dept;
	private ImageView iv_goback;
	private EditText edt_name, edt_phone;
	private TextView tv_dept, tv_confirm;
	/** 所在部门ID */
	private String deptId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SystemBarUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_staff);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		// 默认上次选择的部门，没有时取第一个可管理的部门
		deptId = app.getLastParentDeptOfStaff();
		if (StringUtil.isEmpty(deptId) && !app.managedeptIdMap.isEmpty()) {
			deptId = app.managedeptIdMap.keySet().iterator().next();
		}
		initView();
	}

	private void initView() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_goback = (RelativeLayout) findViewById(R.id.rl_goback);
		iv_goback = (ImageView) findViewById(R.id.iv_back);
		rl_baffle = (RelativeLayout) findViewById(R.id.rl_baffle);
		rl_baffle.addView(new WaitingForView(this));
		rl_dept = (RelativeLayout) findViewById(R.id.rl_parent_dept);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		tv_dept = (TextView) findViewById(R.id.tv_parent_dept);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		rl_title.getLayoutParams().height = lp.titleH;
		iv_goback.getLayoutParams().height = lp.title_backH;
		iv_goback.getLayoutParams().width = lp.title_backW;
		tv_dept.setText(app.deptNameMap.get(deptId));

		rl_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl_dept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(deptId)) {
					T.showShort(AddStaffActivity.this, "没有可管理的部门");
					return;
				}
				Intent intent = new Intent(AddStaffActivity.this, SelectDeptAtManageActivity.class);
				intent.putExtra("deptid", deptId);
				startActivityForResult(intent, SELECT_DEPT);
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = edt_name.getText().toString().trim();
				String phone = edt_phone.getText().toString().trim();
				if (name.length() == 0) {
					T.showShort(AddStaffActivity.this, "姓名不能为空");
				} else if (!Helper.isMobileNO(phone)) {
					T.showShort(AddStaffActivity.this, "请输入正确的手机号码");
				} else if (StringUtil.isEmpty(deptId)) {
					T.showShort(AddStaffActivity.this, "请选择所在部门");
				} else {
					rl_baffle.setVisibility(View.VISIBLE);
					new AddStaffTask(AddStaffActivity.this, handler, null).addStaff(name, phone, deptId);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_DEPT && resultCode == SelectDeptAtManageActivity.SELECTDEPT_SUCCESS) {
			deptId = data.getStringExtra("deptid");
			tv_dept.setText(app.deptNameMap.get(deptId));
		}
	}

	/** 0 添加成功（员工列表已更新），2 失败（obj为原因） */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rl_baffle.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				app.setLastParentDeptOfStaff(deptId);
				setResult(AddressBookActivity.ADD_SUCCESS);
				finish();
				break;
			case 2:
				T.showShort(AddStaffActivity.this, (String) msg.obj);
				break;
			}
		}
	};
}
