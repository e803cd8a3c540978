package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The app's start (README): the server replacement runs, SplashActivity is launched as the launcher does,
 * and each screen the app asks for is opened until it stops asking; the screen reached is printed.
 * With -Dphone=<a seeded phone> (and -Dtenant=<name> when the phone has two tenants) it binds that phone
 * through BindActivity, then starts SplashActivity a second time, which finds the stored device code.
 * Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServer();
        System.out.println("Server replacement at http://127.0.0.1:" + AppDriver.server.port());
        String phone = System.getProperty("phone", "");
        String tenant = System.getProperty("tenant", "");
        if (phone.isEmpty()) {
            System.out.println("Screen reached: " + name(follow(AppDriver.start())));
            return;
        }
        Activity home = AppDriver.bindAndLogin(phone, tenant.isEmpty() ? null : tenant);
        System.out.println("Screen reached: " + name(follow(home)) + " (bound " + phone + ")");

        Dialog shown = ShadowDialog.getLatestDialog();
        Activity splash = launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(),
                SplashActivity.class));
        Activity next = nextScreen(8000, shown);
        if (next == null && pick(tenant)) {
            next = nextScreen(8000, ShadowDialog.getLatestDialog());
        }
        System.out.println("Screen reached: " + name(follow(next != null ? next : splash))
                + " (second start, with the stored device code)");
    }

    /** Opens each further screen the app asks for within a short wait; returns the last one. */
    private static Activity follow(Activity screen) {
        for (Activity next; (next = nextScreen(3000, ShadowDialog.getLatestDialog())) != null; ) {
            screen = next;
        }
        return screen;
    }

    /**
     * Waits up to the limit for the app to ask for a screen, and opens it; null when none comes or when a
     * dialog other than the one already shown comes up instead.
     */
    private static Activity nextScreen(long millis, Dialog shown) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end
                && (ShadowDialog.getLatestDialog() == shown || !showing(ShadowDialog.getLatestDialog()))) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return launch(next);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** Picks the tenant by name in the chooser the splash shows; false when there is no such row. */
    private static boolean pick(String tenant) {
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView list = showing(chooser) ? chooser.findViewById(R.id.dialog_list) : null;
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (tenant.equals(((TextView) row.findViewById(R.id.item_text)).getText().toString())) {
                row.findViewById(R.id.item_lay).performClick();
                return true;
            }
        }
        return false;
    }

    private static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    private static String name(Activity screen) {
        return screen.getClass().getSimpleName();
    }
}
