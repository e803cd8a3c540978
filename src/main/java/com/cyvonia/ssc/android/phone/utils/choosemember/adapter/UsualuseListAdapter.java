/*
 * Shows staff rows without alphabet headers for a picker whose host context must be a
 * SelectStaffActivity. getView inflates a row once, caches its child views in a StaffView holder,
 * and passes every row to initView. initView fills the name, department, avatar text and colour,
 * and checkbox, and collapses rows whose staff is marked hidden. A row click goes through
 * CheckOnclick: with selectType 0 it toggles the staff's checked flag and adds or removes the
 * member in the activity; otherwise it returns the staff as the activity result and stores its id
 * in ChooseDB. getPositionForSection and getSectionForPosition relate rows to initial letters.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.view.CircleTextImageView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;
import com.cyvonia.ssc.android.phone.utils.choosemember.db.ChooseDB;
import com.cyvonia.ssc.android.phone.utils.choosemember.util.FirstVisibleOnScroll;
import com.cyvonia.ssc.android.phone.utils.choosemember.view.GroupAndNavigationBar;

import java.util.ArrayList;
import java.util.HashMap;

public class UsualuseListAdapter extends BaseAdapter {

    public static final String TAG = "respone ChooseStaffAdapter";
    /**
     * Holds the caller's list object itself; clicks change each Staff's checked flag in place.
     */
    private ArrayList<Staff> currStaffList = null;
    /**
     * Maps a department id to its display name; a missing key shows null department text.
     */
    private HashMap<String, String> deptMap = null;
    private Context context;
    private LayoutProportion proportion;
    /**
     * 0 makes clicks toggle checkboxes, 1 hides the checkbox, and any non-zero value makes a click
     * return the chosen staff.
     */
    private int selectType = 0;
    private String message;
    private GroupAndNavigationBar gnb;
    private FirstVisibleOnScroll firstVisibleOnScroll;

    /**
     * Opened for the app's tenant; single-pick clicks write the chosen id here.
     */
    private ChooseDB recentlyDB;

    /**
     * Reads from app the proportions that size every row, and opens the recent-pick database for
     * its tenant.
     */
    public UsualuseListAdapter(Context context, ArrayList<Staff> list, ArrayList<Dept> deptList, SSCApp app, HashMap<String, String> deptMap) {
        this.context = context;
        this.proportion = app.getProportion();
        this.deptMap = deptMap;
        recentlyDB = new ChooseDB(context, app.getTenant());
        currStaffList = list;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll) {
        this.firstVisibleOnScroll = firstVisibleOnScroll;
    }

    @Override
    public int getCount() {
        // Hidden staff are still counted and bound; initView collapses them instead of removing
        // them.
        return currStaffList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StaffView staffView = null;
        // A new row is inflated and its child views are looked up once, then cached as the view's
        // tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_staff, null);
            staffView = new StaffView();
            staffView.iv_face = convertView.findViewById(R.id.iv_staff_face);
            staffView.tv_name = convertView.findViewById(R.id.tv_staff_name);
            staffView.tv_code = convertView.findViewById(R.id.tv_job_number);
            staffView.tv_department = convertView.findViewById(R.id.tv_staff_department);
            staffView.tv_letter = convertView.findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = convertView.findViewById(R.id.rela_staff_letter);
            staffView.rela_item = convertView.findViewById(R.id.rela_staff_item);
            staffView.checkedImg = convertView.findViewById(R.id.org_check_box);
            // Saved before initView can narrow the department box, so a recycled row can restore
            // the layout width.
            staffView.deptWidth = staffView.tv_department.getLayoutParams().width;
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            // Row height is 85% of itemH, truncated: an itemH of 120 gives 102.
            staffView.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85D);
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        // Runs for new and recycled rows; initView sets both outcomes of each state it changes, so
        // a recycled row does not keep the previous staff's values.
        initView(position, staffView);
        return convertView;
    }

    /**
     * Binds the Staff at position into the holder, deciding the row's visibility last.
     */
    public void initView(final int position, final StaffView staffView) {
        final Staff s = currStaffList.get(position);

        staffView.iv_face.setTag(position);
        // Always hidden, so a recycled row never shows a letter header.
        staffView.rela_letter.setVisibility(View.GONE);
        staffView.tv_name.setText(s.getName());
        staffView.tv_department.setText(deptMap.get(s.getDeptid()));
        // Avatar text is the last two characters: "WXYZ" shows "YZ"; shorter names show whole.
        String name = s.getName();
        if (name.length() > 2) {
            name = name.substring(name.length() - 2);
        }
        staffView.iv_face.setText(name);
        // getColor must be a valid index into osFaceImg or this throws.
        staffView.iv_face.setFillColorResource(SSCApp.osFaceImg[s.getColor()]); //成员头像底色
        // Clears any drawable left on the reused avatar view.
        staffView.iv_face.setImageDrawable(null);
        TextPaint tp = staffView.tv_department.getPaint();
        int textWidth = (int) tp.measureText(staffView.tv_department.getText().toString());
        // Department text wider than 40% of the screen gets a box of 30%: on a 720 px screen, text
        // over 288 px gets 216 px; other rows get the saved width back.
        if (textWidth > (int) (proportion.screenW * 0.4)) {
            staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        } else {
            staffView.tv_department.getLayoutParams().width = staffView.deptWidth;
        }
        //显示标记
        if (s.isChecked()) {
            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
        } else {
            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
        }
        // Comes after the checked test so a selected staff always shows ticked and has no click
        // listener, so it cannot be toggled or picked.
        if (s.isSelected()) {
            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
            staffView.rela_item.setOnClickListener(null);
        } else {
            staffView.rela_item.setOnClickListener(new CheckOnclick(context, s, staffView));
        }
        // In mode 1 the checkbox is hidden but the row stays clickable.
        if (selectType == 1) {
            staffView.checkedImg.setVisibility(View.GONE);
        } else {
            staffView.checkedImg.setVisibility(View.VISIBLE);
        }

        // Set last and in both branches, so a staff marked hidden stays collapsed and a recycled
        // row shown again becomes visible.
        if (s.isHide()) {
            staffView.rela_item.setVisibility(View.GONE);
        } else {
            staffView.rela_item.setVisibility(View.VISIBLE);
        }
    }

    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    /**
     * Replaces the bound list; the ListView shows it only after notifyDataSetChanged is called.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }

    /********************** view 点击事件 **********************/

    /**
     * 人员点击处理：多选时切换勾选，单选时返回结果
     */
    private class CheckOnclick implements View.OnClickListener {
        Staff staff;
        StaffView staffView;
        SelectStaffActivity mActivity;

        public CheckOnclick(Context context, Staff staff, StaffView staffView) {
            super();
            this.staff = staff;
            this.staffView = staffView;
            // The cast runs when a row is bound, so a context that is not a SelectStaffActivity
            // fails in initView.
            mActivity = (SelectStaffActivity) context;
        }

        @Override
        public void onClick(View arg0) {
            if (selectType == 0) {
                // Unticking changes the icon and flag at once and redraws the list. The activity
                // is then asked to remove the member, passed as a ChooseBean of type 1 with id and
                // staff, and to clear the staff's department tick.
                if (staff.isChecked()) {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                    staff.setChecked(false);
                    UsualuseListAdapter.this.notifyDataSetChanged();
                    ChooseBean bean = new ChooseBean();
                    bean.setId(staff.getId());
                    bean.setStaff(staff);
                    bean.setType(1);
                    mActivity.removeMember(bean);
                    mActivity.removeDeptCheck(staff);
                } else {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    staff.setChecked(true);
                    UsualuseListAdapter.this.notifyDataSetChanged();
                    mActivity.addMember(staff);
                }
            } else {
                // Any non-zero selectType: the staff and the mode go back under the extras "staff"
                // and "type", the activity finishes with a slide animation, and the id is written
                // to recentlyDB.
                mActivity.hideInputMethod();
                Intent intent = new Intent();
                intent.putExtra("staff", staff);
                intent.putExtra("type", selectType);
                mActivity.setResult(mActivity.RESULT_OK, intent);
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                recentlyDB.replace(staff.getId());
            }
        }
    }

    /**
     * Returns one past the index of the first staff whose initial minus 32 equals section: 'a'
     * matches section 65, and a first match at index 2 gives 3. Returns -1 when nothing matches or
     * a row before the match throws.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            try {
                char firstChar = currStaffList.get(i).getWholeSpell().charAt(0);
                if ((firstChar - 32) == section) {
                    return i + 1;
                }
            } catch (Throwable e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * 返回该位置人员全拼首字母减32后的值，出错时返回0。
     */
    public int getSectionForPosition(int position) {
        try {
            // Same offset as getPositionForSection: a wholeSpell starting with 'k' (107) gives 75.
            return currStaffList.get(position).getWholeSpell().charAt(0) - 32;
        } catch (Throwable e) {
            return 0;
        }
    }

    /********************** view **********************/


    static class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_code; //工号
        TextView tv_department;
        TextView tv_letter;
        RelativeLayout rela_letter;
        RelativeLayout rela_item;
        ImageView checkedImg;
        String name;
        /**
         * Layout width of the department box, captured when the row is created.
         */
        int deptWidth;
    }

}
