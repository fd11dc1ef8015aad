package standin;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: recruitments (团队招募, table zhaomu, seeded from zhaomu.tsv, owner
 * "userid"), their list, filter and keyword search, each row carrying its project updates (table
 * zhaomu_dynamic, pid = zhaomu id, newest first), and the applications to them (table
 * zhaomu_employ: pid = zhaomu id, userid = applicant).
 */
public final class ZhaomuApi {

	static final int PAGE_SIZE = 10;

	private ZhaomuApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("zhaomu/getData.shtml", request -> list(store, request, row -> true));
		// "全部" / "全国" leave a criterion out; direction and zpObject are one of the row's
		// comma-separated labels, address the start of its province, proState its state
		server.on("zhaomu/getCriteriaData.shtml", request -> {
			String direction = request.get("direction");
			String zpObject = request.get("zpObject");
			String address = request.get("address");
			String proState = request.get("proState");
			return list(store, request, row -> (direction.isEmpty() || "全部".equals(direction) || Store.labels(row.get("proDirection")).contains(direction))
					&& (zpObject.isEmpty() || "全部".equals(zpObject) || Store.labels(row.get("zpobject")).contains(zpObject))
					&& (address.isEmpty() || "全国".equals(address) || Store.text(row.get("province")).startsWith(address))
					&& (proState.isEmpty() || "全部".equals(proState) || proState.equals(row.get("prostate"))));
		});
		server.on("zhaomu/getSearchData.shtml", request -> {
			String keyword = request.get("keyword").trim();
			return list(store, request, row -> {
				if (keyword.isEmpty()) {
					return false;
				}
				for (String key : new String[] { "project", "proinfo", "proDirection", "zpobject", "prostate", "province",
						"city", "town", "zptreat", "zprequ", "position" }) {
					if (Store.text(row.get(key)).contains(keyword)) {
						return true;
					}
				}
				return false;
			});
		});
		// an application (应聘) of userid to recruitment pid
		server.on("zhaomu/empolySave.shtml", request -> {
			if (store.first("zhaomu", "id", request.get("pid")) == null || store.first("users", "userid", request.get("userid")) == null
					|| request.get("workinfo").trim().isEmpty() || request.get("contact").trim().isEmpty()
					|| request.get("getname").trim().isEmpty()) {
				return StandInServer.fail();
			}
			Map<String, Object> employ = new LinkedHashMap<>();
			for (String key : new String[] { "pid", "userid", "workinfo", "getname", "contact", "methods", "supply" }) {
				employ.put(key, request.get(key));
			}
			employ.put("GDate", Store.now());
			employ.put("state", "0");
			store.insert("zhaomu_employ", employ);
			return StandInServer.ok("");
		});
	}

	/** One page of the matching recruitments, newest first: {"rows", "totalPage", "totalCount"}. */
	private static Map<String, Object> list(Store store, Request request, Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> rows = Store.newest(store.where("zhaomu", test), "BDate").stream()
				.map(row -> row(store, row))
				.collect(Collectors.toList());
		return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
	}

	/** A list row: the recruitment's fields, its number of applications and its updates. */
	static Map<String, Object> row(Store store, Map<String, Object> zhaomu) {
		Map<String, Object> row = Store.texts(zhaomu, "id", "project", "zptreat", "userpic", "proinfo", "province", "city",
				"town", "prostate");
		for (String key : new String[] { "zpnum", "ZState", "readnum", "goodnum" }) {
			row.put(key, Store.number(zhaomu.get(key)));
		}
		row.put("getnum", store.where("zhaomu_employ", "pid", zhaomu.get("id")).size());
		row.put("dynamic", dynamics(store, zhaomu.get("id")));
		return row;
	}

	/** The updates of recruitment pid, newest first, every value as text. */
	static List<Map<String, Object>> dynamics(Store store, Object pid) {
		return store.where("zhaomu_dynamic", "pid", pid).stream()
				.sorted(Comparator.comparing((Map<String, Object> row) -> Store.text(row.get("ddate"))).reversed())
				.map(dynamic -> Store.texts(dynamic, "id", "pid", "userid", "content", "imagepic", "imagenum", "readnum",
						"commentnum", "goodnum", "ddate"))
				.collect(Collectors.toList());
	}

	/** A recruitment as other details list it (related recruitments), every value as text. */
	static Map<String, Object> summary(Map<String, Object> zhaomu) {
		return Store.texts(zhaomu, "id", "project", "prostate", "province", "city", "town", "zpnum", "userpic");
	}
}
