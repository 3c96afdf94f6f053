package com.runqian.report4.dataset;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class Row {

	private final Object[] data;

	Row(int colCount) {
		data = new Object[colCount];
	}

	/** Columns are numbered from 1; a column the data set lacks throws. */
	public void setData(int col, Object value) {
		data[col - 1] = value;
	}

	public Object getData(int col) {
		return data[col - 1];
	}
}
