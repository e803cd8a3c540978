// Stand-in replacement of the organisation's server: binding, tenants, login and the other home/ paths.
package ssc.server;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import ssc.server.Server.Fail;
import ssc.server.Server.Req;
import ssc.server.State.Staff;
import ssc.server.State.Tenant;

public class HomeHandlers {

	private static final Random random = new Random();

	public static void register(Server s) {
		s.route("/mobile/verification", HomeHandlers::verification);
		s.route("/mobile/bind", HomeHandlers::bind);
		s.route("/mobile/mobilefwd", HomeHandlers::mobilefwd);
		s.route("/mobile/register/verify", HomeHandlers::registerVerify);
		s.route("/mobile/register/commitinfo", HomeHandlers::registerCommit);
		s.route("/mobile/service", r -> new JSONObject().put("servicecall", r.st.service));
		s.route("/mobile/login", HomeHandlers::login);
		s.route("/mobile/logout", HomeHandlers::logout);
		s.route("/mobile/checkver", HomeHandlers::checkver);
		s.route("/mobile/feedback", HomeHandlers::feedback);
	}

	/** {cellphone[, function]} -> a fresh code for that phone, returned so the app fills it in, and the resend wait. */
	static JSONObject verification(Req r) throws Exception {
		String phone = phone(r);
		State.Code c = new State.Code();
		c.code = String.format("%06d", random.nextInt(1000000));
		c.expires = System.currentTimeMillis() + r.st.codeTtlMillis;
		r.st.codes.put(phone, c);
		return new JSONObject().put("verifycode", c.code).put("enabletime", r.st.enabletime);
	}

	/**
	 * {cellphone, verifycode, deviceid} binds the device to the phone and lists its tenants; an unknown phone gets
	 * 100 and a registration token. {token} (after registration) binds the token's phone the same way.
	 */
	static JSONObject bind(Req r) throws Exception {
		String phone, device;
		if (r.body.has("token")) {
			State.Token t = r.st.tokens.get(r.body.optString("token"));
			if (t == null) throw new Fail(103, "注册信息已失效，请重新验证手机号");
			phone = t.phone;
			device = r.deviceid() != null ? r.deviceid() : t.deviceid;
		} else {
			phone = phone(r);
			checkCode(r, phone);
			device = r.body.optString("deviceid", "");
			if (device.isEmpty()) device = r.deviceid();
			if (device == null) throw new Fail(102, "缺少设备标识");
		}
		if (r.st.tenantsOf(phone).isEmpty()) return noTenant(r, phone, device);
		r.st.devices.put(device, phone);
		return new JSONObject().put("tenantlist", tenantlist(r, phone));
	}

	private static JSONObject noTenant(Req r, String phone, String device) throws Exception {
		return Server.error(100, "该手机号尚未加入任何单位，您可以注册新单位").put("token", token(r, phone, device));
	}

	/** Known device -> its tenants; unknown device -> 101 (the app then binds). */
	static JSONObject mobilefwd(Req r) throws Exception {
		String phone = r.deviceid() == null ? null : r.st.devices.get(r.deviceid());
		if (phone == null) throw new Fail(101, "该设备尚未绑定，请绑定手机号");
		return new JSONObject().put("tenantlist", tenantlist(r, phone));
	}

	/** {cellphone, verifycode, deviceid} -> a registration token and the names of the companies the phone is in. */
	static JSONObject registerVerify(Req r) throws Exception {
		String phone = phone(r);
		checkCode(r, phone);
		String device = r.body.optString("deviceid", "");
		JSONArray names = new JSONArray();
		for (Tenant t : r.st.tenantsOf(phone)) names.put(t.name);
		return new JSONObject().put("token", token(r, phone, device.isEmpty() ? r.deviceid() : device)).put("tenantlist", names);
	}

	/** {tenantname, name, token} -> a new tenant with one department and its administrator (the token's phone), device bound. */
	static JSONObject registerCommit(Req r) throws Exception {
		State.Token t = r.st.tokens.get(r.body.optString("token"));
		if (t == null) throw new Fail(103, "注册信息已失效，请重新验证手机号");
		String company = r.body.optString("tenantname").trim(), name = r.body.optString("name").trim();
		if (company.isEmpty() || name.isEmpty()) throw new Fail(102, "单位名称和姓名不能为空");
		for (Tenant o : r.st.tenants.values()) {
			if (o.name.equals(company)) throw new Fail(109, "该单位名称已被注册");
		}
		Tenant tn = r.st.newTenant(r.st.newId("t"), company, r.st.newId("inst"), "NO");
		State.Dept d = r.st.addDept(tn, r.st.newId("d"), company, "", 1);
		Staff s = r.st.addStaff(tn, name, t.phone, d.id);
		s.config = 15;
		s.manage.add(d.id);
		if (t.deviceid != null) r.st.devices.put(t.deviceid, t.phone);
		return tenantJson(r, tn);
	}

	/** {cltsend, version} -> the caller's staff record, function bits, clock fields and a newer version if any. */
	static JSONObject login(Req r) throws Exception {
		long recv = System.currentTimeMillis();
		Staff s = r.caller();
		Tenant t = r.tenant();
		JSONObject o = new JSONObject().put("tenantid", t.id).put("staff", s.name()).put("staffid", s.id())
				.put("deptid", s.deptid()).put("headcolor", s.d.optInt("headcolor")).put("config", s.config)
				.put("msgdelayed", t.msgdelayed).put("fixedmsg", t.fixedmsg).put("cltsend", r.body.optLong("cltsend"))
				.put("srvrecv", recv);
		JSONObject v = newer(r);
		if (v != null) o.put("version", v);
		return o.put("srvsend", System.currentTimeMillis());
	}

	/** Forgets the device: every later request from it gets 101 until it binds again. */
	static JSONObject logout(Req r) throws Exception {
		r.caller();
		r.st.devices.remove(r.deviceid());
		return new JSONObject();
	}

	/** {version, mobileos} -> version{...} only when seed.json holds a newer one (101 when the device is not bound). */
	static JSONObject checkver(Req r) throws Exception {
		r.caller();
		JSONObject v = newer(r);
		return v == null ? new JSONObject() : new JSONObject().put("version", v);
	}

	/** {content, appinfos, deviceinfo} -> kept in memory; answers the new feedbackid. */
	static JSONObject feedback(Req r) throws Exception {
		Staff s = r.caller();
		String content = r.body.optString("content").trim();
		if (content.isEmpty()) throw new Fail(102, "反馈内容不能为空");
		String id = r.st.newId("f");
		r.st.feedback.add(new JSONObject().put("feedbackid", id).put("tenantid", r.tenant().id).put("staffid", s.id())
				.put("content", content).put("time", System.currentTimeMillis())
				.put("deviceinfo", r.body.optJSONObject("deviceinfo")).put("appinfos", r.body.optJSONArray("appinfos")));
		return new JSONObject().put("feedbackid", id);
	}

	private static JSONObject newer(Req r) throws Exception {
		JSONObject v = r.st.version;
		if (v == null || v.optInt("versionno") <= r.body.optInt("version")) return null;
		JSONObject o = new JSONObject(v.toString());
		String path = "/download/app/jqssc-" + v.optString("versionname") + ".apk";
		return o.put("updateurl", r.server.publish(r, path, () -> {
			byte[] apk = new byte[64 * 1024];
			new Random(v.optInt("versionno")).nextBytes(apk);
			apk[0] = 'P';
			apk[1] = 'K';
			return apk;
		}));
	}

	private static String phone(Req r) throws Fail {
		String phone = r.body.optString("cellphone").trim();
		if (phone.isEmpty()) throw new Fail(102, "请输入手机号码");
		if (!phone.matches("1\\d{10}")) throw new Fail(102, "手机号码格式不正确");
		return phone;
	}

	private static void checkCode(Req r, String phone) throws Fail {
		String code = r.body.optString("verifycode").trim();
		State.Code c = r.st.codes.get(phone);
		if (code.isEmpty()) throw new Fail(103, "请输入验证码");
		if (c == null || !c.code.equals(code)) throw new Fail(103, "验证码错误，请重新输入");
		if (c.expires < System.currentTimeMillis()) throw new Fail(104, "验证码已过期，请重新获取");
		r.st.codes.remove(phone);
	}

	private static String token(Req r, String phone, String device) {
		State.Token t = new State.Token();
		t.phone = phone;
		t.deviceid = device;
		String id = r.st.newId("tk") + Long.toHexString(random.nextLong());
		r.st.tokens.put(id, t);
		return id;
	}

	private static JSONArray tenantlist(Req r, String phone) throws Exception {
		JSONArray a = new JSONArray();
		for (Tenant t : r.st.tenantsOf(phone)) a.put(tenantJson(r, t));
		return a;
	}

	/** host is this server as the app reached it; HttpJson.parseHost adds "http://". */
	private static JSONObject tenantJson(Req r, Tenant t) throws Exception {
		return new JSONObject().put("tenantid", t.id).put("name", t.name).put("host", r.host()).put("inst", t.inst);
	}
}
