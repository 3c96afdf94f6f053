/*
 * Base class for action targets. Before Action.execute invokes the method, it stores the call's
 * input map and the map of earlier step results here, so subclass methods can read them.
 */
package com.solnelio.engine.transfer;

import com.solnelio.engine.wrapper.model.Msg;

import java.util.Map;

public abstract class Actions {
    private Map inParam;
    private Map<String, Msg> returnParam;

    public Map getInParam() {
        return inParam;
    }

    public void setInParam(Map inParam) {
        this.inParam = inParam;
    }

    public Map<String, Msg> getReturnParam() {
        return returnParam;
    }

    public void setReturnParam(Map<String, Msg> returnParam) {
        this.returnParam = returnParam;
    }

}
