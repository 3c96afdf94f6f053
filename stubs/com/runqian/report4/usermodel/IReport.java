package com.runqian.report4.usermodel;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public interface IReport {

	DataSetMetaData getDataSetMetaData();
}
