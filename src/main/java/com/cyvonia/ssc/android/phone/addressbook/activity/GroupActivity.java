/*
 * Shows one address-book group: its member list with a letter side bar and a search box, plus a
 * bottom bar for adding members, deleting the group, renaming it and sending a group message.
 * onCreate reads the group from the intent, then builds the bottom bar, then fills the list, then
 * wires the listeners; the bottom bar must exist before the list is filled because showSend
 * changes its visibility. staffList is the single member list that the adapter, search, side bar
 * and member picker all work from. Delete and rename run as tasks whose handlers clear the
 * blocking layer and apply the outcome; a member change comes back through onActivityResult.
 */
package com.cyvonia.ssc.android.phone.addressbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.adapter.GroupMemberAdapter;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.task.AlterGroupMemberTask;
import com.cyvonia.ssc.android.phone.addressbook.task.DelGroupTask;
import com.cyvonia.ssc.android.phone.addressbook.task.GroupRenameTask;
import com.cyvonia.ssc.android.phone.addressbook.utils.CodeName;
import com.cyvonia.ssc.android.phone.addressbook.utils.CreIndex;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchByType;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffUtil;
import com.cyvonia.ssc.android.phone.addressbook.view.AddGroupDialog;
import com.cyvonia.ssc.android.phone.addressbook.view.SideBar;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.NavigationBaseActivity;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.ChooseUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupActivity extends NavigationBaseActivity{
	
	/**
	 * Request code for the member picker; onActivityResult handles only this code.
	 */
	public static final int CODE_ADD_MEMBER = 0;
	/**
	 * 群成员列表适配器
	 */
	private GroupMemberAdapter adapter;
	
    private LayoutProportion lp;
	private SSCApp app;
	private CodeName cn;
	private LinearLayout bottomBody;
	/**
	 * Bottom-bar buttons, taken from the inflated group_bottom_lay.
	 */
	private LinearLayout addMemberLay, delGroupLay, renameLay, sendLay;
	private ImageView addImg, delImg, renameImg, sendImg;
	
	private XListView listView;
	
	/**
	 * The group being shown, read from the "group" intent extra; it is also updated in place after
	 * a rename or a member change.
	 */
	public Group group;

	/** 人员集合*/
	private ArrayList<Staff> staffList = new ArrayList<Staff>();
	/**所有人员*/
	private HashMap<String, Staff> staffMap;
	/**人员id集合*/
	public ArrayList<String> staffids = new ArrayList<String>();
	
	/**
	 * Indexes rebuilt by CreIndex whenever staffList changes.
	 */
	private Index4phonetic index4phonetic;
	private Index4Str index4name;
	
	/**
	 * Whichever dialog was shown last; a new one replaces it on each delete or rename click.
	 */
	private AddGroupDialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read before initView, because initView calls group.isEnable().
		group = (Group) getIntent().getSerializableExtra("group");
		
		app = SSCApp.getInstance();
		lp =  app.getProportion();
		staffMap = app.getStaffMap(app.getTenant());
		
		initView();
		initGroup();
		initEvent();

	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent(){
		// 搜索框输入监听
		searchBox.addTextChangedListener(new SearchWatcher());
		
		// Side-bar letter touches scroll the list (see SliderbarListener).
		sideBar.setOnTouchingLetterChangedListener(new SliderbarListener());
		
		//添加群成员
		addMemberLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current member ids go to the picker under "stafflist", the same key
				// onActivityResult reads the picker's result from.
				ArrayList<String> ids = new ArrayList<String>();
				if(staffList.size() > 0){
					for(int i = 0; i < staffList.size(); i++){
						Staff staff = staffList.get(i);
						ids.add(staff.getId());
					}
				}
				
				Intent intent = new Intent();
				intent.setClass(GroupActivity.this, SelectStaffActivity.class);
				intent.putExtra("hasSelf", true);
				intent.putExtra("alter_group", true);
				intent.putExtra("stafflist", ids);
				startActivityForResult(intent, CODE_ADD_MEMBER);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		//删除群
		delGroupLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog();
			}

		});
		
		//修改群名称
		renameLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(group);
			}
		});
		
		//群发短信
		sendLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The send screen opens only if at least one member's dept id is found in
				// app.manageDeptMap; the same test is used by showSend. No members and no such
				// member each get their own toast.
				if(staffList.size() > 0){
					boolean result = false;
					for(int i = 0; i < staffList.size(); i++){
						Staff staff = staffList.get(i);
						Dept dept= app.manageDeptMap.get(staff.getDeptid());
						if(dept != null){
							result = true;
							break;
						}
					}
					if(result){
						Intent intent = new Intent();
						intent.setClass(GroupActivity.this, SendMessageActivity.class);
						// type 2 is passed together with the group itself.
						intent.putExtra("type", 2);
						intent.putExtra("group", group);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}else{
						T.show(GroupActivity.this, "没有可发送短信人员", 1);
					}
				}else{
					T.show(GroupActivity.this, "没有群成员", 1);
				}
			}
		});
	}
	
	//显示修改群名称对话框
		private void showDialog(final Group group){
			// The parameter shadows the group field, but the caller passes that field, so both
			// refer to the same object.
			dialog=new AddGroupDialog(this);
		
		dialog.setTitle("修改群组名称");
		dialog.setEditText(group.getName());
		dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton("取消",new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		// The button set through setNegativeButton carries the confirm label and does the rename;
		// the one set through setPositiveButton only dismisses the dialog.
		dialog.setNegativeButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so renameGrouphandler can apply the new name once the task
				// reports success.
				groupName = dialog.getEditText();
				if (StringUtil.isEmpty(groupName)) {
					T.show(GroupActivity.this, "群组名称不能为空", 1);
				} else {
					// Blocks the screen until a handler hides the layer again.
					baffleLayer.setVisibility(View.VISIBLE);
					new GroupRenameTask(GroupActivity.this,
							renameGrouphandler, null).rename(group, groupName);
					dialog.dismiss();
				}
			}
		});
        dialog.showDialog();
		}
	
	/**
	 * Name entered in the rename dialog, pending the task's result.
	 */
	private String groupName;
	
	private void showDialog(){
		dialog = new AddGroupDialog(this);
		dialog.setTitle("提示");
		dialog.setContent("确定删除该群组吗？");
		dialog.setPositiveButtonBg(R.drawable.btn_rose_red_bg_x);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setPositiveButton("确定",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baffleLayer.setVisibility(View.VISIBLE);
				// The result arrives in delHandler.
				new DelGroupTask(GroupActivity.this, delHandler, null).del(group);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v){
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}
	
    /**
     * Handles the delete task's result: what 1 closes this screen, and 101 shows msg.obj as a
     * toast. For every code, including others, the blocking layer is hidden afterwards.
     */
    private Handler delHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				finish();
				break;

			case 101:
				T.show(GroupActivity.this, (String)msg.obj, 1);
				break;
			}
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Handles the rename task's result: on what 1 the title and the group object take the pending
	 * groupName, and on 101 the error text in msg.obj is shown. The name is not changed locally
	 * before this point.
	 */
	private Handler renameGrouphandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				title.setText(groupName);
				group.setName(groupName);
				break;

			case 101:
				T.show(GroupActivity.this, (String)msg.obj, 1);
				break;
			}
			baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};
	
	/**
	 * 初始化群组布局
	 */
	private void initView(){
		bottomBody = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.group_bottom_lay, null);
		addMemberLay = (LinearLayout) bottomBody.findViewById(R.id.group_add_member_lay);
		delGroupLay = (LinearLayout) bottomBody.findViewById(R.id.group_del_lay);
		renameLay = (LinearLayout) bottomBody.findViewById(R.id.group_rename_lay);
		sendLay = (LinearLayout) bottomBody.findViewById(R.id.group_send_lay);
		
		addImg = (ImageView) bottomBody.findViewById(R.id.group_add_member_img);
		delImg = (ImageView) bottomBody.findViewById(R.id.group_del_img);
		renameImg = (ImageView) bottomBody.findViewById(R.id.group_rename_img);
		sendImg = (ImageView) bottomBody.findViewById(R.id.group_send_img);
		
		// bottomLay, searchLay, searchLine, sideBar, title, body, searchBox and deleteImg are not
		// declared here and come from NavigationBaseActivity.
		bottomLay.addView(bottomBody, Helper.fillparent);
		
		// A group that is not enabled keeps only the send button; showSend may later hide it, and
		// the whole bar with it.
		if(!group.isEnable()){
			addMemberLay.setVisibility(View.GONE);
			delGroupLay.setVisibility(View.GONE);
			renameLay.setVisibility(View.GONE);
		}
		bottomLay.setVisibility(View.VISIBLE);
		searchLay.setVisibility(View.VISIBLE);
		searchLine.setVisibility(View.VISIBLE);
		
		
		// Each icon is a square half the bottom bar's height; for example, bottomH 96 gives 48 by
		// 48 pixels, and the int cast drops any fraction.
		addImg.getLayoutParams().height = (int) (lp.bottomH * 0.5);
		addImg.getLayoutParams().width = (int) (lp.bottomH * 0.5);
		delImg.getLayoutParams().height = (int) (lp.bottomH * 0.5);
		delImg.getLayoutParams().width = (int) (lp.bottomH * 0.5);
		renameImg.getLayoutParams().height = (int) (lp.bottomH * 0.5);
		renameImg.getLayoutParams().width = (int) (lp.bottomH * 0.5);
		sendImg.getLayoutParams().height = (int) (lp.bottomH * 0.5);
		sendImg.getLayoutParams().width = (int) (lp.bottomH * 0.5);
		
		sideBar.setVisibility(View.VISIBLE);
		
		
	}
	
	/**
	 * 加载群组成员数据
	 */
	private void initGroup(){
		
		// Pull-to-refresh and load-more are both turned off, so the list acts as a plain list.
		listView = new XListView(this);
		listView.setDivider(getResources().getDrawable(R.drawable.divider_bg));
		listView.setDividerHeight(1);
		listView.setPullRefreshEnable(false);;
		listView.setPullLoadEnable(false);
		
		if(group != null){
			title.setText(group.getName());
			
			// Members are copied one by one into staffList rather than used directly.
			ArrayList<Staff> list = group.getSubStaff();
			if(list != null && list.size() > 0){
				for(int i = 0; i < list.size(); i ++){
					Staff staff = list.get(i);
					staffList.add(staff);
					staffids.add(staff.getId());
				}
			}
			
			body.addView(listView);
			
			// Sorting comes before indexing and before the adapter is built, so the indexes and
			// the list share one order.
			StaffSet.sort(staffList);
			
			index4phonetic = new Index4phonetic();
			index4name = new Index4Str();
			new CreIndex(staffList, index4phonetic, index4name);

			adapter = new GroupMemberAdapter(GroupActivity.this, staffList, lp, group);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			showSend();
			
		}
		
		
	}
	
	

/**
 * The send button is shown only if some member's dept id is in app.manageDeptMap. If none is, a
 * disabled group loses the whole bottom bar, because its other buttons are already hidden; an
 * enabled group loses only the send button. Example: no members at all means the loop never runs
 * and result stays false.
 */
public void showSend(){
	boolean result = false;
	for(int i = 0; i < staffList.size(); i++){
		Staff staff = staffList.get(i);
		Dept dept= app.manageDeptMap.get(staff.getDeptid());
		if(dept != null){
			result = true;
			break;
		}
	}
	if(!result){
		if(!group.isEnable()){
			bottomLay.setVisibility(View.GONE);
		}else{
			sendLay.setVisibility(View.GONE);
		}
		
	}else{
		sendLay.setVisibility(View.VISIBLE);
	}
}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case CODE_ADD_MEMBER:
				
				// The picker returns three kinds of choice: staff ids, dept ids and group ids.
				// Each one is expanded into members, and enableList also collects the members
				// whose dept is in manageDeptMap.
				ArrayList<String> staffs = (ArrayList<String>)data.getSerializableExtra("stafflist");
				ArrayList<String> depts = (ArrayList<String>)data.getSerializableExtra("deptlist");
				ArrayList<String> groups = (ArrayList<String>)data.getSerializableExtra("grouplist");
				
				ArrayList<Staff> enableList = new ArrayList<Staff>();
				
				// The new selection replaces the old members instead of adding to them.
				staffList.clear();
				staffids.clear();
				
				if(staffs != null && staffs.size() > 0){
					for(int i = 0; i < staffs.size(); i++){
						Staff staff = staffMap.get(staffs.get(i));
						if(staff != null){
							staffList.add(staff);
							staffids.add(staff.getId());
							
							Dept dept = app.manageDeptMap.get(staff.getDeptid());
							if(dept != null){
								enableList.add(staff);
							}
						}
					}
				}
				
				// A staff member picked both directly and through a dept is added twice here; the
				// removeRepetition calls below run after all three loops.
				if(depts != null && depts.size() > 0){
					for(int i = 0; i < depts.size(); i++){
						ArrayList<Staff> list = app.deptAllStaffMap.get(depts.get(i));
						if(list != null && list.size() > 0){
							for(int j = 0; j < list.size(); j++){
								Staff staff = list.get(j);
								if(staff != null){
									staffList.add(staff);
									staffids.add(staff.getId());
									
									Dept dept = app.manageDeptMap.get(staff.getDeptid());
									if(dept != null){
										enableList.add(staff);
									}
								}
							}
						}
					}
				}
				
				if(groups != null && groups.size() > 0){
					for(int i = 0; i < groups.size(); i++){
						// This local group shadows the field only inside the loop; the setSubStaff
						// call below acts on the field.
						Group group = (Group) app.getGroupMap(app.getTenant(), false).get(groups.get(i));
						if(group != null){
							ArrayList<Staff> list = group.getSubStaff();
							if(list != null && list.size() > 0){
								for(int j = 0; j < list.size(); j++){
									Staff staff = list.get(j);
									if(staff != null){
										staffList.add(staff);
										staffids.add(staff.getId());
										
										Dept dept = app.manageDeptMap.get(staff.getDeptid());
										if(dept != null){
											enableList.add(staff);
										}
									}
								}
							}
						}
					}
				}
				StaffUtil.removeRepetition(staffList);
				StaffUtil.removeRepetition(enableList);
				
				StaffSet.sort(staffList);
				StaffSet.sort(enableList);
				
				// Runs after sorting, so the send button reflects the new members.
				showSend();
				
				group.setSubStaff(staffList);
				group.setEnableStaff(enableList);
				
				index4phonetic = new Index4phonetic();
				index4name = new Index4Str();
				new CreIndex(staffList, index4phonetic, index4name);
				
				// The adapter is notified after the indexes are rebuilt. The server update is
				// started last, with no handler, so no result from it is shown on screen.
				adapter.notifyDataSetChanged();
				
				new AlterGroupMemberTask(this, null, null).addMember(staffList, group);
			
				break;

			default:
				break;
			}
		}
	}
	
	
	
	
	/** 
	 * 快速查找条的监听事件
	 */
	private class SliderbarListener implements SideBar.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			if(adapter != null){
				// "#" jumps to the top; any other letter goes to the adapter's first row for that
				// letter's first char, and -1 means no such row, so the list stays put.
				if (s.equals("#") && listView != null) {
					listView.setSelection(0);
				} else {
						int position = adapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							if(listView != null){
								listView.setSelection(position);
							}
						}
				}
			}

		}

	}
	
	class SearchWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The keyword is lower-cased before searching; an empty keyword restores the full
			// member list and hides the clear icon.
			String keyword = ((String) s.toString()).toLowerCase();
            if (keyword == null || keyword.length() == 0) {
            	deleteImg.setVisibility(View.GONE);
				
            	if(adapter != null){
            		adapter.setCurrStaffList(staffList);
            		adapter.notifyDataSetChanged();
            	}
            } else {
            	deleteImg.setVisibility(View.VISIBLE);
            	
            	// The SearchByType object is built from staffList and not kept.
            	new SearchByType(staffList);
            	ArrayList<Staff> temp = ChooseUtil.search(staffList, keyword, true);
        		// A null search result becomes an empty list, so the adapter shows no rows rather
        		// than keeping the old ones.
        		if(temp == null){
        			temp = new ArrayList<Staff>();
        		}
            	if(adapter != null){
            		adapter.setCurrStaffList(temp);
            		adapter.notifyDataSetChanged();
            	}
            }

		}

	}
}
