package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Part of the backend stand-in: the data it holds in memory. Each table is a list of rows; a table
 * that has a file data/&lt;table&gt;.tsv (a header line, then one row per line) starts from it, others
 * start empty and fill with what the app posts. Uploaded files are kept by their served path. Also the
 * ways of reading rows that the Apis share.
 */
public class Store {

	private final Path dataDir;
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 1000;

	public Store(Path dataDir) {
		this.dataDir = dataDir;
	}

	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<>();
			Path seed = dataDir.resolve(name + ".tsv");
			if (Files.isRegularFile(seed)) {
				try {
					List<String> lines = Files.readAllLines(seed, StandardCharsets.UTF_8);
					String[] header = lines.get(0).split("\t", -1);
					for (String line : lines.subList(1, lines.size())) {
						if (line.isEmpty()) {
							continue;
						}
						String[] cells = line.split("\t", -1);
						Map<String, Object> row = new LinkedHashMap<>();
						for (int i = 0; i < header.length; i++) {
							row.put(header[i], i < cells.length ? cells[i] : "");
						}
						rows.add(row);
					}
				} catch (IOException e) {
					throw new IllegalStateException("cannot read " + seed, e);
				}
			}
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row, giving it a new "id" when it has none. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		if (!row.containsKey("id")) {
			row.put("id", String.valueOf(nextId++));
		}
		table(table).add(row);
		return row;
	}

	public List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> test) {
		return table(table).stream().filter(test).collect(Collectors.toList());
	}

	public List<Map<String, Object>> where(String table, String field, Object value) {
		return where(table, row -> String.valueOf(value).equals(String.valueOf(row.get(field))));
	}

	/** The first row whose field holds the value, or null. */
	public Map<String, Object> first(String table, String field, Object value) {
		List<Map<String, Object>> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds one to a numeric field and returns the new count. */
	public static int increment(Map<String, Object> row, String field) {
		int count = number(row.get(field)) + 1;
		row.put(field, String.valueOf(count));
		return count;
	}

	public static int number(Object value) {
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A value as text, "" for none. */
	static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** The given fields of the row, each as text, in that order. */
	static Map<String, Object> texts(Map<String, Object> row, String... fields) {
		Map<String, Object> item = new LinkedHashMap<>();
		for (String field : fields) {
			item.put(field, text(row.get(field)));
		}
		return item;
	}

	/** The rows sorted by a date field (then id), newest first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String dateField) {
		return rows.stream()
				.sorted(Comparator.comparing((Map<String, Object> row) -> text(row.get(dateField)))
						.thenComparing(row -> number(row.get("id"))).reversed())
				.collect(Collectors.toList());
	}

	/** The labels of a comma-separated list such as "a,b,", trimmed, empty ones left out. */
	static List<String> labels(Object value) {
		List<String> labels = new ArrayList<>();
		for (String label : text(value).split(",")) {
			if (!label.trim().isEmpty()) {
				labels.add(label.trim());
			}
		}
		return labels;
	}

	/** "a,b," as [{name:a},{name:b}] */
	static List<Map<String, Object>> names(Object value) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String label : labels(value)) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("name", label);
			list.add(item);
		}
		return list;
	}

	/** Province, city and town as one text, the city left out when it repeats the province. */
	static String place(Map<String, Object> row) {
		String province = text(row.get("province"));
		String city = text(row.get("city"));
		return province + (city.equals(province) ? "" : city) + text(row.get("town"));
	}

	/** The time now, to the minute: "yyyy-MM-dd HH:mm". */
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/** Keeps an uploaded file and returns the path it is served under. */
	public synchronized String saveFile(String folder, String filename, byte[] data) {
		String name = (nextId++) + "_" + filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "/resources/upload/" + folder + "/" + name;
		files.put(path, data);
		return path;
	}

	/** An uploaded file, else a file under data/ with that path, else null. */
	public synchronized byte[] file(String path) throws IOException {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		Path file = dataDir.resolve(path.substring(1)).normalize();
		return file.startsWith(dataDir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	/** One page (1-based, pageSize rows) of the rows: {"rows", "totalPage", "totalCount"}. */
	public static Map<String, Object> page(List<? extends Map<String, Object>> rows, int page, int pageSize) {
		int totalPage = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
		int from = Math.min(rows.size(), (Math.max(page, 1) - 1) * pageSize);
		Map<String, Object> result = new LinkedHashMap<>();
		result.put("rows", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
		result.put("totalPage", totalPage);
		result.put("totalCount", rows.size());
		return result;
	}
}
