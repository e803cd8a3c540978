package com.cyvonia.ssc.android.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ssc.server.Server;

/** Runs the app under Robolectric against stubs/server: starts screens, waits for background work. */
public final class AppDriver {

    public static Server server;

    private AppDriver() {
    }

    /** Starts the server replacement on a free port of 127.0.0.1 and points the app's homeUrl at it. */
    public static Server startServer() {
        if (server == null) {
            try {
                server = Server.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        ReqUrl.homeUrl = "127.0.0.1:" + server.port();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /** Runs the main looper and real time until the condition holds; fails after the time limit. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to ask for a screen, and returns the intent it asked with. */
    public static Intent nextScreen() {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the launcher does and returns the first screen it goes on to. */
    public static Activity start() {
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE);
        launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return launch(nextScreen());
    }

    /**
     * From the app's start, binds the phone with the code the server sends, picks the tenant by name when the
     * phone has several (null: it has one), and returns the screen reached after login (HomeActivity).
     */
    public static Activity bindAndLogin(String phone, String tenantName) {
        Activity bind = start();
        ((EditText) bind.findViewById(R.id.edt_phone)).setText(phone);
        bind.findViewById(R.id.btn_getVerify).performClick();
        EditText code = bind.findViewById(R.id.edt_verify);
        waitFor("the verification code", () -> code.getText().length() > 0);
        bind.findViewById(R.id.btn_submit).performClick();
        if (tenantName != null) {
            waitFor("the tenant chooser", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog chooser = ShadowDialog.getLatestDialog();
            ListView list = chooser.findViewById(R.id.dialog_list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                android.view.View row = list.getAdapter().getView(i, null, list);
                if (tenantName.equals(((TextView) row.findViewById(R.id.item_text)).getText().toString())) {
                    row.findViewById(R.id.item_lay).performClick();
                }
            }
        }
        return launch(nextScreen());
    }
}
