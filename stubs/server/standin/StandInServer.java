package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The backend stand-in: the app's server can't be had, so this small HTTP server answers its
 * requests on this machine. The app reaches it through http.proxyHost/http.proxyPort, so it gets
 * the app's absolute URLs and answers by path: /platform_app/&lt;area&gt;/&lt;name&gt;.shtml with
 * JSON computed from what it holds (see Store), any other path with a stored or seeded file.
 * Run: java standin.StandInServer &lt;port&gt; [data folder, default stubs/data]
 */
public class StandInServer {

	public interface Api {
		Object handle(Request request) throws Exception;
	}

	public final Store store;
	private final Map<String, Api> apis = new HashMap<>();

	public StandInServer(Path dataDir) {
		store = new Store(dataDir.toAbsolutePath().normalize());
		AccountApi.register(this);
		SupportApi.register(this);
		NewsApi.register(this);
		MessageApi.register(this);
		JizhangApi.register(this);
		ZhaomuApi.register(this);
		ZhaomuDetailApi.register(this);
	}

	/** Answers POST /platform_app/&lt;path&gt;, e.g. "userBase/login.shtml". */
	public void on(String path, Api api) {
		apis.put("/platform_app/" + path, api);
	}

	/** {"success": true, "msg": payload as JSON text} */
	public static Map<String, Object> ok(Object payload) {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", true);
		reply.put("msg", payload instanceof String ? payload : Json.write(payload));
		return reply;
	}

	/** {"success": false} */
	public static Map<String, Object> fail() {
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("success", false);
		return reply;
	}

	public int start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Api api = apis.get(path);
			if (api != null) {
				Request request = new Request(exchange.getRequestURI().getRawQuery(),
						exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
				send(exchange, 200, "application/json;charset=UTF-8",
						Json.write(api.handle(request)).getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] file = store.file(path);
				if (file == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Path.of(args.length > 1 ? args[1] : "stubs/data"));
		int port = server.start(Integer.parseInt(args[0]));
		System.out.println("Stand-in server on 127.0.0.1:" + port
				+ "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
	}
}
