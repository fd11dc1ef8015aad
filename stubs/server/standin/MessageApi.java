package standin;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the messages tab's lists, computed from tables zhaomu (recruitments,
 * owner "userid"), zhaomu_employ (applications: pid = zhaomu id, userid = applicant), support (partner
 * posts, owner "userid"), support_employ (invitations: pid = support id, userid = sender), users,
 * userinfo, jizhang (accountants), jizhang_employ (service applications: pid = jizhang id, userid =
 * applicant), comment and guanzhu (follows: pid = followed id, type, userid). An application read by
 * the owner (zhaomu/personal.shtml) gets state "1"; the others count as new. Invitations, services and
 * follows are newest first.
 */
public final class MessageApi {

	private static final int PAGE_SIZE = 10;
	/** pid / pid1 of a person with no partner post / no recruitment */
	private static final String NONE = "1";

	private MessageApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		// my recruitments, each with its number of applications and of unread ones
		server.on("zhaomu/getTeamData.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> project : store.where("zhaomu", "userid", request.get("userid"))) {
				List<Map<String, Object>> applications = store.where("zhaomu_employ", "pid", project.get("id"));
				Map<String, Object> row = Store.texts(project, "id", "project", "BDate");
				row.put("getnum", applications.size());
				row.put("getnew", applications.stream().filter(a -> !"1".equals(Store.text(a.get("state")))).count());
				row.put("stopser", Store.number(project.get("stopser")));
				row.put("zpnum", Store.number(project.get("zpnum")));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// pause (1) or resume (0) a recruitment
		server.on("zhaomu/setStopser.shtml", request -> {
			Map<String, Object> project = store.first("zhaomu", "id", request.get("id"));
			if (project == null || request.get("stopser").isEmpty()) {
				return StandInServer.fail();
			}
			project.put("stopser", String.valueOf(request.getInt("stopser", 0)));
			return StandInServer.ok("");
		});
		// the applicants of one recruitment
		server.on("zhaomu/getPerson.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> application : store.where("zhaomu_employ", "pid", request.get("id"))) {
				Map<String, Object> user = AccountApi.user(store, application.get("userid"));
				Map<String, Object> info = AccountApi.info(store, application.get("userid"), null);
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", Store.text(application.get("id")));
				row.put("nickname", Store.text(user.get("nickname")));
				row.put("sex", Store.number(user.get("sex")));
				row.put("age", age(Store.text(info.get("birthday"))));
				row.put("edutype", Store.text(info.get("edutype")));
				row.put("exper", Store.number(info.get("exper")));
				row.put("GDate", Store.text(application.get("GDate")));
				row.put("state", Store.number(application.get("state")));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// one application with its applicant's profile; the owner has now read it
		server.on("zhaomu/personal.shtml", request -> {
			Map<String, Object> application = store.first("zhaomu_employ", "id", request.get("id"));
			if (application == null) {
				return StandInServer.fail();
			}
			application.put("state", "1");
			Map<String, Object> info = AccountApi.info(store, application.get("userid"), null);
			Map<String, Object> person = AccountApi.person(AccountApi.user(store, application.get("userid")), info, application);
			person.put("methods", Store.number(application.get("methods")));
			person.put("supply", Store.text(application.get("supply")));
			person.put("email", Store.text(info.get("email")));
			person.put("GDate", Store.text(application.get("GDate")));
			return StandInServer.ok(person);
		});
		// my applications, each with the recruitment and its founder's contacts
		server.on("zhaomu/getEmployData.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> application : store.where("zhaomu_employ", "userid", request.get("userid"))) {
				Map<String, Object> project = store.first("zhaomu", "id", application.get("pid"));
				if (project == null) {
					continue;
				}
				Map<String, Object> founder = AccountApi.user(store, project.get("userid"));
				Map<String, Object> row = Store.texts(project, "id", "project");
				row.put("diqu", Store.place(project));
				row.put("nickname", Store.text(founder.get("nickname")));
				row.put("GDate", Store.text(application.get("GDate")));
				AccountApi.contacts(row, founder, AccountApi.info(store, project.get("userid"), null));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// received invitations: my partner posts that got invitations, with their number
		server.on("support/getDataByUserId.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> post : Store.newest(store.where("support", "userid", request.get("userid")), "bdate")) {
				int getnum = store.where("support_employ", "pid", post.get("id")).size();
				if (getnum > 0) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("id", Store.text(post.get("id")));
					row.put("getnum", String.valueOf(getnum));
					row.put("bdate", Store.text(post.get("bdate")));
					rows.add(row);
				}
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// the invitations to one of my posts, each with its sender
		server.on("support/getPerson.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> invitation : Store.newest(store.where("support_employ", "pid", request.get("id")), "sdate")) {
				rows.add(person(store, invitation, invitation.get("userid"), Store.text(invitation.get("getname")), null));
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// the invitations I sent, each with the poster I invited
		server.on("support/getByUserid.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> invitation : Store.newest(store.where("support_employ", "userid", request.get("userid")), "sdate")) {
				Map<String, Object> post = store.first("support", "id", invitation.get("pid"));
				if (post == null) {
					continue;
				}
				Map<String, Object> row = person(store, invitation, post.get("userid"),
						Store.text(AccountApi.user(store, post.get("userid")).get("nickname")), post);
				// 他的要求: the post I invited him for
				row.put("pid", Store.text(post.get("id")));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// one invitation: s "p" shows its sender, s "s" the poster it went to
		server.on("support/personal.shtml", request -> {
			Map<String, Object> invitation = store.first("support_employ", "id", request.get("id"));
			if (invitation == null) {
				return StandInServer.fail();
			}
			Object userid = invitation.get("userid");
			Map<String, Object> post = null;
			if ("s".equals(request.get("s"))) {
				post = store.first("support", "id", invitation.get("pid"));
				if (post == null) {
					return StandInServer.fail();
				}
				userid = post.get("userid");
			}
			Map<String, Object> user = AccountApi.user(store, userid);
			Map<String, Object> info = AccountApi.info(store, userid, post);
			Map<String, Object> person = AccountApi.person(user, info, invitation);
			person.put("getname", Store.text(invitation.get("getname")));
			person.put("email", Store.text(info.get("email")));
			person.put("phonenum", AccountApi.phonenum(user));
			return StandInServer.ok(person);
		});
		// which kinds of service the user applied for: 1 = some, 0 = none
		server.on("userBase/getEmployState.shtml", request -> {
			Map<String, Object> state = new LinkedHashMap<>();
			state.put("jizhang", store.where("jizhang_employ", "userid", request.get("userid")).isEmpty() ? 0 : 1);
			return StandInServer.ok(state);
		});
		// my applications to accountants, each with the accountant's price and contacts
		server.on("jizhang/getByUserid.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> application : Store.newest(store.where("jizhang_employ", "userid", request.get("userid")), "getdate")) {
				Map<String, Object> jizhang = store.first("jizhang", "id", application.get("pid"));
				if (jizhang == null) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", Store.text(application.get("id")));
				row.put("getname", Store.text(jizhang.get("nickname")));
				row.put("jiage", price(jizhang));
				row.put("getdate", Store.text(application.get("getdate")));
				row.put("stopser", String.valueOf(Store.number(application.get("stopser"))));
				row.put("type", "jizhang");
				row.put("pid", Store.text(jizhang.get("id")));
				AccountApi.contacts(row, AccountApi.user(store, jizhang.get("userid")),
						AccountApi.info(store, jizhang.get("userid"), null));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// one application as sent, with the accountant it went to
		server.on("jizhang/apply.shtml", request -> {
			Map<String, Object> application = store.first("jizhang_employ", "id", request.get("id"));
			Map<String, Object> jizhang = application == null ? null : store.first("jizhang", "id", application.get("pid"));
			if (jizhang == null) {
				return StandInServer.fail();
			}
			Map<String, Object> apply = new LinkedHashMap<>();
			apply.put("userpic", Store.text(jizhang.get("userpic")));
			apply.put("getname", Store.text(application.get("getname")));
			apply.put("nickname", Store.text(jizhang.get("nickname")));
			apply.put("workinfo", Store.text(application.get("workinfo")));
			apply.put("contact", Store.text(application.get("contact")));
			apply.put("getdate", Store.text(application.get("getdate")));
			return StandInServer.ok(apply);
		});
		// a graded comment (1 差评, 2 中评, 3 好评) on an item of table "type", e.g. an accountant
		server.on("comment/saveComment.shtml", request -> {
			String type = request.get("type");
			int grade = request.getInt("grade", 0);
			if (type.isEmpty() || store.first(type, "id", request.get("pid")) == null || request.get("userid").isEmpty()
					|| request.get("CContent").trim().isEmpty() || grade < 1 || grade > 3) {
				return StandInServer.fail();
			}
			Map<String, Object> comment = new LinkedHashMap<>();
			comment.put("type", type);
			comment.put("pid", request.get("pid"));
			comment.put("userid", request.get("userid"));
			comment.put("CContent", request.get("CContent").trim());
			comment.put("grade", String.valueOf(grade));
			comment.put("CDate", JizhangApi.now());
			store.insert("comment", comment);
			return StandInServer.ok("");
		});
		// my follows, each with the followed accountant
		server.on("guanzhu/getData.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> follow : Store.newest(store.where("guanzhu", "userid", request.get("userid")), "GDate")) {
				Map<String, Object> followed = store.first(Store.text(follow.get("type")), "id", follow.get("pid"));
				if (followed == null) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", Store.text(follow.get("id")));
				row.put("GId", Store.text(followed.get("id")));
				row.put("GName", services(followed));
				row.put("GPath", Store.text(follow.get("type")));
				row.put("GDate", Store.text(follow.get("GDate")));
				row.put("nickname", Store.text(followed.get("nickname")));
				row.put("sex", String.valueOf(Store.number(followed.get("sex"))));
				row.put("exper", String.valueOf(Store.number(followed.get("exper"))));
				row.put("age", String.valueOf(age(Store.text(followed.get("birthday")))));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
	}

	/**
	 * A row of an invitation list: the person (the sender, or the poster invited) with his profile,
	 * and his own newest partner post (pid) and recruitment (pid1), "1" when he has none.
	 */
	private static Map<String, Object> person(Store store, Map<String, Object> invitation, Object userid, String getname,
			Map<String, Object> post) {
		Map<String, Object> user = AccountApi.user(store, userid);
		Map<String, Object> info = AccountApi.info(store, userid, post);
		List<Map<String, Object>> posts = Store.newest(store.where("support", "userid", userid), "bdate");
		List<Map<String, Object>> projects = Store.newest(store.where("zhaomu", "userid", userid), "BDate");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", Store.text(invitation.get("id")));
		row.put("getname", getname);
		row.put("sex", String.valueOf(Store.number(user.get("sex"))));
		row.put("age", String.valueOf(age(Store.text(info.get("birthday")))));
		row.put("edutype", Store.text(info.get("edutype")));
		row.put("exper", String.valueOf(Store.number(info.get("exper"))));
		row.put("getdate", Store.text(invitation.get("sdate")));
		row.put("pid", posts.isEmpty() ? NONE : Store.text(posts.get(0).get("id")));
		row.put("pid1", projects.isEmpty() ? NONE : Store.text(projects.get(0).get("id")));
		return row;
	}

	/** The accountant's lowest monthly price among the services he offers. */
	private static String price(Map<String, Object> jizhang) {
		return JizhangApi.prices(jizhang, 0).stream().min(Integer::compare).map(price -> price + "/月").orElse("面议");
	}

	/** The services an accountant offers (FType digits: 1 代理记账, 2 兼职会计). */
	private static String services(Map<String, Object> jizhang) {
		String types = Store.text(jizhang.get("FType"));
		List<String> names = new ArrayList<>();
		if (types.contains("1")) {
			names.add("代理记账");
		}
		if (types.contains("2")) {
			names.add("兼职会计");
		}
		return String.join("、", names);
	}

	/** Whole years since a birthday given as "yyyy", "yyyy-MM" or "yyyy-MM-dd"; 0 when unknown. */
	private static int age(String birthday) {
		try {
			LocalDate now = LocalDate.now();
			int year = Integer.parseInt(birthday.substring(0, 4));
			int month = birthday.length() >= 7 ? Integer.parseInt(birthday.substring(5, 7)) : 1;
			int day = birthday.length() >= 10 ? Integer.parseInt(birthday.substring(8, 10)) : 1;
			return Math.max(0, Period.between(LocalDate.of(year, month, day), now).getYears());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
