/*
 * Base class for task-style targets. Action.execute stores the wrapper list here and calls execute
 * when the action's method is empty, "execute" or "exeSql". The executeTask overloads let a
 * subclass run another task id through the engine with this same wrapper list, optionally passing
 * earlier results.
 */
package com.solnelio.engine.transfer;

import com.solnelio.engine.service.TaskService;
import com.solnelio.engine.wrapper.domain.dao.IWrapper;
import com.solnelio.engine.wrapper.model.Msg;

import java.util.List;
import java.util.Map;

public abstract class Tasks {

    public List<IWrapper> wrapperList;

    public List<IWrapper> getWrapperList() {
        return wrapperList;
    }

    public void setWrapperList(List<IWrapper> wrapperList) {
        this.wrapperList = wrapperList;
    }

    public Msg executeTask(String _sTaskid, Map _mParam)
            throws Exception {
        // The wrapperList field must already be set by Action.execute, otherwise the engine
        // receives null.
        return TaskService.wft.executeTaskWork(_sTaskid, _mParam,wrapperList);
    }

    public Msg executeTask(String _sTaskid, Map _mParam, Map<String, Msg> returnParam)
            throws Exception {
        return TaskService.wft.executeTaskWork(_sTaskid, _mParam, returnParam,wrapperList);
    }

    public abstract Msg execute(Map _mParam, Map<String, Msg> msg_map, Msg msg) throws Exception;
}
