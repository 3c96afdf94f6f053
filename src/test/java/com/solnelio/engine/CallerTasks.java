package com.solnelio.engine;

import com.solnelio.engine.example.Item;
import com.solnelio.engine.transfer.Tasks;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.HashMap;
import java.util.Map;

/** A caller's Tasks subclass: saves an item named after the rows of the step named by inmsg. */
public class CallerTasks extends Tasks {

	@Override
	public Msg execute(Map _mParam, Map<String, Msg> msg_map, Msg msg) throws Exception {
		Item item = new Item();
		item.setName(_mParam.get("label") + " " + msg.getLvalue().size());
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("item", item);
		return executeTask("saveItem", param);
	}
}
