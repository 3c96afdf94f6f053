package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.run;
import static org.junit.Assert.assertEquals;

import com.solnelio.engine.example.Item;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;

import org.junit.Test;

public class PersistenceTaskTest {

	private List rows(String name) throws Exception {
		return run("findByName", "name", name).getLvalue();
	}

	@Test
	public void saveGivesANewItemAnIdAndUpdatesOneThatHasIt() throws Exception {
		Item item = item("p-save", 1);
		Msg msg = run("saveItem", "item", item);
		assertEquals(32, item.getId().length());
		assertEquals(item, msg.getOvalue());
		item.setQuantity(5);
		run("saveItem", "item", item);
		List rows = rows("p-save");
		assertEquals(1, rows.size());
		assertEquals(5, ((Item) rows.get(0)).getQuantity());
	}
}
