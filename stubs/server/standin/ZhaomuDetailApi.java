package standin;

import java.util.ArrayList;
import java.util.Comparator;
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
			if (!saveComment(store, "zhaomu", request, "CContent", "CDate")) {
				return StandInServer.fail();
			}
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
			if (zhaomu == null || !Store.text(zhaomu.get("userid")).equals(request.get("userid"))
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
			dynamic.put("ddate", Store.now());
			store.insert("zhaomu_dynamic", dynamic);
			return StandInServer.ok("");
		});
	}

	/** The detail object ZhaomuDetailActivity reads. */
	static Map<String, Object> detail(Store store, Map<String, Object> row) {
		Map<String, Object> detail = Store.texts(row, "id", "userid", "userpic", "project", "prostate", "province", "zpnum",
				"nickname", "birthday", "sex", "exper", "goodnum", "readnum", "BDate", "proDirection", "fundsfrom", "zpobject",
				"methods", "zprequ", "proinfo", "introinfo", "teaminfo", "teamnum", "kp", "bkp", "cy", "sy", "zptreat");
		// the publisher as the accounts hold them
		Map<String, Object> user = store.first("users", "userid", row.get("userid"));
		if (user != null) {
			detail.putAll(Store.texts(user, "nickname", "sex", "userpic"));
		}
		Map<String, Object> info = store.first("userinfo", "userid", row.get("userid"));
		if (info != null) {
			detail.putAll(Store.texts(info, "birthday", "exper"));
		}
		for (String key : new String[] { "sex", "exper", "goodnum", "readnum", "kp", "bkp", "cy", "sy" }) {
			detail.put(key, Store.number(detail.get(key)));
		}
		detail.put("getnum", store.where("zhaomu_employ", "pid", row.get("id")).size());
		detail.put("position", Store.names(row.get("position")));
		detail.put("trait", Store.names(row.get("trait")));
		detail.put("comment", comments(store, Store.text(row.get("id"))).stream().limit(DETAIL_ROWS).collect(Collectors.toList()));
		detail.put("zhaomu", related(store, row));
		detail.put("news", news(store));
		detail.put("dynamic", ZhaomuApi.dynamics(store, row.get("id")).stream().limit(DETAIL_ROWS).collect(Collectors.toList()));
		return detail;
	}

	/** The comments on recruitment pid, newest first: {id, CContent, nickname, CDate, userpic}. */
	static List<Map<String, Object>> comments(Store store, String pid) {
		return comments(store, "zhaomu", pid, "CContent", "CDate", "游客");
	}

	/**
	 * The comments of a type ("zhaomu", "support", "jizhang") on item pid, newest first, under the keys
	 * that type keeps them: {id, text key, nickname (guest for an unknown user), date key, userpic}.
	 */
	static List<Map<String, Object>> comments(Store store, String type, String pid, String content, String date,
			String guest) {
		List<Map<String, Object>> rows = store.where("comment",
				row -> type.equals(row.get("type")) && pid.equals(Store.text(row.get("pid"))));
		List<Map<String, Object>> list = new ArrayList<>();
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> row = rows.get(i);
			Map<String, Object> user = store.first("users", "userid", row.get("userid"));
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("id", Store.text(row.get("id")));
			item.put(content, Store.text(row.get(content)));
			item.put("nickname", user == null ? guest : Store.text(user.get("nickname")));
			item.put(date, Store.text(row.get(date)));
			item.put("userpic", user == null ? "" : Store.text(user.get("userpic")));
			list.add(item);
		}
		return list;
	}

	/**
	 * Keeps the content the user sent on item id of table type as a comment of that type, under the text
	 * and date keys that type keeps; false when there is no such item or no content.
	 */
	static boolean saveComment(Store store, String type, Request request, String content, String date) {
		if (store.first(type, "id", request.get("id")) == null || request.get("content").trim().isEmpty()) {
			return false;
		}
		Map<String, Object> comment = new LinkedHashMap<>();
		comment.put("type", type);
		comment.put("pid", request.get("id"));
		comment.put("userid", request.get("userid"));
		comment.put(content, request.get("content"));
		comment.put(date, Store.now());
		store.insert("comment", comment);
		return true;
	}

	/** Other recruitments in one of the row's directions (proDirection labels), at most DETAIL_ROWS. */
	private static List<Map<String, Object>> related(Store store, Map<String, Object> row) {
		List<String> directions = Store.labels(row.get("proDirection"));
		return store.table("zhaomu").stream()
				.filter(other -> !Store.text(other.get("id")).equals(Store.text(row.get("id")))
						&& Store.labels(other.get("proDirection")).stream().anyMatch(directions::contains))
				.limit(DETAIL_ROWS).map(ZhaomuApi::summary).collect(Collectors.toList());
	}

	/** The newest news, at most DETAIL_ROWS: {id, title, PDate, source, readnum}. */
	private static List<Map<String, Object>> news(Store store) {
		return store.table("news").stream()
				.sorted(Comparator.comparing((Map<String, Object> row) -> Store.text(row.get("PDate"))).reversed())
				.limit(DETAIL_ROWS)
				.map(row -> Store.texts(row, "id", "title", "PDate", "source", "readnum"))
				.collect(Collectors.toList());
	}
}
