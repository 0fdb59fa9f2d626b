/*
 * Stand-in for the BPM platform's process instance: only its id is used.
 */
package com.actionsoft.bpms.bpmn.engine.model.run.delegate;

public class ProcessInstance {

	private final String id;

	public ProcessInstance(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
