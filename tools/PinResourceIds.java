/*
 * Reads the resource ids that an R.java file declares and the resources that a res folder defines,
 * then writes public.xml and ids.xml into an existing output folder. The arguments are, in order,
 * the R.java path, the res folder and the output folder. main calls readR first and then walks
 * each res subfolder. Values folders go through readValues, and every other folder contributes its
 * file names. The two maps are then joined in the output loops.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes public.xml and ids.xml into a values folder so that aapt gives each resource
 * that res/ defines the id R.java holds for it. Run as: java PinResourceIds.java R.java res out
 */
public class PinResourceIds {

	/**
	 * SECTION and FIELD match one line at a time, so a class header or a field split over two
	 * lines is not picked up.
	 */
	private static final Pattern SECTION = Pattern.compile("public static final class (\\w+)");
	private static final Pattern FIELD = Pattern.compile("public static final int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+)");
	private static final Pattern VALUE = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|attr|bool|integer|drawable|item)\\b([^>]*)>");
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]+)\"");
	private static final Pattern TYPE = Pattern.compile("\\btype=\"([^\"]+)\"");

	public static void main(String[] args) throws IOException {
		Map<String, Map<String, String>> ids = readR(Path.of(args[0]));
		Map<String, String> defined = new TreeMap<>();
		try (Stream<Path> dirs = Files.list(Path.of(args[1]))) {
			for (Path dir : (Iterable<Path>) dirs::iterator) {
				// The qualifier after the first dash is dropped, so drawable-hdpi and drawable
				// both give the type drawable, and the same name in each becomes a single key in
				// defined.
				String type = dir.getFileName().toString().split("-")[0];
				try (Stream<Path> files = Files.list(dir)) {
					for (Path file : (Iterable<Path>) files::iterator) {
						if (type.equals("values")) {
							readValues(file, defined);
						} else {
							// Strips the last extension and any .9 before it, so "btn.9.png" gives
							// "btn" and "main.xml" gives "main".
							String name = file.getFileName().toString().replaceFirst("(\\.9)?\\.[^.]+$", "");
							defined.put(type + "/" + name, name);
						}
					}
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder idx = new StringBuilder(pub);
		for (Map.Entry<String, String> e : defined.entrySet()) {
			String type = e.getKey().substring(0, e.getKey().indexOf('/'));
			// R.java writes dots in a name as underscores, so "Theme.App" is looked up as
			// Theme_App. A defined resource with no R.java field is left out.
			String id = ids.getOrDefault(type, Map.of()).get(e.getValue().replace('.', '_'));
			if (id != null) {
				pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"%s\"/>%n", type, e.getValue(), id));
			}
		}
		// Every field of R's id class is both declared in ids.xml and pinned in public.xml, even
		// when res never defines it.
		for (Map.Entry<String, String> e : ids.getOrDefault("id", Map.of()).entrySet()) {
			idx.append(String.format("  <item type=\"id\" name=\"%s\"/>%n", e.getKey()));
			pub.append(String.format("  <public type=\"id\" name=\"%s\" id=\"%s\"/>%n", e.getKey(), e.getValue()));
		}
		Path out = Path.of(args[2]);
		Files.writeString(out.resolve("public.xml"), pub + "</resources>\n", StandardCharsets.UTF_8);
		Files.writeString(out.resolve("ids.xml"), idx + "</resources>\n", StandardCharsets.UTF_8);
	}

	private static Map<String, Map<String, String>> readR(Path r) throws IOException {
		Map<String, Map<String, String>> ids = new LinkedHashMap<>();
		String section = null;
		for (String line : Files.readAllLines(r, StandardCharsets.UTF_8)) {
			// Each class header starts a new map. Fields before the first header are ignored
			// because section is still null.
			Matcher s = SECTION.matcher(line);
			if (s.find()) {
				section = s.group(1);
				ids.put(section, new TreeMap<>());
			}
			Matcher f = FIELD.matcher(line);
			if (section != null && f.find()) {
				ids.get(section).put(f.group(1), f.group(2));
			}
		}
		return ids;
	}

	private static void readValues(Path file, Map<String, String> defined) throws IOException {
		// Comments are removed first, so elements that are commented out are not counted.
		String xml = Files.readString(file, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
		Matcher m = VALUE.matcher(xml);
		List<String> found = new ArrayList<>();
		while (m.find()) {
			Matcher n = NAME.matcher(m.group(2));
			// Skips elements that have no name and names with a colon, such as framework
			// attributes.
			if (!n.find() || n.group(1).contains(":")) {
				continue;
			}
			String type = m.group(1);
			if (type.equals("item")) {
				Matcher t = TYPE.matcher(m.group(2));
				if (!t.find()) {
					continue; // an item inside a style or array
				}
				type = t.group(1);
			} else if (type.endsWith("array")) {
				type = "array";
			}
			found.add(type + "/" + n.group(1));
		}
		for (String key : found) {
			// Keeps the name as written, dots included. main converts it only for the lookup, so
			// public.xml gets the resource name.
			defined.put(key, key.substring(key.indexOf('/') + 1));
		}
	}
}
