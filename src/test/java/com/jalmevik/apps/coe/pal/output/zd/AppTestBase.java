/*
 * Shared setup for the app's integration tests. startRunner boots the host once per JVM and uses
 * the portal.url property as its "already started" flag. Before each test, seed clears the
 * security flags, reloads the SQL seed, points dc.path at that test's temporary directory and
 * fills it with the example document center and the upload templates. The static helpers then send
 * controller commands through HostRunner.dispatch, download URLs, unpack zips and read one
 * database column.
 */
package com.jalmevik.apps.coe.pal.output.zd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.util.DBSql;
import com.alibaba.fastjson.JSONObject;

import host.HostRunner;

/**
 * Runs the host runner on a free port over an in-memory database; each test gets the example
 * seed and a fresh copy of the example DC (with the upload templates in their DC place).
 */
abstract class AppTestBase {

	static final String APP = "com.jalmevik.user.apps.coe.pal.output.zd";

	@TempDir
	Path dc;

	@BeforeAll
	static void startRunner() throws Exception {
		if (System.getProperty("portal.url") == null) {
			// Port 0 asks the OS for a free port. The socket is closed before the runner binds, so
			// the port is only free at the moment it is chosen.
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("portal.url", "http://localhost:" + socket.getLocalPort() + "/portal");
			}
			// DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive for the whole JVM rather
			// than dropping it when its last connection closes. MODE=MySQL makes H2 accept
			// MySQL-style SQL.
			System.setProperty("jdbc.url", "jdbc:h2:mem:pal;MODE=MySQL;DB_CLOSE_DELAY=-1");
			HostRunner.main(new String[0]);
		}
	}

	@BeforeEach
	void seed() throws IOException {
		// @TempDir gives each test a new directory, so dc.path has to be set again before every
		// test.
		System.setProperty("dc.path", dc.toString());
		// Clearing these flags stops a test that turns security on from affecting the tests that
		// run after it.
		System.clearProperty("security.high");
		System.clearProperty("security.file");
		HostRunner.initDatabase("example/seed.sql");
		Path example = Paths.get("example/doccenter");
		try (Stream<Path> files = Files.walk(example)) {
			// The stream is cast to Iterable so a plain loop can call copy. An IOException from
			// copy can then propagate, which a lambda passed to forEach could not do.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// The relative path is resolved as a string because it comes from another Path.
				// Copying this way keeps the example's directory layout under the temporary DC.
				copy(file, dc.resolve(example.relativize(file).toString()));
			}
		}
		Path templates = dc.resolve("com.actionsoft.apps.coe.pal/COE_Upfile/f9df56d7-a6b2-442c-9898-822619057493/obj_7ebfdb24f36e469cb841988cbda035c8");
		for (String name : new String[] { "制度文件模版.xlsx", "制度文件模版.xls", "ppt版本模板.pptx" }) {
			copy(Paths.get(HostRunner.INSTALL_DIR, name), templates.resolve(name));
		}
	}

	static void copy(Path from, Path to) throws IOException {
		Files.createDirectories(to.getParent());
		Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
	}

	/** The controller's answer to cmd (APP + "_" + cmd for the short names) as the user sid. */
	static JSONObject call(String cmd, String sid, String... params) throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("sid", sid);
		// params are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		// A command containing a dot is already a full name and is used as is. A short name such
		// as "downloadreport" becomes APP + "_downloadreport".
		return JSONObject.parseObject(HostRunner.dispatch(cmd.contains(".") ? cmd : APP + "_" + cmd, map));
	}

	static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return IOUtils.toByteArray(in);
		}
	}

	/** Entry name to content of the zip that the URL sends. */
	static Map<String, byte[]> unzip(String url) throws IOException {
		Map<String, byte[]> entries = new HashMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(fetch(url)))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				// getNextEntry positions the stream at the next entry, and toByteArray reads only
				// up to that entry's end.
				entries.put(e.getName(), IOUtils.toByteArray(in));
			}
		}
		return entries;
	}

	static List<String> column(String sql, String column, Object... args) {
		List<String> values = new ArrayList<>();
		for (RowMap row : DBSql.getMaps(sql, args)) {
			values.add(row.getString(column));
		}
		return values;
	}
}
