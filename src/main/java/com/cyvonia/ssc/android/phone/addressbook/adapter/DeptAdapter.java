/*
 * Adapts one level of a department tree for a list view, listing the current department's
 * sub-departments first and its staff after them. Tapping a department row descends a level: it
 * notifies the host handler, pushes the department onto the breadcrumb list deptLine, saves the
 * scroll offset and redraws. gobackPreLeve pops one level and restores that offset, so each
 * descent and each return must stay paired. Long-pressing a staff row opens a bottom dialog whose
 * choices come back through actionHandler to start a messaging or profile screen.
 */
package com.cyvonia.ssc.android.phone.addressbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.view.BottomDialog;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeptAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Together these two lists are the rows shown now: getCount, getItemViewType and initDept all
	 * index departments first and staff after them.
	 */
	private ArrayList<Dept> currDeptList = null;
	private ArrayList<Staff> currStaffList = null;
	private Dept currDeptment;
	/**
	 * Breadcrumb path from the root to the shown department; its last entry is always the current
	 * level after a tap or a go-back.
	 */
	private ArrayList<Dept> deptLine = null;
	/**
	 * Flat lists of every staff member and department, filtered by id only in goToLevel; tap
	 * navigation uses the tree's child lists instead.
	 */
	private ArrayList<Staff> StaffList =null;
	private ArrayList<Dept> deptList =null;
	private HashMap<String, String> deptMap = null;
	private LayoutProportion proportion;
	private Handler handler;
	private boolean jumpFlag = false;
	// Type总共有两种，部门与联系人
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	// 消息给联系人快捷弹框
	private BottomDialog groupDoalog;
	private ArrayList<Staff> selectedStaffs;
	private int contextType = 0;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Latest scroll index and pixel offset, set by the host before a tap so DeptOnclick can save
	 * them.
	 */
	private int stop_position;
	private int stop_top;
	private XListView mListView = null;
	/**
	 * Parallel stacks of saved scroll states, one pushed per descent and one popped per go-back.
	 */
	private ArrayList<Integer> stopPos = null;
	private ArrayList<Integer> stopTop = null;
	
	public ArrayList<Dept> getDeptLine() {
		return deptLine;
	}

	public ArrayList<Staff> getSelectedStaffs() {
		return selectedStaffs;
	}

	public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
		this.selectedStaffs = selectedStaffs;
	}

	public int getContextType() {
		return contextType;
	}

	public void setContextType(int contextType) {
		this.contextType = contextType;
	}

	public Dept getCurrDeptment() {
		return currDeptment;
	}

	/**
	 * Copies the entries into a new list, so later edits to the caller's list do not change the
	 * breadcrumb.
	 */
	public void setDeptLine(ArrayList<Dept> depts) {
		deptLine = new ArrayList<>();
		for (int i = 0; i < depts.size(); i++) {
			deptLine.add(depts.get(i));
		}
	}

	public void setCurrDeptList(ArrayList<Dept> currDeptList) {
		this.currDeptList = currDeptList;
	}

	public ArrayList<Dept> getCurrDeptList() {
		return currDeptList;
	}

	public void setCurrDeptment(Dept currDeptment) {
		this.currDeptment = currDeptment;
	}

	public void setStop_position(int stop_position) {
		this.stop_position = stop_position;
	}

	public void setStop_top(int stop_top) {
		this.stop_top = stop_top;
	}

	/**
	 * The first department in deptList is taken as the root; with no departments the adapter
	 * starts at an empty placeholder so getCount returns 0 instead of failing.
	 */
	public DeptAdapter(Context context, ArrayList<Staff> staffList, ArrayList<Dept> deptList,
			LayoutProportion proportion, HashMap<String, String> deptMap, XListView mListView, Handler handler) {
		this.context = context;
		this.StaffList = staffList;
		this.deptList = deptList;
		this.proportion = proportion;
		this.handler = handler;
		this.deptMap = deptMap;
		this.mListView = mListView;
		
		stopPos = new ArrayList<>();
		stopTop = new ArrayList<>();
		if(deptList != null && deptList.size() > 0){
			currDeptment = deptList.get(0);
			currDeptList = currDeptment.getSubDept();
			DeptSet.sort(currDeptList);
			currStaffList = currDeptment.getSubStaffs();
		}else{
			currDeptment = new Dept();
			currDeptList = new ArrayList<>();
			currStaffList = new ArrayList<>();
		}
		
		// The breadcrumb starts with only the root, which gobackPreLeve never pops while at least
		// one level has been entered.
		deptLine = new ArrayList<>();
		// 顶级结构Line初始化为当前部门
		deptLine.add(currDeptment);
	}

	@Override
	public int getCount() {
		//返回联系人和部门的总数
		return currDeptList.size() + currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/* 这个函数返回一共有多少种布局
     * 默认情况下, 这里只返回了 1
     * 当一个ListView加载多个布局文件时(比如这里), 需要重写此函数
     */
    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from handing a staff row's recycled view to a department
        // position, which would break the tag cast in getView.
        return VIEW_TYPE;
    }

    /* 用来判断返回的该Item(对应ListView)到底是属于那个布局类型的
     * 默认情况下, 这里只需要返回 0 即可
     * 当一个ListView加载多个布局文件时(比如这里), 需要重写此函数
     */
    @Override
    public int getItemViewType(int position) {
    	//判断点击位置 小于部门个数则为部门，否则为联系人
		int value;
		if (position < currDeptList.size()) {
			value = TYPE_1;
		} else {
			value = TYPE_2;
		}
		return value;
    }

	public void notifyData() {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeptView deptView = null;
		StaffView staffView = null;
		//拿到视图类型
		int type = getItemViewType(position);
		// A new row is inflated and its holder stored as the tag; a recycled row reuses its
		// holder, which is safe because recycling is done per view type.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			switch (type) {
			case TYPE_1:
				//如是单位就加载部门的布局文件
				convertView = inflater.inflate(R.layout.listview_department, parent, false);
				deptView = new DeptView();
				deptView.tv_name = (TextView) convertView.findViewById(R.id.tv_department_name);
				deptView.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_dept_item);
				deptView.orga_lay = (RelativeLayout) convertView.findViewById(R.id.orga_lay);
				deptView.orgaLine = (View) convertView.findViewById(R.id.orga_line);
				// Row height is 85% of the shared item height, e.g. itemH 120 gives 102 pixels.
				deptView.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85);
				deptView.dept_member_count = (TextView) convertView.findViewById(R.id.dept_member_count);
				convertView.setTag(deptView);
				break;
			case TYPE_2:
				//如是联系人就加载联系人的布局文件
				convertView = inflater.inflate(R.layout.listview_staff, parent, false);
				staffView = new StaffView();
				staffView.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
				staffView.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
				staffView.tv_jobnumber = (TextView) convertView.findViewById(R.id.tv_job_number);
				staffView.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
				staffView.rela_item = (RelativeLayout) convertView
						.findViewById(R.id.rela_staff_item);
				staffView.checkedImg = (ImageView) convertView
						.findViewById(R.id.org_check_box);
				staffView.partingLine = (View) convertView
						.findViewById(R.id.orga_parting_line);
				staffView.iv_face.getLayoutParams().height = proportion.face;
				staffView.iv_face.getLayoutParams().width = proportion.face;
				staffView.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85);
				convertView.setTag(staffView);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				
				deptView = (DeptView) convertView.getTag();
				break;
			case TYPE_2:
				
				staffView = (StaffView) convertView.getTag();
				break;
			}
		}
		// Binding is separate from inflation, so recycled and new rows are filled the same way.
		initDept(type, position, deptView, staffView);
		return convertView;
	}

	//递归计算当前部门下的联系人数量
	private int calculateSubStaffNum(Dept subDept){
		// Sums non-deleted staff over the whole subtree: a department with 2 staff, one of them
		// deleted, and a child with 3 active staff gives 1 + 3 = 4.
		int staffNum = 0;
		//遍历部门下的联系人列表 只计算未删除状态
		if(subDept.getSubStaffs().size() > 0){
			staffNum += getNoStopStaff(subDept.getSubStaffs());
		}
		//有子部门 循环子部门调用计算
		if(subDept.getSubDept().size() > 0){
			for (int i = 0; i < subDept.getSubDept().size(); i++) {
				if(subDept.getSubDept().get(i).getSubDept().size() >= 0){
					staffNum += calculateSubStaffNum(subDept.getSubDept().get(i));
				}
			}
		}
		return staffNum;
	}
	
	//只计算未删除状态的联系人数
	private int getNoStopStaff(ArrayList<Staff> list){
		int number = 0;
		for (int i = 0; i < list.size(); i++) {
			if(!list.get(i).isDelete()){
				number++;
			}
		}
		//返回计算结果
		return number;
	}
	
	//初始化数据
	public void initDept(int type, int position, DeptView deptView,
			StaffView staffView) {
		switch (type) {
		//部门
		case TYPE_1:
			//拿到部门集合中当前位置的对象
			Dept d = (Dept) currDeptList.get(position);
			int deptNum = 0;
			//递归计算部门下的联系人数
			deptNum += calculateSubStaffNum(d);
			deptView.dept_member_count.setText(deptNum + "");
			//设置部门名称
			deptView.tv_name.setText(d.getName().toString());
			//设置点击事件
			deptView.rela_item.setOnClickListener(new DeptOnclick(d));
			break;
		//联系人
		case TYPE_2:
			//拿到联系人集合中当前位置的对象
			Staff staff = (Staff) currStaffList.get(position
					- currDeptList.size());
			if (staff == null) {
				//如果不存在联系人，隐藏相应布局
				staffView.rela_item.setVisibility(View.GONE);
				// A null entry leaves its row hidden and skips the rest of the binding.
				break;
			} else {
				//存在联系人
				//给头像控件设置position
				staffView.iv_face.setTag(position);
				//设置点击事件
				//长按事件
				staffView.rela_item.setOnLongClickListener(new StaffOnLongclick(staff));
				//短按事件
				staffView.rela_item.setOnClickListener(new StaffOnlick(staff));
				staffView.iv_face.setOnClickListener(new StaffOnlick(staff));
			}
			//设置联系人名称
			staffView.tv_name.setText(staff.getName());
			//设置联系人所在部门
			if(deptMap != null){
				staffView.tv_department.setText(deptMap.get(staff
								.getDeptid()));
			}
			
			String headerName;
			// The avatar text is the last two characters of the name, e.g. "ABCD" gives "CD"; a
			// name of two characters or fewer is used whole.
			if(staff.getName().length() > 2){
				headerName = staff.getName().substring(
						staff.getName().length() - 2);
			} else{
				headerName = staff.getName();
			}
			//设置头像背景颜色
			staffView.iv_face.setFillColorResource(SSCApp.osFaceImg[staff.getColor()]);
			//设置头像为联系人姓名最后两个字所组成的文本形式
			staffView.iv_face.setText(headerName);
			//为头像控件设置初始位置
			staffView.iv_face.setTag(position);
			//根据联系人所在部门文字长度的不同，控制Textview的显示范围
			TextPaint p = staffView.tv_department.getPaint();
			// The department text is measured after it is set, so the width check uses the text
			// this row shows.
			int textLength = (int) p.measureText(staffView.tv_department
					.getText().toString());
			// Text wider than 40% of the screen is clamped to 30%: on a 1080-pixel screen, a label
			// over 432 pixels gets a 324-pixel box.
			if (textLength > (int) (proportion.screenW * 0.4)) {
				staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
			} else {
				staffView.tv_department.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			// Hidden staff keep their position and still count toward getCount; only the row is
			// collapsed. Visibility is reset both ways because rows are recycled.
			if(staff.isHide()){
				//隐藏的联系人不显示
				staffView.rela_item.setVisibility(View.GONE);
			}else{
				staffView.rela_item.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	//选择头像的长按事件
	private void showAvatarDialog(Staff staff) {
		// The dialog reports the chosen action through actionHandler with the staff as msg.obj.
		groupDoalog = new BottomDialog(context,R.style.Dialog, actionHandler);
		groupDoalog.setStaff(staff,false);
		Window window = groupDoalog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		groupDoalog.show();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		// Width and gravity are applied after show(), making the dialog span the full display
		// width at the bottom.
		WindowManager.LayoutParams lp = groupDoalog.getWindow().getAttributes();
		lp.gravity=Gravity.BOTTOM;
		lp.width = display.getWidth();
		window.setAttributes(lp);
	}
	
	// 联系人的头像长按后，处理弹出dialog中选择的操作
	private Handler actionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Staff staff = (Staff) msg.obj;

			switch (msg.what) {
			// Messaging is allowed only when the staff's department is in the app's manageDeptMap;
			// otherwise a toast refuses it.
			case 0:
				Dept dept = SSCApp.getInstance().manageDeptMap.get(staff.getDeptid());
				if(dept != null){
					Intent intent = new Intent();
					intent.setClass(context,SendMessageActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("staff", staff);
					context.startActivity(intent);
				}else{
					T.show(context, "没有权限向该员工发送短信", Toast.LENGTH_LONG);
				}
				break;
			// Same profile launch and slide animation as a plain tap on the row.
			case 3:
				Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
				toProfileIntent.putExtra("staff", staff);
				context.startActivity(toProfileIntent);
				
				if (context instanceof Activity) {
					((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	//点击单位返回上层，新上一层的所有信息，更新数据源
	public void gobackPreLeve() {
		// Needs at least two breadcrumb entries and a saved scroll state: with [A, B, C], C is
		// removed and B at index 1 becomes current.
		int size = deptLine.size();
		deptLine.remove(size - 1);
		currDeptment = (Dept) deptLine.get(size - 2);
		currDeptList = currDeptment.getSubDept();
		currStaffList = currDeptment.getSubStaffs();
		this.notifyDataSetChanged();
		// The scroll is restored only after the data change, so the list has the parent level's
		// rows before it moves.
		moveToLastPosition();
	}

	//跳转至某一层级，更新数据源
	public void goToLevel(Dept dept) {
		currDeptment = dept;
		currDeptList = (ArrayList<Dept>) getCurrDepts(currDeptment);
		currStaffList = (ArrayList<Staff>) getCurrStaffs(currDeptment);
		this.notifyDataSetChanged();
	}
	
	//获取当前部门的联系人
	private List<Staff> getCurrStaffs(Dept dept) {
		List<Staff> newMember = new ArrayList<Staff>();
		for (int i = 0; i < StaffList.size(); i++) {
			// A staff member belongs to the level when its department id equals the department's
			// id.
			if (StaffList.get(i).getDeptid().equals(dept.getId())) {
				newMember.add(StaffList.get(i));
			}
		}
		return newMember;
	}

	//移除顶部链接部门
	public void removeTopDept(List<Dept> deptRemoveList) {
		// Removes every breadcrumb entry equal to one in the argument.
		deptLine.removeAll(deptRemoveList);
	}
    //单位路线置空
	public void clearTop() {
		deptLine.clear();
	}
	//获取当前部门下的子部门
	private List<Dept> getCurrDepts(Dept dept) {
		List<Dept> newDept = new ArrayList<Dept>();
		for (int i = 0; i < deptList.size(); i++) {
			// Sub-departments are those whose parent id equals this department's id.
			if (deptList.get(i).getSuperId().equals(dept.getId())) {
				newDept.add(deptList.get(i));
			}
		}
		return newDept;
	}

	//移除选择列表中的联系人
	public void removeMemberByBottomGrid(Staff member) {
		// Unchecking changes the shared Staff object, and the refresh redraws any row bound to it.
		member.setChecked(false);
		this.notifyDataSetChanged();
	}

	class DeptView {
		TextView tv_name, dept_member_count;
		RelativeLayout rela_item, orga_lay;
		View orgaLine;
	}

	class StaffView {
		CircleTextImageView iv_face;
		ImageView checkedImg;
		TextView tv_name;
		TextView tv_jobnumber;
		TextView tv_department;
		RelativeLayout rela_item;
		RelativeLayout groupAndNavigation;
		View partingLine;
	}

	//部门点击事件
	class DeptOnclick implements View.OnClickListener {
		Dept dept;

		public DeptOnclick(Dept dept) {
			this.dept = dept;
		}

		@Override
		public void onClick(View v) {
			// The click lands on the inner row layout, so the parent's tag shows whether this is a
			// department row.
			View itemView = (View) v.getParent();
			Object tag = itemView.getTag();
			//布局转成自定义View
			if (tag instanceof DeptView) {
				//将选中部门覆盖当前部门
				currDeptment = dept;
				//建立消息 用于更新顶部链接部门资源
				Message message = Message.obtain();
				// arg1 is the breadcrumb size before the new department is added, which is the
				// index it is about to take.
				message.what = 257;
				message.arg1 = deptLine.size();
				message.obj = currDeptment;
				//发送消息
				handler.sendMessage(message);
				//为当前部门的部门集合和联系人集合赋值
				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				//将当前部门加入顶部链接部门资源
				deptLine.add(currDeptment);
				// The scroll state saved here is the one moveToLastPosition restores when this
				// level is left.
				stopPos.add(stop_position);
				stopTop.add(stop_top);
				notifyDataSetChanged();
				if(mListView != null){
					// A new level always opens scrolled to the top.
					mListView.setSelectionFromTop(0, 0);
				}
			}
		}
	}
	
	//移动下拉列表到上次停留的位置
	private void moveToLastPosition(){
		// A zero delay posts the scroll to run after the current message, once the list has
		// handled notifyDataSetChanged.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Restores the most recent saved position, then pops it so the stacks stay matched
				// with deptLine.
				mListView.setSelectionFromTop(stopPos.get(stopPos.size() - 1), stopTop.get(stopTop.size() - 1));
				stopPos.remove(stopPos.size() -1);
				stopTop.remove(stopTop.size() -1);
			}
		}, 0);
	}

	//联系人单位部分的选择框，目前已经不用
	class CheckOnclick implements View.OnClickListener {
		Staff staff;
		StaffView staffView;

		public CheckOnclick(Context context, Staff staff,
				StaffView staffView) {
			this.staff = staff;
			this.staffView = staffView;
		}

		@Override
		public void onClick(View v) {
			
		}
	}
	
	//联系人点击事件
	private class StaffOnlick implements View.OnClickListener{
		private Staff staff;
		public StaffOnlick(Staff staff){
			this.staff = staff;
		}
		@Override
		public void onClick(View v) {
			// 跳转至“个人资料”
			Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
			toProfileIntent.putExtra("staff", staff);
			context.startActivity(toProfileIntent);
			
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	//联系人长按事件
	private class StaffOnLongclick implements View.OnLongClickListener{
		private Staff staff;
		public StaffOnLongclick(Staff staff){
			this.staff = staff;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// 长按头像显示快捷菜单
			showAvatarDialog(staff);
			// Returning true consumes the long press, so lifting the finger does not also fire
			// the click listener on the same row.
			return true;
		}
	}


	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	public boolean isJumpFlag() {
		return jumpFlag;
	}

	public void setJumpFlag(boolean jumpFlag) {
		this.jumpFlag = jumpFlag;
	}
}
