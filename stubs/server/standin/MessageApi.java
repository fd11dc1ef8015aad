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
	}

	private static int age(String birthday) {
		try {
			return Period.between(LocalDate.parse(birthday.substring(0, 10)), LocalDate.now()).getYears();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
