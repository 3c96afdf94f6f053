/*
 * Serializable result carrier in which each step fills only the slots its result needs. The tests
 * read rows from lvalue, column names from cvalue, a map from mvalue, text from svalue and a
 * single object from ovalue. The typed numeric slots start at zero, and the object slots other
 * than lvalue start null.
 */
package com.solnelio.engine.wrapper.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 每个Action、Step返回的结果消息。字段按值的类型命名，breakto跳到指定步骤，willreturn结束当前任务。
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 1L;
	//列表结果
	public List lvalue = new ArrayList();
	//列名
	public Object[] cvalue;
	public BigDecimal bdvalue;
	public double dvalue;
	public long lgvalue;
	public int ivalue;
	//要跳转到的步骤id
	public String breakto;
	/**
	 * Single object result, such as the saved item or, in the tests, the Actions instance that ran
	 * the step.
	 */
	public Object ovalue;
	public Map mvalue;
	public String svalue;
	public Date tvalue;
	//为true时结束当前任务并返回
	public boolean willreturn;
	public int state;

	/**
	 * lvalue starts as an empty ArrayList, so a message that got no rows still answers size() with
	 * 0, as CallerTasks relies on.
	 */
	public List getLvalue() {
		return lvalue;
	}

	public void setLvalue(List lvalue) {
		this.lvalue = lvalue;
	}

	/**
	 * Stays null until a query step fills it; the tests expect id, name, quantity from HQL and ID,
	 * NAME, QUANTITY from native SQL.
	 */
	public Object[] getCvalue() {
		return cvalue;
	}

	public void setCvalue(Object[] cvalue) {
		this.cvalue = cvalue;
	}

	public BigDecimal getBdvalue() {
		return bdvalue;
	}

	public void setBdvalue(BigDecimal bdvalue) {
		this.bdvalue = bdvalue;
	}

	public double getDvalue() {
		return dvalue;
	}

	public void setDvalue(double dvalue) {
		this.dvalue = dvalue;
	}

	public long getLgvalue() {
		return lgvalue;
	}

	public void setLgvalue(long lgvalue) {
		this.lgvalue = lgvalue;
	}

	public int getIvalue() {
		return ivalue;
	}

	public void setIvalue(int ivalue) {
		this.ivalue = ivalue;
	}

	public String getBreakto() {
		return breakto;
	}

	public void setBreakto(String breakto) {
		this.breakto = breakto;
	}

	public Object getOvalue() {
		return ovalue;
	}

	public void setOvalue(Object ovalue) {
		this.ovalue = ovalue;
	}

	public Map getMvalue() {
		return mvalue;
	}

	public void setMvalue(Map mvalue) {
		this.mvalue = mvalue;
	}

	public String getSvalue() {
		return svalue;
	}

	public void setSvalue(String svalue) {
		this.svalue = svalue;
	}

	public Date getTvalue() {
		return tvalue;
	}

	public void setTvalue(Date tvalue) {
		this.tvalue = tvalue;
	}

	public boolean isWillreturn() {
		return willreturn;
	}

	public void setWillreturn(boolean willreturn) {
		this.willreturn = willreturn;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
