package com.solnelio.engine;

import com.solnelio.engine.example.Item;
import com.solnelio.engine.service.TaskService;
import com.solnelio.engine.wrapper.model.Msg;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

/** Calls tasks the way a browser does, through TaskService.doDwrCall. */
final class TaskCalls {

	private TaskCalls() {
	}

	static Map<String, Object> params(Object... keysAndValues) {
		Map<String, Object> param = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			param.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return param;
	}

	static Msg run(String taskid, Object... keysAndValues) throws Exception {
		return new TaskService().doDwrCall(taskid, params(keysAndValues));
	}

	static Item item(String name, int quantity) {
		Item item = new Item();
		item.setName(name);
		item.setQuantity(quantity);
		return item;
	}

	/** The items of that name, read back from the database. */
	static List<Item> named(String name) throws Exception {
		return run("findByName", "name", name).getLvalue();
	}

	/** The quantities of the items of that name, in ascending order. */
	static List<Integer> quantities(String name) throws Exception {
		List<Integer> quantities = new ArrayList<Integer>();
		for (Item item : named(name)) {
			quantities.add(item.getQuantity());
		}
		Collections.sort(quantities);
		return quantities;
	}

	/** An HttpSession holding the given attributes. */
	static HttpSession session(final Map<String, Object> attributes) {
		return (HttpSession) Proxy.newProxyInstance(TaskCalls.class.getClassLoader(), new Class[] { HttpSession.class },
				(proxy, method, args) -> method.getName().equals("getValueNames") ? attributes.keySet().toArray(new String[0])
						: method.getName().equals("getAttribute") ? attributes.get(args[0]) : null);
	}
}
