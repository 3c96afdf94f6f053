/*
 * Exercises the engine's data access against two databases: the engine's own wrapper bean and a
 * second wrapper built from its own Spring context. Tests render SQL through SqlAdapter with the
 * engine's session factory. They run named workflow tasks over one or both wrappers, and fan calls
 * out on the fork-join pool with ClusterHibernate, which is given a method name and its arguments.
 * Rows in the second database are read back by plain JDBC. Each test filters by its own item name,
 * so its counts are not mixed with rows that other tests write.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.named;
import static com.solnelio.engine.TaskCalls.params;
import static com.solnelio.engine.TaskCalls.quantities;
import static com.solnelio.engine.TaskCalls.run;
import static org.junit.Assert.assertEquals;

import com.solnelio.engine.cluster.ClusterHibernate;
import com.solnelio.engine.common.Config;
import com.solnelio.engine.common.SqlAdapter;
import com.solnelio.engine.common.WebConfig;
import com.solnelio.engine.example.Item;
import com.solnelio.engine.workflow.WorkFlowTask;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** SqlAdapter, AdapterWapper's merges, exeSql of an action element, and tasks on several wrappers. */
public class WrapperTest {

	/**
	 * Set once in the class setup and shared by every test.
	 */
	private static IWrapper first;
	private static IWrapper second;
	private static DataSource secondData;

	@BeforeClass
	public static void secondDatabase() {
		first = (IWrapper) WebConfig.getBean("WrapperImpl");
		// A separate application context supplies the second wrapper and its data source, apart
		// from the engine's beans.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("/second-database.xml");
		second = (IWrapper) ctx.getBean("secondWrapper");
		secondData = (DataSource) ctx.getBean("secondDataSource");
	}

	/**
	 * Sorted ascending so the result can be compared with an ordered list; a name with no rows
	 * gives an empty list.
	 */
	private static List<Integer> quantitiesInSecond(String name) {
		return new JdbcTemplate(secondData).queryForList("select quantity from Item where name = ? order by quantity",
				Integer.class, name);
	}

	@Test
	public void sqlAdapterRendersTheDialectsFunctionsAndFallsBackForOthers() {
		SessionFactory f = (SessionFactory) WebConfig.getBean("engineSessionFactory");
		assertEquals("count(x)", SqlAdapter.count(f, "x"));
		assertEquals("max(x)", SqlAdapter.max(f, "x"));
		assertEquals("substring(a, 1, 2)", SqlAdapter.subString(f, "a", "1", "2"));
		assertEquals("coalesce(a, 0)", SqlAdapter.coalesce(f, "a", "0"));
		assertEquals("length(a)", SqlAdapter.length(f, "a"));
		assertEquals("cast(a as varchar(255))", SqlAdapter.cast(f, "a", "string"));
		assertEquals("extract(year from d)", SqlAdapter.year(f, "d"));
		assertEquals("extract(month from d)", SqlAdapter.month(f, "d"));
		assertEquals("extract(day from d)", SqlAdapter.extract(f, "day", "from", "d"));
		assertEquals("locate(a, b)", SqlAdapter.locate(f, "a", "b"));
		assertEquals("trim(a)", SqlAdapter.trim(f, "a"));

		// These expectations fix the dialect-specific forms: dateAdd drops its third argument,
		// while as, ifNull and ifExps return only their first argument.
		assertEquals("a&4", SqlAdapter.bitAnd(f, "a", "4"));
		assertEquals("next_day(a,b)", SqlAdapter.dateAdd(f, "a", "b", "c"));
		assertEquals("concat(a,b)", SqlAdapter.strConcat(f, "a", "b"));
		assertEquals("DATE_SUB(d, interval 3 DAY)", SqlAdapter.dateSub(f, "d", "3", "DAY"));
		assertEquals("x", SqlAdapter.as(f, "x"));
		assertEquals("a", SqlAdapter.ifNull(f, "a", "b"));
		assertEquals("a", SqlAdapter.ifExps(f, "a", "b", "c"));
	}

	/**
	 * Items are saved first, then changed through the mergeItem and mergeItems tasks on the
	 * wrappers from getWrapper(null). Commit on the first adapter runs before the read, which
	 * expects [10, 20].
	 */
	@Test
	public void adaptersMergeAndMergeList() throws Exception {
		Item one = item("f-merge", 1);
		Item two = item("f-merge", 2);
		run("saveItems", "items", new ArrayList<Item>(Arrays.asList(one, two)));
		WorkFlowTask wft = (WorkFlowTask) WebConfig.getBean("IWorkFlowTask");
		List<IWrapper> adapters = wft.getWrapper(null);
		one.setQuantity(10);
		wft.executeTaskWork("mergeItem", params("item", one), adapters);
		two.setQuantity(20);
		wft.executeTaskWork("mergeItems", params("items", new ArrayList<Item>(Arrays.asList(two))), adapters);
		adapters.get(0).commit();
		assertEquals(Arrays.asList(10, 20), quantities("f-merge"));
	}

	@Test
	public void fanOutRunsTheActionElementOnEveryWrapper() throws Exception {
		run("saveItem", "item", item("f-element", 1));
		Element action = new Element("action").setAttribute("type", "nSelect")
				.setText("select count(*) from Item where name = 'f-element'");
		// The action element's type and text are handed to exeSql on each wrapper in Config.list,
		// and one Msg per result comes back.
		List result = Config.fjpool.invoke(new ClusterHibernate(Config.list, action, params(), null, "exeSql", new Object[0]));
		assertEquals(1, result.size());
		// The single result's object value carries the count, 1 for the one saved row.
		assertEquals(1, ((Number) ((Msg) result.get(0)).getOvalue()).intValue());
	}

	@Test
	public void taskWithTwoWrappersSavesANewItemInBothDatabases() throws Exception {
		WorkFlowTask wft = (WorkFlowTask) WebConfig.getBean("IWorkFlowTask");
		// The task map is generated before tasks are run with an explicit wrapper list.
		wft.generateTaskMap();
		Item item = item("f-two", 1);
		wft.executeTaskWork("saveItem", params("item", item), Arrays.asList(first, second));
		wft.executeTaskWork("saveItems", params("items", new ArrayList<Item>(Arrays.asList(item("f-two", 2)))),
				Arrays.asList(first, second));
		// Each task ran on both wrappers, so f-two has two rows in each database: one from
		// saveItem and one from saveItems.
		assertEquals(2, named("f-two").size());
		assertEquals(2, quantitiesInSecond("f-two").size());
	}

	@Test
	public void fanOutSavesANewItemInEveryDatabase() throws Exception {
		List<IWrapper> wrappers = Arrays.asList(first, second);
		Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "save", new Object[] { item("f-fan", 1) }));
		// saveList adds quantities 2 and 3 beside the 1 from save, giving three rows per database.
		Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "saveList",
				new Object[] { new ArrayList<Item>(Arrays.asList(item("f-fan", 2), item("f-fan", 3))) }));
		assertEquals(3, named("f-fan").size());
		assertEquals(3, quantitiesInSecond("f-fan").size());
		// saveOrUpdateList inserts the fourth item, so both databases end with 1, 2, 3, 4.
		Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "saveOrUpdateList",
				new Object[] { new ArrayList<Item>(Arrays.asList(item("f-fan", 4))) }));
		assertEquals(Arrays.asList(1, 2, 3, 4), quantities("f-fan"));
		assertEquals(Arrays.asList(1, 2, 3, 4), quantitiesInSecond("f-fan"));
	}

	@Test
	public void fanOutUpdatesItemsThatHaveTheirIdsInEveryDatabase() throws Exception {
		List<IWrapper> wrappers = Arrays.asList(first, second);
		Item kept = item("f-update", 1);
		Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "save", new Object[] { kept }));
		kept.setQuantity(2);
		// kept now has an id, so this second save updates its row instead of adding one, leaving
		// quantity 2 alone in each database.
		Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "save", new Object[] { kept }));
		assertEquals(Arrays.asList(2), quantities("f-update"));
		assertEquals(Arrays.asList(2), quantitiesInSecond("f-update"));

		kept.setQuantity(3);
		// The list mixes the updated kept, now quantity 3, with a new item, quantity 4.
		List<Msg> results = Config.fjpool.invoke(new ClusterHibernate(wrappers, null, null, null, "saveList",
				new Object[] { new ArrayList<Item>(Arrays.asList(kept, item("f-update", 4))) }));
		for (Msg result : results) {
			// Each wrapper's Msg lists both saved items.
			assertEquals(2, result.getLvalue().size());
		}
		assertEquals(Arrays.asList(3, 4), quantities("f-update"));
		assertEquals(Arrays.asList(3, 4), quantitiesInSecond("f-update"));
	}

	@Test
	public void saveOrUpdateItemsGivesANewItemItsId() throws Exception {
		Item item = item("f-saveOrUpdate", 1);
		run("saveOrUpdateItems", "items", new ArrayList<Item>(Arrays.asList(item)));
		// The new item's id is checked only as a 32-character string.
		assertEquals(32, item.getId().length());
		assertEquals(Arrays.asList(1), quantities("f-saveOrUpdate"));
	}
}
