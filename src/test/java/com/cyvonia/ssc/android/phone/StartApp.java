package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AppDriver.launch;
import static com.cyvonia.ssc.android.phone.AppDriver.nextScreen;

import android.app.Activity;
import android.content.Intent;

import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the server replacement runs, SplashActivity is launched as the launcher does,
 * and each screen the app asks for is opened until it stops asking; the screen reached is printed.
 * Not part of the test run: `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppDriver.startServer();
        System.out.println("Server replacement at http://127.0.0.1:" + AppDriver.server.port());
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class));
        for (int i = 0; i < 5; i++) {
            Intent next;
            try {
                next = nextScreen();
            } catch (AssertionError noMore) {
                break;
            }
            screen = launch(next);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }
}
