/*
 * Plain holder for one parsed task: its id, a cache setting kept as a string, its ordered Step
 * list and the returnid of the step to return. It has no behavior of its own.
 */
package com.solnelio.engine.workflow.model;

import java.util.ArrayList;

public class Task {
    //缓存

    public String cache;

    public String id;

    //每个Task的步骤集合
    public ArrayList steps = new ArrayList();
    //要返回的步骤ID
    public String returnid;

    /**
     * Returns the same string as getCache; the cache setting is never converted to a boolean here.
     */
    public String isCache(){
        return cache;
    }

    public void setCache(String cache){
        this.cache = cache;
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public ArrayList getSteps(){
        return steps;
    }

    public void setSteps(ArrayList steps){
        this.steps = steps;
    }

    public String getReturnid(){
        return returnid;
    }

    public void setReturnid(String returnid){
        this.returnid = returnid;
    }

    public String getCache() {
        return cache;
    }

}
