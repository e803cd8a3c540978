/*
 * Covers wallet top-up and order detail for tenant t2001. After AccountTest.openWallet, the tests
 * create AccountModule instances from the class the Weex engine has registered, and use them to
 * open the top-up and bill-detail screens as the wallet page does. The tests then drive those
 * screens and read the server's bills list. Payments end in failure toasts, and the tests check
 * that orders are created or re-paid while staying unpaid. weChatAnswer builds WeChat's pay
 * callback intent through the OpenSDK's own message channel.
 */
package com.cyvonia.ssc.android.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.ssc.android.phone.account.activity.TopUPActivity;
import com.cyvonia.ssc.android.phone.account.util.AccountModule;
import com.taobao.weex.WXSDKEngine;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ssc.server.State;

public class TopUpTest extends AppTestBase {

    /**
     * The toast text that marks an Alipay payment as not done; both Alipay tests wait for it.
     */
    private static final String ALIPAY_UNPAID = "支付失败，请检查是否安装支付宝";

    /** Job 22: a top-up by Alipay creates an order, the payment answers unpaid, and the wallet opens its detail, unpaid. */
    @Test
    public void topUpCreatesAnUnpaidOrderWhoseDetailShows() throws Exception {
        AccountModule module = wallet();
        TopUPActivity topUp = openTopUp(module);
        // Selects Alipay; without this the order goes by WeChat, as the third test shows.
        topUp.findViewById(R.id.rl_alipay).performClick();
        ((EditText) topUp.findViewById(R.id.et_amount)).setText("25.5");
        topUp.findViewById(R.id.btn_pay).performClick();
        AppDriver.waitFor("the payment's answer", () -> ALIPAY_UNPAID.equals(ShadowToast.getTextOfLatestToast()));

        // Back on the wallet, which reloads its bills on resume: the new order comes first; its row opens the detail.
        topUp.findViewById(R.id.rl_goback).performClick();
        JSONObject order = AccountTest.bills(module, "").getJSONObject(0);
        // State 0 is the unpaid state that the detail screen shows; paytype 2 goes with the Alipay
        // choice, and paytype 1 goes with WeChat in the third test.
        assertEquals(0, order.getInt("state"));
        assertEquals(2, order.getInt("paytype"));
        assertEquals(25.5, order.getDouble("amount"), 0.001);
        Activity detail = openDetail(module, order.getString("orderid"));
        assertEquals("待支付", text(detail, R.id.tv_state));
        // The amount is shown as entered, with no padding to two decimals.
        assertEquals("¥25.5", text(detail, R.id.tv_amount));
        Button pay = detail.findViewById(R.id.btn_pay);
        // The pay button's label is set after the detail loads, so the test polls for its prefix.
        AppDriver.waitFor("the pay-again countdown", () -> pay.getText().toString().startsWith("继续支付"));
    }

    /** Job 23: an unpaid order's detail shows its state and code; paying again re-pays that order, which stays unpaid. */
    @Test
    public void orderDetailShowsStateAndPaysAgain() throws Exception {
        AccountModule module = wallet();
        // b2001 is a seeded bill of tenant t2001.
        Activity detail = openDetail(module, "b2001");
        assertEquals("待支付", text(detail, R.id.tv_state));
        assertEquals("CZ202406010915001", text(detail, R.id.tv_order_id));
        // The third-party code row is hidden for this order.
        assertEquals(View.GONE, detail.findViewById(R.id.rl_order_thirdcode).getVisibility());
        // Counted before paying again, to prove that no new order is created.
        int orders = tenant().bills.size();

        detail.findViewById(R.id.btn_pay).performClick();
        AppDriver.waitFor("the payment's answer", () -> ALIPAY_UNPAID.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, tenant().bills.size());
        // Reads the server record by its id, not the screen, to confirm the state is unchanged.
        assertEquals(0, bill("b2001").getInt("state"));
        assertEquals("待支付", text(detail, R.id.tv_state));
    }

    /**
     * Under 10 is refused before any order; 10 orders by WeChat (the default). With no WeChat on the host the pay request
     * fails, and WeChat's own cancelled answer through WXPayEntryActivity is unpaid too: the order stays unpaid.
     */
    @Test
    public void amountUnderTenRefusedAndWeChatAnswersLeaveTheOrderUnpaid() throws Exception {
        TopUPActivity topUp = openTopUp(wallet());
        EditText amount = topUp.findViewById(R.id.et_amount);
        int orders = tenant().bills.size();
        // 9.99 is just below the 10 minimum and is refused before any order exists.
        amount.setText("9.99");
        topUp.findViewById(R.id.btn_pay).performClick();
        assertEquals("最少充值10元", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, tenant().bills.size());

        amount.setText("10");
        topUp.findViewById(R.id.btn_pay).performClick();
        AppDriver.waitFor("WeChat's answer", () -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> bills = tenant().bills;
        // On the server a new order is appended at the end, while the wallet lists the newest
        // first.
        JSONObject order = bills.get(bills.size() - 1);
        assertEquals(orders + 1, bills.size());
        assertEquals(10.0, order.getDouble("amount"), 0.001);
        assertEquals(1, order.getInt("paytype"));
        assertEquals(0, order.getInt("state"));

        // Counting toasts lets the wait notice a new toast even though its text matches the one
        // already shown.
        int toasts = ShadowToast.shownToastCount();
        // Simulates WeChat's answer that the user cancelled, delivered to the app's pay callback
        // activity.
        Activity entry = AppDriver.launch(weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL));
        AppDriver.waitFor("the answer at top-up", () -> ShadowToast.shownToastCount() > toasts);
        assertTrue(entry.isFinishing());
        assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
        // No screen was started from top-up after the cancelled answer.
        assertNull(shadowOf(topUp).getNextStartedActivity());
        // order is the server's live JSONObject, so this reads its current state.
        assertEquals(0, order.getInt("state"));
    }

    private static AccountModule wallet() throws Exception {
        AccountTest.openWallet("星河物流股份公司");
        // A fresh instance of the class registered under "AccountModule", called directly instead
        // of from a Weex page.
        return (AccountModule) WXSDKEngine.getModuleClass("AccountModule").newInstance();
    }

    private static TopUPActivity openTopUp(AccountModule module) {
        module.gotoTopUp();
        return AppDriver.launch(AppDriver.nextScreen());
    }

    /** The bill row's tap: the detail screen, once its order has loaded. */
    private static Activity openDetail(AccountModule module, String orderid) {
        Map<String, Object> row = new HashMap<>();
        row.put("orderid", orderid);
        // The map carries only orderid, which is the part of the bill row that the detail screen
        // is opened with.
        module.gotoBillItem(row);
        Activity detail = AppDriver.launch(AppDriver.nextScreen());
        // Empty state text means the order has not loaded yet.
        AppDriver.waitFor("the order", () -> text(detail, R.id.tv_state).length() > 0);
        return detail;
    }

    /** The intent WeChat opens the app's pay callback with, made by the OpenSDK's own message channel. */
    private static android.content.Intent weChatAnswer(int errCode) {
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send() starts the target activity with the bundle; nextScreen() then takes the started
        // intent from the shadow.
        assertTrue(MMessageActV2.send(app, args));
        return AppDriver.nextScreen();
    }

    private static State.Tenant tenant() {
        // The wallet tests all use tenant t2001's server state.
        return AppDriver.server.state.tenants.get("t2001");
    }

    private static JSONObject bill(String id) {
        for (JSONObject b : tenant().bills) {
            // Bills are matched on "id", not "orderid"; a missing bill fails with an
            // AssertionError naming the id.
            if (b.optString("id").equals(id)) {
                return b;
            }
        }
        throw new AssertionError(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
