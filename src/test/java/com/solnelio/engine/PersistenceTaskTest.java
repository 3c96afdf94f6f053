/*
 * Runs the persistence tasks of task.xml through TaskCalls.run and checks the outcome by reading
 * items back by name. Each test uses its own name, so rows left by other tests do not disturb the
 * counts. The rule checked throughout: an item without an id gets a 32-character id on its first
 * save, and a later call with that id changes the existing row instead of adding another.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.named;
import static com.solnelio.engine.TaskCalls.quantities;
import static com.solnelio.engine.TaskCalls.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnelio.engine.example.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The persistence actions of task.xml, with the 32-character id rule. */
public class PersistenceTaskTest {

	@Test
	public void saveGivesANewItemAnIdAndUpdatesOneThatHasIt() throws Exception {
		Item item = item("p-save", 1);
		// The saved object itself comes back in ovalue, and its id is set on that same instance.
		assertSame(item, run("saveItem", "item", item).getOvalue());
		assertEquals(32, item.getId().length());
		item.setQuantity(5);
		run("saveItem", "item", item);
		// One row after two saves shows the second save updated the row rather than inserting a
		// new one.
		List<Item> rows = named("p-save");
		assertEquals(1, rows.size());
		assertEquals(5, rows.get(0).getQuantity());
	}

	@Test
	public void saveOrUpdateAndMergeFollowTheSameRule() throws Exception {
		Item item = item("p-sou", 1);
		run("saveOrUpdateItem", "item", item);
		assertEquals(32, item.getId().length());
		item.setQuantity(2);
		run("saveOrUpdateItem", "item", item);
		Item merged = item("p-merge", 1);
		run("mergeItem", "item", merged);
		assertEquals(32, merged.getId().length());
		merged.setQuantity(3);
		run("mergeItem", "item", merged);
		// Each name still has one row, holding the quantity from its second call.
		assertEquals(2, named("p-sou").get(0).getQuantity());
		assertEquals(3, named("p-merge").get(0).getQuantity());
	}

	@Test
	public void updateAndDeleteOneItem() throws Exception {
		Item item = item("p-upd", 1);
		run("saveItem", "item", item);
		item.setQuantity(9);
		run("updateItem", "item", item);
		assertEquals(9, named("p-upd").get(0).getQuantity());
		run("deleteItem", "item", item);
		assertTrue(named("p-upd").isEmpty());
	}

	@Test
	public void listsSaveNewItemsAndUpdateTheOthers() throws Exception {
		Item old = item("p-list", 1);
		run("saveItem", "item", old);
		old.setQuantity(7);
		Item added = item("p-list", 2);
		// old already has an id and is updated to 7, while added has none and is inserted, so the
		// sorted quantities are 2 and 7.
		run("saveItems", "items", new ArrayList<Item>(Arrays.asList(old, added)));
		assertEquals(32, added.getId().length());
		assertEquals(Arrays.asList(2, 7), quantities("p-list"));

		old.setQuantity(8);
		run("updateItems", "items", new ArrayList<Item>(Arrays.asList(old)));
		added.setQuantity(3);
		// updateItems sets old to 8 and saveOrUpdateItems sets added to 3, giving 3 and 8.
		run("saveOrUpdateItems", "items", new ArrayList<Item>(Arrays.asList(added)));
		assertEquals(Arrays.asList(3, 8), quantities("p-list"));

		old.setQuantity(9);
		Item third = item("p-list", 4);
		// old is updated to 9 and third is inserted with a new id; added keeps its 3, so the
		// result is 3, 4 and 9.
		run("mergeItems", "items", new ArrayList<Item>(Arrays.asList(old, third)));
		assertEquals(32, third.getId().length());
		assertEquals(Arrays.asList(3, 4, 9), quantities("p-list"));

		run("deleteItems", "items", new ArrayList<Item>(Arrays.asList(old, added, third)));
		assertTrue(named("p-list").isEmpty());
	}
}
