/*
 * Shows groups, then departments, then staff as one flat list, working out each position's section
 * from cached counts. The constructor and setnewList compute the counts, and getCount returns
 * their sum. The first row of each section shows a header label. Staff rows show a two-character
 * avatar and a department name from the tenant's department map, which is fetched once at
 * construction. Tapping a staff row opens that person's profile.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class StaffListAdapter extends BaseAdapter{
	private Context mContext;
	private Handler mHandler;
	private LayoutProportion proportion;
	private ArrayList<Staff> staffs = new ArrayList<Staff>();
	private ArrayList<Dept> depts = new ArrayList<Dept>();
	private ArrayList<Group> groups = new ArrayList<Group>();
	/**
	 * When true, only the staff section's header is suppressed; the group and department headers
	 * still show.
	 */
	private boolean isHideDivider;
	/**
	 * Cached list sizes, where a null list counts as 0. For example, 2 groups, 3 departments and 5
	 * staff give count 10: positions 0–1 are groups, 2–4 departments and 5–9 staff.
	 */
	private int count,staffcount,deptcount,groupcount;
	private HashMap<String, Dept> deptHashMap;
	
	public StaffListAdapter(Context context,Handler handler,LayoutProportion proportion,ArrayList<Staff> list,ArrayList<Dept> deptlist,ArrayList<Group> grouplist) {
		this.mContext = context;
		this.mHandler = handler;
		this.proportion = proportion;
		this.staffs =list;
		this.depts = deptlist;
		this.groups=grouplist;
		if(this.staffs != null){
			this.staffcount+=this.staffs.size();
		}
		if(this.depts != null){
			this.deptcount+=this.depts.size();
		}
		if(this.groups != null){
			this.groupcount+=this.groups.size();
		}
		this.count = staffcount+deptcount+groupcount;
		// Used only for staff rows, to turn a department id into a display name.
		deptHashMap = SSCApp.getInstance().getDeptMap(SSCApp.getInstance().getTenant(), false);
	}
	
	public void setHideDivider(boolean hideDivider) {
		this.isHideDivider = hideDivider;
	}
	
	/**
	 * The counts are reset to zero before being added up again; otherwise each call would add to
	 * the old totals.
	 */
	public void setnewList(ArrayList<Staff> newList,ArrayList<Dept> deptlist,ArrayList<Group> grouplist){
		this.staffs = newList;
		this.depts = deptlist;
		this.groups=grouplist;
		this.staffcount = 0;
		this.deptcount = 0;
		this.groupcount = 0;
		if(this.staffs != null){
			this.staffcount+=this.staffs.size();
		}
		if(this.depts != null){
			this.deptcount+=this.depts.size();
		}
		if(this.groups != null){
			this.groupcount+=this.groups.size();
		}
		this.count = staffcount+deptcount+groupcount;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// This fresh holder is kept only when a row is inflated. A recycled row uses its tagged
		// holder instead.
		StaffViewHolder staffViewHolder = new StaffViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_stafflist,null);
			staffViewHolder.rl_item = (RelativeLayout)convertView.findViewById(R.id.rela_staff_item);
			staffViewHolder.cti_icon = (CircleTextImageView)convertView.findViewById(R.id.cti_face);
			staffViewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_staff_name);
			staffViewHolder.tv_department = (TextView)convertView.findViewById(R.id.tv_department);
			staffViewHolder.tv_divider = (TextView)convertView.findViewById(R.id.divider_text);
			convertView.setTag(staffViewHolder);
		}else{
			staffViewHolder = (StaffViewHolder)convertView.getTag();
		}
		initView(position,staffViewHolder);
		return convertView;
	}
	
	public void initView(int position,StaffViewHolder staffView){
		Group group = null;
		Dept dept = null;
		Staff s = null;
		// Resets visibility and the click listener, because a recycled row may have been a hidden
		// null-staff row or a clickable staff row. As a result, group and department rows cannot
		// be clicked.
		staffView.rl_item.setVisibility(View.VISIBLE);
		staffView.rl_item.setOnClickListener(null);
		if(position < groupcount){
			group = this.groups.get(position);
			// Only the very first row of the list carries the "群组" header.
			if(position==0){
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("群组");
			}else{
				staffView.tv_divider.setVisibility(View.GONE);
			}
			// Clears avatar text left over from a staff binding before showing the department
			// icon.
			staffView.cti_icon.setText("");
			staffView.cti_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dept_icon));
			staffView.tv_name.setText(group.getName());
			staffView.tv_department.setVisibility(View.GONE);
		}
		else if(position<(deptcount+groupcount)){
			// Offsets past the groups: with 2 groups, position 3 maps to department index 1.
			dept = this.depts.get(position-groupcount);
			// The header appears on the first department row, which is position groupcount.
			if(position==groupcount){
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("部门");
			}else{
				staffView.tv_divider.setVisibility(View.GONE);
			}
			staffView.cti_icon.setText("");
			staffView.cti_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dept_icon));
			staffView.tv_name.setText(dept.getName());
			staffView.tv_department.setVisibility(View.GONE);
		}
		else{
			// With 2 groups and 3 departments, position 5 maps to staff index 0.
			s = staffs.get(position-groupcount-deptcount);
			if(position == groupcount+deptcount && !isHideDivider){
				staffView.tv_divider.setVisibility(View.VISIBLE);
				staffView.tv_divider.setText("员工");
			}else{
				staffView.tv_divider.setVisibility(View.GONE);
			}
			// A null staff entry still takes up a position, but its whole row is hidden.
			if(s == null)
				staffView.rl_item.setVisibility(View.GONE);
			else{
				staffView.cti_icon.setTag(position);
				staffView.tv_name.setText(s.getName());
				// The avatar shows the last two characters of the name: "ABCD" gives "CD", and a
				// name of two characters or fewer is shown whole.
				String headerName = "";
				if(s.getName().length()>2)
					headerName = s.getName().substring(s.getName().length()- 2);
				else
					headerName = s.getName();
				// getColor is used as an index into SSCApp.osFaceImg, so it has to fall within
				// that array.
				staffView.cti_icon.setFillColorResource(SSCApp.osFaceImg[s.getColor()]);
				staffView.cti_icon.setText(headerName);
				staffView.cti_icon.setImageDrawable(null);
				// A department id that is not in the map shows an empty department label.
				Dept ds = deptHashMap.get(s.getDeptid());
				staffView.tv_department.setVisibility(View.VISIBLE);
				if (ds != null) {
					staffView.tv_department.setText(ds.getName());
				} else {
					staffView.tv_department.setText("");
				}
				// A new listener is made per bind so that it captures this row's staff object.
				staffView.rl_item.setOnClickListener(new ProfileListener(s));
			}
		}
	}
	
	private class StaffViewHolder{
		private  RelativeLayout rl_item;
		private CircleTextImageView cti_icon;
		private TextView tv_name,tv_department;
		private TextView tv_divider;
	}
	
	/**
	 * 点击查看某人基础信息
	 * */
	private class ProfileListener implements View.OnClickListener
	{

		private Staff staff;

		public ProfileListener(Staff staff)
		{
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			// Opens the profile screen with the staff object as the "staff" extra; a null staff
			// does nothing.
			if (this.staff != null)
			{
				Intent goselfIntent = new Intent(mContext, StaffInfoActivity.class);
				goselfIntent.putExtra("staff", this.staff);
				mContext.startActivity(goselfIntent);
			}
		}
	}
}
