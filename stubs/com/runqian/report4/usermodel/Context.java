package com.runqian.report4.usermodel;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class Context {

	private Map paramMap = new HashMap();
	private HttpSession httpSession;

	/** The report's parameters; the flag is accepted and not used. */
	public Map getParamMap(boolean flag) {
		return paramMap;
	}

	public void setParamMap(Map paramMap) {
		this.paramMap = paramMap;
	}

	public HttpSession getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}
}
