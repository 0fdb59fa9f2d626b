/*
 * The host runner (the start): it does the BPM platform's part for this app and no more. Run
 * from stubs/ with a seed SQL file: reads platform.properties, creates the platform tables
 * (schema.sql) and the app's BO tables when missing, runs the seed, and serves the portal URL:
 * /r/jd calls the @Mapping method named by cmd, /r/df sends a file of the document store (DC).
 */
package host;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.compress.utils.IOUtils;

import com.actionsoft.bpms.server.DispatcherRequest;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.bind.annotation.Controller;
import com.actionsoft.bpms.server.bind.annotation.Mapping;
import com.actionsoft.bpms.server.conf.server.AWSServerConf;
import com.actionsoft.bpms.server.fs.DCContext;
import com.actionsoft.bpms.server.fs.dc.DCProfileManager;
import com.actionsoft.bpms.server.fs.dc.DCUtil;
import com.actionsoft.bpms.util.DBSql;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HostRunner {

	private static final String APP_ID = "com.jalmevik.user.apps.coe.pal.output.zd";
	public static final String INSTALL_DIR = "../apps/install/" + APP_ID + "/";

	private static final Map<String, Method> MAPPINGS = new HashMap<>();

	public static void main(String[] args) throws Exception {
		initDatabase(args.length > 0 ? args[0] : null);
		URI portal = new URI(AWSServerConf.getProperty("portal.url"));
		HttpServer server = HttpServer.create(new InetSocketAddress(portal.getHost(), portal.getPort()), 0);
		server.createContext(portal.getPath() + "/r/jd", HostRunner::command);
		server.createContext(portal.getPath() + "/r/df", HostRunner::download);
		server.start();
		System.out.println("serving " + portal + " (commands: " + mappings().keySet() + ")");
	}

	/** Creates the platform and BO tables when missing, then runs the seed file (if any). */
	public static void initDatabase(String seedFile) {
		runScript("schema.sql");
		runScript(INSTALL_DIR + "bo.sql");
		if (seedFile != null) {
			runScript(seedFile);
		}
	}

	private static void runScript(String file) {
		DBSql.update("RUNSCRIPT FROM '" + file.replace("'", "''") + "' CHARSET 'UTF-8'");
	}

	/** Calls the @Mapping method named cmd, as the user of the sid parameter. */
	public static String dispatch(String cmd, Map<String, String> params) throws Exception {
		Method method = mappings().get(cmd);
		if (method == null) {
			throw new IllegalArgumentException("no such cmd: " + cmd);
		}
		if (params.get("sid") == null) {
			throw new IllegalArgumentException("no session: sid is missing");
		}
		UserContext me = UserContext.fromSessionId(params.get("sid"));
		DispatcherRequest.setUserContext(me);
		Parameter[] parameters = method.getParameters();
		Object[] args = new Object[parameters.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = parameters[i].getType() == UserContext.class ? me : params.get(parameters[i].getName());
		}
		try {
			return String.valueOf(method.invoke(method.getDeclaringClass().newInstance(), args));
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}

	/** The @Mapping methods of the app's @Controller classes, found on the class path. */
	private static synchronized Map<String, Method> mappings() throws Exception {
		if (MAPPINGS.isEmpty()) {
			for (URL url : Collections.list(HostRunner.class.getClassLoader().getResources("com/jalmevik"))) {
				Path root = Paths.get(url.toURI()).getParent().getParent();
				try (Stream<Path> files = Files.walk(root.resolve("com/jalmevik"))) {
					for (Iterator<Path> it = files.filter(f -> f.toString().endsWith(".class")).iterator(); it.hasNext();) {
						String name = root.relativize(it.next()).toString().replace(File.separatorChar, '.');
						Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()));
						for (Method method : type.isAnnotationPresent(Controller.class) ? type.getMethods() : new Method[0]) {
							if (method.isAnnotationPresent(Mapping.class)) {
								MAPPINGS.put(method.getAnnotation(Mapping.class).value(), method);
							}
						}
					}
				}
			}
		}
		return MAPPINGS;
	}

	private static void command(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = params(exchange);
			reply(exchange, 200, "text/plain; charset=UTF-8", dispatch(params.get("cmd"), params).getBytes(StandardCharsets.UTF_8));
		} catch (Exception | Error e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void download(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		DCContext dc = new DCContext(null, DCProfileManager.getDCProfile(p.get("appId"), p.get("profile")), p.get("appId"),
				p.get("group"), p.get("file"), p.get("name"));
		try (InputStream in = DCUtil.decryptFile(dc)) {
			if (in == null) {
				reply(exchange, 404, "text/plain; charset=UTF-8", dc.getDCMessage().getMessage().getBytes(StandardCharsets.UTF_8));
				return;
			}
			exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(dc.getFileName(), "UTF-8").replace("+", "%20"));
			reply(exchange, 200, "application/octet-stream", IOUtils.toByteArray(in));
		}
	}

	/** The query's and a form body's parameters. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String body = new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8);
		for (String query : new String[] { exchange.getRequestURI().getRawQuery(), body }) {
			for (String pair : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
