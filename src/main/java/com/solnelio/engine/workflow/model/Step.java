/*
 * One step of a task, binding an Action to its parameter definitions. generateParam turns each
 * Param into a value: a fixed value, a lookup in the input map, or a getter called on an earlier
 * step's Msg. It stores the resulting list as the Action's methodParam, so it must run before
 * Action.execute. It also records the Msg named by inmsg as p_msg. The FastClass over Msg built in
 * the constructor serves the getter calls.
 */
package com.solnelio.engine.workflow.model;

import com.solnelio.engine.wrapper.model.Msg;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Map;

import net.sf.cglib.reflect.FastClass;
import net.sf.cglib.reflect.FastMethod;

public class Step {

    public String id = "";

    public Action action = null;
    /**
     * Set only by generateParam, and only when inmsg is not null; it becomes null if inmsg names
     * no entry in msg_map.
     */
    public Msg p_msg = null;		//上一个Action的Msg返回
    public String inmsg = null;
    public ArrayList param = new ArrayList();
    public FastClass fc = null;

    public Step(){
        fc = FastClass.create(Msg.class);
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public Action getAction(){
        return action;
    }

    public void setAction(Action action){
        this.action = action;
    }

    public ArrayList getParam(){
        return param;
    }

    public void setParam(ArrayList param){
        this.param = param;
    }

    /**根据定义的Param ,通过参数,ArrayList对象，msg_map对象进行组合*/
    public void generateParam(Map _mParam, Msg msg,Map<String, Msg> msg_map) throws InvocationTargetException{

        // A new list is built on each call, replacing the Action's methodParam rather than adding
        // to it.
        ArrayList list = new ArrayList();//声明单步骤参数集合

        //遍历单节点参数集合
        for(int i = 0;i < param.size();i++){
            Param par = (Param)param.get(i);
            //解析参数
            switch(par.kind){
                // A kind other than 0, 1 or 2 adds no element, so later parameters move up one
                // position.
                case 0://固定值的方式
                    list.add(par.getValue());
                    break;
                case 1://数据Map的方式,但此Map数据对象可能来自调用DWR传入或前一步骤的结果对象
                    // A missing or null value inserts null at position i, so the parameter keeps
                    // its place in the argument list.
                    if(_mParam.get(par.getKey()) == null)
                        list.add(i, null);
                    else
                        list.add(_mParam.get(par.getKey()));
                    break;
                case 2://调用前面返回结果对象的方法作为参数的方式
                    Msg temp = msg_map.get(par.getMsg());
                    //发射Msg中get方法
                    String fieldName = par.getMethod();
                    // Builds the getter name from the Param's method, for example "userName"
                    // becomes "getUserName"; an empty name makes substring throw.
                    String stringLetter = fieldName.substring(0, 1).toUpperCase();
                    String getName = "get" + stringLetter + fieldName.substring(1);
                    // Only public getters on Msg that take no arguments can be resolved.
                    FastMethod fm = this.fc.getMethod(getName, new Class[]{});
                    list.add(fm.invoke(temp, new Object[]{}));
                    break;

            }
        }

        //inmsg对方法参数的影响放在传入特殊操作中处理
        if(inmsg != null){
            this.setP_msg(msg_map.get(inmsg));
        }
        // The arity of this list decides which method Action.generateMethod matches, and its
        // contents become the arguments of the call.
        action.setMethodParam(list);
    }

    public String getInmsg() {
        return inmsg;
    }

    public void setInmsg(String inmsg) {
        this.inmsg = inmsg;
    }

    public Msg getP_msg() {
        return p_msg;
    }

    public void setP_msg(Msg p_msg) {
        this.p_msg = p_msg;
    }
}
