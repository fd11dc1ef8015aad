package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: accountants (找会计, table jizhang, seeded from jizhang.tsv, with
 * their extra services in jizhang_extra: pid = jizhang id, orders, extra, etype, price, eitem), the
 * paged list and its filter, the detail (follow state, grades and comments of type "jizhang"),
 * likes, follows (table guanzhu) and service applications (table jizhang_employ).
 */
public final class JizhangApi {

	static final int PAGE_SIZE = 10;

	private JizhangApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("jizhang/getData.shtml", request -> StandInServer.ok(page(store.table("jizhang"), request.getInt("page", 1))));
		// district "全国" = any; price 1..4 = the bands 300以下 / 300-600 / 600-1000 / 1000以上, 5 = any;
		// auth 0..2 = authtype, 3 = any; object 1 代理记账 / 2 兼职会计 (FType holds the digits), 3 = any
		server.on("jizhang/getCriteriaData.shtml", request -> {
			String district = request.get("district");
			int price = request.getInt("price", 5);
			int auth = request.getInt("auth", 3);
			int object = request.getInt("object", 3);
			List<Map<String, Object>> rows = store.where("jizhang", row -> (district.isEmpty() || "全国".equals(district)
					|| text(row.get("province")).contains(district) || text(row.get("city")).contains(district))
					&& (auth < 0 || auth > 2 || Store.number(row.get("authtype")) == auth)
					&& (object < 1 || object > 2 || text(row.get("FType")).contains(String.valueOf(object)))
					&& (price < 1 || price > 4 || inBand(row, price, object)));
			return StandInServer.ok(page(rows, request.getInt("page", 1)));
		});
		server.on("jizhang/detail.shtml", request -> {
			Map<String, Object> row = store.first("jizhang", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			Map<String, Object> detail = new LinkedHashMap<>();
			for (String key : new String[] { "nickname", "sex", "authtype", "credit", "exper", "servernum", "birthday",
					"readnum", "fans", "goodnum", "FType", "DXLowprice", "DYLowprice", "JXLowprice", "JYLowprice",
					"SArea", "servercon", "introinfo", "code", "JPay", "userpic" }) {
				detail.put(key, text(row.get(key)));
			}
			detail.put("province", place(row));
			List<Map<String, Object>> comments = store.where("comment",
					c -> "jizhang".equals(c.get("type")) && text(row.get("id")).equals(text(c.get("pid"))));
			detail.put("HGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 3).count()));
			detail.put("ZGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 2).count()));
			detail.put("CGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 1).count()));
			detail.put("isGz", followed(store, text(row.get("id")), request.get("userid")) ? 1 : 0);
			List<Map<String, Object>> ex = new ArrayList<>();
			store.where("jizhang_extra", "pid", row.get("id")).stream()
					.sorted(Comparator.comparing(e -> Store.number(e.get("orders")))).forEach(e -> {
						Map<String, Object> item = new LinkedHashMap<>();
						for (String key : new String[] { "orders", "extra", "etype", "price", "eitem" }) {
							item.put(key, text(e.get(key)));
						}
						ex.add(item);
					});
			detail.put("ex", ex);
			List<Map<String, Object>> list = new ArrayList<>();
			for (int i = comments.size() - 1; i >= 0; i--) {
				Map<String, Object> c = comments.get(i);
				Map<String, Object> user = store.first("users", "userid", c.get("userid"));
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("id", text(c.get("id")));
				item.put("CContent", text(c.get("CContent")));
				item.put("nickname", user == null ? "" : text(user.get("nickname")));
				item.put("CDate", text(c.get("CDate")));
				item.put("userpic", user == null ? "" : text(user.get("userpic")));
				list.add(item);
			}
			detail.put("comment", list);
			return StandInServer.ok(detail);
		});
		// g = the new like count, r = the read count, as the app counts them
		server.on("jizhang/goodnum.shtml", request -> {
			Map<String, Object> row = store.first("jizhang", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			row.put("goodnum", String.valueOf(request.getInt("g", Store.number(row.get("goodnum")))));
			row.put("readnum", String.valueOf(request.getInt("r", Store.number(row.get("readnum")))));
			return StandInServer.ok("");
		});
		server.on("guanzhu/save.shtml", request -> {
			Map<String, Object> row = store.first("jizhang", "id", request.get("id"));
			if (row == null || request.get("userid").isEmpty()) {
				return StandInServer.fail();
			}
			if (!followed(store, request.get("id"), request.get("userid"))) {
				Map<String, Object> follow = new LinkedHashMap<>();
				follow.put("pid", request.get("id"));
				follow.put("type", request.get("type"));
				follow.put("userid", request.get("userid"));
				follow.put("GDate", now());
				store.insert("guanzhu", follow);
				Store.increment(row, "fans");
			}
			return StandInServer.ok("");
		});
		server.on("jizhang/saveEmploy.shtml", request -> {
			Map<String, Object> row = store.first("jizhang", "id", request.get("pid"));
			if (row == null || request.get("userid").isEmpty() || request.get("workinfo").isEmpty()
					|| request.get("getname").isEmpty() || request.get("contact").isEmpty()) {
				return StandInServer.fail();
			}
			Map<String, Object> employ = new LinkedHashMap<>();
			for (String key : new String[] { "pid", "userid", "workinfo", "getname", "contact" }) {
				employ.put(key, request.get(key));
			}
			employ.put("getdate", now());
			employ.put("stopser", "0");
			store.insert("jizhang_employ", employ);
			Store.increment(row, "servernum");
			return StandInServer.ok("");
		});
	}

	/** One page of list rows, in the order of the table. */
	private static Map<String, Object> page(List<Map<String, Object>> rows, int page) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> row : rows) {
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : new String[] { "id", "userid", "nickname", "sex", "authtype", "province", "city", "town",
					"exper", "FType", "DXLowprice", "JXLowprice", "servernum", "fans", "goodnum", "readnum", "userpic",
					"credit" }) {
				item.put(key, text(row.get(key)));
			}
			list.add(item);
		}
		return Store.page(list, page, PAGE_SIZE);
	}

	/** The lowest monthly price of a service the accountant offers (only the chosen one, if any) lies in the band. */
	private static boolean inBand(Map<String, Object> row, int band, int object) {
		String types = text(row.get("FType"));
		List<Integer> prices = new ArrayList<>();
		if (types.contains("1") && object != 2) {
			prices.add(Store.number(row.get("DXLowprice")));
		}
		if (types.contains("2") && object != 1) {
			prices.add(Store.number(row.get("JXLowprice")));
		}
		int[] from = { 0, 0, 300, 600, 1000 };
		int[] to = { 0, 300, 600, 1000, Integer.MAX_VALUE };
		return prices.stream().anyMatch(p -> p >= from[band] && p < to[band]);
	}

	private static boolean followed(Store store, String id, String userid) {
		return !store.where("guanzhu", f -> "jizhang".equals(f.get("type")) && id.equals(text(f.get("pid")))
				&& userid.equals(text(f.get("userid")))).isEmpty();
	}

	/** Province, city and town as one text, the city left out when it is the province. */
	private static String place(Map<String, Object> row) {
		String province = text(row.get("province"));
		String city = text(row.get("city"));
		return (province.equals(city) ? province : province + city) + text(row.get("town"));
	}

	static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
