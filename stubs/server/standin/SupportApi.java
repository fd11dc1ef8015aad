package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: partner posts (创业伙伴, table support, seeded from support.tsv; the
 * poster's nickname, sex and head come from users), their list, filter and search, the detail with
 * its comments (table comment, type "support") and related recruitments and news, likes, and the
 * invitations sent to a poster (table support_employ: pid = support id, userid = sender).
 */
public final class SupportApi {

	static final int PAGE_SIZE = 5;
	/** treat columns of table support, in the order the app numbers them (orders 1..5) */
	static final String[] TREAT = { "gq", "qq", "xc", "fl", "qt" };
	static final String[] TREAT_NAME = { "股权", "期权", "薪酬", "福利", "其它" };

	private SupportApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("support/getData.shtml", request -> list(store, request, row -> true));
		server.on("support/getCriteriaData.shtml", request -> {
			String direction = request.get("direction");
			String speciality = request.get("speciality");
			String address = request.get("address");
			return list(store, request, row -> (direction.isEmpty() || "全部".equals(direction) || direction.equals(row.get("direction")))
					&& (speciality.isEmpty() || "全部".equals(speciality) || speciality.equals(row.get("speciality")))
					&& (address.isEmpty() || "全国".equals(address) || address.equals(row.get("province"))));
		});
		server.on("support/getSearchData.shtml", request -> {
			String keyword = request.get("keyword").trim();
			return list(store, request, row -> {
				Map<String, Object> user = AccountApi.user(store, row.get("userid"));
				for (Object value : new Object[] { user.get("nickname"), row.get("direction"), row.get("speciality"),
						row.get("province"), row.get("organ"), row.get("introinfo"), row.get("description"), row.get("tag") }) {
					if (value != null && String.valueOf(value).contains(keyword)) {
						return true;
					}
				}
				return false;
			});
		});
		server.on("support/detail.shtml", request -> {
			Map<String, Object> row = store.first("support", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			Store.increment(row, "readnum");
			Map<String, Object> detail = summary(store, row);
			Map<String, Object> user = AccountApi.user(store, row.get("userid"));
			detail.put("getnum", String.valueOf(store.where("support_employ", "pid", row.get("id")).size()));
			detail.put("goodnum", String.valueOf(Store.number(row.get("goodnum"))));
			detail.put("readnum", String.valueOf(Store.number(row.get("readnum"))));
			detail.put("birthday", Store.text(row.get("birthday")));
			detail.put("userpic", Store.text(user.get("userpic")));
			detail.putAll(Store.texts(row, "bdate", "introinfo", "description", "condition", "supplement", "stype"));
			detail.put("tag1", Store.names(row.get("tag1")));
			detail.put("tag", Store.names(row.get("tag")));
			List<Map<String, Object>> treat = new ArrayList<>();
			for (int i = 0; i < TREAT.length; i++) {
				if (!Store.text(row.get(TREAT[i])).isEmpty()) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("orders", i + 1);
					item.put("detail", row.get(TREAT[i]));
					treat.add(item);
				}
			}
			detail.put("treat", treat);
			detail.put("comment", comments(store, String.valueOf(row.get("id"))));
			detail.put("zhaomu", NewsApi.relatedZhaomu(store, Store.text(row.get("direction"))));
			detail.put("news", NewsApi.relatedNews(store, Store.text(row.get("direction")), null));
			return StandInServer.ok(detail);
		});
		// the detail's like: one more "赞" for the post
		server.on("support/readnum.shtml", request -> {
			Map<String, Object> row = store.first("support", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			Store.increment(row, "goodnum");
			return StandInServer.ok("");
		});
		// keeps the comment, answers the post's whole comment list
		server.on("support/commentSave.shtml", request -> {
			if (!ZhaomuDetailApi.saveComment(store, "support", request, "content", "sdate")) {
				return StandInServer.fail();
			}
			return StandInServer.ok(comments(store, request.get("id")));
		});
		// an invitation (创业邀请) from userid to the poster of support pid
		server.on("support/empolySave.shtml", request -> {
			if (store.first("support", "id", request.get("pid")) == null || store.first("users", "userid", request.get("userid")) == null
					|| request.get("workinfo").isEmpty() || request.get("contact").isEmpty() || request.get("getname").isEmpty()) {
				return StandInServer.fail();
			}
			Map<String, Object> employ = new LinkedHashMap<>();
			for (String key : new String[] { "pid", "userid", "workinfo", "contact", "getname" }) {
				employ.put(key, request.get(key));
			}
			employ.put("sdate", Store.now());
			store.insert("support_employ", employ);
			return StandInServer.ok("");
		});
	}

	/** One page of the matching posts, newest first, as the list rows the app reads. */
	private static Map<String, Object> list(Store store, Request request, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> rows = Store.newest(store.where("support", test), "bdate").stream()
				.map(row -> summary(store, row)).collect(Collectors.toList());
		return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
	}

	/** The list row of a post: its own fields and its poster's. */
	private static Map<String, Object> summary(Store store, Map<String, Object> row) {
		Map<String, Object> user = AccountApi.user(store, row.get("userid"));
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("id", Store.text(row.get("id")));
		item.put("state", Store.number(row.get("state")));
		item.put("userid", Store.text(row.get("userid")));
		item.put("userpic", Store.text(user.get("userpic")));
		item.put("birthday", Store.number(row.get("birthday")));
		item.put("speciality", Store.text(row.get("speciality")));
		item.put("nickname", Store.text(user.get("nickname")));
		item.put("sex", Store.number(user.get("sex")));
		item.put("authtype", Store.number(row.get("authtype")));
		item.put("province", Store.text(row.get("province")));
		item.put("exper", Store.number(row.get("exper")));
		item.put("organ", Store.text(row.get("organ")));
		item.put("readnum", Store.number(row.get("readnum")));
		item.put("edutype", Store.text(row.get("edutype")));
		// 期望回报: the kinds of treat the post lists
		List<String> demand = new ArrayList<>();
		for (int i = 0; i < TREAT.length; i++) {
			if (!Store.text(row.get(TREAT[i])).isEmpty()) {
				demand.add(TREAT_NAME[i]);
			}
		}
		item.put("demand", String.join(",", demand));
		return item;
	}

	/** The comments on a post, newest first: {id, content, nickname, sdate, userpic}. */
	static List<Map<String, Object>> comments(Store store, String pid) {
		return ZhaomuDetailApi.comments(store, "support", pid, "content", "sdate", "游客");
	}

	/** The same comments under the keys CommentMoreActivity reads (comment/getData.shtml with type "support"). */
	static List<Map<String, Object>> moreComments(Store store, String pid) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> comment : comments(store, pid)) {
			Map<String, Object> item = new LinkedHashMap<>(comment);
			item.put("CContent", item.remove("content"));
			item.put("CDate", item.remove("sdate"));
			list.add(item);
		}
		return list;
	}
}
