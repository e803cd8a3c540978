package com.cyvonia.ssc.android.phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;
import com.cyvonia.ssc.android.phone.utils.transfer.util.Toolkit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import ssc.server.Server;

/** Runs the app under Robolectric against stubs/server: starts screens, waits for background work. */
public final class AppDriver {

    /** The server of the running test: each test starts with a new one, seeded from stubs/server/seed.json. */
    public static Server server;
    /** The application of the test the server was started for. */
    private static Application serverFor;
    /** ReqUrl.instUrl as the app starts (the app's statics outlive a test: they are put back for the next one). */
    private static final String INST_URL = ReqUrl.instUrl;

    private AppDriver() {
    }

    /**
     * Starts the server replacement on a free port of 127.0.0.1 and points the app's homeUrl at it. The first call
     * of a test starts a new server from the seed and puts the app's statics back as they are when the app starts,
     * so no test sees what another one left.
     */
    public static Server startServer() {
        if (serverFor != RuntimeEnvironment.getApplication()) {
            serverFor = RuntimeEnvironment.getApplication();
            if (server != null) {
                server.stop();
            }
            try {
                server = Server.start(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            resetAppStatics();
            if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof PrintFirst)) {
                Thread.setDefaultUncaughtExceptionHandler(new PrintFirst(Thread.getDefaultUncaughtExceptionHandler()));
            }
        }
        ReqUrl.homeUrl = "127.0.0.1:" + server.port();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return server;
    }

    /**
     * Prints an uncaught exception, and the thread, before the app's handler takes it: Bugly's (SSCApp.onCreate)
     * ends the VM without a word, which surefire reports only as "The forked VM terminated".
     */
    private static final class PrintFirst implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler app;

        PrintFirst(Thread.UncaughtExceptionHandler app) {
            this.app = app;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            System.err.println("Uncaught in " + thread + ":");
            e.printStackTrace();
            System.err.flush();
            if (app != null) {
                app.uncaughtException(thread, e);
            }
        }
    }

    private static void resetAppStatics() {
        SSCApp.tenant = null;
        SSCApp.selfId = null;
        SSCApp.hasTwobas = false;
        ReqUrl.instUrl = INST_URL;
        HttpJson.setCookie(null);
        AddressBookActivity.sendMsg = null;
        try {
            Field downDir = Toolkit.class.getDeclaredField("downDir");
            downDir.setAccessible(true);
            downDir.set(null, null);
            Field activities = CacheActivityUtil.class.getDeclaredField("activityList");
            activities.setAccessible(true);
            ((List<?>) activities.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until nothing is due on it and no other thread is at work in the app's code, three checks
     * in a row (a thread that sleeps in the app's code between the ticks of a countdown is not at work). Called at
     * the end of each test (AppTestBase), so that no background task of one test runs into the next one.
     */
    public static void settle() {
        int[] quiet = {0};
        waitFor("the app's background work", () -> (quiet[0] = busy() ? 0 : quiet[0] + 1) >= 3);
    }

    private static boolean busy() {
        if (!shadowOf(Looper.getMainLooper()).isIdle()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            if (t.getKey() == Thread.currentThread()) {
                continue;
            }
            for (int i = 0; i < stack.length; i++) {
                if (stack[i].getClassName().startsWith("com.cyvonia.ssc.android.phone.")) {
                    boolean sleeps = i == 1 && stack[0].getClassName().equals("java.lang.Thread")
                            && stack[0].getMethodName().startsWith("sleep");
                    if (!sleeps) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /** Runs the main looper and real time until the condition holds; fails after the time limit. */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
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
        Activity first = launch(nextScreen());
        settle();
        return first;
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
