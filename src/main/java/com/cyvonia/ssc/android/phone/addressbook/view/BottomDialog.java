/*
 * Builds a bottom dialog of up to four action buttons for either a contact group or one staff
 * member, and reports the tapped button to the Handler given at construction. The constructor
 * inflates the layout and wires the buttons. setGroup or setStaff then hides, relabels and titles
 * them, and setEnable has to come before setStaff because setStaff reads that flag. A tap posts a
 * Message whose what is one of the BUTTOM_ constants and whose obj is the bound group or staff,
 * then closes the dialog.
 */
package com.cyvonia.ssc.android.phone.addressbook.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

public class BottomDialog extends Dialog implements android.view.View.OnClickListener {

	private LinearLayout body = null;
	private Handler chooseHandler;
	public static final int BUTTOM_0 = 0;
	public static final int BUTTOM_1 = 1;
	public static final int BUTTOM_2 = 2;
	public static final int BUTTOM_3 = 3;
	private Group group;
	private Staff staff;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private TextView title;
	private boolean isEnable;
	

	public BottomDialog(Context context, int theme, Handler chooseHandler) {
		super(context, theme);
		setCanceledOnTouchOutside(true);
		this.chooseHandler = chooseHandler;
		body = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.bottom_dialog, null);
		// initBtns looks every button up inside body, so body must already be inflated when it
		// runs.
		initBtns();
		setContentView(body);
	}
	
	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public void setGroup(Group group){
		this.group = group;
		boolean result = false;
		// btn0 stays visible only if at least one member's department id is found in the app's
		// manageDeptMap, and a null or empty member list hides it. For example, three members
		// whose departments are all missing hide it, while the first match stops the scan. Buttons
		// are only ever hidden and never shown again, so a reused dialog keeps any earlier hiding.
		if(group.getSubStaff() != null && group.getSubStaff().size() > 0){
			for(int i = 0 ; i < group.getSubStaff().size() ; i ++){
				Staff staff = group.getSubStaff().get(i);
				Dept dept = SSCApp.getInstance().manageDeptMap.get(staff.getDeptid());
				if(dept != null){
					result = true;
					break;
				}
			}
			if(!result){
				btn0.setVisibility(View.GONE);
			} 
		}else{
			btn0.setVisibility(View.GONE);
		}
			
		if(group.isEnable()){
			btn0.setText("群发短信");
			btn1.setText("查看");
			btn2.setText("重命名");
			btn3.setText("删除");
		}else{
			// For a disabled group only btn0 and btn1 can remain, with btn1 on another background
			// and both keeping the labels from the layout.
			btn1.setBackgroundResource(R.drawable.set_bottom_x);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
		}
		title.setText(group.getName());
	}
	
	/**
	 * With isthirty true the dialog offers view on btn1, and on btn3 remove-from-group only when
	 * setEnable(true) was called before. With it false only btn3 remains besides btn0, relabelled
	 * as view. btn0 is hidden when the staff's department is not in manageDeptMap.
	 */
	public void setStaff(Staff staff, boolean isthirty){
		this.staff = staff;
		btn0.setText("发短信");
		Dept dept = SSCApp.getInstance().manageDeptMap.get(staff.getDeptid());
		if(dept == null){
			btn0.setVisibility(View.GONE);
		}
		if(isthirty){
			btn2.setVisibility(View.GONE);
			btn1.setText("查看");
			if(isEnable){
				btn3.setText("移出群组");
			}else{
				btn3.setVisibility(View.GONE);
			}
		}else{
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setText("查看");
		}
		title.setText(staff.getName());
	}
	
	private void initBtns() {
		btn0 = (Button) body.findViewById(R.id.dialog_btn_0);
		btn1 = (Button) body.findViewById(R.id.dialog_btn_1);
		btn2 = (Button) body.findViewById(R.id.dialog_btn_2);
		btn3 = (Button) body.findViewById(R.id.dialog_btn_3);
		title = (TextView) body.findViewById(R.id.dialog_title);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Message msg = new Message();
		// If both group and staff were set, staff overwrites group as obj; with neither set, obj
		// stays null.
		if(group != null){
			msg.obj = group;
		}
		if(staff != null){
			msg.obj = staff;
		}
		switch (v.getId()) {
		case R.id.dialog_btn_0:
			msg.what = BUTTOM_0;
			break;
		case R.id.dialog_btn_1:
			msg.what = BUTTOM_1;
			break;
		case R.id.dialog_btn_2:
			msg.what = BUTTOM_2;
			break;
		case R.id.dialog_btn_3:
			msg.what = BUTTOM_3;
			break;
		}
		chooseHandler.sendMessage(msg);
		dismiss();
	}

}
