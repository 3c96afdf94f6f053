package com.runqian.report4.usermodel;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class DataSetConfig {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
