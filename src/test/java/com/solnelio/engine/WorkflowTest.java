/*
 * Tests how tasks run as sequences of steps: results passed between steps, filters run before a
 * task, typed literal arguments, breakto jumps, willreturn stops, a caller's Tasks subclass
 * running a sub-task, and actions resolved by method or by Spring bean. It also covers
 * DwrInterceptor mapping call arguments to parameter names, a full DWR request through
 * ItemService, WebConfig collecting its beans, and adapters that hold a task's work until commit
 * or rollback.
 */
package com.solnelio.engine;

import static com.solnelio.engine.TaskCalls.item;
import static com.solnelio.engine.TaskCalls.named;
import static com.solnelio.engine.TaskCalls.params;
import static com.solnelio.engine.TaskCalls.quantities;
import static com.solnelio.engine.TaskCalls.run;
import static com.solnelio.engine.TaskCalls.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solnelio.engine.advice.DwrInterceptor;
import com.solnelio.engine.annotation.Description;
import com.solnelio.engine.common.Config;
import com.solnelio.engine.common.WebConfig;
import com.solnelio.engine.example.Item;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.workflow.WorkFlowTask;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.directwebremoting.servlet.DwrServlet;
import org.junit.Before;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/** Steps, filters, jumps and caller classes of a task, DwrInterceptor, and the start's context. */
public class WorkflowTest {

	/**
	 * Used only through a DwrInterceptor proxy; each Description lists the argument names in
	 * order, and spaced shows that a space after a comma is tolerated.
	 */
	public interface Remote {
		@Description("taskid,value")
		Msg byName(String taskid, String value);

		/**
		 * Three arguments against two names: the first is taken as taskid and the session supplies
		 * its attributes.
		 */
		@Description("value,http_session")
		Msg byPosition(String taskid, String value, HttpSession session);

		@Description("value, taskid")
		Msg spaced(String value, String taskid);
	}

	@Before
	public void clear() {
		// echoed is static, so it is emptied before each test that counts echo calls.
		CallerActions.echoed.clear();
	}

	@Test
	public void stepsHandOnAResultAndTheTaskReturnsTheChosenStep() throws Exception {
		run("saveItem", "item", item("w-del", 1));
		run("saveItem", "item", item("w-del", 2));
		// The task returns the message of its find step, so its two rows are still reported after
		// the items are deleted.
		Msg found = run("deleteByName", "name", "w-del");
		assertEquals(2, found.getLvalue().size());
		assertTrue(named("w-del").isEmpty());
	}

	@Test
	public void filtersRunBeforeTheTask() throws Exception {
		// mark, run as a filter before the task, adds filtered=true to the parameters that params
		// then copies.
		Map<?, ?> seen = run("params", "value", "v").getMvalue();
		assertEquals(Boolean.TRUE, seen.get("filtered"));
		assertEquals("v", seen.get("value"));
	}

	@Test
	public void typedLiteralReachesTheCallersMethod() throws Exception {
		// The literal arrives as an Integer, since equality with 42 needs that type.
		assertEquals(42, run("typed").getOvalue());
	}

	@Test
	public void breaktoSkipsToItsStep() throws Exception {
		Msg msg = run("jumping");
		// echo ran twice with a, and the task's result is that echo's message.
		assertEquals(Arrays.asList("a", "a"), CallerActions.echoed);
		assertEquals("a", msg.getSvalue());
	}

	@Test
	public void willreturnStopsTheTask() throws Exception {
		assertEquals("stopped", run("stopping").getSvalue());
		// No echo step ran, so the steps after stop were skipped.
		assertTrue(CallerActions.echoed.isEmpty());
	}

	@Test
	public void callersTasksSubclassRunsASubTaskWithTheInmsgStep() throws Exception {
		run("saveItem", "item", item("w-sub-a", 1));
		// Only w-sub-a matches the prefix, so the inmsg step has one row and CallerTasks saves an
		// item named w-sub 1.
		Msg msg = run("subTask", "minQuantity", 0, "page", 1, "prefix", "w-sub-%", "label", "w-sub");
		assertEquals("w-sub 1", ((Item) msg.getOvalue()).getName());
		assertEquals(1, named("w-sub 1").size());
	}

	@Test
	public void actionOfAMissingMethodFailsAndOneNamingABeanRunsThatBean() throws Exception {
		try {
			// The missing method reaches the caller as NoSuchMethodException itself.
			run("noSuchMethod");
			fail("CallerActions has no method noSuchMethod");
		} catch (NoSuchMethodException expected) {
		}
		CallerActions bean = new CallerActions();
		// After registration the bean task's action runs this exact instance, which it returns as
		// ovalue.
		Config.ctx.getBeanFactory().registerSingleton("callerActions", bean);
		assertSame(bean, run("bean").getOvalue());
	}

	@Test
	public void dwrInterceptorMapsArgumentsToNamesAndTakesSessionAttributes() throws Exception {
		ProxyFactory factory = new ProxyFactory(Remote.class, new DwrInterceptor());
		Remote remote = (Remote) factory.getProxy();
		// When taskid is named in Description it also stays among the parameters.
		Map<?, ?> seen = remote.byName("params", "v1").getMvalue();
		assertEquals("params", seen.get("taskid"));
		assertEquals("v1", seen.get("value"));
		assertEquals("v3", remote.spaced("v3", "params").getMvalue().get("value"));

		Date date = new Date();
		HttpSession session = session(params("user", "ann", "when", date, "count", 3, "value", "fromSession"));
		// Session attributes join the parameters, but the explicit argument beats the same-named
		// attribute, and a taskid taken by position is not added.
		seen = remote.byPosition("params", "v2", session).getMvalue();
		assertEquals("v2", seen.get("value"));
		assertEquals("ann", seen.get("user"));
		assertEquals(date, seen.get("when"));
		assertEquals(3, seen.get("count"));
		assertFalse(seen.containsKey("taskid"));
	}

	@Test
	public void browserRunsAListTaskThroughItemServiceWithItems() throws Exception {
		// A web context under WebConfig's context lets DwrServlet find its beans; the request is
		// then posted as a browser's plain call.
		MockServletContext servletContext = new MockServletContext("file:src/main/webapp");
		StaticWebApplicationContext web = new StaticWebApplicationContext();
		web.setParent(WebConfig.getContext());
		web.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, web);
		DwrServlet dwr = new DwrServlet();
		dwr.init(new MockServletConfig(servletContext));
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/dwr/call/plaincall/ItemService.withItems.dwr");
		request.setServletPath("/dwr");
		request.setPathInfo("/call/plaincall/ItemService.withItems.dwr");
		// param0 is the taskid saveItems, and param1 is an array of one Item built from the
		// references e1 and e2.
		request.setContent(("callCount=1\nc0-scriptName=ItemService\nc0-methodName=withItems\nc0-id=0\n"
				+ "c0-param0=string:saveItems\nc0-e1=string:w-dwr\nc0-e2=number:5\n"
				+ "c0-e3=Object_Item:{name:reference:c0-e1, quantity:reference:c0-e2}\n"
				+ "c0-param1=array:[reference:c0-e3]\nbatchId=0\ninstanceId=0\npage=%2F\nscriptSessionId=\n").getBytes("UTF-8"));
		dwr.service(request, new MockHttpServletResponse());
		assertEquals(Arrays.asList(5), quantities("w-dwr"));
	}

	@Test
	public void webConfigCollectsTheDataSourceAndTheSessionFactory() {
		WebConfig.getContext();
		// Once the context is started, WebConfig's maps hold the same beans under their bean
		// names.
		assertSame(WebConfig.getBean("engineDataSource"), WebConfig.dataSource.get("engineDataSource"));
		assertSame(WebConfig.getBean("engineSessionFactory"), WebConfig.sessionFactory.get("engineSessionFactory"));
	}

	@Test
	public void adaptersCommitOrRollBackTheTask() throws Exception {
		WorkFlowTask wft = (WorkFlowTask) WebConfig.getBean("IWorkFlowTask");
		wft.generateTaskMap();
		List<IWrapper> adapters = wft.getWrapper(null);
		// With adapters passed in, the save stays uncommitted, so nothing is visible until commit.
		wft.executeTaskWork("saveItem", params("item", item("w-commit", 1)), adapters);
		assertTrue(named("w-commit").isEmpty());
		adapters.get(0).commit();
		assertEquals(1, named("w-commit").size());

		wft.executeTaskWork("saveItem", params("item", item("w-rollback", 1)), adapters);
		// Rolling back discards the second save.
		adapters.get(0).rollback();
		assertTrue(named("w-rollback").isEmpty());
	}
}
