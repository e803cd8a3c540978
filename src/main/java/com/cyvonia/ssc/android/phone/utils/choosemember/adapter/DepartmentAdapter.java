/*
 * Feeds one department level of a member picker into a list: sub-departments first, then that
 * department's staff, each with its own row layout and view holder. Clicking a department row
 * pushes it onto the breadcrumb stack deptLine and saves the list's scroll position on the
 * parallel stopPos/stopTop stacks, then shows that department's children. gobackPreLeve and
 * choiceLeve pop those stacks to return to an ancestor and restore where the list was. Checkbox
 * taps toggle the checked flag on the shared Staff and Dept objects and report each change to the
 * owning SelectStaffActivity. In single-select mode a staff tap instead returns that staff as the
 * activity result.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;
import com.cyvonia.ssc.android.phone.utils.choosemember.db.ChooseDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能：通讯录，部门适配器
 */
public class DepartmentAdapter extends BaseAdapter {
	//当前部门的List
	private ArrayList<Dept> currDeptList=null;
	//当前人员的List
	private ArrayList<Staff> currStaffList=null;
	//部门层次集合
	private ArrayList<Dept> deptLine=null;
	//所有的业务员列表
	private ArrayList<Staff> StaffList=null;
	//所有的部门列表
	private ArrayList<Dept> deptList=null;
	//部门Map
	private HashMap<String,String> deptMap=null;
	private Context context;
	private SSCApp app;
	private LayoutProportion proportion;
	//父Activity
	private SelectStaffActivity mActivity;
	//接收部门变化消息的Handler
	private Handler handler;
	private String message;
	//跳转标志
	private boolean jumpFlag=false;
	//listview
	private XListView mListView;
	//被选中的人员
	private ArrayList<Staff> selectedStaffs;
	//是否显示自己
	private boolean hasSelf;
	
	//视图类型总数，外加2种布局
	final int VIEW_TYPE = 2;  
    //用来标识两种布局，从0开始  
    final int TYPE_1 = 0;  
    /**
     * getItemViewType returns TYPE_1 for department rows and TYPE_2 for staff rows. VIEW_TYPE must
     * equal the number of these types so the list recycles a row only into a position of the same
     * type, which the holder casts in getView rely on.
     */
    final int TYPE_2 = 1;  
	// 当前界面的部门
	private Dept currDeptment;
	//最近选择记录
	private ChooseDB recentlyDB;
	//不可点击时的提示
	private String toastTip;
	//添加类型
	private int contextType=2;
	//返回上一级时恢复列表位置的记录
	private ArrayList<Integer> stopPos=null;
	/**
	 * stopPos and stopTop are parallel stacks with one entry per department entered. Each entry
	 * holds the first visible item and its top offset, taken from stop_position and stop_top just
	 * before the move, so entry i is the position inside deptLine level i.
	 */
	private ArrayList<Integer> stopTop=null;
	/**
	 * This is the scroll position DeptOnclick pushes. It is only as current as the owner's last
	 * calls to setStop_position and setStop_top.
	 */
	private int stop_position;
	/**
	 * selectType 0 means multi-select with visible checkboxes. 1 means single-select, where
	 * checkboxes are hidden and tapping a staff row finishes the activity with that staff.
	 */
	public int getSelectType() {
		return selectType;
	}

	public void setSelectType(int selectType) {
		this.selectType = selectType;
	}

//选择类型（0：多选。1：单选）
	private int selectType = 0;
	/**
	 * 部门层次集合
	 */
	public ArrayList<Dept> getDeptLine() {
		return deptLine;
	}
	public ArrayList<Staff> getSelectedStaffs() {
		return selectedStaffs;
	}	
	public void setSelectedStaffs(ArrayList<Staff> selectedStaffs) {
		this.selectedStaffs = selectedStaffs;
	}
	public Dept getCurrDeptment() {
		return currDeptment;
	}
	/**
	 * Copies the elements into a new list, so later pushes and pops on the breadcrumb do not
	 * change the caller's list; the Dept objects themselves are shared.
	 */
	public void setDeptLine(ArrayList<Dept> deptLine) {
		this.deptLine = new ArrayList<Dept>();
		for(int i=0;i<deptLine.size();i++){
			this.deptLine.add(deptLine.get(i));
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
	/**
	 * Replaces the shown level without touching deptLine or the scroll stacks and without
	 * refreshing, so the caller must call notifyData for the list to change.
	 */
	public void setCurrDeptment(Dept currDeptment,ArrayList<Dept> currDeptList,ArrayList<Staff> currStaffList){
		this.currDeptment = currDeptment;
		this.currDeptList=currDeptList;
		this.currStaffList=currStaffList;
	}
	public void setStop_position(int stop_position) {
		this.stop_position = stop_position;
	}

	public void setStop_top(int stop_top) {
		this.stop_top = stop_top;
	}

	private int stop_top;
	/**
	 * The context must be a SelectStaffActivity, since it is cast to one. The first element of
	 * deptList becomes the root level, and its tree children are shown. With a null or empty
	 * deptList the adapter starts with empty lists and an empty breadcrumb.
	 */
	public DepartmentAdapter(Context context,
			ArrayList<Staff> staffList,ArrayList<Dept> deptList,
			SSCApp app,HashMap<String,String> deptMap,Handler handler,boolean hasSelf) {
		super();
		this.app=app;
		this.context=context;
		this.handler=handler;
		this.mActivity = (SelectStaffActivity) context;
		this.StaffList = staffList;
		this.deptList=deptList;
		this.proportion=this.app.getProportion();
		this.deptMap=deptMap;
		this.mListView = mListView;
		this.hasSelf=hasSelf;
		currDeptList=new ArrayList<Dept>();
		currStaffList=new ArrayList<Staff>();
		deptLine=new ArrayList<Dept>();
		stopPos=new ArrayList<Integer>();
		stopTop=new ArrayList<Integer>();
		//初始化
		if(deptList!=null && deptList.size()>0){
			//获取当前部门为顶级部门
			currDeptment = deptList.get(0);
			//获取当前部门的子部门
			currDeptList = currDeptment.getSubDept();
			//获取当前部门下的人员
			currStaffList = currDeptment.getSubStaffs();
			//放到部门层次集合中去
			deptLine.add(currDeptment);
		}
		// Recent single-select choices are stored per tenant of the app.
		recentlyDB=new ChooseDB(context,app.getTenant());
	}
	
	/**
	 * 设置消息
	 */
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}	

	public void setCantClickable(String toastTip) {
		this.toastTip = toastTip;
	}

	@Override
	public int getCount() {
		// Department rows come first, then staff rows. With 3 sub-departments and 5 staff the
		// count is 8: positions 0 to 2 are departments, and positions 3 to 7 map to staff indexes
		// 0 to 4.
		return currDeptList.size()+currStaffList.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
    //返回所有的布局数 
	@Override
    public int getViewTypeCount() {  
        return VIEW_TYPE;  
    }
	/**
	 * 指定索引指向的视图的类型 
	 * @param position
	 */
	@Override
    public int getItemViewType(int position) {
		//部门
        if (position<currDeptList.size()) {  
            return TYPE_1;  
        //员工
        } else {  
            return TYPE_2;  
        }  
    } 

	public void notifyData(){
		notifyDataSetChanged();
	}
	@Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		DeptView deptView=null;
		StaffView staffView=null;
		// Remembers the hosting list so DeptOnclick and the delayed scroll restores can reposition
		// it. Until a row has been drawn, mListView is still null.
		if(parent instanceof XListView){
			mListView=(XListView) parent;
		}
		int type = getItemViewType(position);  
		//查看历史view是否可以复用
		if(convertView == null){  
             //获取view
             LayoutInflater inflater = LayoutInflater.from(context);
             switch(type){  
             case TYPE_1:
            	 convertView = inflater.inflate(R.layout.listview_department, parent, false);
            	 deptView=new DeptView();
            	 deptView.tv_name = (TextView) convertView.findViewById(R.id.tv_department_name);
            	 
            	 deptView.rela_item=(RelativeLayout)convertView.findViewById(R.id.rela_dept_item);
            	 deptView.orga_lay=(RelativeLayout)convertView.findViewById(R.id.orga_lay);
            	 deptView.member_count=(TextView)convertView.findViewById(R.id.dept_member_count);
            	 deptView.orgaLine=convertView.findViewById(R.id.orga_line);
            	 deptView.rigthLay=(LinearLayout)convertView.findViewById(R.id.department_rigth_lay);
            	 deptView.checkedImg=(ImageView)convertView.findViewById(R.id.org_check_box);
            	 // Row height is 85% of the shared standard item height, so department and staff
            	 // rows match.
            	 deptView.rela_item.getLayoutParams().height=(int) (proportion.itemH*0.85);
            	 convertView.setTag(deptView);
                 break;  
             case TYPE_2:  
            	 convertView = inflater.inflate(R.layout.listview_staff, parent, false);
            	 staffView=new StaffView();
            	 staffView.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
    			 staffView.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
    			 staffView.tv_code = (TextView) convertView.findViewById(R.id.tv_job_number);
    			 staffView.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
    			 staffView.rela_item=(RelativeLayout)convertView.findViewById(R.id.rela_staff_item);
    			 staffView.checkedImg=(ImageView)convertView.findViewById(R.id.org_check_box);
    			 staffView.partingLine=convertView.findViewById(R.id.orga_parting_line);
    			 staffView.iv_face.getLayoutParams().height=proportion.face;
    			 staffView.iv_face.getLayoutParams().width=proportion.face;
    			 staffView.rela_item.getLayoutParams().height=(int) (proportion.itemH*0.85);	
    			 convertView.setTag(staffView);
                 break;  
             }  
		}else{
			 // A recycled view has the same type as this position, so its tag holds the holder set
			 // when it was inflated.
			 switch (type) {  
		     case TYPE_1:   
                 deptView = (DeptView) convertView.getTag();
                 break;  
             case TYPE_2:  
            	 staffView = (StaffView) convertView.getTag();
                 break;  
             }  
		}
		// Only the holder matching type is non-null here, and initDept reads only that one.
		initDept(type, position,deptView,staffView);
		return convertView;
	}

	/**
	 * Counts all staff in the department's subtree recursively, leaving out the current user
	 * unless hasSelf is set. Example: a department with 2 staff, one of them the user, plus a
	 * child department with 3 staff gives 5 with hasSelf and 4 without. The tree is walked on
	 * every bind.
	 */
	private int calculateSubStaffNum(Dept subDept){
		int num = 0;
		if(subDept.getSubDept().size()>0){
			for(int i=0;i<subDept.getSubDept().size();i++){
				num+=calculateSubStaffNum(subDept.getSubDept().get(i));
			}
		}
		ArrayList<Staff> staffs=subDept.getSubStaffs();
		for(int i=0;i<staffs.size();i++){
			Staff staff=staffs.get(i);
			if(staff.getId().equals(app.getSelfId())){
				if(hasSelf){ 
					num++;
				}
			 }else{
				 num++;
			 }
		}
		return num;
	}

	/**
	 * 根据获取的不同的view来赋值
	 * @param type
	 * @param position
	 * @param deptView
	 * @param staffView
	 */
	public void initDept(int type,int position,DeptView deptView,StaffView staffView){
		Staff staff = null;
		Dept dept = null;
		switch(type){  
		case TYPE_1://部门
			dept = currDeptList.get(position);
			Log.e("current dep", dept.getName());
			deptView.tv_name.setText(dept.getName().toString());
			int sub_count=calculateSubStaffNum(dept);
			deptView.member_count.setText(sub_count+"");			
			// Listeners are rebuilt on each bind because a recycled row may now show a different
			// department.
			deptView.rela_item.setOnClickListener(new DeptOnclick(dept));
			
			if(dept.isChecked()){
				deptView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
			}else{
				deptView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
			}

			// Single-select hides the department checkbox, so whole-department selection is
			// offered only in multi-select.
			if(selectType==1){
				deptView.checkedImg.setVisibility(View.GONE);
			}else{
				deptView.checkedImg.setVisibility(View.VISIBLE);
			}

			// One listener serves both the checkbox and the right-hand area, so tapping either
			// toggles the whole department.
			CheckOnclickByDept checkClick=new CheckOnclickByDept(context,dept,deptView);
			deptView.checkedImg.setOnClickListener(checkClick);
			
			deptView.rigthLay.setOnClickListener(checkClick);
			break;
		case TYPE_2://人员
			// Staff rows follow the department rows, so the staff index is the position minus the
			// number of departments.
			staff=currStaffList.get(position-currDeptList.size());
			//设置position
			staffView.iv_face.setTag(position);
			// When the user's own record must not appear, its row is collapsed rather than
			// removed, so getCount still includes it.
			if(!hasSelf){
				if(app.getSelfId().equals(staff.getId())){
					staffView.rela_item.setVisibility(View.GONE);
				}else{
					staffView.rela_item.setVisibility(View.VISIBLE);
				}
			}
			
			if(staff.isChecked()){
				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
			}else{
				staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
			}
			staffView.rela_item.setOnClickListener(new CheckOnclick(context,staff,staffView));

			if(selectType==1){
				staffView.checkedImg.setVisibility(View.GONE);
			}else{
				staffView.checkedImg.setVisibility(View.VISIBLE);
			}
			
			staffView.tv_name.setText(staff.getName());
			staffView.tv_department.setText(deptMap.get(staff.getDeptid()));
            // The avatar shows at most the last two characters of the name; a three-character name
            // ABC shows BC.
            String name=staff.getName();
    	    if(name.length()>2){
    	    	name=name.substring(name.length()-2);
    	    }
			staffView.iv_face.setText(name);
			// getColor is used as an index into SSCApp.osFaceImg, so it must lie within that
			// array's bounds.
			staffView.iv_face.setFillColorResource(SSCApp.osFaceImg[staff.getColor()]);
			staffView.iv_face.setImageDrawable(null);
	
			// Long department labels are capped. If the measured text is wider than 40% of the
			// screen, the label is fixed at 30% of the screen width; otherwise it wraps its
			// content. On a 1080-pixel screen, a label over 432 pixels is set to 324 pixels.
			TextPaint paint=staffView.tv_department.getPaint();
			int textLength=(int) paint.measureText(staffView.tv_department.getText().toString());
			if(textLength>((int) (proportion.screenW*0.4))){
				staffView.tv_department.getLayoutParams().width=(int) (proportion.screenW*0.3);
			}else{
				staffView.tv_department.getLayoutParams().width=ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
	}
	/**
	 * View holder for a department row, stored as the row view's tag.
	 */
	class DeptView{
		ImageView checkedImg;
		LinearLayout rigthLay;
		View orgaLine;
		TextView tv_name;
		TextView member_count;
		RelativeLayout rela_item;
		RelativeLayout orga_lay;
	}

	/**
	 * View holder for a staff row, stored as the row view's tag.
	 */
	class StaffView{
		View partingLine;
		ImageView checkedImg;
		TextView tv_name;
		TextView tv_code;
		TextView tv_department;	
		CircleTextImageView iv_face;
		RelativeLayout rela_item;
	}
	
	/**
	 * 点击部门进入下级部门
	 * @param dept 　下级部门
	 */
	public void goToLevel(Dept dept){
		// Unlike the click path, this builds the level by filtering the flat lists by parent id
		// instead of using the tree's children. It leaves deptLine and the scroll stacks
		// unchanged.
		currDeptment=dept;
		currDeptList=(ArrayList<Dept>) getCurrDepts(currDeptment);
		currStaffList=(ArrayList<Staff>) getCurrStaffs(currDeptment);
		
		notifyDataSetChanged();
	}
	
	/**
	 * 获取下级人员
	 * @param dept
	 * @return
	 */
	private List<Staff> getCurrStaffs(Dept dept){
		// Linear scan of every staff, keeping those whose department id equals dept's id. Only
		// direct members are returned, not members of sub-departments.
		List<Staff> currStaff=new ArrayList<Staff>();
		for(int i=0;i<StaffList.size();i++){
			if(StaffList.get(i).getDeptid().equals(dept.getId()))
				currStaff.add(StaffList.get(i));
		}
		return currStaff;
	}

	/**
	 * 获取下级部门
	 * @param dept
	 * @return
	 */
	private List<Dept> getCurrDepts(Dept dept){
		// Linear scan of all departments for those whose parent id equals dept's id, giving direct
		// children only.
		List<Dept> currDepts=new ArrayList<Dept>();
		for(int i=0;i<deptList.size();i++){
			if(deptList.get(i).getSuperId().equals(dept.getId()))
				currDepts.add(deptList.get(i));
		}
		return currDepts;
	}
	
	
	/**
	 * 部门层次集合删除部门
	 */
	public void removeTopDept(List<Dept> delDepts){
		// removeAll drops every breadcrumb entry equal to any listed department, including
		// repeated entries.
		deptLine.removeAll(delDepts);
	}
	
	/**
	 * 返回上一层级
	 */
	public void gobackPreLeve(){
		// Needs at least two levels. After the last level is dropped, the element at the old
		// size-2 index is now last and becomes current. Example: [root, A, B] becomes [root, A]
		// with A shown.
		int size=deptLine.size();
		deptLine.remove(size-1);
		currDeptment= deptLine.get(size-2);
		currDeptList = currDeptment.getSubDept();
		currStaffList = currDeptment.getSubStaffs();
		if(deptLine.size()==1){
			jumpFlag=false;
		}else{
			jumpFlag=true;
		}
		notifyDataSetChanged();
		// Called after notifyDataSetChanged so the saved position applies to the refreshed rows.
		// It pops the entry pushed when this level was left.
		moveToLastPosition();
	}
	
	/**
	 * 选择层次结构
	 */
	public void choiceLeve(){
		// The dialog lists every ancestor of the current level, root first, and leaves out the
		// current level, so it needs at least two levels.
		int size=deptLine.size();
		final String[] superArray = new String[size-1];
		for(int i=0;i<size-1;i++){
			superArray[i]=deptLine.get(i).getName();
		}
		AlertDialog.Builder selectSuper = new AlertDialog.Builder(context);
		selectSuper.setItems(superArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which==0){
					jumpFlag=false;
				}
				String setSuperStr=superArray[0];
				if(which!=0){
					for(int i=1;i<=which;i++){
						setSuperStr+="/"+superArray[i];
					}
				}
				// Choosing entry which makes that ancestor current and trims deptLine to which+1
				// levels. Example: [root, A, B, C] with A chosen (which 1) leaves [root, A].
				currDeptment=deptLine.get(which);
				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				int count=deptLine.size();
				for(int i=count-1;i>which;i--){
					deptLine.remove(i);
				}
				notifyDataSetChanged();
				// Restores the position saved when the list left level which, then drops that
				// entry and all deeper ones.
				moveToRandomPosition(which);
			}
		});
		AlertDialog superListDialog = selectSuper.create();
		superListDialog.setCanceledOnTouchOutside(true);
		superListDialog.show();
	}	
	/**
	 * 从底部的表格中删除一个member,同时修改界面的数据状态/更改数据和界面效果
	 * @param member
	 */
	public void removeMemberByBottomGrid(Staff member){
		// Only the staff's flag is cleared before the redraw; unlike CheckOnclick, no activity
		// callback is made here.
		member.setChecked(false);
		notifyDataSetChanged();
	}

	class DeptOnclick implements View.OnClickListener{
		Dept dept;
		public DeptOnclick(Dept dept) {
			this.dept=dept;
		}

		@Override
		public void onClick(View v) {
			// The listener sits on rela_item, whose parent is the inflated row carrying the holder
			// tag. The instanceof check confirms the click came from a department row.
			View itemView=(View) v.getParent();
			Object obj=itemView.getTag();
			if(obj instanceof DeptView){	
				if(deptLine.size()>=1){
					jumpFlag=true;
				}
				
				currDeptment = dept;
				
				// Message 257 tells the owner's handler a department was entered. arg1 is the
				// breadcrumb depth before the push, so entering from the root sends 1, and obj is
				// the department entered.
				Message msg = Message.obtain();
				msg.what = 257;
				msg.arg1 = deptLine.size();
				msg.obj = currDeptment;
				DepartmentAdapter.this.handler.sendMessage(msg);
				currDeptList = currDeptment.getSubDept();
				currStaffList = currDeptment.getSubStaffs();
				// 进入到下级界面了,放到层级集合中
				deptLine.add(currDeptment);
				
				//纪录跳转的操作
				stopPos.add(stop_position);
				// Both stacks are pushed together so they keep the same size; the values describe
				// the level being left.
				stopTop.add(stop_top);
				notifyDataSetChanged();
				if(mListView!=null){
					// A newly entered level always opens at the top of the list.
					mListView.setSelectionFromTop(0,0);
				}
			}
		}
	}
	/**
	 * 点击上一层时，跳转回到上一层之前进入的位置
	 *  
	 */
	private void moveToLastPosition(){
		// A zero-delay post on the main looper defers the scroll until after the layout pending
		// from notifyDataSetChanged. The stacks must not be empty, and mListView must already have
		// been captured in getView.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.setSelectionFromTop(stopPos.get(stopPos.size()-1), stopTop.get(stopTop.size()-1));
				stopPos.remove(stopPos.size()-1);
				stopTop.remove(stopTop.size()-1);
			}
		}, 0);
	}	
	/**
	 * 点击随意菜单的部门时，跳转回到相应的位置
	 *  
	 */
	private void moveToRandomPosition(final int level){
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Entry level holds the position inside that breadcrumb level, saved when its
				// child was entered. Entries from level upward belong to closed levels and are
				// removed. Example: with three saved entries and level 1, entry 1 is applied, then
				// entries 2 and 1 are removed, leaving one.
				mListView.setSelectionFromTop(stopPos.get(level), stopTop.get(level));
				for(int i=stopPos.size()-1;i>=level;i--){
					stopPos.remove(i);;
					stopTop.remove(i);;
				}
			}
		}, 0);
	}
	/**
	 * Handles a tap on a staff row; its own mActivity comes from the same context cast as the
	 * adapter's.
	 */
	class CheckOnclick implements View.OnClickListener{
		Staff staff;
		StaffView staffView;
		SelectStaffActivity mActivity;
		public CheckOnclick(Context context,Staff staff,StaffView staffView)
		{
			this.staff=staff;
			this.staffView=staffView;
			mActivity = (SelectStaffActivity) context;
		}
		@Override
		public void onClick(View v) {
			if(selectType==0){//多选
				// Unchecking notifies the activity three ways: it removes a ChooseBean of type 1
				// keyed by the staff id, clears the staff's department check, and calls
				// disassembleGroup with the staff. Checking only adds the staff.
				if(staff.isChecked()){
					staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
					staff.setChecked(false);
										
					notifyDataSetChanged();
					
					ChooseBean cb = new ChooseBean();
					cb.setId(staff.getId());
					cb.setStaff(staff);
					cb.setType(1);
					mActivity.removeMember(cb);
					//删除单个员工的选中
					mActivity.removeDeptCheck(staff);
					mActivity.disassembleGroup(staff, null);
				}  else {
					staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
					staff.setChecked(true);
					
					notifyDataSetChanged();
					mActivity.addMember(staff);
				}
				
				// After either change, the activity recomputes the select-all state for the level
				// being shown.
				mActivity.calculateCheckAllByDept(currDeptment);
			}else{//单选
				// Single-select puts the staff and selectType in the result intent under "staff"
				// and "type" and records the staff id in the recent-choices store. It then
				// finishes the activity with a slide-right animation.
				mActivity.hideInputMethod();
				//返回请求
				Intent intent=new Intent();
				intent.putExtra("staff", staff);
				intent.putExtra("type", selectType);
				mActivity.setResult(SelectStaffActivity.RESULT_OK, intent);
				recentlyDB.replace(staff.getId());
				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

		}
		
	}
	/**
	 * Handles taps on a department's checkbox area and does nothing in single-select mode.
	 */
	class CheckOnclickByDept implements View.OnClickListener{
		Dept department;
		DeptView deptView;
		SelectStaffActivity mActivity;
		public CheckOnclickByDept(Context context,Dept department,DeptView deptView){
			this.department=department;
			this.deptView=deptView;
			mActivity = (SelectStaffActivity) context;
		}
		@Override
		public void onClick(View v) {
			if(selectType==0){//多选
				int size=0;
				// The department's total staff count comes from the manager map when the activity
				// is in manager mode, otherwise from the general map. A department missing from
				// the map counts as 0.
				if(mActivity.isManager){
					ArrayList<Staff> staffs = app.manageDeptAllStaffMap.get(department.getId());
					if(staffs!=null){
						size=staffs.size();
					}
				}else{
					ArrayList<Staff> staffs = app.deptAllStaffMap.get(department.getId());
					if(staffs!=null){
						size=staffs.size();
					}
				}
				// A department with no selectable staff cannot be checked; a short message is
				// shown instead and the flag stays as it was.
				if(size>0){
					if(department.isChecked()){
						deptView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
						department.setChecked(false);
						notifyDataSetChanged();
						mActivity.removeMemberByDept(department);
					}else{
						deptView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
						department.setChecked(true);
						notifyDataSetChanged();
						mActivity.addMemberByDept(department);
					}
				}else{
					T.show(mActivity, "没有可选人员", 1);
				}
				// This runs even when nothing changed, so every tap in multi-select recomputes the
				// current level's select-all state.
				mActivity.calculateCheckAllByDept(currDeptment);
			}
		}
	}
}
