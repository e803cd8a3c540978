/*
 * Exercises the template list, create, detail, modify and preview screens against the in-process
 * server's template list for tenant t1001. Tests seed templates straight into server state with
 * template(owner, shared, content), move between screens with the helpers from SendMessageTest,
 * and read back server records with template(id) and templates(). Request intents from click() and
 * asked() are handed to back() in reverse order of opening, so each finished screen's result
 * reaches the screen that started it.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static com.cyvonia.ssc.android.phone.SendMessageTest.asked;
import static com.cyvonia.ssc.android.phone.SendMessageTest.back;
import static com.cyvonia.ssc.android.phone.SendMessageTest.click;
import static com.cyvonia.ssc.android.phone.SendMessageTest.home;
import static com.cyvonia.ssc.android.phone.SendMessageTest.open;
import static com.cyvonia.ssc.android.phone.SendMessageTest.popup;
import static com.cyvonia.ssc.android.phone.SendMessageTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Jobs 15 and 16: the template list (mine / shared, share on and off, delete), create and modify with preview. */
public class TemplateTest extends AppTestBase {

    @Test
    public void listSharesAndDeletesMineAndShowsOthersShared() throws Exception {
        // Seeded unshared and owned by s101, so it shows in the own-templates tab.
        String id = template("s101", false, "模板列表测试：请各部门核对固定资产台账。");
        Activity list = open(home("13800138000", "华信科技有限公司"), R.id.btn_template);
        ListView rows = list.findViewById(R.id.xlv_templatelist);

        // The row is looked up again each time because row() builds a fresh view; the share click
        // changes server state, which is awaited below.
        row(rows, "模板列表测试").findViewById(R.id.rl_share).performClick();
        waitFor("sharing on", () -> template(id).optBoolean("isshare"));
        // Compares the drawable resource the share icon was created from, since the row is redrawn
        // after the server answers.
        waitFor("the share icon", () -> shadowOf(row(rows, "模板列表测试").findViewById(R.id.iv_share).getBackground())
                .getCreatedFromResId() == R.drawable.icon_share);

        row(rows, "模板列表测试").findViewById(R.id.tv_delete).performClick();
        waitFor("the row gone", () -> row(rows, "模板列表测试") == null);
        // The server record is gone too, not only the row.
        assertNull(template(id));

        // This rl_share belongs to the list screen and switches to the shared tab; it is not a
        // row's share toggle.
        list.findViewById(R.id.rl_share).performClick();
        waitFor("others' shared templates", () -> row(rows, "#部门#的同事") != null);
        assertNull("own templates stay out of the shared tab", row(rows, "#姓名#您好"));
    }

    @Test
    public void createsATemplateWithAVariableThroughThePreview() {
        Activity list = open(home("13800138000", "华信科技有限公司"), R.id.btn_template);
        Intent request = click(list, R.id.rl_add);
        Activity create = launch(request);
        EditText text = create.findViewById(R.id.edt_content);
        text.setText("#姓名#，请于今晚八点前回复值班安排。");
        // Deletes through the Editable, as a select-all and delete would, to check that the editor
        // ends up empty.
        text.getText().delete(0, text.length());
        assertEquals("select all and delete empties the box", "", text.getText().toString());
        text.setText("#姓名#，请于今晚八点前回复值班安排。");
        text.getText().replace(0, text.length(), "新建模板测试：");
        // With the cursor at the end, the variable is inserted after the typed text.
        text.setSelection(text.length());
        create.findViewById(R.id.iv_variable).performClick();
        GridView variables = popup().findViewById(R.id.gv_variable);
        waitFor("the variables", () -> variables.getCount() > 0);
        // Picks the first variable in the grid, whose text the next assertion shows.
        variables.performItemClick(null, 0, 0);
        assertEquals("新建模板测试：#姓名#", text.getText().toString());
        // Deleting one character removes the whole four-character variable token, leaving only the
        // typed text.
        text.getText().delete(text.length() - 1, text.length());
        assertEquals("a variable goes whole", "新建模板测试：", text.getText().toString());
        // Reinserted so that the preview and the saved template contain the variable.
        variables.performItemClick(null, 0, 0);

        Intent previewRequest = click(create, R.id.btn_preview);
        Activity preview = launch(previewRequest);
        // The preview substitutes a value for the variable, while the list check at the end shows
        // the template was saved with the variable as typed.
        assertEquals("新建模板测试：张伟", ((TextView) preview.findViewById(R.id.tv_showcontent)).getText().toString());
        preview.findViewById(R.id.btn_confirm).performClick();
        waitFor("the template saved", preview::isFinishing);
        // Results go back innermost first: from preview to create, which finishes, then from
        // create to the list, which then reloads.
        back(create, previewRequest, preview);
        assertTrue(create.isFinishing());
        back(list, request, create);
        ListView rows = list.findViewById(R.id.xlv_templatelist);
        waitFor("the new template in the list", () -> row(rows, "新建模板测试：#姓名#") != null);
    }

    @Test
    public void modifyingThroughThePreviewUpdatesTheSameSharedTemplate() throws Exception {
        String id = template("s101", true, "修改模板测试：原文");
        // Template count before editing, to prove that modifying updates in place.
        int count = templates().size();
        Activity list = open(home("13800138000", "华信科技有限公司"), R.id.btn_template);
        ListView rows = list.findViewById(R.id.xlv_templatelist);
        // indexOf counts header rows as adapter positions, matching the positions that
        // performItemClick expects.
        rows.performItemClick(null, indexOf(rows, "修改模板测试"), 0);
        // The item click does not go through click(), so asked() records the detail request's code
        // here.
        Intent detailRequest = asked(list);
        Activity detail = launch(detailRequest);
        // On the detail screen, btn_confirm opens the modify screen.
        Intent modifyRequest = click(detail, R.id.btn_confirm);
        Activity modify = launch(modifyRequest);
        ((EditText) modify.findViewById(R.id.edt_content)).setText("修改模板测试：#部门#新文");
        Intent previewRequest = click(modify, R.id.btn_preview);
        Activity preview = launch(previewRequest);
        preview.findViewById(R.id.btn_confirm).performClick();
        waitFor("the template saved", preview::isFinishing);

        assertEquals("修改模板测试：#部门#新文", template(id).getString("content"));
        assertTrue("still shared", template(id).getBoolean("isshare"));
        assertEquals("no copy made", count, templates().size());
        back(modify, previewRequest, preview);
        back(detail, modifyRequest, modify);
        back(list, detailRequest, detail);
        waitFor("the list reloaded", () -> row(rows, "修改模板测试：#部门#新文") != null);
    }

    /** The list position (header counted) of the row whose text starts with the given one. */
    private static int indexOf(ListView rows, String text) {
        // A ListView with headers wraps its adapter, so positions here include the headers; -1
        // means no row matched.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            TextView content = rows.getAdapter().getView(i, null, rows).findViewById(R.id.tv_content);
            if (content != null && content.getText().toString().startsWith(text)) return i;
        }
        return -1;
    }

    /** Puts a template of a staff member of 华信 into the server's state; returns its id. */
    static String template(String owner, boolean shared, String content) throws Exception {
        // The lock covers both the id allocation and the insert, so the new template is complete
        // when others read it.
        synchronized (AppDriver.startServer().state) {
            String id = AppDriver.server.state.newId("m");
            // Inserted at index 0, the front of the server list.
            templates().add(0, new JSONObject().put("id", id).put("owner", owner).put("isshare", shared).put("content", content));
            return id;
        }
    }

    /**
     * Looks up by id under the lock; null once the template is deleted, which the delete test
     * relies on.
     */
    private static JSONObject template(String id) {
        synchronized (AppDriver.server.state) {
            for (JSONObject f : templates()) {
                if (f.optString("id").equals(id)) return f;
            }
            return null;
        }
    }

    private static List<JSONObject> templates() {
        // Returns the server's list field itself, so add and size act on server state directly.
        return AppDriver.startServer().state.tenants.get("t1001").templates;
    }
}
