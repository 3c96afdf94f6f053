/*
 * Contract that Action implements: run with the input map, earlier step results, a Msg and the
 * wrapper list.
 */
package com.solnelio.engine.workflow.model;

import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;
import java.util.Map;

public interface Iaction {
    Msg execute(Map _mParam, Map<String,Msg> msg_map, Msg msg,List<IWrapper> wrapper_list) throws Exception;
}
