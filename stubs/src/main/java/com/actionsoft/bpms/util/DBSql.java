/*
 * Stand-in for the BPM platform's SQL helper: JDBC on the database named by the jdbc.url
 * setting, values always bound as parameters.
 */
package com.actionsoft.bpms.util;

import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.server.conf.server.AWSServerConf;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DBSql {

	private static Connection open() throws SQLException {
		return DriverManager.getConnection(AWSServerConf.getProperty("jdbc.url"));
	}

	public static List<RowMap> getMaps(String sql, Object... args) {
		List<RowMap> rows = new ArrayList<>();
		try (Connection conn = open(); PreparedStatement ps = prepare(conn, sql, args); ResultSet rs = ps.executeQuery()) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				RowMap row = new RowMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	/** The first row, or null when there is none. */
	public static RowMap getMap(String sql, Object... args) {
		List<RowMap> rows = getMaps(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The first column of the first row, "" when there is no row or the value is null. */
	public static String getString(String sql, Object... args) {
		RowMap row = getMap(sql, args);
		return row == null || row.isEmpty() ? "" : row.getString(row.keySet().iterator().next());
	}

	public static int update(String sql, Object... args) {
		try (Connection conn = open(); PreparedStatement ps = prepare(conn, sql, args)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static PreparedStatement prepare(Connection conn, String sql, Object[] args) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; args != null && i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}
}
