/*
 * Extends IOException, so code catching IOException around /proc reads also catches it.
 */
package com.jaredrummler.android.processes.models;

import java.io.IOException;

/**
 * Thrown when a process's entries under /proc cannot be read.
 */
public class ProcessException extends IOException {
	public ProcessException(String message) {
		super(message);
	}
}
