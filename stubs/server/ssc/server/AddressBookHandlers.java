// Stand-in replacement of the organisation's server: the address book (departments, staff, groups, filters).
package ssc.server;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import ssc.server.Server.Fail;
import ssc.server.Server.Req;
import ssc.server.State.Dept;
import ssc.server.State.Group;
import ssc.server.State.Staff;
import ssc.server.State.Tenant;

public class AddressBookHandlers {

	/** Columns of table staff as StaffInfoDbHelper reads them; the numeric ones are INTEGER. */
	private static final String[] COLUMNS = { "staffid", "deptid", "code", "name", "wholespell", "simplespell", "gender",
			"post", "politics", "appellation", "education", "headcolor", "phone", "mobiles", "birthday", "address",
			"nativeplace", "family", "memo" };
	private static final Set<String> NUMERIC = Set.of("gender", "headcolor", "birthday");

	public static void register(Server s) {
		s.route("/mobile/query/dept", AddressBookHandlers::queryDept);
		s.route("/mobile/query/enabledept", AddressBookHandlers::enableDept);
		s.route("/mobile/query/staff", AddressBookHandlers::queryStaff);
		s.route("/mobile/query/groups", AddressBookHandlers::queryGroups);
		s.route("/mobile/group/operate", AddressBookHandlers::groupOperate);
		s.route("/mobile/group/operatestaff", AddressBookHandlers::groupOperateStaff);
		s.route("/mobile/query/extend", AddressBookHandlers::extend);
		s.route("/mobile/addstaff", AddressBookHandlers::addStaff);
		s.route("/mobile/adddept", AddressBookHandlers::addDept);
		s.route("/mobile/query/filter", AddressBookHandlers::filters);
		s.route("/mobile/filter/querystaff", AddressBookHandlers::filterStaff);
	}

	/** The version the app holds; one newer than the server's (e.g. after a restart) counts as none. */
	private static long since(Req r, Tenant t) {
		long v = r.body.optLong("version");
		return v > t.ver ? 0 : v;
	}

	/** {version} -> changelist[{deptid,name,parent,ordinal}] (roots have parent ""), dellist[ids], version. */
	static JSONObject queryDept(Req r) throws Exception {
		r.caller();
		Tenant t = r.tenant();
		long v = since(r, t);
		JSONArray change = new JSONArray(), del = new JSONArray();
		for (Dept d : t.depts.values()) {
			if (d.ver <= v) continue;
			if (!d.deleted) change.put(d.json());
			else if (v > 0) del.put(d.id);
		}
		return new JSONObject().put("changelist", change).put("dellist", del).put("version", t.ver);
	}

	/** {} -> ids[] of the departments the caller manages (may send SMS to, add staff/departments under). */
	static JSONObject enableDept(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		JSONArray ids = new JSONArray();
		for (String id : s.manage) {
			if (t.liveDept(id) != null) ids.put(id);
		}
		return new JSONObject().put("ids", ids);
	}

	/**
	 * {staffid} -> changelist[that staff]. {version}: 0 (first load) -> url of staff.zip (staff.db, table staff) and
	 * version; otherwise changelist[staff], dellist[ids], version.
	 */
	static JSONObject queryStaff(Req r) throws Exception {
		r.caller();
		Tenant t = r.tenant();
		if (r.body.has("staffid")) {
			Staff s = t.liveStaff(r.body.optString("staffid"));
			if (s == null) throw new Fail(108, "该员工不存在");
			return new JSONObject().put("changelist", new JSONArray().put(s.json()));
		}
		long v = since(r, t);
		if (v <= 0) {
			String url = r.server.publish(r, "/download/" + t.id + "/" + t.ver + "/staff.zip", () -> staffZip(t));
			return new JSONObject().put("url", url).put("version", t.ver);
		}
		JSONArray change = new JSONArray(), del = new JSONArray();
		for (Staff s : t.staff.values()) {
			if (s.ver <= v) continue;
			if (!s.deleted) change.put(s.json());
			else del.put(s.id());
		}
		return new JSONObject().put("changelist", change).put("dellist", del).put("version", t.ver);
	}

	/** A zip holding staff.db: a SQLite file with table staff, one row per live staff member. */
	static byte[] staffZip(Tenant t) throws Exception {
		Path db = Files.createTempFile("staff", ".db");
		Files.delete(db);
		try {
			try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
				StringBuilder cols = new StringBuilder(), marks = new StringBuilder();
				for (String col : COLUMNS) {
					cols.append(cols.length() == 0 ? "" : ", ").append(col)
							.append(col.equals("staffid") ? " TEXT PRIMARY KEY" : NUMERIC.contains(col) ? " INTEGER" : " TEXT");
					marks.append(marks.length() == 0 ? "?" : ", ?");
				}
				c.createStatement().execute("CREATE TABLE staff (" + cols + ")");
				try (PreparedStatement ps = c.prepareStatement("INSERT INTO staff VALUES (" + marks + ")")) {
					for (Staff s : t.staff.values()) {
						if (s.deleted) continue;
						JSONObject o = s.json();
						for (int i = 0; i < COLUMNS.length; i++) {
							String col = COLUMNS[i];
							if (NUMERIC.contains(col)) ps.setLong(i + 1, o.optLong(col));
							else ps.setString(i + 1, col.equals("mobiles") ? o.getJSONArray(col).toString() : o.optString(col));
						}
						ps.executeUpdate();
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("staff.db"));
				zip.write(Files.readAllBytes(db));
				zip.closeEntry();
			}
			return out.toByteArray();
		} finally {
			Files.deleteIfExists(db);
		}
	}

	/** {version} -> changelist[{groupid,time,name,edit,ordinal,staffs[]}] of the groups the caller sees, dellist, version. */
	static JSONObject queryGroups(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		long v = since(r, t);
		JSONArray change = new JSONArray(), del = new JSONArray();
		for (Group g : t.groups.values()) {
			if (g.ver <= v || !g.visibleTo(s.id())) continue;
			if (!g.deleted) change.put(groupJson(g, s));
			else if (v > 0) del.put(g.id);
		}
		return new JSONObject().put("changelist", change).put("dellist", del).put("version", t.ver);
	}

	private static JSONObject groupJson(Group g, Staff s) throws Exception {
		return new JSONObject().put("groupid", g.id).put("time", g.time).put("name", g.name)
				.put("edit", g.editableBy(s.id())).put("ordinal", g.ordinal).put("staffs", new JSONArray(g.staffs));
	}

	/** action 0 {name, staffs[]} -> groupid (caller owns it); 1 {groupid} delete; 2 {groupid, name} rename. */
	static JSONObject groupOperate(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		int action = r.body.optInt("action", -1);
		if (action == 0) {
			Group g = new Group();
			g.id = r.st.newId("g");
			g.name = name(r, "群组名称不能为空");
			g.owner = s.id();
			g.time = System.currentTimeMillis();
			g.staffs.addAll(liveIds(t, r.body.optJSONArray("staffs")));
			for (Group o : t.groups.values()) g.ordinal = Math.max(g.ordinal, o.ordinal + 1);
			t.groups.put(g.id, g);
			t.touch(g);
			return new JSONObject().put("groupid", g.id);
		}
		Group g = ownGroup(r, t, s);
		if (action == 1) {
			g.deleted = true;
		} else if (action == 2) {
			g.name = name(r, "群组名称不能为空");
		} else {
			throw new Fail(102, "不支持的操作");
		}
		t.touch(g);
		return new JSONObject().put("groupid", g.id);
	}

	/**
	 * action 0 {groupid, staffs[]}: the group's whole membership as the member picker left it (GroupActivity sends
	 * every member, deselected ones left out), so it replaces the members; 1 {groupid, staffs[]} removes them.
	 */
	static JSONObject groupOperateStaff(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		Group g = ownGroup(r, t, s);
		int action = r.body.optInt("action", -1);
		List<String> ids = liveIds(t, r.body.optJSONArray("staffs"));
		if (action == 0) {
			g.staffs.clear();
			g.staffs.addAll(ids);
		} else if (action == 1) {
			g.staffs.removeAll(ids);
		} else {
			throw new Fail(102, "不支持的操作");
		}
		t.touch(g);
		return new JSONObject().put("groupid", g.id).put("staffs", new JSONArray(g.staffs));
	}

	private static Group ownGroup(Req r, Tenant t, Staff s) throws Fail {
		Group g = t.groups.get(r.body.optString("groupid"));
		if (g == null || g.deleted || !g.visibleTo(s.id())) throw new Fail(108, "该群组不存在");
		if (!g.editableBy(s.id())) throw new Fail(107, "您没有权限修改该群组");
		return g;
	}

	private static List<String> liveIds(Tenant t, JSONArray a) {
		Set<String> ids = new LinkedHashSet<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			if (t.liveStaff(a.optString(i)) != null) ids.add(a.optString(i));
		}
		return new ArrayList<>(ids);
	}

	private static String name(Req r, String emptyText) throws Fail {
		String name = r.body.optString("name").trim();
		if (name.isEmpty()) throw new Fail(102, emptyText);
		return name;
	}

	/** {staffid} -> extends[{type,title,content}]: job number, post, phones, gender, birthday, then the seeded fields. */
	static JSONObject extend(Req r) throws Exception {
		r.caller();
		Staff s = r.tenant().liveStaff(r.body.optString("staffid"));
		if (s == null) throw new Fail(108, "该员工不存在");
		JSONObject d = s.json();
		JSONArray a = new JSONArray();
		row(a, 0, "工号", d.optString("code"));
		row(a, 0, "职务", d.optString("post"));
		row(a, 1, "手机", d.optString("phone"));
		JSONArray mobiles = d.getJSONArray("mobiles");
		for (int i = 0; i < mobiles.length(); i++) row(a, 1, "其他号码", mobiles.optString(i));
		int gender = d.optInt("gender");
		row(a, 0, "性别", gender == 1 ? "男" : gender == 2 ? "女" : "");
		if (d.optLong("birthday") != 0) row(a, 0, "生日", day(d.optLong("birthday")));
		row(a, 0, "学历", d.optString("education"));
		row(a, 0, "籍贯", d.optString("nativeplace"));
		for (int i = 0; i < s.ext.length(); i++) a.put(s.ext.get(i));
		return new JSONObject().put("extends", a);
	}

	private static void row(JSONArray a, int type, String title, String content) throws Exception {
		if (!content.isEmpty()) a.put(new JSONObject().put("type", type).put("title", title).put("content", content));
	}

	private static String day(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(ms);
	}

	/** {name, phone, deptid} (department managers) -> staff{staffid,deptid,code,name,wholespell,simplespell,phone,headcolor}. */
	static JSONObject addStaff(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		if ((s.config & 8) == 0) throw new Fail(107, "您没有添加员工的权限");
		String name = name(r, "姓名不能为空");
		String phone = r.body.optString("phone").trim();
		if (!phone.matches("1\\d{10}")) throw new Fail(102, "手机号码格式不正确");
		if (t.liveDept(r.body.optString("deptid")) == null) throw new Fail(108, "所在部门不存在");
		if (t.staffByPhone(phone) != null) throw new Fail(109, "该手机号已在通讯录中");
		Staff n = r.st.addStaff(t, name, phone, r.body.optString("deptid"));
		return new JSONObject().put("staff", n.json());
	}

	/** {name, parent} (department managers; parent ""/"123456"/"000000" = top level) -> dept{deptid,parent,name,ordinal}. */
	static JSONObject addDept(Req r) throws Exception {
		Staff s = r.caller();
		Tenant t = r.tenant();
		if ((s.config & 8) == 0) throw new Fail(107, "您没有添加部门的权限");
		String name = name(r, "部门名称不能为空");
		String parent = r.body.optString("parent");
		if (parent.equals("123456") || parent.equals("000000")) parent = "";
		if (!parent.isEmpty() && t.liveDept(parent) == null) throw new Fail(108, "上级部门不存在");
		long ordinal = 1;
		for (Dept d : t.depts.values()) {
			if (d.deleted || !d.parent.equals(parent)) continue;
			if (d.name.equals(name)) throw new Fail(109, "该部门已存在");
			ordinal = Math.max(ordinal, d.ordinal + 1);
		}
		Dept d = r.st.addDept(t, r.st.newId("d"), name, parent, ordinal);
		return new JSONObject().put("dept", d.json());
	}

	/** {} -> filters[{id,type,title,scope,conditions[{id,content}]}], maxcount: gender, post, birthday, job number, age. */
	static JSONObject filters(Req r) throws Exception {
		r.caller();
		Tenant t = r.tenant();
		JSONArray posts = new JSONArray();
		Set<String> seen = new LinkedHashSet<>();
		for (Staff s : t.staff.values()) {
			String post = s.d.optString("post");
			if (!s.deleted && !post.isEmpty() && seen.add(post)) posts.put(new JSONObject().put("id", post).put("content", post));
		}
		JSONArray gender = new JSONArray().put(new JSONObject().put("id", "1").put("content", "男"))
				.put(new JSONObject().put("id", "2").put("content", "女"));
		JSONArray a = new JSONArray().put(filter("gender", 0, "性别", false, gender)).put(filter("post", 0, "职务", false, posts))
				.put(filter("birthday", 1, "出生日期", true, null)).put(filter("code", 2, "工号", true, null))
				.put(filter("age", 3, "年龄", true, null));
		return new JSONObject().put("filters", a).put("maxcount", 6);
	}

	private static JSONObject filter(String id, int type, String title, boolean scope, JSONArray conditions) throws Exception {
		JSONObject o = new JSONObject().put("id", id).put("type", type).put("title", title).put("scope", scope);
		return conditions == null ? o : o.put("conditions", conditions);
	}

	/**
	 * {type, searchs[{id, conditions[]} | {id, startinput?, endinput?}]} -> staffs[ids] matching every search.
	 * type 2 (choosing recipients) keeps to the departments the caller manages.
	 */
	static JSONObject filterStaff(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		JSONArray searchs = r.body.optJSONArray("searchs");
		if (searchs == null || searchs.length() == 0) throw new Fail(102, "未选择筛选条件");
		Set<String> managed = new LinkedHashSet<>();
		for (String id : me.manage) managed.addAll(t.subtree(id));
		JSONArray ids = new JSONArray();
		for (Staff s : t.staff.values()) {
			if (s.deleted || r.body.optInt("type") == 2 && !managed.contains(s.deptid())) continue;
			boolean ok = true;
			for (int i = 0; ok && i < searchs.length(); i++) ok = matches(s, searchs.getJSONObject(i));
			if (ok) ids.put(s.id());
		}
		return new JSONObject().put("staffs", ids);
	}

	private static boolean matches(Staff s, JSONObject q) throws Fail {
		JSONObject d = s.d;
		switch (q.optString("id")) {
		case "gender":
		case "post": {
			String value = q.optString("id").equals("gender") ? String.valueOf(d.optInt("gender")) : d.optString("post");
			JSONArray c = q.optJSONArray("conditions");
			for (int i = 0; c != null && i < c.length(); i++) {
				if (c.optString(i).equals(value)) return true;
			}
			return false;
		}
		case "birthday":
			return inRange(d.optLong("birthday"), q);
		case "age": {
			if (d.optLong("birthday") == 0) return false;
			Calendar born = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00")), now = Calendar.getInstance(born.getTimeZone());
			born.setTimeInMillis(d.optLong("birthday"));
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--;
			return inRange(age, q);
		}
		case "code": {
			String code = d.optString("code");
			return (!q.has("startinput") || code.compareTo(q.optString("startinput")) >= 0)
					&& (!q.has("endinput") || code.compareTo(q.optString("endinput")) <= 0);
		}
		default:
			throw new Fail(102, "未知的筛选条件：" + q.optString("id"));
		}
	}

	private static boolean inRange(double v, JSONObject q) {
		return (!q.has("startinput") || v >= q.optDouble("startinput")) && (!q.has("endinput") || v <= q.optDouble("endinput"));
	}
}
