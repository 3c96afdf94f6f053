/*
 * Plain mutable bean with public fields and setters describing one step argument; the string
 * fields start empty rather than null, and value starts null.
 */
package com.solnelio.engine.workflow.model;

/**
 * 步骤的一个参数。kind为取值方式：0 固定值，1 按key取传入参数，2 取msg步骤返回消息的method字段。
 */
public class Param {

    /**
     * Has no initializer, so an int default of 0 applies and an unset param counts as a fixed
     * value.
     */
    public int kind;
    public String type = "";
    public String key = "";
    public String method = "";
    public String msg = "";
    /**
     * For a fixed-value param this holds the literal itself; the tests show a typed literal such
     * as 42 arriving at the method as an Integer.
     */
    public Object value = null;

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
