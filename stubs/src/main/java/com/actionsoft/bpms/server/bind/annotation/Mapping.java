/*
 * Stand-in for the BPM platform's binding of a command name (cmd) to a controller method.
 */
package com.actionsoft.bpms.server.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Mapping {
	String value();
}
