/*
 * Drives the address book screens in Robolectric against the test server that AppDriver runs. The
 * tests cover the sync after login, browsing both tabs, search, a staff profile, a sync that
 * deletes, failing queries, adding staff and departments, and the department picker. Sync progress
 * is tracked through the filter_query_staff broadcasts collected in progress, and most tests open
 * the book only once progress reaches 100 and the search index is ready. The list helpers render
 * each adapter position into a new view and reduce it to text, so assertions compare plain string
 * lists. Activity results are handed back with receiveResult, and work posted by clicks is run by
 * idling the main looper.
 */
package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.cyvonia.ssc.android.phone.addressbook.activity.AddDeptActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.AddStaffActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.SelectDeptAtManageActivity;
import com.cyvonia.ssc.android.phone.addressbook.activity.StaffInfoActivity;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.view.SideBar;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ssc.server.Server;
import ssc.server.State;

public class AddressBookTest extends AppTestBase {

    /**
     * Progress values from each filter_query_staff broadcast, in the order received; -1 marks a
     * broadcast without a progress extra.
     */
    private final List<Integer> progress = new ArrayList<>();

    /**
     * Job 8: after login the app syncs the address book, staff.zip included, and reports progress 100; an address
     * book opened before that (the download held back here) waits behind its loading plate and then lists the staff.
     */
    @Test
    public void syncAfterLogin() {
        listenProgress();
        CountDownLatch download = new CountDownLatch(1);
        // HttpURLConnection asks the default ResponseCache before each request. Blocking in get
        // therefore holds every such request until the latch opens or 20 s pass, and returning
        // null then lets the request go to the network.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) throws IOException {
                try {
                    download.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        AddressBookActivity book;
        try {
            Activity home = AppDriver.bindAndLogin("13900139001", null);
            home.findViewById(R.id.btn_addressbook).performClick();
            book = AppDriver.launch(AppDriver.nextScreen());
            // While the download is held, the book shows its loading plate.
            assertEquals(View.VISIBLE, book.findViewById(R.id.upload_plate).getVisibility());
            // Opening the latch lets the held requests continue, and the sync runs on to 100.
            download.countDown();
            AppDriver.waitFor("progress 100", () -> progress.contains(100));
        } finally {
            // Repeated in finally so that a failed assertion never leaves requests blocked;
            // resetting the cache keeps later tests off this hook.
            download.countDown();
            ResponseCache.setDefault(null);
        }
        SSCApp app = SSCApp.getInstance();
        assertTrue(app.isFinish);
        // The staff download ends up as staff.db in the tenant's download directory.
        assertTrue(new File(FileUtils.getDownPathDir(app.getTenant()), "staff.db").exists());
        // ids sorts its result, so only the set of nine staff ids matters, not the map's order.
        assertEquals(Arrays.asList("s101", "s102", "s103", "s104", "s105", "s106", "s107", "s108", "s109"),
                ids(new ArrayList<>(app.getStaffMap(app.getTenant()).values())));
        assertTrue(app.getDeptMap(app.getTenant(), false).keySet().containsAll(
                Arrays.asList("d100", "d110", "d120", "d121", "d122", "d130", "d131")));
        // The groups arrive separately, so the test waits for them instead of asserting at once.
        AppDriver.waitFor("the groups", () -> app.groupList.size() == 1);
        assertEquals("公司管理层", app.groupList.get(0).getName());
        // Of these departments, the user manages d110, d130 and d131 but not d120.
        assertTrue(app.manageDeptMap.keySet().containsAll(Arrays.asList("d110", "d130", "d131")));
        assertFalse(app.manageDeptMap.containsKey("d120"));

        assertEquals(View.GONE, book.findViewById(R.id.upload_plate).getVisibility());
        // With the plate gone, the list shows one row for each of the nine staff.
        assertEquals(9, rows(list(book)).size());
    }

    /** Job 9: the staff tab lists everyone A to Z with letter headers and a side bar; departments open level by level. */
    @Test
    public void browse() {
        AddressBookActivity book = openAddressBook("13800138000", "华信科技有限公司");
        ListView list = list(book);
        // A letter header shows only on the first row of its letter: 李娜 carries L| and 刘洋 below it
        // does not.
        assertEquals(Arrays.asList("C|陈静", "H|黄强", "L|李娜", "刘洋", "W|王芳", "Y|杨磊", "Z|张伟", "赵敏", "周杰"), rows(list));

        // touchLetter aims at the vertical middle of W's slot on the bar.
        touchLetter(book.findViewById(R.id.slidebar), "W");
        assertEquals(5, list.getSelectedItemPosition());

        book.findViewById(R.id.dept_lv).performClick();
        // A department row counts the members of its whole subtree. 研发中心(4) is 移动开发组's 2 plus
        // 平台组's 1 plus 王芳 directly in it; 张伟 is a staff row at the root.
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(4)", "市场部(3)", "张伟"), rows(list));
        click(list, "研发中心");
        click(list, "移动开发组");
        assertEquals(Arrays.asList("陈静", "刘洋"), rows(list));
        // The crumb bar lists the path from the root to the open department.
        assertEquals(Arrays.asList("华信科技", "研发中心", "移动开发组"), crumbs(book));
        // Tapping a crumb returns to that level and lists its children again.
        crumb(book, "研发中心").performClick();
        assertEquals(Arrays.asList("移动开发组(2)", "平台组(1)", "王芳"), rows(list));
        crumb(book, "华信科技").performClick();
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(4)", "市场部(3)", "张伟"), rows(list));
    }

    /**
     * Job 10: the search box finds staff by Chinese name, whole pinyin, pinyin initials and phone; in the department
     * tab a search keeps to the open department's subtree; text that is neither finds nothing.
     */
    @Test
    public void search() {
        AddressBookActivity book = openAddressBook("13800138000", "华信科技有限公司");
        // Each lookup replaces the box's text and reads the rows the list shows afterwards.
        assertFound(book, "王芳", "王芳");
        assertFound(book, "wangfang", "王芳");
        assertFound(book, "wf", "王芳");
        // Part of a phone number is enough: 1370013 finds 王芳.
        assertFound(book, "1370013", "王芳");
        // Empty text lists everyone again.
        assertEquals(9, search(book, "").size());
        assertFound(book, "zh", "张伟", "赵敏", "周杰");
        // A single l also finds 杨磊, whose pinyin does not start with l, so matching is not only at
        // the start of a name.
        assertFound(book, "l", "李娜", "刘洋", "杨磊");
        assertFound(book, "liuy", "刘洋");
        // Text that is neither a name, pinyin nor digits finds nobody.
        assertFound(book, "ab#");
        // Cleared before switching tabs, so the department tab starts unfiltered.
        search(book, "");
        book.findViewById(R.id.dept_lv).performClick();
        click(list(book), "研发中心");
        assertFound(book, "ab#");
        // Under 研发中心 the same l no longer finds 李娜, who sits outside that subtree, and zh finds
        // nobody.
        assertFound(book, "l", "刘洋", "杨磊");
        assertFound(book, "zh");
    }

    /** Job 11: a staff member's profile shows the server's extended fields, and its SMS bar opens SendMessageActivity. */
    @Test
    public void profileAndSms() {
        AddressBookActivity book = openAddressBook("13900139001", null);
        click(list(book), "赵敏");
        Intent profile = AppDriver.nextScreen();
        assertEquals(StaffInfoActivity.class.getName(), profile.getComponent().getClassName());
        StaffInfoActivity info = AppDriver.launch(profile);
        ViewGroup rows = info.findViewById(R.id.staff_row_layout);
        // The extended fields are added to the layout after the screen opens, so the test waits
        // until rows appear.
        AppDriver.waitFor("the extended fields", () -> rows.getChildCount() > 0);
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row becomes title=content, for example 工号=HX007.
            fields.add(((TextView) rows.getChildAt(i).findViewById(R.id.row_title)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.row_content)).getText());
        }
        // containsAll lets the server return more fields than these three.
        assertTrue(fields.toString(), fields.containsAll(Arrays.asList("工号=HX007", "职务=市场经理", "手机=15800158007")));
        assertEquals("赵敏", ((TextView) info.findViewById(R.id.staff_name)).getText().toString());
        assertEquals("市场部", ((TextView) info.findViewById(R.id.staff_department)).getText().toString());

        // The bottom SMS bar opens the message screen with type 3 and the profile's staff object.
        info.findViewById(R.id.bottom_lay).performClick();
        Intent sms = AppDriver.nextScreen();
        assertEquals(SendMessageActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(3, sms.getIntExtra("type", -1));
        assertEquals("s107", ((Staff) sms.getSerializableExtra("staff")).getId());
    }

    /**
     * A later sync applies the server's dellist: the deleted staff member and department leave the address book,
     * the tree keeps one root and the managed departments stay.
     */
    @Test
    public void changeListThatDeletes() {
        AddressBookActivity before = openAddressBook("13800138000", "华信科技有限公司");
        State.Tenant t = AppDriver.server.state.tenants.get("t1001");
        // The edits are made under the state's lock, so the server's thread never sees them half
        // done.
        synchronized (AppDriver.server.state) {
            t.staff.get("s106").deleted = true;
            t.touch(t.staff.get("s106"));
            t.depts.get("d122").deleted = true;
            t.touch(t.depts.get("d122"));
        }
        // Cleared so that the wait below needs a 100 from the new sync.
        progress.clear();
        // Launching HomeActivity again starts another sync.
        AppDriver.launch(new Intent(before, HomeActivity.class));
        AppDriver.waitFor("progress 100", () -> progress.contains(100));
        // The book opened before the sync still holds a single list view.
        assertEquals(1, ((ViewGroup) before.findViewById(R.id.lv_orga)).getChildCount());

        SSCApp app = SSCApp.getInstance();
        // s106 is gone from the staff list and all the others remain.
        assertEquals(Arrays.asList("s101", "s102", "s103", "s104", "s105", "s107", "s108", "s109"), ids(app.staffList));
        assertFalse(app.getDeptMap(app.getTenant(), false).containsKey("d122"));
        // The other managed departments are still there after the deletion.
        assertTrue(app.manageDeptMap.keySet().containsAll(Arrays.asList("d100", "d110", "d120", "d121", "d130", "d131")));

        before.findViewById(R.id.goback_gt).performClick();
        HomeActivity home = AppDriver.launch(new Intent(before, HomeActivity.class));
        home.findViewById(R.id.btn_addressbook).performClick();
        AddressBookActivity book = AppDriver.launch(AppDriver.nextScreen());
        // 杨磊's row is gone, and with it the Y header.
        assertEquals(Arrays.asList("C|陈静", "H|黄强", "L|李娜", "刘洋", "W|王芳", "Z|张伟", "赵敏", "周杰"), rows(list(book)));
        book.findViewById(R.id.dept_lv).performClick();
        // 研发中心 drops from 4 to 3 because 平台组 and its single member are gone.
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(3)", "市场部(3)", "张伟"), rows(list(book)));
        click(list(book), "研发中心");
        assertEquals(Arrays.asList("移动开发组(2)", "王芳"), rows(list(book)));
    }

    /** When the staff query fails, the address book still opens on the departments. */
    @Test
    public void staffQueryFailsDepartmentsStillShown() {
        // The server is started here so that its staff route can be replaced before login; the
        // replacement answers 500.
        AppDriver.startServer();
        AppDriver.server.route("/mobile/query/staff", r -> {
            throw new Server.Fail(500, "服务器内部错误");
        });
        AddressBookActivity book = openAddressBook("13900139001", null);
        // No staff are loaded, yet the book lists the departments with counts of 0.
        assertEquals(0, SSCApp.getInstance().staffList.size());
        assertEquals(Arrays.asList("综合管理部(0)", "研发中心(0)", "市场部(0)"), rows(list(book)));
        click(list(book), "市场部");
        // Departments still open level by level.
        assertEquals(Arrays.asList("华东区(0)"), rows(list(book)));
    }

    /** When the department query fails, the address book lists the staff, and its department tab does not crash. */
    @Test
    public void deptQueryFailsStaffStillShown() {
        AppDriver.startServer();
        AppDriver.server.route("/mobile/query/dept", r -> {
            throw new Server.Fail(500, "服务器内部错误");
        });
        AddressBookActivity book = openAddressBook("13900139001", null);
        // No departments are loaded.
        assertEquals(0, SSCApp.getInstance().singleDeptList.size());
        // Switching to the empty department tab must not crash, and searching still finds all nine
        // staff.
        book.findViewById(R.id.dept_lv).performClick();
        assertEquals(9, search(book, "").size());
    }

    /** Job 13: a manager adds a staff member in a department picked in SelectDeptAtManageActivity; the list shows them. */
    @Test
    public void addStaff() {
        AddressBookActivity book = openAddressBook("13800138000", "华信科技有限公司");
        // The add button shows for this manager.
        assertEquals(View.VISIBLE, book.findViewById(R.id.rela_orga_top_right).getVisibility());
        book.findViewById(R.id.rela_orga_top_right).performClick();
        Intent addIntent = AppDriver.nextScreen();
        AddStaffActivity add = AppDriver.launch(addIntent);
        ((EditText) add.findViewById(R.id.edt_name)).setText("孙红");
        ((EditText) add.findViewById(R.id.edt_phone)).setText("13912345678");
        // pickDept goes through SelectDeptAtManageActivity and returns its result to the form.
        pickDept(add, "研发中心");
        assertEquals("研发中心", ((TextView) add.findViewById(R.id.tv_parent_dept)).getText().toString());
        add.findViewById(R.id.tv_confirm).performClick();
        // The form finishes once the server has accepted the new staff member.
        AppDriver.waitFor("the new staff member", add::isFinishing);
        assertEquals(AddressBookActivity.ADD_SUCCESS, shadowOf(add).getResultCode());
        // The result is passed to the book by hand, and the book updates its list from it.
        shadowOf(book).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // 孙红 gets her own S header.
        assertTrue(rows(list(book)).contains("S|孙红"));
        book.findViewById(R.id.dept_lv).performClick();
        // 研发中心 rises from 4 to 5.
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(5)", "市场部(3)", "张伟"), rows(list(book)));
        click(list(book), "研发中心");
        assertTrue(rows(list(book)).contains("孙红"));
        State.Staff added = AppDriver.server.state.tenants.get("t1001").staffByPhone("13912345678");
        // On the server, the new staff member sits in d120, the id of 研发中心.
        assertEquals("d120", added.deptid());
    }

    /** Job 13: a manager adds a department under the managed one; the department tab shows it. */
    @Test
    public void addDept() {
        AddressBookActivity book = openAddressBook("13800138000", "华信科技有限公司");
        book.findViewById(R.id.dept_lv).performClick();
        // On the department tab, the same button adds a department.
        book.findViewById(R.id.rela_orga_top_right).performClick();
        Intent addIntent = AppDriver.nextScreen();
        AddDeptActivity add = AppDriver.launch(addIntent);
        // The new department starts with the root as its parent.
        assertEquals("华信科技", ((TextView) add.findViewById(R.id.tv_parent_dept)).getText().toString());
        ((EditText) add.findViewById(R.id.edt_name)).setText("财务部");
        add.findViewById(R.id.tv_confirm).performClick();
        AppDriver.waitFor("the new department", add::isFinishing);
        shadowOf(book).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        // 财务部 appears with 0 members after the existing departments and before the staff row.
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(4)", "市场部(3)", "财务部(0)", "张伟"), rows(list(book)));
        assertEquals("the picker still knows each department's parents", "d100",
                SSCApp.getInstance().fatherDeptMap.get("d120").get(0).getId());
        // Going back and reopening the book from the home screen checks that the new department
        // survives a new screen.
        book.findViewById(R.id.goback_gt).performClick();
        homeScreen.findViewById(R.id.btn_addressbook).performClick();
        AddressBookActivity again = AppDriver.launch(AppDriver.nextScreen());
        again.findViewById(R.id.dept_lv).performClick();
        assertEquals(Arrays.asList("综合管理部(1)", "研发中心(4)", "市场部(3)", "财务部(0)", "张伟"), rows(list(again)));
        // The server holds the new department too.
        assertTrue(AppDriver.server.state.tenants.get("t1001").depts.values().stream().anyMatch(d -> d.name.equals("财务部")));
    }

    /** In the department picker a department without children does not open, and "select this level" keeps the level shown. */
    @Test
    public void deptPickerSelectsTheLevelShown() {
        AddressBookActivity book = openAddressBook("13800138000", "华信科技有限公司");
        book.findViewById(R.id.rela_orga_top_right).performClick();
        AddStaffActivity add = AppDriver.launch(AppDriver.nextScreen());
        add.findViewById(R.id.rl_parent_dept).performClick();
        Intent pickIntent = AppDriver.nextScreen();
        // The picker opens at the root department, d100.
        assertEquals("d100", pickIntent.getStringExtra("deptid"));
        SelectDeptAtManageActivity picker = AppDriver.launch(pickIntent);
        ListView children = picker.findViewById(R.id.lv_children);
        openRow(children, "研发中心");
        assertEquals(Arrays.asList("移动开发组", "平台组"), names(children));
        // 平台组 has no children, so opening it leaves the list on 研发中心's children.
        openRow(children, "平台组");
        assertEquals(Arrays.asList("移动开发组", "平台组"), names(children));
        // Selecting this level returns the level being shown, 研发中心 with id d120.
        picker.findViewById(R.id.tv_selectparent).performClick();
        assertEquals(SelectDeptAtManageActivity.SELECTDEPT_SUCCESS, shadowOf(picker).getResultCode());
        assertEquals("d120", shadowOf(picker).getResultIntent().getStringExtra("deptid"));
    }

    // ---------------------------------------------------------------------------------------------------------

    private Activity homeScreen;

    /** Records the progress of every filter_query_staff broadcast. */
    private void listenProgress() {
        // Registered on the application, so it hears broadcasts sent from any screen.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("filter_query_staff"));
    }

    private void login(String phone, String tenant) {
        listenProgress();
        // homeScreen keeps the home activity so that tests can reopen the book from it.
        homeScreen = AppDriver.bindAndLogin(phone, tenant);
        AppDriver.waitFor("progress 100", () -> progress.contains(100));
    }

    private AddressBookActivity openAddressBook(String phone, String tenant) {
        login(phone, tenant);
        homeScreen.findViewById(R.id.btn_addressbook).performClick();
        AddressBookActivity book = AppDriver.launch(AppDriver.nextScreen());
        // The book builds its list view and adapter after it opens, so the test waits for both.
        AppDriver.waitFor("the list", () -> list(book) != null && list(book).getAdapter() != null);
        // With no staff there is nothing to index, so the index wait is skipped.
        if (!SSCApp.getInstance().staffList.isEmpty()) {
            Staff last = SSCApp.getInstance().staffList.get(SSCApp.getInstance().staffList.size() - 1);
            // The whole spell has its ; separators removed before searching, so "a;b" becomes
            // "ab".
            waitForIndex(book, last.getName(), last.getWholeSpell().replace(";", ""));
        }
        return book;
    }

    private static List<String> ids(List<Staff> staff) {
        List<String> ids = new ArrayList<>();
        for (Staff s : staff) ids.add(s.getId());
        // Sorted so that comparisons ignore the order of the source.
        ids.sort(null);
        return ids;
    }

    /** Types into the search box and returns the staff names listed, sorted. */
    private static List<String> search(AddressBookActivity book, String text) {
        EditText box = book.findViewById(R.id.et_orga_search_edit);
        // Setting the text filters the list, and the rows are read right after.
        box.setText(text);
        List<String> names = new ArrayList<>();
        // Drops a header prefix: "W|王芳" gives "王芳". A row without '|' has indexOf -1, so "刘洋"
        // stays whole.
        for (String row : rows(list(book))) names.add(row.substring(row.indexOf('|') + 1));
        names.sort(null);
        return names;
    }

    private static void assertFound(AddressBookActivity book, String text, String... names) {
        // Both sides become sorted sets, so order and duplicates do not matter; the search text
        // serves as the failure message.
        assertEquals(text, new java.util.TreeSet<>(Arrays.asList(names)), new java.util.TreeSet<>(search(book, text)));
    }

    /** The search index is built on a thread: waits until it finds the staff member indexed last by name and pinyin. */
    private static void waitForIndex(AddressBookActivity book, String name, String spell) {
        // The index is ready when the last staff member's name and pinyin each find exactly one
        // row.
        AppDriver.waitFor("the search index", () -> search(book, name).size() == 1 && search(book, spell).size() == 1);
        // Clears the box so that the book is handed back unfiltered.
        search(book, "");
    }

    private static ListView list(Activity book) {
        ViewGroup lay = book.findViewById(R.id.lv_orga);
        // The last child of lv_orga is the list on show; the result is null while nothing has been
        // added yet.
        return lay.getChildCount() == 0 ? null : (ListView) lay.getChildAt(lay.getChildCount() - 1);
    }

    /** Each row: "letter|name" (letter when its header shows) for staff, "name(count)" for departments. */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A new view for each position, so rows are read without depending on what the list
            // has laid out.
            View row = a.getView(i, null, list);
            TextView dept = row.findViewById(R.id.tv_department_name);
            TextView name = row.findViewById(R.id.tv_staff_name);
            // Rows with neither text view are skipped.
            if (dept != null) {
                out.add(dept.getText() + "(" + ((TextView) row.findViewById(R.id.dept_member_count)).getText() + ")");
            } else if (name != null) {
                View letter = row.findViewById(R.id.rela_staff_letter);
                out.add((letter.getVisibility() == View.VISIBLE
                        ? ((TextView) row.findViewById(R.id.tv_staff_letter)).getText() + "|" : "") + name.getText());
            }
        }
        return out;
    }

    /** Clicks the department or staff row with this name. */
    private static void click(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            TextView dept = row.findViewById(R.id.tv_department_name);
            TextView staff = row.findViewById(R.id.tv_staff_name);
            if (dept != null && dept.getText().toString().equals(name)) {
                row.findViewById(R.id.rela_dept_item).performClick();
            } else if (staff != null && staff.getText().toString().equals(name)) {
                row.findViewById(R.id.rela_staff_item).performClick();
            } else {
                continue;
            }
            // Idling the main looper runs the work the click posted before the caller reads the
            // list.
            ShadowLooper.idleMainLooper();
            return;
        }
        // A missing row fails the test.
        throw new AssertionError("no row " + name);
    }

    private static List<String> crumbs(Activity book) {
        List<String> out = new ArrayList<>();
        ViewGroup sel = book.findViewById(R.id.sel_depts);
        for (int i = 0; i < sel.getChildCount(); i++) {
            // Only TextView children count as crumbs; any other children of the bar are skipped.
            if (sel.getChildAt(i) instanceof TextView) out.add(((TextView) sel.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static View crumb(Activity book, String name) {
        ViewGroup sel = book.findViewById(R.id.sel_depts);
        for (int i = 0; i < sel.getChildCount(); i++) {
            View v = sel.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(name)) return v;
        }
        throw new AssertionError("no crumb " + name);
    }

    /** In the department picker the screen opens, taps the select circle of this department. */
    private static void pickDept(Activity form, String name) {
        form.findViewById(R.id.rl_parent_dept).performClick();
        Intent pickIntent = AppDriver.nextScreen();
        SelectDeptAtManageActivity picker = AppDriver.launch(pickIntent);
        ListView children = picker.findViewById(R.id.lv_children);
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            View row = children.getAdapter().getView(i, null, children);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                // rl_select picks the department, whereas the row body opens it.
                row.findViewById(R.id.rl_select).performClick();
                ShadowLooper.idleMainLooper();
                // The picker's result is passed back to the form by hand.
                shadowOf(form).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
                return;
            }
        }
        throw new AssertionError("no department " + name);
    }

    private static void openRow(ListView children, String name) {
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            View row = children.getAdapter().getView(i, null, children);
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().equals(name)) {
                row.findViewById(R.id.group_item_lay).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no department " + name);
    }

    private static List<String> names(ListView children) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            out.add(((TextView) children.getAdapter().getView(i, null, children).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /** Touches the side bar at the height of this letter. */
    private static void touchLetter(SideBar bar, String letter) {
        int index = Arrays.asList(SideBar.LETTERS).indexOf(letter);
        // Aims at the middle of the letter's slot: with 20 letters on a 400 px bar, index 4 gives
        // (4 + 0.5) * 400 / 20 = 90.
        float y = (index + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap on that letter.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0);
        bar.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, y, 0);
        bar.dispatchTouchEvent(up);
        ShadowLooper.idleMainLooper();
    }
}
