package standin;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the messages tab's invitations, services and follows, computed from
 * tables support (partner posts, owner "userid"), support_employ (invitations: pid = support id,
 * userid = sender), users, userinfo, zhaomu, jizhang (accountants), jizhang_employ (service
 * applications: pid = jizhang id, userid = applicant), comment and guanzhu (follows: pid = followed
 * id, type, userid). Lists are newest first.
 */
public final class Message2Api {

	private static final int PAGE_SIZE = 10;
	/** pid / pid1 of a person with no partner post / no recruitment */
	private static final String NONE = "1";

	private Message2Api() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		// received invitations: my partner posts that got invitations, with their number
		server.on("support/getDataByUserId.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> post : newest(store.where("support", "userid", request.get("userid")), "bdate")) {
				int getnum = store.where("support_employ", "pid", post.get("id")).size();
				if (getnum > 0) {
					Map<String, Object> row = new LinkedHashMap<>();
					row.put("id", text(post, "id"));
					row.put("getnum", String.valueOf(getnum));
					row.put("bdate", text(post, "bdate"));
					rows.add(row);
				}
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// the invitations to one of my posts, each with its sender
		server.on("support/getPerson.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> invitation : newest(store.where("support_employ", "pid", request.get("id")), "sdate")) {
				rows.add(person(store, invitation, invitation.get("userid"), text(invitation, "getname"), null));
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		// the invitations I sent, each with the poster I invited
		server.on("support/getByUserid.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> invitation : newest(store.where("support_employ", "userid", request.get("userid")), "sdate")) {
				Map<String, Object> post = store.first("support", "id", invitation.get("pid"));
				if (post == null) {
					continue;
				}
				Map<String, Object> row = person(store, invitation, post.get("userid"), text(user(store, post.get("userid")), "nickname"), post);
				// 他的要求: the post I invited him for
				row.put("pid", text(post, "id"));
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
			Map<String, Object> user = user(store, userid);
			Map<String, Object> info = info(store, userid, post);
			Map<String, Object> person = new LinkedHashMap<>();
			person.put("userpic", text(user, "userpic"));
			person.put("nickname", text(user, "nickname"));
			person.put("sex", Store.number(user.get("sex")));
			person.put("edutype", text(info, "edutype"));
			person.put("birthday", text(info, "birthday"));
			person.put("incompany", text(info, "incompany"));
			person.put("exper", Store.number(info.get("exper")));
			person.put("diqu", diqu(info));
			person.put("introinfo", text(info, "introinfo"));
			person.put("trait", text(info, "trait"));
			person.put("workinfo", text(invitation, "workinfo"));
			person.put("contact", text(invitation, "contact"));
			person.put("getname", text(invitation, "getname"));
			person.put("email", text(info, "email"));
			person.put("phonenum", phonenum(user));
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
			for (Map<String, Object> application : newest(store.where("jizhang_employ", "userid", request.get("userid")), "getdate")) {
				Map<String, Object> jizhang = store.first("jizhang", "id", application.get("pid"));
				if (jizhang == null) {
					continue;
				}
				Map<String, Object> user = user(store, jizhang.get("userid"));
				Map<String, Object> info = info(store, jizhang.get("userid"), null);
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", text(application, "id"));
				row.put("getname", text(jizhang, "nickname"));
				row.put("jiage", price(jizhang));
				row.put("getdate", text(application, "getdate"));
				row.put("stopser", String.valueOf(Store.number(application.get("stopser"))));
				row.put("type", "jizhang");
				row.put("pid", text(jizhang, "id"));
				row.put("phonenum", phonenum(user));
				row.put("telnum", text(info, "telnum"));
				row.put("qqnum", text(info, "qqnum"));
				row.put("email", text(info, "email"));
				row.put("weibo", text(info, "weibo"));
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
			apply.put("userpic", text(jizhang, "userpic"));
			apply.put("getname", text(application, "getname"));
			apply.put("nickname", text(jizhang, "nickname"));
			apply.put("workinfo", text(application, "workinfo"));
			apply.put("contact", text(application, "contact"));
			apply.put("getdate", text(application, "getdate"));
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
			comment.put("CDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.insert("comment", comment);
			return StandInServer.ok("");
		});
		// my follows, each with the followed accountant
		server.on("guanzhu/getData.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> follow : newest(store.where("guanzhu", "userid", request.get("userid")), "GDate")) {
				Map<String, Object> followed = store.first(text(follow, "type"), "id", follow.get("pid"));
				if (followed == null) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", text(follow, "id"));
				row.put("GId", text(followed, "id"));
				row.put("GName", services(followed));
				row.put("GPath", text(follow, "type"));
				row.put("GDate", text(follow, "GDate"));
				row.put("nickname", text(followed, "nickname"));
				row.put("sex", String.valueOf(Store.number(followed.get("sex"))));
				row.put("exper", String.valueOf(Store.number(followed.get("exper"))));
				row.put("age", String.valueOf(age(text(followed, "birthday"))));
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
		Map<String, Object> user = user(store, userid);
		Map<String, Object> info = info(store, userid, post);
		List<Map<String, Object>> posts = newest(store.where("support", "userid", userid), "bdate");
		List<Map<String, Object>> projects = newest(store.where("zhaomu", "userid", userid), "BDate");
		Map<String, Object> row = new LinkedHashMap<>();
		row.put("id", text(invitation, "id"));
		row.put("getname", getname);
		row.put("sex", String.valueOf(Store.number(user.get("sex"))));
		row.put("age", String.valueOf(age(text(info, "birthday"))));
		row.put("edutype", text(info, "edutype"));
		row.put("exper", String.valueOf(Store.number(info.get("exper"))));
		row.put("getdate", text(invitation, "sdate"));
		row.put("pid", posts.isEmpty() ? NONE : text(posts.get(0), "id"));
		row.put("pid1", projects.isEmpty() ? NONE : text(projects.get(0), "id"));
		return row;
	}

	/** The rows sorted by a date field (then id), newest first. */
	private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String dateField) {
		rows.sort(Comparator.comparing((Map<String, Object> row) -> text(row, dateField))
				.thenComparing(row -> Store.number(row.get("id"))).reversed());
		return rows;
	}

	private static Map<String, Object> user(Store store, Object userid) {
		Map<String, Object> user = store.first("users", "userid", userid);
		return user == null ? new LinkedHashMap<>() : user;
	}

	/** The user's profile (userinfo); a poster without one is described by his partner post. */
	private static Map<String, Object> info(Store store, Object userid, Map<String, Object> post) {
		Map<String, Object> info = store.first("userinfo", "userid", userid);
		return info != null ? info : post != null ? post : new LinkedHashMap<>();
	}

	/** The mobile number only when its owner lets it be shown. */
	private static String phonenum(Map<String, Object> user) {
		return "1".equals(text(user, "isPhone")) ? text(user, "phonenum") : "******";
	}

	/** The accountant's lowest monthly price among the services he offers. */
	private static String price(Map<String, Object> jizhang) {
		String types = text(jizhang, "FType");
		int price = Integer.MAX_VALUE;
		if (types.contains("1")) {
			price = Math.min(price, Store.number(jizhang.get("DXLowprice")));
		}
		if (types.contains("2")) {
			price = Math.min(price, Store.number(jizhang.get("JXLowprice")));
		}
		return price == Integer.MAX_VALUE ? "面议" : price + "/月";
	}

	/** The services an accountant offers (FType digits: 1 代理记账, 2 兼职会计). */
	private static String services(Map<String, Object> jizhang) {
		String types = text(jizhang, "FType");
		List<String> names = new ArrayList<>();
		if (types.contains("1")) {
			names.add("代理记账");
		}
		if (types.contains("2")) {
			names.add("兼职会计");
		}
		return String.join("、", names);
	}

	/** province, city and town; the city is left out when it repeats the province */
	private static String diqu(Map<String, Object> row) {
		String province = text(row, "province");
		String city = text(row, "city");
		return province + (city.equals(province) ? "" : city) + text(row, "town");
	}

	/** Whole years since a birthday given as "yyyy", "yyyy-MM" or "yyyy-MM-dd"; 0 when unknown. */
	private static int age(String birthday) {
		try {
			LocalDate now = LocalDate.now();
			int year = Integer.parseInt(birthday.substring(0, 4));
			int month = birthday.length() >= 7 ? Integer.parseInt(birthday.substring(5, 7)) : 1;
			int day = birthday.length() >= 10 ? Integer.parseInt(birthday.substring(8, 10)) : 1;
			return Math.max(0, java.time.Period.between(LocalDate.of(year, month, day), now).getYears());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String text(Map<String, Object> row, String field) {
		Object value = row.get(field);
		return value == null ? "" : String.valueOf(value);
	}
}
