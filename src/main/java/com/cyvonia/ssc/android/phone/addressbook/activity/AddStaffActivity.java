/*
 * Reuses AddDeptActivity's flow to add a staff member, swapping in its own layout, its own
 * remembered department and its own submit.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.view.View;
import android.widget.EditText;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.task.AddStaffTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.T;

/**
 * 添加员工：填写姓名、手机号码、选择所在部门，成功后以 AddressBookActivity.ADD_SUCCESS 返回
 */
public class AddStaffActivity extends AddDeptActivity {

	@Override
	protected int layoutId() {
		return R.layout.activity_add_staff;
	}

	@Override
	protected String lastDept() {
		return app.getLastParentDeptOfStaff();
	}

	@Override
	protected void saveLastDept(String id) {
		app.setLastParentDeptOfStaff(id);
	}

	@Override
	protected void submit(String name) {
		// edt_phone is looked up on each submit because the parent binds only its own views, so
		// the staff layout must contain it.
		String phone = ((EditText) findViewById(R.id.edt_phone)).getText().toString().trim();
		if (name.length() == 0) {
			T.showShort(this, "姓名不能为空");
		} else if (!Helper.isMobileNO(phone)) {
			T.showShort(this, "请输入正确的手机号码");
		} else if (StringUtil.isEmpty(parentId)) {
			T.showShort(this, "请选择所在部门");
		} else {
			rl_baffle.setVisibility(View.VISIBLE);
			new AddStaffTask(this, handler, null).addStaff(name, phone, parentId);
		}
	}
}
