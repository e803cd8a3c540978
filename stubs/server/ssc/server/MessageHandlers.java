// Stand-in replacement of the organisation's server: SMS templates, sending, approval and records.
package ssc.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ssc.server.Server.Fail;
import ssc.server.Server.Req;
import ssc.server.State.Dept;
import ssc.server.State.Group;
import ssc.server.State.Staff;
import ssc.server.State.Tenant;

/**
 * A message is kept as {id, sender, recipients{deptlist,stafflist,grouplist}, audits{...}, action, content, templateid,
 * state, submittime, auditname, audittime, opinion, audited[ids], failed[ids], delivered, sendnumber, deleted}.
 * States as the app shows them: 0 待发送 (approved, the sender sends), 1 待审核, 2 已发送, 3 待修改 (rejected).
 */
public class MessageHandlers {

	static final int WAIT_SEND = 0, WAIT_AUDIT = 1, SENT = 2, WAIT_MODIFY = 3;
	private static final String[] LISTS = { "grouplist", "deptlist", "stafflist" };
	private static final Pattern VARIABLE = Pattern.compile("#([^#]+)#");

	public static void register(Server s) {
		s.route("/mobile/message/format", MessageHandlers::format);
		s.route("/mobile/message/modifyformat", MessageHandlers::modifyFormat);
		s.route("/mobile/message/deleteformat", MessageHandlers::deleteFormat);
		s.route("/mobile/message/variable", r -> {
			r.caller();
			return new JSONObject().put("variablelist", r.st.variables);
		});
		s.route("/mobile/message/preview", MessageHandlers::preview);
		s.route("/mobile/message/audits", r -> new JSONObject().put("audits", new JSONArray(approvers(r.tenant(), r.caller()))));
		s.route("/mobile/message/sendcheckout", MessageHandlers::checkout);
		s.route("/mobile/message/send", MessageHandlers::send);
		s.route("/mobile/message/confirmsend", MessageHandlers::confirmSend);
		s.route("/mobile/message/record", MessageHandlers::record);
		s.route("/mobile/message/audit", MessageHandlers::audit);
		s.route("/mobile/message/stafflist", MessageHandlers::staffList);
		s.route("/mobile/message/members", MessageHandlers::members);
		s.route("/mobile/message/failrecord", MessageHandlers::failRecord);
		s.route("/mobile/message/delete", MessageHandlers::delete);
	}

	/** {limit, offset, type: 1 mine, 0 shared by others, 2 both} -> formatlist[{id,content,isshare}], hasmore. Newest first. */
	static JSONObject format(Req r) throws Exception {
		Staff me = r.caller();
		int type = r.body.optInt("type");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject f : r.tenant().templates) {
			boolean mine = f.optString("owner").equals(me.id()), shared = f.optBoolean("isshare");
			if (type == 1 ? mine : type == 0 ? !mine && shared : mine || shared) {
				list.add(new JSONObject().put("id", f.optString("id")).put("content", f.optString("content")).put("isshare", shared));
			}
		}
		return page(r, list, "formatlist");
	}

	/** {content, isshare} creates a template of the caller's; {id, content?, isshare} changes one of theirs. -> id; 300 words. */
	static JSONObject modifyFormat(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		JSONObject f = r.body.has("id") ? ownTemplate(r, t, me) : new JSONObject().put("owner", me.id());
		if (r.body.has("content") || !f.has("content")) {
			String content = r.body.optString("content");
			if (content.trim().isEmpty()) throw new Fail(102, "内容不能为空");
			JSONObject bad = sensitive(r, content);
			if (bad != null) return bad;
			f.put("content", content);
		}
		f.put("isshare", r.body.optBoolean("isshare"));
		if (!f.has("id")) t.templates.add(0, f.put("id", r.st.newId("m")));
		return new JSONObject().put("id", f.getString("id"));
	}

	/** {id} of one of the caller's templates. */
	static JSONObject deleteFormat(Req r) throws Exception {
		Tenant t = r.tenant();
		t.templates.remove(ownTemplate(r, t, r.caller()));
		return new JSONObject();
	}

	private static JSONObject ownTemplate(Req r, Tenant t, Staff me) throws Fail {
		for (JSONObject f : t.templates) {
			if (!f.optString("id").equals(r.body.optString("id"))) continue;
			if (!f.optString("owner").equals(me.id())) throw new Fail(107, "只能修改自己的模板");
			return f;
		}
		throw new Fail(108, "该模板不存在");
	}

	/** {content, recipients{...}} -> previewcontent: the content as the first recipient (none: the caller) receives it; 300 adds sensitivewords. */
	static JSONObject preview(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		String content = content(r);
		List<Staff> to = resolve(t, r.body.optJSONObject("recipients"));
		JSONObject bad = sensitive(r, content);
		return (bad != null ? bad : new JSONObject()).put("previewcontent", fill(t, content, to.isEmpty() ? me : to.get(0)));
	}

	/**
	 * Who must approve the caller's messages, nearest first: staff with the approval bit (config 2) managing the caller's
	 * department or one above it. Approvers themselves get none (approval optional), as does anyone with no approver above.
	 */
	static List<String> approvers(Tenant t, Staff me) {
		List<String> ids = new ArrayList<>();
		if ((me.config & 2) != 0) return ids;
		for (Dept d = t.liveDept(me.deptid()); d != null; d = t.liveDept(d.parent)) {
			for (Staff s : t.staff.values()) {
				if (!s.deleted && s != me && (s.config & 2) != 0 && s.manage.contains(d.id) && !ids.contains(s.id())) ids.add(s.id());
			}
		}
		return ids;
	}

	/**
	 * {recipients, audits, content} -> count (recipients), number (SMS, 70 characters each, 67 when split), cost, balance,
	 * needaudit (approvers chosen, so it waits for them). 300 words; 106 the caller needs approval and chose no approver;
	 * 110 the balance does not cover the cost. Senders need config bit 1.
	 */
	static JSONObject checkout(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		if ((me.config & 1) == 0) throw new Fail(107, "您没有发送短信的权限");
		String content = content(r);
		JSONObject bad = sensitive(r, content);
		if (bad != null) return bad;
		List<Staff> to = resolve(t, r.body.optJSONObject("recipients"));
		if (to.isEmpty()) throw new Fail(102, "请选择收件人");
		boolean audited = !resolve(t, r.body.optJSONObject("audits")).isEmpty();
		if (!audited && !approvers(t, me).isEmpty()) throw new Fail(106, "您发送的短信需要审核，请选择审核人");
		int number = 0;
		for (Staff s : to) number += segments(fill(t, content, s));
		double cost = AccountHandlers.cost(r, number);
		AccountHandlers.afford(t, cost);
		return new JSONObject().put("count", to.size()).put("number", number).put("cost", cost).put("balance", t.balance)
				.put("needaudit", audited);
	}

	/**
	 * {id?, templateid?, recipients, audits, action?, content, issave} -> id, state: with approvers it waits for them (1),
	 * without it goes out now (2). id re-submits one of the caller's unsent messages; issave also keeps the content as a
	 * template of the caller's. Checked as sendcheckout.
	 */
	static JSONObject send(Req r) throws Exception {
		JSONObject check = checkout(r);
		if (check.has("retcode")) return check;
		Staff me = r.caller();
		Tenant t = r.tenant();
		String content = content(r);
		JSONObject m;
		if (r.body.has("id")) {
			m = own(r, t, me);
			if (m.optInt("state") == SENT) throw new Fail(107, "该短信已发送，不能修改");
		} else {
			m = new JSONObject().put("id", r.st.newId("msg")).put("sender", me.id());
			t.messages.add(m);
		}
		m.put("recipients", who(r.body.optJSONObject("recipients"))).put("audits", who(r.body.optJSONObject("audits")))
				.put("action", r.body.optInt("action", 2)).put("content", content).put("templateid", r.body.optString("templateid"))
				.put("submittime", System.currentTimeMillis()).put("auditname", "").put("audittime", 0).put("opinion", "");
		if (r.body.optBoolean("issave")) {
			boolean known = false;
			for (JSONObject f : t.templates) known |= f.optString("owner").equals(me.id()) && f.optString("content").equals(content);
			if (!known) t.templates.add(0, new JSONObject().put("id", r.st.newId("m")).put("owner", me.id()).put("isshare", false).put("content", content));
		}
		if (check.getBoolean("needaudit")) m.put("state", WAIT_AUDIT);
		else deliver(r, t, m);
		return new JSONObject().put("id", m.getString("id")).put("state", m.getInt("state"));
	}

	/** {id} of the caller's message waiting to be sent (0) -> it goes out now. */
	static JSONObject confirmSend(Req r) throws Exception {
		Tenant t = r.tenant();
		JSONObject m = own(r, t, r.caller());
		if (m.optInt("state") != WAIT_SEND) throw new Fail(107, "该短信当前不能发送");
		deliver(r, t, m);
		return new JSONObject().put("id", m.getString("id")).put("state", SENT);
	}

	/**
	 * {id, action: 0 approve / 1 reject, opinion} by one of the message's approvers while it waits (1). Approved, it goes out
	 * now when its action is 0 (审核通过立即发送), else it waits for the sender (0); rejected, it is back with the sender (3).
	 */
	static JSONObject audit(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		JSONObject m = find(r, t);
		if (!resolve(t, m.getJSONObject("audits")).contains(me)) throw new Fail(107, "您不是该短信的审核人");
		if (m.optInt("state") != WAIT_AUDIT) throw new Fail(107, "该短信已审核");
		int action = r.body.optInt("action", -1);
		String opinion = r.body.optString("opinion").trim();
		if (action == 1 && opinion.isEmpty()) throw new Fail(102, "意见不能为空");
		if (action == 0 && m.optInt("action") == 0) deliver(r, t, m);
		else if (action == 0) m.put("state", WAIT_SEND);
		else if (action == 1) m.put("state", WAIT_MODIFY);
		else throw new Fail(102, "不支持的操作");
		if (m.optJSONArray("audited") == null) m.put("audited", new JSONArray());
		if (!has(m.getJSONArray("audited"), me.id())) m.getJSONArray("audited").put(me.id());
		m.put("auditname", me.name()).put("audittime", System.currentTimeMillis()).put("opinion", opinion);
		return new JSONObject().put("id", m.getString("id")).put("state", m.getInt("state"));
	}

	/**
	 * {id} -> recordlist[that message]. {isaudit, type, offset, limit}: isaudit false -> the caller's messages in state type;
	 * isaudit true -> type 1 those waiting for the caller's approval, type 0 those the caller approved or rejected.
	 * Rows: id, state, submittime, recipients and audits (names), content, opinion, auditname, action, audittime,
	 * delivered, isclick (some failed), sender, dept, sendnumber. Newest first, with hasmore.
	 */
	static JSONObject record(Req r) throws Exception {
		Staff me = r.caller();
		Tenant t = r.tenant();
		if (r.body.has("id")) {
			return new JSONObject().put("recordlist", new JSONArray().put(json(t, visible(r, t, me)))).put("hasmore", false);
		}
		int type = r.body.optInt("type");
		boolean audit = r.body.optBoolean("isaudit");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : t.messages) {
			boolean hit = !audit ? m.optString("sender").equals(me.id()) && !m.optBoolean("deleted") && m.optInt("state") == type
					: type == 1 ? m.optInt("state") == WAIT_AUDIT && resolve(t, m.getJSONObject("audits")).contains(me)
					: has(m.optJSONArray("audited"), me.id());
			if (hit) list.add(m);
		}
		list.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("submittime")).reversed());
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject m : list) rows.add(json(t, m));
		return page(r, rows, "recordlist");
	}

	/** {id, type: 0 both, 1 recipients, 2 approvers} -> recordlist[{type 1|2, stafflist, deptlist, grouplist of {id,name}}]. */
	static JSONObject staffList(Req r) throws Exception {
		Tenant t = r.tenant();
		JSONObject m = visible(r, t, r.caller());
		int type = r.body.optInt("type");
		JSONArray out = new JSONArray();
		for (int k = 1; k <= 2; k++) {
			if (type != 0 && type != k) continue;
			JSONObject o = new JSONObject().put("type", k);
			for (String key : LISTS) o.put(key, named(t, m.getJSONObject(k == 1 ? "recipients" : "audits"), key));
			out.put(o);
		}
		return new JSONObject().put("recordlist", out);
	}

	/** {id, type: 0 group / 1 department, subid, stafftype: 0 recipients / 1 approvers} -> staffs[ids] it stands for in the message. */
	static JSONObject members(Req r) throws Exception {
		Tenant t = r.tenant();
		JSONObject m = visible(r, t, r.caller());
		String key = r.body.optInt("type") == 0 ? "grouplist" : "deptlist", sub = r.body.optString("subid");
		if (!ids(m.getJSONObject(r.body.optInt("stafftype") == 1 ? "audits" : "recipients"), key).contains(sub)) {
			throw new Fail(108, "该短信中没有这个" + (key.equals("grouplist") ? "群组" : "部门"));
		}
		JSONArray staffs = new JSONArray();
		for (Staff s : resolve(t, new JSONObject().put(key, new JSONArray().put(sub)))) staffs.put(s.id());
		return new JSONObject().put("staffs", staffs);
	}

	/** {id, limit, offset} -> failrecords[staff ids the message did not reach], hasmore. */
	static JSONObject failRecord(Req r) throws Exception {
		Tenant t = r.tenant();
		JSONObject m = visible(r, t, r.caller());
		return page(r, ids(m, "failed"), "failrecords");
	}

	/** {id} of one of the caller's messages: gone from their lists (approvers keep it in theirs). */
	static JSONObject delete(Req r) throws Exception {
		Tenant t = r.tenant();
		own(r, t, r.caller()).put("deleted", true);
		return new JSONObject();
	}

	/**
	 * Sends to every recipient now: phones in the seed's "unreachable" fail, the rest are charged per SMS to the tenant's
	 * balance (one 短信扣费 bill). 110 when the balance does not cover it.
	 */
	private static void deliver(Req r, Tenant t, JSONObject m) throws Exception {
		JSONArray failed = new JSONArray(), unreachable = r.st.seed.optJSONArray("unreachable");
		int ok = 0, number = 0;
		for (Staff s : resolve(t, m.getJSONObject("recipients"))) {
			if (has(unreachable, s.phone())) {
				failed.put(s.id());
			} else {
				ok++;
				number += segments(fill(t, m.getString("content"), s));
			}
		}
		AccountHandlers.charge(r, t, number, m.getString("content"));
		m.put("state", SENT).put("failed", failed).put("sendnumber", number)
				.put("delivered", "成功" + ok + "人" + (failed.length() > 0 ? "，失败" + failed.length() + "人" : ""));
	}

	private static JSONObject json(Tenant t, JSONObject m) throws Exception {
		Staff s = t.staff.get(m.optString("sender"));
		Dept d = s == null ? null : t.depts.get(s.deptid());
		return new JSONObject().put("id", m.getString("id")).put("state", m.optInt("state")).put("submittime", m.optLong("submittime"))
				.put("recipients", names(t, m.getJSONObject("recipients"))).put("content", m.optString("content"))
				.put("opinion", m.optString("opinion")).put("auditname", m.optString("auditname"))
				.put("audits", names(t, m.getJSONObject("audits"))).put("action", m.optInt("action", 2))
				.put("audittime", m.optLong("audittime")).put("delivered", m.optString("delivered"))
				.put("isclick", !ids(m, "failed").isEmpty()).put("sender", s == null ? "" : s.name())
				.put("dept", d == null ? "" : d.name).put("sendnumber", m.optInt("sendnumber"));
	}

	/** The message named by the body's id (108 when unknown). */
	private static JSONObject find(Req r, Tenant t) throws Fail {
		for (JSONObject m : t.messages) {
			if (m.optString("id").equals(r.body.optString("id"))) return m;
		}
		throw new Fail(108, "该短信不存在");
	}

	/** A message of the caller's, not deleted. */
	private static JSONObject own(Req r, Tenant t, Staff me) throws Fail {
		JSONObject m = find(r, t);
		if (m.optBoolean("deleted")) throw new Fail(108, "该短信不存在");
		if (!m.optString("sender").equals(me.id())) throw new Fail(107, "这不是您提交的短信");
		return m;
	}

	/** A message the caller sent (not deleted) or is an approver of. */
	private static JSONObject visible(Req r, Tenant t, Staff me) throws Exception {
		JSONObject m = find(r, t);
		boolean sender = m.optString("sender").equals(me.id()) && !m.optBoolean("deleted");
		if (!sender && !resolve(t, m.getJSONObject("audits")).contains(me)) throw new Fail(107, "您无权查看该短信");
		return m;
	}

	/** The live staff {deptlist, stafflist, grouplist} stands for: each department with all below it, group members, staff. */
	static List<Staff> resolve(Tenant t, JSONObject who) {
		Set<Staff> set = new LinkedHashSet<>();
		for (String id : ids(who, "deptlist")) {
			if (t.liveDept(id) != null) set.addAll(t.staffUnder(id));
		}
		for (String id : ids(who, "grouplist")) {
			Group g = t.groups.get(id);
			for (String sid : g == null || g.deleted ? List.<String>of() : g.staffs) {
				if (t.liveStaff(sid) != null) set.add(t.liveStaff(sid));
			}
		}
		for (String id : ids(who, "stafflist")) {
			if (t.liveStaff(id) != null) set.add(t.liveStaff(id));
		}
		return new ArrayList<>(set);
	}

	/** {id,name} of each live entry in one list of who. */
	private static JSONArray named(Tenant t, JSONObject who, String key) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : ids(who, key)) {
			Group g = t.groups.get(id);
			String name = key.equals("stafflist") ? (t.liveStaff(id) == null ? null : t.liveStaff(id).name())
					: key.equals("deptlist") ? (t.liveDept(id) == null ? null : t.liveDept(id).name)
					: g == null || g.deleted ? null : g.name;
			if (name != null) out.put(new JSONObject().put("id", id).put("name", name));
		}
		return out;
	}

	/** Groups, departments, then staff by name, as the app writes it: "A，B，C等" past three. */
	private static String names(Tenant t, JSONObject who) throws Exception {
		List<String> n = new ArrayList<>();
		for (String key : LISTS) {
			JSONArray a = named(t, who, key);
			for (int i = 0; i < a.length(); i++) n.add(a.getJSONObject(i).getString("name"));
		}
		return String.join("，", n.subList(0, Math.min(3, n.size()))) + (n.size() > 3 ? "等" : "");
	}

	/** A copy holding only the three id lists. */
	private static JSONObject who(JSONObject o) throws Exception {
		JSONObject w = new JSONObject();
		for (String key : LISTS) w.put(key, new JSONArray(ids(o, key)));
		return w;
	}

	static List<String> ids(JSONObject o, String key) {
		JSONArray a = o == null ? null : o.optJSONArray(key);
		List<String> ids = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) ids.add(a.optString(i));
		return ids;
	}

	static boolean has(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(v)) return true;
		}
		return false;
	}

	private static String content(Req r) throws Fail {
		String content = r.body.optString("content");
		if (content.trim().isEmpty()) throw new Fail(102, "请输入短信内容");
		return content;
	}

	/** null, or the 300 answer naming the words of the seed's list found in the text. */
	private static JSONObject sensitive(Req r, String text) throws Exception {
		JSONArray words = r.st.seed.optJSONArray("sensitivewords"), found = new JSONArray();
		for (int i = 0; words != null && i < words.length(); i++) {
			if (text.contains(words.getString(i))) found.put(words.getString(i));
		}
		if (found.length() == 0) return null;
		return Server.error(300, "内容包含敏感词：" + found.join("、").replace("\"", "")).put("sensitivewords", found);
	}

	/** The content as this staff member receives it: #姓名#, #部门#, #职务# ... replaced by their own values. */
	static String fill(Tenant t, String content, Staff s) {
		Matcher m = VARIABLE.matcher(content);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			Dept d = t.liveDept(s.deptid());
			String v = switch (m.group(1)) {
			case "姓名" -> s.name();
			case "部门" -> d == null ? "" : d.name;
			case "职务", "职位" -> s.d.optString("post");
			case "电话" -> s.phone();
			case "称谓" -> s.d.optInt("gender") == 2 ? "女士" : "先生";
			default -> m.group();
			};
			m.appendReplacement(b, Matcher.quoteReplacement(v));
		}
		return m.appendTail(b).toString();
	}

	/** SMS needed for one text: 70 characters fit one, longer texts go in parts of 67. */
	static int segments(String text) {
		int n = text.codePointCount(0, text.length());
		return n <= 70 ? 1 : (n + 66) / 67;
	}

	/** One page of list by the body's offset and limit (20 when absent) under key, with hasmore. */
	static JSONObject page(Req r, List<?> list, String key) throws Exception {
		int offset = Math.max(0, r.body.optInt("offset")), limit = r.body.optInt("limit") > 0 ? r.body.optInt("limit") : 20;
		int end = Math.min(list.size(), offset + limit);
		return new JSONObject().put(key, new JSONArray(offset < end ? list.subList(offset, end) : List.of())).put("hasmore", end < list.size());
	}
}
