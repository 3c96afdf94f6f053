package com.runqian.report4.usermodel;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class CustomDataSetConfig extends DataSetConfig {

	private String factoryClass;
	private String[] argNames;
	private String[] argValue;

	public String getFactoryClass() {
		return factoryClass;
	}

	public void setFactoryClass(String factoryClass) {
		this.factoryClass = factoryClass;
	}

	public String[] getArgNames() {
		return argNames;
	}

	public void setArgNames(String[] argNames) {
		this.argNames = argNames;
	}

	public String[] getArgValue() {
		return argValue;
	}

	public void setArgValue(String[] argValue) {
		this.argValue = argValue;
	}
}
