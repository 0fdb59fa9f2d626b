/*
 * Stand-in for the BPM platform's document store (DC) address of one file:
 * dc.path/appId/profile/group/file/fileName.
 */
package com.actionsoft.bpms.server.fs;

import com.actionsoft.apps.resource.plugin.profile.DCPluginProfile;
import com.actionsoft.bpms.server.UserContext;
import com.actionsoft.bpms.server.conf.server.AWSServerConf;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DCContext {

	private final DCPluginProfile profile;
	private final String appId;
	private final String group;
	private final String file;
	private final String fileName;
	private DCMessage message;

	public DCContext(UserContext uc, DCPluginProfile profile, String appId, String group, String file, String fileName) {
		this.profile = profile;
		this.appId = appId;
		this.group = group;
		this.file = file;
		this.fileName = fileName;
	}

	/** The file's folder, ending with the separator. */
	public String getPath() {
		return AWSServerConf.getProperty("dc.path") + File.separator + appId + File.separator + profile.getName()
				+ File.separator + group + File.separator + file + File.separator;
	}

	public String getFilePath() {
		return getPath() + fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/** The relative URL that the host runner's /r/df serves this file under. */
	public String getDownloadURL() {
		return "./df?appId=" + encode(appId) + "&profile=" + encode(profile.getName()) + "&group=" + encode(group)
				+ "&file=" + encode(file) + "&name=" + encode(fileName);
	}

	public DCMessage getDCMessage() {
		return message;
	}

	public void setDCMessage(DCMessage message) {
		this.message = message;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static class DCMessage {
		private final String message;

		public DCMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}
	}
}
