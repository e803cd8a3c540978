/*
 * Binds search results for the staff-picking screen into one scrolling list with three sections in
 * a fixed order: groups, then departments, then staff. The three lists are flattened by index
 * offsets. Their sizes are cached in counters that getCount and initView both depend on. getView
 * inflates or recycles a row and hands it to initView. That method picks the section, draws the
 * header, the check state and the member count, and attaches click listeners. Those listeners flip
 * the checked flag on the model object and report the change to the hosting SelectStaffActivity,
 * which must be the adapter's context.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultAdapter extends BaseAdapter {

	private ArrayList<Staff> staffs = new ArrayList<Staff>();
	private Context mContext;
	private SelectStaffActivity mActivity;
	/**
	 * count is the cached total of the three section sizes and is what getCount returns, so it
	 * must be recomputed whenever any list is replaced, as the constructor and setnewList do.
	 */
	private int count, staffcount, deptcount,groupcount;
	private SSCApp app;
	private LayoutProportion lp;
	private boolean isHideDivider;
	private boolean hasSelf;
	private ArrayList<Dept> depts = new ArrayList<Dept>();
	private ArrayList<Group> groups = new ArrayList<Group>();
	private int selectType = 0;// 0为址簿模式,1为选择模式
	/**
	 * Maps a department id to its Dept, used only to show each staff row's department name.
	 */
	private HashMap<String, Dept> deptHashMap;

	public SearchResultAdapter(Context context, ArrayList<Staff> list,ArrayList<Dept> deptlist,ArrayList<Group> grouplist, boolean hasSelf) {
		mContext = context;
		// The cast means the context passed in must be a SelectStaffActivity, or construction
		// throws ClassCastException.
		mActivity = ((SelectStaffActivity) context);
		staffs = list;
		depts = deptlist;
		groups = grouplist;
		app = SSCApp.getInstance();
		lp = app.getProportion();
		this.hasSelf = hasSelf;
		if (staffs != null){
			staffcount += staffs.size();
		}
		if (depts != null){
			deptcount += depts.size();
		}
		if(groups != null){
			groupcount += groups.size();
		}
		// Example: 2 groups, 3 departments and 5 staff give count 10; a null list contributes 0.
		count = staffcount+deptcount+groupcount;
		// Loaded once here; setnewList replaces the result lists but not this map.
		deptHashMap = SSCApp.getInstance().getDeptMap(
				SSCApp.getInstance().getTenant(), false);
	}

	public void setHideDivider(boolean hide) {
		isHideDivider = hide;
	}

	/**
	 * Replaces all three result lists and redraws; any list may be null and then shows as an empty
	 * section.
	 */
	public void setnewList(ArrayList<Staff> str, ArrayList<Dept> newlist,ArrayList<Group> grouplist) {
		staffs = str;
		depts = newlist;
		groups = grouplist;
		// The counters are zeroed first because a null list skips its assignment below, and the
		// old size would otherwise survive.
		staffcount = deptcount = groupcount = 0;
		if (staffs != null){
			staffcount = staffs.size();
		}
		if (depts != null){
			deptcount = depts.size();
		}
		if (groups != null){
			groupcount = groups.size();
		}
		count = staffcount+deptcount+groupcount;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A fresh holder is discarded on the recycle path, where the one stored in the row's tag
		// is used instead.
		StaffViewHolder mStaffView = new StaffViewHolder();
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_searchlist, null);
			mStaffView.rl_item = (RelativeLayout) view.findViewById(R.id.rela_staff_item);
			mStaffView.rl_body = (RelativeLayout) view.findViewById(R.id.rela_staff_boty);
			mStaffView.cti_icon = (CircleTextImageView) view.findViewById(R.id.cti_face);
			mStaffView.tv_name = (TextView) view.findViewById(R.id.tv_staff_name);
			mStaffView.checkLay = (LinearLayout) view.findViewById(R.id.rl_right_check_lay);
			mStaffView.checkedImg = (ImageView) view.findViewById(R.id.rl_check_box);
			mStaffView.count = (TextView)view.findViewById(R.id.rl__member_count);
			mStaffView.tv_department = (TextView) view.findViewById(R.id.tv_department);
			mStaffView.tv_divider = (TextView) view.findViewById(R.id.divider_text);
			mStaffView.checkLay.setVisibility(View.VISIBLE);
			mStaffView.cti_icon.getLayoutParams().height = lp.face;
			mStaffView.cti_icon.getLayoutParams().width = lp.face;
			// Icon size comes from the app's proportion settings; the row body is 85 percent of
			// lp.itemH, e.g. 100 gives 85 after truncation.
			mStaffView.rl_body.getLayoutParams().height = (int) (lp.itemH * 0.85);
			view.setTag(mStaffView);
		}
		else {
			mStaffView = (StaffViewHolder) view.getTag();
		}
		// Binding runs for both new and recycled rows, so every visibility or listener a branch
		// sets must be reset by the other branches.
		initView(position, mStaffView);
	    return view;
	}
 
	public void initView(int position, StaffViewHolder staffView) {
		// Forced visible because a recycled row may have been hidden by a null staff entry
		// earlier.
		staffView.rl_item.setVisibility(View.VISIBLE);
		
	// Position ranges: [0, groupcount) are groups, then departments, then staff. With 2, 3 and 5
	// items, position 4 is department index 2 and position 6 is staff index 1.
	if (position < groupcount) {   //群组逻辑
			final Group group = groups.get(position);
			// 如果第一个群组
			if (position == 0) {
				// A section header appears only on the first row of its section.
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("群组");
			} else {
				staffView.tv_divider.setVisibility(View.GONE);
			}
			//是否选中
			if (group.isChecked()) {
				staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.list_checkbox_a));
			} else {
				staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.list_checkbox_n));
			}
			staffView.cti_icon.setVisibility(View.GONE);
			int count;
				count = calculateByGroup(group);
			 staffView.count.setText(""+count);
			 staffView.count.setVisibility(View.VISIBLE);
			// 设置图片
			 staffView.cti_icon.setText("");
			 staffView.cti_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dept_icon));
			staffView.tv_name.setText(group.getName());
			staffView.tv_department.setVisibility(View.GONE);
			// 点击事件(选中)
			staffView.rl_item.setOnClickListener(null);
			staffView.checkLay.setOnClickListener(new CheckOnclickByGroup(group, staffView));
		}
	else if(position < deptcount+groupcount){    //部门逻辑
			// Subtracting groupcount turns the list position into an index into depts.
			final Dept dept = depts.get(position - groupcount);
			// 如果第一个部门
			if (position == groupcount) {
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("部门");
			} else {
				staffView.tv_divider.setVisibility(View.GONE);
			}
			//是否选中
			if (dept.isChecked()) {
				staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.list_checkbox_a));
			} else {
				staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
						R.drawable.list_checkbox_n));
			}
			staffView.cti_icon.setVisibility(View.GONE);
			int count;
				count = calculateByDept(dept);
			 staffView.count.setText(""+count);
			 staffView.count.setVisibility(View.VISIBLE);
			// 设置图片
			staffView.cti_icon.setText("");
			 staffView.cti_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dept_icon));
			staffView.tv_name.setText(dept.getName());
			staffView.tv_department.setVisibility(View.GONE);
			// 点击事件(选中)
			staffView.rl_item.setOnClickListener(null);
			staffView.checkLay.setOnClickListener(new CheckOnclickByDept(dept, staffView));
		} 
		else {    //人员逻辑
			// 成员数据
			Staff s = staffs.get(position - groupcount - deptcount);
			// Only the staff header can be suppressed through setHideDivider; group and department
			// headers always show.
			if (position == groupcount+deptcount && !isHideDivider) {
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("员工");
			}else{
				staffView.tv_divider.setVisibility(View.GONE);
			}
			// 成员信息内容显示
			if (s == null)
				staffView.rl_item.setVisibility(View.GONE);
			else {
				staffView.cti_icon.setTag(position);
				staffView.tv_name.setText(s.getName());
				// 是否选中
				if (s.isChecked()) {
					staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.list_checkbox_a));
				} else {
					staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.list_checkbox_n));
				}
				staffView.count.setVisibility(View.GONE);
				// 设置图片
				String iconText;
				// The icon shows the last two characters of the name, e.g. "Chen Li" gives "Li";
				// names of two characters or fewer are shown whole.
				if (s.getName().length() > 2)
					iconText = s.getName().substring(s.getName().length() - 2);
				else
					iconText = s.getName();
				staffView.cti_icon.setVisibility(View.VISIBLE);
				// s.getColor() is used as an index into SSCApp.osFaceImg, so it must lie within
				// that array.
				staffView.cti_icon.setFillColorResource(SSCApp.osFaceImg[s.getColor()]);
				staffView.cti_icon.setText(iconText);
				staffView.cti_icon.setImageDrawable(null);
				// A staff whose department id is not in the map gets a blank department line.
				Dept dept = deptHashMap.get(s.getDeptid());
				staffView.tv_department.setVisibility(View.VISIBLE);
				if(dept != null){
				staffView.tv_department.setText(dept.getName());
				} else {
				staffView.tv_department.setText("");
				}
				// 点击事件(选中)
				staffView.rl_item.setOnClickListener(new CheckOnclick(s, staffView));
				staffView.checkLay.setOnClickListener(new CheckOnclick(s, staffView));
			}
		}
	}

	// 筛选条件，判断是否显示,根据部门
	private int calculateByDept(Dept subDept) {
		int count = 0;
		if(subDept.getSubDept().size()>0){
			for(int i=0; i< subDept.getSubDept().size(); i++){
				count += calculateByDept(subDept.getSubDept().get(i));
			}
		}
		ArrayList<Staff> list = subDept.getSubStaffs();
		for (int i = 0; i < list.size(); i++) {
			Staff s = list.get(i);
			// 如果是自己
			if (s.getId().equals(app.getSelfId())) {
				if (hasSelf) //如果显示自己
					count++;
			} else {
				count++;
			}
		}
		return count;
	}
	
	// 筛选条件，判断是否显示，并计算数量  根据群组
	private int calculateByGroup(Group group) {
		int count = 0;
		ArrayList<Staff> list;
		if (mActivity.isManager) {
			list = group.getEnableStaff();
		} 
		else {
			list = group.getSubStaff();
		}
		if(list.size()>0){
		for (int i = 0; i < list.size(); i++) {
			Staff s = list.get(i);
			// 如果是自己
			if (s.getId().equals(app.getSelfId())) {
				if (hasSelf) //如果显示自己
					count++;
			} else {
				count++;
			}
		}
		}
		return count;
	}

	/**
	 * Holds the looked-up child views of one row and is stored in that row's tag for reuse.
	 */
	private class StaffViewHolder {
		private RelativeLayout rl_item, rl_body;
		private CircleTextImageView cti_icon;
		private LinearLayout checkLay;
		private ImageView checkedImg;
		private TextView tv_name,count,tv_department, tv_divider;
	}
	  
	/**
	 * Opens the staff detail screen with the staff passed as a serializable extra; a null staff
	 * does nothing.
	 */
	private class ProfileListener implements View.OnClickListener { // 个人信息

		private Staff staff;
			
		public ProfileListener(Staff staff){
		    this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			if (staff != null) {
				Intent goselfIntent = new Intent(mContext, StaffInfoActivity.class);
				goselfIntent.putExtra("staff", staff);
				mContext.startActivity(goselfIntent);
			}
		}
	}

	class CheckOnclick implements View.OnClickListener {

		Staff staff;
		StaffViewHolder staffView;

		public CheckOnclick(Staff staff, StaffViewHolder staffView) {
			this.staff = staff;
			this.staffView = staffView;
		}

		@Override
		public void onClick(View v) {
			// In mode 0 the click toggles the staff in place; the icon is updated right away, and
			// notifyDataSetChanged redraws the other rows.
			if (selectType == 0) {//址簿选择模式
				if (staff.isChecked()) {  //去掉人员
					staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.list_checkbox_n));
					staff.setChecked(false);
					notifyDataSetChanged();
					// Removal goes through a ChooseBean of type 1 keyed by staff id. The activity
					// then clears the checks of the staff's departments and splits any checked
					// group containing the staff.
					ChooseBean bean = new ChooseBean();
					bean.setId(staff.getId());
					bean.setStaff(staff);
					bean.setType(1);
					mActivity.removeMember(bean);
					mActivity.removeDeptCheck(staff);//把该人员所在的部门或父级部门选中都去掉状态
					mActivity.disassembleGroup(staff,null);//该人员从群组成员存在时拆分该群组，所有人员添加，该人员该去除
				} else {   //添加人员
					staffView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.list_checkbox_a));
					staff.setChecked(true);
					notifyDataSetChanged();
					mActivity.addMember(staff);
				}
				// Runs after both add and remove, so the activity's select-all state follows each
				// click.
				mActivity.calculateCheckAllByStaffs();
			} else {//输入自定义人员选择
					// In any other mode the clicked staff and the mode go back to the caller with
					// result code -1, which is Activity.RESULT_OK. The screen then closes with a
					// slide-right animation.
					mActivity.hideInputMethod();
					Intent intent = new Intent();
					intent.putExtra("staff", staff);
					intent.putExtra("type", selectType);
					mActivity.setResult(-1, intent);
					mActivity.finish();
					mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	}
	
	class CheckOnclickByDept implements View.OnClickListener {

		Dept department;
		StaffViewHolder deptView;

		public CheckOnclickByDept(Dept department, StaffViewHolder deptView) {
			this.department = department;
			this.deptView = deptView;
		}

		@Override
		public void onClick(View v) {
			if (selectType == 0) {//址簿选择模式
				// The department's full staff list is read from the app-wide map for the current
				// permission level; a missing entry counts as zero and shows a toast instead of
				// toggling.
				ArrayList<Staff> list = null;
				int size = 0;
				if (mActivity.isManager) // 如果是管理权限
					list = app.manageDeptAllStaffMap.get(department.getId());
				else
					list = app.deptAllStaffMap.get(department.getId());
				if (list != null)
				size = list.size();
				if(size > 0){
					if (department.isChecked()) {  //去掉人员
						deptView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.list_checkbox_n));
						department.setChecked(false);
						notifyDataSetChanged();
						mActivity.removeMemberByDept(department);
					} else {   //添加人员
						deptView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.list_checkbox_a));
						department.setChecked(true);
						notifyDataSetChanged();
						mActivity.addMemberByDept(department);
					}
				}
				else {
					T.show(mActivity,"没有可选人员", 1);
				}
				// Recalculated even when nothing was toggled because the department had no staff.
				mActivity.calculateCheckAllByStaffs();
			} 
		}
	}
	
	// 点击事件(选中)
	class CheckOnclickByGroup implements View.OnClickListener {

		Group group;
		StaffViewHolder groupView;

		public CheckOnclickByGroup(Group group, StaffViewHolder groupView) {
			this.group = group;
			this.groupView = groupView;
		}

		@Override
		public void onClick(View v) {
			if (selectType == 0) {//址簿选择模式
				// The check requires a non-empty getSubStaff even on manager screens, where the
				// displayed count uses getEnableStaff instead.
				if(group.getSubStaff()!=null && group.getSubStaff().size()>0){
					if (group.isChecked()) {  //去掉群组
						groupView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.list_checkbox_n));
						group.setChecked(false);
						notifyDataSetChanged();
						mActivity.removeMemberByGroup(group);
					} else {   //添加群组
						groupView.checkedImg.setBackgroundDrawable(mContext.getResources().getDrawable(
								R.drawable.list_checkbox_a));
						group.setChecked(true);
						notifyDataSetChanged();
						mActivity.addMemberByGroup(group);
					}
				}
				else {
					T.show(mActivity,"没有可选人员", 1);
				}
				mActivity.calculateCheckAllByStaffs();
			} 
		}
	}
}
