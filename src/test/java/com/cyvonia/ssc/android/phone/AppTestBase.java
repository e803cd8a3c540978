package com.cyvonia.ssc.android.phone;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The test classes run the app under Robolectric; each test ends only when the app's background work is done, so
 * that none of it runs on into the next test (where SSCApp.getInstance() is another application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void settleTheApp() {
        AppDriver.settle();
    }
}
