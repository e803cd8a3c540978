/*
 * Drives the home screen, my page, about and feedback under Robolectric against AppDriver's test
 * server, binding and logging in with one phone number in every test. Login brings up an update
 * dialog when the server offers a newer version. The tests use that dialog, dismiss it, or clear
 * the server's version before login so that none appears. Each check looks at the screens, at
 * intents and services Robolectric recorded, or at the server's state read under its lock.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.home.activity.BindActivity;
import com.cyvonia.ssc.android.phone.home.activity.MyActivity;
import com.cyvonia.ssc.android.phone.home.service.UpdateService;
import com.cyvonia.ssc.android.phone.home.util.DeviceCodeUtil;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageAuditListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageRecordListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.MessageTemplateListActivity;
import com.cyvonia.ssc.android.phone.messagetemplate.activity.SendMessageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 4 to 7: the home screen, my page (update, logout), about and feedback. */
public class HomeJobsTest extends AppTestBase {

    /**
     * The phone every test binds; its staff id is s102, as the feedback test checks.
     */
    private static final String PHONE = "13900139001";

    @Test
    public void homeShowsTheUpdateLoginReturnedSyncsAndOpensTheScreens() {
        Activity home = AppDriver.bindAndLogin(PHONE, null);
        // The update dialog is already showing when bindAndLogin returns, and it holds the release
        // notes the server sent.
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertTrue(text(update, R.id.dialog_content).contains("短信审批流程优化"));
        // The negative button only closes the dialog; the test then waits for SSCApp.isFinish to
        // mark the address-book sync done.
        update.findViewById(R.id.negative_lay).performClick();
        assertFalse(update.isShowing());
        waitFor("the address-book sync", () -> SSCApp.getInstance().isFinish);

        // Each row holds a button id, the activity it must open, and the state extra that activity
        // must get, or -1 where none is passed; the record buttons pass 0 to 3, the audit buttons
        // 1 for waiting and 0 for done.
        Object[][] buttons = {{R.id.btn_addressbook, AddressBookActivity.class, -1},
                {R.id.btn_sendmessage, SendMessageActivity.class, -1},
                {R.id.btn_template, MessageTemplateListActivity.class, -1},
                {R.id.btn_record_waitsend, MessageRecordListActivity.class, 0},
                {R.id.btn_record_waitaudit, MessageRecordListActivity.class, 1},
                {R.id.btn_record_sent, MessageRecordListActivity.class, 2},
                {R.id.btn_record_modify, MessageRecordListActivity.class, 3},
                {R.id.btn_audit_wait, MessageAuditListActivity.class, 1},
                {R.id.btn_audit_done, MessageAuditListActivity.class, 0},
                {R.id.btn_my, MyActivity.class, -1}};
        for (Object[] b : buttons) {
            home.findViewById((Integer) b[0]).performClick();
            Intent next = nextScreen();
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            // b[2] is a boxed Integer and the int extra is boxed too, so assertEquals compares
            // their values.
            assertEquals(b[2], next.getIntExtra("state", -1));
        }
    }

    @Test
    public void myPageShowsTheProfileAndDownloadsTheUpdate() {
        Activity my = myPage();
        assertEquals("李娜", text(my, R.id.username_tv));
        assertEquals(PHONE, text(my, R.id.phone_tv));
        assertEquals("华信科技/综合管理部", text(my, R.id.dept_tv));

        // Checking for updates asks the server again, so the test waits for a new dialog instead
        // of reading the one that may already be showing.
        my.findViewById(R.id.check_update_lay).performClick();
        Dialog update = newDialog();
        assertTrue(text(update, R.id.dialog_content).contains("通讯录支持按拼音搜索"));
        update.findViewById(R.id.positive_lay).performClick();
        // Robolectric records started services without running them, so the recorded intent is
        // checked and then run by hand with buildService.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("apkurl").endsWith("/download/app/jqssc-1.1.apk"));

        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        // The dialog's button text turns to 安装更新 when the download ends; the file written is 64
        // KiB and the bar stands at 100.
        waitFor("the download", () -> "安装更新".equals(text(update, R.id.update_tv)));
        assertEquals(100, ((ProgressBar) update.findViewById(R.id.update_progress)).getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "jqssc/jqssc.apk");
        assertEquals(64 * 1024, apk.length());
    }

    @Test
    public void noNewerVersionMeansNoDialogAtHomeAndLatestOnCheck() {
        // startServer is called before login so that the version can be cleared first; with no
        // version the server offers no update.
        synchronized (AppDriver.startServer().state) {
            AppDriver.server.state.version = null;
        }
        Activity home = AppDriver.bindAndLogin(PHONE, null);
        // With no newer version, login shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.btn_my).performClick();
        Activity my = launch(nextScreen());
        my.findViewById(R.id.check_update_lay).performClick();
        assertEquals("当前已是最新版本", text(newDialog(), R.id.dialog_content));
    }

    @Test
    public void logoutForgetsTheDeviceClearsLocalDataAndGoesBackToBind() {
        Activity my = myPage();
        // The device code is read before logout so the test can check afterwards that the server
        // dropped it.
        String device = DeviceCodeUtil.getDeviceCode();
        my.findViewById(R.id.logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_lay).performClick();
        // The screen logout starts is launched only at the end, to see that it leads on to
        // BindActivity.
        Intent back = nextScreen();

        synchronized (AppDriver.server.state) {
            assertFalse(AppDriver.server.state.devices.containsKey(device));
        }
        // Local data is cleared in the background, so the test polls until SSCApp.tenant is null;
        // then the saved config must have no cookie.
        waitFor("the local data cleared", () -> SSCApp.tenant == null);
        assertFalse(new PropertiesConfig().loadConfig(my).containsKey("cookie"));
        launch(back);
        assertEquals(BindActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        Activity my = myPage();
        my.findViewById(R.id.about_lay).performClick();
        assertEquals("v 1.0", text(launch(nextScreen()), R.id.version));
    }

    @Test
    public void feedbackReachesTheServerWithTheDeviceInfo() throws Exception {
        Activity my = myPage();
        my.findViewById(R.id.feedback_lay).performClick();
        Activity feedback = launch(nextScreen());
        ((EditText) feedback.findViewById(R.id.feedback)).setText("希望通讯录能按部门导出");
        // The right navigation button sends the feedback; on success the screen finishes and shows
        // a toast.
        feedback.findViewById(R.id.navigation_right_layout).performClick();
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());

        JSONObject sent;
        synchronized (AppDriver.server.state) {
            // The last entry is the one just sent, read under the server's lock.
            sent = AppDriver.server.state.feedback.get(AppDriver.server.state.feedback.size() - 1);
        }
        assertEquals("希望通讯录能按部门导出", sent.getString("content"));
        assertEquals("s102", sent.getString("staffid"));
        assertEquals(Build.MODEL, sent.getJSONObject("deviceinfo").getString("model"));
        assertEquals(1, sent.getJSONObject("deviceinfo").getInt("versioncode"));
    }

    /** Binds, closes the update dialog, opens my page and waits for its profile lines. */
    private static Activity myPage() {
        Activity home = AppDriver.bindAndLogin(PHONE, null);
        // Closes the update dialog that login shows before going on.
        ShadowDialog.getLatestDialog().dismiss();
        home.findViewById(R.id.btn_my).performClick();
        Activity my = launch(nextScreen());
        // The profile lines fill once the data arrives, so the test waits until both phone and
        // department have text.
        waitFor("the profile", () -> text(my, R.id.phone_tv).length() > 0 && text(my, R.id.dept_tv).length() > 0);
        return my;
    }

    /** Waits for a dialog other than the one showing now. */
    private static Dialog newDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        // Compares by identity, so it waits until a different dialog is showing, not just any
        // showing dialog.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
