/*
 * Robolectric tests that drive company registration end to end against the in-process server held
 * by AppDriver. Weex modules are created straight from the engine's registry and called like the
 * page scripts would call them, while answer collects what each module hands to its callback.
 * Screen changes are read with AppDriver.nextScreen and started by hand with AppDriver.launch. The
 * first test registers an unknown phone from the phone page. The second reaches registration
 * through the bind screen's offer dialog, is refused for a taken company name, and then logs into
 * the company it just made through the phone page.
 */
package com.cyvonia.ssc.android.phone;

import static com.cyvonia.ssc.android.phone.AccountTest.answer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.home.util.WeexRegisterCompanyModule;
import com.cyvonia.ssc.android.phone.home.util.WeexRegisterPhoneModule;
import com.cyvonia.ssc.android.phone.home.util.WeexSelectRegisterModule;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import ssc.server.State;

public class RegisterTest extends AppTestBase {

    /** Job 3: an unknown phone at bind opens the registration page; its modules verify the phone, register a company, log in. */
    @Test
    public void unknownPhoneRegistersACompanyAndReachesHome() throws Exception {
        // This number is used for the code request, the registration and the final lookups in
        // server state.
        String phone = "13012340001";
        Activity bind = AppDriver.start();
        // Under Robolectric a click that starts an activity only records the intent, so the next
        // screen is taken from nextScreen and launched explicitly.
        bind.findViewById(R.id.tv_register).performClick();
        AppDriver.launch(AppDriver.nextScreen());
        assertEquals("file://assets/registerPhonePage.js", SSCApp.getInstance().getmWXSDKInstance().getBundleUrl());
        // This opening only checks that the bundle exists among the app's assets; open throws
        // IOException if it is missing, and the stream is closed at once.
        bind.getAssets().open("registerPhonePage.js").close();

        WeexRegisterPhoneModule phonePage = module("WeexRegisterPhoneModule");
        // The verification code comes back in the callback's verifycode field and is passed
        // straight into registerPhone, so no message has to be read.
        Object code = answer(cb -> phonePage.getVerifiCode(map("phone", phone), cb)).get("verifycode");
        Map<String, Object> verified = answer(cb -> phonePage.registerPhone(map("phone", phone, "verifycode", code), cb));
        assertEquals(0, verified.get("retcode"));
        // A retcode of 0 without a tenantlist means the phone has no company yet, unlike the
        // second test, where the same call returns one.
        assertFalse(verified.containsKey("tenantlist"));
        WeexRegisterCompanyModule company = module("WeexRegisterCompanyModule");
        // The callback throws because it should only run on a refusal; success is observed as the
        // HomeActivity intent taken below.
        company.registerCompanyAndName(map("tenantname", "远航科技有限公司", "name", "钱峰"), data -> {
            throw new AssertionError("refused: " + data);
        });

        Intent home = AppDriver.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // isfirst is expected to be true on the first login after registering.
        assertTrue(home.getBooleanExtra("isfirst", false));
        AppDriver.launch(home);
        assertEquals("远航科技有限公司", SSCApp.getInstance().getTenantnameInConfigAndApp());
        // The server side must hold a tenant for this phone whose staff record for the phone
        // carries the name given at registration.
        State.Tenant made = AppDriver.server.state.tenantsOf(phone).get(0);
        assertEquals("钱峰", made.staffByPhone(phone).name());
    }

    /**
     * Bind answering 100 offers registration (company page, with the bind's token); a taken name is refused, a new one
     * registers; then the phone page finds the new company and logs straight into it.
     */
    @Test
    public void boundUnknownPhoneRegistersAndItsNewCompanyThenBinds() throws Exception {
        String phone = "13012340002";
        Activity bind = AppDriver.start();
        ((EditText) bind.findViewById(R.id.edt_phone)).setText(phone);
        bind.findViewById(R.id.btn_getVerify).performClick();
        EditText code = bind.findViewById(R.id.edt_verify);
        AppDriver.waitFor("the verification code", () -> code.getText().length() > 0);
        // With a phone the server does not know, submitting the bind brings up the registration
        // offer dialog instead of logging in.
        bind.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor("the register offer", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog offer = ShadowDialog.getLatestDialog();
        // The positive label must end with the countdown text, so the test asserts on the suffix
        // and ignores the seconds shown before it.
        assertTrue(((TextView) offer.findViewById(R.id.positive)).getText().toString().endsWith("秒后为您注册"));
        // Clicking the positive area registers at once rather than waiting for the countdown.
        offer.findViewById(R.id.positive_lay).performClick();
        Intent next = AppDriver.nextScreen();
        // Here the company page bundle is carried as the intent's data URI, whereas the first test
        // checks it on the Weex instance.
        assertEquals("file://assets/registerCompanyPage.js", next.getDataString());
        AppDriver.launch(next);
        bind.getAssets().open("registerCompanyPage.js").close();

        WeexRegisterCompanyModule company = module("WeexRegisterCompanyModule");
        Map<String, Object> refused = answer(cb -> company.registerCompanyAndName(
                map("tenantname", "华信科技有限公司", "name", "孙悦"), cb));
        // This company name is the tenant SelectStaffTest logs into, so it already exists and
        // registration answers retcode 2 with a toast.
        assertEquals(2, refused.get("retcode"));
        assertEquals("该单位名称已被注册", ShadowToast.getTextOfLatestToast());
        company.registerCompanyAndName(map("tenantname", "蓝海贸易有限公司", "name", "孙悦"), data -> {
            throw new AssertionError("refused: " + data);
        });
        AppDriver.launch(AppDriver.nextScreen());
        assertEquals("蓝海贸易有限公司", SSCApp.getInstance().getTenantnameInConfigAndApp());

        // The bind activity from the start of the test is still usable, so its register link opens
        // the phone page a second time.
        bind.findViewById(R.id.tv_register).performClick();
        AppDriver.launch(AppDriver.nextScreen());
        WeexRegisterPhoneModule phonePage = module("WeexRegisterPhoneModule");
        Object again = answer(cb -> phonePage.getVerifiCode(map("phone", phone), cb)).get("verifycode");
        Map<String, Object> verified = answer(cb -> phonePage.registerPhone(map("phone", phone, "verifycode", again), cb));
        // Re-verifying the same phone now lists exactly one tenant, the one registered above.
        assertArrayEquals(new String[] {"蓝海贸易有限公司"}, (String[]) verified.get("tenantlist"));
        WeexSelectRegisterModule select = module("WeexSelectRegisterModule");
        // The select module reports the phone that was just verified, so that value is carried
        // over between the modules.
        assertEquals(phone, answer(select::getPhoneNum).get("phoneNum"));
        // The callback is deliberately empty; the login is checked through the HomeActivity intent
        // and the tenant name that follow.
        select.rightLogin(new HashMap<>(), data -> {
        });
        Intent home = AppDriver.nextScreen();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("蓝海贸易有限公司", SSCApp.getInstance().getTenantnameInConfigAndApp());
    }

    @SuppressWarnings("unchecked")
    private static <T> T module(String name) throws Exception {
        return (T) WXSDKEngine.getModuleClass(name).newInstance();
    }

    /**
     * Builds a map from alternating keys and values; for example map("phone", p, "verifycode", c)
     * gives two entries. Keys must be Strings, an odd count throws ArrayIndexOutOfBoundsException
     * on the last key, and a repeated key keeps its later value.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
