/*
 * Stand-in for the BPM platform's output log: writes to the console.
 */
package com.actionsoft.apps.coe.pal.pal.output.extend;

public class GenerLogExd {

	public void info(String message) {
		System.out.println(message);
	}
}
