/*
 * Fills the rows of a staff picker list whose host context must be a SelectStaffActivity. getView
 * inflates a row once, caches its child views in a StaffView holder, and passes every row to
 * initView. initView sets the letter header, name, department, avatar text and colour, and
 * checkbox for the Staff at that index. A row click runs CheckOnclick: with selectType 0 it
 * toggles the staff's checked flag and reports the change to the activity; otherwise it returns
 * the staff as the activity result and records its id in ChooseDB. getPositionForSection and
 * getSectionForPosition link rows to uppercase initials for index jumps.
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

import java.util.ArrayList;
import java.util.HashMap;

public class StaffListAdapter extends BaseAdapter {

    public static final String TAG = "respone ChooseStaffAdapter";
    /**
     * Holds the caller's list object itself, so clicks that flip a Staff's checked flag change the
     * caller's entries too.
     */
    private ArrayList<Staff> currStaffList = null;
    /**
     * Maps a department id to its display name; a staff whose getDeptid() has no key shows null
     * department text.
     */
    private HashMap<String, String> deptMap = null;
    private Context context;
    private LayoutProportion proportion;
    private SSCApp app;
    /**
     * 0 makes clicks toggle multi-select checkboxes, 1 hides the checkbox, and any non-zero value
     * makes a click finish the activity with the chosen staff.
     */
    private int selectType = 0;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<>();
    private String message;
    private FirstVisibleOnScroll firstVisibleOnScroll;

    /**
     * When false, the row whose id equals app.getSelfId() is collapsed and skipped when letter
     * headers are decided. It is set only in the constructor.
     */
    private boolean hasSelf;
    /**
     * Opened for the app's tenant; single-pick clicks write the chosen staff id here.
     */
    private ChooseDB recentlyDB;

    private CallBack mCallBack = null;

    public interface CallBack {
        void onListenStopTop(int top);

        void onListenStopPosition(int pos);
    }

    /**
     * Reads from app the proportions used to size every row, and opens the recent-pick database
     * for its tenant.
     */
    public StaffListAdapter(Context context, ArrayList<Staff> list, ArrayList<Dept> deptList, SSCApp app, HashMap<String, String> deptMap, boolean hasSelf) {
        this.app = app;
        this.context = context;
        this.proportion = app.getProportion();
        this.deptMap = deptMap;
        this.hasSelf = hasSelf;
        recentlyDB = new ChooseDB(context, app.getTenant());
        currStaffList = list;
    }

    public void setCallBack(CallBack callBack) {
        this.mCallBack = callBack;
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
        // The collapsed self row is still counted, because it is hidden rather than removed, so
        // list positions equal currStaffList indices.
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
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_staff, null);
            staffView = new StaffView();
            staffView.iv_face = convertView.findViewById(R.id.iv_staff_face);
            staffView.tv_name = convertView.findViewById(R.id.tv_staff_name);
            staffView.tv_department = convertView.findViewById(R.id.tv_staff_department);
            staffView.tv_letter = convertView.findViewById(R.id.tv_staff_letter);
            staffView.rela_letter = convertView.findViewById(R.id.rela_staff_letter);
            staffView.rela_item = convertView.findViewById(R.id.rela_staff_item);
            staffView.rigth_blank = convertView.findViewById(R.id.rigth_blank);
            staffView.rigth_blank.setVisibility(View.VISIBLE);
            staffView.checkedImg = convertView.findViewById(R.id.org_check_box);
            // Saved before initView can narrow the department box, so a recycled row can get the
            // layout's original width back.
            staffView.departmentWidth = staffView.tv_department.getLayoutParams().width;
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            // Row height is 85% of itemH, truncated: an itemH of 150 gives 127.
            staffView.rela_item.getLayoutParams().height = (int) (proportion.itemH * 0.85D);
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        // Runs for new and recycled rows alike. initView sets both outcomes for the header,
        // department width, checkbox and click listener, so a recycled row does not keep the
        // previous staff's state.
        initView(position, staffView);
        return convertView;
    }

    /**
     * Binds the Staff at position into the holder. Row visibility is settled first because the
     * header depends on it: a collapsed row never shows a header.
     */
    public void initView(final int position, final StaffView staffView) {
        final Staff s = currStaffList.get(position);

        staffView.iv_face.setTag(position);
        // hasSelf never changes after construction, so when it is true no row is collapsed and the
        // visibility need not be reset.
        if (!hasSelf) {
            if (app.getSelfId().equals(s.getId())) {
                staffView.rela_item.setVisibility(View.GONE);
            } else {
                staffView.rela_item.setVisibility(View.VISIBLE);
            }
        }

        if (staffView.rela_item.getVisibility() == View.VISIBLE) {
            // Subtracting 32 maps an ASCII lowercase initial to uppercase, e.g. 'w' (119) becomes
            // 'W' (87). Every wholeSpell here must be non-empty, or charAt(0) throws. A hidden self
            // row is skipped, and the first shown row compares against '#', so it always gets a
            // header unless its mapped initial equals '#'.
            int prev = position - 1;
            // Steps back one row only, which suffices while the self id appears at most once in
            // the list.
            if (!hasSelf && prev >= 0 && app.getSelfId().equals(currStaffList.get(prev).getId())) {
                prev--;
            }
            char last = prev < 0 ? '#' : (char) (currStaffList.get(prev).getWholeSpell().charAt(0) - 32);
            char current = (char) (s.getWholeSpell().charAt(0) - 32);
            // A change of initial shows a header for letters 'A' to 'Z', e.g. previous 'b' and
            // current 'c' show "C". A non-letter initial such as '1', which maps to 17, gets "#"
            // only when no shown row precedes it; otherwise its header stays hidden.
            if (last != current) {
                char currentChar = (char) (s.getWholeSpell().charAt(0) - 32);
                if (currentChar > '@' && currentChar < '[') { //当前大写字母
                    staffView.tv_letter.setText(String.valueOf(currentChar));
                    staffView.rela_letter.setVisibility(View.VISIBLE);
                } else if (prev < 0) { //特殊字符特殊处理
                    staffView.tv_letter.setText("#");
                    staffView.rela_letter.setVisibility(View.VISIBLE);
                } else {
                    staffView.rela_letter.setVisibility(View.GONE);
                }
            } else {
                staffView.rela_letter.setVisibility(View.GONE);
            }
        } else {
            staffView.rela_letter.setVisibility(View.GONE);
        }
        staffView.tv_name.setText(s.getName());
        staffView.tv_department.setText(deptMap.get(s.getDeptid()));
        // Avatar text is the name's last two characters: "ABCD" shows "CD", and names of two or
        // fewer characters show whole.
        String name = s.getName().length() > 2 ? s.getName().substring(s.getName().length() - 2) : s.getName();
        staffView.iv_face.setFillColorResource(SSCApp.osFaceImg[s.getColor()]); //成员头像底色
        staffView.iv_face.setText(name);

        TextPaint tp = staffView.tv_department.getPaint();
        // Measured with the department view's own paint, so the width matches the drawn text.
        int textWidth = (int) tp.measureText(staffView.tv_department.getText().toString());
        // Department text wider than 40% of the screen gets a box of 30%: on a 1080 px screen,
        // text over 432 px is given 324 px. Other rows get the layout's original width back.
        if (textWidth > (int) (proportion.screenW * 0.4)) {
            staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
        } else {
            staffView.tv_department.getLayoutParams().width = staffView.departmentWidth;
        }

        //显示标记
        if (s.isChecked()) {
            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
        } else {
            staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
        }
        // Comes after the checked test so an already-selected staff always shows ticked whatever
        // its checked flag, and has no listener, so it cannot be toggled or picked again.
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
            // fails during initView, not on click.
            mActivity = (SelectStaffActivity) context;
        }

        @Override
        public void onClick(View arg0) {
            if (selectType == 0) {
                // Unticking changes the icon and flag at once and redraws the list. The activity
                // then removes the member, passed as a ChooseBean of type 1 carrying id and staff;
                // removeDeptCheck and disassembleGroup follow with the same staff.
                if (staff.isChecked()) {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_n));
                    staff.setChecked(false);
                    StaffListAdapter.this.notifyDataSetChanged();
                    ChooseBean bean = new ChooseBean();
                    bean.setId(staff.getId());
                    bean.setStaff(staff);
                    bean.setType(1);
                    mActivity.removeMember(bean);
                    mActivity.removeDeptCheck(staff);
                    mActivity.disassembleGroup(staff,null);
                } else {
                    staffView.checkedImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_checkbox_a));
                    staff.setChecked(true);
                    StaffListAdapter.this.notifyDataSetChanged();
                    mActivity.addMember(staff);
                }
                // Called after either toggle, once the staff's flag already holds its new value.
                mActivity.calculateCheckAllByStaffs();
            } else {
                // Any non-zero selectType: the staff and the mode go back to the caller under the
                // extras "staff" and "type", and the activity finishes with a slide animation. The
                // id is then written to recentlyDB.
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
     * Scans from the top for the first staff whose initial minus 32 equals section; section 65
     * ('A') matches a wholeSpell starting with 'a'. Returns that index plus one, so a first match
     * at index 3 gives 4. Returns -1 when nothing matches, or as soon as a row before the match
     * throws.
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
            // Uses the same offset as the headers: a wholeSpell starting with 'm' (109) gives 77,
            // the value getPositionForSection looks for.
            return currStaffList.get(position).getWholeSpell().charAt(0) - 32;
        } catch (Throwable e) {
            return 0;
        }
    }

    /********************** view **********************/

    static class StaffView {
        CircleTextImageView iv_face;
        TextView tv_name;
        TextView tv_department;
        TextView tv_letter;
        RelativeLayout rela_letter;
        RelativeLayout rela_item;
        RelativeLayout rigth_blank;
        ImageView checkedImg;
        String name;
        /**
         * Department box width from the layout, captured when the row is created in getView.
         */
        int departmentWidth;
    }

}
