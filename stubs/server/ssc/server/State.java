// Stand-in replacement of the organisation's server: the shared in-memory state, seeded from seed.json.
package ssc.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.json.JSONArray;
import org.json.JSONObject;

/** Everything the handlers share. Handlers run one at a time under this object's lock. */
public class State {

	/** A phone's pending verification code. */
	public static class Code {
		public String code;
		public long expires;
	}

	/** A registration token: the phone it proves and the device that asked. */
	public static class Token {
		public String phone, deviceid;
	}

	/** Tenant-wide version counter: every change takes the next value, queries send back what changed after theirs. */
	public static class Versioned {
		public long ver = 1;
		public boolean deleted;
	}

	public static class Dept extends Versioned {
		public String id, name, parent;
		public long ordinal;

		public JSONObject json() {
			return new JSONObject(Map.of("deptid", id, "name", name, "parent", parent, "ordinal", ordinal));
		}
	}

	public static class Staff extends Versioned {
		/** The app-facing record: staffid, deptid, code, name, wholespell, simplespell, phone, ... */
		public JSONObject d;
		public long config;
		public List<String> manage = new ArrayList<>();
		public JSONArray ext = new JSONArray();

		public String id() { return d.optString("staffid"); }
		public String name() { return d.optString("name"); }
		public String deptid() { return d.optString("deptid"); }
		public String phone() { return d.optString("phone"); }

		public JSONObject json() throws Exception {
			JSONObject o = new JSONObject(d.toString());
			o.put("mobiles", d.optJSONArray("mobiles") == null ? new JSONArray() : d.optJSONArray("mobiles"));
			return o;
		}
	}

	public static class Group extends Versioned {
		public String id, name, owner;
		public long time, ordinal;
		public List<String> staffs = new ArrayList<>();

		/** Only the creator may change a group; groups without an owner belong to the organisation. */
		public boolean editableBy(String staffid) {
			return owner != null && owner.equals(staffid);
		}

		public boolean visibleTo(String staffid) {
			return owner == null || owner.isEmpty() || owner.equals(staffid);
		}
	}

	public static class Tenant {
		public String id, name, inst, codeprefix, fixedmsg;
		public long msgdelayed, ver = 1;
		public double balance;
		public final Map<String, Dept> depts = new LinkedHashMap<>();
		public final Map<String, Staff> staff = new LinkedHashMap<>();
		public final Map<String, Group> groups = new LinkedHashMap<>();
		/** Kept as given in seed.json (times as epoch ms) for the message and account handlers. */
		public final List<JSONObject> templates = new ArrayList<>(), bills = new ArrayList<>();
		/** Messages sent, waiting for approval or for the sender, newest last (MessageHandlers). */
		public final List<JSONObject> messages = new ArrayList<>();
		public JSONArray dealtypes;

		/** Marks a change: the entity takes the next tenant version. */
		public void touch(Versioned v) {
			v.ver = ++ver;
		}

		public Staff staffByPhone(String phone) {
			for (Staff s : staff.values()) {
				if (!s.deleted && s.phone().equals(phone)) return s;
			}
			return null;
		}

		public Staff liveStaff(String id) {
			Staff s = id == null ? null : staff.get(id);
			return s == null || s.deleted ? null : s;
		}

		public Dept liveDept(String id) {
			Dept d = id == null ? null : depts.get(id);
			return d == null || d.deleted ? null : d;
		}

		/** The ids of a department and all departments below it. */
		public List<String> subtree(String deptid) {
			List<String> ids = new ArrayList<>();
			ids.add(deptid);
			for (int i = 0; i < ids.size(); i++) {
				for (Dept d : depts.values()) {
					if (!d.deleted && d.parent.equals(ids.get(i))) ids.add(d.id);
				}
			}
			return ids;
		}

		/** Every live staff member in a department or below it. */
		public List<Staff> staffUnder(String deptid) {
			List<String> ids = subtree(deptid);
			List<Staff> list = new ArrayList<>();
			for (Staff s : staff.values()) {
				if (!s.deleted && ids.contains(s.deptid())) list.add(s);
			}
			return list;
		}
	}

	public final Map<String, Tenant> tenants = new LinkedHashMap<>();
	/** deviceid -> the phone it is bound to. */
	public final Map<String, String> devices = new HashMap<>();
	public final Map<String, Code> codes = new HashMap<>();
	public final Map<String, Token> tokens = new HashMap<>();
	public final List<JSONObject> feedback = new ArrayList<>();
	public String service;
	public JSONObject version;
	public JSONArray variables = new JSONArray();
	public long codeTtlMillis;
	/** The whole seed, for the settings only one handler file reads (sensitive words, SMS price). */
	public JSONObject seed;
	public int enabletime;
	private int seq = 5000;

	public static State load(Path file) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
		State st = new State();
		st.seed = seed;
		st.service = seed.optString("service");
		st.version = seed.optJSONObject("version");
		st.codeTtlMillis = seed.optLong("codettl", 300) * 1000;
		st.enabletime = seed.optInt("enabletime", 60);
		if (seed.optJSONArray("variables") != null) st.variables = seed.optJSONArray("variables");
		JSONArray ts = seed.getJSONArray("tenants");
		for (int i = 0; i < ts.length(); i++) {
			JSONObject t = ts.getJSONObject(i);
			Tenant tn = st.newTenant(t.getString("tenantid"), t.getString("name"), t.optString("inst"), t.optString("codeprefix"));
			tn.fixedmsg = t.optString("fixedmsg");
			tn.msgdelayed = t.optLong("msgdelayed");
			tn.balance = t.optDouble("balance", 0);
			JSONArray a = t.optJSONArray("depts");
			for (int j = 0; a != null && j < a.length(); j++) {
				JSONObject o = a.getJSONObject(j);
				st.addDept(tn, o.getString("deptid"), o.getString("name"), o.optString("parent"), o.optLong("ordinal"));
			}
			for (Dept d : tn.depts.values()) d.ver = 1;
			tn.ver = 1;
			a = t.optJSONArray("staff");
			for (int j = 0; a != null && j < a.length(); j++) {
				JSONObject o = new JSONObject(a.getJSONObject(j).toString());
				Staff s = new Staff();
				s.config = o.optLong("config");
				JSONArray m = o.optJSONArray("manage");
				for (int k = 0; m != null && k < m.length(); k++) s.manage.add(m.getString(k));
				if (o.optJSONArray("extends") != null) s.ext = o.optJSONArray("extends");
				for (String k : new String[] { "config", "manage", "extends" }) o.remove(k);
				if (o.has("birthday")) o.put("birthday", time(o.getString("birthday")));
				if (!o.has("wholespell")) o.put("wholespell", spell(o.getString("name")));
				if (!o.has("simplespell")) o.put("simplespell", initials(o.getString("wholespell")));
				s.d = o;
				tn.staff.put(s.id(), s);
			}
			a = t.optJSONArray("groups");
			for (int j = 0; a != null && j < a.length(); j++) {
				JSONObject o = a.getJSONObject(j);
				Group g = new Group();
				g.id = o.getString("groupid");
				g.name = o.getString("name");
				g.owner = o.optString("owner");
				g.time = o.has("time") ? time(o.getString("time")) : System.currentTimeMillis();
				g.ordinal = o.optLong("ordinal");
				JSONArray m = o.optJSONArray("staffs");
				for (int k = 0; m != null && k < m.length(); k++) g.staffs.add(m.getString(k));
				tn.groups.put(g.id, g);
			}
			for (String key : new String[] { "templates", "bills" }) {
				a = t.optJSONArray(key);
				for (int j = 0; a != null && j < a.length(); j++) {
					JSONObject o = new JSONObject(a.getJSONObject(j).toString());
					if (o.has("time")) o.put("time", time(o.getString("time")));
					(key.equals("bills") ? tn.bills : tn.templates).add(o);
				}
			}
		}
		return st;
	}

	public synchronized String newId(String prefix) {
		return prefix + (++seq);
	}

	public Tenant newTenant(String id, String name, String inst, String codeprefix) {
		Tenant tn = new Tenant();
		tn.id = id;
		tn.name = name;
		tn.inst = inst;
		tn.codeprefix = codeprefix;
		tn.fixedmsg = "";
		tn.dealtypes = seed.optJSONArray("dealtypes"); // the platform's deal types, the same for every tenant
		tenants.put(id, tn);
		return tn;
	}

	public Dept addDept(Tenant tn, String id, String name, String parent, long ordinal) {
		Dept d = new Dept();
		d.id = id;
		d.name = name;
		d.parent = parent;
		d.ordinal = ordinal;
		tn.depts.put(id, d);
		tn.touch(d);
		return d;
	}

	public Staff addStaff(Tenant tn, String name, String phone, String deptid) throws Exception {
		Staff s = new Staff();
		long n = tn.staff.size() + 1;
		String whole = spell(name);
		s.d = new JSONObject().put("staffid", newId("s")).put("deptid", deptid).put("name", name).put("phone", phone)
				.put("code", String.format("%s%03d", tn.codeprefix, n)).put("wholespell", whole)
				.put("simplespell", initials(whole)).put("headcolor", (int) (n % 9)).put("mobiles", new JSONArray());
		tn.staff.put(s.id(), s);
		tn.touch(s);
		return s;
	}

	/** The tenants in which this phone has a live staff record. */
	public List<Tenant> tenantsOf(String phone) {
		List<Tenant> list = new ArrayList<>();
		for (Tenant t : tenants.values()) {
			if (phone != null && t.staffByPhone(phone) != null) list.add(t);
		}
		return list;
	}

	/** "yyyy-MM-dd[ HH:mm]" in China time to epoch ms. */
	public static long time(String s) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.parse(s).getTime();
	}

	/** Lowercase pinyin syllables joined by ";" (张伟 -> zhang;wei); other letters and digits pass through as one piece. */
	public static String spell(String name) {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		f.setVCharType(HanyuPinyinVCharType.WITH_V);
		List<String> parts = new ArrayList<>();
		StringBuilder run = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, f);
			} catch (Exception e) {
			}
			if (py != null && py.length > 0) {
				if (run.length() > 0) parts.add(run.toString());
				run.setLength(0);
				parts.add(py[0]);
			} else if (Character.isLetterOrDigit(c)) {
				run.append(Character.toLowerCase(c));
			}
		}
		if (run.length() > 0) parts.add(run.toString());
		return String.join(";", parts);
	}

	public static String initials(String whole) {
		StringBuilder b = new StringBuilder();
		for (String p : whole.split(";")) {
			if (!p.isEmpty()) b.append(p.charAt(0));
		}
		return b.toString();
	}
}
