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
					|| Store.text(row.get("province")).contains(district) || Store.text(row.get("city")).contains(district))
					&& (auth < 0 || auth > 2 || Store.number(row.get("authtype")) == auth)
					&& (object < 1 || object > 2 || Store.text(row.get("FType")).contains(String.valueOf(object)))
					&& (price < 1 || price > 4 || inBand(row, price, object)));
			return StandInServer.ok(page(rows, request.getInt("page", 1)));
		});
		server.on("jizhang/detail.shtml", request -> {
			Map<String, Object> row = store.first("jizhang", "id", request.get("id"));
			if (row == null) {
				return StandInServer.fail();
			}
			Map<String, Object> detail = Store.texts(row, "nickname", "sex", "authtype", "credit", "exper", "servernum",
					"birthday", "readnum", "fans", "goodnum", "FType", "DXLowprice", "DYLowprice", "JXLowprice", "JYLowprice",
					"SArea", "servercon", "introinfo", "code", "JPay", "userpic");
			detail.put("province", Store.place(row));
			List<Map<String, Object>> comments = store.where("comment",
					c -> "jizhang".equals(c.get("type")) && Store.text(row.get("id")).equals(Store.text(c.get("pid"))));
			detail.put("HGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 3).count()));
			detail.put("ZGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 2).count()));
			detail.put("CGrade", String.valueOf(comments.stream().filter(c -> Store.number(c.get("grade")) == 1).count()));
			detail.put("isGz", followed(store, Store.text(row.get("id")), request.get("userid")) ? 1 : 0);
			detail.put("ex", store.where("jizhang_extra", "pid", row.get("id")).stream()
					.sorted(Comparator.comparing(e -> Store.number(e.get("orders"))))
					.map(e -> Store.texts(e, "orders", "extra", "etype", "price", "eitem")).collect(Collectors.toList()));
			detail.put("comment", ZhaomuDetailApi.comments(store, "jizhang", Store.text(row.get("id")), "CContent", "CDate", ""));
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
		List<Map<String, Object>> list = rows.stream().map(row -> Store.texts(row, "id", "userid", "nickname", "sex",
				"authtype", "province", "city", "town", "exper", "FType", "DXLowprice", "JXLowprice", "servernum", "fans",
				"goodnum", "readnum", "userpic", "credit")).collect(Collectors.toList());
		return Store.page(list, page, PAGE_SIZE);
	}

	/** The lowest monthly price of a service the accountant offers (only the chosen one, if any) lies in the band. */
	private static boolean inBand(Map<String, Object> row, int band, int object) {
		int[] from = { 0, 0, 300, 600, 1000 };
		int[] to = { 0, 300, 600, 1000, Integer.MAX_VALUE };
		return prices(row, object).stream().anyMatch(p -> p >= from[band] && p < to[band]);
	}

	/**
	 * The lowest monthly prices of the services the accountant offers (FType digits: 1 代理记账, 2 兼职会计),
	 * only that of service object when it is 1 or 2.
	 */
	static List<Integer> prices(Map<String, Object> row, int object) {
		String types = Store.text(row.get("FType"));
		List<Integer> prices = new ArrayList<>();
		if (types.contains("1") && object != 2) {
			prices.add(Store.number(row.get("DXLowprice")));
		}
		if (types.contains("2") && object != 1) {
			prices.add(Store.number(row.get("JXLowprice")));
		}
		return prices;
	}

	private static boolean followed(Store store, String id, String userid) {
		return !store.where("guanzhu", f -> "jizhang".equals(f.get("type")) && id.equals(Store.text(f.get("pid")))
				&& userid.equals(Store.text(f.get("userid")))).isEmpty();
	}

	/** The time now, to the second, as the accountants' tables keep it. */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
