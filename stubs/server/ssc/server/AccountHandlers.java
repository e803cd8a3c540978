// Stand-in replacement of the organisation's server: the SMS account (balance, deal types, bills, top-up orders).
package ssc.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ssc.server.Server.Fail;
import ssc.server.Server.Req;
import ssc.server.State.Tenant;

/**
 * Bills are kept as in seed.json: {id, typeid (1 充值, 2 短信扣费, 3 退款), state (0 待支付, 1 已支付, 2 已关闭, 3 已扣费),
 * paytype (1 WeChat, 2 Alipay), amount, time, title, describe, billcode, thirdcode, mark}, plus expires for unpaid orders.
 */
public class AccountHandlers {

	/** An unpaid order can be paid for 30 minutes, then it is closed. */
	private static final long PAY_WINDOW = 30 * 60 * 1000L;
	private static final String WX_APPID = "wx5c1f0e8a2b7d4936", WX_MCHID = "1486320012", WX_KEY = "ssc0stub0wxpay0key00000000000000",
			ALI_APPID = "2021000100000001";
	private static final SecureRandom random = new SecureRandom();
	private static KeyPair aliKeys;

	public static void register(Server s) throws Exception {
		// A seeded unpaid order's remainingtime counts in seconds from the server's start.
		long now = System.currentTimeMillis();
		for (Tenant t : s.state.tenants.values()) {
			for (JSONObject b : t.bills) {
				if (b.optInt("state") == 0) b.put("expires", now + b.optLong("remainingtime") * 1000);
			}
		}
		s.route("/mobile/account/balance", r -> {
			r.caller();
			return new JSONObject().put("balance", r.tenant().balance);
		});
		s.route("/mobile/account/dealtypelist", r -> {
			r.caller();
			return new JSONObject().put("list", r.tenant().dealtypes);
		});
		s.route("/mobile/account/billlist", AccountHandlers::billList);
		s.route("/mobile/account/pay", AccountHandlers::pay);
	}

	/**
	 * {orderid} -> list[that bill] (108 unknown); {offset, limit, filtrates[typeids]?} -> list[bills of those deal types,
	 * all when none], newest first, hasmore. remainingtime: ms left to pay an unpaid order.
	 */
	static JSONObject billList(Req r) throws Exception {
		r.caller();
		Tenant t = r.tenant();
		expire(t);
		String order = r.body.optString("orderid");
		JSONArray types = r.body.optJSONArray("filtrates");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject b : t.bills) {
			if (!order.isEmpty() ? b.optString("id").equals(order)
					: types == null || types.length() == 0 || MessageHandlers.has(types, b.optString("typeid"))) {
				JSONObject o = new JSONObject(b.toString());
				o.remove("expires");
				list.add(o.put("remainingtime", b.optInt("state") == 0 ? b.optLong("expires") - System.currentTimeMillis() : 0));
			}
		}
		if (!order.isEmpty() && list.isEmpty()) throw new Fail(108, "该订单不存在");
		list.sort(Comparator.comparingLong((JSONObject b) -> b.optLong("time")).reversed());
		return MessageHandlers.page(r, list, "list");
	}

	/**
	 * {amount, paytype: 1 WeChat / 2 Alipay, ip?} creates an unpaid 充值 order (under 10 refused); {orderid, paytype} pays an
	 * unpaid one again. -> orderid and, for WeChat, wxbillinfo{appid,noncestr,package,partnerid,prepayid,sign,timestamp};
	 * for Alipay, signature (the RSA2-signed order string for PayTask.payV2).
	 */
	static JSONObject pay(Req r) throws Exception {
		r.caller();
		Tenant t = r.tenant();
		expire(t);
		int paytype = r.body.optInt("paytype");
		if (paytype != 1 && paytype != 2) throw new Fail(102, "请选择支付方式");
		long now = System.currentTimeMillis();
		JSONObject b = null;
		if (r.body.has("orderid")) {
			for (JSONObject o : t.bills) {
				if (o.optString("id").equals(r.body.optString("orderid"))) b = o;
			}
			if (b == null) throw new Fail(108, "该订单不存在");
			if (b.optInt("state") != 0) throw new Fail(107, b.optInt("state") == 2 ? "订单已关闭，请重新充值" : "该订单无需支付");
		} else {
			double amount = r.body.optDouble("amount");
			if (!(amount >= 10)) throw new Fail(102, "最少充值10元");
			b = new JSONObject().put("id", r.st.newId("b")).put("typeid", "1").put("state", 0).put("amount", Math.round(amount * 100) / 100.0)
					.put("time", now).put("title", "短信充值").put("billcode", code("CZ", r, now)).put("thirdcode", "").put("mark", "")
					.put("expires", now + PAY_WINDOW);
			t.bills.add(b);
		}
		b.put("paytype", paytype).put("describe", paytype == 1 ? "微信支付充值" : "支付宝充值");
		JSONObject out = new JSONObject().put("orderid", b.getString("id"));
		Map<String, String> p = new TreeMap<>();
		if (paytype == 1) {
			p.put("appid", WX_APPID);
			p.put("partnerid", WX_MCHID);
			p.put("prepayid", "wx" + stamp(now, "ddHHmmss") + hex(10));
			p.put("package", "Sign=WXPay");
			p.put("noncestr", hex(16));
			p.put("timestamp", String.valueOf(now / 1000));
			byte[] md5 = MessageDigest.getInstance("MD5").digest((query(p, false) + "&key=" + WX_KEY).getBytes(StandardCharsets.UTF_8));
			p.put("sign", HexFormat.of().withUpperCase().formatHex(md5));
			return out.put("wxbillinfo", new JSONObject(p));
		}
		p.put("app_id", ALI_APPID);
		p.put("method", "alipay.trade.app.pay");
		p.put("charset", "utf-8");
		p.put("sign_type", "RSA2");
		p.put("version", "1.0");
		p.put("timestamp", stamp(now, "yyyy-MM-dd HH:mm:ss"));
		p.put("biz_content", new JSONObject().put("out_trade_no", b.getString("billcode")).put("subject", "短信充值")
				.put("total_amount", String.format("%.2f", b.getDouble("amount"))).put("product_code", "QUICK_MSECURITY_PAY")
				.put("timeout_express", Math.max(1, (b.getLong("expires") - now) / 60000) + "m").toString());
		if (aliKeys == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			aliKeys = g.generateKeyPair();
		}
		Signature sign = Signature.getInstance("SHA256withRSA");
		sign.initSign(aliKeys.getPrivate());
		sign.update(query(p, false).getBytes(StandardCharsets.UTF_8));
		p.put("sign", Base64.getEncoder().encodeToString(sign.sign()));
		return out.put("signature", query(p, true));
	}

	/** The price of number SMS at the seed's smsprice (yuan each), to the fen. */
	static double cost(Req r, int number) {
		return Math.round(number * r.st.seed.optDouble("smsprice", 0.05) * 100) / 100.0;
	}

	/** 110 when the balance does not cover cost. */
	static void afford(Tenant t, double cost) throws Fail {
		if (cost > t.balance) throw new Fail(110, String.format("账户余额不足（需%.2f元，余额%.2f元），请先充值", cost, t.balance));
	}

	/** Takes the price of number SMS from the balance, recorded as a 短信扣费 bill (state 3) marked with the content. */
	static void charge(Req r, Tenant t, int number, String content) throws Exception {
		double cost = cost(r, number);
		afford(t, cost);
		if (number == 0) return;
		long now = System.currentTimeMillis();
		t.balance = Math.round((t.balance - cost) * 100) / 100.0;
		t.bills.add(new JSONObject().put("id", r.st.newId("b")).put("typeid", "2").put("state", 3).put("paytype", 0).put("amount", cost)
				.put("time", now).put("title", "短信扣费").put("describe", "发送短信" + number + "条").put("billcode", code("KF", r, now))
				.put("thirdcode", "").put("mark", content.length() > 20 ? content.substring(0, 20) + "…" : content));
	}

	/** Unpaid orders past their time are closed. */
	private static void expire(Tenant t) throws Exception {
		for (JSONObject b : t.bills) {
			if (b.optInt("state") == 0 && b.optLong("expires") <= System.currentTimeMillis()) b.put("state", 2);
		}
	}

	private static String code(String prefix, Req r, long now) {
		return prefix + stamp(now, "yyyyMMddHHmmss") + r.st.newId("");
	}

	private static String stamp(long ms, String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(ms);
	}

	private static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	/** k=v&... in key order, values URL-encoded when encode. */
	private static String query(Map<String, String> p, boolean encode) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(encode ? URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8) : e.getValue());
		}
		return b.toString();
	}
}
