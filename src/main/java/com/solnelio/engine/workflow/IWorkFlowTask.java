/*
 * Contract of the workflow engine. TaskService calls executeTask with just an id and parameters;
 * Tasks calls the executeTaskWork overloads, which also carry the wrapper list and optionally the
 * map of earlier step results.
 */
package com.solnelio.engine.workflow;

import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;
import java.util.Map;

public interface IWorkFlowTask {
    Msg executeTask(String _sTaskid, Map _mParam)
            throws Exception;

    Msg executeTaskWork(String _sTaskid, Map _mParam, List<IWrapper> wrapperList)
            throws Exception;

    Msg executeTaskWork(String _sTaskid, Map _mParam, Map<String, Msg> msg_map, List<IWrapper> wrapperList)
            throws Exception;
}
