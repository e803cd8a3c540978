/*
 * Exercises the wallet page end to end in Robolectric. It logs in through AppDriver and opens the
 * wallet from the 我的 screen. It then calls AccountModule methods the way the page script does and
 * compares their answers with the tenant state held by the test server. answer turns each
 * callback-based module call into a returned map by waiting until the callback fires, and bills
 * wraps the bill-list call with its paging and filter arguments. For the filter panel, a
 * WXSDKInstance that records global events is swapped in, so the types the panel publishes can be
 * read back and fed into a new bill query.
 */
package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.util.AccountModule;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssc.server.State;

public class AccountTest extends AppTestBase {

    /** Job 21: the wallet page's module calls answer the tenant's balance, deal types and bills, and the filter narrows them. */
    @Test
    public void accountPageAnswersBalanceDealTypesAndBills() throws Exception {
        MyAccountActivity account = openWallet("华信科技有限公司");
        WXSDKInstance page = SSCApp.getInstance().getmWXSDKInstance();
        // The wallet is a Weex page loaded from the app's assets.
        assertEquals("file://assets/myaccount.js", page.getBundleUrl());
        // Opening the asset throws if it is missing from the build.
        account.getAssets().open("myaccount.js").close();
        State.Tenant tenant = AppDriver.server.state.tenants.get("t1001");
        // A new module instance, built from the class registered with the Weex engine, as the page
        // would get it.
        AccountModule module = (AccountModule) WXSDKEngine.getModuleClass("AccountModule").newInstance();

        // The deal types come back as JSON text under list and must match the server's list
        // exactly.
        JSONArray types = new JSONArray((String) answer(cb -> module.getDealTypeList("", cb)).get("list"));
        assertEquals(tenant.dealtypes.toString(), types.toString());
        String balance = (String) answer(module::getBalance).get("balance");
        assertTrue(balance, balance.startsWith("¥ "));
        // The balance text is "¥ " plus an amount with thousands separators. "¥ 1,234.50" loses
        // its first two characters and the comma to give 1234.5, which is compared within 0.001.
        assertEquals(tenant.balance, Double.parseDouble(balance.substring(2).replace(",", "")), 0.001);

        JSONArray bills = bills(module, "");
        // b1001 must be a paid recharge of 500.00; b1002 is only checked for presence.
        JSONObject paid = find(bills, "b1001");
        assertEquals(1, paid.getInt("state"));
        assertEquals("500.00", paid.getString("amountstr"));
        assertEquals("短信充值", paid.getString("title"));
        assertTrue(ids(bills).contains("b1002"));

        // The filter panel: pick 短信扣费, confirm; the page reloads the bills with the types the panel publishes.
        Map<String, Map<String, Object>> events = new HashMap<>();
        // Global events that the page would receive are captured by name instead.
        SSCApp.getInstance().setmWXSDKInstance(new WXSDKInstance(account) {
            @Override
            public void fireGlobalEventCallback(String name, Map<String, Object> params) {
                events.put(name, params);
            }
        });
        module.showFiltrateView();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gv_filtrate);
        // Each position is rendered into a new view, and the button reading 短信扣费 is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Button type = grid.getAdapter().getView(i, null, grid).findViewById(R.id.btn_dealtype);
            if (type.getText().toString().equals("短信扣费")) {
                type.performClick();
            }
        }
        // The bottom bar confirms the choice, closes the popup and publishes filtratelist.
        popup.getContentView().findViewById(R.id.rl_bottom).performClick();
        assertFalse(popup.isShowing());
        String chosen = (String) events.get("filtratelist").get("dealtypelist");
        // The chosen types arrive as JSON text of type ids; 短信扣费 is type 2.
        assertEquals("[\"2\"]", chosen);
        // Passing that same text back as filtrates must leave only bills of type 2, with b1002
        // among them.
        JSONArray filtered = bills(module, chosen);
        for (int i = 0; i < filtered.length(); i++) {
            assertEquals("2", filtered.getJSONObject(i).getString("typeid"));
        }
        assertTrue(ids(filtered).contains("b1002"));

        // Leaving the page while a request is pending: the answer still comes back, nothing crashes.
        answer(cb -> { module.getBalance(cb); account.finish(); });
    }

    /** From the app's start: bind 张伟 (an administrator in both tenants) into the tenant, then Home → 我的 → the wallet row. */
    static MyAccountActivity openWallet(String tenantName) {
        Activity home = AppDriver.bindAndLogin("13800138000", tenantName);
        home.findViewById(R.id.btn_my).performClick();
        // The screen opened by the click is started explicitly from its recorded Intent.
        Activity my = AppDriver.launch(AppDriver.nextScreen());
        // Checked before the click, so a hidden wallet row fails here rather than on the next
        // screen.
        assertEquals(View.VISIBLE, my.findViewById(R.id.account_lay).getVisibility());
        my.findViewById(R.id.account_lay).performClick();
        return AppDriver.launch(AppDriver.nextScreen());
    }

    /** The first page of bills as the page asks for it: offset 0, the filter's JSON text ("" for none). */
    static JSONArray bills(AccountModule module, String filtrates) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("offset", 0);
        args.put("filtrates", filtrates);
        Map<String, Object> got = answer(cb -> {
            try {
                module.getBillList(args, cb);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // retcode 0 marks success; the bills come back as JSON text under list.
        assertEquals(0, got.get("retcode"));
        return new JSONArray((String) got.get("list"));
    }

    static JSONObject find(JSONArray bills, String orderid) throws Exception {
        for (int i = 0; i < bills.length(); i++) {
            if (bills.getJSONObject(i).getString("orderid").equals(orderid)) {
                return bills.getJSONObject(i);
            }
        }
        // Putting the whole array in the message shows which orders did come back.
        throw new AssertionError(orderid + " not in " + bills);
    }

    private static List<String> ids(JSONArray bills) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < bills.length(); i++) {
            ids.add(bills.getJSONObject(i).getString("orderid"));
        }
        return ids;
    }

    /** Calls a module method as the page does and waits for its callback's map. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> answer(java.util.function.Consumer<JSCallback> call) {
        // A one-element array lets the lambda store the callback's data, because locals captured
        // by a lambda must be effectively final.
        Object[] got = new Object[1];
        // The module may call back at once or later from its request; either way, whatever data it
        // passes lands in got[0].
        call.accept(data -> got[0] = data);
        // Polls until some data has arrived; a callback that passed null would not end the wait.
        AppDriver.waitFor("the module's answer", () -> got[0] != null);
        return (Map<String, Object>) got[0];
    }
}
