package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: one recruitment's detail (table zhaomu, its publisher from users and
 * userinfo, its comments from table comment with type "zhaomu", its updates from zhaomu_dynamic,
 * related recruitments, the newest news), the like and four evaluation counters, comments on it,
 * and the project updates its owner publishes with their pictures (served at
 * /resources/upload/dynamic/&lt;name&gt;; a row's imagepic holds the names).
 */
public final class ZhaomuDetailApi {

	static final int DETAIL_ROWS = 3;
	static final int COMMENT_PAGE_SIZE = 10;
	static final int DYNAMIC_PAGE_SIZE = 5;
	/** operation.shtml's t: 1 like, 2 靠谱, 3 不靠谱, 4 创意, 5 实用 */
	static final String[] COUNTERS = { null, "goodnum", "kp", "bkp", "cy", "sy" };

	private ZhaomuDetailApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("zhaomu/detail.shtml", request -> {
			Map<String, Object> row = store.first("zhaomu", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			return StandInServer.ok(detail(store, row));
		});
		server.on("zhaomu/operation.shtml", request -> {
			Map<String, Object> row = store.first("zhaomu", "id", request.get("id"));
			int t = request.getInt("t", 0);
			if (row == null || t < 1 || t >= COUNTERS.length) {
				return StandInServer.fail();
			}
			Store.increment(row, COUNTERS[t]);
			return StandInServer.ok("");
		});
		// keeps the comment, answers the recruitment's newest comments
		server.on("comment/save.shtml", request -> {
			if (store.first("zhaomu", "id", request.get("id")) == null || request.get("content").trim().isEmpty()) {
				return StandInServer.fail();
			}
			Map<String, Object> comment = new LinkedHashMap<>();
			comment.put("type", "zhaomu");
			comment.put("pid", request.get("id"));
			comment.put("userid", request.get("userid"));
			comment.put("CContent", request.get("content"));
			comment.put("CDate", now());
			store.insert("comment", comment);
			return StandInServer.ok(comments(store, request.get("id")).stream().limit(DETAIL_ROWS).collect(Collectors.toList()));
		});
		server.on("comment/getData.shtml", request -> StandInServer.ok(
				Store.page("support".equals(request.get("type")) ? SupportApi.moreComments(store, request.get("id"))
						: comments(store, request.get("id")), request.getInt("page", 1), COMMENT_PAGE_SIZE)));
		server.on("zhaomu/dynamic/getData.shtml", request -> StandInServer.ok(
				Store.page(ZhaomuApi.dynamics(store, request.get("id")), request.getInt("page", 1), DYNAMIC_PAGE_SIZE)));
		// an update of the recruitment id by its owner: content and the uploaded files (any field names)
		server.on("zhaomu/dynamic/save.shtml", request -> {
			Map<String, Object> zhaomu = store.first("zhaomu", "id", request.get("id"));
			if (zhaomu == null || !text(zhaomu.get("userid")).equals(request.get("userid"))
					|| request.get("content").trim().isEmpty()) {
				return StandInServer.fail();
			}
			List<String> names = new ArrayList<>();
			request.files.keySet().stream().sorted().forEach(field -> {
				Request.Upload upload = request.files.get(field);
				String path = store.saveFile("dynamic", upload.filename, upload.data);
				names.add(path.substring(path.lastIndexOf('/') + 1));
			});
			Map<String, Object> dynamic = new LinkedHashMap<>();
			dynamic.put("pid", zhaomu.get("id"));
			dynamic.put("userid", request.get("userid"));
			dynamic.put("content", request.get("content"));
			dynamic.put("imagepic", String.join(",", names));
			dynamic.put("imagenum", String.valueOf(names.size()));
			dynamic.put("readnum", "0");
			dynamic.put("commentnum", "0");
			dynamic.put("goodnum", "0");
			dynamic.put("ddate", now());
			store.insert("zhaomu_dynamic", dynamic);
			return StandInServer.ok("");
		});
	}

	/** The detail object ZhaomuDetailActivity reads. */
	static Map<String, Object> detail(Store store, Map<String, Object> row) {
		Map<String, Object> detail = new LinkedHashMap<>();
		for (String key : new String[] { "id", "userid", "userpic", "project", "prostate", "province", "zpnum", "nickname",
				"birthday", "sex", "exper", "goodnum", "readnum", "BDate", "proDirection", "fundsfrom", "zpobject", "methods",
				"zprequ", "proinfo", "introinfo", "teaminfo", "teamnum", "kp", "bkp", "cy", "sy", "zptreat" }) {
			detail.put(key, text(row.get(key)));
		}
		// the publisher as the accounts hold them
		Map<String, Object> user = store.first("users", "userid", row.get("userid"));
		if (user != null) {
			for (String key : new String[] { "nickname", "sex", "userpic" }) {
				detail.put(key, text(user.get(key)));
			}
		}
		Map<String, Object> info = store.first("userinfo", "userid", row.get("userid"));
		if (info != null) {
			for (String key : new String[] { "birthday", "exper" }) {
				detail.put(key, text(info.get(key)));
			}
		}
		for (String key : new String[] { "sex", "exper", "goodnum", "readnum", "kp", "bkp", "cy", "sy" }) {
			detail.put(key, Store.number(detail.get(key)));
		}
		detail.put("getnum", store.where("zhaomu_employ", "pid", row.get("id")).size());
		detail.put("position", names(row.get("position")));
		detail.put("trait", names(row.get("trait")));
		detail.put("comment", comments(store, text(row.get("id"))).stream().limit(DETAIL_ROWS).collect(Collectors.toList()));
		detail.put("zhaomu", related(store, row));
		detail.put("news", news(store));
		detail.put("dynamic", ZhaomuApi.dynamics(store, row.get("id")).stream().limit(DETAIL_ROWS).collect(Collectors.toList()));
		return detail;
	}

	/** The comments on recruitment pid, newest first: {id, CContent, nickname, CDate, userpic}. */
	static List<Map<String, Object>> comments(Store store, String pid) {
		List<Map<String, Object>> rows = store.where("comment",
				row -> "zhaomu".equals(row.get("type")) && pid.equals(text(row.get("pid"))));
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> row = rows.get(i);
			Map<String, Object> user = store.first("users", "userid", row.get("userid"));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", text(row.get("id")));
			item.put("CContent", text(row.get("CContent")));
			item.put("nickname", user == null ? "游客" : text(user.get("nickname")));
			item.put("CDate", text(row.get("CDate")));
			item.put("userpic", user == null ? "" : text(user.get("userpic")));
			list.add(item);
		}
		return list;
	}

	/** Other recruitments in one of the row's directions (proDirection labels), at most DETAIL_ROWS. */
	private static List<Map<String, Object>> related(Store store, Map<String, Object> row) {
		List<String> directions = new ArrayList<>();
		for (String label : text(row.get("proDirection")).split(",")) {
			if (!label.trim().isEmpty()) {
				directions.add(label.trim());
			}
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> other : store.table("zhaomu")) {
			if (list.size() >= DETAIL_ROWS || text(other.get("id")).equals(text(row.get("id")))) {
				continue;
			}
			boolean near = false;
			for (String label : text(other.get("proDirection")).split(",")) {
				near |= directions.contains(label.trim());
			}
			if (near) {
				Map<String, Object> item = new LinkedHashMap<>();
				for (String key : new String[] { "id", "project", "prostate", "province", "city", "town", "zpnum", "userpic" }) {
					item.put(key, text(other.get(key)));
				}
				list.add(item);
			}
		}
		return list;
	}

	/** The newest news, at most DETAIL_ROWS: {id, title, PDate, source, readnum}. */
	private static List<Map<String, Object>> news(Store store) {
		return store.table("news").stream()
				.sorted(Comparator.comparing((Map<String, Object> row) -> text(row.get("PDate"))).reversed())
				.limit(DETAIL_ROWS)
				.map(row -> {
					Map<String, Object> item = new LinkedHashMap<>();
					for (String key : new String[] { "id", "title", "PDate", "source", "readnum" }) {
						item.put(key, text(row.get(key)));
					}
					return item;
				})
				.collect(Collectors.toList());
	}

	/** "a,b," as [{name:a},{name:b}] */
	private static List<Map<String, Object>> names(Object value) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String name : text(value).split(",")) {
			if (!name.trim().isEmpty()) {
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("name", name.trim());
				list.add(item);
			}
		}
		return list;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}
}
