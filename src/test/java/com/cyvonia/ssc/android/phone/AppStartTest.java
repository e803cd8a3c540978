package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.home.activity.BindActivity;
import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashWithoutDeviceCodeGoesToBind() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SSCApp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BindActivity.class.getName(), next.getComponent().getClassName());

        BindActivity bind = Robolectric.buildActivity(BindActivity.class, next).setup().get();
        assertTrue(bind.findViewById(R.id.edt_phone) instanceof EditText);
        assertTrue(bind.findViewById(R.id.btn_getVerify) instanceof TextView);
        assertTrue(bind.findViewById(R.id.btn_submit) instanceof TextView);
    }
}
