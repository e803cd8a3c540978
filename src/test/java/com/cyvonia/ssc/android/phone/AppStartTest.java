/*
 * Tests the app's start and phone binding end to end, driving it through AppDriver from
 * SplashActivity against the local server replacement. Each test reads the outcome from three
 * places: the screen the app asks for next, SSCApp.tenant, and the server's devices map, which
 * records which phone this device is bound to. The app answers on background threads, so the
 * helpers below poll with waitFor until a dialog, toast or screen appears. Once a test has started
 * the server, it may point ReqUrl.homeUrl at a dead port to make requests fail.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;
import static com.cyvonia.ssc.android.phone.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.home.activity.BindActivity;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;
import com.cyvonia.ssc.android.phone.home.util.DeviceCodeUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

/** Jobs 1 and 2: the start from SplashActivity and binding, with the errors they meet. */
public class AppStartTest extends AppTestBase {

    /**
     * The app shows this message both as a toast during binding and as a dialog at the start when
     * no connection can be made.
     */
    private static final String NET_FAIL = "连接失败，请检查网络并尝试切换网络";

    @Test
    public void firstStartWithoutDeviceCodeGoesToBind() {
        assertTrue(AppDriver.start() instanceof BindActivity);
    }

    @Test
    public void bindOneTenantThenSecondStartLogsInWithStoredDeviceCode() {
        // A null tenant name means the seeded phone has one tenant, so no chooser is expected.
        Activity home = AppDriver.bindAndLogin("13900139001", null);
        assertTrue(home instanceof HomeActivity);
        assertEquals("13900139001", bound());
        assertEquals("t1001", SSCApp.tenant);

        // Clearing the tenant makes the assertion below prove that the second start set it again
        // from the stored device code.
        SSCApp.tenant = null;
        Activity again = secondStart();
        assertTrue(again instanceof HomeActivity);
        assertEquals("t1001", SSCApp.tenant);
    }

    @Test
    public void phoneWithTwoTenantsChoosesAtBindAndAgainAtSecondStart() {
        // Choosing one tenant at binding and the other at the second start lets the two assertions
        // tell the two choices apart.
        AppDriver.bindAndLogin("13800138000", "星河物流股份公司");
        assertEquals("t2001", SSCApp.tenant);

        launchSplash();
        pickTenant("华信科技有限公司");
        assertTrue(launch(nextScreen()) instanceof HomeActivity);
        assertEquals("t1001", SSCApp.tenant);
    }

    @Test
    public void emptyPhoneIsRefusedWithTheAppsMessage() {
        Activity bind = AppDriver.start();
        // Both buttons are refused before any request is sent, so no screen may have been asked
        // for.
        bind.findViewById(R.id.btn_getVerify).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.edt_verify)).setText("123456");
        bind.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersExplanation() {
        Activity bind = AppDriver.start();
        ((EditText) bind.findViewById(R.id.edt_phone)).setText("13700137003");
        bind.findViewById(R.id.btn_getVerify).performClick();
        EditText code = bind.findViewById(R.id.edt_verify);
        waitFor("the verification code", () -> code.getText().length() > 0);
        // Guarantees a wrong code whatever the server sent: if the sent code is 000000 it enters
        // 111111, otherwise 000000.
        code.setText("000000".contentEquals(code.getText()) ? "111111" : "000000");
        bind.findViewById(R.id.btn_submit).performClick();

        assertEquals("验证码错误，请重新输入", dialogText());
        assertNull(bound());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unknownDeviceIsSentToBind() {
        Activity home = AppDriver.bindAndLogin("13900139001", null);
        // Closes the dialog shown after login and waits for the login's background work before the
        // binding is removed, so nothing from the login runs after forgetDevice.
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.settle();
        forgetDevice();

        // inside the app: a request answered 101 shows the server's explanation, then bind
        home.findViewById(R.id.btn_my).performClick();
        Activity my = launch(nextScreen());
        // Either the filled department text or a dialog shows that the page's first request has
        // been answered.
        waitFor("my page", () -> ((TextView) my.findViewById(R.id.dept_tv)).getText().length() > 0
                || isShowing(ShadowDialog.getLatestDialog()));
        my.findViewById(R.id.check_update_lay).performClick();
        assertEquals("该设备尚未绑定，请重新绑定手机号", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_lay).performClick();
        // The dialog's button first returns to HomeActivity, which in turn asks for BindActivity.
        Intent back = nextScreen();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        launch(back);
        assertEquals(BindActivity.class.getName(), nextScreen().getComponent().getClassName());

        // at the start: mobilefwd answered 101 opens bind
        assertTrue(secondStart() instanceof BindActivity);
    }

    @Test
    public void noAnswerFromTheServerShowsTheAppsMessage() throws Exception {
        Activity bind = AppDriver.start();
        // Requests now go to a port nobody listens on.
        ReqUrl.homeUrl = "127.0.0.1:" + deadPort();
        ((EditText) bind.findViewById(R.id.edt_phone)).setText("13900139001");
        bind.findViewById(R.id.btn_getVerify).performClick();
        waitFor("the toast", () -> NET_FAIL.equals(ShadowToast.getTextOfLatestToast()));

        // bindAndLogin calls AppDriver.startServer, which sets homeUrl back to the live server, so
        // this binding succeeds.
        AppDriver.bindAndLogin("13900139001", null);
        ShadowDialog.getLatestDialog().dismiss();
        // With the device now bound, SplashActivity's start request is the one that fails and
        // shows the dialog.
        ReqUrl.homeUrl = "127.0.0.1:" + deadPort();
        SplashActivity splash = launchSplash();
        assertEquals(NET_FAIL, dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_lay).performClick();
        assertTrue(splash.isFinishing());
    }

    private static SplashActivity launchSplash() {
        return launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(),
                SplashActivity.class));
    }

    /** Starts the app again, as the launcher does, and opens the screen it goes on to. */
    private static Activity secondStart() {
        launchSplash();
        return launch(nextScreen());
    }

    /** The phone the server holds this app's device bound to, or null. */
    private static String bound() {
        // Locks the server's state while reading its devices map, which is keyed by this device's
        // code and may be changed by requests the app is still sending.
        synchronized (AppDriver.server.state) {
            return AppDriver.server.state.devices.get(DeviceCodeUtil.getDeviceCode());
        }
    }

    private static void forgetDevice() {
        synchronized (AppDriver.server.state) {
            AppDriver.server.state.devices.remove(DeviceCodeUtil.getDeviceCode());
        }
    }

    private static boolean isShowing(Dialog d) {
        return d != null && d.isShowing();
    }

    /** Waits for a dialog with a message and returns the message. */
    private static String dialogText() {
        waitFor("a dialog", () -> isShowing(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    /**
     * Unlike the loop in AppDriver.bindAndLogin, this clicks only the first row whose text matches
     * and fails if none matches.
     */
    private static void pickTenant(String name) {
        waitFor("the tenant chooser", () -> isShowing(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_text)).getText().toString())) {
                row.findViewById(R.id.item_lay).performClick();
                return;
            }
        }
        throw new AssertionError("no tenant " + name + " in the chooser");
    }

    private static int deadPort() throws Exception {
        // Port 0 asks the system for a free port; the socket is closed on leaving the block, so
        // connecting to the port is then refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
