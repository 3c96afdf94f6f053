/*
 * Checks the query tasks of task.xml: an HQL list whose conditions depend on which parameter keys
 * are present, statements built from text inside dynamic elements, paging by limit and page,
 * native SQL with column names and a skip count, rows mapped to beans, and full-text search before
 * and after reindexing. The items q-a, q-b and q-c, with quantities 0, 5 and 10, are saved once
 * for the class.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.run;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnelio.engine.example.Item;
import com.solnelio.engine.wrapper.model.Msg;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.solnelio.engine.common.WebConfig;

/** HQL with dynamic elements, native SQL and full-text search through the tasks of task.xml. */
public class QueryTaskTest {

	@BeforeClass
	public static void items() throws Exception {
		run("saveItem", "item", item("q-a", 0));
		run("saveItem", "item", item("q-b", 5));
		run("saveItem", "item", item("q-c", 10));
	}

	/**
	 * Collects one column from each row, since these tasks return their rows as Object arrays.
	 */
	private static List<Object> names(Msg msg, int column) {
		List<Object> names = new ArrayList<Object>();
		for (Object row : msg.getLvalue()) {
			names.add(((Object[]) row)[column]);
		}
		return names;
	}

	/**
	 * Runs listItems and renders the names in column 1 as text such as [q-a, q-b].
	 */
	private static String names(Object... keysAndValues) throws Exception {
		return names(run("listItems", keysAndValues), 1).toString();
	}

	@Test
	public void hqlListAddsOnlyTheConditionsWhoseKeysAreGiven() throws Exception {
		Msg msg = run("listItems", "minQuantity", 0, "page", 1, "prefix", "q-%");
		assertArrayEquals(new Object[] { "id", "name", "quantity" }, msg.getCvalue());
		assertEquals("[q-a, q-b, q-c]", names(msg, 1).toString());
		// Adding name narrows the list to that item, and stocked=yes drops q-a, whose quantity is
		// 0.
		assertEquals("[q-b]", names("minQuantity", 0, "page", 1, "prefix", "q-%", "name", "q-b"));
		assertEquals("[q-b, q-c]", names("minQuantity", 0, "page", 1, "prefix", "q-%", "stocked", "yes"));
		// Neither stocked=no nor a null name adds a condition here, so all three items remain.
		assertEquals("[q-a, q-b, q-c]", names("minQuantity", 0, "page", 1, "prefix", "q-%", "stocked", "no", "name", null));
		// minQuantity 6 leaves only q-c, quantity 10.
		assertEquals("[q-c]", names("minQuantity", 6, "page", 1, "prefix", "q-%"));
		// With an empty prefix, the name condition alone selects q-c.
		assertEquals("[q-c]", names("minQuantity", 0, "page", 1, "prefix", "", "name", "q-c"));
	}

	@Test
	public void cdataAndTextDirectlyInADynamicElementBuildTheStatement() throws Exception {
		assertEquals("[q-a]", names(run("below", "maxQuantity", 5), 1).toString());
		assertEquals("[q-b, q-c]", names(run("stockedNamed", "prefix", "q-%"), 1).toString());
	}

	@Test
	public void hqlListWithoutItsRequiredKeyFails() throws Exception {
		try {
			// Leaving out minQuantity must make the task throw a RuntimeException.
			run("listItems", "page", 1, "prefix", "q-%");
			fail("minQuantity must be given");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void hqlListPagesByLimitAndPage() throws Exception {
		// limit 2 gives two rows per page, so page 2 holds only the third; limit and page given as
		// strings work as well as numbers.
		assertEquals("[q-a, q-b]", names("minQuantity", 0, "prefix", "q-%", "limit", 2, "page", 1));
		assertEquals("[q-c]", names("minQuantity", 0, "prefix", "q-%", "limit", "2", "page", "2"));
	}

	@Test
	public void nativeSelectGivesRowsAndSkipsTheFirstOnes() throws Exception {
		// The native statement reports column names in upper case, unlike the HQL list.
		Msg msg = run("itemTable", "minQuantity", 5);
		assertArrayEquals(new Object[] { "ID", "NAME", "QUANTITY" }, msg.getCvalue());
		assertTrue(names(msg, 1).containsAll(java.util.Arrays.asList("q-b", "q-c")));
		// first=1 skips one row, so the count drops by exactly one.
		assertEquals(msg.getLvalue().size() - 1, run("itemTable", "minQuantity", 5, "first", 1).getLvalue().size());
	}

	@Test
	public void toBeanGivesItems() throws Exception {
		Item found = (Item) run("findByName", "name", "q-b").getLvalue().get(0);
		assertEquals(5, found.getQuantity());
		assertEquals(32, found.getId().length());
	}

	@Test
	public void fullTextSearchFindsWhatTheIndexHoldsAfterReindexing() throws Exception {
		DataSource ds = (DataSource) WebConfig.getBean("engineDataSource");
		Connection conn = ds.getConnection();
		try {
			conn.createStatement().executeUpdate(
					"insert into Item (id, name, quantity) values ('0123456789abcdef0123456789abcdef', 'quokka plain', 1)");
		} finally {
			conn.close();
		}
		// A row inserted directly through JDBC is not in the index, so search misses it until
		// reindex runs.
		assertTrue(run("search", "keyword", "quokka").getLvalue().isEmpty());
		run("reindex");
		// This item is saved after reindexing, yet both quokka items are found, so saveItem
		// indexes what it saves.
		run("saveItem", "item", item("quokka empty", 0));

		List hits = run("search", "keyword", "quokka").getLvalue();
		assertEquals(2, hits.size());
		assertTrue(hits.get(0) instanceof Item);
		List stocked = run("searchStocked", "keyword", "quokka").getLvalue();
		// searchStocked keeps quokka plain, quantity 1, and drops quokka empty, quantity 0.
		assertEquals(1, stocked.size());
		assertEquals("quokka plain", ((Item) stocked.get(0)).getName());
		assertEquals("[]", run("searchStocked", "keyword", "wombat").getLvalue().toString());
	}
}
