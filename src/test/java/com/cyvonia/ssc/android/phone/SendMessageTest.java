/*
 * Drives the SMS-sending screen and its template and preview screens end to end under Robolectric,
 * then checks the message records that the in-process server keeps for tenant t1001. Each test
 * logs in through home() and opens screens with open(), click() and launch(). Member-picker and
 * time-picker answers are fed back through pick() and back(), which look up the request codes that
 * asked() stored in the shared requests map, keyed by intent identity. last() reads the server's
 * message list under its lock, so a test can compare the newest record before and after a send.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.messagetemplate.view.ProgresButtonView;
import com.cyvonia.ssc.android.phone.utils.choosemember.activity.SelectStaffActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.List;


/** Job 17 (send an SMS) and the rules it rests on: approval needed or not, sensitive words refused. */
public class SendMessageTest extends AppTestBase {

    @Test
    public void sendsFromATemplateToChosenStaffAfterTheCountdown() throws Exception {
        // open() waits until the send screen's loading baffle is hidden, so its views are filled
        // before the test uses them.
        Activity send = open(home("13800138000", "华信科技有限公司"), R.id.btn_sendmessage);
        // Kept so that a later assertSame can prove by identity that no newer record appeared; it
        // is null when the sender has no messages yet.
        JSONObject before = last("s101");
        // No picker screen is driven here: pick() answers the recipients request as if "s103" and
        // "s109" had been chosen in the staff list.
        pick(send, R.id.rl_recipients, "stafflist", "s103", "s109");
        assertEquals("王芳，周杰", ((TextView) send.findViewById(R.id.tv_recipients_text)).getText().toString());
        send.findViewById(R.id.iv_format).performClick();
        // Searches the format popup's list for the template row whose text starts with the given
        // words; if the row is missing, row() returns null and this line fails.
        row(popup().findViewById(R.id.lv_formatlist), "#姓名#您好").findViewById(R.id.rl_item).performClick();
        EditText content = send.findViewById(R.id.edt_content);
        // The editor is filled after the click rather than during it, so the test polls.
        waitFor("the template's text", () -> content.length() > 0);

        send.findViewById(R.id.btn_send).performClick();
        // The popup's content being a ProgresButtonView shows that the countdown has begun.
        waitFor("the countdown", () -> popup() instanceof ProgresButtonView);
        assertSame("nothing goes out before it ends", before, last("s101"));
        waitFor("the message submitted", send::isFinishing);
        JSONObject m = last("s101");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("m101", m.getString("templateid"));
        // Comparing the array's string form also checks that the recipients keep the order in
        // which they were picked.
        assertEquals("[\"s103\",\"s109\"]", m.getJSONObject("recipients").getJSONArray("stafflist").toString());
        assertEquals("no approval needed: sent at once", 2, m.getInt("state"));
        assertEquals("成功2人", m.getString("delivered"));
    }

    @Test
    public void approvalNeededWaitsForTheChosenApproverAndTiming() throws Exception {
        Activity send = open(home("15800158007", null), R.id.btn_sendmessage);
        pick(send, R.id.rl_recipients, "stafflist", "s108", "s109");
        ((EditText) send.findViewById(R.id.edt_content)).setText("审批规则测试：请于周五前提交市场周报。");
        send.findViewById(R.id.btn_send).performClick();
        // Sending without an approver is refused before any timing is checked.
        assertEquals("必须选择审核人", ShadowToast.getTextOfLatestToast());

        // The approver request goes through the same fake picker answer, told apart from
        // recipients only by its stored request code.
        pick(send, R.id.rl_audits, "stafflist", "s102");
        Intent when = click(send, R.id.rl_opportunity);
        // The time picker is launched for real, so its own result, or the lack of one, is what the
        // send screen receives.
        Activity picker = launch(when);
        picker.onBackPressed();
        // A back press sets no result intent, and back() passes that on unchanged.
        back(send, when, picker);
        send.findViewById(R.id.btn_send).performClick();
        assertEquals("a back press chooses no time", "请选择发送时间", ShadowToast.getTextOfLatestToast());
        when = click(send, R.id.rl_opportunity);
        picker = launch(when);
        // Choosing this row sets the result that back() then delivers, which fills
        // tv_opportunity_text.
        picker.findViewById(R.id.rl_commitersend).performClick();
        back(send, when, picker);
        assertEquals("审核通过提交人发送", ((TextView) send.findViewById(R.id.tv_opportunity_text)).getText().toString());

        send.findViewById(R.id.btn_send).performClick();
        waitFor("the message submitted", send::isFinishing);
        // The message is looked up under sender s107, the account this phone logs in as.
        JSONObject m = last("s107");
        assertEquals("审批规则测试：请于周五前提交市场周报。", m.getString("content"));
        assertEquals("it waits for approval", 1, m.getInt("state"));
        assertEquals("[\"s102\"]", m.getJSONObject("audits").getJSONArray("stafflist").toString());
        // The chosen timing is stored as the action value.
        assertEquals(1, m.getInt("action"));
    }

    @Test
    public void sensitiveWordsAreRefused() {
        Activity home = home("13800138000", "华信科技有限公司");
        Activity create = launch(click(open(home, R.id.btn_template), R.id.rl_add));
        EditText template = create.findViewById(R.id.edt_content);
        template.setText("敏感词测试：本周抽奖，人人中奖");
        create.findViewById(R.id.btn_confirm).performClick();
        // red() checks for a ForegroundColorSpan over the first occurrence of the word; the
        // marking arrives after the click, hence the wait.
        waitFor("the template refused", () -> red(template, "中奖"));
        assertEquals("内容包含敏感词：中奖", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        Activity send = open(home, R.id.btn_sendmessage);
        JSONObject before = last("s101");
        pick(send, R.id.rl_recipients, "stafflist", "s103");
        EditText text = send.findViewById(R.id.edt_content);
        text.setText("敏感词测试：本周抽奖，人人中奖");
        // The preview request is kept so that back() can find its request code.
        Intent request = click(send, R.id.btn_preview);
        Activity preview = launch(request);
        assertTrue("the preview marks the word", red(preview.findViewById(R.id.tv_showcontent), "中奖"));
        assertEquals("and offers no sending", View.GONE, preview.findViewById(R.id.btn_confirm).getVisibility());
        preview.onBackPressed();
        // Delivers the preview's result to the send screen before the editor is checked for the
        // marked word.
        back(send, request, preview);
        assertTrue("back, the word is marked in the editor", red(text, "中奖"));

        // Clearing earlier toasts lets the wait below see only the answer to this send.
        ShadowToast.reset();
        send.findViewById(R.id.btn_send).performClick();
        waitFor("the check's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("内容包含敏感词：中奖", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // The same object means the refused send added no message for s101.
        assertSame(before, last("s101"));
    }

    // ---- helpers shared by the SMS tests ----

    /** The request code each screen was asked for with (several screens share a class, so intents alone are ambiguous). */
    private static final Map<Intent, Integer> requests = new IdentityHashMap<>();

    /** Binds the phone, logs in and waits for the address book and the SMS variables. */
    static Activity home(String phone, String tenant) {
        Activity home = AppDriver.bindAndLogin(phone, tenant);
        SSCApp app = SSCApp.getInstance();
        // Both the tenant's staff map and the message variables must be loaded; pickers and
        // variable popups in the tests depend on them.
        waitFor("the address book and variables", () -> app.getStaffMap(app.getTenant()).size() > 0
                && app.getMessageVariables() != null);
        return home;
    }

    /** Clicks a view of the screen and returns the intent of the screen it asks for. */
    static Intent click(Activity screen, View view) {
        view.performClick();
        // asked() runs after the click so that the activity the click started is already queued.
        return asked(screen);
    }

    static Intent click(Activity screen, int viewId) {
        return click(screen, screen.findViewById(viewId));
    }

    /** The screen the app asked for last, its request code noted for back(). */
    static Intent asked(Activity screen) {
        Intent intent = nextScreen();
        // Drains the shadow's queue of activities started for result, keeping only the last one;
        // if there is none, no code is stored and a later requests.get gives null.
        ShadowActivity.IntentForResult next, last = null;
        while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) last = next;
        // The IdentityHashMap keeps two equal intents for the same class apart, since each one
        // stores its own code.
        if (last != null) requests.put(intent, last.requestCode);
        return intent;
    }

    /** Clicks a view and starts the screen it asks for, waiting for its first load. */
    static <T extends Activity> T open(Activity from, int viewId) {
        View view = from.findViewById(viewId);
        return open(from, view);
    }

    static <T extends Activity> T open(Activity from, View view) {
        T screen = launch(click(from, view));
        View baffle = screen.findViewById(R.id.rl_baffle);
        // Screens without rl_baffle count as loaded at once.
        waitFor("the screen's first load", () -> baffle == null || baffle.getVisibility() != View.VISIBLE);
        return screen;
    }

    /** Clicks a row that opens the member picker and hands back the ids the way SelectStaffActivity returns them. */
    static void pick(Activity screen, int rowId, String key, String... ids) {
        Intent request = click(screen, rowId);
        // Checks that the row really asked for SelectStaffActivity before its answer is faked.
        assertEquals(SelectStaffActivity.class.getName(), request.getComponent().getClassName());
        // All three lists start empty, then the given key is overwritten; for example, key
        // "stafflist" with "s102" gives stafflist [s102], with deptlist and grouplist empty and
        // type 0.
        Intent result = new Intent().putExtra("stafflist", new ArrayList<String>())
                .putExtra("deptlist", new ArrayList<String>()).putExtra("grouplist", new ArrayList<String>())
                .putExtra(key, new ArrayList<>(Arrays.asList(ids))).putExtra("type", 0);
        shadowOf(screen).callOnActivityResult(requests.get(request), Activity.RESULT_OK, result);
    }

    /** Hands the result a finished screen set back to the screen that asked for it. */
    static void back(Activity to, Intent request, Activity from) {
        // The result code and intent are whatever the finished screen set, so a back press with no
        // result is passed on as such.
        shadowOf(to).callOnActivityResult(requests.get(request), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    /** The row of a list whose tv_content starts with the text (null: none). */
    static View row(ListView list, String text) {
        ListAdapter rows = list.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on each call, so the returned
            // view is not a child of the list.
            View row = rows.getView(i, null, list);
            TextView content = row.findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().startsWith(text)) return row;
        }
        return null;
    }

    /** The content view of the popup shown last. */
    static View popup() {
        // A one-element array lets the lambda hand out the popup it found.
        PopupWindow[] w = new PopupWindow[1];
        // Only a popup that is still showing counts; a dismissed older one keeps the wait going.
        waitFor("a popup", () -> (w[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && w[0].isShowing());
        return w[0].getContentView();
    }

    /** Whether the word is shown red in the text view. */
    static boolean red(TextView view, String word) {
        CharSequence text = view.getText();
        int at = text.toString().indexOf(word);
        // False when the word is absent or the text carries no spans; only the first occurrence is
        // checked.
        return at >= 0 && text instanceof Spanned
                && ((Spanned) text).getSpans(at, at + word.length(), ForegroundColorSpan.class).length > 0;
    }

    /** The newest message the staff member submitted, as the server keeps it. */
    static JSONObject last(String sender) {
        // Takes the same monitor on the server state that the other helpers use while reading or
        // changing it.
        synchronized (AppDriver.server.state) {
            List<JSONObject> all = AppDriver.server.state.tenants.get("t1001").messages;
            // Walks backward, so the newest matching message is returned; null when the sender has
            // none.
            for (int i = all.size() - 1; i >= 0; i--) {
                if (all.get(i).optString("sender").equals(sender)) return all.get(i);
            }
        }
        return null;
    }
}
