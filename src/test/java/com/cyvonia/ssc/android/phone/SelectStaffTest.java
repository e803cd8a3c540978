/*
 * Robolectric tests of the member picker as the send-message, group-list and group screens open
 * it. Each test logs in through AppDriver and opens the picker with a real click or a hand-made
 * intent. The test then drives the picker through small helpers that find views by id and render
 * list rows through the adapter's getView. The choice is read back in two places: from the bottom
 * grid of chosen heads, and from the result intent's stafflist, deptlist and grouplist extras.
 * Server-side effects are checked against tenant t1001 in AppDriver.server.state. After every
 * click a helper calls settle, so background work finishes before the next assertion reads the
 * views.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.bindAndLogin;
import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;
import com.cyvonia.ssc.android.phone.utils.choosemember.adapter.StaffListAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import ssc.server.State;

/** Job 14: the member picker (SelectStaffActivity) as SendMessageActivity, GroupListActivity and GroupActivity open it. */
public class SelectStaffTest extends AppTestBase {

    @Test
    public void recipientsChosenInTheThreeTabsReachTheMessage() {
        // Logging in as this phone and tenant puts the test in tenant t1001, which the server-side
        // checks in later tests read.
        Activity send = sendMessage("13800138000", "华信科技有限公司");
        send.findViewById(R.id.rl_recipients).performClick();
        Intent request = nextScreen();
        SelectStaffActivity picker = open(request);

        // The picker first shows the group list, so this ticks a group before switching tabs.
        tick(picker, "研发骨干");
        tab(picker, R.id.dept_lv);
        enter(picker, "华信科技");
        tick(picker, "市场部");
        tab(picker, R.id.staff_lv);
        tick(picker, "李娜");
        // Heads appear in the order things were ticked, and the finish label counts all three
        // items, whatever their kind.
        assertEquals(Arrays.asList("研发骨干", "市场部", "李娜"), heads(picker));
        assertEquals("完成(3)", text(picker, R.id.add_finish_text));

        Intent result = done(picker);
        // The result splits the choice by kind, one id per list; receiveResult then hands it to
        // the send screen, which joins the names with a full-width comma.
        assertEquals(Arrays.asList("s102"), result.getStringArrayListExtra("stafflist"));
        assertEquals(Arrays.asList("d130"), result.getStringArrayListExtra("deptlist"));
        assertEquals(Arrays.asList("g101"), result.getStringArrayListExtra("grouplist"));
        shadowOf(send).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("研发骨干，市场部，李娜", text(send, R.id.tv_recipients_text));
    }

    @Test
    public void checkAllOverGroupsAndDepartmentsKeepsOneEntryEach() {
        SelectStaffActivity picker = recipientsPicker();
        tab(picker, R.id.staff_lv);
        tick(picker, "张伟");
        tab(picker, R.id.usual_lv);
        checkAll(picker);
        // every group, and no longer 张伟, who is in them
        List<String> groups = names(SSCApp.getInstance().groupList);
        assertEquals(groups, heads(picker));
        tab(picker, R.id.dept_lv);
        checkAll(picker);
        List<String> all = new ArrayList<>(groups);
        all.add("华信科技");
        assertEquals(all, heads(picker));
        // Running check all again on a tab whose items are all chosen empties the whole choice,
        // groups included.
        checkAll(picker);
        assertEquals(Arrays.asList(), heads(picker));

        tab(picker, R.id.usual_lv);
        // After that, only check all on the groups tab is applied, so the result carries every
        // group id and nothing else.
        checkAll(picker);
        Intent result = done(picker);
        assertEquals(ids(SSCApp.getInstance().groupList), result.getStringArrayListExtra("grouplist"));
        assertEquals(Arrays.asList(), result.getStringArrayListExtra("deptlist"));
        assertEquals(Arrays.asList(), result.getStringArrayListExtra("stafflist"));
    }

    @Test
    public void searchByNamePinyinAndPhoneAndCheckAllThere() {
        SelectStaffActivity picker = recipientsPicker();
        tab(picker, R.id.staff_lv);
        tick(picker, "张伟");
        picker.findViewById(R.id.search_img_lay).performClick();
        // Matches come from name text, from a phone-number prefix and from the full pinyin; a
        // two-letter pinyin prefix is expected to match more than one staff.
        assertEquals(Arrays.asList("研发骨干", "研发中心"), search(picker, "研发"));
        assertEquals(Arrays.asList("李娜"), search(picker, "13900139"));
        assertEquals(Arrays.asList("赵敏"), search(picker, "zhaomin"));
        List<String> zh = search(picker, "zh");
        assertTrue(zh.contains("张伟") && zh.size() > 1);

        // 张伟 is already chosen: check all adds the others once each
        checkAll(picker);
        Intent result = done(picker);
        ArrayList<String> staff = result.getStringArrayListExtra("stafflist");
        // Equal list and set sizes mean no staff id appears twice, including the one ticked before
        // the search.
        assertEquals(zh.size(), staff.size());
        assertEquals(zh.size(), new HashSet<>(staff).size());
    }

    @Test
    public void checkAllInSearchCoversTheGroupsAndDepartmentsFound() {
        SelectStaffActivity picker = recipientsPicker();
        picker.findViewById(R.id.search_img_lay).performClick();
        search(picker, "研发");
        tick(picker, "研发骨干");
        tick(picker, "研发中心");
        // everything found is chosen, so check all now clears it
        checkAll(picker);
        assertEquals(Arrays.asList(), heads(picker));

        // The choice is empty again at this point, so ticking the single match and then pressing
        // check all clears it once more.
        search(picker, "zhaomin");
        tick(picker, "赵敏");
        checkAll(picker);
        assertEquals(Arrays.asList(), heads(picker));
    }

    @Test
    public void filterByPostKeepsTheMatchingStaff() {
        SelectStaffActivity picker = recipientsPicker();
        tab(picker, R.id.staff_lv);
        // The filter and search bar is expected to show on the staff tab.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.flter_and_search_lay).getVisibility());
        picker.findViewById(R.id.filter_lay).performClick();
        // The filter opens in a popup window, which Robolectric exposes through the application's
        // latest popup.
        View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ViewGroup items = filter.findViewById(R.id.popu_item);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (text(item, R.id.popu_item_title).equals("职务")) {
                GridView chips = item.findViewById(R.id.option_grid);
                for (int j = 0; j < chips.getAdapter().getCount(); j++) {
                    // Each chip view is built through the adapter's getView, and the one labelled
                    // with the wanted post is clicked.
                    View chip = chips.getAdapter().getView(j, null, chips);
                    if (text(chip, R.id.grid_item_tv).equals("工程师")) {
                        chip.findViewById(R.id.grid_item_lay).performClick();
                    }
                }
            }
        }
        filter.findViewById(R.id.btn_ensure).performClick();
        List<String> engineers = new ArrayList<>();
        // The expected set is every server staff under department d100 whose post field equals the
        // chip's label.
        for (State.Staff s : AppDriver.server.state.tenants.get("t1001").staffUnder("d100")) {
            if (s.d.optString("post").equals("工程师")) {
                engineers.add(s.id());
            }
        }
        // waitFor polls until the staff adapter holds as many rows as expected; only then are the
        // ids compared as sets.
        waitFor("the filtered staff", () -> ids(adapterStaff(picker)).size() == engineers.size());
        assertEquals(new HashSet<>(engineers), new HashSet<>(ids(adapterStaff(picker))));

        checkAll(picker);
        assertEquals(new HashSet<>(engineers), new HashSet<>(done(picker).getStringArrayListExtra("stafflist")));
    }

    @Test
    public void approversArePickedFromTheOptionalPool() {
        // 赵敏 needs approval; 李娜 and 张伟 may approve her messages
        Activity send = sendMessage("15800158007", null);
        // The send screen hides its baffle once the approvers are loaded, so the audits row is
        // clicked only after that.
        waitFor("the approvers", () -> send.findViewById(R.id.rl_baffle).getVisibility() == View.GONE);
        send.findViewById(R.id.rl_audits).performClick();
        Intent request = nextScreen();
        SelectStaffActivity picker = open(request);
        waitFor("the approver list", () -> list(picker).getAdapter() != null);
        // Only the approver pool is listed, not the whole address book, and leaving search with
        // back restores the same two rows.
        assertEquals(Arrays.asList("李娜", "张伟"), rows(picker));
        picker.findViewById(R.id.search_img_lay).performClick();
        back(picker);
        assertEquals(Arrays.asList("李娜", "张伟"), rows(picker));

        tick(picker, "李娜");
        Intent result = done(picker);
        assertEquals(Arrays.asList("s102"), result.getStringArrayListExtra("stafflist"));
        shadowOf(send).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("李娜", text(send, R.id.tv_audits_text));
    }

    @Test
    public void aGroupIsCreatedFromTheChoice() {
        Activity send = sendMessage("13800138000", "华信科技有限公司");
        send.findViewById(R.id.rl_recipients).performClick();
        Intent request = nextScreen();
        SelectStaffActivity first = open(request);
        tick(first, "研发骨干");
        first.findViewById(R.id.group_img_lay).performClick();
        // When the choice is already a single group, the group button is refused with a toast and
        // the choice stays as it was.
        assertEquals("已经是群组了", ShadowToast.getTextOfLatestToast());
        // refused, so "done" returns the choice again
        shadowOf(send).receiveResult(request, Activity.RESULT_OK, done(first));

        send.findViewById(R.id.rl_recipients).performClick();
        SelectStaffActivity picker = open(nextScreen());
        // Reopening the picker from the send screen starts with the previous result already
        // chosen; ticking the group again removes it.
        assertEquals(Arrays.asList("研发骨干"), heads(picker));
        tick(picker, "研发骨干");

        tab(picker, R.id.staff_lv);
        tick(picker, "李娜");
        tick(picker, "赵敏");
        picker.findViewById(R.id.group_img_lay).performClick();
        nameTheGroup("审批组");
        // After the group is named, the bottom grid replaces the ticked staff with the single new
        // group.
        waitFor("the new group", () -> heads(picker).equals(Arrays.asList("审批组")));
        State.Group made = serverGroup("审批组");
        // The server group lists its members in the order they were ticked.
        assertEquals(Arrays.asList("s102", "s107"), made.staffs);
        assertEquals(Arrays.asList(made.id), done(picker).getStringArrayListExtra("grouplist"));
    }

    @Test
    public void groupListAddsAGroupAndTheGroupAddsMembers() {
        Activity home = login("13800138000", "华信科技有限公司");
        home.findViewById(R.id.btn_addressbook).performClick();
        Activity book = launch(nextScreen());
        book.findViewById(R.id.orga_group).performClick();
        Activity groups = launch(nextScreen());
        groups.findViewById(R.id.add_group).performClick();
        Intent request = nextScreen();
        SelectStaffActivity picker = open(request);
        // When the picker is opened from the group list, its group button is hidden.
        assertEquals(View.GONE, picker.findViewById(R.id.group_img_lay).getVisibility());
        tab(picker, R.id.dept_lv);
        enter(picker, "华信科技");
        tick(picker, "市场部");
        picker.findViewById(R.id.add_finish_lay).performClick();
        // From this caller, finish asks for a group name first, and the picker closes only after
        // the name is confirmed.
        nameTheGroup("市场小组");
        waitFor("the picker to close", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(groups).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        State.Group made = serverGroup("市场小组");
        // Ticking a department puts every staff the server has under d130 into the new group.
        assertEquals(new HashSet<>(ids(AppDriver.server.state.tenants.get("t1001").staffUnder("d130"))), new HashSet<>(made.staffs));
        assertTrue(names(SSCApp.getInstance().groupList).contains("市场小组"));

        // GroupActivity passes the members in; the picker starts with them chosen
        ListView groupList = (ListView) ((ViewGroup) groups.findViewById(R.id.group_list_body)).getChildAt(0);
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) groupList.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, groupList);
            if (text(row, R.id.group_name).equals("市场小组")) {
                row.findViewById(R.id.group_item_lay).performClick();
            }
        }
        Activity group = launch(nextScreen());
        group.findViewById(R.id.group_add_member_lay).performClick();
        Intent add = nextScreen();
        SelectStaffActivity members = open(add);
        // The picker opened from the group screen starts with one head per existing member.
        assertEquals(made.staffs.size(), heads(members).size());
        tab(members, R.id.staff_lv);
        tick(members, "李娜");
        Intent result = done(members);
        List<String> expected = new ArrayList<>(made.staffs);
        expected.add("s102");
        assertEquals(new HashSet<>(expected), new HashSet<>(result.getStringArrayListExtra("stafflist")));
        // Comparing the list size as well as the set shows the added staff appears once and no
        // member is repeated.
        assertEquals(expected.size(), result.getStringArrayListExtra("stafflist").size());
        shadowOf(group).receiveResult(add, Activity.RESULT_OK, result);
        // made is the server's own group object, so polling its staffs list sees the member the
        // group screen sends.
        waitFor("the new member on the server", () -> made.staffs.contains("s102"));
    }

    @Test
    public void groupViewComesBackFromSearchAndTheLevelChooser() {
        SelectStaffActivity picker = recipientsPicker();
        enter(picker, "研发骨干");
        // Entering a group lists its enabled staff as the app holds them.
        assertEquals(new HashSet<>(names(SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false)
                .get("g101").getEnableStaff())), new HashSet<>(rows(picker)));
        adapter(picker).getView(0, null, list(picker)).findViewById(R.id.orga_jump_chooLevel).performClick();
        // The first item of the level chooser goes back to the list of all groups.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        List<String> groups = names(SSCApp.getInstance().groupList);
        assertEquals(groups, rows(picker));
        checkAll(picker);
        assertEquals(groups, heads(picker));

        enter(picker, "研发骨干");
        picker.findViewById(R.id.search_img_lay).performClick();
        // A search started inside a group and then left with back returns to the group list, not
        // to the group's members.
        back(picker);
        assertEquals(groups, rows(picker));
    }

    @Test
    public void aSingleChoiceIsListedAmongTheRecentOnes() {
        login("13800138000", "华信科技有限公司");
        // type 1 opens the single-choice mode, and hasSelf is passed as well.
        Intent single = new Intent(RuntimeEnvironment.getApplication(), SelectStaffActivity.class).putExtra("type", 1)
                .putExtra("hasSelf", true);
        SelectStaffActivity picker = open(single);
        // No staff have been chosen yet, so the recent list is empty.
        assertEquals(Arrays.asList(), rows(picker));
        tab(picker, R.id.staff_lv);
        // In this mode a click on a staff row ends the picker at once, with the Staff as a
        // serializable extra.
        row(picker, "王芳").findViewById(R.id.rela_staff_item).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("s103", ((Staff) shadowOf(picker).getResultIntent()
                .getSerializableExtra("staff")).getId());

        // A second picker opened with the same intent lists the staff just chosen.
        assertEquals(Arrays.asList("王芳"), rows(open(single)));
    }

    // ---------------------------------------------------------------------------------------------

    /** From the app's start: bind, log in, and wait for the address-book sync and the filters HomeActivity loads. */
    private static Activity login(String phone, String tenant) {
        Activity home = bindAndLogin(phone, tenant);
        SSCApp app = SSCApp.getInstance();
        // The wait ends only when the sync flag is set and both the group list and the filters are
        // non-empty.
        waitFor("the address book", () -> app.isFinish && app.groupList.size() > 0 && app.filters.size() > 0);
        return home;
    }

    private static Activity sendMessage(String phone, String tenant) {
        // The home screen's send-message button starts the screen that opens the picker.
        login(phone, tenant).findViewById(R.id.btn_sendmessage).performClick();
        return launch(nextScreen());
    }

    private static SelectStaffActivity recipientsPicker() {
        sendMessage("13800138000", "华信科技有限公司").findViewById(R.id.rl_recipients).performClick();
        return open(nextScreen());
    }

    private static SelectStaffActivity open(Intent intent) {
        SelectStaffActivity picker = launch(intent);
        // The picker hides its baffle when loading is done; settle then lets any work still
        // pending report back.
        waitFor("the picker", () -> picker.findViewById(R.id.choose_staffs_baffle_layout).getVisibility() == View.GONE);
        settle();
        return picker;
    }

    /** Lets the check-all calculation (an AsyncTask) report back. */
    private static void settle() {
        AppDriver.settle();
    }

    private static ListView list(Activity picker) {
        // The current list is taken to be the first child of list_lay; the cast fails if that
        // child is anything else.
        return (ListView) ((ViewGroup) picker.findViewById(R.id.list_lay)).getChildAt(0);
    }

    private static BaseAdapter adapter(Activity picker) {
        android.widget.ListAdapter a = list(picker).getAdapter();
        // Header wrappers are removed so that helpers see the row adapter; a list with no adapter
        // yields null, which rows treats as empty while row would throw NullPointerException.
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The names on the rows of the picker's list, as its adapter draws them. */
    private static List<String> rows(Activity picker) {
        List<String> names = new ArrayList<>();
        BaseAdapter a = adapter(picker);
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, list(picker));
            // A row without tv_department_name is read through tv_staff_name instead.
            names.add(text(row, row.findViewById(R.id.tv_department_name) != null ? R.id.tv_department_name : R.id.tv_staff_name));
        }
        return names;
    }

    /**
     * Returns the first rendered row whose name matches; if none matches, the AssertionError lists
     * the rows that were present.
     */
    private static View row(Activity picker, String name) {
        BaseAdapter a = adapter(picker);
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list(picker));
            int id = row.findViewById(R.id.tv_department_name) != null ? R.id.tv_department_name : R.id.tv_staff_name;
            if (text(row, id).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(picker));
    }

    /** Ticks or unticks a group, department or staff row (search rows included). */
    private static void tick(Activity picker, String name) {
        View row = row(picker, name);
        // The ids are tried in this order and only the first one found is clicked, so a row
        // holding more than one of them is ticked through the earliest.
        for (int id : new int[] { R.id.department_rigth_lay, R.id.rl_right_check_lay, R.id.rela_staff_item }) {
            if (row.findViewById(id) != null) {
                row.findViewById(id).performClick();
                break;
            }
        }
        settle();
    }

    /** Opens a department or group row. */
    private static void enter(Activity picker, String name) {
        // A department or group is opened by clicking its rela_dept_item area.
        row(picker, name).findViewById(R.id.rela_dept_item).performClick();
        settle();
    }

    private static void tab(Activity picker, int id) {
        picker.findViewById(id).performClick();
        settle();
    }

    private static void checkAll(Activity picker) {
        // check_all_lay toggles: it chooses everything shown, or clears the choice when everything
        // shown is already chosen, as the tests above expect.
        picker.findViewById(R.id.check_all_lay).performClick();
        settle();
    }

    private static List<String> search(Activity picker, String text) {
        ((EditText) picker.findViewById(R.id.search_box)).setText(text);
        settle();
        return rows(picker);
    }

    /** The names in the bottom bar of chosen staff, departments and groups. */
    private static List<String> heads(Activity picker) {
        // Each head is rendered through the grid adapter's getView and read from add_staff_name.
        GridView grid = picker.findViewById(R.id.add_member_gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.add_staff_name));
        }
        return names;
    }

    private static void back(SelectStaffActivity picker) {
        // onKeyDown is called directly with a back key-down event; in search mode this leaves the
        // search.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static Intent done(SelectStaffActivity picker) {
        picker.findViewById(R.id.add_finish_lay).performClick();
        // done asserts RESULT_OK, so it cannot be used when the finish click leads to a naming
        // dialog instead of a result.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    private static void nameTheGroup(String name) {
        // Takes the most recent dialog, fills in the name and clicks the button with id
        // dialog_bluetitle_button_negative, which these tests use to confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_name_edit)).setText(name);
        dialog.findViewById(R.id.dialog_bluetitle_button_negative).performClick();
    }

    private static State.Group serverGroup(String name) {
        // Searches tenant t1001's groups linearly and returns the first one with that name.
        for (State.Group g : AppDriver.server.state.tenants.get("t1001").groups.values()) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        throw new AssertionError("no group " + name + " on the server");
    }

    /** The staff rows of the staff tab. */
    private static List<Staff> adapterStaff(Activity picker) {
        // The cast holds only while the staff tab's adapter is showing.
        return ((StaffListAdapter) adapter(picker)).getCurrStaffList();
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object o : items) {
            // Items may be app Staff, server State.Staff or Group; any other type fails the cast
            // to Group.
            ids.add(o instanceof Staff
                    ? ((Staff) o).getId()
                    : o instanceof State.Staff ? ((State.Staff) o).id()
                    : ((Group) o).getId());
        }
        return ids;
    }

    private static List<String> names(List<?> items) {
        List<String> names = new ArrayList<>();
        for (Object o : items) {
            // Items that are not Staff are cast to Group, so other types throw ClassCastException.
            names.add(o instanceof Staff
                    ? ((Staff) o).getName()
                    : ((Group) o).getName());
        }
        return names;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
