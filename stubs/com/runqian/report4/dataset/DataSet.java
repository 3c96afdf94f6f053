package com.runqian.report4.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial report engine, which no registry serves: only the members that the
 * engine's report package and its report page call.
 */
public class DataSet {

	private final String name;
	private final List<String> colNames = new ArrayList<String>();
	private final List<Row> rows = new ArrayList<Row>();

	public DataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addCol(String colName) {
		colNames.add(colName);
	}

	public String[] getColNames() {
		return colNames.toArray(new String[0]);
	}

	/** A new row has a cell for each column added so far. */
	public Row addRow() {
		Row row = new Row(colNames.size());
		rows.add(row);
		return row;
	}

	public int getRowCount() {
		return rows.size();
	}

	/** Rows are numbered from 1. */
	public Row getRow(int i) {
		return rows.get(i - 1);
	}
}
