/*
 * Stand-in for the BPM platform's base of web actions: holds the user of the request.
 */
package com.actionsoft.bpms.commons.mvc.view;

import com.actionsoft.bpms.server.UserContext;

public class ActionWeb {

	private final UserContext context;

	public ActionWeb(UserContext context) {
		this.context = context;
	}

	public UserContext getContext() {
		return context;
	}
}
