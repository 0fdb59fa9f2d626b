/*
 * Stand-in for the BPM platform's SDK: settings, process instances, BO tables as SQL, and the
 * console log.
 */
package com.actionsoft.sdk.local;

import com.actionsoft.bpms.bo.engine.BO;
import com.actionsoft.bpms.bpmn.engine.model.run.delegate.ProcessInstance;
import com.actionsoft.bpms.commons.database.RowMap;
import com.actionsoft.bpms.server.conf.server.AWSServerConf;
import com.actionsoft.bpms.util.DBSql;
import com.actionsoft.bpms.util.UUIDGener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SDK {

	public static ConfAPI getConfAPI() {
		return new ConfAPI();
	}

	public static AppAPI getAppAPI() {
		return new AppAPI();
	}

	public static ProcessAPI getProcessAPI() {
		return new ProcessAPI();
	}

	public static BOAPI getBOAPI() {
		return new BOAPI();
	}

	public static LogAPI getLogAPI() {
		return new LogAPI();
	}

	public static class ConfAPI {
		public String getPortalUrl() {
			return AWSServerConf.getProperty("portal.url");
		}
	}

	public static class AppAPI {
		/** The setting appId.key, or def when it is not set. */
		public boolean getPropertyBooleanValue(String appId, String key, boolean def) {
			String value = AWSServerConf.getProperty(appId + "." + key);
			return value == null ? def : Boolean.parseBoolean(value.trim());
		}
	}

	public static class ProcessAPI {
		/** A new instance id; the process itself is not run. */
		public ProcessInstance createBOProcessInstance(String processDefId, String uid, String title) {
			return new ProcessInstance(UUIDGener.getUUID());
		}
	}

	public static class LogAPI {
		public void consoleInfo(String message) {
			System.out.println(message);
		}
	}

	public static class BOAPI {
		public BOQuery query(String boName) {
			return new BOQuery(boName);
		}

		/** Inserts the row with a new ID and the bind id, and gives the ID. */
		public String create(String boName, BO bo, String bindId, String uid) {
			bo.set("ID", UUIDGener.getUUID());
			bo.set("BINDID", bindId);
			DBSql.update("INSERT INTO " + boName + " (" + String.join(",", bo.keySet()) + ") VALUES ("
					+ String.join(",", Collections.nCopies(bo.size(), "?")) + ")", bo.values().toArray());
			return bo.getId();
		}

		/** Updates the row of the BO's ID with its other values. */
		public int update(String boName, BO bo) {
			List<String> sets = new ArrayList<>();
			List<Object> args = new ArrayList<>();
			for (Map.Entry<String, Object> e : bo.entrySet()) {
				if (!"ID".equals(e.getKey())) {
					sets.add(e.getKey() + "=?");
					args.add(e.getValue());
				}
			}
			args.add(bo.getId());
			return DBSql.update("UPDATE " + boName + " SET " + String.join(",", sets) + " WHERE ID=?", args.toArray());
		}
	}

	public static class BOQuery {
		private final String boName;
		private final List<String> conditions = new ArrayList<>();
		private final List<Object> args = new ArrayList<>();

		BOQuery(String boName) {
			this.boName = boName;
		}

		/** condition is a column and operator, such as "PALID=". */
		public BOQuery addQuery(String condition, Object value) {
			conditions.add(condition + "?");
			args.add(value);
			return this;
		}

		/** The first matching row, or null. */
		public BO detail() {
			String where = conditions.isEmpty() ? "" : " WHERE " + String.join(" AND ", conditions);
			RowMap row = DBSql.getMap("SELECT * FROM " + boName + where, args.toArray());
			if (row == null) {
				return null;
			}
			BO bo = new BO();
			bo.putAll(row);
			return bo;
		}
	}
}
