/*
 * Stand-in for the BPM platform's request dispatcher: the user of the request on this thread,
 * set by the host runner.
 */
package com.actionsoft.bpms.server;

public class DispatcherRequest {

	private static final ThreadLocal<UserContext> USER = new ThreadLocal<>();

	public static UserContext getUserContext() {
		return USER.get();
	}

	public static void setUserContext(UserContext uc) {
		USER.set(uc);
	}
}
