/*
 * Stand-in for the BPM platform's signed-in user. Sign-in is not rebuilt: the session id is the
 * user's id.
 */
package com.actionsoft.bpms.server;

public class UserContext {

	private final String uid;

	private UserContext(String uid) {
		this.uid = uid;
	}

	public static UserContext fromSessionId(String sid) {
		return new UserContext(sid);
	}

	public String getUID() {
		return uid;
	}
}
