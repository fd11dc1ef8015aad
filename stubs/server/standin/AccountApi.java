package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: accounts (table users), login, registration, the profile (table userinfo),
 * feedback (table opinion), crash reports (table crash) and the version check (data/version.tsv).
 */
public final class AccountApi {

	private AccountApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("userBase/register.shtml", request -> {
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", true);
			if (request.get("username").isEmpty() || request.get("password").isEmpty()) {
				return StandInServer.fail();
			}
			if (store.first("users", "usrname", request.get("username")) != null) {
				reply.put("code", 0);
				return reply;
			}
			Map<String, Object> user = new LinkedHashMap<>();
			user.put("usrname", request.get("username"));
			user.put("passwd", md5(request.get("password")));
			user.put("nickname", request.get("nickname"));
			user.put("sex", request.get("sex"));
			user.put("usertype", "0");
			user.put("userpic", "");
			user.put("phonenum", "");
			user.put("isPhone", "0");
			store.insert("users", user);
			user.put("userid", user.get("id"));
			reply.put("code", 1);
			reply.put("msg", Json.write(user));
			return reply;
		});
		server.on("userBase/login.shtml", request -> {
			Map<String, Object> reply = new LinkedHashMap<>();
			reply.put("success", true);
			Map<String, Object> user = store.first("users", "usrname", request.get("username"));
			// t=1: the app sends back the passwd it was given at its last login; t=2: the typed password
			String passwd = "1".equals(request.get("t")) ? request.get("password") : md5(request.get("password"));
			if (user == null || !passwd.equals(user.get("passwd"))) {
				reply.put("code", 0);
				return reply;
			}
			Map<String, Object> info = store.first("userinfo", "userid", user.get("userid"));
			Map<String, Object> map = new LinkedHashMap<>();
			map.put("state", Json.write(state(store, String.valueOf(user.get("userid")))));
			map.put("base", Json.write(user));
			map.put("info", info == null ? "1" : Json.write(info));
			reply.put("code", 1);
			reply.put("map", map);
			return reply;
		});
		server.on("exception/upload.shtml", request -> {
			Map<String, Object> report = new LinkedHashMap<>(request.params);
			store.insert("crash", report);
			return StandInServer.ok("");
		});
		server.on("exception/saveOpinion.shtml", request -> {
			if (request.get("content").trim().isEmpty()) {
				return StandInServer.fail();
			}
			Map<String, Object> opinion = new LinkedHashMap<>();
			opinion.put("content", request.get("content"));
			opinion.put("userid", request.get("userid"));
			store.insert("opinion", opinion);
			return StandInServer.ok("");
		});
		// msg: the users row; msg1: the userinfo row, or "0" when the user has none yet
		server.on("userinfo/get.shtml", request -> {
			Map<String, Object> user = store.first("users", "userid", request.get("userid"));
			if (user == null) {
				return StandInServer.fail();
			}
			return profile(store, user);
		});
		// multipart: the profile fields, and the cropped avatar as "file" when one was picked
		server.on("userinfo/save.shtml", request -> {
			Map<String, Object> user = store.first("users", "userid", request.get("userid"));
			if (user == null) {
				return StandInServer.fail();
			}
			for (String field : USER_FIELDS) {
				if (request.params.containsKey(field)) {
					user.put(field, request.get(field));
				}
			}
			Request.Upload file = request.files.get("file");
			if (file != null) {
				user.put("userpic", store.saveFile("head", file.filename, file.data));
			}
			Map<String, Object> info = store.first("userinfo", "userid", user.get("userid"));
			if (info == null) {
				info = new LinkedHashMap<>();
				info.put("userid", user.get("userid"));
				store.insert("userinfo", info);
			}
			for (String field : INFO_FIELDS) {
				if (request.params.containsKey(field)) {
					info.put(field, request.get(field));
				}
			}
			return profile(store, user);
		});
		// the newest version in data/version.tsv; the app compares it with its installed versionCode
		server.on("version/check.shtml", request -> {
			Map<String, Object> newest = null;
			for (Map<String, Object> row : store.table("version")) {
				if (newest == null || Store.number(row.get("version")) > Store.number(newest.get("version"))) {
					newest = row;
				}
			}
			if (newest == null) {
				return StandInServer.fail();
			}
			Map<String, Object> msg = new LinkedHashMap<>();
			msg.put("version", Store.number(newest.get("version")));
			msg.put("versionName", newest.get("versionName"));
			msg.put("url", newest.get("url"));
			return StandInServer.ok(msg);
		});
	}

	/** The profile fields kept in the users row. */
	private static final List<String> USER_FIELDS = List.of("nickname", "sex", "phonenum", "isPhone");

	/** The profile fields kept in the userinfo row. */
	private static final List<String> INFO_FIELDS = List.of("edutype", "birthday", "incompany", "exper", "province",
			"city", "town", "telnum", "qqnum", "email", "weibo", "speciality", "introinfo", "trait", "position",
			"experience");

	/** The users row of userid, or an empty row when there is none. */
	static Map<String, Object> user(Store store, Object userid) {
		Map<String, Object> user = store.first("users", "userid", userid);
		return user == null ? new LinkedHashMap<>() : user;
	}

	/** The userinfo row of userid; else the row given instead (e.g. a poster's partner post), else an empty row. */
	static Map<String, Object> info(Store store, Object userid, Map<String, Object> otherwise) {
		Map<String, Object> info = store.first("userinfo", "userid", userid);
		return info != null ? info : otherwise != null ? otherwise : new LinkedHashMap<>();
	}

	/**
	 * A person as the messages screens show him, from his users and userinfo rows, with the workinfo and
	 * contact of his application or invitation.
	 */
	static Map<String, Object> person(Map<String, Object> user, Map<String, Object> info, Map<String, Object> application) {
		Map<String, Object> person = Store.texts(user, "userpic", "nickname");
		person.put("sex", Store.number(user.get("sex")));
		person.putAll(Store.texts(info, "edutype", "birthday", "incompany"));
		person.put("exper", Store.number(info.get("exper")));
		person.put("diqu", Store.place(info));
		person.putAll(Store.texts(info, "introinfo", "trait"));
		person.putAll(Store.texts(application, "workinfo", "contact"));
		return person;
	}

	/** Adds a person's contacts to a row: phonenum, telnum, qqnum, email, weibo. */
	static void contacts(Map<String, Object> row, Map<String, Object> user, Map<String, Object> info) {
		row.put("phonenum", phonenum(user));
		row.putAll(Store.texts(info, "telnum", "qqnum", "email", "weibo"));
	}

	/** The mobile number only when its owner lets it be shown. */
	static String phonenum(Map<String, Object> user) {
		return "1".equals(Store.text(user.get("isPhone"))) ? Store.text(user.get("phonenum")) : "******";
	}

	private static Map<String, Object> profile(Store store, Map<String, Object> user) {
		Map<String, Object> info = store.first("userinfo", "userid", user.get("userid"));
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", true);
		reply.put("msg", Json.write(user));
		reply.put("msg1", info == null ? "0" : Json.write(info));
		return reply;
	}

	/** The six counts of the message grid for one user. */
	static Map<String, Object> state(Store store, String userid) {
		Set<Object> myProjects = ids(store.where("zhaomu", "userid", userid));
		Set<Object> myPosts = ids(store.where("support", "userid", userid));
		Map<String, Object> state = new LinkedHashMap<>();
		state.put("zhaomu1", store.where("zhaomu_employ", row -> myProjects.contains(row.get("pid"))).size());
		state.put("zhaomu2", store.where("zhaomu_employ", "userid", userid).size());
		state.put("support1", store.where("support_employ", row -> myPosts.contains(row.get("pid"))).size());
		state.put("support2", store.where("support_employ", "userid", userid).size());
		state.put("service", store.where("jizhang_employ", "userid", userid).size());
		state.put("guanzhu", store.where("guanzhu", "userid", userid).size());
		return state;
	}

	private static Set<Object> ids(List<Map<String, Object>> rows) {
		return rows.stream().map(row -> row.get("id")).collect(Collectors.toSet());
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
