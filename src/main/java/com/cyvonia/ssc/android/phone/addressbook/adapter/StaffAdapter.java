/*
 * Shows a staff list sorted at construction. Each row has a text avatar, the name, a department
 * name looked up by department id, and a letter header where the first letter of the whole
 * spelling changes. A tap on the row or avatar opens the staff profile. A long press opens a
 * bottom dialog whose choices come back through actionHandler: what 0 opens the message screen
 * only when the staff's department is in the app's managed department map, and what 3 opens the
 * profile. getPositionForSection maps a letter to a row index for jumping to a letter group.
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
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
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

public class StaffAdapter extends BaseAdapter {

    private Context context;
    private LayoutProportion proportion;
    private ArrayList<Staff> currStaffList = null;
    private HashMap<String, String> deptMap = null;
    private BottomDialog groupDoalog;
    private ArrayList<HashMap<String, Object>> callMsgList = new ArrayList<HashMap<String, Object>>();
    private StaffCallBack staffCallBack = null;
    /**
     * When true, every row's letter header is hidden regardless of spelling changes.
     */
    private boolean isHideLetterLayout = false;
    private FirstVisibleOnScroll firstVisibleOnScroll;


    public void setHideLetterLayout(boolean isHideLetterLayout) {
        this.isHideLetterLayout = isHideLetterLayout;
    }

    public void setCallBack(StaffCallBack listener) {
        staffCallBack = listener;
    }

    /**
     * callback listener
     */
    public interface StaffCallBack {
         void onListenStopPosition(int stop);

        void onListeStopTop(int top);
    }

    public void setFirstVisibleOnScroll(FirstVisibleOnScroll firstVisibleOnScroll) {
        this.firstVisibleOnScroll = firstVisibleOnScroll;
    }

    /**
     * The list is passed through StaffSet.sort and that same reference is then kept, so the rows
     * show in the order that sort leaves them.
     */
    public StaffAdapter(Context context, ArrayList<Staff> staffList,LayoutProportion proportion,HashMap<String, String> deptMap) {
        this.context = context;
        this.proportion=proportion;
        this.deptMap=deptMap;
        StaffSet.sort(staffList);
        currStaffList = staffList;
    }

    @Override
    public int getCount() {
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
        StaffView staffView;
        // Sizing is done once per inflated view. The avatar becomes proportion.face square, and
        // the item height becomes 85% of proportion.itemH, for example itemH 200 gives 170.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_staff, null);
            staffView = new StaffView();
            staffView.iv_face=(CircleTextImageView) convertView.findViewById(R.id.iv_staff_face);
            staffView.tv_name = (TextView) convertView.findViewById(R.id.tv_staff_name);
            staffView.tv_department = (TextView) convertView.findViewById(R.id.tv_staff_department);
            staffView.tv_letter = (TextView) convertView.findViewById(R.id.tv_staff_letter);
            staffView.rigth_blank = (RelativeLayout) convertView.findViewById(R.id.rigth_blank);
            staffView.rela_letter = (RelativeLayout) convertView.findViewById(R.id.rela_staff_letter);
            staffView.rela_item=  (RelativeLayout)convertView.findViewById(R.id.rela_staff_item);
            staffView.rigth_blank.setVisibility(View.VISIBLE);
            staffView.iv_face.getLayoutParams().height = proportion.face;
            staffView.iv_face.getLayoutParams().width = proportion.face;
            staffView.rela_item.getLayoutParams().height = (int) (proportion.itemH*0.85);
            // The layout's original department width is saved before any bind changes it, so
            // initView can restore it for rows with short text.
            staffView.departmentWidth = staffView.tv_department.getLayoutParams().width;
            convertView.setTag(staffView);
        } else {
            staffView = (StaffView) convertView.getTag();
        }
        initView(position, staffView);
        return convertView;
    }

    public void initView(int position, StaffView staffView) {
        Staff s = currStaffList.get(position);
        // A null entry hides the row's content instead of binding it.
        if (s == null) {
            staffView.rela_item.setVisibility( View.GONE );
        } else {
            staffView.rela_item.setVisibility( View.VISIBLE );
            staffView.iv_face.setTag(position);

            // 隐藏字母栏
            if (isHideLetterLayout) {
                staffView.rela_letter.setVisibility( View.GONE);
            } else {
                // 首字母变化时显示字母栏
                char oldChar;
                // The first row, or a row after a null entry, compares against '#', so its letter
                // is always treated as changed.
                if (position == 0 || currStaffList.get( position - 1 ) == null) {
                    oldChar = '#';
                } else {

                    oldChar = currStaffList.get( position - 1 ).getWholeSpell().charAt( 0 );
                    // Subtracting 32 turns an ASCII lowercase letter into uppercase, for example
                    // 'z' (122) becomes 'Z' (90). Both characters are shifted the same way, so the
                    // comparison is by letter.
                    oldChar = (char) (oldChar - 32);

                }

                char newChar = s.getWholeSpell().charAt( 0 );
                newChar = (char) (newChar - 32);

                if (oldChar != newChar) {
                    char firstLetter = s.getWholeSpell().charAt( 0 );
                    firstLetter = (char) (firstLetter - 32);
                    // Only results 65 to 90, 'A' to 'Z', get a letter header. For example, "li"
                    // gives 'l' (108), minus 32 is 76, so "L" is shown. A first character like '3'
                    // (51) gives 19, so only row 0 falls back to "#" and later such rows show no
                    // header.
                    if (firstLetter > 64 && firstLetter < 91) {
                        staffView.tv_letter.setText( String.valueOf( firstLetter) );
                        staffView.rela_letter.setVisibility( View.VISIBLE);
                    } else {

                        if (position == 0) {
                            staffView.tv_letter.setText("#" );
                            staffView.rela_letter.setVisibility( View.VISIBLE);
                        } else {
                            staffView.rela_letter.setVisibility( View.GONE);
                        }
                    }
                } else {
                    staffView.rela_letter.setVisibility( View.GONE );
                }
            }
            staffView.tv_name.setText( s.getName() );
            // If deptMap is null, the department text is not set here.
            if (deptMap != null) {
                staffView.tv_department.setText( deptMap.get( s.getDeptid() ) );
            }


            String headerName = "";
            // The avatar shows the last two characters of the name, for example "ABC" gives "BC".
            // Names of two characters or fewer are shown whole.
            if (s.getName().length() > 2)
                headerName = s.getName().substring( s.getName().length() - 2 );
            else
                headerName = s.getName();
            // The staff's color value indexes SSCApp.osFaceImg, so it must lie within that array.
            staffView.iv_face.setFillColorResource( SSCApp.osFaceImg[s.getColor()] );
            staffView.iv_face.setText( headerName );
            // Clears any image so the avatar shows the fill color and text.
            staffView.iv_face.setImageDrawable(null);

            TextPaint p = staffView.tv_department.getPaint();
            int textlength = (int) p.measureText( staffView.tv_department.getText().toString() );
            // If the measured department text is wider than 40% of the screen, the field is
            // narrowed to 30%. For example, screenW 1080 gives a 432 px threshold and a 324 px
            // width. Otherwise the saved original width is restored.
            if (textlength > (int) (proportion.screenW * 0.4)) {
                staffView.tv_department.getLayoutParams().width = (int) (proportion.screenW * 0.3);
            } else {
                staffView.tv_department.getLayoutParams().width = staffView.departmentWidth;
            }


            // New listeners are created on each bind so a recycled row acts on the staff now bound
            // to it, not on the one it was first built for.
            staffView.rela_item.setOnLongClickListener( new StaffOnLongclick(s) );
            staffView.rela_item.setOnClickListener( new StaffOnlick(s) );
            staffView.iv_face.setOnClickListener( new StaffOnlick(s) );



        }
    }

    /**
     * 展示选择对话框
     * @param staff
     */
    private void showAvatarDialog(Staff staff) {

        // actionHandler is passed to the dialog so its choices return as messages carrying a Staff
        // in obj.
        groupDoalog=new BottomDialog(context,R.style.Dialog,actionHandler);

        groupDoalog.setStaff(staff,false);

        Window window = groupDoalog.getWindow();
        window.setGravity( Gravity.BOTTOM);
        window.setWindowAnimations(R.style.selectdatestyle);
        groupDoalog.show();

        // The window attributes are set after show so the dialog spans the full display width
        // along the bottom edge.
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = groupDoalog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = display.getWidth(); // 设置宽度
        window.setAttributes( lp );

    }

    private class StaffOnlick
            implements View.OnClickListener {

        private Staff staff;
        public StaffOnlick(Staff staff) {
            this.staff=staff;
        }

        public void onClick(View v) {
            // The slide transition is applied only when context is an Activity, since other
            // contexts have no overridePendingTransition.
            Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
            toProfileIntent.putExtra("staff", staff);
            context.startActivity( toProfileIntent );
            if (context instanceof Activity)
                ((Activity) context).overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );

        }
    }

    private Handler actionHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // obj is cast to Staff for every message, so senders must put a Staff there.
            Staff staff = (Staff) msg.obj;
            switch (msg.what) {
                case 0:
                    // A missing entry in the managed department map blocks opening the message
                    // screen, and a toast is shown instead.
                    Dept dept =  SSCApp.getInstance().manageDeptMap
                            .get( staff.getDeptid() );
                    if(dept != null){
                        Intent intent = new Intent();
                        intent.setClass(context, SendMessageActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("staff",staff);
                        context.startActivity(intent);
                    }else {
                        T.show( context, "没有权限向该员工发送短信", 1 );
                    }


                    break;

                // Does the same as a row tap: opens the profile with the left slide transition
                // when context is an Activity.
                case 3:
                    Intent toProfileIntent = new Intent(context, StaffInfoActivity.class);
                    toProfileIntent.putExtra("staff", staff);
                    context.startActivity( toProfileIntent );
                    if (context instanceof Activity)
                        ((Activity) context).overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
                    break;


            }
            super.handleMessage(msg);
        }
    };

    private class StaffOnLongclick
            implements View.OnLongClickListener {

        private Staff staff;

        public StaffOnLongclick(Staff staff) {
            this.staff = staff;
        }

        @Override
        public boolean onLongClick(View view) {
            showAvatarDialog( staff );
            // Returning true consumes the long press so the click listener does not also fire.
            return true;
        }
    }

    /**
     * Attached to each row view as its tag so recycled views skip the findViewById lookups. It
     * holds the department width read at inflation.
     */
    static class StaffView {
        public CircleTextImageView iv_face;
        public TextView tv_name;
        public TextView tv_department;
        public TextView tv_letter;
        public String name;
        public RelativeLayout rigth_blank;
        public RelativeLayout rela_letter;
        public RelativeLayout groupAndNavigation;
        public RelativeLayout rela_item;
        public int departmentWidth;
    }


    public ArrayList<Staff> getCurrStaffList() {
        return currStaffList;
    }

    /**
     * Swaps the list without sorting it and without calling notifyDataSetChanged, so rows refresh
     * only when that is called.
     */
    public void setCurrStaffList(ArrayList<Staff> currStaffList) {
        this.currStaffList = currStaffList;
    }

    /**
     * Expects an uppercase code and matches rows whose spelling starts with its lowercase form,
     * for example 66 ('B') matches "bai". It returns the first match's index plus one. The result
     * is -1 when no row matches, or when any row access throws, since every Throwable is caught.
     */
    public int getPositionForSection(int firstchar) {
        try {
            for (int i = 0; i < getCount(); i++) {
                char sectionfirstchar = currStaffList.get( i )
                        .getWholeSpell().charAt( 0 );
                if (sectionfirstchar - 32 == firstchar) {
                    return i+1;
                }
            }
        } catch (Throwable t) {
        }
        return -1;
    }

}
