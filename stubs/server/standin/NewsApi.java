package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: news (创业资讯, table news, seeded from news.tsv) with their body
 * blocks (table news_body: pid = news id, orders, pic = image path or the word "pic" for none,
 * content), the paged list, the detail with related news and recruitments. Images are served
 * under /platform_ht, where the app looks for them.
 */
public final class NewsApi {

	static final int PAGE_SIZE = 5;
	static final int RELATED = 3;

	private NewsApi() {
	}

	static void register(StandInServer server) {
		Store store = server.store;
		server.on("news/getData.shtml", request -> {
			List<Map<String, Object>> rows = Store.newest(store.table("news"), "PDate").stream().map(NewsApi::row)
					.collect(Collectors.toList());
			return StandInServer.ok(Store.page(rows, request.getInt("page", 1), PAGE_SIZE));
		});
		server.on("news/detail.shtml", request -> {
			Map<String, Object> news = store.first("news", "id", request.get("id"));
			if (news == null) {
				return StandInServer.fail();
			}
			Store.increment(news, "readnum");
			Map<String, Object> detail = new LinkedHashMap<>();
			detail.put("list", store.where("news_body", "pid", news.get("id")).stream()
					.sorted(Comparator.comparing(row -> Store.number(row.get("orders"))))
					.map(row -> Store.texts(row, "pic", "content")).collect(Collectors.toList()));
			detail.put("news", relatedNews(store, Store.text(news.get("category")), news.get("id")));
			detail.put("zhaomu", relatedZhaomu(store, Store.text(news.get("category"))));
			return StandInServer.ok(detail);
		});
	}

	private static Map<String, Object> row(Map<String, Object> news) {
		Map<String, Object> row = Store.texts(news, "id", "title", "subhead", "category", "PDate", "source", "pic");
		for (String key : new String[] { "goodnum", "readnum", "commnum" }) {
			row.put(key, Store.number(news.get(key)));
		}
		return row;
	}

	/** Up to three news, those of the category first, then the newest; never the one excluded. */
	static List<Map<String, Object>> relatedNews(Store store, String category, Object exclude) {
		List<Map<String, Object>> rows = Store.newest(store.table("news"), "PDate").stream()
				.filter(row -> !String.valueOf(row.get("id")).equals(String.valueOf(exclude)))
				.sorted(Comparator.comparing(row -> category.equals(row.get("category")) ? 0 : 1))
				.limit(RELATED).collect(Collectors.toList());
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> news : rows) {
			Map<String, Object> item = Store.texts(news, "id", "title", "PDate", "source");
			item.put("readnum", Store.number(news.get("readnum")));
			list.add(item);
		}
		return list;
	}

	/** Up to three recruitments (table zhaomu), those whose proDirection names the direction first, then the newest. */
	static List<Map<String, Object>> relatedZhaomu(Store store, String direction) {
		return store.table("zhaomu").stream()
				.sorted(Comparator.comparing((Map<String, Object> row) -> Store.text(row.get("BDate"))).reversed())
				.sorted(Comparator.comparing(row -> Arrays.asList(Store.text(row.get("proDirection")).split(",")).contains(direction) ? 0 : 1))
				.limit(RELATED).map(ZhaomuApi::summary).collect(Collectors.toList());
	}
}
