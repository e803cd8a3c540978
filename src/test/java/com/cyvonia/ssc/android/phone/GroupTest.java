/*
 * Drives the address book's group screens under Robolectric against AppDriver's in-process test
 * server, and checks each change both in what the screens show and in tenant t1001's server state
 * or the app's local database. Every test starts from openGroups, which registers for staff-sync
 * progress, binds and logs in, and waits for progress 100 and for two groups to load. It then
 * walks from home through the address book to the group list. The row helpers build each adapter
 * view afresh with getView instead of reading laid-out children. refresh fakes the pull-down
 * gesture and waits for the list header to leave its loading text. Direct edits to the server's
 * state are made while holding its lock.
 */
package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.GroupActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.GroupListActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ssc.server.State;

public class GroupTest extends AppTestBase {

    /** Groups list with member counts, the search box narrows it, and a group's SMS opens SendMessageActivity. */
    @Test
    public void listSearchAndSms() {
        GroupListActivity groups = openGroups();
        // rows sorts its output, so the expected list is in natural string order, not screen
        // order; the number in parentheses is each row's count_tv text.
        assertEquals(Arrays.asList("公司管理层(4)", "研发骨干(5)"), rows(groups));
        ((EditText) groups.findViewById(R.id.group_search_box)).setText("yanfa");
        assertEquals(Arrays.asList("研发骨干(5)"), rows(groups));
        ((EditText) groups.findViewById(R.id.group_search_box)).setText("");

        GroupActivity group = openGroup(groups, "公司管理层");
        assertEquals(Arrays.asList("李娜", "王芳", "张伟", "赵敏"), members(group));
        // The rename entry is expected to be hidden for g102, while renameAndDelete does click it
        // for g101.
        assertEquals(View.GONE, group.findViewById(R.id.group_rename_lay).getVisibility());
        group.findViewById(R.id.group_send_lay).performClick();
        Intent sms = AppDriver.nextScreen();
        assertEquals(SendMessageActivity.class.getName(), sms.getComponent().getClassName());
        // The SMS screen gets type 2 and the Group object itself as a serializable extra, whose id
        // identifies the group opened.
        assertEquals(2, sms.getIntExtra("type", -1));
        assertEquals("g102", ((Group) sms.getSerializableExtra("group")).getId());
    }

    /** A group made in the member picker is listed, and still there after a new query. */
    @Test
    public void create() {
        GroupListActivity groups = openGroups();
        groups.findViewById(R.id.add_group).performClick();
        Intent pick = AppDriver.nextScreen();
        assertEquals(SelectStaffActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.getBooleanExtra("add_group", false));
        SelectStaffActivity picker = AppDriver.launch(pick);
        // Clicking staff_lv switches the picker to its staff list, which is then the first child
        // of list_lay.
        picker.findViewById(R.id.staff_lv).performClick();
        ViewGroup lay = picker.findViewById(R.id.list_lay);
        ListView staff = (ListView) lay.getChildAt(0);
        // Each name is matched against every row and its item clicked, which selects the two staff
        // that the server check at the end expects (s102 and s106).
        for (String name : new String[] { "李娜", "杨磊" }) {
            for (int i = 0; i < staff.getAdapter().getCount(); i++) {
                View row = staff.getAdapter().getView(i, null, staff);
                TextView n = row.findViewById(R.id.tv_staff_name);
                if (n != null && n.getText().toString().equals(name)) row.findViewById(R.id.rela_staff_item).performClick();
            }
        }
        picker.findViewById(R.id.add_finish_lay).performClick();
        // Finishing the selection asks for a name in a dialog, and here the negative button is the
        // one that goes on to create the group.
        Dialog naming = ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.create_name_edit)).setText("项目组");
        naming.findViewById(R.id.dialog_bluetitle_button_negative).performClick();
        // Robolectric does not pass a finished activity's result back on its own, so after the
        // picker finishes its code and intent are handed to the list by hand with receiveResult.
        AppDriver.waitFor("the picker to return", picker::isFinishing);
        shadowOf(groups).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The new group shows at once, built from the returned result with a count of 2; the
        // refresh after it checks that the server's next query keeps it.
        assertEquals(Arrays.asList("公司管理层(4)", "研发骨干(5)", "项目组(2)"), rows(groups));
        refresh(groups);
        assertEquals(Arrays.asList("公司管理层(4)", "研发骨干(5)", "项目组(2)"), rows(groups));
        GroupActivity group = openGroup(groups, "项目组");
        assertEquals(Arrays.asList("李娜", "杨磊"), members(group));
        // The server's member list is sorted before comparing because its stored order is not part
        // of what is checked.
        assertEquals(Arrays.asList("s102", "s106"), sorted(server().groups.get(group.group.getId()).staffs));
    }

    /** Renaming and deleting a group reach the server: the next query agrees. */
    @Test
    public void renameAndDelete() {
        GroupListActivity groups = openGroups();
        GroupActivity group = openGroup(groups, "研发骨干");
        // The rename dialog uses the same name field and confirming button as the naming dialog in
        // create.
        group.findViewById(R.id.group_rename_lay).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.create_name_edit)).setText("研发核心");
        rename.findViewById(R.id.dialog_bluetitle_button_negative).performClick();
        // The title changes only after the rename completes, so the test polls; savedName then
        // checks the local database copy as well.
        AppDriver.waitFor("the new title", () -> "研发核心".equals(((TextView) group.findViewById(R.id.navigation_title)).getText().toString()));
        assertEquals("研发核心", savedName("g101"));
        refresh(groups);
        assertEquals(Arrays.asList("公司管理层(4)", "研发核心(5)"), rows(groups));

        // The group screen is still open after the refresh, so delete is started from it and
        // confirmed with the dialog's positive button.
        group.findViewById(R.id.group_del_lay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bluetitle_button_positive).performClick();
        AppDriver.waitFor("the group screen to close", group::isFinishing);
        refresh(groups);
        assertEquals(Arrays.asList("公司管理层(4)"), rows(groups));
        // The server keeps the deleted group and marks it, so get("g101") still finds it.
        assertTrue(server().groups.get("g101").deleted);
    }

    /**
     * The picker's selection replaces the members (one added, one left out), and a long press removes one more;
     * the next query agrees.
     */
    @Test
    public void addAndRemoveMembers() {
        GroupListActivity groups = openGroups();
        GroupActivity group = openGroup(groups, "研发骨干");
        group.findViewById(R.id.group_add_member_lay).performClick();
        Intent pick = AppDriver.nextScreen();
        assertEquals(SelectStaffActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is never launched: the test takes the current member ids the request carries,
        // drops s106, adds s109, and returns the result the picker would, with empty department
        // and group lists and type 0.
        ArrayList<String> chosen = new ArrayList<>(pick.getStringArrayListExtra("stafflist"));
        chosen.remove("s106");
        chosen.add("s109");
        Intent result = new Intent().putExtra("stafflist", chosen).putExtra("deptlist", new ArrayList<String>())
                .putExtra("grouplist", new ArrayList<String>()).putExtra("type", 0);
        shadowOf(group).receiveResult(pick, Activity.RESULT_OK, result);
        // Five names after the swap, listed in the member list's own order.
        assertEquals(Arrays.asList("陈静", "刘洋", "王芳", "张伟", "周杰"), members(group));
        // The local member table is written in the background, so the test polls until its sorted
        // ids match.
        AppDriver.waitFor("the stored members", () -> savedMembers("g101").equals(Arrays.asList("s101", "s103", "s104", "s105", "s109")));

        // A long press opens a dialog whose third button removes that member; the wait ends when
        // the name is gone from the list.
        longPress(group, "刘洋");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_3).performClick();
        AppDriver.waitFor("the removal", () -> !members(group).contains("刘洋"));
        refresh(groups);
        assertEquals(Arrays.asList("公司管理层(4)", "研发骨干(4)"), rows(groups));
        // The pressed member was s104, so four ids remain on the server.
        assertEquals(Arrays.asList("s101", "s103", "s105", "s109"), sorted(server().groups.get("g101").staffs));

        // This change is made on the server alone, under its lock, and touch is called on the
        // group after it; the following refresh must show a count of 3 and the app's stored
        // members must lose s105.
        synchronized (AppDriver.server.state) {
            server().groups.get("g101").staffs.remove("s105");
            server().touch(server().groups.get("g101"));
        }
        refresh(groups);
        assertEquals(Arrays.asList("公司管理层(4)", "研发骨干(3)"), rows(groups));
        AppDriver.waitFor("the stored members", () -> savedMembers("g101").equals(Arrays.asList("s101", "s103", "s109")));
    }

    // ---------------------------------------------------------------------------------------------------------

    private static State.Tenant server() {
        // Tenant t1001's part of the server state, which holds the groups these tests use.
        return AppDriver.server.state.tenants.get("t1001");
    }

    private static GroupListActivity openGroups() {
        // Collects the progress extra of each filter_query_staff broadcast, -1 when it is missing;
        // registering before login lets the early broadcasts be seen too.
        List<Integer> progress = new ArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("filter_query_staff"));
        // Login is followed by waits for progress 100 and for both seeded groups in
        // SSCApp.groupList, so the list screen opens on loaded data.
        Activity home = AppDriver.bindAndLogin("13800138000", "华信科技有限公司");
        AppDriver.waitFor("progress 100", () -> progress.contains(100));
        AppDriver.waitFor("the groups", () -> SSCApp.getInstance().groupList.size() == 2);
        home.findViewById(R.id.btn_addressbook).performClick();
        AddressBookActivity book = AppDriver.launch(AppDriver.nextScreen());
        book.findViewById(R.id.orga_group).performClick();
        return AppDriver.launch(AppDriver.nextScreen());
    }

    private static GroupActivity openGroup(GroupListActivity groups, String name) {
        // Scans every adapter row, skips rows without a group_name view, clicks the matching row's
        // item and launches the screen that click started; a missing name fails the test.
        ListView list = list(groups);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView n = row.findViewById(R.id.group_name);
            if (n != null && n.getText().toString().equals(name)) {
                row.findViewById(R.id.group_item_lay).performClick();
                return AppDriver.launch(AppDriver.nextScreen());
            }
        }
        throw new AssertionError("no group " + name);
    }

    private static ListView list(GroupListActivity groups) {
        ViewGroup body = groups.findViewById(R.id.group_list_body);
        // The ListView is taken as the body's last child, since other views come before it.
        return (ListView) body.getChildAt(body.getChildCount() - 1);
    }

    /** "name(count)" for each row, sorted. */
    private static List<String> rows(GroupListActivity groups) {
        ListView list = list(groups);
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            TextView name = row.findViewById(R.id.group_name);
            // Each kept row becomes "name(count)", for example 研发骨干(5).
            if (name != null) out.add(name.getText() + "(" + ((TextView) row.findViewById(R.id.count_tv)).getText() + ")");
        }
        out.sort(null);
        return out;
    }

    private static ListView memberList(GroupActivity group) {
        ViewGroup body = group.findViewById(R.id.navigation_body);
        // The member ListView is the last child of the navigation body, the same layout rule as
        // the group list.
        return (ListView) body.getChildAt(body.getChildCount() - 1);
    }

    /** The members' names, in pinyin order as listed. */
    private static List<String> members(GroupActivity group) {
        ListView list = memberList(group);
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Rows without a tv_staff_name view are left out, so only member rows give names.
            TextView name = a.getView(i, null, list).findViewById(R.id.tv_staff_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private static void longPress(GroupActivity group, String name) {
        ListView list = memberList(group);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tv = row.findViewById(R.id.tv_staff_name);
            if (tv != null && tv.getText().toString().equals(name)) {
                // The long click goes to rela_staff_item, the view that also takes clicks in the
                // picker.
                row.findViewById(R.id.rela_staff_item).performLongClick();
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** Pulls the group list down and waits for the query it starts. */
    private static void refresh(GroupListActivity groups) {
        ListView list = list(groups);
        // A down at y 10, a move to y 600 and an up there, all at one timestamp, make a 590-pixel
        // pull; the header check below shows that it started a refresh.
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 600, 0));
        // Adapter position 0 is the header TextView, which reads 正在刷新... while the query runs; the
        // wait ends when that text changes.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("正在刷新...", header.getText().toString());
        AppDriver.waitFor("the group query", () -> !header.getText().toString().equals("正在刷新..."));
    }

    private static String savedName(String groupid) {
        SSCApp app = SSCApp.getInstance();
        // Looks the id up in the tenant's local group table and returns null when it is not there.
        for (Group g : app.getGroupInfoDbHelper(app.getTenant()).getGroup(false)) {
            if (g.getId().equals(groupid)) return g.getName();
        }
        return null;
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts a copy so the server's own list keeps its order.
        List<String> out = new ArrayList<>(ids);
        out.sort(null);
        return out;
    }

    /** The member ids stored for the group, as the app reads them when it starts. */
    private static List<String> savedMembers(String groupid) {
        SSCApp app = SSCApp.getInstance();
        List<String> ids = new ArrayList<>();
        // Reads the group's stored member rows and sorts their staff ids, so the comparison does
        // not depend on storage order.
        for (com.cyvonia.ssc.android.phone.addressbook.bean.GroupMember m : app.getGroupMemberDbHelper(app.getTenant()).getGroupMembers(groupid)) {
            ids.add(m.getStaffId());
        }
        ids.sort(null);
        return ids;
    }
}
