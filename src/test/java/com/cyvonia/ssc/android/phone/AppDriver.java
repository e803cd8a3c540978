package com.cyvonia.ssc.android.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyvonia.ssc.android.phone.base.util.ReqUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
}
