package com.runqian.base4.util;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class ReportError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ReportError(String message, Throwable cause) {
		super(message, cause);
	}
}
