/*
 * Backs the member-picker list of SelectStaffActivity with two row types: group rows from
 * currGroupList come first, then staff rows from currStaffList, so a position below the group
 * count is a group and the rest index into the staff list. Tapping a group row replaces the rows
 * with that group's members, looked up in the full staff list and sorted. It also records the
 * group in groupLine, whose names the navigation bar on row 0 shows; gobackPreLeve, choiceLeve and
 * gobackclean bring back the full group list. With selectType 0, checkboxes toggle Group and Staff
 * checked flags and report each change to the activity; with any other value, tapping a staff
 * returns it as the activity result and records its id in ChooseDB.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.base.view.xlistview.XListView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.db.ChooseDB;
import com.cyvonia.ssc.android.phone.utils.choosemember.view.GroupAndNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupAdapter extends BaseAdapter {
    private Context context;

    private SelectStaffActivity mActivity;
    /**
     * Group rows shown first; a separate list filled from the full group list, and emptied once a
     * group is opened, so clearing it never empties groupList.
     */
    private ArrayList<Group> currGroupList = null;
    /**
     * Group whose members are listed; set by GroupOnclick and read by CheckOnclick to keep the
     * group's checked flag in step with its staff.
     */
    private Group currGroup;

    /**
     * Staff rows shown after the group rows; replaced with a new list by GroupOnclick and cleared
     * when going back.
     */
    private ArrayList<Staff> currStaffList = null;

    /**
     * Breadcrumb path whose names strLine joins into the navigation bar title.
     */
    private ArrayList<Group> groupLine = null;
    /**
     * Full staff list; getcurrStaffs looks group members up here by id, so rows show these same
     * Staff objects and share their checked state.
     */
    private ArrayList<Staff> staffList = null;
    /**
     * Full group list, copied back into currGroupList when leaving a group.
     */
    private ArrayList<Group> groupList = null;

    /**
     * Maps a staff's dept id to the text shown in the department column.
     */
    private HashMap<String, String> deptMap = null;

    private LayoutProportion proportion;
    /**
     * Navigation bar, rebuilt each time row 0 is bound; gobackPreLeve and choiceLeve use it and so
     * need row 0 to have been bound first.
     */
    private GroupAndNavigationBar gnb;

    /**
     * True while a group's members are shown; decides whether row 0 shows the navigation bar.
     */
    private boolean jumpFlag = false;

    /**
     * Passed to each GroupAndNavigationBar; staff checkbox state and click handling are bound only
     * while it is 2, the value it starts with.
     */
    private int contextType = 2;

    private SSCApp app;
    /**
     * When false, the current user's staff row is hidden and left out of member counts.
     */
    private boolean hasSelf;

    /**
     * Two view types, so the list recycles group rows only as group rows and staff rows only as
     * staff rows; the holder casts in getView rely on this.
     */
    final int VIEW_TYPE = 2;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;

    /**
     * 0 means multi-select with checkboxes; any other value hides the checkboxes and makes a staff
     * tap return that staff and finish the activity.
     */
    private int selectType = 0;

    private String message;

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();

    /**
     * Records the ids of staff picked in single-pick mode, opened for the app's tenant.
     */
    private ChooseDB recentlyDB;

    private XListView mListView;

    public Group getcurrGroup() {
        return currGroup;
    }
    public ArrayList<Group> getCurrGroupList() {
        return currGroupList;
    }

    public void setGroupList(ArrayList<Group> groupList) {
        this.groupList = groupList;
    }

    /**
     * Starts the breadcrumb at the first group and fills currGroupList with the groups; a null or
     * empty group list leaves both empty. The context must be a SelectStaffActivity because it is
     * cast to one.
     */
    public GroupAdapter(Context cxt, ArrayList<Staff> staffs, ArrayList<Group> groups, SSCApp app, HashMap<String, String> dept, boolean hasSelf) {
        this.context = cxt;
        this.app = app;
        this.mActivity = (SelectStaffActivity) context;
        this.staffList = staffs;
        this.groupList = groups;
        this.hasSelf = hasSelf;
        this.proportion = app.getProportion();
        this.deptMap = dept;
        mListView = mListView;
        currGroupList = new ArrayList<Group>();
        currStaffList = new ArrayList<Staff>();
        groupLine = new ArrayList<Group>();
        if (groups != null && groups.size() > 0) {
            currGroupList.addAll(groups);
            groupLine.add(groups.get(0));
        }
        recentlyDB = new ChooseDB(context,app.getTenant());
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int getCount() {
        // Example: 3 group rows and 5 staff rows give 8.
        int sum = currGroupList.size() + currStaffList.size();
        return sum;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    // 返回指定行位置ID
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 必须复写，默认返回1.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * Groups take the first positions: with 3 groups, positions 0 to 2 are type 0 and later
     * positions are staff, whose index in initGroup is position minus 3.
     */
    public int getItemViewType(int position) {
        if (position < currGroupList.size()) {// 群组
            return TYPE_1;
        }

        return TYPE_2;
    }

    public void notifyData() {
        this.notifyDataSetChanged();
    }

    /**
     * Inflates a row and its holder for the row's type on first use, or reuses the holder kept as
     * the view's tag, then binds the data through initGroup; row heights are 85% of
     * proportion.itemH.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupView groupH = null;
        StaffView staffH = null;
        int type = getItemViewType(position);

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            switch (type) {
            case TYPE_1:// 渲染群组数据
                convertView = inflater.inflate(R.layout.listview_department, parent, false);
                groupH = new GroupView();
                groupH.tv_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                groupH.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
                groupH.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_dept_item);
                groupH.orga_lay = (RelativeLayout) convertView.findViewById(R.id.orga_lay);
                groupH.orgaLine = convertView.findViewById(R.id.orga_line);
                groupH.memberCount = (TextView) convertView.findViewById(R.id.dept_member_count);
                groupH.rigthLay = (LinearLayout) convertView.findViewById(R.id.department_rigth_lay);
                groupH.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85);
                convertView.setTag(groupH);
                break;

            case TYPE_2:// 渲染人员数据
                convertView = (View) inflater.inflate(R.layout.listview_staff, parent, false);
                staffH = new StaffView();
                staffH.iv_face = (CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);

                staffH.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
                staffH.tv_code = (TextView) convertView.findViewById(R.id.tv_job_number);
                staffH.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);

                staffH.rela_item = (RelativeLayout) convertView.findViewById(R.id.rela_staff_item);
                staffH.groupAndNavigation = (RelativeLayout) convertView.findViewById(R.id.group_and_navigation);
                staffH.checkedImg = (ImageView) convertView.findViewById(R.id.org_check_box);
                staffH.partingLine = convertView.findViewById(R.id.orga_parting_line);

                staffH.iv_face.getLayoutParams().height = proportion.face;
                staffH.iv_face.getLayoutParams().width = proportion.face;
                staffH.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85);
                convertView.setTag(staffH);
                break;
            }
        } else {
            switch (type) {
            case TYPE_1:// 渲染群组行数据
                groupH = (GroupView) convertView.getTag();
                break;
            case TYPE_2:// 渲染人员行数据
                staffH = (StaffView) convertView.getTag();
                break;
            }
        }
        initGroup(type, position, groupH, staffH);
        return convertView;
    }

    /**
     * Binds one row. Row 0, group or staff, hosts a new navigation bar titled from groupLine and
     * shown only while jumpFlag is set; its container is emptied first so a recycled row never
     * holds two bars.
     */
    public void initGroup(int type, int position, GroupView groupH, StaffView staffH) {
        switch (type) {
        case TYPE_1:
            Group group = currGroupList.get(position);
            Log.e("current dep",group.getName());

            groupH.tv_name.setText(group.getName().toString());
            // Counts members, leaving out the current user unless hasSelf is true.
            int count = calculateSubStaffNum(group);
            groupH.memberCount.setText(count + "");
            if (position == 0) {
                groupH.orga_lay.removeAllViews();
                gnb = new GroupAndNavigationBar(context, proportion, 0, contextType);
                strLine(gnb);
                gnb.hideGroupLay();

                if (jumpFlag) {// 是否点击进入群成员选择，是则显示导航条，否则不显示
                    gnb.showAndHide(true);
                    groupH.orgaLine.setVisibility(View.VISIBLE);

                } else {
                    gnb.showAndHide(false);
                    groupH.orgaLine.setVisibility(View.GONE);
                }
                groupH.orga_lay.addView(gnb);
                groupH.orga_lay.setVisibility(View.VISIBLE);
            } else {
                groupH.orga_lay.setVisibility(View.GONE);
                groupH.orgaLine.setVisibility(View.GONE);
            }
            // Each group row's handler captures the bar from the latest binding of row 0.
            groupH.rela_item.setOnClickListener(new GroupOnclick(gnb, group));
            if (group.isChecked()) {
                groupH.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
            } else {
                groupH.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
            }
            // Outside multi-select the checkbox is hidden, but the right-side area still gets a
            // handler, which does nothing unless selectType is 0.
            if(this.selectType == 1){
                groupH.checkedImg.setVisibility(View.GONE);
            }else{
                groupH.checkedImg.setVisibility(View.VISIBLE);
            }
            groupH.checkedImg.setOnClickListener(new CheckOnclickByGroup(context, group, groupH));
            groupH.rigthLay.setOnClickListener(new CheckOnclickByGroup(context, group, groupH));

            break;

        case TYPE_2:
            // Staff index is offset by the group rows ahead of it.
            Staff staff = currStaffList.get(position - currGroupList.size());
            staffH.iv_face.setTag(position);

            // Visibility is only touched when hasSelf is false; hasSelf is fixed per adapter, so
            // with it true no row is ever hidden.
            if (!hasSelf) {
                
                if (app.getSelfId().equals(staff.getId())) {
                    staffH.rela_item.setVisibility(View.GONE);
                }else{
                    staffH.rela_item.setVisibility(View.VISIBLE);
                }
            }
            if (position == 0) {
                staffH.groupAndNavigation.removeAllViews();
                gnb = new GroupAndNavigationBar(context, proportion, 0, contextType);
                strLine(gnb);
                gnb.hideGroupLay();

                if (jumpFlag) {
                    gnb.showAndHide(true);
                    staffH.partingLine.setVisibility(View.VISIBLE);
                    staffH.groupAndNavigation.setVisibility(View.VISIBLE);
                } else {
                    staffH.partingLine.setVisibility(View.GONE);
                    staffH.groupAndNavigation.setVisibility(View.GONE);
                    gnb.showAndHide(false);
                }
                staffH.groupAndNavigation.addView(gnb);
            } else {
                staffH.groupAndNavigation.setVisibility(View.GONE);
                staffH.partingLine.setVisibility(View.GONE);
            }
            if(contextType == 2){
                if (staff.isChecked()) {
                    staffH.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                } else {
                    staffH.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                }

                // A staff already selected shows as checked whatever its checked flag and gets no
                // click handler, so it cannot be toggled or picked here.
                if (staff.isSelected()) {
                    staffH.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    staffH.rela_item.setOnClickListener(null);
                } else {
                    staffH.rela_item.setOnClickListener(new CheckOnclick(context, staff, staffH));
                }
                if(this.selectType == 1){
                    staffH.checkedImg.setVisibility(View.GONE);
                }else{
                    staffH.checkedImg.setVisibility(View.VISIBLE);
                }
            }
            staffH.tv_name.setText(staff.getName());
            staffH.tv_department.setText(deptMap.get(staff.getDeptid()));

            // The avatar shows the last two characters: "ABCDE" becomes "DE"; names of two or
            // fewer characters are used whole.
            String staffName = staff.getName();

            if (staffName.length() > 2) {
                staffName = staffName.substring(staffName.length() - 2);
            }
            staffH.iv_face.setText(staffName);
            // getColor must be a valid index into SSCApp.osFaceImg.
            staffH.iv_face.setFillColorResource(SSCApp.osFaceImg[staff.getColor()]);
            staffH.iv_face.setImageDrawable(null);

            // Department text measured wider than 40% of the screen width gets a fixed 30% width;
            // on a 1080-pixel screen, text over 432 px gets 324 px, and shorter text wraps its
            // content.
            TextPaint txtPaint = staffH.tv_department.getPaint();
            int txtLength = (int) txtPaint.measureText(staffH.tv_department.getText().toString());
            if (txtLength > (int) (proportion.screenW * 0.4)) {
                staffH.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
            } else {
                staffH.tv_department.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            break;

        default:
            break;
        }
    }

    // 计算下级员工人数
    private int calculateSubStaffNum(Group group) {
        // Uses enabled staff for managers and sub-staff otherwise; the list must not be null. The
        // current user counts only when hasSelf is true, so 3 members including the user give 2
        // with hasSelf false.
        int count = 0;
        ArrayList<Staff> staffs = null;
        if(mActivity.isManager) {
            staffs = group.getEnableStaff();
        } else {
            staffs = group.getSubStaff();
        }
        if (staffs.size() > 0) {
            for (int i = 0; i < staffs.size(); i++) {
                Staff sf = staffs.get(i);
                if (sf.getId().equals(app.getSelfId())) {
                    if (hasSelf) {// true为可选
                        ++count;
                    }
                } else {
                    ++count;
                }
            }
        }
        return count;
    }

    // 上一级
    public void gobackPreLeve() {
        // Drops the last breadcrumb and appends the full group list to currGroupList, which
        // GroupOnclick emptied. groupLine must not be empty, and row 0 must have been bound so gnb
        // exists.
        int size = groupLine.size();
        groupLine.remove(size - 1);
        currGroup = null;

        currGroupList.addAll(groupList);
        currStaffList.clear();
        gnb.showAndHide(false);
        jumpFlag = false;
        mActivity.hideInputMethod();
        notifyDataSetChanged();
        mActivity.calculateCheckAllByGroup(null);
    }

    // 选择尾端
    public void choiceLeve() {
        // Lists the breadcrumb names in a dialog. Any choice returns to the full group list and
        // clears groupLine, but only the first entry also hides the bar and resets jumpFlag. The
        // bar title becomes the first name captured when the dialog opened.
        final int size = groupLine.size();
        final String[] superArray = new String[size];
        for (int i = 0; i < size; i++) {
            superArray[i] = groupLine.get(i).getName();
        }
        // 选择
        AlertDialog.Builder selectSuper = new AlertDialog.Builder(context);
        selectSuper.setItems(superArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {// 机构
                    gnb.showAndHide(false);
                    jumpFlag = false;
                }

                gnb.setNavigationTitle(superArray[0]);
                currGroupList.addAll(groupList);
                currGroup = null;
                currStaffList.clear();
                groupLine.clear();
                notifyDataSetChanged();
                mActivity.calculateCheckAllByGroup(null);
            }
        });
        AlertDialog superListDialog = selectSuper.create();
        superListDialog.setCanceledOnTouchOutside(true);
        superListDialog.show();
    }

    // 返回上一层时清空页面
    public void gobackclean() {
        // Resets to the top level without refreshing the list. Groups are added back only when
        // currGroupList is empty, so calling it at the top level adds no duplicates; gnb may still
        // be null if row 0 was never bound.
        int size = groupLine.size();
        if (size > 0) {
            groupLine.remove(size - 1);
        }
        groupLine.clear();
        currGroup = null;

        if (currGroupList.size() <= 0) {
            currGroupList.addAll(groupList);
        }

        currStaffList.clear();
        if(gnb!=null){
            gnb.showAndHide(false);
        }
        jumpFlag = false;
    }

    // 生成顶部导航条字符串
    private void strLine(GroupAndNavigationBar gnb) {
        // Joins the breadcrumb names with "/": groups A and B give "A/B", and an empty path gives
        // an empty title.
        String str = "";
        for (int i = 0; i < groupLine.size(); i++) {
            Group o = groupLine.get(i);
            if (i == 0) {// 首个元素不用"/"
                str = o.getName();
            } else {
                str += "/" + o.getName();
            }
        }
        gnb.setNavigationTitle(str);
    }

    // 根据员工选择状态,设置机构选择状态
    public void setGroupCheck(Group org) {
        // A group is checked only when every member in its list is checked, using enabled staff
        // for managers and sub-staff otherwise. An empty list leaves it checked, and a null group
        // is ignored.
        if (org != null) {
            boolean check = true;
            ArrayList<Staff> staffs = null;
            if(mActivity.isManager) {
                staffs = org.getEnableStaff();
            } else {
                staffs = org.getSubStaff();
            }
            for (int i = 0; i < staffs.size(); i++) {
                Staff sf = staffs.get(i);
                if (!sf.isChecked()) {
                    check = false;
                    break;
                }
            }
            if (check) {
                org.setChecked(true);
            } else {
                org.setChecked(false);
            }
        }
    }

    /**
     * Group checkbox handler, active only when selectType is 0. It flips the icon and flag at once
     * and redraws, then has the activity add or remove the group's members and recount check-all.
     */
    class CheckOnclickByGroup implements android.view.View.OnClickListener {
        Group group;
        GroupView groupHolder;
        SelectStaffActivity mActivity;

        public CheckOnclickByGroup(Context context, Group group, GroupView groupHolder) {
            this.group = group;
            this.groupHolder = groupHolder;
            this.mActivity = (SelectStaffActivity) context;
        }

        @Override
        public void onClick(View v) {
            if (selectType == 0) {
                // Only checking is guarded: checking a group whose member list is null or empty
                // shows a toast and changes nothing, while a checked group can always be
                // unchecked.
                if (!group.isChecked()) {
                    if (mActivity.isManager) {
                        if (group.getEnableStaff() != null && group.getEnableStaff().size() > 0) {
                        } else {
                            T.show(mActivity, "没有可选人员", Toast.LENGTH_LONG);
                            return;
                        }
                    } else {
                        if (group.getSubStaff() != null && group.getSubStaff().size() > 0) {
                        } else {
                            T.show(mActivity, "没有可选人员", Toast.LENGTH_LONG);
                            return;
                        }
                    }
                }
                if (group.isChecked()) {
                    groupHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                    group.setChecked(false);
                    notifyDataSetChanged();
                    mActivity.removeMemberByGroup(group);
                } else {
                    groupHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    group.setChecked(true);
                    notifyDataSetChanged();
                    mActivity.addMemberByGroup(group);
                }

                mActivity.calculateCheckAllByGroup(null);

            }
        }

    }

    // 获取群组下的人员列表
    public ArrayList<Staff> getcurrStaffs(Group group) {
        // Looks up each member id of the group in staffList and keeps the first match, so ids
        // missing from staffList are dropped and rows share Staff objects with the full list; the
        // result is sorted by StaffSet.sort.
        ArrayList<Staff> staffs = new ArrayList<Staff>();
        ArrayList<Staff> groupStaffs = null;
        if(mActivity.isManager) {
            groupStaffs = group.getEnableStaff();
        } else {
            groupStaffs = group.getSubStaff();
        }
        for (int i = 0; i < groupStaffs.size(); i++) {
            String staffid = groupStaffs.get(i).getId();
            for (int j = 0; j < staffList.size(); j++) {
                Staff s = staffList.get(j);
                if (s.getId().equals(staffid)) {
                    staffs.add(s);
                    break;
                }
            }
        }
        StaffSet.sort(staffs);

        return staffs;

    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }

    /**
     * Staff row handler. When selectType is 0 it toggles the staff: unchecking also unchecks
     * currGroup, so currGroup must not be null, and checking re-derives the group's flag through
     * setGroupCheck.
     */
    class CheckOnclick implements android.view.View.OnClickListener {
        Staff staff;
        StaffView staffHolder;
        SelectStaffActivity mActivity;

        public CheckOnclick(Context context, Staff staff, StaffView staffHolder) {
            this.staff = staff;
            this.staffHolder = staffHolder;
            this.mActivity = (SelectStaffActivity) context;
        }

        @Override
        public void onClick(View v) {
            if (selectType == 0) {
                if (staff.isChecked()) {
                    staffHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                    staff.setChecked(false);
                    notifyDataSetChanged();
                    mActivity.removeDeptCheck(staff);
                    mActivity.disassembleGroup(staff, null);
                    currGroup.setChecked(false);
                } else {
                    staffHolder.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    staff.setChecked(true);
                    notifyDataSetChanged();
                    mActivity.addMember(staff);
                    setGroupCheck(currGroup);
                }

                mActivity.calculateCheckAllByGroup(currGroup);
            } else {
                // Any other mode returns the staff and the mode as the activity result, records
                // the id in recentlyDB, then finishes with a slide animation.
                mActivity.hideInputMethod();

                Intent intent = new Intent();
                // 人员对象
                intent.putExtra("staff", staff);
                intent.putExtra("type", selectType);
                mActivity.setResult(mActivity.RESULT_OK, intent);
                recentlyDB.replace(staff.getId());
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    }

    // 跳转单位

    class GroupOnclick implements android.view.View.OnClickListener {
        GroupAndNavigationBar gnb;
        Group group;

        public GroupOnclick(GroupAndNavigationBar gnb, Group group) {
            this.gnb = gnb;
            this.group = group;
        }

        /**
         * Opens the tapped group only when it has members, showing them in place of the group
         * rows.
         */
        @Override
        public void onClick(View v) {
            // The clicked view's parent must be the row root that carries the GroupView tag;
            // otherwise the click does nothing.
            View itemView = (View) v.getParent();
            Object tag = itemView.getTag();
            if (tag instanceof GroupView) {

                currGroup = group;
                // currGroup and currStaffList are replaced before the empty check, so a group with
                // no members still becomes currGroup while the group rows stay.
                currStaffList = getcurrStaffs(currGroup);
                if(currStaffList.size() <= 0){
                    T.show(mActivity, "没有群成员",Toast.LENGTH_LONG);
                    return;
                }
                // With the group rows cleared, the first staff row becomes position 0 and hosts
                // the navigation bar; groupLine restarts at this group, so the title is its name.
                currGroupList.clear();
                gnb.showAndHide(true);
                jumpFlag = true;
                groupLine.clear();
                groupLine.add(currGroup);

                mActivity.hideInputMethod();
                notifyDataSetChanged();
                mActivity.calculateCheckAllByGroup(currGroup);
                if (mListView != null) {
                    mListView.setSelectionFromTop(0, 0);
                }

            }
        }

    }

    public void setJumpFlag(boolean jumpFlag) {
        this.jumpFlag = jumpFlag;
    }

    /**
     * Holds the views of a group row and is stored as the row's tag.
     */
    class GroupView {
        TextView tv_name;
        ImageView checkedImg;
        LinearLayout rigthLay;
        RelativeLayout orga_lay;
        RelativeLayout rela_item;
        View orgaLine;
        TextView memberCount;
    }

    /**
     * Holds the views of a staff row and is stored as the row's tag.
     */
    class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_code;
        TextView tv_department;
        RelativeLayout rela_item;
        ImageView checkedImg;
        View partingLine;
        RelativeLayout groupAndNavigation;
    }
}
