/*
 * Backs a list of groups, showing each group's name and member count, and turns taps and long
 * presses into navigation or actions. A tap opens GroupActivity for a result with request code 3.
 * A long press shows a BottomDialog that is given actionHandler; that handler reads msg.what to
 * choose between messaging the group, opening it, renaming it or deleting it. Rename and delete
 * run GroupRenameTask or DelGroupTask and show the activity's bafflePlate while they run. Their
 * handlers hide the bafflePlate again on any reply and redraw the list.
 */
package com.cyvonia.ssc.android.phone.addressbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.GroupActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.GroupListActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.task.DelGroupTask;
import com.cyvonia.ssc.android.phone.addressbook.task.GroupRenameTask;
import com.cyvonia.ssc.android.phone.addressbook.view.AddGroupDialog;
import com.cyvonia.ssc.android.phone.addressbook.view.BottomDialog;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<Group> groupList;
	private SSCApp app;
	private GroupListActivity mActivity;
	private LayoutProportion proportion;
	
	public GroupListAdapter(Context context,ArrayList<Group> list, LayoutProportion proportion){
		mContext = context;
		groupList = list;
		app = SSCApp.getInstance();
		// The cast throws ClassCastException unless the adapter is built from a GroupListActivity;
		// mContext and mActivity then refer to the same object.
		mActivity = (GroupListActivity) mContext;
		this.proportion = proportion;
	}

	private BottomDialog groupDoalog;
	private AddGroupDialog dialog;

	/**
	 * Removes only the first group whose id matches, then redraws. The loop stops right after the
	 * removal, so the shifted indexes are never walked. An empty or null id, a null or empty list,
	 * or no match leaves everything unchanged.
	 */
	public void removeGroup(String groupid){
		if(!StringUtil.isEmpty(groupid)){
			if(groupList!=null&&groupList.size()>0){
				for (int i = 0; i < groupList.size(); i++) {
					if(groupid.equals(groupList.get(i).getId())){
						groupList.remove(i);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}
	@Override
	public int getCount() {
		return groupList != null?groupList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return groupList!=null?groupList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;  
        if (convertView == null) {  
            convertView = View.inflate(mContext, R.layout.group_list_item, null);
            holder = new Holder();  
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupItemLay = (RelativeLayout) convertView.findViewById(R.id.group_item_lay);
            holder.countTv = (TextView) convertView.findViewById(R.id.count_tv);
            
            // Row height is 85% of proportion.itemH, truncated: an itemH of 100 gives 85. It is
            // set only when a row is first inflated, and recycled rows keep it.
            holder.groupItemLay.getLayoutParams().height = (int) (proportion.itemH*0.85);
            convertView.setTag(holder);  
        } else {  
            holder = (Holder) convertView.getTag();  
        }  
          
        setView(holder,position);  
          
        return convertView;  
	}
	private void setView(Holder holder ,int position){
		Group group = groupList.get(position);
		holder.groupName.setText(group.getName());
		// Listeners are replaced on every bind, so a recycled row acts on the group it now shows,
		// not on the group it was built for.
		holder.groupItemLay.setOnClickListener(new GroupOnclick(group));
		holder.groupItemLay.setOnLongClickListener(new GroupOnLongclick(group));
		ArrayList<Staff> staffs = group.getSubStaff();
		if(staffs!=null){
			// A group without a member list shows a count of 0.
			holder.countTv.setText(""+staffs.size());
		}else{
			holder.countTv.setText("0");
		}
	}
	class GroupOnclick implements View.OnClickListener{
		Group group;
		
		public GroupOnclick(Group group){
			this.group = group;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GroupActivity.class);
			intent.putExtra("group", group);
			// Request code 3 is what GroupListActivity receives in onActivityResult when
			// GroupActivity finishes.
			mActivity.startActivityForResult(intent,3);
			if((mContext instanceof Activity)){
				 ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	private class GroupOnLongclick implements View.OnLongClickListener{
		private Group group;
		
		public GroupOnLongclick(Group group){
			this.group = group;
		}
		@Override
		public boolean onLongClick(View v) {
			showAvatarDialog(group);
			return true;
		}
		
	}
	private void showAvatarDialog(Group group) {
		
		
		// The dialog sends its choices to actionHandler, which casts every message's obj to Group.
		groupDoalog = new BottomDialog(mContext, R.style.Dialog,actionHandler);
		groupDoalog.setGroup(group);
		Window window = groupDoalog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		groupDoalog.show();
		
        // After show(), the window is pinned to the bottom and widened to the full display width.
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = groupDoalog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        window.setAttributes(lp);
	}
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			Group group = (Group)msg.obj;
			switch(msg.what){
			case 0:
				// Case 0 allows messaging when at least one member's deptid is found in
				// app.manageDeptMap. A group with no members gets one toast. A group whose members
				// all fall outside managed departments gets another.
				boolean result = false;
				ArrayList<Staff> staffs = group.getSubStaff();
				if(staffs!=null&&staffs.size()>0){
					for(int i = 0; i < staffs.size(); ++i) {
						Staff staff = staffs.get(i);
						Dept dept = app.manageDeptMap.get(staff.getDeptid());
						if (dept != null) {
							result = true;
							break;
						}
					}
					if(result){
						Intent intent = new Intent();
						intent.setClass(mContext, SendMessageActivity.class);
						// Type 2 tells SendMessageActivity the extra is a group.
						// GroupMemberAdapter uses type 3 for a single staff.
						intent.putExtra("type", 2);
						intent.putExtra("group", group);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						
					} else {
						T.show(mContext, "没有可发送短信人员", 1);
					}
				}else{
					T.show(mContext, "没有群成员", 1);
				}
				break;
			case 1:
				// Unlike a tap on the row, this uses startActivity, so GroupListActivity gets no
				// request-code-3 result from it.
				Intent toChatIntent = new Intent(mContext, GroupActivity.class);
				toChatIntent.putExtra("group", group);
				mActivity.startActivity(toChatIntent);
				if((mContext instanceof Activity)){
					((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				
				break;
			// Case 2 renames and case 3 deletes. Any other what value does nothing.
			case 2:
				showCreateDialog(group);
				break;
			case 3:
				showDialog(group);
				break;
			}
			super.handleMessage(msg);
		};
	};
	private void showCreateDialog(final Group group) {
		dialog = new AddGroupDialog(mActivity);
		dialog.setTitle("修改群组名称");
		dialog.setEditText(group.getName());
		dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		dialog.setCanceledOnTouchOutside(true); 
		// In this dialog the positive slot holds the cancel action, which only dismisses. Confirm
		// sits in the negative slot below.
		dialog.setPositiveButton("取消", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("确定", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newName = dialog.getEditText();
				// An empty name shows a toast and keeps the dialog open so it can be edited.
				if(StringUtil.isEmpty(newName)){
					T.show(mActivity, "群组名称不能为空", 1);
				}else{
					// The value 0 is View.VISIBLE. It shows a blocking layer that
					// renameGrouphandler hides with 8 (View.GONE) when the task replies.
					mActivity.bafflePlate.setVisibility(0);
					new GroupRenameTask(mActivity, renameGrouphandler,null).rename(group, newName);
					dialog.dismiss();
				}
			}
		});
		dialog.showDialog();
	}
	private Handler renameGrouphandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// A what of 1 means success and triggers a redraw. A what of 101 carries an error
			// string in obj, shown as a toast. The layer is hidden for every message, including
			// unknown codes.
			switch(msg.what){
				case 1:
					notifyDataSetChanged();
					break;
				case 101:
					T.show(mContext, (String)msg.obj, 1);
					break;
			}
			mActivity.bafflePlate.setVisibility(8);
			super.handleMessage(msg);
		}
		
	};
	private void showDialog(final Group group) {
		// Here the positive slot is the confirm action, the reverse of the rename dialog.
		dialog = new AddGroupDialog(mContext);
		dialog.setTitle("提示");
		dialog.setContent("确定删除该群组吗？");
		dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		dialog.setCanceledOnTouchOutside(true); 
		dialog.setPositiveButton("确定", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.bafflePlate.setVisibility(0);
				new DelGroupTask(mContext, delGrouphandler,null).del(group);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

private Handler delGrouphandler = new Handler(){

	@Override
	public void handleMessage(Message msg) {
		// On success this handler only redraws; it does not take the group out of groupList.
		switch(msg.what){
			case 1:
				notifyDataSetChanged();
				break;
			case 101:
				T.show(mContext, (String)msg.obj, 1);
				break;
		}
		
		mActivity.bafflePlate.setVisibility(8);
		super.handleMessage(msg);
	}
	
};
/**
 * Caches the row's views so findViewById runs once per inflated row.
 */
class Holder{
	private TextView groupName;
	private RelativeLayout groupItemLay;
	private TextView countTv;
}
}
