/*
 * Feeds one list view with three sections built from MsgStaffBean lists: groups first, then
 * departments, then staff, each headed by a divider text on its first row. The section sizes are
 * kept in fields and decide which section a flat position falls in. getView recycles rows through
 * StaffViewHolder, and initView fills them. Staff rows are enriched from the tenant's staff and
 * department maps. Clicking a group or department opens MemberListActivity; clicking a resolved
 * staff member opens StaffInfoActivity.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MemberListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgStaffBean;

import java.util.ArrayList;
import java.util.HashMap;

public class MemberListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Section sizes; count is their sum and is what getCount reports. All of them must be
     * recomputed whenever the lists change.
     */
    private int count, staffcount, deptcount, groupcount;
    private ArrayList<MsgStaffBean> staffs = new ArrayList<MsgStaffBean>();
    private ArrayList<MsgStaffBean> depts = new ArrayList<MsgStaffBean>();
    private ArrayList<MsgStaffBean> groups = new ArrayList<MsgStaffBean>();
    private HashMap<String, Dept> deptHashMap;
    private HashMap<String, Staff> staffHashMap;
    private String msgid;
    private int stafftype;// 来自接收人还是审批人


    public MemberListAdapter(Context context, String msgid, int stafftype, ArrayList<MsgStaffBean> list, ArrayList<MsgStaffBean> deptlist, ArrayList<MsgStaffBean> grouplist) {
        this.mContext = context;
        this.staffs = list;
        this.depts = deptlist;
        this.groups = grouplist;
        this.msgid = msgid;
        this.stafftype = stafftype;

        // A null list counts as empty. The counters start at 0 here, so += simply sets them.
        if (staffs != null)
            staffcount += staffs.size();
        if (depts != null)
            deptcount += depts.size();
        if (groups != null)
            groupcount += groups.size();
        count = staffcount + deptcount + groupcount;

        // Lookup maps for the staff rows, keyed by department id and staff id, for the current
        // tenant.
        deptHashMap = SSCApp.getInstance().getDeptMap(
                SSCApp.getInstance().getTenant(), false);
        staffHashMap = SSCApp.getInstance().getStaffMap(
                SSCApp.getInstance().getTenant());
    }

    public void setnewList(ArrayList<MsgStaffBean> newList, ArrayList<MsgStaffBean> deptlist, ArrayList<MsgStaffBean> grouplist) {
        this.staffs = newList;
        this.depts = deptlist;
        this.groups = grouplist;

        // The counters are zeroed first; without this, the additions below would stack on the
        // previous sizes.
        staffcount = deptcount = groupcount = 0;
        if (staffs != null)
            staffcount += staffs.size();
        if (depts != null)
            deptcount += depts.size();
        if (groups != null)
            groupcount += groups.size();
        count = staffcount + deptcount + groupcount;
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh holder is built on each call but is replaced by the tagged one when a recycled
        // row comes in.
        StaffViewHolder staffViewHolder = new StaffViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_stafflist, null);
            staffViewHolder.rl_item = (RelativeLayout) convertView
                    .findViewById(R.id.rela_staff_item);
            staffViewHolder.cti_icon = (CircleTextImageView) convertView
                    .findViewById(R.id.cti_face);
            staffViewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_staff_name);
            staffViewHolder.tv_department = (TextView) convertView
                    .findViewById(R.id.tv_department);
            staffViewHolder.tv_divider = (TextView) convertView
                    .findViewById(R.id.divider_text);
            convertView.setTag(staffViewHolder);
        } else {
            staffViewHolder = (StaffViewHolder) convertView.getTag();
        }
        // Runs for every row, new or recycled, so initView must set again every view property it
        // ever changes.
        initView(position, staffViewHolder);
        return convertView;
    }

    public void initView(int position, StaffViewHolder staffView) {
        // Reset first, because a null staff entry hides the row and the view may be reused for a
        // valid one.
        staffView.rl_item.setVisibility(View.VISIBLE);
        // Example with 2 groups, 3 departments and 4 staff: positions 0–1 are groups, 2–4
        // departments (position 3 maps to depts index 1) and 5–8 staff. Positions 0, 2 and 5 show
        // the divider.
        if (position < groupcount) {// 群组
            MsgStaffBean group = groups.get(position);
            if (position == 0) {
                staffView.tv_divider.setVisibility(View.VISIBLE);
                staffView.tv_divider.setText("群组");
            } else {
                staffView.tv_divider.setVisibility(View.GONE);
            }
            staffView.cti_icon.setText("");
            staffView.cti_icon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.dept_icon));
            staffView.tv_name.setText(group.name);
            staffView.tv_department.setVisibility(View.GONE);
            // A tyep of 0 marks the id as a group; the department branch passes 1.
            staffView.rl_item.setOnClickListener(new GroupListener(msgid, group.id, 0));
        } else if (position < deptcount + groupcount) {//部门
            MsgStaffBean dept = depts.get(position - groupcount);
            if (position == groupcount) {
                staffView.tv_divider.setVisibility(View.VISIBLE);
                staffView.tv_divider.setText("部门");
            } else {
                staffView.tv_divider.setVisibility(View.GONE);
            }
            staffView.cti_icon.setText("");
            staffView.cti_icon.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.dept_icon));
            staffView.tv_name.setText(dept.name);
            staffView.tv_department.setVisibility(View.GONE);
            staffView.rl_item.setOnClickListener(new GroupListener(msgid, dept.id, 1));
        } else {//人员
            // The staff index subtracts the sizes of both earlier sections.
            MsgStaffBean s = staffs.get(position - groupcount - deptcount);
            if (position == groupcount + deptcount) {
                staffView.tv_divider.setVisibility(View.VISIBLE);
                staffView.tv_divider.setText("员工");
            } else {
                staffView.tv_divider.setVisibility(View.GONE);
            }
            if (s == null) {
                staffView.rl_item.setVisibility(View.GONE);
            } else {
                staffView.cti_icon.setTag(position);
                staffView.tv_name.setText(s.name);
                String headerName;
                // The avatar text is the last two characters of the name, or the whole name if it
                // is shorter; a four-character name shows its final two.
                if (s.name.length() > 2) {
                    headerName = s.name.substring(s.name.length() - 2);
                } else {
                    headerName = s.name;
                }
                // The fill color comes from SSCApp.osFaceImg, indexed by the staff's color. Ids
                // not found in the map use entry 5 and hide the department line.
                Staff staff = staffHashMap.get(s.id);
                if (staff != null) {
                    staffView.cti_icon
                            .setFillColorResource(SSCApp.osFaceImg[staff
                                    .getColor()]);
                    Dept dept = deptHashMap.get(staff.getDeptid());
                    staffView.tv_department.setVisibility(View.VISIBLE);
                    if (dept != null) {
                        staffView.tv_department.setText(dept.getName());
                    } else {
                        staffView.tv_department.setText("");
                    }
                } else {
                    staffView.cti_icon
                            .setFillColorResource(SSCApp.osFaceImg[5]);
                    staffView.tv_department.setVisibility(View.GONE);
                }
                staffView.cti_icon.setText(headerName);
                // Clears any icon left over from a group or department row, so the text avatar
                // shows.
                staffView.cti_icon.setImageDrawable(null);

                // staff is null when the id had no match; ProfileListener then does nothing on
                // click.
                staffView.rl_item.setOnClickListener(new ProfileListener(staff));
            }
        }
    }

    private class StaffViewHolder {
        private RelativeLayout rl_item;
        private CircleTextImageView cti_icon;
        private TextView tv_name, tv_department, tv_divider;
    }

    /**
     * Opens MemberListActivity for one group (tyep 0) or department (tyep 1). It passes the
     * message id, the sub id, tyep and the adapter's stafftype as extras, and sets the title from
     * tyep.
     */
    private class GroupListener implements View.OnClickListener {
        private String msgid, groupid;
        private int tyep;

        public GroupListener(String msgid, String groupid, int tyep) {
            this.msgid = msgid;
            this.groupid = groupid;
            this.tyep = tyep;
        }

        @Override
        public void onClick(View v) {
            Intent goselfIntent = new Intent(mContext, MemberListActivity.class);
            if (tyep == 0) {
                goselfIntent.putExtra("extra_title", "群组成员");
            } else {
                goselfIntent.putExtra("extra_title", "部门成员");
            }
            goselfIntent.putExtra("id", msgid);
            goselfIntent.putExtra("subid", groupid);
            goselfIntent.putExtra("type", tyep);
            goselfIntent.putExtra("stafftype", stafftype);
            mContext.startActivity(goselfIntent);
        }
    }

    /**
     * Holds the resolved Staff of one row. A click opens StaffInfoActivity with it, and does
     * nothing when it is null.
     */
    private class ProfileListener implements View.OnClickListener {
        private Staff staff;

        public ProfileListener(Staff staff) {
            this.staff = staff;
        }

        @Override
        public void onClick(View v) {
            if (staff != null) {
                Intent goselfIntent = new Intent(mContext,
                        StaffInfoActivity.class);
                goselfIntent.putExtra("staff", staff);
                mContext.startActivity(goselfIntent);
            }
        }
    }
}
