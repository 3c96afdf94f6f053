package com.solnelio.engine;

import com.solnelio.engine.example.Item;
import com.solnelio.engine.service.TaskService;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.HashMap;
import java.util.Map;

/** Calls tasks the way a browser does, through TaskService.doDwrCall. */
final class TaskCalls {

	private TaskCalls() {
	}

	static Msg run(String taskid, Object... keysAndValues) throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			param.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new TaskService().doDwrCall(taskid, param);
	}

	static Item item(String name, int quantity) {
		Item item = new Item();
		item.setName(name);
		item.setQuantity(quantity);
		return item;
	}
}
