package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/** Part of the backend stand-in: accounts (table users), login, registration and crash reports. */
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
