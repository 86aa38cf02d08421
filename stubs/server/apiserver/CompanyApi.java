/*
 * Stand-in API server, company area: the companies a user belongs to, their plan and its usage, members
 * (list, find, invite, edit, delete, accept), administrators, the department tree, and inviting a
 * department (or a space's people into the company). A company starts with a root department named
 * after it and its creator as administrator; invited members are "unactive" until they accept.
 */
package apiserver;

import static apiserver.ApiServer.error;
import static apiserver.ApiServer.num;
import static apiserver.ApiServer.obj;
import static apiserver.ApiServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class CompanyApi {

	private static final String[] MEMBER_FIELDS = {"name", "email", "phone", "gender", "position"};

	private final ApiServer s;

	CompanyApi(ApiServer server) {
		s = server;
		s.on("GET v2/companies", this::companies);
		s.on("GET v2/company/*", c -> json(company(c.id(2), c.me, false), c.me));
		s.on("PUT v2/company/*", this::rename);
		s.on("POST v2/company_members/company/*", this::members);
		s.on("GET v2/company_members/company/*/administrator", this::administrators);
		s.on("POST v2/company_member/company/*", c -> memberJson(invite(company(c.id(3), c.me, true), c.obj(), c.me)));
		s.on("POST v2/company_member/company/*/create", this::inviteAll);
		s.on("PUT v2/company_member/*", this::updateMember);
		s.on("POST v2/company_member/company/*/delete", this::deleteMembers);
		s.on("POST v2/company_member/company/*/administrator", c -> setRole(c, "admin"));
		s.on("POST v2/company_member/company/*/administrator/delete", c -> setRole(c, "member"));
		s.on("GET v2/company_member/company/*/accept_invite", this::accept);
		s.on("GET v2/company_departments/company/*", c -> tree(root(company(c.id(3), c.me, false))));
		s.on("GET v2/company_department/*", c -> departmentJson(department(c.id(2), c.me, false), true));
		s.on("POST v2/company_department/company/*", this::createDepartment);
		s.on("PUT v2/company_department/*", this::updateDepartment);
		s.on("DELETE v2/company_department/*", this::deleteDepartment);
		s.on("POST v2/space/*/member/bulk_invite", this::inviteDepartments);
		s.on("POST v2/space/*/members/join_company", this::spaceMembersOutside);
	}

	/** A company made by the product's web console, with its one-year plan; the owner is its administrator. */
	static long create(ApiServer s, ApiServer.Account owner, String name) {
		long id = s.nextId();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		s.companies.put(id, obj("company_id", id, "name", name, "entity", name, "created_on", ApiServer.now(),
				"created_by_id", owner.id, "start_time", ApiServer.now(), "biz_package_id", 1,
				"end_time", day.format(new Date(System.currentTimeMillis() + 365L * 86400000L)),
				"cover_name_color", "FFFFFF", "cover_background_color", "2DAF5A",
				"plan", obj("title", "企业版", "contact_num", "100", "space_num", "20", "workflow_num", "10000",
						"setting_page", "20", "file_upload_capacity", 10240, "file_size_limit", "50", "recovery", "30",
						"item_limit", "500000", "advanced_chart", true, "service_support", true, "api_customization", false)));
		long root = s.nextId();
		s.departments.put(root, obj("company_department_id", root, "name", name, "company_id", id, "parent_id", 0,
				"created_on", ApiServer.now(), "created_by_id", owner.id));
		JsonObject member = obj("user_id", owner.id, "company_department_id", root, "name", str(owner.json, "name"),
				"phone", str(owner.json, "phone"), "email", str(owner.json, "email"), "role", "admin", "status", "joined");
		long memberId = s.nextId();
		member.addProperty("company_member_id", memberId);
		member.addProperty("company_id", id);
		s.companyMembers.put(memberId, member);
		return id;
	}

	// ---- shared ----

	private JsonObject membership(long companyId, long userId) {
		for (JsonObject m : s.companyMembers.values()) {
			if (num(m, "company_id") == companyId && num(m, "user_id") == userId && "joined".equals(str(m, "status"))) {
				return m;
			}
		}
		return null;
	}

	/** The company as one of its joined members sees it; manage asks for an administrator. */
	private JsonObject company(long id, ApiServer.Account me, boolean manage) {
		JsonObject company = s.companies.get(id);
		JsonObject mine = company == null ? null : membership(id, me.id);
		if (mine == null) {
			throw error(404, "企业不存在");
		}
		if (manage && !"admin".equals(str(mine, "role"))) {
			throw error(403, "只有企业管理员可以这样做");
		}
		return company;
	}

	private JsonObject json(JsonObject company, ApiServer.Account me) {
		long id = num(company, "company_id");
		JsonObject out = company.deepCopy();
		out.remove("plan");
		boolean admin = "admin".equals(str(membership(id, me.id), "role"));
		out.add("rights", admin ? ApiServer.arr("view", "update", "manage") : ApiServer.arr("view"));
		long spaces = s.spaces.values().stream().filter(sp -> num(sp, "company_id") == id).count();
		JsonObject plan = company.getAsJsonObject("plan").deepCopy();
		plan.addProperty("contact_num_used", companyMembers(id).size());
		plan.addProperty("space_num_used", spaces);
		plan.addProperty("workflow_num_used", 0);
		plan.addProperty("setting_page_used", 0);
		plan.addProperty("file_upload_capacity_used", 0);
		out.add("biz_package", plan);
		long left = 0;
		try {
			left = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(company, "end_time")).getTime()
					- System.currentTimeMillis()) / 86400000L;
		} catch (java.text.ParseException e) {
			// stored by create in this format
		}
		out.addProperty("remain_days", Math.max(0, left));
		return out;
	}

	private List<JsonObject> companyMembers(long companyId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject m : s.companyMembers.values()) {
			if (num(m, "company_id") == companyId) {
				out.add(m);
			}
		}
		return out;
	}

	private JsonObject memberJson(JsonObject m) {
		JsonObject member = m.deepCopy();
		member.remove("company_id");
		member.remove("company_member_id");
		ApiServer.Account user = s.accounts.get(num(m, "user_id"));
		member.addProperty("avatar", user == null ? "" : str(user.json, "avatar"));
		JsonObject department = s.departments.get(num(m, "company_department_id"));
		return obj("company_member_id", num(m, "company_member_id"), "user_id", num(m, "user_id"),
				"company_department_id", num(m, "company_department_id"), "member", member,
				"department", department == null ? null : departmentJson(department, false),
				"rights", "admin".equals(str(m, "role")) ? ApiServer.arr("view", "update", "manage") : ApiServer.arr("view"));
	}

	private JsonObject root(JsonObject company) {
		for (JsonObject d : s.departments.values()) {
			if (num(d, "company_id") == num(company, "company_id") && num(d, "parent_id") == 0) {
				return d;
			}
		}
		throw error(404, "部门不存在");
	}

	private List<JsonObject> children(long departmentId) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject d : s.departments.values()) {
			if (num(d, "parent_id") == departmentId) {
				out.add(d);
			}
		}
		return out;
	}

	/** The department and all below it. */
	private List<Long> subtree(long departmentId) {
		List<Long> ids = new ArrayList<>();
		ids.add(departmentId);
		for (JsonObject child : children(departmentId)) {
			ids.addAll(subtree(num(child, "company_department_id")));
		}
		return ids;
	}

	private JsonObject department(long id, ApiServer.Account me, boolean manage) {
		JsonObject d = s.departments.get(id);
		if (d == null) {
			throw error(404, "部门不存在");
		}
		company(num(d, "company_id"), me, manage);
		return d;
	}

	private JsonObject departmentJson(JsonObject d, boolean withParent) {
		long id = num(d, "company_department_id");
		JsonObject out = d.deepCopy();
		out.addProperty("member_number", s.companyMembers.values().stream()
				.filter(m -> num(m, "company_department_id") == id).count());
		out.addProperty("sub_department_number", children(id).size());
		JsonObject parent = s.departments.get(num(d, "parent_id"));
		if (withParent && parent != null) {
			out.add("parent_department", departmentJson(parent, false));
		}
		ApiServer.Account by = s.accounts.get(num(d, "created_by_id"));
		out.add("created_by", by == null ? null : SpaceApi.brief(by));
		return out;
	}

	private JsonObject tree(JsonObject d) {
		JsonObject out = departmentJson(d, false);
		JsonArray children = new JsonArray();
		for (JsonObject child : children(num(d, "company_department_id"))) {
			children.add(tree(child));
		}
		out.add("children", children);
		return out;
	}

	private JsonObject invite(JsonObject company, JsonObject member, ApiServer.Account by) {
		long companyId = num(company, "company_id");
		String name = str(member, "name");
		String phone = str(member, "phone");
		String email = str(member, "email");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入成员姓名");
		}
		if ((phone == null || phone.isEmpty()) && (email == null || email.isEmpty())) {
			throw error(400, "请输入手机号或邮箱");
		}
		for (JsonObject m : companyMembers(companyId)) {
			if (phone != null && !phone.isEmpty() && phone.equals(str(m, "phone"))
					|| email != null && !email.isEmpty() && email.equals(str(m, "email"))) {
				throw error(400, "该成员已在企业中");
			}
		}
		long department = num(member, "company_department_id");
		JsonObject d = s.departments.get(department);
		if (d == null || num(d, "company_id") != companyId) {
			department = num(root(company), "company_department_id");
		}
		ApiServer.Account user = s.byLogin.get(phone != null && !phone.isEmpty() ? phone : email);
		long id = s.nextId();
		JsonObject m = obj("company_member_id", id, "company_id", companyId, "user_id", user == null ? 0 : user.id,
				"company_department_id", department, "role", "member", "status", "unactive", "invited_by_id", by.id);
		for (String key : MEMBER_FIELDS) {
			m.addProperty(key, str(member, key));
		}
		s.companyMembers.put(id, m);
		return m;
	}

	private JsonObject managedMember(ApiServer.Call c, long id) {
		JsonObject m = s.companyMembers.get(id);
		if (m == null) {
			throw error(404, "成员不存在");
		}
		company(num(m, "company_id"), c.me, true);
		return m;
	}

	// ---- calls ----

	private JsonElement companies(ApiServer.Call c) {
		JsonArray out = new JsonArray();
		for (JsonObject company : s.companies.values()) {
			if (membership(num(company, "company_id"), c.me.id) != null) {
				out.add(json(company, c.me));
			}
		}
		return out;
	}

	private JsonElement rename(ApiServer.Call c) {
		JsonObject company = company(c.id(2), c.me, true);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入企业名称");
		}
		company.addProperty("name", name);
		return json(company, c.me);
	}

	/** A department's members (and those below it unless company_department_expand is false), or a search. */
	private JsonElement members(ApiServer.Call c) {
		JsonObject company = company(c.id(3), c.me, false);
		JsonObject body = c.obj();
		String search = str(body, "search");
		long department = num(body, "company_department_id");
		if (department == 0) {
			department = num(root(company), "company_department_id");
		}
		List<Long> departments = "false".equals(str(body, "company_department_expand"))
				? java.util.Collections.singletonList(department) : subtree(department);
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject m : companyMembers(c.id(3))) {
			String text = str(m, "name") + " " + str(m, "phone") + " " + str(m, "email");
			if (search != null ? text.contains(search) : departments.contains(num(m, "company_department_id"))) {
				found.add(m);
			}
		}
		long offset = num(body, "offset");
		long limit = num(body, "limit") > 0 ? num(body, "limit") : found.size();
		JsonArray page = new JsonArray();
		found.stream().skip(offset).limit(limit).forEach(m -> page.add(memberJson(m)));
		return obj("members", page, "total", found.size());
	}

	private JsonElement administrators(ApiServer.Call c) {
		company(c.id(3), c.me, false);
		JsonArray out = new JsonArray();
		companyMembers(c.id(3)).stream().filter(m -> "admin".equals(str(m, "role"))).forEach(m -> out.add(memberJson(m)));
		return out;
	}

	private JsonElement inviteAll(ApiServer.Call c) {
		JsonObject company = company(c.id(3), c.me, true);
		JsonArray out = new JsonArray();
		for (JsonElement member : ApiServer.arr(c.obj(), "members")) {
			out.add(memberJson(invite(company, member.getAsJsonObject(), c.me)));
		}
		return out;
	}

	private JsonElement updateMember(ApiServer.Call c) {
		JsonObject m = managedMember(c, c.id(2));
		JsonObject body = c.obj();
		for (String key : MEMBER_FIELDS) {
			if (body.has(key)) {
				m.add(key, body.get(key));
			}
		}
		JsonObject d = s.departments.get(num(body, "company_department_id"));
		if (d != null && num(d, "company_id") == num(m, "company_id")) {
			m.addProperty("company_department_id", num(d, "company_department_id"));
		}
		return memberJson(m);
	}

	private JsonElement deleteMembers(ApiServer.Call c) {
		company(c.id(3), c.me, true);
		for (JsonElement id : ApiServer.arr(c.obj(), "company_member_ids")) {
			JsonObject m = s.companyMembers.get(id.getAsLong());
			if (m != null && num(m, "company_id") == c.id(3)) {
				s.companyMembers.remove(id.getAsLong());
			}
		}
		return null;
	}

	private JsonElement setRole(ApiServer.Call c, String role) {
		JsonObject m = managedMember(c, num(c.obj(), "company_member_id"));
		if (num(m, "company_id") != c.id(3)) {
			throw error(404, "成员不存在");
		}
		if (role.equals("admin") && !"joined".equals(str(m, "status"))) {
			throw error(400, "成员尚未加入企业");
		}
		if (role.equals("member") && companyMembers(c.id(3)).stream().filter(x -> "admin".equals(str(x, "role"))).count() == 1) {
			throw error(400, "企业至少需要一位管理员");
		}
		m.addProperty("role", role);
		return memberJson(m);
	}

	private JsonElement accept(ApiServer.Call c) {
		for (JsonObject m : companyMembers(c.id(3))) {
			if (num(m, "user_id") == c.me.id) {
				m.addProperty("status", "joined");
				return null;
			}
		}
		throw error(404, "邀请已失效");
	}

	private JsonElement createDepartment(ApiServer.Call c) {
		JsonObject company = company(c.id(3), c.me, true);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入部门名称");
		}
		JsonObject parent = s.departments.get(num(c.obj(), "parent_id"));
		long parentId = parent != null && num(parent, "company_id") == c.id(3)
				? num(parent, "company_department_id") : num(root(company), "company_department_id");
		long id = s.nextId();
		JsonObject d = obj("company_department_id", id, "name", name, "company_id", c.id(3), "parent_id", parentId,
				"created_on", ApiServer.now(), "created_by_id", c.me.id);
		s.departments.put(id, d);
		return departmentJson(d, true);
	}

	private JsonElement updateDepartment(ApiServer.Call c) {
		JsonObject d = department(c.id(2), c.me, true);
		String name = c.str("name");
		if (name == null || name.trim().isEmpty()) {
			throw error(400, "请输入部门名称");
		}
		d.addProperty("name", name);
		return null;
	}

	private JsonElement deleteDepartment(ApiServer.Call c) {
		JsonObject d = department(c.id(2), c.me, true);
		JsonObject json = departmentJson(d, false);
		if (num(d, "parent_id") == 0 || num(json, "member_number") > 0 || num(json, "sub_department_number") > 0) {
			throw error(400, "部门下还有成员或子部门，不能删除");
		}
		s.departments.remove(c.id(2));
		return null;
	}

	/** Departments (accounts of type department) join the space; their joined members become its members. */
	private JsonElement inviteDepartments(ApiServer.Call c) {
		long spaceId = c.id(2);
		SpaceApi.space(s, spaceId, c.me);
		for (JsonElement e : ApiServer.arr(c.obj(), "accounts")) {
			JsonObject d = department(num(e.getAsJsonObject(), "id"), c.me, false);
			long id = s.nextId();
			s.members.put(id, obj("space_member_id", id, "space_id", spaceId, "user_id", 0, "role", "member",
					"status", "department", "department_id", num(d, "company_department_id"), "invited_account", str(d, "name"),
					"created_on", ApiServer.now(), "created_by_id", c.me.id));
			for (long dept : subtree(num(d, "company_department_id"))) {
				for (JsonObject m : s.companyMembers.values()) {
					if (num(m, "company_department_id") == dept && "joined".equals(str(m, "status"))) {
						SpaceApi.addMember(s, spaceId, s.accounts.get(num(m, "user_id")), "member", c.me);
					}
				}
			}
		}
		return new JsonObject();
	}

	/** The space's members who are not yet in the company. */
	private JsonElement spaceMembersOutside(ApiServer.Call c) {
		long companyId = num(c.obj(), "company_id");
		company(companyId, c.me, false);
		SpaceApi.space(s, c.id(2), c.me);
		JsonArray out = new JsonArray();
		for (JsonObject m : s.members.values()) {
			if (num(m, "space_id") == c.id(2) && "joined".equals(str(m, "status"))
					&& companyMembers(companyId).stream().noneMatch(x -> num(x, "user_id") == num(m, "user_id"))) {
				out.add(SpaceApi.memberJson(s, m));
			}
		}
		return out;
	}
}
