/*
 * Tests the record lists, the message detail and the approval screens by putting messages straight
 * into tenant t1001's server state, then logging in as the sender or the approver and walking the
 * screens with SendMessageTest's helpers. message stores each one as sent by s107, with s102 as
 * approver. Its state number picks the list it appears in: 0 to send, 1 awaiting approval, 2 sent,
 * 3 to modify, as the assertions show. After each action the test waits for the screen to finish
 * and hands its result back with back. It then checks both the list and the server's JSON record.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static com.cyvonia.ssc.android.phone.SendMessageTest.back;
import static com.cyvonia.ssc.android.phone.SendMessageTest.click;
import static com.cyvonia.ssc.android.phone.SendMessageTest.home;
import static com.cyvonia.ssc.android.phone.SendMessageTest.open;
import static com.cyvonia.ssc.android.phone.SendMessageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ssc.server.State;

/**
 * Jobs 18 to 20: records and the message detail (confirm send, delete, edit again), the approval list
 * (approve, reject with an opinion), recipient and approver lists, failed deliveries, group and department members.
 * The messages start in the server's state as 赵敏 (s107) would have left them, 李娜 (s102) approving.
 */
public class RecordAndAuditTest extends AppTestBase {

    @Test
    public void recordsConfirmSendAndDelete() throws Exception {
        // A state 0 message to two staff; once it is sent, the sent list reports one delivered and
        // one failed.
        message(0, "确认发送测试：下周一全员体检。", "s108", "s109");
        String rejected = message(3, "删除测试：旧通知作废。", "s109");
        // This phone logs in as the sender, whose records these messages are.
        Activity home = home("15800158007", null);

        Activity toSend = open(home, R.id.btn_record_waitsend);
        View row = row(list(toSend), "确认发送测试");
        // Rows in the to-send list show their own send button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_send).getVisibility());
        // click returns the intent it started without launching it, so the request can later be
        // passed to back with the screen's result.
        Intent request = click(toSend, row);
        Activity detail = launch(request);
        assertEquals("待发送", text(detail, R.id.tv_state_text));
        detail.findViewById(R.id.btn_send).performClick();
        waitFor("the message sent", detail::isFinishing);
        back(toSend, request, detail);
        // row returns null when no row contains the text, so null means the message left the list.
        assertNull("it leaves 待发送", row(list(toSend), "确认发送测试"));
        Activity sent = open(home, R.id.btn_record_sent);
        assertEquals("成功1人，失败1人", ((TextView) row(list(sent), "确认发送测试").findViewById(R.id.tv_delivered)).getText().toString());

        Activity toModify = open(home, R.id.btn_record_modify);
        request = click(toModify, row(list(toModify), "删除测试"));
        detail = launch(request);
        // In the detail of a message to modify, btn_reject deletes it after the dialog's positive
        // button; the server keeps the record and marks it deleted.
        detail.findViewById(R.id.btn_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_lay).performClick();
        waitFor("the message deleted", detail::isFinishing);
        back(toModify, request, detail);
        assertNull("it leaves 待修改", row(list(toModify), "删除测试"));
        assertTrue(find(rejected).getBoolean("deleted"));
    }

    @Test
    public void editAgainResubmitsTheSameMessageForApproval() throws Exception {
        String id = message(3, "重新编辑测试：季度总结会改到周四。", "s109");
        // The count is taken first, to show that resubmitting changes the old message instead of
        // adding one.
        int count = messages().size();
        Activity toModify = open(home("15800158007", null), R.id.btn_record_modify);
        Intent request = click(toModify, row(list(toModify), "重新编辑测试"));
        Activity detail = launch(request);
        // In this detail btn_send opens the editor on the same message.
        Intent editRequest = click(detail, R.id.btn_send);
        Activity edit = launch(editRequest);
        View baffle = edit.findViewById(R.id.rl_baffle), audits = edit.findViewById(R.id.rl_audits);
        // The editor loads the draft's lists and approvers in the background; the test waits until
        // the baffle overlay is no longer visible and the approvers row has a listener before
        // changing the text.
        waitFor("the draft's lists and approvers", () -> baffle.getVisibility() != View.VISIBLE && audits.hasOnClickListeners());
        EditText text = edit.findViewById(R.id.edt_content);
        assertEquals("the draft's text stays", "重新编辑测试：季度总结会改到周四。", text.getText().toString());
        text.setText("重新编辑测试：季度总结会改到周五。");

        Intent previewRequest = click(edit, R.id.btn_preview);
        Activity preview = launch(previewRequest);
        preview.findViewById(R.id.btn_confirm).performClick();
        // The preview submits only after a countdown, so the wait is on the preview finishing.
        waitFor("the message resubmitted after the countdown", preview::isFinishing);
        // Results go back down the chain in reverse order of opening, from preview to editor to
        // detail to list.
        back(edit, previewRequest, preview);
        back(detail, editRequest, edit);
        back(toModify, request, detail);
        assertNull("it leaves 待修改", row(list(toModify), "重新编辑测试"));
        assertEquals("no new message", count, messages().size());
        assertEquals("重新编辑测试：季度总结会改到周五。", find(id).getString("content"));
        // Resubmitting puts the same record back in state 1, awaiting approval.
        assertEquals("waiting for approval again", 1, find(id).getInt("state"));
    }

    @Test
    public void approverApprovesFromTheWaitingList() throws Exception {
        String id = message(1, "审批测试：明早九点部门例会。", "s109");
        // The seeded action is 1; setting 0 on the live record makes approval send the message at
        // once, moving it to state 2.
        find(id).put("action", 0);
        // This phone logs in as the approver s102.
        Activity home = home("13900139001", null);
        Activity waiting = open(home, R.id.btn_audit_wait);
        View row = row(list(waiting), "审批测试");
        assertNotNull("the list loads on open", row);
        Intent request = click(waiting, row);
        Activity detail = launch(request);
        // For the approver the detail's send button reads 通过, approve.
        assertEquals("通过", text(detail, R.id.btn_send));
        detail.findViewById(R.id.btn_send).performClick();
        waitFor("the approval", detail::isFinishing);
        back(waiting, request, detail);

        assertNull("it leaves 待审核", row(list(waiting), "审批测试"));
        assertEquals("approved with action 0, it goes out at once", 2, find(id).getInt("state"));
        assertNotNull("it is in 已审核", row(list(open(home, R.id.btn_audit_done)), "审批测试"));
    }

    @Test
    public void rejectedMessageIsBackWithTheSenderWithTheOpinion() throws Exception {
        message(1, "驳回测试：请各位确认年会节目。", "s109");
        Activity home = home("13900139001", null);
        Activity waiting = open(home, R.id.btn_audit_wait);
        Intent request = click(waiting, row(list(waiting), "驳回测试"));
        Activity detail = launch(request);
        Intent opinionRequest = click(detail, R.id.btn_reject);
        Activity opinion = launch(opinionRequest);
        // Confirming with no opinion is refused with a toast, and the screen stays open for the
        // text.
        opinion.findViewById(R.id.tv_confirm).performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) opinion.findViewById(R.id.edt_content)).setText("节目名单不全，请补充后再提交");
        opinion.findViewById(R.id.tv_confirm).performClick();
        waitFor("the rejection", opinion::isFinishing);
        back(detail, opinionRequest, opinion);
        back(waiting, request, detail);
        assertNull("it leaves 待审核", row(list(waiting), "驳回测试"));

        // switchTo leaves the approver's session and logs in as the sender, whose to-modify row
        // must show the opinion.
        Activity toModify = open(switchTo(home, "15800158007"), R.id.btn_record_modify);
        View row = row(list(toModify), "驳回测试");
        assertEquals("节目名单不全，请补充后再提交", ((TextView) row.findViewById(R.id.tv_opinion)).getText().toString());
        Activity mine = launch(click(toModify, row));
        assertEquals("待修改", text(mine, R.id.tv_state_text));
        assertEquals("节目名单不全，请补充后再提交", text(mine, R.id.tv_opinion_text));
    }

    @Test
    public void recipientsApproversFailedDeliveriesAndMembers() throws Exception {
        String id = message(2, "成员测试：周末团建报名。", "s105");
        JSONObject m = find(id);
        // The sent message also goes to group g102 and department d131, and is given one failed
        // staff id and a delivery summary.
        m.getJSONObject("recipients").put("grouplist", new JSONArray().put("g102")).put("deptlist", new JSONArray().put("d131"));
        m.put("failed", new JSONArray().put("s108")).put("delivered", "成功5人，失败1人");
        // A second message, still awaiting approval, is used to open its approvers list.
        message(1, "审批人测试：周末团建报名。", "s105");
        Activity home = home("15800158007", null);
        Activity sent = open(home, R.id.btn_record_sent);
        Activity detail = launch(click(sent, row(list(sent), "成员测试")));

        // rl_performance opens the failed-delivery list, titled 送达失败, with the name of the one
        // failed id.
        Activity failed = open(detail, R.id.rl_performance);
        assertEquals("送达失败", text(failed, R.id.tv_title_text));
        assertEquals(Arrays.asList("黄强"), names(failed));
        Activity recipients = open(detail, R.id.rl_recipients);
        // The recipients list shows the group, then the department, then the single staff member.
        assertEquals(Arrays.asList("公司管理层", "华东区", "陈静"), names(recipients));
        // Opening the group's row lists g102's four members.
        Activity group = open(recipients, named(recipients, "公司管理层").findViewById(R.id.rela_staff_item));
        assertEquals(Arrays.asList("张伟", "李娜", "王芳", "赵敏"), names(group));

        Activity waiting = open(home, R.id.btn_record_waitaudit);
        Activity pending = launch(click(waiting, row(list(waiting), "审批人测试")));
        // The approvers list of the waiting message names only the seeded approver.
        assertEquals(Arrays.asList("李娜"), names(open(pending, R.id.rl_audits)));
    }

    /** Logs out through 我的 and logs in with another phone of 华信. */
    static Activity switchTo(Activity home, String phone) {
        // After logout the next screen is launched and the screen it starts is taken off the queue
        // and left unlaunched, before logging in with the other phone.
        Activity my = launch(click(home, R.id.btn_my));
        my.findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_lay).performClick();
        launch(nextScreen());
        nextScreen();
        return home(phone, null);
    }

    private static ListView list(Activity records) {
        return records.findViewById(R.id.xl_recordlist);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names a staff list screen shows, in order. */
    private static List<String> names(Activity screen) {
        List<String> names = new ArrayList<>();
        for (View row : rows(screen)) names.add(((TextView) row.findViewById(R.id.tv_staff_name)).getText().toString());
        return names;
    }

    private static View named(Activity screen, String name) {
        for (View row : rows(screen)) {
            if (((TextView) row.findViewById(R.id.tv_staff_name)).getText().toString().equals(name)) return row;
        }
        // Returns null when no row shows that name.
        return null;
    }

    private static List<View> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.xl_stafflist);
        List<View> rows = new ArrayList<>();
        // The adapter can still be null before the list is filled; the loop then ends at once and
        // the result is empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.tv_staff_name) != null) rows.add(row);
        }
        return rows;
    }

    /** Puts a message of 赵敏's to the staff into the server's state, 李娜 its approver; returns its id. */
    private static String message(int state, String content, String... to) throws Exception {
        // startServer is used so that messages can be seeded before any login; the id is drawn
        // while holding the state's lock.
        State st = AppDriver.startServer().state;
        synchronized (st) {
            String id = st.newId("msg");
            // Any state other than 1 counts as already approved by s102, with auditor name, time
            // and audited list filled; state 1 leaves them empty and zero, and only state 3 gets
            // an opinion.
            boolean audited = state != 1;
            messages().add(new JSONObject().put("id", id).put("sender", "s107").put("state", state).put("content", content)
                    .put("recipients", new JSONObject().put("stafflist", new JSONArray(to)))
                    .put("audits", new JSONObject().put("stafflist", new JSONArray().put("s102")))
                    .put("action", 1).put("submittime", System.currentTimeMillis())
                    .put("auditname", audited ? "李娜" : "").put("audittime", audited ? System.currentTimeMillis() : 0)
                    .put("audited", new JSONArray(audited ? List.of("s102") : List.of()))
                    .put("opinion", state == 3 ? "请补充时间地点" : ""));
            return id;
        }
    }

    /**
     * Searches under the server's lock and returns the live record, so a put on it changes what
     * the server holds; null when the id is unknown.
     */
    private static JSONObject find(String id) {
        synchronized (AppDriver.server.state) {
            for (JSONObject m : messages()) {
                if (m.optString("id").equals(id)) return m;
            }
            return null;
        }
    }

    private static List<JSONObject> messages() {
        // The live message list of tenant t1001, starting the server first if needed.
        return AppDriver.startServer().state.tenants.get("t1001").messages;
    }
}
