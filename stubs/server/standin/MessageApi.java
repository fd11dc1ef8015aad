package standin;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the messages tab's recruitment lists, computed from tables zhaomu
 * (recruitments, owner "userid"), zhaomu_employ (applications: pid = zhaomu id, userid =
 * applicant), users and userinfo. An application read by the owner (zhaomu/personal.shtml) gets
 * state "1"; the others count as new.
 */
public final class MessageApi {

	private static final int PAGE_SIZE = 10;

	private MessageApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		// my recruitments, each with its number of applications and of unread ones
		server.on("zhaomu/getTeamData.shtml", request -> {
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> project : store.where("zhaomu", "userid", request.get("userid"))) {
				List<Map<String, Object>> applications = store.where("zhaomu_employ", "pid", project.get("id"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", String.valueOf(project.get("id")));
				row.put("project", text(project, "project"));
				row.put("BDate", text(project, "BDate"));
				row.put("getnum", applications.size());
				row.put("getnew", applications.stream().filter(a -> !"1".equals(text(a, "state"))).count());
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
				Map<String, Object> user = user(store, application.get("userid"));
				Map<String, Object> info = info(store, application.get("userid"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", String.valueOf(application.get("id")));
				row.put("nickname", text(user, "nickname"));
				row.put("sex", Store.number(user.get("sex")));
				row.put("age", age(text(info, "birthday")));
				row.put("edutype", text(info, "edutype"));
				row.put("exper", Store.number(info.get("exper")));
				row.put("GDate", text(application, "GDate"));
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
			Map<String, Object> user = user(store, application.get("userid"));
			Map<String, Object> info = info(store, application.get("userid"));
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
			person.put("workinfo", text(application, "workinfo"));
			person.put("contact", text(application, "contact"));
			person.put("methods", Store.number(application.get("methods")));
			person.put("supply", text(application, "supply"));
			person.put("email", text(info, "email"));
			person.put("GDate", text(application, "GDate"));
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
				Map<String, Object> founder = user(store, project.get("userid"));
				Map<String, Object> info = info(store, project.get("userid"));
				Map<String, Object> row = new LinkedHashMap<>();
				row.put("id", String.valueOf(project.get("id")));
				row.put("project", text(project, "project"));
				row.put("diqu", diqu(project));
				row.put("nickname", text(founder, "nickname"));
				row.put("GDate", text(application, "GDate"));
				// the founder's mobile only when he lets it be shown
				row.put("phonenum", "1".equals(text(founder, "isPhone")) ? text(founder, "phonenum") : "******");
				row.put("telnum", text(info, "telnum"));
				row.put("qqnum", text(info, "qqnum"));
				row.put("email", text(info, "email"));
				row.put("weibo", text(info, "weibo"));
				rows.add(row);
			}
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
	}

	private static Map<String, Object> user(Store store, Object userid) {
		Map<String, Object> user = store.first("users", "userid", userid);
		return user == null ? new LinkedHashMap<>() : user;
	}

	private static Map<String, Object> info(Store store, Object userid) {
		Map<String, Object> info = store.first("userinfo", "userid", userid);
		return info == null ? new LinkedHashMap<>() : info;
	}

	private static String text(Map<String, Object> row, String field) {
		Object value = row.get(field);
		return value == null ? "" : String.valueOf(value);
	}

	/** province, city and town; the city is left out when it repeats the province */
	private static String diqu(Map<String, Object> row) {
		String province = text(row, "province");
		String city = text(row, "city");
		return province + (city.equals(province) ? "" : city) + text(row, "town");
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
