/*
 * Tests the report data set classes: ReportTaskDataSet turning a task's result into a DataSet, the
 * fill helpers inherited from CustomDefinitionDataSet, the separation of the sql argument from the
 * other data set arguments, and ReportDataSetUtil's search of a folder tree for report files that
 * use a class. Small builders create the config, context and row lists each test needs, and a
 * temporary folder holds the report files.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.params;
import static com.solnelio.engine.TaskCalls.run;
import static com.solnelio.engine.TaskCalls.session;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.runqian.base4.util.ReportError;
import com.runqian.report4.dataset.DataSet;
import com.runqian.report4.usermodel.Context;
import com.runqian.report4.usermodel.CustomDataSetConfig;
import com.runqian.report4.usermodel.DataSetConfig;
import com.solnelio.engine.report.CustomDefinitionDataSet;
import com.solnelio.engine.report.ReportDataSetUtil;
import com.solnelio.engine.report.ReportTaskDataSet;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Report data sets: ReportTaskDataSet, the fill helpers of CustomDefinitionDataSet, ReportDataSetUtil. */
public class ReportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Exists only to reach the inherited helper methods; its fetchDataSet returns null.
	 */
	private static final CustomDefinitionDataSet HELPERS = new CustomDefinitionDataSet() {
		@Override
		public DataSet fetchDataSet(Context ctx, DataSetConfig dsConfig, boolean bInput) {
			return null;
		}
	};

	/**
	 * Arguments alternate name and value: ("fetchClass", "itemTable") gives argNames [fetchClass]
	 * and argValue [itemTable]. Integer division drops an odd trailing element.
	 */
	private static CustomDataSetConfig config(String factory, String... namesAndValues) {
		CustomDataSetConfig config = new CustomDataSetConfig();
		config.setName("ds");
		config.setFactoryClass(factory);
		String[] names = new String[namesAndValues.length / 2];
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = namesAndValues[2 * i];
			values[i] = namesAndValues[2 * i + 1];
		}
		config.setArgNames(names);
		config.setArgValue(values);
		return config;
	}

	/**
	 * Parameters go in the param map, and the session starts with no attributes unless a test
	 * replaces it.
	 */
	private static Context context(Object... keysAndValues) {
		Context ctx = new Context();
		ctx.setParamMap(params(keysAndValues));
		ctx.setHttpSession(session(params()));
		return ctx;
	}

	private static List<Object> rows(Object[]... rows) {
		return new ArrayList<Object>(Arrays.asList((Object[]) rows));
	}

	/**
	 * DataSet rows and columns are read 1-based here, so column 2 of an item row is the name.
	 */
	private static List<Object> column(DataSet ds, int col) {
		List<Object> values = new ArrayList<Object>();
		for (int r = 1; r <= ds.getRowCount(); r++) {
			values.add(ds.getRow(r).getData(col));
		}
		return values;
	}

	@Test
	public void reportTaskDataSetGivesTheTasksRowsUnderItsColumns() throws Exception {
		// Quantities above 700000 keep items from other tests out of the itemTable result, leaving
		// r-one and r-two in that order.
		run("saveItem", "item", item("r-one", 700001));
		run("saveItem", "item", item("r-two", 700002));
		DataSet ds = new ReportTaskDataSet().createDataSet(context("minQuantity", 700000),
				config(ReportTaskDataSet.class.getName(), "fetchClass", "itemTable"), false);
		assertEquals("ds", ds.getName());
		assertArrayEquals(new String[] { "ID", "NAME", "QUANTITY" }, ds.getColNames());
		assertEquals(Arrays.asList("r-one", "r-two"), column(ds, 2));

		// With no request parameters, minQuantity is found among the session attributes instead.
		Context fromSession = context();
		fromSession.setHttpSession(session(params("minQuantity", 700000)));
		ds = new ReportTaskDataSet().createDataSet(fromSession, config(ReportTaskDataSet.class.getName(), "fetchClass", "itemTable"), false);
		assertEquals(Arrays.asList("r-one", "r-two"), column(ds, 2));
	}

	@Test
	public void dataSetWithoutFetchClassFails() {
		try {
			// Arguments without fetchClass make createDataSet throw ReportError.
			new ReportTaskDataSet().createDataSet(context(), config(ReportTaskDataSet.class.getName(), "sql", "x"), false);
			fail("no fetchClass");
		} catch (ReportError expected) {
		}
	}

	@Test
	public void fillHelpersAddSerialNumbersSequencesAndTotals() throws Exception {
		// With the flag true, the no column after name is filled with row numbers 1 and 2.
		DataSet ds = HELPERS.fillData("s", new Object[] { "name", "no" }, rows(new Object[] { "x" }, new Object[] { "y" }), true);
		assertEquals(Arrays.asList(1, 2), column(ds, 2));

		// Here the first row holds the column names and the rest are data, so only x remains as a
		// row.
		ds = HELPERS.fillData(rows(new Object[] { "name" }, new Object[] { "x" }), 3);
		assertArrayEquals(new String[] { "name" }, ds.getColNames());
		assertEquals(Arrays.asList("x"), column(ds, 1));

		// The expected seq counts up within consecutive equal codes: A, A, B gives 1, 2, 1, and
		// each null code gets 1.
		ds = HELPERS.fillDataAndGenerateSeq(1, 0, new Object[] { "code", "v", "seq" },
				rows(new Object[] { "A", 1 }, new Object[] { "A", 2 }, new Object[] { "B", 3 }, new Object[] { null, 4 }, new Object[] { null, 5 }));
		assertEquals(Arrays.asList(1, 2, 1, 1, 1), column(ds, 3));

		BigDecimal ten = BigDecimal.TEN;
		// Running totals per code: debits adds debit with null counted as zero (10, 10), and
		// credits adds credit (1, then 1 + 10 = 11).
		ds = HELPERS.fillDataForJeLj(1, 1, 2, new Object[] { "code", "debit", "credit", "debits", "credits" },
				rows(new Object[] { "A", ten, BigDecimal.ONE }, new Object[] { "A", null, ten }));
		assertEquals(Arrays.asList(ten, ten), column(ds, 4));
		assertEquals(Arrays.asList(BigDecimal.ONE, new BigDecimal(11)), column(ds, 5));

		// The first row names the columns, and total is a running sum of amount per code that also
		// takes the string 5: A gives 10 then 15, B gives 7, the null code 1.
		ds = HELPERS.fillData(0, 1, new int[] { 1 }, rows(new Object[] { "code", "amount", "total" },
				new Object[] { "A", 10, null }, new Object[] { "A", "5", null }, new Object[] { "B", 7, null }, new Object[] { null, 1, null }));
		assertEquals(Arrays.asList(new BigDecimal(10), new BigDecimal(15), new BigDecimal(7), BigDecimal.ONE), column(ds, 3));
	}

	@Test
	public void sqlArgumentsAreSplitFromTheOthers() {
		// The sql argument is taken out of the names, and the supplied values are reordered to the
		// remaining names: a gets 10, b gets 20.
		CustomDataSetConfig withSql = config("f", "sql", "select 1", "a", "1", "b", "2");
		assertArrayEquals(new String[] { "a", "b" }, HELPERS.getSqlParaNames(withSql));
		assertArrayEquals(new Object[] { 10, 20 }, HELPERS.getSqlParaValues(withSql, new Object[] { "b", "a" }, new Object[] { 20, 10 }));
		assertEquals("select 1", HELPERS.getSql(withSql));

		// Without an sql argument the names pass through unchanged and getSql gives null.
		CustomDefinitionDataSet other = new ReportTaskDataSet();
		CustomDataSetConfig withoutSql = config("f", "a", "1");
		assertArrayEquals(new String[] { "a" }, other.getSqlParaNames(withoutSql));
		assertArrayEquals(new Object[] { 10 }, other.getSqlParaValues(withoutSql, new Object[] { "a" }, new Object[] { 10 }));
		assertNull(other.getSql(withoutSql));
		// A name with no supplied value gets null: only b=20 is given, so a is null.
		assertArrayEquals(new Object[] { null, 20 },
				other.getSqlParaValues(config("f", "a", "1", "b", "2"), new Object[] { "b" }, new Object[] { 20 }));

		CustomDataSetConfig noArguments = config("f");
		// Null argument names give null rather than an empty array.
		noArguments.setArgNames(null);
		assertNull(new ReportTaskDataSet().getSqlParaNames(noArguments));
	}

	@Test
	public void reportFilesUsingAClassAreFoundInAFolderTree() throws Exception {
		File root = folder.getRoot();
		File sub = folder.newFolder("sub");
		// a.raq names my.Task through a fetchClass argument and b.raq names it directly in a
		// subfolder, while c.raq uses another class and d.txt is not a .raq file, so only a and b
		// match.
		write(new File(root, "a.raq"), "dataset one some.Factory\narg fetchClass=my.Task\n");
		write(new File(sub, "b.raq"), "dataset two my.Task\n");
		write(new File(root, "c.raq"), "dataset three some.Factory\narg fetchClass=other.Task\ndataset plain\n");
		write(new File(root, "d.txt"), "dataset four my.Task\n");
		List<String> found = new ArrayList<String>();
		new ReportDataSetUtil().getReportByDataSetClassName(root.getPath(), "my.Task", found);
		Collections.sort(found);
		// Each hit is recorded as the file path, a comma and space, then the file name.
		assertEquals(Arrays.asList(new File(root, "a.raq").getPath() + ", a.raq", new File(sub, "b.raq").getPath() + ", b.raq"), found);
	}

	@Test
	public void reportSearchRejectsMissingArguments() {
		ReportDataSetUtil util = new ReportDataSetUtil();
		// A null or empty root, a null or empty class name, and a null result list each make the
		// call throw.
		Object[][] bad = { { null, "c", new ArrayList<String>() }, { "", "c", new ArrayList<String>() },
				{ "r", null, new ArrayList<String>() }, { "r", "", new ArrayList<String>() }, { "r", "c", null } };
		for (Object[] args : bad) {
			try {
				util.getReportByDataSetClassName((String) args[0], (String) args[1], (List<String>) args[2]);
				fail(Arrays.toString(args));
			} catch (Exception expected) {
			}
		}
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}
}
