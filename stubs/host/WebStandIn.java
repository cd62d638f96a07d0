package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web servers that the app reaches, on https://127.0.0.1:443, to which
 * stubs/hosts maps their names: the app store's listing (/store/apps/details, with the
 * version published to it), the operator's CMS demo registration (/portal/user_registration)
 * and the balance page of an account (/balance?pin=, from the operator data).
 * Its certificate (target/web.jks, made by the build) is the JVM's trust store.
 */
public class WebStandIn {
	/** the version published to the store; null: none */
	public static volatile String publishedVersion;
	/** the data field of the last demo request */
	public static volatile JSONObject lastDemoRequest;
	/** the CMS's answer to the next demo request, as a test sets it; null: the CMS's own */
	public static volatile JSONObject demoAnswer;
	private static final Set<String> emails = new HashSet<String>();
	private static final Set<String> brands = new HashSet<String>();
	private static HttpsServer server;

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/web.jks"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", WebStandIn::handle);
		server.start();
	}

	/** The servers go down, until the next start */
	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if (path.equals("/store/apps/details") && publishedVersion != null) {
				send(ex, 200, "<html><body><h1>Ralverel Dialer</h1><div>Current Version</div>"
						+ "<div itemprop=\"softwareVersion\"> " + publishedVersion + " </div></body></html>");
			} else if (path.equals("/portal/user_registration") && ex.getRequestMethod().equals("POST")) {
				String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				JSONObject data = new JSONObject(URLDecoder.decode(form.substring(form.indexOf("data=") + 5), "UTF-8"));
				lastDemoRequest = data;
				send(ex, 200, (demoAnswer != null ? demoAnswer : register(data)).toString());
				demoAnswer = null;
			} else if (path.equals("/balance") && query != null && query.startsWith("pin=")) {
				String balance = ShadowCkslibrary.operator().getProperty("account." + query.substring(4) + ".balance");
				send(ex, balance == null ? 404 : 200, balance == null ? "no such account" : balance);
			} else {
				send(ex, 404, "not found");
			}
		} catch (Exception e) {
			try {
				send(ex, 500, e.toString());
			} catch (Exception ignored) {
			}
		}
	}

	private static synchronized JSONObject register(JSONObject data) throws Exception {
		String email = data.getJSONObject("userdetails").getString("email").toLowerCase();
		String brand = data.getJSONObject("demodetails").getString("dialer_name").toLowerCase();
		JSONObject answer = new JSONObject();
		if (emails.contains(email)) {
			answer.put("status", 8).put("message", "Email already registered");
		} else if (brands.contains(brand)) {
			answer.put("status", 2).put("message", "Brand name already in use");
		} else {
			emails.add(email);
			brands.add(brand);
			answer.put("status", 0).put("message", "Your demo account has been created");
		}
		return answer;
	}

	private static void send(HttpExchange ex, int code, String body) throws Exception {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
