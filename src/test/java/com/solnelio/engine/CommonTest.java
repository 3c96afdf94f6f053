/*
 * Exercises three helpers directly, outside any task: JosqlQuery over an in-memory list of three
 * items, EhcacheWrapper on the taskCache cache, and Connect against an in-memory H2 database. The
 * JoSQL cases also fix the failure mode: an unparseable query gives an empty list, null or an
 * empty map instead of an exception.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnelio.engine.cache.EhcacheWrapper;
import com.solnelio.engine.common.Connect;
import com.solnelio.engine.common.JosqlQuery;
import com.solnelio.engine.example.Item;
import com.solnelio.engine.wrapper.model.Msg;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** JosqlQuery, EhcacheWrapper and Connect. */
public class CommonTest {

	private static final String ITEM = Item.class.getName();

	/**
	 * The assertions refer to items by position: index 0 is b/5, index 1 is a/1, index 2 is b/2.
	 */
	private final List<Item> items = Arrays.asList(item("b", 5), item("a", 1), item("b", 2));

	@Test
	public void josqlQueriesACollection() {
		// quantity > 1 keeps b/5 and b/2, and ordering by quantity puts index 2 (2) before index 0
		// (5).
		List<Item> found = JosqlQuery.getJosqlResult("SELECT * FROM " + ITEM + " WHERE quantity > 1 ORDER BY quantity", items);
		assertEquals(Arrays.asList(items.get(2), items.get(0)), found);
		// Group keys are lists of the grouped values, so the key [b] maps to the two b items.
		Map<List, List> groups = JosqlQuery.getJosqlGroupResult(items, "SELECT * FROM " + ITEM + " GROUP BY name");
		assertEquals(2, groups.get(Arrays.asList("b")).size());
		// In descending order the test expects the first row, index 0 with quantity 5; no match
		// gives null.
		assertSame(items.get(0), JosqlQuery.getJosqlObject("SELECT * FROM " + ITEM + " ORDER BY quantity DESC", items));
		assertNull(JosqlQuery.getJosqlObject("SELECT * FROM " + ITEM + " WHERE quantity > 9", items));
	}

	@Test
	public void josqlQueryThatDoesNotParseGivesNoRows() {
		assertTrue(JosqlQuery.getJosqlResult("not a query", items).isEmpty());
		assertNull(JosqlQuery.getJosqlObject("not a query", items));
		assertTrue(JosqlQuery.getJosqlGroupResult(items, "not a query").isEmpty());
	}

	@Test
	public void ehcacheWrapperPutsGetsAndRemoves() {
		EhcacheWrapper<String, Msg> cache = new EhcacheWrapper<String, Msg>("taskCache");
		Msg msg = new Msg();
		cache.put("key", msg);
		assertSame(msg, cache.get("key"));
		cache.remove("key");
		assertNull(cache.get("key"));
	}

	@Test
	public void connectOpensAJdbcConnectionOrGivesNull() throws Exception {
		Connection conn = new Connect().getConnection("org.h2.Driver", "jdbc:h2:mem:connect", "sa", "");
		try {
			assertTrue(conn.isValid(1));
		} finally {
			conn.close();
		}
		// An unknown driver class makes getConnection return null instead of throwing.
		assertNull(new Connect().getConnection("no.such.Driver", "jdbc:h2:mem:connect", "sa", ""));
	}
}
