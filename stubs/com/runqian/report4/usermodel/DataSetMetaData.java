package com.runqian.report4.usermodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class DataSetMetaData {

	private final List<DataSetConfig> configs = new ArrayList<DataSetConfig>();

	public void addDataSetConfig(DataSetConfig config) {
		configs.add(config);
	}

	public int getDataSetConfigCount() {
		return configs.size();
	}

	public DataSetConfig getDataSetConfig(int i) {
		return configs.get(i);
	}
}
