/*
 * Shows the profile of the staff member passed in the "staff" extra. onCreate inflates the layout
 * into the base activity's body and fills the avatar, name and department. It then starts
 * QueryExtendTask for the member's extra fields while baffleLayer covers the screen. The task
 * answers through handler, which shows an error string for what 101, adds one RowView per field
 * for what 1, and hides baffleLayer either way. A bottom bar leading to SendMessageActivity
 * appears only when the member's department has an entry in app.manageDeptMap.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Extend;
import com.cyvonia.ssc.android.phone.addressbook.bean.RowBean;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.task.QueryExtendTask;
import com.cyvonia.ssc.android.phone.addressbook.view.RowView;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.base.view.NavigationBaseActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;

import java.util.ArrayList;

/**
 * 
 * 人员详细信息界面
 * 
 *
 */
public class StaffInfoActivity extends NavigationBaseActivity {
	private ScrollView mScrollView;
	private RelativeLayout faceLay;
	private LinearLayout rowLay;

	/** 头像 */
	private CircleTextImageView face;
	/** 名字 */
	private TextView nameTv;
	/** 部门 */
	private TextView deptTv;
	/** 性别 */
	private TextView genderTv;
	/** 年龄 */
	private TextView ageTv;
	/** 职务 */
	private TextView dutyTv;

	private Staff staff;

	private SSCApp app;
	//不管代码自动适配
	private LayoutProportion lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initHead and query, since both rely on the views it looks up,
		// and the handler's initRow appends to rowLay.
		super.onCreate(savedInstanceState);
		app = SSCApp.getInstance();
		lp = app.getProportion();
		staff = (Staff) this.getIntent().getSerializableExtra("staff");
		initView();
		initHead();
		query();
		initBotton();
		initEvent();
	}
	/**
	 * 查询人员扩展信息
	 */
	private void query() {
		
		// Without a staff extra no query is started and baffleLayer is not shown.
		if (staff != null) {
			baffleLayer.setVisibility(View.VISIBLE);
			QueryExtendTask task = new QueryExtendTask(this, handler, null);
			task.query(staff.getId());
		}
	}

	private void initEvent() {
		// Opens the message screen with type 3 and the same staff object, sliding in from the
		// left.
		bottomLay.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StaffInfoActivity.this, SendMessageActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("staff", staff);
				StaffInfoActivity.this.startActivity(intent);
				StaffInfoActivity.this.overridePendingTransition(
                        R.anim.push_left_in, R.anim.push_left_out);
			}

		});
	}

	private void initBotton() {
		/**
		 * 管理员才可进行
		 */
		 Dept dept = staff != null ? app.manageDeptMap.get(staff.getDeptid()) : null;
		 // The bar is added only when the member's department id has an entry in manageDeptMap;
		 // otherwise bottomLay is left untouched.
		 if (dept != null) {
			bottomLay.setBackgroundResource(R.drawable.bottom_bg_x);
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.staffinfo_bottom, null);
			bottomLay.addView(layout);
			bottomLine.setVisibility(View.GONE);
			bottomLay.setVisibility(View.VISIBLE);
		}
	}

	private void initHead() {
		if (staff != null) {
			String headerName;
			// Avatar text is the last two characters of the name, so a three-character name drops
			// its first character; names of two characters or fewer are shown whole.
			if (staff.getName().length() > 2) {
				headerName = staff.getName().substring(staff.getName().length() - 2);
			} else {
				headerName = staff.getName();
			}
			// staff.getColor() is used directly as an index into SSCApp.osFaceImg, so it must lie
			// within that array.
			face.setFillColorResource(SSCApp.osFaceImg[staff.getColor()]);
			face.setText(headerName);
			face.setImageDrawable(null);
			face.getLayoutParams().height = lp.profile_face;
			face.getLayoutParams().width = lp.profile_face;
			nameTv.setText(staff.getName());
			// Looked up in the tenant's department map; if the id is absent the department field
			// keeps its layout text.
			Dept dept = app.getDeptMap(app.getTenant(), false).get(
					staff.getDeptid());
			if (dept != null) {
				deptTv.setText(dept.getName());
			}
		}

	}

	/**
	 * 显示人员扩展信息
	 */
	private void initRow(ArrayList<Extend> extendlist) {
		// Each Extend becomes a RowBean of title and content, and rows are appended to rowLay in
		// list order.
		ArrayList<RowBean> list = new ArrayList<RowBean>();
		for (int i = 0; i < extendlist.size(); i++) {
			Extend extend = extendlist.get(i);
			RowBean bean = new RowBean(extend.title, extend.content);
			list.add(bean);
		}
		for (int i = 0; i < list.size(); i++) {
			RowBean bean = list.get(i);
			RowView row = new RowView(this, app, bean);
			rowLay.addView(row);
		}
	}

	private void initView() {
		mScrollView = (ScrollView) LayoutInflater.from(this).inflate(
				R.layout.activity_staff_info, null);
		body.addView(mScrollView, Helper.fillparent);
		faceLay = (RelativeLayout) mScrollView.findViewById(R.id.staff_face_layout);
		rowLay = (LinearLayout) mScrollView.findViewById(R.id.staff_row_layout);

		face = (CircleTextImageView) mScrollView.findViewById(R.id.staff_face);
		nameTv = (TextView) mScrollView.findViewById(R.id.staff_name);
		genderTv = (TextView) mScrollView.findViewById(R.id.staff_gender);
		ageTv = (TextView) mScrollView.findViewById(R.id.staff_age);
		deptTv = (TextView) mScrollView.findViewById(R.id.staff_department);
		dutyTv = (TextView) mScrollView.findViewById(R.id.staff_duty);
		title.setText("个人资料");
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 101 carries a message string shown as a long toast; what 1 carries the Extend
			// list, and a null or empty list adds no rows.
			switch (msg.what) {
			case 101:
				T.show(StaffInfoActivity.this, (String) msg.obj, Toast.LENGTH_LONG);
				break;
			case 1: {
				ArrayList<Extend> list = (ArrayList<Extend>) msg.obj;
				if (list != null && list.size() > 0) {
					initRow(list);
				}
			}
			break;
			}
			// Runs for every message, so the overlay set in query is removed on success and on
			// error alike.
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};

}
