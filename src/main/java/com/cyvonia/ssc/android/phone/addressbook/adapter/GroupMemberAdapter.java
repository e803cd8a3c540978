/*
 * Lists the members of one group as rows, each with a letter header over the first staff of each
 * initial, the department name and a round text avatar. A tap opens StaffInfoActivity. A long
 * press opens a BottomDialog that reports to actionHandler, which can message the staff, open the
 * profile or remove the member through AlterGroupMemberTask. The removal reply reaches delHandler.
 * On success it drops the staff from currStaffList and the same index from the activity's
 * staffids, then refreshes. The constructor casts the context to GroupActivity.
 * getPositionForSection maps a section character code to a list position.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.GroupActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.task.AlterGroupMemberTask;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.addressbook.view.BottomDialog;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.FirstVisibleOnScroll;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupMemberAdapter extends BaseAdapter {

	private LayoutProportion proportion;
	private ArrayList<Staff> currStaffList = null;
	private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
	private StaffCallBack staffCallBack = null;
	private boolean isHideLetterLayout = false;
	private FirstVisibleOnScroll firstVisibleOnScroll;
	private GroupActivity mActivity;
	private Group group;
	private HashMap<String, Dept> deptMap;

	public GroupMemberAdapter(Context context, ArrayList<Staff> staffList, LayoutProportion proportion,Group group) {
		this.context = context;
		mActivity = (GroupActivity) context;
		this.proportion = proportion;
		// The stored list is the one passed to StaffSet.sort. Header drawing compares each row
		// with the previous row, so it depends on that order.
		StaffSet.sort(staffList);
		currStaffList = staffList;
		// The department map is read once here. A deptid missing from it shows as an empty
		// department name.
		deptMap = SSCApp.getInstance().getDeptMap(SSCApp.getInstance().getTenant(), false);
		this.group = group;
	}

	static class StaffView {
		public RelativeLayout groupAndNavigation;
		public CircleTextImageView iv_face;
		public TextView tv_name;
		public TextView tv_jobnumber;
		public TextView tv_department;
		public TextView tv_letter;
		public RelativeLayout rela_item;
		public RelativeLayout rela_letter;
		public String name;
		public RelativeLayout rigth_blank;
	}

	public interface StaffCallBack {
		void onListeStopTop(int position);

		void onListenStopPosition(int p);
	}

	public void setHideLetterLayout(boolean isHideLetterLayout) {
		this.isHideLetterLayout = isHideLetterLayout;
	}

	public void setCallBack(StaffCallBack listener) {
		this.staffCallBack = listener;
	}

	public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll) {
		this.firstVisibleOnScroll = firstVisibleOnScroll;
	}

	private Context context;

	@Override
	public int getCount() {
		return currStaffList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaffView st = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_staff, null);
			st = new StaffView();

			st.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
			st.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
			st.tv_jobnumber = (TextView) convertView.findViewById(R.id.tv_job_number);
			st.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
			st.tv_letter = (TextView) convertView.findViewById(R.id.tv_staff_letter);

			st.rela_letter = (RelativeLayout) convertView.findViewById(R.id.rela_staff_letter);
			st.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);
			st.rigth_blank = (RelativeLayout) convertView.findViewById(R.id.rigth_blank);
			st.rigth_blank.setVisibility(View.VISIBLE);
			// The avatar is a square of proportion.face pixels, and the row is 85% of itemH. Both
			// are set only at inflation.
			st.iv_face.getLayoutParams().height = proportion.face;
			st.iv_face.getLayoutParams().width = proportion.face;
			st.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85);
			convertView.setTag(st);
		} else {
			st = (StaffView) convertView.getTag();
		}
		initView(position, st);
		return convertView;
	}

	public void initView(int position, StaffView st) {
		final Staff s = currStaffList.get(position);
		// A null entry hides the whole item row.
		if (null == s) {
			st.rela_item.setVisibility(View.GONE);
		} else {
			st.rela_item.setVisibility(View.VISIBLE);
			st.iv_face.setTag(Integer.valueOf(position));

			if (isHideLetterLayout) {
				st.rela_letter.setVisibility(View.GONE);
			} else {
				String each = "#";
				char oldChar;
				if (position == 0) {
					oldChar = '#';
				} else {
					// Subtracting 32 turns an ASCII lowercase letter into uppercase: 'z' (122)
					// becomes 'Z' (90). The previous row's initial is compared with this row's, so
					// a header appears only on the first row of each run.
					oldChar = (char)(currStaffList.get(position - 1).getWholeSpell().charAt(0) - 32);
				}
				char newChar = (char) (s.getWholeSpell().charAt(0) - 32);
				if (oldChar != newChar) {
					char firstLetter = (char)(s.getWholeSpell().charAt(0) - 32);
					// The range between '@' and '[' is exactly 'A' to 'Z'. An initial such as '1'
					// becomes 17 and fails the test. That gives a "#" header at position 0 and no
					// header elsewhere.
					if (firstLetter > '@' && firstLetter < '[') {
						each = String.valueOf(firstLetter);
						st.tv_letter.setText(each);
						st.rela_letter.setVisibility(View.VISIBLE);
					} else {
						if (position == 0) {
							st.tv_letter.setText("#");
							st.rela_letter.setVisibility(View.VISIBLE);
						} else {
							st.rela_letter.setVisibility(View.GONE);
						}
					}
				} else {
					st.rela_letter.setVisibility(View.GONE);
				}
			}
			st.tv_name.setText(s.getName());
			Dept dept = deptMap.get(s.getDeptid());
			if (dept != null) {
				st.tv_department.setText(dept.getName());
			} else {
				st.tv_department.setText("");
			}
			
			String headerName;
			// The avatar shows the last two characters of the name: "abc" gives "bc". Names of two
			// characters or fewer are shown whole.
			if(s.getName().length() > 2){
				headerName = s.getName().substring(s.getName().length() - 2);
			} else {
				headerName = s.getName();
			}
			// getColor() indexes SSCApp.osFaceImg for the fill. The image is cleared so that the
			// text avatar shows.
			st.iv_face.setFillColorResource(SSCApp.osFaceImg[s.getColor()]);
			st.iv_face.setText(headerName);
			st.iv_face.setImageDrawable(null);
			// 部门名称宽度超过屏幕的40%时，将其宽度限制为屏幕的30%
			TextPaint paint = st.tv_department.getPaint();
			int textLength = (int) paint.measureText(st.tv_department.getText().toString());
			// On a 1080-pixel screen, text wider than 432 px narrows the field to 324 px.
			if (textLength > (int) (proportion.screenW * 0.4)) {
				st.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
			}
			// 监听员工头像
			st.iv_face.setOnClickListener(new StaffOnlick(s));
			// 监听员工item
			st.rela_item.setOnClickListener(new StaffOnlick(s));
			st.rela_item.setOnLongClickListener(new StaffOnLongclick(s));

		}
	}
	private class StaffOnLongclick implements View.OnLongClickListener{
		private Staff staff;
		
		public StaffOnLongclick(Staff staff){
			this.staff = staff;
		}
		@Override
		public boolean onLongClick(View v) {
			showAvatarDialog(staff);
			return true;
		}
		
	}
	private class StaffOnlick implements View.OnClickListener {

		private Staff staff;

		public StaffOnlick(Staff staff) {
			this.staff = staff;
		}

		@Override
		public void onClick(View v) {
			Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
			toProfileIntent.putExtra("staff", staff);
			context.startActivity(toProfileIntent);
			if((context instanceof Activity)){
				 ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	private BottomDialog groupDoalog;
	private void showAvatarDialog(Staff staff) {
		
		
		groupDoalog = new BottomDialog(context, R.style.Dialog,actionHandler);
		// The dialog's enabled state follows the activity's group, while the removal in case 3
		// uses this adapter's group.
		groupDoalog.setEnable(mActivity.group.isEnable());
		groupDoalog.setStaff(staff,true);
		Window window = groupDoalog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.selectdatestyle);
		groupDoalog.show();
		
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = groupDoalog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth();
        window.setAttributes(lp);
	}
	private Handler actionHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message's obj is cast to Staff, whatever its what value.
			Staff staff = (Staff)msg.obj;
			switch(msg.what){
			case 0:
				// Messaging is allowed only when the staff's department is in manageDeptMap. Type
				// 3 marks a single staff.
				Dept dept = SSCApp.getInstance().manageDeptMap.get(staff.getDeptid());
				if (dept != null) {
					Intent intent = new Intent();
					intent.setClass(context, SendMessageActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("staff", staff);
					context.startActivity(intent);
				} else {
					T.show(context, "没有权限向该员工发送短信", 1);
				}
				break;
			case 1:
				Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
				toProfileIntent.putExtra("staff", staff);
				context.startActivity(toProfileIntent);
				if((context instanceof Activity)){
					 ((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				break;
			// Case 3 removes the member and shows baffleLayer until delHandler replies. Case 2 and
			// unknown codes do nothing.
			case 3:
				mActivity.baffleLayer.setVisibility(View.VISIBLE);
				new AlterGroupMemberTask(context, delHandler,null).delMember(staff, group);
				break;
			}
			super.handleMessage(msg);
		};

		
	};
	private Handler delHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// On success, obj is the removed staff's id. Removing index i from both
				// currStaffList and mActivity.staffids requires the two lists to hold the same
				// staff at each index.
				String id = (String) msg.obj;
				for (int i = 0; i < currStaffList.size(); i++) {
					Staff staff = currStaffList.get(i);
					if(staff.getId().equals(id)){
						currStaffList.remove(i);
						mActivity.staffids.remove(i);
						break;
					}
				}
				// showSend runs before the redraw so the activity can update itself for the
				// shorter member list.
				mActivity.showSend();
				notifyDataSetChanged();
				break;
			case 101:
				T.show(context, (String)msg.obj, 1);
				break;
	}
			// The layer is hidden after every reply, success, error or other.
			mActivity.baffleLayer.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
		
	};

	public ArrayList<Staff> getCurrStaffList() {
		return currStaffList;
	}

	public void setCurrStaffList(ArrayList<Staff> currStaffList) {
		this.currStaffList = currStaffList;
	}

	/**
	 * Returns one past the index of the first staff whose initial minus 32 equals section. If 'Z'
	 * (90) first appears at index 4, the result is 5. It returns -1 when nothing matches or
	 * reading a staff throws.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			int l = -1;
			try {
				char firstChar = currStaffList.get(i).getWholeSpell().charAt(0);
				if (firstChar - 32 == section) {
					l = i + 1;
					return l;
				}
			} catch (Throwable e) {
				return l;
			}
		}
		;
		return -1;
	}

}
